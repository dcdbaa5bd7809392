/*
 * Edits one photo named by the launching intent's data URI. The photo is drawn by a GPUImageView,
 * and stickers, a single frame overlay and text bitmaps are stacked over it as StickerView
 * children of one square container. Tool buttons swap the adapter of one shared horizontal
 * RecyclerView between asset lists, effect thumbnails and text colors. editMode and the visibility
 * of the text and adjust panels decide how touches, the toolbar action and the back key behave.
 * Adjust levels live in two copies, live and committed, so a cancelled slider session can be
 * rolled back. Saving flattens the container's drawing cache into a JPEG, registers it with
 * MediaStore and opens SaveActivity with the file path.
 */
package com.Example.arcamerahologrameditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Example.arcamerahologrameditor.adapters.AssetAdapter;
import com.Example.arcamerahologrameditor.adapters.ColorPaletteAdapter;
import com.Example.arcamerahologrameditor.adapters.EffectAdapter;
import com.Example.arcamerahologrameditor.adapters.FontAdapter;
import com.Example.arcamerahologrameditor.adapters.TextColorAdapter;
import com.Example.arcamerahologrameditor.bitmaps.BitmapLoader;
import com.Example.arcamerahologrameditor.bitmaps.BitmapScaler;
import com.Example.arcamerahologrameditor.widgets.AppConfig;
import com.Example.arcamerahologrameditor.widgets.DisplayUtil;
import com.Example.arcamerahologrameditor.widgets.PassThroughFilter;
import com.Example.arcamerahologrameditor.widgets.StickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import me.grantland.widget.AutofitTextView;

/**
 * Owns all editor state in fields shared by the click handlers, the touch dispatcher and the menu
 * callbacks. Most handlers assume onCreate has already bound every view and that
 * onCreateOptionsMenu has set cropMenuItem.
 */
public class EditActivity extends BasePermissionActivity {

    /**
     * Text of the text sticker being written. applyTextStyle sets it only for a nonempty string,
     * and confirming the text panel reads it back from textView before rendering.
     */
    private String textContent;
    /**
     * Decoded photo, asked of the loader at a 1440x1440 target and then scaled down to screenWidth
     * if wider. It is handed to gpuView once in onCreate and not read again.
     */
    private Bitmap sourceBitmap;

    /**
     * Square layout that receives every StickerView. Its child order is the drawing order, and
     * dispatchTouchEvent walks it from the last child down so the topmost sticker is tested first.
     */
    private RelativeLayout photoContainer;
    private GPUImageView gpuView;
    /**
     * Holds a bitmap only while saveCollage runs. The filtered photo is copied here so the
     * container's drawing cache includes it, and it is cleared afterwards.
     */
    private ImageView photoPreview;
    /**
     * Shows the current frame bitmap. Setting null removes the frame, so at most one frame is
     * shown at a time.
     */
    private ImageView frameOverlay;

    private TextView titleText;
    private SeekBar slider;
    private TextView sliderValueText;

    /**
     * Shared horizontal list under the photo. Each tool button replaces its adapter, and
     * dispatchTouchEvent compares that adapter with colorAdapter to tell whether the color row is
     * showing.
     */
    private RecyclerView toolRecycler;
    /**
     * List inside the text panel. It shows either the fonts or the color palette, depending on
     * which text-panel button was pressed last.
     */
    private RecyclerView fontRecycler;

    private ImageView frameButton;
    private ImageView effectButton;
    private ImageView charactersButton;
    private ImageView accessoriesButton;
    private ImageView decorationsButton;
    private ImageView premadeButton;
    private ImageView roboticButton;
    private ImageView adjustButton;
    private ImageView textButton;

    /**
     * Live preview of the text being typed. Its drawing cache becomes the bitmap of the text
     * sticker when the edit is confirmed.
     */
    private AutofitTextView textView;
    private EditText textInput;
    /**
     * The Integer tag holds the alignment: 1 center, 2 left, 3 right. The tag is copied onto the
     * text sticker and read back when that sticker is reopened.
     */
    private ImageView alignButton;
    /**
     * The Integer tag is 0 for plain text and 1 for text with a white shadow layer. Like the
     * alignment tag, it travels with the text sticker.
     */
    private ImageView circleButton;

    private ImageView exposureButton;
    private ImageView sharpenButton;
    private ImageView contrastButton;
    private ImageView warmButton;
    private ImageView shadowButton;
    private ImageView highlightButton;
    private ImageView vignetteButton;

    /**
     * Holds the 13 tick images under the slider. It is shown and hidden together with adjustPanel.
     */
    private RelativeLayout sliderTicksLayout;
    /**
     * While visible, touches skip sticker hit-testing and taps on asset and effect items are
     * ignored.
     */
    private RelativeLayout textPanel;
    private HorizontalScrollView toolScroll;
    /**
     * Row of the seven adjust buttons. While visible, it blocks sticker hit-testing and asset and
     * effect taps, just as textPanel does.
     */
    private LinearLayout adjustPanel;

    /**
     * Asset path of the chosen effect thumbnail. Any value containing thumb_effect_00001 adds no
     * lookup filter, so the starting value means no effect.
     */
    private String effectName = "thumb_effect_00001";
    /**
     * Path returned by the last saveCollage. An empty string means that save failed.
     */
    private String savedPath;
    /**
     * Asset path of the chosen font, as passed to Typeface.createFromAsset.
     */
    private String fontPath;
    /**
     * Hex color string in the form accepted by Color.parseColor.
     */
    private String textColor;

    /**
     * Created anew each time a focused text sticker's text area is tapped while its text is empty.
     * It is also the reference that ACTION_UP compares with the shared list's adapter.
     */
    private TextColorAdapter colorAdapter;
    /**
     * Created only after toolRecycler has been laid out, because it takes the list's height.
     */
    private EffectAdapter effectAdapter;
    private AssetAdapter assetAdapter;

    /**
     * The done icon and the save icon are tinted with widgetColor and swapped into cropMenuItem.
     * Done shows while a text or adjust panel is open, save otherwise.
     */
    private Drawable doneIcon;
    private Drawable saveIcon;
    /**
     * Assigned in onCreateOptionsMenu. Every handler that changes its icon depends on the options
     * menu already existing.
     */
    private MenuItem cropMenuItem;

    /**
     * Title from the intent extra, or the editphoto string when the extra is empty or missing.
     */
    private String toolbarTitle;
    private int editMode = 0; // 0 main menu, 1 text edit, 3 filter edit
    private int activeAdjust = 0; // 1 exposure, 2 contrast, 3 sharpen, 4 highlight, 5 shadow, 6 temperature, 7 vignette
    /**
     * Screen width in pixels. It sizes the square container, caps the photo width, sets overlay
     * size (half of it) and lays out the slider.
     */
    private int screenWidth;
    /**
     * Pixel geometry computed in setupSlider. updateSliderValue reuses it to place the value label
     * over the thumb.
     */
    private int centerX;
    private int tickSpacing;
    private int thumbSize;

    /**
     * Shared by every asset loader. Each one replaces it with the filtered, folder-prefixed list
     * of its own category, and the effect loader's layout callback reads it later.
     */
    private String[] assetNames;
    /**
     * Font asset paths. loadFonts prefixes them in place with fonts/.
     */
    private String[] fontNames;
    /**
     * Twenty-three hex colors. The same array feeds the color row for text stickers on the shared
     * list and the color palette inside the text panel.
     */
    private String[] colorPalette = {"#000000", "#515A5A", "#AAB7B8", "#FFFFFF", "#873600", "#DC7633", "#9C640C", "#9A7D0A", "#0E6655",
            "#1D8348", "#52BE80", "#48C9B0", "#1A5276", "#2980B9", "#5DADE2", "#5B2C6F", "#A569BD", "#C39BD3", "#7B241C", "#C0392B", "#E74C3C", "#FA8072", "#F08080"};

    /**
     * Tint for toolbar title, navigation icon, menu icons and done/save icons. The value comes
     * from an intent extra, falling back to a color resource.
     */
    private int widgetColor;
    private int toolbarColor;
    /**
     * Set on ACTION_DOWN when a sticker claims the touch. ACTION_UP reads it to decide whether to
     * clear the focus of every sticker.
     */
    private boolean touchHandled;
    /**
     * Starts true so onPrepareOptionsMenu shows the loader item instead of the save item.
     * setupToolbar clears it, and SaveTask sets it again around a save.
     */
    private boolean isLoading = true;
    /**
     * Time of the last single tap on a sticker body. A second tap within 300 ms counts as a double
     * tap.
     */
    private long lastTapTime;
    /**
     * True after a single tap on a sticker body. It is reset when that tap is followed by a second
     * one inside the 300 ms window.
     */
    private boolean doubleTapPending = false;

    /**
     * Committed adjust levels. They are written when the adjust panel is confirmed and copied back
     * into the live levels on cancel or back. Exposure and warmth start at 6 because that slider
     * position is neutral for them; the rest are neutral at 0.
     */
    private int savedExposure = 6;
    private int savedContrast = 0;
    private int savedHighlight = 0;
    private int savedSharpen = 0;
    private int savedWarm = 6;
    private int savedShadow = 0;
    private int savedVignette = 0;

