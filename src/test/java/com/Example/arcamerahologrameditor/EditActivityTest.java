/*
 * Robolectric tests that drive EditActivity through its views much as a user would. Each test
 * starts the editor on a 640 by 480 JPEG in the cache, then checks the photo area, tool row,
 * frames, stickers, effects, adjustment filters and text editor. Helpers find views by id and tap
 * tool-row entries by their index among the thumb_ assets. They also dispatch touches in
 * photo-area coordinates by adding the area's window offset. The main looper is idled after steps
 * that post work, so layout and adapter changes are in place before the asserts.
 */
package com.Example.arcamerahologrameditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.Example.arcamerahologrameditor.adapters.EffectAdapter;
import com.Example.arcamerahologrameditor.widgets.PassThroughFilter;
import com.Example.arcamerahologrameditor.widgets.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives real bitmap decoding and scaling, which the pixel-size asserts rely
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    /** The editor as MainActivity opens it: the intent data is the cropped file. */
    static EditActivity startEditor() throws Exception {
        // The picture uses the same cache file name as AppConfig.croppedImageName, so the editor
        // opens as it would after the crop step.
        File cropped = Pictures.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.jpg"), 640, 480);
        // setup() takes the activity through create, start, resume and visible, so the views are
        // laid out before any assert.
        EditActivity activity = Robolectric.buildActivity(EditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).setData(Uri.fromFile(cropped)))
                .setup().get();
        // Runs whatever the activity posted to the main looper during setup before the test
        // inspects it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static RecyclerView toolRow(EditActivity activity) {
        return activity.findViewById(R.id.rvselect);
    }

    /** The row's entry at index, laid out. */
    static View entry(RecyclerView row, int index) {
        // RecyclerView only creates holders for positions it has laid out, so scrolling and idling
        // first keeps findViewHolderForAdapterPosition from returning null.
        row.scrollToPosition(index);
        ShadowLooper.idleMainLooper();
        return row.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Taps the thumbnail of folder/name in the tool row, listed as the editor lists it. */
    static void tapAsset(EditActivity activity, String folder, String name) throws Exception {
        List<String> thumbs = new ArrayList<>();
        for (String asset : activity.getAssets().list(folder)) {
            // The index among thumb_ names is used as the adapter position, which holds only while
            // the row lists the same names in the order AssetManager.list returns them.
            if (asset.contains("thumb_")) {
                thumbs.add(asset);
            }
        }
        // Fails with the missing name as the message, rather than later on a null holder.
        assertTrue(name, thumbs.contains(name));
        entry(toolRow(activity), thumbs.indexOf(name)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A touch at (x, y) of the photo area, dispatched as the window would. */
    static void touch(EditActivity activity, int action, float x, float y) {
        int[] photo = new int[2];
        activity.findViewById(R.id.rlphoto).getLocationInWindow(photo);
        // The event's coordinates are window coordinates, so the photo area's offset is added.
        // Dispatching through the activity lets it route the touch as it would a real one.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x + photo[0], y + photo[1], 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(EditActivity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    static void clickMenu(EditActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    static List<StickerView> stickers(EditActivity activity) {
        ViewGroup photo = activity.findViewById(R.id.rlphoto);
        List<StickerView> stickers = new ArrayList<>();
        for (int i = 0; i < photo.getChildCount(); i++) {
            // Only StickerView children count; the photo area may hold other views as well.
            if (photo.getChildAt(i) instanceof StickerView) {
                stickers.add((StickerView) photo.getChildAt(i));
            }
        }
        return stickers;
    }

    private static GPUImageFilter viewFilter(EditActivity activity) {
        return ((GPUImageView) activity.findViewById(R.id.gpuview)).getFilter();
    }

    private static List<Class<?>> groupClasses(EditActivity activity) {
        List<Class<?>> classes = new ArrayList<>();
        // Casts to GPUImageFilterGroup, so it throws ClassCastException when the view holds a
        // single filter such as PassThroughFilter.
        for (GPUImageFilter filter : ((GPUImageFilterGroup) viewFilter(activity)).getFilters()) {
            classes.add(filter.getClass());
        }
        return classes;
    }

    private static void slide(EditActivity activity, int buttonId, int level) {
        activity.findViewById(buttonId).performClick();
        SeekBar slider = activity.findViewById(R.id.sbslider);
        // setProgress reports only a progress change, not the end of a drag, so the stop-tracking
        // callback is invoked directly afterwards.
        slider.setProgress(level);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
    }

    @Test
    public void opensThePictureInTheSquarePhotoAreaOnTheFramesTab() throws Exception {
        EditActivity activity = startEditor();
        View photo = activity.findViewById(R.id.rlphoto);
        // The photo area is a square as wide as Robolectric's default 320 px screen.
        assertEquals(320, photo.getWidth());
        assertEquals(320, photo.getHeight());
        GPUImageView gpuView = activity.findViewById(R.id.gpuview);
        // 640 x 480 fitted to the screen width
        assertEquals(320, gpuView.getGPUImage().getBitmapWithFilterApplied().getWidth());
        // 480 × (320 / 640) = 240: the height follows the width's scale factor of 0.5.
        assertEquals(240, gpuView.getGPUImage().getBitmapWithFilterApplied().getHeight());
        assertNotNull(gpuView.getDrawable());
        assertEquals(activity.getString(R.string.editphoto), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(3, toolRow(activity).getAdapter().getItemCount());
        // the frame thumbnails show as the editor opens: square, as high as the row
        View firstFrame = entry(toolRow(activity), 0);
        assertEquals(toolRow(activity).getHeight(), firstFrame.getHeight());
        assertEquals(firstFrame.getHeight(), firstFrame.getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_crop).isVisible());
    }

    @Test
    public void undecodablePictureShowsTheToastAndStops() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        // Text bytes under a .jpg name cannot be decoded, and the editor answers any such load
        // failure with this toast and then finishes.
        java.nio.file.Files.write(text.toPath(), "not a picture".getBytes());
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).setData(Uri.fromFile(text))).setup();
        assertEquals("Couldn't handle this image, It has large size!", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.get().isFinishing());
    }

    @Test
    public void frameTapSetsTheOverlayAndFrameZeroClearsIt() throws Exception {
        EditActivity activity = startEditor();
        ImageView frame = activity.findViewById(R.id.ivframe);
        tapAsset(activity, "frames", "thumb_frame_00001.png");
        assertEquals(720, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
        tapAsset(activity, "frames", "thumb_frame_00000.png");
        // Frame 00000 leaves a BitmapDrawable whose bitmap is null rather than removing the
        // drawable; if getDrawable returned null, the cast would throw.
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
    }

    @Test
    public void stickerTabsListTheirThumbnailsAndATapAddsAStickerHalfTheScreenWide() throws Exception {
        EditActivity activity = startEditor();
        int[][] tabs = {{R.id.icaccessories, R.string.accessories}, {R.id.iccharacters, R.string.characters},
                {R.id.icdecorations, R.string.decorations}, {R.id.icpremade, R.string.premade},
                {R.id.icrobotic, R.string.robotic}};
        String[] folders = {"accessories", "characters", "decorations", "premade", "robotic"};
        int added = 0;
        // Switching tabs keeps the earlier stickers, so the expected count keeps growing across
        // tabs instead of resetting.
        for (int t = 0; t < tabs.length; t++) {
            activity.findViewById(tabs[t][0]).performClick();
            assertEquals(activity.getString(tabs[t][1]), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
            for (String asset : activity.getAssets().list(folders[t])) {
                if (!asset.contains("thumb_")) {
                    continue;
                }
                tapAsset(activity, folders[t], asset);
                added++;
                List<StickerView> stickers = stickers(activity);
                assertEquals(added, stickers.size());
                StickerView sticker = stickers.get(stickers.size() - 1);
                // Each sticker's tag is the folder/name of the thumbnail that added it.
                assertEquals(folders[t] + "/" + asset, sticker.getTag());
                // Half of the 320 px screen is 160. It is measured on the longer side so that any
                // aspect ratio fits, and 0.5 px allows for rounding.
                assertEquals(160f, Math.max(sticker.getContentRect().width(), sticker.getContentRect().height()), 0.5f);
                // picture stickers keep the colour handle; sticker_ and snap_ ones have none
                assertEquals(!asset.contains("sticker_") && !asset.contains("snap_"), sticker.isTextEditing());
            }
        }
        // The total of thumb_ assets across the five folders, so adding or removing bundled
        // stickers changes this number.
        assertEquals(13, added);
    }

    @Test
    public void effectTapPutsItsLookupFilterOnTheViewAndEffectOneClearsIt() throws Exception {
        EditActivity activity = startEditor();
        activity.findViewById(R.id.iceffect).performClick();
        ShadowLooper.idleMainLooper();
        // The effects tab swaps the row's adapter, so the check is on its type and entry count.
        assertTrue(toolRow(activity).getAdapter() instanceof EffectAdapter);
        assertEquals(3, toolRow(activity).getAdapter().getItemCount());

        tapAsset(activity, "effects", "thumb_effect_00002.jpg");
        // Effect 00002 puts a group holding a single lookup filter on the view.
        assertEquals(List.of(GPUImageLookupFilter.class), groupClasses(activity));
        tapAsset(activity, "effects", "thumb_effect_00001.jpg");
        // Effect 00001 means no effect, so the view holds a PassThroughFilter and no group;
        // groupClasses would throw on it, hence the instanceof check.
        assertTrue(viewFilter(activity) instanceof PassThroughFilter);
    }

    @Test
    public void adjustSlidersBuildTheFilterChainDoneKeepsItAndBackRestoresIt() throws Exception {
        EditActivity activity = startEditor();
        activity.findViewById(R.id.icadjust).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llchange).getVisibility());
        int[] buttons = {R.id.ivchangeexposure, R.id.ivchangecontrast, R.id.ivchangesharpen, R.id.ivchangehighlight,
                R.id.ivchangeshadow, R.id.ivchangetemperature, R.id.ivchangevignette};
        for (int button : buttons) {
            // Each slide ends with onStopTrackingTouch, which is where the editor rebuilds the
            // chain.
            slide(activity, button, 9);
        }
        // Seven buttons give six filters: highlight and shadow share one
        // GPUImageHighlightShadowFilter, and exposure maps to the gamma filter. The group keeps
        // this fixed order whatever order the sliders were moved in.
        List<Class<?>> all = List.of(GPUImageGammaFilter.class, GPUImageContrastFilter.class, GPUImageSharpenFilter.class,
                GPUImageHighlightShadowFilter.class, GPUImageWhiteBalanceFilter.class, GPUImageVignetteFilter.class);
        assertEquals(all, groupClasses(activity));

        // Done hides the adjust panel and keeps the chain, and with it the levels that back later
        // returns to.
        clickMenu(activity, R.id.menu_crop);
        assertEquals(View.GONE, activity.findViewById(R.id.llchange).getVisibility());
        assertEquals(all, groupClasses(activity));

        // exposure back to neutral drops its filter until back restores the kept levels
        activity.findViewById(R.id.icadjust).performClick();
        slide(activity, R.id.ivchangeexposure, 6);
        // Level 6 is the neutral exposure and is labelled "0", so the gamma filter leaves the
        // group while the other five stay in order.
        assertEquals("0", ((TextView) activity.findViewById(R.id.tvslider)).getText().toString());
        assertEquals(all.subList(1, all.size()), groupClasses(activity));
        // Back while adjusting restores the levels kept at done and hides the slider, instead of
        // closing the editor.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(all, groupClasses(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.rlslider).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void textIsAddedAsAStickerThatADoubleTapEditsInPlaceAndBackDiscards() throws Exception {
        EditActivity activity = startEditor();
        TextView preview = activity.findViewById(R.id.afltext);
        EditText input = activity.findViewById(R.id.edtext);
        RecyclerView textRow = activity.findViewById(R.id.rvtext);

        activity.findViewById(R.id.ictext).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rltext).getVisibility());
        input.setText("Hello");
        // The preview follows the input as it changes.
        assertEquals("Hello", preview.getText().toString());
        activity.findViewById(R.id.ivchangefont).performClick();
        ShadowLooper.idleMainLooper();
        entry(textRow, 0).performClick();
        // The expected font is the first name AssetManager.list returns for fonts/, since the
        // first entry of the font row was tapped.
        String font = "fonts/" + activity.getAssets().list("fonts")[0];
        activity.findViewById(R.id.ivchangecolor).performClick();
        ShadowLooper.idleMainLooper();
        // Swatch 5 of the text palette is expected to be #DC7633.
        entry(textRow, 5).performClick();
        activity.findViewById(R.id.ivalign).performClick();
        // One click each moves align from 1 to 2 and circle from 0 to 1; the sticker keeps both as
        // Integers.
        activity.findViewById(R.id.ivcircle).performClick();
        // Done turns the typed text into a single StickerView carrying the chosen text, colour,
        // font, align and circle.
        clickMenu(activity, R.id.menu_crop);

        assertEquals(View.GONE, activity.findViewById(R.id.rltext).getVisibility());
        assertEquals(1, stickers(activity).size());
        StickerView sticker = stickers(activity).get(0);
        assertEquals("Hello", sticker.getText());
        assertEquals("#DC7633", sticker.getColor());
        assertEquals(font, sticker.getFont());
        assertEquals(Integer.valueOf(2), sticker.getAlign());
        assertEquals(Integer.valueOf(1), sticker.getCircle());

        // a double tap on it opens the editor loaded with its state; done updates it in place
        float x = sticker.getContentRect().centerX();
        float y = sticker.getContentRect().centerY();
        // Two taps at the content centre in quick succession form the double tap that reopens the
        // text editor on this sticker.
        tap(activity, x, y);
        tap(activity, x, y);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rltext).getVisibility());
        assertEquals("Hello", input.getText().toString());
        // Reopening restores align and circle into the buttons' tags, so further clicks continue
        // from the sticker's values.
        assertEquals(2, activity.findViewById(R.id.ivalign).getTag());
        assertEquals(1, activity.findViewById(R.id.ivcircle).getTag());
        input.setText("World");
        clickMenu(activity, R.id.menu_crop);
        // Done while editing changes the same sticker rather than adding a new one, and its centre
        // stays within half a pixel.
        assertEquals(1, stickers(activity).size());
        assertEquals("World", sticker.getText());
        assertFalse(sticker.isEditing());
        assertEquals(x, sticker.getContentRect().centerX(), 0.5f);

        activity.findViewById(R.id.ictext).performClick();
        input.setText("Bye");
        // Back with the text panel open closes it and drops the new text, adding no sticker and
        // leaving the existing one unchanged.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.findViewById(R.id.rltext).getVisibility());
        assertEquals(1, stickers(activity).size());
        assertEquals("World", sticker.getText());
    }
}
