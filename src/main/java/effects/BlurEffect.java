package effects;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

/**
 * The GPU blur that the editor and the renderer put on a background; BlurFilter sets its strength.
 */
public class BlurEffect extends GPUImageGaussianBlurFilter {
    public BlurEffect() {
        super();
    }
}