    /**
     * Live levels read by applyFilters. onStopTrackingTouch writes the one chosen by activeAdjust,
     * so the photo previews a change before it is committed.
     */
    private int highlightLevel = 0;
    private int shadowLevel = 0;
    private int contrastLevel = 0;
    private int exposureLevel = 6;
    private int sharpenLevel = 0;
    private int warmLevel = 6;
    private int vignetteLevel = 0;

    /**
     * Adds a StickerView over the photo holding the full asset, found by removing thumb_ from the
     * thumbnail path. The bitmap is scaled so its longer side is half the screen width. The
     * thumbnail path becomes the view's tag.
     */
    private void addAssetSticker(String assetName) {
        StickerView assetview = new StickerView(EditActivity.this, true);
        // The sticker fills the container and is pinned to the top and bottom of the view with id
        // image. Its touch coordinates therefore share the photo's space, which dispatchTouchEvent
        // relies on.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoContainer.addView(assetview, params);

        // A 720x720 load target. The result is scaled again below, so this only bounds decoding
        // cost.
        int[] targetSize = new int[] { 720, 720 };
        Bitmap assetBitmap = BitmapLoader.loadBitmap(EditActivity.this, targetSize, assetName.replace("thumb_", ""));
        // Landscape or square images get width screenWidth/2; portrait ones get height
        // screenWidth/2. The other side keeps the ratio. On a 1080 px screen a 720x360 asset
        // becomes 540x270 and a 360x720 one becomes 270x540. Integer division truncates, so a 1081
        // px screen still gives 540.
        if (assetBitmap.getWidth() >= assetBitmap.getHeight())
            assetBitmap = BitmapScaler.scale(assetBitmap, screenWidth / 2, assetBitmap.getHeight() * (screenWidth / 2) / assetBitmap.getWidth());
        else
            assetBitmap = BitmapScaler.scale(assetBitmap, assetBitmap.getWidth() * (screenWidth / 2) / assetBitmap.getHeight(), screenWidth / 2);

        // The tag records which asset the sticker came from; text stickers use the tag "text"
        // instead.
        assetview.setImage(assetBitmap, true);
        assetview.setTag(assetName);
    }

    /**
     * Shows or removes the frame overlay. Any name containing frame_00000 clears it. Any other
     * name loads the full frame, with thumb_ removed, at a 1440 target and replaces the previous
     * frame.
     */
    private void showFrame(String frameName) {
        if (frameName.contains("frame_00000"))
            frameOverlay.setImageBitmap(null);
        else {
            int[] targetSize = new int[] { 1440, 1440 };
            Bitmap frameBitmap = BitmapLoader.loadBitmap(EditActivity.this, targetSize, frameName.replace("thumb_", ""));
            frameOverlay.setImageBitmap(frameBitmap);
        }
    }

    /**
     * Registers the saved JPEG in MediaStore by its file path and MIME type, so gallery apps can
     * list it. Failures here are caught by saveCollage and do not cancel the save.
     */
    private void addToMediaStore(String path) {
        ContentValues value = new ContentValues();
        value.put(MediaStore.Images.Media.DATA, path);
        value.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
    }

