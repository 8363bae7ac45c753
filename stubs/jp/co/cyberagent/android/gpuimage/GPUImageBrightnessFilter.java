/* Stand-in for GPUImage (CyberAgent): the GPU renderer is not rebuilt, filters only keep their parameters. */
package jp.co.cyberagent.android.gpuimage;

/**
 * Keeps the brightness added to every channel: 0 leaves the image as it is.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float mBrightness;

    public GPUImageBrightnessFilter(float brightness) {
        mBrightness = brightness;
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }
}
