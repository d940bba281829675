package app.fragments;

/**
 * Two callbacks sharing the same three string arguments: preview and selection.
 */
public interface AudioSelectionListener {
    void onAudioPreview(String first, String second, String third);

    void onAudioSelected(String first, String second, String third);
}
