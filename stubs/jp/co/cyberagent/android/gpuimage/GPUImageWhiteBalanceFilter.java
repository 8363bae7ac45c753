/* Stand-in for GPUImage (CyberAgent): the GPU renderer is not rebuilt, filters only keep their parameters. */
package jp.co.cyberagent.android.gpuimage;

/**
 * Keeps the colour temperature in kelvin: 5000 leaves the image as it is, above is warmer.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private float mTemperature;

    public GPUImageWhiteBalanceFilter(float temperature) {
        mTemperature = temperature;
    }

    public void setTemperature(float temperature) {
        mTemperature = temperature;
    }
}
