/* Stand-in for GPUImage (CyberAgent): the GPU renderer is not rebuilt, filters only keep their parameters. */
package jp.co.cyberagent.android.gpuimage;

/**
 * Keeps the hue turn in degrees: 0 leaves the image as it is.
 */
public class GPUImageHueFilter extends GPUImageFilter {
    private float mHue;

    public GPUImageHueFilter(float hue) {
        mHue = hue;
    }

    public void setHue(float hue) {
        mHue = hue;
    }
}
