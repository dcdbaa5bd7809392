/* Stand-in for gpuimage-library's GPUImageWhiteBalanceFilter: it keeps the value it is given. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private float temperature;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
