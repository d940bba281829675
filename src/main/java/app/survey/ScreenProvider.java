package app.survey;

/**
 * Supplies the current screen's release info and a size value.
 */
public interface ScreenProvider {
    ReleaseInfo getScreen();
    int getSize();
}
