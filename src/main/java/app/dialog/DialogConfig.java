/*
 * Holds the four texts a dialog shows. Callers fill it through the public setters, and
 * DialogView.setConfig reads it back through the package-private getters, so only code in this
 * package can read it. Any text left unset stays null.
 */
package app.dialog;

/**
 * The texts a DialogView shows: title, message and the two buttons' labels.
 */
public class DialogConfig {
    private String title;
    private String message;
    private String primaryButtonText;
    private String secondaryButtonText;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPrimaryButtonText(String primaryButtonText) {
        this.primaryButtonText = primaryButtonText;
    }

    public void setSecondaryButtonText(String secondaryButtonText) {
        this.secondaryButtonText = secondaryButtonText;
    }

    String getTitle() {
        return title;
    }

    String getMessage() {
        return message;
    }

    String getPrimaryButtonText() {
        return primaryButtonText;
    }

    String getSecondaryButtonText() {
        return secondaryButtonText;
    }
}
