/* Stand-in for GPUImage (CyberAgent): the GPU renderer is not rebuilt, filters only keep their parameters. */
package jp.co.cyberagent.android.gpuimage;

/**
 * Keeps the contrast, how far tones move from mid-grey: 1 leaves the image as it is.
 */
public class GPUImageContrastFilter extends GPUImageFilter {
    private float mContrast;

    public GPUImageContrastFilter(float contrast) {
        mContrast = contrast;
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }
}
