/*
 * Implemented by the activity that hosts the sticker grid; each call carries the sticker's asset
 * path, its colour type and a colour code.
 */
package app.fragments;

/**
 * The sticker panel's callbacks: a locked sticker picked, or a sticker picked.
 */
public interface StickerSelectionListener {
    void onLockedStickerSelected(String path, String colorType, String colorCode);

    void onStickerSelected(String path, String colorType, String colorCode);
}
