/* Stand-in for gpuimage-library's GPUImageContrastFilter: it keeps the value it is given. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
