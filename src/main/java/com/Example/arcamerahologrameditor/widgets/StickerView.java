package com.Example.arcamerahologrameditor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A picture or text sticker on the photo area. It fills the photo area and draws its bitmap under
 * its own matrix. A sticker is selected while it is focusable: it then shows a border and its
 * handles, delete (top left), flip (top right), colour / text (bottom left, only with the flag) and
 * scale-and-rotate (bottom right), and takes its own drags. Coordinates are the photo area's.
 */
public class StickerView extends View {
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DRAG = 1;
    private static final int TOUCH_SCALE_ROTATE = 2;

    private final boolean textEditing;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    private Bitmap bitmap;
    private boolean placePending;
    private boolean flipped;
    private int touchMode = TOUCH_NONE;
    private float lastX;
    private float lastY;

    private String text = "";
    private String color;
    private String font;
    private Integer align = 1;
    private Integer circle = 0;
    private boolean editing;

    /**
     * @param textEditing whether the sticker has the colour / text handle
     */
    public StickerView(Context context, boolean textEditing) {
        super(context);
        this.textEditing = textEditing;
        handleRadius = DisplayUtil.dpToPx(context, 12);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 1.5f));
        borderPaint.setColor(Color.WHITE);
        handleTextPaint.setColor(Color.WHITE);
        handleTextPaint.setTextAlign(Paint.Align.CENTER);
        handleTextPaint.setTextSize(handleRadius);
        handleTextPaint.setFakeBoldText(true);
    }

    public boolean isTextEditing() {
        return textEditing;
    }

    /**
     * @param place true centres the picture anew; false swaps it, keeping the place, scale, angle
     *              and flip of the one before
     */
    public void setImage(Bitmap newBitmap, boolean place) {
        if (place || bitmap == null) {
            placePending = true;
        } else {
            // keeps the centre where it was
            matrix.preTranslate((bitmap.getWidth() - newBitmap.getWidth()) / 2f,
                    (bitmap.getHeight() - newBitmap.getHeight()) / 2f);
        }
        bitmap = newBitmap;
        placeIfLaidOut();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfLaidOut();
    }

    private void placeIfLaidOut() {
        if (placePending && getWidth() > 0) {
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
            placePending = false;
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        invalidate();
    }

    /** Tints the picture. */
    public void setTextColor(int color) {
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    /** The sticker as drawn: the bounds of its picture under its matrix. */
    public RectF getContentRect() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** The picture's corners on screen: top left, top right, bottom left, bottom right (x, y each). */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, 0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private boolean hitsCorner(int corner, float x, float y) {
        if (bitmap == null) {
            return false;
        }
        float[] points = corners();
        return Math.hypot(x - points[corner * 2], y - points[corner * 2 + 1]) <= handleRadius * 1.5f;
    }

    public boolean hitsDelete(float x, float y) {
        return hitsCorner(0, x, y);
    }

    public boolean hitsFlip(float x, float y) {
        return hitsCorner(1, x, y);
    }

    public boolean hitsText(float x, float y) {
        return textEditing && hitsCorner(2, x, y);
    }

    /** The scale-and-rotate handle. */
    public boolean hitsSticker(float x, float y) {
        return hitsCorner(3, x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Matrix drawMatrix = new Matrix(matrix);
        if (flipped) {
            drawMatrix.preScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
        if (!isFocusable()) {
            return;
        }
        float[] p = corners();
        canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
        canvas.drawLine(p[6], p[7], p[4], p[5], borderPaint);
        canvas.drawLine(p[4], p[5], p[0], p[1], borderPaint);
        drawHandle(canvas, p[0], p[1], 0xFFD32F2F, "X");
        drawHandle(canvas, p[2], p[3], 0xFF1976D2, "F");
        if (textEditing) {
            drawHandle(canvas, p[4], p[5], 0xFF388E3C, "T");
        }
        drawHandle(canvas, p[6], p[7], 0xFFE65100, "R");
    }

    private void drawHandle(Canvas canvas, float x, float y, int color, String label) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        canvas.drawText(label, x, y - (handleTextPaint.ascent() + handleTextPaint.descent()) / 2, handleTextPaint);
    }

    /**
     * Only the selected sticker takes touches: delete removes it, flip mirrors it, the text handle is
     * the editor's, the scale-and-rotate handle turns and scales it about its centre, and a drag on
     * its body moves it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isFocusable() || bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (hitsDelete(x, y)) {
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                if (hitsFlip(x, y)) {
                    flipped = !flipped;
                    invalidate();
                    return true;
                }
                if (hitsText(x, y)) {
                    return true;
                }
                if (hitsSticker(x, y)) {
                    touchMode = TOUCH_SCALE_ROTATE;
                } else if (getContentRect().contains(x, y)) {
                    touchMode = TOUCH_DRAG;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == TOUCH_SCALE_ROTATE) {
                    RectF rect = getContentRect();
                    float cx = rect.centerX();
                    float cy = rect.centerY();
                    double lastDistance = Math.hypot(lastX - cx, lastY - cy);
                    if (lastDistance > 0) {
                        float scale = (float) (Math.hypot(x - cx, y - cy) / lastDistance);
                        matrix.postScale(scale, scale, cx, cy);
                    }
                    matrix.postRotate((float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx)), cx, cy);
                }
                invalidate();
                break;
            default:
                touchMode = TOUCH_NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public Integer getAlign() {
        return align;
    }

    public void setAlign(Integer align) {
        this.align = align;
    }

    public Integer getCircle() {
        return circle;
    }

    public void setCircle(Integer circle) {
        this.circle = circle;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEdit(boolean editing) {
        this.editing = editing;
    }
}
