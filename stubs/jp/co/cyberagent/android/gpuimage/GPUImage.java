/* Stand-in for GPUImage (CyberAgent): the GPU renderer is not rebuilt, filters only keep their parameters. */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Renders an image through a filter on the GPU in the real library. Here no shader runs, so the
 * filtered image is a copy of the one that was set.
 */
public class GPUImage {
    private Bitmap mImage;
    private GPUImageFilter mFilter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    /**
     * A new bitmap each call, so callers may keep or change it without touching the image set.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return mImage.copy(mImage.getConfig(), true);
    }

    /**
     * There is no surface to redraw.
     */
    public void requestRender() {
    }
}
