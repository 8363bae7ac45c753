/* Stand-in for GPUImage (CyberAgent): the GPU renderer is not rebuilt, filters only keep their parameters. */
package jp.co.cyberagent.android.gpuimage;

/**
 * Keeps the blur size: 0 leaves the image as it is.
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    private float mBlurSize;

    public GPUImageGaussianBlurFilter(float blurSize) {
        mBlurSize = blurSize;
    }

    public void setBlurSize(float blurSize) {
        mBlurSize = blurSize;
    }
}
