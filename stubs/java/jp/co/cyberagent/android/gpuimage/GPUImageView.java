/*
 * Stand-in for gpuimage-library's GPUImageView (OpenGL ES is not in the host here): a plain view that
 * shows the picture given to setImage and keeps the filter set on it, unrendered.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {
    private final GPUImage gpuImage = new GPUImage();

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return gpuImage.getFilter();
    }

    public void requestRender() {
        invalidate();
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }
}