    /**
     * Adds a StickerView for a snap asset. Unlike the other adders, it loads the given path
     * unchanged (thumb_ kept) at a 512 target. Scaling to half the screen width on the longer side
     * follows the same rule as addAssetSticker.
     */
    private void addSnapOverlay(String snapName) {
        StickerView snapView = new StickerView(EditActivity.this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoContainer.addView(snapView, params);

        int[] targetSize = new int[] { 512, 512 };
        Bitmap snapBitmap = BitmapLoader.loadBitmap(EditActivity.this, targetSize, snapName);
        if (snapBitmap.getWidth() >= snapBitmap.getHeight())
            snapBitmap = BitmapScaler.scale(snapBitmap, screenWidth / 2, snapBitmap.getHeight() * (screenWidth / 2) / snapBitmap.getWidth());
        else
            snapBitmap = BitmapScaler.scale(snapBitmap, snapBitmap.getWidth() * (screenWidth / 2) / snapBitmap.getHeight(), screenWidth / 2);

        snapView.setImage(snapBitmap, true);
        snapView.setTag(snapName);
    }

    /**
     * Adds a StickerView for a sticker_ asset. It matches addAssetSticker except that the
     * StickerView is built with false as its second argument.
     */
    private void addStickerOverlay(String name) {
        StickerView stickerView = new StickerView(EditActivity.this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoContainer.addView(stickerView, params);

        int[] targetSize = new int[] { 720, 720 };
        Bitmap stickerBitmap = BitmapLoader.loadBitmap(EditActivity.this, targetSize, name.replace("thumb_", ""));
        if (stickerBitmap.getWidth() >= stickerBitmap.getHeight())
            stickerBitmap = BitmapScaler.scale(stickerBitmap, screenWidth / 2, stickerBitmap.getHeight() * (screenWidth / 2) / stickerBitmap.getWidth());
        else
            stickerBitmap = BitmapScaler.scale(stickerBitmap, stickerBitmap.getWidth() * (screenWidth / 2) / stickerBitmap.getHeight(), screenWidth / 2);

        stickerView.setImage(stickerBitmap, true);
        stickerView.setTag(name);
    }

    /**
     * Adds a new text sticker from the rendered textView bitmap. It stores on the sticker the
     * text, color, font, alignment tag and circle tag, so a later double tap can reload them into
     * the text panel.
     */
    private void addTextOverlay(Bitmap textBitmap) {
        StickerView stickerView = new StickerView(EditActivity.this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoContainer.addView(stickerView, params);
        stickerView.setImage(textBitmap, true);
        stickerView.setTag("text");
        stickerView.setColor(textColor);
        stickerView.setFont(fontPath);
        stickerView.setText(textContent);
        // Both tags are cast to Integer; the text panel sets them from ints or from the sticker's
        // own getters before this runs.
        stickerView.setAlign((Integer) alignButton.getTag());
        stickerView.setCircle((Integer) circleButton.getTag());
    }

    /**
     * Starts SaveTask only when WRITE_EXTERNAL_STORAGE is granted. Otherwise it asks with request
     * code 102, and onRequestPermissionsResult calls this method again after a grant.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 102);
        } else {
            new SaveTask().execute();
        }
    }

    /**
     * Switched off while the text or adjust panel is open and back on when the panel closes, so no
     * other tool can be opened mid-edit.
     */
    private void setToolsClickable(boolean enabled) {
        frameButton.setClickable(enabled);
        effectButton.setClickable(enabled);
        charactersButton.setClickable(enabled);
        textButton.setClickable(enabled);
        accessoriesButton.setClickable(enabled);
        decorationsButton.setClickable(enabled);
        premadeButton.setClickable(enabled);
        roboticButton.setClickable(enabled);
        adjustButton.setClickable(enabled);
        photoContainer.setClickable(enabled);
    }

    /**
     * The window token comes from the focused view, so nothing happens when no view has focus.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Effect taps are ignored while the text or adjust panel is showing. Only paths containing
     * thumb_effect_ replace effectName. applyFilters then rebuilds the whole chain, keeping the
     * current adjust levels.
     */
    private void setupEffectListener() {
        effectAdapter.setListener(new EffectAdapter.EffectListener() {
            @Override
            public void onItemClick(View view, String effectPath) {
                if (textPanel.getVisibility() != View.GONE || adjustPanel.getVisibility() != View.GONE) {
                    return;
                }
                if (effectPath.contains("thumb_effect_")) {
                    effectName = effectPath;
                    applyFilters();
                }
            }
        });
    }

    /**
     * Each call builds a new filter group from all the current levels, in a fixed order: exposure,
     * contrast, sharpen, the shared highlight/shadow filter, warmth, vignette, then the effect
     * image. A level at its neutral value adds nothing.
     */
    private void applyFilters() {
        // An exception anywhere in the build skips setFilter, so the view keeps the filter it
        // already had.
        try {
            boolean hasFilter = false;
            // A fresh group every call; no filter object survives from one call to the next.
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

            if (exposureLevel != 6) {
                hasFilter = true;
                GPUImageGammaFilter exposureFilter = new GPUImageGammaFilter();
                // level 6 is neutral (1.0); each step above it lowers the value by 0.1
                float value = 1.0f + ((exposureLevel - 6) * 0.1f);
                // The gamma passed is 2 minus that value. Level 8 gives a value of 1.2 and gamma
                // 0.8. Level 4 gives 0.8 and gamma 1.2. Level 0 gives gamma 1.6.
                exposureFilter.setGamma(2.0f - value);
                filterGroup.addFilter(exposureFilter);
            }

            if (contrastLevel != 0) {
                hasFilter = true;
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                // Contrast rises 0.1 per level from 1.0. Level 5 gives 1.5 and level 12 gives 2.2.
                contrastFilter.setContrast(1.0f + (contrastLevel * 0.1f));
                filterGroup.addFilter(contrastFilter);
            }

            if (sharpenLevel != 0) {
                hasFilter = true;
                GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                // Sharpness is 0.1 per level, so level 5 gives 0.5.
                sharpenFilter.setSharpness(sharpenLevel * 0.1f);
                filterGroup.addFilter(sharpenFilter);
            }

            // Highlight and shadow share one filter. If either is nonzero, both values are set. At
            // highlightLevel 5, setHighlights receives 0.6. At shadowLevel 5, setShadows receives
            // 0.4. At 12 they receive 0.04 and 0.96.
            if (highlightLevel != 0 || shadowLevel != 0) {
                // Both values are set even when only one level moved. A zero level gives the
                // filter's pass-through end: highlights 1.0 and shadows 0.0.
                hasFilter = true;
                GPUImageHighlightShadowFilter toneFilter = new GPUImageHighlightShadowFilter();
                toneFilter.setHighlights(1.0f - (0.08f * highlightLevel));
                toneFilter.setShadows(0.08f * shadowLevel);
                filterGroup.addFilter(toneFilter);
            }

            if (warmLevel != 6) {
                hasFilter = true;
                // Below the neutral 6, each step is 200; above it, each step is 400. Level 3 gives
                // -600, so the temperature is 4400. Level 9 gives +1200, so it is 6200. Level 12
                // gives 7400.
                float value = (warmLevel - 6) * (warmLevel < 6 ? 200 : 400);
                GPUImageWhiteBalanceFilter warmFilter = new GPUImageWhiteBalanceFilter();
                warmFilter.setTemperature(5000.0f + value);
                filterGroup.addFilter(warmFilter);
            }

            if (vignetteLevel != 0) {
                hasFilter = true;
                PointF center = new PointF();
                center.x = 0.5f;
                center.y = 0.5f;
                // Black vignette centered on the image, starting at 0.3. Its end moves in by 0.01
                // per level, so level 10 gives 0.9.
                GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(center, new float[]{0.0f, 0.0f, 0.0f}, 0.3f,
                        1.0f - (0.01f * vignetteLevel));
                filterGroup.addFilter(vignetteFilter);
            }

            // The lookup image is the effect thumbnail's path with thumb_ removed and jpg changed
            // to png. For example, effects/thumb_effect_00002.jpg becomes
            // effects/effect_00002.png.
            if (!effectName.contains("thumb_effect_00001")) {
                hasFilter = true;
                GPUImageTwoInputFilter lutFilter = new GPUImageLookupFilter();
                int[] size = new int[]{512, 512};
                String effectPath = effectName.replace("thumb_", "");
                effectPath = effectPath.replace("jpg", "png");
                Bitmap effectBitmap = BitmapLoader.loadBitmap(EditActivity.this, size, effectPath);
                lutFilter.setBitmap(effectBitmap);
                filterGroup.addFilter(lutFilter);
            }

            // With no active filter, a PassThroughFilter is set instead of an empty group.
            if (!hasFilter) {
                gpuView.setFilter(new PassThroughFilter());
                gpuView.requestRender();
            } else {
                gpuView.setFilter(filterGroup);
                gpuView.requestRender();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Lists the accessories asset folder and keeps only names containing thumb_, each prefixed
     * with the folder. It then installs a new AssetAdapter on the shared list and wires its
     * clicks. The same pattern repeats for characters, decorations, frames, premade and robotic.
     */
    private void loadAccessories() {
        try {
            assetNames = getAssets().list("accessories");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> assetList = new ArrayList<String>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    assetList.add("accessories/" + name);
                }
            }
            // The filtered array replaces assetNames, so the adapter receives paths it can open
            // directly.
            assetNames = assetList.toArray(new String[assetList.size()]);
            assetAdapter = new AssetAdapter(assetNames, EditActivity.this);
            toolRecycler.setAdapter(assetAdapter);
            setupAssetClicks();
        }
    }

    /**
     * Routes a tapped asset by substrings of its path. Frames replace the overlay, sticker_ paths
     * go to addStickerOverlay and snap_ paths to addSnapOverlay. The text_, accessory_,
     * character_, decoration_, premade_ and robotic_ paths all go to addAssetSticker. A path
     * matching none of these adds nothing.
     */
    private void setupAssetClicks() {
        assetAdapter.setListener(new AssetAdapter.AssetListener() {
            @Override
            public void onItemClick(View view, String assetPath) {
                // Asset taps are ignored while the text or adjust panel is open.
                if (textPanel.getVisibility() != View.GONE || adjustPanel.getVisibility() != View.GONE) {
                    return;
                }
                // This is checked first, so a frame path never reaches the sticker branches.
                if (assetPath.contains("thumb_frame_")) {
                    showFrame(assetPath);
                } else {
                    // sticker_ is tested before the other keywords, so a path containing both
                    // sticker_ and one of them becomes a sticker overlay.
                    if (!assetPath.contains("sticker_")) {
                        if (assetPath.contains("text_")) {
                            addAssetSticker(assetPath);
                        } else if (assetPath.contains("snap_")) {
                            // Snap assets keep thumb_ in their path and load at the smaller 512
                            // target.
                            addSnapOverlay(assetPath);
                        } else if (assetPath.contains("accessory_")) {
                            addAssetSticker(assetPath);
                        } else if (assetPath.contains("character_")) {
                            addAssetSticker(assetPath);
                        } else if (assetPath.contains("decoration_")) {
                            addAssetSticker(assetPath);
                        } else if (assetPath.contains("premade_")) {
                            addAssetSticker(assetPath);
                        } else if (assetPath.contains("robotic_")) {
                            addAssetSticker(assetPath);
                        }
                    } else {
                        addStickerOverlay(assetPath);
                    }
                }
            }
        });
    }

    /**
     * Lists the characters folder with the same filter, prefix and adapter setup as
     * loadAccessories.
     */
    private void loadCharacters() {
        try {
            assetNames = getAssets().list("characters");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> assetList = new ArrayList<String>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    assetList.add("characters/" + name);
                }
            }
            assetNames = assetList.toArray(new String[assetList.size()]);

            assetAdapter = new AssetAdapter(assetNames, EditActivity.this);
            toolRecycler.setAdapter(assetAdapter);
            setupAssetClicks();
        }
    }

    /**
     * Lists the decorations folder with the same filter, prefix and adapter setup as
     * loadAccessories.
     */
    private void loadDecorations() {
        try {
            assetNames = getAssets().list("decorations");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> assetList = new ArrayList<String>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    assetList.add("decorations/" + name);
                }
            }
            assetNames = assetList.toArray(new String[assetList.size()]);
            assetAdapter = new AssetAdapter(assetNames, EditActivity.this);
            toolRecycler.setAdapter(assetAdapter);
            setupAssetClicks();
        }
    }

