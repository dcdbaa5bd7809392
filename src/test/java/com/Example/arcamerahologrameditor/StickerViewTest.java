/*
 * Robolectric checks of the StickerView overlays on EditActivity's photo area, driven by touches
 * routed through EditActivity with EditActivityTest's helpers. Selection is read from isFocusable:
 * the selected sticker is focusable and the others are not. The handles sit on the corners of
 * getContentRect. Top right flips the picture, bottom left puts the colour row into the tool row,
 * bottom right turns and scales, and the top-left handle deletes. Each step depends on the
 * selection and the sticker's shape left by the step before it.
 */
package com.Example.arcamerahologrameditor;

import static com.Example.arcamerahologrameditor.EditActivityTest.startEditor;
import static com.Example.arcamerahologrameditor.EditActivityTest.stickers;
import static com.Example.arcamerahologrameditor.EditActivityTest.tap;
import static com.Example.arcamerahologrameditor.EditActivityTest.tapAsset;
import static com.Example.arcamerahologrameditor.EditActivityTest.toolRow;
import static com.Example.arcamerahologrameditor.EditActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.Example.arcamerahologrameditor.adapters.TextColorAdapter;
import com.Example.arcamerahologrameditor.widgets.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The stickers on the photo, through EditActivity's touch routing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    /**
     * The two accessories are added one after the other. The checks take index 0 as the lower,
     * earlier sticker and index 1 as the upper one added on top of it.
     */
    private static EditActivity editorWithTwoStickers() throws Exception {
        EditActivity activity = startEditor();
        activity.findViewById(R.id.icaccessories).performClick();
        tapAsset(activity, "accessories", "thumb_accessory_00001.png");
        tapAsset(activity, "accessories", "thumb_accessory_00002.png");
        return activity;
    }

    /**
     * This draws the sticker alone into a bitmap of the view's size and reads one pixel, so x and
     * y are in the sticker view's own coordinates.
     */
    private static int pixel(StickerView sticker, float x, float y) {
        Bitmap shot = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(shot));
        return shot.getPixel((int) x, (int) y);
    }

    @Test
    public void aTapSelectsTheTopStickerAloneAndADragMovesIt() throws Exception {
        EditActivity activity = editorWithTwoStickers();
        StickerView lower = stickers(activity).get(0);
        StickerView upper = stickers(activity).get(1);
        RectF start = upper.getContentRect();
        // A newly added sticker is not selected.
        assertFalse(upper.isFocusable());

        // A press on the shared centre hits only the upper sticker, and the lower one stays
        // unselected.
        touch(activity, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        assertTrue(upper.isFocusable());
        assertFalse(lower.isFocusable());
        touch(activity, MotionEvent.ACTION_MOVE, start.centerX() + 100, start.centerY() + 100);
        touch(activity, MotionEvent.ACTION_UP, start.centerX() + 100, start.centerY() + 100);
        // The drag moves the centre by the full 100 in each direction, within half a pixel.
        assertEquals(start.centerX() + 100, upper.getContentRect().centerX(), 0.5f);
        assertEquals(start.centerY() + 100, upper.getContentRect().centerY(), 0.5f);
        assertTrue(upper.isFocusable());

        // the lower one, now uncovered, takes the selection and comes to the front
        tap(activity, start.centerX() - 40, start.centerY() - 40);
        assertTrue(lower.isFocusable());
        assertFalse(upper.isFocusable());
        ViewGroup photo = activity.findViewById(R.id.rlphoto);
        // The last child of the photo area is drawn on top, so the newly selected sticker now
        // covers the other one.
        assertSame(lower, photo.getChildAt(photo.getChildCount() - 1));

        // a tap on nothing clears the selection
        tap(activity, 5, 5);
        assertFalse(lower.isFocusable());
    }

    @Test
    public void theHandlesRotateScaleTintFlipAndDelete() throws Exception {
        EditActivity activity = editorWithTwoStickers();
        StickerView sticker = stickers(activity).get(1);
        RectF rect = sticker.getContentRect();
        tap(activity, rect.centerX(), rect.centerY());

        // flip mirrors the picture in place
        Bitmap halves = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(halves);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(60, 0, 120, 160, blue);
        sticker.setImage(halves, false);
        rect = sticker.getContentRect();
        assertEquals(Color.RED, pixel(sticker, rect.left + 10, rect.centerY()));
        // A tap on the top-right corner of the content rect is the flip handle.
        tap(activity, rect.right, rect.top);
        assertEquals(Color.BLUE, pixel(sticker, rect.left + 10, rect.centerY()));
        // Flipping leaves the sticker's position and size unchanged.
        assertEquals(rect, sticker.getContentRect());

        // the colour handle (bottom left) puts the colour row in the tool row; a colour tints the sticker
        tap(activity, rect.left, rect.bottom);
        assertTrue(toolRow(activity).getAdapter() instanceof TextColorAdapter);
        // Entry 13 of the colour row is clicked, and the colour is read back from that entry's
        // background, so the check does not depend on which colour sits there.
        EditActivityTest.entry(toolRow(activity), 13).performClick();
        int chosen = ((ColorDrawable) EditActivityTest.entry(toolRow(activity), 13).getBackground()).getColor();
        assertEquals(chosen, pixel(sticker, rect.centerX(), rect.centerY()));
        assertTrue(sticker.isFocusable());

        // the bottom right handle turns and scales about the centre: a quarter turn twice as far out
        touch(activity, MotionEvent.ACTION_DOWN, rect.right, rect.bottom);
        float dx = rect.right - rect.centerX();
        float dy = rect.bottom - rect.centerY();
        // The handle moves from centre plus (dx, dy) to centre plus (-2dy, 2dx): a quarter turn
        // with twice the distance. For a 120x160 rect, dx=60 and dy=80, so the drag goes to centre
        // plus (-160, 120). The rect becomes 320 wide (2x160) and 240 high (2x120).
        touch(activity, MotionEvent.ACTION_MOVE, rect.centerX() - 2 * dy, rect.centerY() + 2 * dx);
        touch(activity, MotionEvent.ACTION_UP, rect.centerX() - 2 * dy, rect.centerY() + 2 * dx);
        RectF turned = sticker.getContentRect();
        assertEquals(rect.centerX(), turned.centerX(), 0.5f);
        assertEquals(2 * rect.height(), turned.width(), 0.5f);
        assertEquals(2 * rect.width(), turned.height(), 0.5f);

        // delete (top left) removes it from the photo area
        tap(activity, turned.right - 5, turned.top + 5);
        assertEquals(1, stickers(activity).size());
    }
}
