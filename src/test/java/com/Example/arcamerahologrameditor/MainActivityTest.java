/*
 * Robolectric checks of MainActivity, the home screen: its first launch, the rate prompt, gallery
 * and camera picks, the storage rationale, crop errors, the store link and the exit dialog. Each
 * check builds a new activity with start(), which drains the main looper so that dialogs and other
 * posted work exist before anything is asserted. A pick is followed all the way through:
 * MainActivity starts a UCrop request, cropAndOpenEditor runs the real UCropActivity on that
 * intent and feeds its result back, and EditActivity must then open with the cropped file as its
 * data. Permissions are granted on the application shadow before a click, so the activity takes
 * its granted path.
 */
package com.Example.arcamerahologrameditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume. Idling the looper afterwards
     * runs anything it posted, such as the rate dialog, so that ShadowDialog can see it.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * MainActivity's permission checks read these grants. The grants must therefore be made before
     * the click that checks them.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Runs the crop that MainActivity asked for, hands its result back and returns the editor's intent. */
    private static Intent cropAndOpenEditor(MainActivity activity) {
        // This takes the queued start-for-result out of the queue, so a later call sees only
        // requests made after it.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // For the next assertion to pass, uCrop must have set RESULT_OK by the end of setup(),
        // with no user input.
        ActivityController<UCropActivity> controller = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup();
        ShadowActivity cropShadow = shadowOf(controller.get());
        assertEquals(Activity.RESULT_OK, cropShadow.getResultCode());
        // This delivers the result with the crop's own request intent, so MainActivity receives
        // the REQUEST_CROP request code together with uCrop's output intent.
        shadowOf(activity).receiveResult(crop.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());
        // The editor is opened with a plain start, not a start-for-result, which is why it is read
        // from the other queue.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    @Test
    public void startsTheHomeScreenInTheApplication() {
        MainActivity activity = start();
        // The application class comes from the manifest that Robolectric loads.
        assertTrue(activity.getApplication() instanceof ScorpionInfotechApp);
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.appname)).getText().toString());
        assertNotNull(((TextView) activity.findViewById(R.id.appname)).getTypeface());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivgallery).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivcamera).getVisibility());
        // no ad loads here: the banner container hides after the failed load
        assertEquals(View.GONE, activity.findViewById(R.id.native1).getVisibility());
        // A first launch must not show the rate prompt.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratePromptShowsOnlyOnceFiveDaysAndFiveLaunchesHavePassed() {
        // The launch count is kept in the "RateThisApp" preferences, which persist across these
        // start() calls within one check, so this loop covers launches one to four.
        for (int launch = 1; launch <= 4; launch++) {
            start();
            assertNull("launch " + launch, ShadowDialog.getLatestDialog());
        }
        // The install date is moved back four days, so the fifth launch has enough launches but
        // not enough days. This shows that both limits must be met.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0).edit()
                .putLong("rta_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit();
        start();
        assertNull("five launches but four days", ShadowDialog.getLatestDialog());

        // With six days, the sixth launch passes both limits.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0).edit()
                .putLong("rta_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6)).commit();
        start();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The positive button must close the prompt and open the store page for this package
        // through a market Uri. The store intent is read from the application's shadow.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.Example.arcamerahologrameditor"), store.getData());
    }

    @Test
    public void galleryPictureIsCroppedWithinBoundsAndOpensTheEditor() throws Exception {
        // With storage already granted, the gallery click starts the pick at once, with no
        // rationale or request.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        activity.findViewById(R.id.ivgallery).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // a picked file that can't be opened starts no crop and leaves the home screen as it was
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.jpg"))));
        // An empty queue shows that no crop was started for a file that does not exist.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());

        // the gallery answers with the MediaStore Uri of a picture
        File picked = Pictures.writeJpeg(new File(activity.getFilesDir(), "picked.jpg"), 2400, 1200);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri content = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = activity.getContentResolver().openOutputStream(content)) {
            out.write(ImageUtils.readBytes(picked.getAbsolutePath()));
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(content));

        // The expected 1440x720 is the 2400x1200 picture scaled by 0.6 with its 2:1 ratio kept.
        Intent editor = cropAndOpenEditor(activity);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the header is read: decodeFile returns no bitmap but
        // fills in outWidth, outHeight and outMimeType. The editor's data is a file Uri, so
        // getPath() gives the file.
        BitmapFactory.decodeFile(editor.getData().getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(1440, bounds.outWidth);
        assertEquals(720, bounds.outHeight);
    }

    @Test
    public void cameraCaptureIsCroppedAndOpensTheEditor() throws Exception {
        // The camera path shares a FileProvider Uri. Roots cached by an earlier check would point
        // at that check's storage folders.
        Pictures.forgetFileProviderRoots();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A made-up camera activity is registered so that ACTION_IMAGE_CAPTURE resolves to
        // something in the package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainActivity activity = start();
        activity.findViewById(R.id.ivcamera).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(152, capture.requestCode);
        // the camera writes through the provider Uri it was given
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = Pictures.writeJpeg(new File(activity.getCacheDir(), "shot.jpg"), 640, 480);
        // Writing through the content resolver stands in for the camera app filling the
        // EXTRA_OUTPUT Uri it was given.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(ImageUtils.readBytes(shot.getAbsolutePath()));
        }
        // The result carries no intent, so MainActivity has to use the output Uri it chose itself,
        // not data from the camera.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        Intent editor = cropAndOpenEditor(activity);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(editor.getData().getPath(), bounds);
        // the capture is decoded at half size
        assertEquals(320, bounds.outWidth);
        assertEquals(240, bounds.outHeight);
    }

    @Test
    public void deniedStorageShowsTheRationaleThenAsksAndOpensTheGallery() {
        // Storage is not granted and the rationale flag is set. The gallery click should therefore
        // show the explanation dialog instead of asking straight away.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity activity = start();
        activity.findViewById(R.id.ivgallery).performClick();

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_write_storage_rationale),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Only after the positive button does the activity ask for the permission, with request
        // code 102.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);

        // The grant is made before the result is delivered by hand, because the activity may check
        // the permission again when it handles the result.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(102, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Request code 1 is the gallery pick, so the granted result leads straight to the gallery.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void unreadableSourceComesBackAsACropErrorThatIsLogged() {
        MainActivity activity = start();
        // The crop is started directly on a source file that does not exist, skipping the pick.
        UCrop.of(Uri.fromFile(new File(activity.getCacheDir(), "missing.jpg")),
                Uri.fromFile(new File(activity.getCacheDir(), "out.jpg"))).withOptions(new UCrop.Options()).start(activity);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<UCropActivity> controller = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup();
        // An unreadable source makes UCropActivity finish with RESULT_ERROR during setup().
        assertEquals(UCrop.RESULT_ERROR, shadowOf(controller.get()).getResultCode());

        shadowOf(activity).receiveResult(crop.intent, UCrop.RESULT_ERROR, shadowOf(controller.get()).getResultIntent());
        boolean logged = false;
        // The loop ORs over every message under the tag, so a single message naming the file is
        // enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Photos to Collage")) {
            logged |= item.msg.contains("missing.jpg");
        }
        assertTrue(logged);
    }

    @Test
    public void moreAppsShowsAToastWhenNothingOpensTheStore() {
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. No store is registered, so the More button's intent fails,
        // and the activity must show this toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = start();
        activity.findViewById(R.id.ivmore).performClick();
        assertEquals("you_don_t_have_google_play_installed_or_internet_connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeExitingAndNoKeepsTheScreen() {
        MainActivity activity = start();
        // Back does not finish at once. It shows a confirmation dialog first.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The negative answer closes the dialog and keeps the activity running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }
}
