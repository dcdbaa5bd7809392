/*
 * Robolectric checks of saving an edited photo from EditActivity, and of SaveActivity, which shows
 * and shares the saved file. Editors come from EditActivityTest's helpers. save() mounts external
 * storage, grants storage, makes AsyncTasks run inline and then clicks R.id.menu_crop, which these
 * checks use as the save action. A successful save writes a JPEG into
 * Pictures/AppConfig.saveFolder on external storage and starts SaveActivity with that file's path
 * as the data. Share Uris go through the app's FileProvider, so its cached roots are cleared
 * before every check.
 */
package com.Example.arcamerahologrameditor;

import static com.Example.arcamerahologrameditor.EditActivityTest.clickMenu;
import static com.Example.arcamerahologrameditor.EditActivityTest.startEditor;
import static com.Example.arcamerahologrameditor.EditActivityTest.tapAsset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Example.arcamerahologrameditor.widgets.AppConfig;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The share check builds provider Uris, and roots cached in an earlier check would still
        // point at that check's storage folders.
        Pictures.forgetFileProviderRoots();
    }

    /** Saves as on a phone: external storage mounted, storage permission granted. */
    private static EditActivity save(EditActivity editor) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The executor override runs AsyncTask work on the calling thread, so the save has
        // finished, and SaveActivity has been started or the toast shown, by the time the click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        clickMenu(editor, R.id.menu_crop);
        return editor;
    }

    private static SaveActivity startSaveScreen(Intent intent) {
        // setup() runs the lifecycle, and idling the looper lets anything SaveActivity posted,
        // such as the share slots or the ad callback, run before the checks.
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void addShareTarget(String packageName, String label) {
        ResolveInfo target = new ResolveInfo();
        target.nonLocalizedLabel = label;
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = packageName;
        target.activityInfo.name = packageName + ".Share";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);
    }

    @Test
    public void saveFlattensThePhotoAreaIntoAJpegAndTheSaveScreenShowsIt() throws Exception {
        EditActivity editor = startEditor();
        // A frame is added before saving, so the saved picture must contain the overlay and not
        // only the photo.
        tapAsset(editor, "frames", "thumb_frame_00001.png");
        save(editor);

        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), opened.getComponent().getClassName());
        File saved = new File(opened.getData().getPath());
        // The file's parent must be the save folder directly under Pictures on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/" + AppConfig.saveFolder),
                saved.getParentFile());
        assertTrue(saved.length() > 0);
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, photo.getWidth());
        assertEquals(320, photo.getHeight());
        // the frame's border over the corner, the picture in the middle
        assertEquals(Color.rgb(0x4C, 0xAF, 0x50), photo.getPixel(3, 3), 0x0A0A0A);
        int middle = photo.getPixel(160, 160);
        // The centre must show the photo. The expected 200 and 120 are the red and green of the
        // colour Pictures.writeJpeg fills with, allowed to differ by 8 for JPEG loss.
        assertEquals(200, Color.red(middle), 8);
        assertEquals(120, Color.green(middle), 8);

        SaveActivity saveScreen = startSaveScreen(opened);
        assertNotNull(((ImageView) saveScreen.findViewById(R.id.ivsharephoto)).getDrawable());
        // No ad loads here, so the ad container ends up hidden.
        assertEquals(View.GONE, saveScreen.findViewById(R.id.native1).getVisibility());
        shadowOf(saveScreen).clickMenuItem(android.R.id.home);
        assertTrue(saveScreen.isFinishing());
    }

    @Test
    public void aSaveThatCannotBeWrittenShowsTheErrorToast() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/" + AppConfig.saveFolder);
        folder.getParentFile().mkdirs();
        // A plain file is created where the save folder should be, so the folder cannot be made
        // and the save has to fail.
        assertTrue(folder.createNewFile());
        EditActivity editor = save(startEditor());
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        // A failed save shows the toast and does not open SaveActivity.
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void saveAsksForStorageAndSavesOnlyOnceItIsGranted() throws Exception {
        EditActivity editor = startEditor();
        // Storage is mounted, but the permission is deliberately not granted, so the save click
        // must request it with code 102 instead of saving.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        clickMenu(editor, R.id.menu_crop);
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        // The queue is emptied so that the null checks below only see starts made after the
        // request.
        shadowOf(editor).clearNextStartedActivities();

        // an interrupted request comes back empty: nothing is saved
        editor.onRequestPermissionsResult(102, new String[0], new int[0]);
        assertEquals(null, shadowOf(editor).getNextStartedActivity());

        // The grant comes first so that the activity's own check after the result finds the
        // permission, and the save then runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(SaveActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSlotsPutPreferredAppsFirstAndSendTheFileToEach() throws Exception {
        // The three targets are registered as Notes, WhatsApp, Instagram but must show as
        // Instagram, WhatsApp, Notes. The slots follow a preference order, not the order of
        // registration.
        addShareTarget("com.example.notes", "Notes");
        addShareTarget("com.whatsapp", "WhatsApp");
        addShareTarget("com.instagram.android", "Instagram");
        File saved = Pictures.writeJpeg(new File(Environment.getExternalStorageDirectory(),
                "Pictures/" + AppConfig.saveFolder + "/saved.jpg"), 320, 320);
        // The data is a bare file path parsed as a Uri, with no scheme, which is what EditActivity
        // passes after a save.
        SaveActivity activity = startSaveScreen(new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .setData(Uri.parse(saved.getAbsolutePath())));

        assertEquals("Instagram", ((TextView) activity.findViewById(R.id.tvshare1)).getText().toString());
        assertEquals("WhatsApp", ((TextView) activity.findViewById(R.id.tvshare2)).getText().toString());
        assertEquals("Notes", ((TextView) activity.findViewById(R.id.tvshare3)).getText().toString());

        activity.findViewById(R.id.ivshare2).performClick();
        // The started intent carries the actual send intent in EXTRA_INTENT. That inner intent
        // targets the tapped slot's package.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getComponent().getPackageName());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.Example.arcamerahologrameditor.provider", stream.getAuthority());
        // The stream is a content Uri from the app's provider. Matching its size to the saved
        // file's length shows that it opens that same file.
        assertEquals(saved.length(), activity.getContentResolver().openFileDescriptor(stream, "r").getStatSize());

        activity.findViewById(R.id.ivsharemore).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The More button opens a chooser wrapping a send intent with the same stream Uri.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(stream, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
