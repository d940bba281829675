/*
 * One-method callback. onCropped carries no arguments, so the cropped photo itself is not passed
 * through it.
 */
package app.ui;

/**
 * The editor hears through this that CropActivityTwo has left a cropped photo for a new sticker.
 */
public interface PosterUpdateListener {
    void onCropped();
}
