/* Stand-in for gpuimage-library's GPUImageHighlightShadowFilter: it keeps the values it is given. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {
    private float highlights;
    private float shadows;

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }
}