    /**
     * Lists the effect thumbnails like the other loaders, but defers creating the adapter until
     * the next global layout, because EffectAdapter takes toolRecycler's height.
     */
    private void loadEffects() {
        try {
            assetNames = getAssets().list("effects");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> assetList = new ArrayList<String>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    assetList.add("effects/" + name);
                }
            }
            assetNames = assetList.toArray(new String[assetList.size()]);
            // The listener removes itself on its first call, so the adapter is built once per
            // button press.
            final ViewTreeObserver observer = toolRecycler.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // JELLY_BEAN added removeOnGlobalLayoutListener; older releases only have
                    // removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        toolRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        toolRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // Reads assetNames when the layout pass runs, after the filtered effect list
                    // was stored above.
                    effectAdapter = new EffectAdapter(assetNames, EditActivity.this, toolRecycler.getHeight());
                    toolRecycler.setAdapter(effectAdapter);
                    setupEffectListener();
                }
            });
        }
    }

    /**
     * Lists every file in the fonts folder with no thumb_ filter and prefixes each name in place.
     * It then installs a FontAdapter on the text panel's list.
     */
    private void loadFonts() {
        try {
            fontNames = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fontNames != null) {
            for (int i = 0; i < fontNames.length; i++) {
                fontNames[i] = "fonts/" + fontNames[i];
            }
            FontAdapter fontAdapter = new FontAdapter(fontNames, EditActivity.this);
            fontRecycler.setAdapter(fontAdapter);
            fontAdapter.setListener(new FontAdapter.FontListener() {
                @Override
                public void onItemClick(View view, String font) {
                    // Empty color and text leave those unchanged, so a font tap only swaps the
                    // typeface.
                    applyTextStyle("", font, "");
                }
            });
        }
    }

    /**
     * Same pattern as loadAccessories for the frames folder. onCreate also calls it, so frames are
     * what the shared list shows first.
     */
    private void loadFrames() {
        try {
            assetNames = getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> assetList = new ArrayList<String>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    assetList.add("frames/" + name);
                }
            }
            assetNames = assetList.toArray(new String[assetList.size()]);
            assetAdapter = new AssetAdapter(assetNames, EditActivity.this);
            toolRecycler.setAdapter(assetAdapter);
            setupAssetClicks();
        }
    }

    /**
     * Builds the adjust slider. The slidersmall drawable, scaled to a 30 dp square, becomes the
     * thumb. Thirteen tick images are placed at thumb-width intervals so ticks 0 to 12 line up
     * with thumb positions. The listener then ties slider moves to the live levels.
     */
    private void setupSlider() {
        try {
            // The same bitmap serves as the thumb, after scaling, and as each tick, drawn into a
            // view a third of the thumb size.
            Bitmap tickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slidersmall);
            thumbSize = DisplayUtil.dpToPx(EditActivity.this, 30);
            slider.setThumb(new BitmapDrawable(getResources(), BitmapScaler.scale(tickBitmap, thumbSize, thumbSize)));

            // Ticks sit one tick-height below the thumb's row. tickTop is the thumb height plus
            // the tick height.
            int tickSize = thumbSize / 3;
            int tickTop = thumbSize + tickSize;
            centerX = screenWidth / 2;
            // Tick centers run from thumbSize to screenWidth minus thumbSize. With a 1080 px
            // screen and a 90 px thumb, spacing is (1080-180)/12 = 75. The first tick's left edge
            // is 90-15 = 75 and the last is at 975.
            tickSpacing = (screenWidth - (thumbSize * 2)) / 12;
            int tickLeft = thumbSize - (tickSize / 2);

            for (int i = 0; i < 13; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tickSize, tickSize);
                params.setMargins(tickLeft, tickTop, 0, 0);

                ImageView tickView = new ImageView(EditActivity.this);
                tickView.setLayoutParams(params);
                tickView.setImageBitmap(tickBitmap);

                sliderTicksLayout.addView(tickView);
                tickLeft += tickSpacing;
            }

            // Keeps the slider drawn above the tick images added just before it.
            slider.bringToFront();
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                    // During a drag only the thumb and label move. The level is stored and the
                    // filter rebuilt once, on release.
                    if (fromUser) {
                        updateSliderValue(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar sb) {
                }

                // Writes the released position into the live level selected by activeAdjust. It
                // then redraws the label and rebuilds the whole filter chain; committing to the
                // saved copies happens later, from the toolbar action.
                @Override
                public void onStopTrackingTouch(SeekBar sb) {
                    // The slot written here must match the level each adjust button loads into the
                    // slider: 4 writes highlightLevel and 5 writes shadowLevel.
                    if (activeAdjust == 1) {
                        exposureLevel = sb.getProgress();
                    } else if (activeAdjust == 2) {
                        contrastLevel = sb.getProgress();
                    } else if (activeAdjust == 3) {
                        sharpenLevel = sb.getProgress();
                    } else if (activeAdjust == 4) {
                        highlightLevel = sb.getProgress();
                    } else if (activeAdjust == 5) {
                        shadowLevel = sb.getProgress();
                    } else if (activeAdjust == 6) {
                        warmLevel = sb.getProgress();
                    } else if (activeAdjust == 7) {
                        vignetteLevel = sb.getProgress();
                    }

                    updateSliderValue(sb.getProgress());
                    applyFilters();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same pattern as loadAccessories for the premade folder.
     */
    private void loadPremade() {
        try {
            assetNames = getAssets().list("premade");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> assetList = new ArrayList<String>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    assetList.add("premade/" + name);
                }
            }
            assetNames = assetList.toArray(new String[assetList.size()]);
            assetAdapter = new AssetAdapter(assetNames, EditActivity.this);
            toolRecycler.setAdapter(assetAdapter);
            setupAssetClicks();
        }
    }

    /**
     * Same pattern as loadAccessories for the robotic folder.
     */
    private void loadRobotic() {
        try {
            assetNames = getAssets().list("robotic");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> assetList = new ArrayList<String>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    assetList.add("robotic/" + name);
                }
            }
            assetNames = assetList.toArray(new String[assetList.size()]);
            assetAdapter = new AssetAdapter(assetNames, EditActivity.this);
            toolRecycler.setAdapter(assetAdapter);
            setupAssetClicks();
        }
    }

    /**
     * Applies any nonempty argument to the text preview and remembers it; an empty string leaves
     * that property unchanged. For example, ("#ffffff", font, "") sets color and font but keeps
     * the current text.
     */
    private void applyTextStyle(String color, String font, String newText) {
        // New text is written to both the preview and the input box, so reopening a sticker shows
        // its text ready to edit.
        if (!newText.equals("")) {
            textView.setText(newText);
            textInput.setText(newText);
            textContent = newText;
        }
        if (!color.equals("")) {
            // Color.parseColor throws on a malformed string, and nothing here catches it.
            textView.setTextColor(Color.parseColor(color));
            textColor = color;
        }
        if (!font.equals("")) {
            textView.setTypeface(Typeface.createFromAsset(getAssets(), font));
            fontPath = font;
        }
    }

    /**
     * Chooses the save folder. When external storage is mounted it is
     * Pictures/<AppConfig.saveFolder> on external storage; otherwise it is the same folder name
     * under the app's files directory. If that check throws, it falls back to the folder directly
     * under external storage.
     */
    private String getSaveDirectory() {
        String destination = "";
        try {
            destination = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? String
                    .valueOf(Environment.getExternalStorageDirectory())
                    + File.separator
                    + "Pictures"
                    + File.separator
                    + AppConfig.saveFolder : getFilesDir()
                    + File.separator + AppConfig.saveFolder;
        } catch (Exception e) {
            destination = Environment.getExternalStorageDirectory() + File.separator
                    + AppConfig.saveFolder;
        }
        return destination;
    }

    /**
     * Turns off edit mode on every StickerView, leaving selection (focusable) alone.
     */
    private void deselectStickers() {
        for (int sticker = 0; sticker < photoContainer.getChildCount(); sticker++) {
            try {
                if (photoContainer.getChildAt(sticker) instanceof StickerView)
                    ((StickerView) photoContainer.getChildAt(sticker)).setEdit(false);
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Clears focusable on every StickerView. The touch code treats focusable as "selected": only a
     * focused sticker's delete, flip, text and body areas claim a touch. Before focusing one
     * sticker, the code calls this to clear the others.
     */
    private void clearStickerFocus() {
        for (int sticker = 0; sticker < photoContainer.getChildCount(); sticker++) {
            try {
                if (photoContainer.getChildAt(sticker) instanceof StickerView)
                    photoContainer.getChildAt(sticker).setFocusable(false);
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Writes what the container shows to a new JPEG and returns its path, or an empty string on
     * failure. It touches views, so it has to run on the UI thread; SaveTask calls it from
     * onPostExecute.
     */
    private String saveCollage() {
        Bitmap cache;
        String fileName;
        File folder;
        try {
            // The filtered image is copied out of the GPU view into the plain ImageView first, so
            // the container's drawing cache holds the filtered photo.
            photoPreview.setImageBitmap(gpuView.getGPUImage().getBitmapWithFilterApplied());
            photoContainer.setDrawingCacheEnabled(true);
            photoContainer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // The cache covers the whole square container, stickers and frame included, at its
            // on-screen pixel size.
            cache = photoContainer.getDrawingCache();
            // The name is the date as yyyyMMdd followed by the current milliseconds and .jpg, so
            // two saves in a row get different names.
            fileName = new SimpleDateFormat("yyyyMMdd")
                    .format(new Date())
                    + String.valueOf(System.currentTimeMillis())
                    + ".jpg";
            folder = new File(getSaveDirectory());
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } catch (Exception e) {
            // Setup failures return the empty path; SaveTask then shows an error toast.
            return "";
        }
        String filepath = "";
        try {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Encoded at JPEG quality 100 into memory first, then written in one call.
                cache.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                File imgFile = new File(folder.getAbsolutePath() + File.separator
                        + fileName);
                imgFile.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(imgFile)) {
                    fos.write(bytes.toByteArray());
                    fos.flush();
                }
                // The path is set only after the write succeeds, so an exception in this block
                // makes the method return an empty string.
                filepath = folder.getAbsolutePath() + File.separator + fileName;
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
                return filepath;
            }
            try {
                // A MediaStore failure is logged only; the file stays on disk and its path is
                // still returned.
                addToMediaStore(filepath);
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
            // Restores live rendering: the cache is disabled and the preview emptied, so the GPU
            // view's output shows again.
            photoContainer.setDrawingCacheEnabled(false);
            photoPreview.setImageBitmap(null);
        } catch (Exception e) {
            Log.i("Photos to Collage", e.getMessage());
        }

        return filepath;
    }

    /**
     * Rotates alignment center -> left -> right -> center. The tag names the alignment just
     * applied: 1 center, 2 left, 3 right.
     */
    private void cycleAlignment() {
        if (alignButton.getTag().equals(1)) {
            textView.setGravity(Gravity.LEFT);
            alignButton.setImageResource(R.drawable.icalignleft);
            alignButton.setTag(2);
        } else if (alignButton.getTag().equals(2)) {
            textView.setGravity(Gravity.RIGHT);
            alignButton.setImageResource(R.drawable.icalignright);
            alignButton.setTag(3);
        } else if (alignButton.getTag().equals(3)) {
            textView.setGravity(Gravity.CENTER);
            alignButton.setImageResource(R.drawable.iccentertextalignment);
            alignButton.setTag(1);
        }
    }

    /**
     * Shows the name of the active adjustment in the toolbar title. activeAdjust 0 or an unknown
     * value leaves the title as it is.
     */
    private void updateAdjustLabel() {
        try {
            if (activeAdjust == 1) {
                titleText.setText(getResources().getString(R.string.editexposure));
            } else if (activeAdjust == 2) {
                titleText.setText(getResources().getString(R.string.editcontrast));
            } else if (activeAdjust == 3) {
                titleText.setText(getResources().getString(R.string.editsharpen));
            } else if (activeAdjust == 4) {
                titleText.setText(getResources().getString(R.string.edithightlightsave));
            } else if (activeAdjust == 5) {
                titleText.setText(getResources().getString(R.string.editshadowsave));
            } else if (activeAdjust == 6) {
                titleText.setText(getResources().getString(R.string.edittemperature));
            } else if (activeAdjust == 7) {
                titleText.setText(getResources().getString(R.string.editvignette));
            } else {
                return;
            }
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    /**
     * Toggles the circle tag between 0 and 1. Tag 1 adds a white shadow offset 4 px right and down
     * with radius 1.6; tag 0 removes it.
     */
    private void toggleCircle() {
        if (circleButton.getTag().equals(0)) {
            circleButton.setImageResource(R.drawable.iccirclepressed);
            circleButton.setTag(1);
            textView.setShadowLayer(1.6f, 4, 4, Color.WHITE);
        } else if (circleButton.getTag().equals(1)) {
            circleButton.setTag(0);
            circleButton.setImageResource(R.drawable.iccircle);
            textView.setShadowLayer(0, 0, 0, Color.WHITE);
        }
    }

    /**
     * Moves the thumb to value and updates the label. The label text is relative to the neutral
     * level, and the label slides one tickSpacing per level from the slider's center.
     */
    private void updateSliderValue(int value) {
        try {
            slider.setProgress(value);
            if (activeAdjust == 1) {
                // Exposure and warmth are neutral at 6, so they display value minus 6: level 9
                // reads 3 and level 0 reads -6. The other adjustments display the raw level.
                sliderValueText.setText(String.valueOf(value - 6));
            } else if (activeAdjust == 2) {
                sliderValueText.setText(String.valueOf(value));
            } else if (activeAdjust == 3) {
                sliderValueText.setText(String.valueOf(value));
            } else if (activeAdjust == 4) {
                sliderValueText.setText(String.valueOf(value));
            } else if (activeAdjust == 5) {
                sliderValueText.setText(String.valueOf(value));
            } else if (activeAdjust == 6) {
                sliderValueText.setText(String.valueOf(value - 6));
            } else if (activeAdjust == 7) {
                sliderValueText.setText(String.valueOf(value));
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sliderValueText
                    .getLayoutParams();
            // Left margin is centerX - thumbSize + (value - 6) * tickSpacing. With centerX 540,
            // thumbSize 90 and spacing 75, value 8 gives 600 and value 0 gives 0.
            params.setMargins(
                    centerX - thumbSize + ((value - 6) * tickSpacing),
                    DisplayUtil.dpToPx(EditActivity.this, 5),
                    0,
                    0);
            sliderValueText.setLayoutParams(params);
        } catch (Exception e) {

        }
    }

    /**
     * Highlights one tool button by giving it its h-suffixed drawable and the plain drawable to
     * the other seven. Ids 1 to 8 map to frame, accessories, characters, decorations, premade,
     * robotic, effect and adjust. Any other id changes nothing, and the text button is never
     * highlighted.
     */
    void selectToolTab(int id) {
        if (id == 1) {
            frameButton.setImageResource(R.drawable.icframeh);
            accessoriesButton.setImageResource(R.drawable.icaccessories);
            charactersButton.setImageResource(R.drawable.iccharacters);
            decorationsButton.setImageResource(R.drawable.icdecorations);
            premadeButton.setImageResource(R.drawable.icpremade);
            roboticButton.setImageResource(R.drawable.icrobotic);
            effectButton.setImageResource(R.drawable.iceffect);
            adjustButton.setImageResource(R.drawable.icadjust);
        } else if (id == 2) {
            frameButton.setImageResource(R.drawable.icframe);
            accessoriesButton.setImageResource(R.drawable.icaccessoriesh);
            charactersButton.setImageResource(R.drawable.iccharacters);
            decorationsButton.setImageResource(R.drawable.icdecorations);
            premadeButton.setImageResource(R.drawable.icpremade);
            roboticButton.setImageResource(R.drawable.icrobotic);
            effectButton.setImageResource(R.drawable.iceffect);
            adjustButton.setImageResource(R.drawable.icadjust);
        } else if (id == 3) {
            frameButton.setImageResource(R.drawable.icframe);
            accessoriesButton.setImageResource(R.drawable.icaccessories);
            charactersButton.setImageResource(R.drawable.iccharactersh);
            decorationsButton.setImageResource(R.drawable.icdecorations);
            premadeButton.setImageResource(R.drawable.icpremade);
            roboticButton.setImageResource(R.drawable.icrobotic);
            effectButton.setImageResource(R.drawable.iceffect);
            adjustButton.setImageResource(R.drawable.icadjust);
        } else if (id == 4) {
            frameButton.setImageResource(R.drawable.icframe);
            accessoriesButton.setImageResource(R.drawable.icaccessories);
            charactersButton.setImageResource(R.drawable.iccharacters);
            decorationsButton.setImageResource(R.drawable.icdecorationsh);
            premadeButton.setImageResource(R.drawable.icpremade);
            roboticButton.setImageResource(R.drawable.icrobotic);
            effectButton.setImageResource(R.drawable.iceffect);
            adjustButton.setImageResource(R.drawable.icadjust);
        } else if (id == 5) {
            frameButton.setImageResource(R.drawable.icframe);
            accessoriesButton.setImageResource(R.drawable.icaccessories);
            charactersButton.setImageResource(R.drawable.iccharacters);
            decorationsButton.setImageResource(R.drawable.icdecorations);
            premadeButton.setImageResource(R.drawable.icpremadeh);
            roboticButton.setImageResource(R.drawable.icrobotic);
            effectButton.setImageResource(R.drawable.iceffect);
            adjustButton.setImageResource(R.drawable.icadjust);
        } else if (id == 6) {
            frameButton.setImageResource(R.drawable.icframe);
            accessoriesButton.setImageResource(R.drawable.icaccessories);
            charactersButton.setImageResource(R.drawable.iccharacters);
            decorationsButton.setImageResource(R.drawable.icdecorations);
            premadeButton.setImageResource(R.drawable.icpremade);
            roboticButton.setImageResource(R.drawable.icrobotich);
            effectButton.setImageResource(R.drawable.iceffect);
            adjustButton.setImageResource(R.drawable.icadjust);
        } else if (id == 7) {
            frameButton.setImageResource(R.drawable.icframe);
            accessoriesButton.setImageResource(R.drawable.icaccessories);
            charactersButton.setImageResource(R.drawable.iccharacters);
            decorationsButton.setImageResource(R.drawable.icdecorations);
            premadeButton.setImageResource(R.drawable.icpremade);
            roboticButton.setImageResource(R.drawable.icrobotic);
            effectButton.setImageResource(R.drawable.iceffecth);
            adjustButton.setImageResource(R.drawable.icadjust);
        } else if (id == 8) {
            frameButton.setImageResource(R.drawable.icframe);
            accessoriesButton.setImageResource(R.drawable.icaccessories);
            charactersButton.setImageResource(R.drawable.iccharacters);
            decorationsButton.setImageResource(R.drawable.icdecorations);
            premadeButton.setImageResource(R.drawable.icpremade);
            roboticButton.setImageResource(R.drawable.icrobotic);
            effectButton.setImageResource(R.drawable.iceffect);
            adjustButton.setImageResource(R.drawable.icadjusth);
        }
    }

    /**
     * Styles the toolbar from the intent colors and installs it as the action bar, using the
     * custom title view instead of the built-in title. It ends by clearing isLoading, which lets
     * onPrepareOptionsMenu show the save item.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(widgetColor);
        titleText = toolbar.findViewById(R.id.toolbar_title);
        titleText.setTextColor(widgetColor);
        titleText.setText(toolbarTitle);
        titleText.setTypeface(Typeface.createFromAsset(getAssets(), AppConfig.fontFile));

        // mutate gives this drawable its own state, so the tint does not change other users of the
        // same resource.
        Drawable toolbarCrossDrawable = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
        toolbarCrossDrawable.setColorFilter(widgetColor,
                PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(toolbarCrossDrawable);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        isLoading = false;
    }

    /**
     * Reads the toolbar color, widget color and title from the uCrop-style intent extras, with
     * resource defaults, then builds the toolbar. It needs setContentView to have run, because
     * setupToolbar looks up views.
     */
    @SuppressLint("PrivateResource")
    private void readIntentExtras(Intent intent) {
        toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.
                getColor(this, R.color.appcolor));
        widgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor",
                ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        toolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        // An empty or missing title falls back to the editphoto string.
        toolbarTitle = !TextUtils.isEmpty(toolbarTitle) ? toolbarTitle :
                getResources().getString(R.string.editphoto);

        setupToolbar();
    }

    /**
     * Adds a banner to the given container. The container is hidden if loading fails and shown
     * when an ad loads.
     */
    public void loadBannerAd(final RelativeLayout adContainerView, Context context) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.ads_bnr));
        adView.loadAd(new AdRequest.Builder()
                .build());
        adContainerView.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adContainerView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * Requests an interstitial and shows it as soon as it loads. Failures are silent, so saving
     * works the same with no ad.
     */
    public void showInterstitialAd(Context context) {
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(getString(R.string.ads_inter));
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {}
                @Override
                public void onAdFailedToLoad(int errorCode) {}
                @Override
                public void onAdLoaded() {
                    // Shown from the load callback, so the ad appears on top of whatever screen is
                    // current by then, usually SaveActivity.
                    interstitialAd.show();
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Hit-tests stickers before normal dispatch, and only while both the text and adjust panels
     * are hidden. On ACTION_DOWN it finds the topmost sticker under the finger and decides whether
     * that touch selects it, opens its text for editing or shows the color row. On ACTION_UP, an
     * unclaimed touch clears sticker selection. The event always goes on to super afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (textPanel.getVisibility() == View.GONE && adjustPanel.getVisibility() == View.GONE) {
            // touchHandled is reset at the start of every gesture, so ACTION_UP sees only this
            // gesture's result.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchHandled = false;
                // Screen coordinates are shifted by the container's offset into the sticker
                // coordinate space used by the hit tests.
                float x = (int) event.getX() - AppConfig.getOffsetX(photoContainer);
                float y = (int) event.getY() - AppConfig.getOffsetY(photoContainer);
                // Runs from the last child down, so where stickers overlap the one drawn on top
                // wins.
                for (int i = photoContainer.getChildCount() - 1; i >= 0; i--) {
                    try {
                        if (photoContainer.getChildAt(i) instanceof StickerView) {
                            StickerView fs = (StickerView) photoContainer.getChildAt(i);
                            // Delete and flip areas of a selected sticker claim the touch here;
                            // the sticker view receives the event through normal dispatch.
                            if ((fs.hitsDelete(x, y) && fs.isFocusable()) || (fs.hitsFlip(x, y) && fs.isFocusable())) {
                                touchHandled = true;
                                break;
                            } else {
                                // Tapping the text area of a selected sticker either shows the
                                // text-color row, when the sticker has no text, or opens the text
                                // panel for it.
                                if (fs.hitsText(x, y) && fs.isFocusable()) {
                                    touchHandled = true;
                                    // For a sticker with empty text, the shared list switches to
                                    // text colors. This replaces any asset list shown there.
                                    if (fs.getText().equals("")) {
                                        colorAdapter = new TextColorAdapter(colorPalette, this, toolRecycler.getHeight());
                                        toolRecycler.setAdapter(colorAdapter);
                                        colorAdapter.setListener(new TextColorAdapter.TextColorListener() {
                                            @Override
                                            public void onColorSelected(View view, String color) {
                                                // Colors the first sticker that is both selected and
                                                // in text editing; other stickers keep their color.
                                                for (int textSticker = 0; textSticker < photoContainer.getChildCount(); textSticker++) {
                                                    try {
                                                        if (photoContainer.getChildAt(textSticker) instanceof StickerView) {
                                                            boolean hasFocus = ((StickerView) photoContainer.getChildAt(textSticker)).isFocusable();
                                                            if (hasFocus && ((StickerView) photoContainer.getChildAt(textSticker)).isTextEditing()) {
                                                                ((StickerView) photoContainer.getChildAt(textSticker)).setTextColor(Color.parseColor(color));
                                                                break;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        // Loads the sticker's alignment, circle, color, font and
                                        // text into the text panel. It marks the sticker as being
                                        // edited, so confirming updates it in place rather than
                                        // adding a new one.
                                        titleText.setText(getResources().getString(R.string.edittext));
                                        editMode = 1;
                                        fs.setEdit(true);
                                        cropMenuItem.setIcon(doneIcon);
                                        textPanel.setVisibility(View.VISIBLE);
                                        fontRecycler.setVisibility(View.GONE);
                                        textInput.setVisibility(View.VISIBLE);
                                        // Tag meanings here match cycleAlignment: 1 center, 2
                                        // left, 3 right.
                                        alignButton.setTag(fs.getAlign());
                                        textInput.requestFocus();
                                        if (alignButton.getTag().equals(1)) {
                                            textView.setGravity(Gravity.CENTER);
                                            alignButton.setImageResource(R.drawable.iccentertextalignment);
                                        } else if (alignButton.getTag().equals(2)) {
                                            textView.setGravity(Gravity.LEFT);
                                            alignButton.setImageResource(R.drawable.icalignleft);
                                        } else if (alignButton.getTag().equals(3)) {
                                            textView.setGravity(Gravity.RIGHT);
                                            alignButton.setImageResource(R.drawable.icalignright);
                                        }
                                        circleButton.setTag(fs.getCircle());
                                        if (circleButton.getTag().equals(0)) {
                                            circleButton.setImageResource(R.drawable.iccircle);
                                            textView.setShadowLayer(0, 0, 0, Color.WHITE);
                                        } else if (circleButton.getTag().equals(1)) {
                                            circleButton.setImageResource(R.drawable.iccirclepressed);
                                            textView.setShadowLayer(1.6f, 4, 4, Color.WHITE);
                                        }
                                        // Uses the stored color, font and text, so the preview
                                        // matches the sticker before any change.
                                        applyTextStyle(fs.getColor(), fs.getFont(), fs.getText());
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                } else if (fs.hitsSticker(x, y) && fs.isFocusable()) {
                                    // A hit anywhere else on a selected sticker claims the touch
                                    // and stops the search without changing selection.
                                    touchHandled = true;
                                    break;
                                } else {
                                    // A touch inside a sticker's content rectangle selects it and
                                    // brings it to the front. If it is the second tap within 300
                                    // ms, it also opens the text panel for that sticker.
                                    if (fs.getContentRect().contains(x, y)) {
                                        touchHandled = true;
                                        // Selecting clears every other sticker first, so only the
                                        // tapped one is focusable afterwards.
                                        if (!fs.isFocusable()) {
                                            clearStickerFocus();
                                            fs.setFocusable(true);
                                            fs.bringToFront();
                                        }
                                        // For example, taps 250 ms apart open the editor. Taps 400
                                        // ms apart do not; the second tap restarts the wait.
                                        if (doubleTapPending && System.currentTimeMillis() - lastTapTime <= 300) {
                                            doubleTapPending = false;
                                            // A double tap on an image sticker, one without text,
                                            // only consumes the pending tap.
                                            if (!fs.getText().equals("")) {
                                                titleText.setText(getResources().getString(R.string.edittext));
                                                editMode = 1;
                                                fs.setEdit(true);
                                                cropMenuItem.setIcon(doneIcon);
                                                textPanel.setVisibility(View.VISIBLE);
                                                fontRecycler.setVisibility(View.GONE);
                                                textInput.setVisibility(View.VISIBLE);
                                                alignButton.setTag(fs.getAlign());
                                                textInput.requestFocus();
                                                if (alignButton.getTag().equals(1)) {
                                                    textView.setGravity(Gravity.CENTER);
                                                    alignButton.setImageResource(R.drawable.iccentertextalignment);
                                                } else if (alignButton.getTag().equals(2)) {
                                                    textView.setGravity(Gravity.LEFT);
                                                    alignButton.setImageResource(R.drawable.icalignleft);
                                                } else if (alignButton.getTag().equals(3)) {
                                                    textView.setGravity(Gravity.RIGHT);
                                                    alignButton.setImageResource(R.drawable.icalignright);
                                                }
                                                circleButton.setTag(fs.getCircle());
                                                if (circleButton.getTag().equals(0)) {
                                                    circleButton.setImageResource(R.drawable.iccircle);
                                                    textView.setShadowLayer(0, 0, 0, Color.WHITE);
                                                } else if (circleButton.getTag().equals(1)) {
                                                    circleButton.setImageResource(R.drawable.iccirclepressed);
                                                    textView.setShadowLayer(1.6f, 4, 4, Color.WHITE);
                                                }
                                                applyTextStyle(fs.getColor(), fs.getFont(), fs.getText());
                                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                                            }
                                        } else {
                                            // Starts the 300 ms window measured by the next tap.
                                            doubleTapPending = true;
                                            lastTapTime = System.currentTimeMillis();
                                        }
                                        // Stops at the first sticker whose content contains the
                                        // point, so lower stickers are not touched.
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.i("Photos to Collage", e.getMessage());
                    }
                }
            }
            // When no sticker claimed the touch, lifting the finger deselects every sticker. The
            // exception is a lift inside the text-color row's band, so picking a color keeps the
            // selected sticker.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Rect toolrect = new Rect(0, toolRecycler.getTop(),
                        screenWidth, (toolRecycler.getTop() + toolRecycler.getHeight()));
                if (!touchHandled) {
                    if (toolRecycler.getAdapter() == colorAdapter
                            && toolrect.contains((int) event.getX(), (int) event.getY())) {

                    } else {
                        clearStickerFocus();
                    }
                }
            }
        }
        // Normal dispatch still runs for every event. An exception thrown during it makes the
        // method report the event as not handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the whole screen. It reads the toolbar extras, loads and scales the photo, binds
     * views and wires every button, then sets up the slider and shows the frames list. Views must
     * be bound before setupSlider and loadFrames run, because both use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);
        Intent intent = getIntent();
        // Runs right after setContentView because setupToolbar finds the toolbar in the layout.
        readIntentExtras(intent);

        // Needed before the photo is scaled and before setupSlider computes tick positions.
        screenWidth = DisplayUtil.getScreenWidth(this);
        // Decodes the file at the intent URI's path toward a 1440x1440 target. A null result ends
        // the activity with a toast before any view is used.
        sourceBitmap = BitmapLoader.loadBitmapSafely(EditActivity.this, new int[] {1440, 1440},
                new File(intent.getData().getPath()).getAbsolutePath());

        if (sourceBitmap == null) {
            try {
                Toast.makeText(EditActivity.this, "Couldn't handle this image, It has large size!",
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            // Only wider images are scaled, to screenWidth wide with the ratio kept. For example,
            // 2000x1500 on a 1080 px screen becomes 1080x810. Narrower images keep their size.
            if (sourceBitmap.getWidth() > screenWidth) {
                sourceBitmap = BitmapScaler.scale(sourceBitmap, screenWidth,
                        sourceBitmap.getHeight() * screenWidth / sourceBitmap.getWidth());
            }
        }
        // Both icons are mutated before tinting, so the tint stays on these copies.
        doneIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_done);
        doneIcon.mutate();
        doneIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
        saveIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_save);
        saveIcon.mutate();
        saveIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);

        // The container is forced to a screenWidth square centered in its parent; the overlays
        // pinned to the image fill this area.
        photoContainer = findViewById(R.id.rlphoto);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth,
                screenWidth);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        photoContainer.setLayoutParams(layoutParams);
        gpuView = findViewById(R.id.gpuview);
        gpuView.setImage(sourceBitmap);

        photoPreview = findViewById(R.id.ivphoto);
        toolRecycler = findViewById(R.id.rvselect);
        frameOverlay = findViewById(R.id.ivframe);
        toolRecycler.setLayoutManager(new LinearLayoutManager(EditActivity.this,
                LinearLayoutManager.HORIZONTAL, false));

        RelativeLayout bottomad = findViewById(R.id.adView);
        // The banner container stays in the layout, and the ad listener shows or hides it.
        loadBannerAd(bottomad, this);

        frameButton = findViewById(R.id.icframe);
        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectToolTab(1);
                titleText.setText(getResources().getString(R.string.frames));
                loadFrames();
            }
        });

        adjustButton = findViewById(R.id.icadjust);
        adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the adjust panel on exposure. It sets editMode 3, locks the other tools
                // and swaps in the done icon; the back key or the toolbar action restores the
                // tools later.
                selectToolTab(8);
                editMode = 3;
                activeAdjust = 1;
                // Puts the thumb and label at the current live exposure before the panel shows.
                updateSliderValue(exposureLevel);
                updateAdjustLabel();
                adjustPanel.setVisibility(View.VISIBLE);
                sliderTicksLayout.setVisibility(View.VISIBLE);
                cropMenuItem.setIcon(doneIcon);
                setToolsClickable(false);
            }
        });

        effectButton = findViewById(R.id.iceffect);
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears activeAdjust, so a stray slider release cannot write a level while
                // effects are shown.
                activeAdjust = 0;
                selectToolTab(7);
                titleText.setText(getResources().getString(R.string.effects));
                loadEffects();
            }
        });

        charactersButton = findViewById(R.id.iccharacters);
        charactersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectToolTab(3);
                titleText.setText(getResources().getString(R.string.characters));
                loadCharacters();
            }
        });

        accessoriesButton = findViewById(R.id.icaccessories);
        accessoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectToolTab(2);
                titleText.setText(getResources().getString(R.string.accessories));
                loadAccessories();
            }
        });

        premadeButton = findViewById(R.id.icpremade);
        premadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectToolTab(5);
                titleText.setText(getResources().getString(R.string.premade));
                loadPremade();
            }
        });

        roboticButton = findViewById(R.id.icrobotic);
        roboticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectToolTab(6);
                titleText.setText(getResources().getString(R.string.robotic));
                loadRobotic();
            }
        });

        // Opens the text panel for a new sticker. Alignment resets to center, circle to off, color
        // to white and font to AppConfig.fontFile. No sticker is marked as editing, so confirming
        // adds a new text sticker.
        textButton = findViewById(R.id.ictext);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = 1;
                titleText.setText(getResources().getString(R.string.addtext));
                textPanel.setVisibility(View.VISIBLE);
                fontRecycler.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                textView.setText("");
                textInput.setText("");
                // Tags are reset before applyTextStyle so the new sticker starts with center
                // alignment and no shadow.
                alignButton.setTag(1);
                alignButton.setImageResource(R.drawable.iccentertextalignment);
                circleButton.setTag(0);
                circleButton.setImageResource(R.drawable.iccircle);
                textView.setShadowLayer(0, 0, 0, Color.WHITE);
                setToolsClickable(false);
                // Empty text keeps the blank preview just set above.
                applyTextStyle("#ffffff", AppConfig.fontFile, "");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                cropMenuItem.setIcon(doneIcon);
            }
        });

        decorationsButton = findViewById(R.id.icdecorations);
        decorationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectToolTab(4);
                titleText.setText(getResources().getString(R.string.decorations));
                loadDecorations();
            }
        });

        textPanel = findViewById(R.id.rltext);
        fontRecycler = findViewById(R.id.rvtext);
        textView = findViewById(R.id.afltext);
        textInput = findViewById(R.id.edtext);

        ImageView textSelect = findViewById(R.id.ivchangetext);
        // Switches the text panel back from the font or color list to the text box and reopens the
        // keyboard.
        textSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontRecycler.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // The input box always uses Roboto-Light; only the preview takes the chosen font.
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors every change into the preview without touching textContent; that is read
                // from the preview when the edit is confirmed.
                textView.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ImageView fontSelect = findViewById(R.id.ivchangefont);
        // Shows the font list in place of the input box. It also hides the keyboard so the list is
        // visible, and rebuilds the adapter on each press.
        fontSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontRecycler.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                fontRecycler.setLayoutManager(new LinearLayoutManager(EditActivity.this,
                        LinearLayoutManager.HORIZONTAL, false));
                loadFonts();
            }
        });
        ImageView colorSelect = findViewById(R.id.ivchangecolor);
        // Shows the color palette in the same list the fonts use; a pick changes only the preview
        // color.
        colorSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontRecycler.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                fontRecycler.setLayoutManager(new LinearLayoutManager(EditActivity.this,
                        LinearLayoutManager.HORIZONTAL, false));
                ColorPaletteAdapter colorPaletteAdapter = new ColorPaletteAdapter(colorPalette,
                        EditActivity.this);
                fontRecycler.setAdapter(colorPaletteAdapter);
                colorPaletteAdapter.setListener(new ColorPaletteAdapter.ColorPickListener() {
                    @Override
                    public void onColorPicked(View view, String color) {
                        applyTextStyle(color, "", "");
                    }
                });
            }
        });
        alignButton = findViewById(R.id.ivalign);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleAlignment();
            }
        });
        circleButton = findViewById(R.id.ivcircle);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCircle();
            }
        });
        exposureButton = findViewById(R.id.ivchangeexposure);
        contrastButton = findViewById(R.id.ivchangecontrast);
        sharpenButton = findViewById(R.id.ivchangesharpen);
        warmButton = findViewById(R.id.ivchangetemperature);
        highlightButton = findViewById(R.id.ivchangehighlight);
        shadowButton = findViewById(R.id.ivchangeshadow);
        vignetteButton = findViewById(R.id.ivchangevignette);
        toolScroll = findViewById(R.id.hsvcontrol);
        adjustPanel = findViewById(R.id.llchange);
        sliderTicksLayout = findViewById(R.id.rlslider);
        slider = findViewById(R.id.sbslider);
        sliderValueText = findViewById(R.id.tvslider);
        // Called after the slider, tick layout and label are bound and screenWidth is known; it
        // uses all of them.
        setupSlider();

        // Each adjust button selects its slot, loads that live level into the slider and updates
        // the title. The slot number here must match the one onStopTrackingTouch writes.
        exposureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeAdjust = 1;
                updateSliderValue(exposureLevel);
                updateAdjustLabel();
            }
        });
        contrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeAdjust = 2;
                updateSliderValue(contrastLevel);
                updateAdjustLabel();
            }
        });
        sharpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeAdjust = 3;
                updateSliderValue(sharpenLevel);
                updateAdjustLabel();
            }
        });
        highlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeAdjust = 4;
                updateSliderValue(highlightLevel);
                updateAdjustLabel();
            }
        });
        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeAdjust = 5;
                updateSliderValue(shadowLevel);
                updateAdjustLabel();
            }
        });
        warmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeAdjust = 6;
                updateSliderValue(warmLevel);
                updateAdjustLabel();
            }
        });
        vignetteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeAdjust = 7;
                updateSliderValue(vignetteLevel);
                updateAdjustLabel();
            }
        });
        // Shows frames first and highlights the frame button to match.
        loadFrames();
        selectToolTab(1);
    }

    /**
     * Inflates the uCrop menu, tints and starts the loader icon, and stores the save/done item in
     * cropMenuItem with the save icon.
     */
    @Override
    @SuppressLint("PrivateResource")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);

        // The loader's icon is mutated and tinted only when it exists; the Animatable cast assumes
        // an animated drawable.
        final MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
        Drawable menuItemLoaderDrawable = menuItemLoader.getIcon();
        if (menuItemLoaderDrawable != null) {
            try {
                menuItemLoaderDrawable.mutate();
                menuItemLoaderDrawable.setColorFilter(widgetColor,
                        PorterDuff.Mode.SRC_ATOP);
                menuItemLoader.setIcon(menuItemLoaderDrawable);
            } catch (IllegalStateException e) {
                Log.i("Photos to Collage", e.getMessage());
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }
        // Later handlers change this item's icon between save and done.
        cropMenuItem = menu.findItem(R.id.menu_crop);
        cropMenuItem.setIcon(saveIcon);
        return true;
    }

    /**
     * The back key first leaves an open editing mode, then exits on the next press. Leaving text
     * mode ends sticker editing and hides the panel. Leaving adjust mode restores the committed
     * levels and re-renders.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In text mode the sticker keeps the text it had, because nothing is copied from the
            // panel.
            if (editMode != 0) {
                if (editMode == 1) {
                    deselectStickers();
                    editMode = 0;
                    textPanel.setVisibility(View.GONE);
                } else if (editMode == 3) {
                    // Discards uncommitted slider changes by copying the saved levels back and
                    // rebuilding the filter.
                    exposureLevel = savedExposure;
                    contrastLevel = savedContrast;
                    highlightLevel = savedHighlight;
                    shadowLevel = savedShadow;
                    sharpenLevel = savedSharpen;
                    warmLevel = savedWarm;
                    vignetteLevel = savedVignette;
                    applyFilters();
                    editMode = 0;
                    activeAdjust = 0;
                    toolScroll.setVisibility(View.VISIBLE);
                    toolRecycler.setVisibility(View.VISIBLE);
                    adjustPanel.setVisibility(View.GONE);
                    sliderTicksLayout.setVisibility(View.GONE);
                } else {
                    // Any other nonzero editMode falls through to the default key handling.
                    return super.onKeyDown(keyCode, event);
                }
                titleText.setText(getResources().getString(R.string.editphoto));
                setToolsClickable(true);
                cropMenuItem.setIcon(saveIcon);
                // Returns without calling super, so the press only closes the panel.
                return false;
            }
            // With no mode open, back closes the editor.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The save/done item and the home button act by editMode. Mode 0 saves or exits, mode 1
     * confirms or cancels the text panel and mode 3 commits or reverts the adjust levels. Every
     * path ends with the save icon restored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving starts with the permission check, which runs SaveTask once permission is held.
        if (editMode == 0) {
            if (item.getItemId() == R.id.menu_crop) {
                checkStoragePermission();
            } else if (item.getItemId() == android.R.id.home) {
                finish();
            }
        } else if (editMode == 1) {
            if (item.getItemId() == R.id.menu_crop) {
                // The text comes from the preview, which the TextWatcher keeps in step with the
                // input box. Empty text adds or changes nothing, but the panel still closes.
                textContent = textView.getText().toString();
                if (!textContent.equals("")) {
                    textView.setDrawingCacheEnabled(true);
                    textView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    // Copies the preview's drawing cache before disabling it, since disabling the
                    // cache can free the cached bitmap.
                    Bitmap cache = Bitmap.createBitmap(textView.getDrawingCache());
                    textView.setDrawingCacheEnabled(false);
                    // Becomes true when a sticker was opened for editing; otherwise the text
                    // becomes a new sticker.
                    boolean updatedInPlace = false;
                    for (int textSticker = 0; textSticker < photoContainer.getChildCount(); textSticker++) {
                        try {
                            if (photoContainer.getChildAt(textSticker) instanceof StickerView) {
                                // Updates the first sticker in editing mode with the new bitmap
                                // and all text properties, then ends its editing.
                                if (((StickerView) photoContainer.getChildAt(textSticker)).isEditing()) {
                                    updatedInPlace = true;
                                    ((StickerView) photoContainer.getChildAt(textSticker)).setEdit(false);
                                    ((StickerView) photoContainer.getChildAt(textSticker)).setText(textContent);
                                    ((StickerView) photoContainer.getChildAt(textSticker)).setColor(textColor);
                                    ((StickerView) photoContainer.getChildAt(textSticker)).setFont(fontPath);
                                    ((StickerView) photoContainer.getChildAt(textSticker)).setAlign((Integer) alignButton.getTag());
                                    ((StickerView) photoContainer.getChildAt(textSticker)).setCircle((Integer) circleButton.getTag());
                                    ((StickerView) photoContainer.getChildAt(textSticker)).setImage(cache, false);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.i("Photos to Collage", e.getMessage());
                        }
                    }
                    if (!updatedInPlace) {
                        addTextOverlay(cache);
                    }
                }
            } else if (item.getItemId() == android.R.id.home) {
                // Cancelling ends editing on all stickers and keeps their previous text.
                deselectStickers();
            }
            // Both confirm and cancel close the panel, unlock the tools and hide the keyboard.
            textPanel.setVisibility(View.GONE);
            editMode = 0;
            titleText.setText(getResources().getString(R.string.editphoto));
            setToolsClickable(true);
            hideKeyboard();
        } else if (editMode == 3) {
            if (item.getItemId() == R.id.menu_crop) {
                // Confirm copies the live levels into the saved slots, so a later cancel returns
                // to this point.
                savedExposure = exposureLevel;
                savedContrast = contrastLevel;
                savedHighlight = highlightLevel;
                savedShadow = shadowLevel;
                savedSharpen = sharpenLevel;
                savedWarm = warmLevel;
                savedVignette = vignetteLevel;
            } else {
                // Any other item, home included, reverts to the saved levels and redraws.
                exposureLevel = savedExposure;
                contrastLevel = savedContrast;
                highlightLevel = savedHighlight;
                shadowLevel = savedShadow;
                sharpenLevel = savedSharpen;
                warmLevel = savedWarm;
                vignetteLevel = savedVignette;
                applyFilters();
            }
            // Closes the adjust panel and slider ticks and brings the tool row and shared list
            // back.
            toolScroll.setVisibility(View.VISIBLE);
            toolRecycler.setVisibility(View.VISIBLE);
            adjustPanel.setVisibility(View.GONE);
            sliderTicksLayout.setVisibility(View.GONE);
            editMode = 0;
            activeAdjust = 0;
            titleText.setText(getResources().getString(R.string.editphoto));
            setToolsClickable(true);
        }
        // The icon goes back to save after any selection, including in mode 0 where it was already
        // save.
        cropMenuItem.setIcon(saveIcon);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows either the save item or the loading spinner, chosen by isLoading each time the menu is
     * prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_crop).setVisible(!isLoading);
        menu.findItem(R.id.menu_loader).setVisible(isLoading);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles only request code 102 from checkStoragePermission. A grant runs the check again,
     * which now starts the save; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 102) {
            // An empty result array, which comes from a cancelled request, is treated as not
            // granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkStoragePermission();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Flags loading around a save. doInBackground does no work, so the save itself runs in
     * onPostExecute on the UI thread, where saveCollage can read the views.
     */
    class SaveTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty path means failure and shows a toast. Any other path opens SaveActivity
            // with that path as its data, then requests an interstitial.
            savedPath = saveCollage();
            isLoading = false;
            if (savedPath.equals("")) {
                Toast.makeText(EditActivity.this, "Couldn't save photo, error",
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent().setClass(EditActivity.this,
                        SaveActivity.class);
                // The file path is passed as a Uri, with no file scheme added.
                intent.setData(Uri.parse(savedPath));
                startActivity(intent);
                showInterstitialAd(EditActivity.this);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the empty background step, switching the menu to the
            // loader if it is prepared again.
            isLoading = true;
        }
    }
}
