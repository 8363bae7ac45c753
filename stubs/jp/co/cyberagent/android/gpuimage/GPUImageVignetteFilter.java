/* Stand-in for GPUImage (CyberAgent): the GPU renderer is not rebuilt, filters only keep their parameters. */
package jp.co.cyberagent.android.gpuimage;

/**
 * Keeps the vignette start, the distance from the centre where the corners begin to darken.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private float mVignetteStart;

    public GPUImageVignetteFilter(float vignetteStart) {
        mVignetteStart = vignetteStart;
    }

    public void setVignetteStart(float vignetteStart) {
        mVignetteStart = vignetteStart;
    }
}
