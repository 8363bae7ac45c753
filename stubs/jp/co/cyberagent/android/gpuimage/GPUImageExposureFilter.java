/* Stand-in for GPUImage (CyberAgent): the GPU renderer is not rebuilt, filters only keep their parameters. */
package jp.co.cyberagent.android.gpuimage;

/**
 * Keeps the exposure change in stops: 0 leaves the image as it is.
 */
public class GPUImageExposureFilter extends GPUImageFilter {
    private float mExposure;

    public GPUImageExposureFilter(float exposure) {
        mExposure = exposure;
    }

    public void setExposure(float exposure) {
        mExposure = exposure;
    }
}
