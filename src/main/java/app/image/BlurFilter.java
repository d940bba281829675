/*
 * Wraps a GPUImage Gaussian blur filter and turns an integer percentage into the filter's
 * fractional blur size.
 */
package app.image;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

/**
 * Sets a Gaussian blur filter's strength from a 0..100 setting: 0 leaves the image sharp, 100 is
 * the filter's full blur size of 1.
 */
public class BlurFilter {
    private final GPUImageGaussianBlurFilter effect;

    public BlurFilter(GPUImageGaussianBlurFilter effect) {
        this.effect = effect;
    }

    public void setBlurSize(int percent) {
        // Dividing by 100f keeps the fraction: 50 gives 0.5, where integer division would give 0.
        effect.setBlurSize(percent / 100f);
    }
}
