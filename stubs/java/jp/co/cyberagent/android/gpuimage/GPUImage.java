/*
 * Stand-in for gpuimage-library's GPUImage (OpenGL ES is not in the host here). It holds the picture
 * and the filter; the filters are not rendered, so the picture comes back as it was set.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter;

    void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    GPUImageFilter getFilter() {
        return filter;
    }

    /** The picture as set: this stand-in renders no filter. */
    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
