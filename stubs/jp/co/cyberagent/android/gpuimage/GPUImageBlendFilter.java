/* Stand-in for GPUImage (CyberAgent): the GPU renderer is not rebuilt, filters only keep their parameters. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Lays a second image over the one being filtered. One class serves every blend mode, which the
 * real library gives a shader each.
 */
public class GPUImageBlendFilter extends GPUImageFilter {
    private String mBlendMode;
    private Bitmap mBitmap;

    public GPUImageBlendFilter(String blendMode) {
        mBlendMode = blendMode;
    }

    /**
     * The image laid over the filtered one.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
