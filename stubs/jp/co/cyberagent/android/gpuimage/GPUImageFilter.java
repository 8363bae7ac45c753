/* Stand-in for GPUImage (CyberAgent): the GPU renderer is not rebuilt, filters only keep their parameters. */
package jp.co.cyberagent.android.gpuimage;

/**
 * The base of every filter. On its own it leaves the image as it is.
 */
public class GPUImageFilter {
}
