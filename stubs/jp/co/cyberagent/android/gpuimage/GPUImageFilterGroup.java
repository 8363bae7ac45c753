/* Stand-in for GPUImage (CyberAgent): the GPU renderer is not rebuilt, filters only keep their parameters. */
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

/**
 * Runs its filters one after the other, in list order.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters;
    }
}
