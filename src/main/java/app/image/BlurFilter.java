package app.image;

import effects.BlurEffect;

/**
 * Sets a BlurEffect's strength from a 0..100 setting: 0 leaves the image sharp, 100 is the
 * filter's full blur size of 1.
 */
public class BlurFilter {
    private final BlurEffect effect;

    public BlurFilter(BlurEffect effect) {
        this.effect = effect;
    }

    public void setBlurSize(int percent) {
        effect.setBlurSize(percent / 100f);
    }
}
