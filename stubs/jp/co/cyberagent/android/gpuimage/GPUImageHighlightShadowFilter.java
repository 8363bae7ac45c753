/* Stand-in for GPUImage (CyberAgent): the GPU renderer is not rebuilt, filters only keep their parameters. */
package jp.co.cyberagent.android.gpuimage;

/**
 * Keeps how much the shadows are lightened: 0 leaves them as they are.
 */
public class GPUImageHighlightShadowFilter extends GPUImageFilter {
    private float mShadows;

    public GPUImageHighlightShadowFilter(float shadows) {
        mShadows = shadows;
    }

    public void setShadows(float shadows) {
        mShadows = shadows;
    }
}
