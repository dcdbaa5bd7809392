/*
 * Home screen that gets a photo from the gallery or the camera, saves a copy, crops it with UCrop
 * and hands the crop to EditActivity. A tap on gallery or camera stores the chosen source in the
 * shared static AppConfig.imageSource, checks runtime permissions, and either starts that source
 * or requests permission; onRequestPermissionsResult reads the field back to resume the same
 * source. Gallery, camera and crop results all return through onActivityResult, which decodes and
 * re-saves picked or captured images before cropping, and on a finished crop opens the editor and
 * an interstitial ad. The screen also hosts a banner ad, a rating prompt and a link to a store
 * developer page.
 */
package com.Example.arcamerahologrameditor;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.Example.arcamerahologrameditor.widgets.AppConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kobakei.ratethisapp.RateThisApp;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MainActivity extends BasePermissionActivity
{

    /**
     * Uri of the most recent gallery pick, set and read only in the gallery branch of
     * onActivityResult.
     */
    private Uri imageUri;

    /**
     * Makes UCrop write its output with JPEG compression and returns the same instance, so
     * startCrop can apply it in place before starting.
     */
    private UCrop setJpegFormat(UCrop uCrop) {

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        uCrop.withOptions(options);
        return uCrop;
    }

    /**
     * Locks the crop frame to the source image's aspect ratio and caps the result at 1440 pixels
     * per side, so a 2880x1920 crop is saved at most 1440x960.
     */
    private UCrop setMaxResolution(UCrop uCrop) {
        uCrop.useSourceImageAspectRatio();
        uCrop.withMaxResultSize(1440, 1440);
        return uCrop;
    }

    /**
     * Absolute path of the camera temp file, filled in when the capture result is read.
     */
    private String capturedPath;

    /**
     * Returns the one shared capture file, Camera/temp.jpg, under the external cache, or under the
     * internal cache when getExternalCacheDir gives null. The name is fixed, so each capture
     * replaces the previous one. startCameraCapture and the camera branch of onActivityResult both
     * call this so they agree on the path.
     */
    public static File getCameraTempFile(Context context)
    {
        File tmp = context.getExternalCacheDir();
        if (tmp == null) {
            tmp = context.getCacheDir();
        }
        // Creates the Camera subfolder on first use so the camera app has a directory to write
        // into.
        tmp = new File(tmp.getAbsolutePath() + "/Camera");
        if(!tmp.exists()) {
            //noinspection ResultOfMethodCallIgnored
            tmp.mkdirs();
        }
        return new File(tmp, "temp.jpg");
    }


    private void logCropError(Intent intent){
        Throwable cropError = UCrop.getError(intent);
        Log.i("Photos to Collage", cropError.getMessage());
    }

    /**
     * Runs for a successful crop. The output Uri, the croppedImageName file in cacheDir chosen in
     * startCrop, becomes EditActivity's intent data, and then an interstitial is requested on top.
     * A null output Uri does nothing.
     */
    private void handleCropResult(Intent data)
    {
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null)
        {
            Intent intent=new Intent(this,EditActivity.class);
            intent.setData(resultUri);
            startActivity(intent);
            showInterstitialAd(this);
        }
    }

    private void openDeveloperPage()
    {
        // The developer id comes from the moreads string resource. If no installed app can open
        // the link, a toast appears instead of a crash.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.moreads)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainActivity.this,
                    "you_don_t_have_google_play_installed_or_internet_connection",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Crops into cacheDir/AppConfig.croppedImageName, so every crop overwrites the last output.
     * Both helpers mutate this same UCrop before start, and the result returns to onActivityResult
     * under UCrop.REQUEST_CROP.
     */
    private void startCrop(File file)
    {
        UCrop uCrop = UCrop.of(Uri.fromFile(file), Uri.fromFile(new File(this.getCacheDir(), AppConfig.croppedImageName)));
        setMaxResolution(uCrop);
        setJpegFormat(uCrop);
        uCrop.start(MainActivity.this);
    }

    /**
     * Adds the banner view at once but lets the listener control the container: it becomes visible
     * when an ad loads and GONE when loading fails, so a failed request leaves no empty gap.
     */
    public void loadBannerAd(final RelativeLayout ly_banner_container, final Context context) {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.ads_bnr));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        ly_banner_container.addView(adView);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
                ly_banner_container.setVisibility(View.VISIBLE);
                super.onAdLoaded();

            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                ly_banner_container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Thin entry points used by the click handlers and by onRequestPermissionsResult after a
     * grant.
     */
    public void openCamera()
    {
        startCameraCapture();
    }

    public void openGallery()
    {
        startGalleryPick();
    }

    /**
     * Each call builds and loads a new interstitial and shows it as soon as it loads, with no
     * preloading. Load failures are ignored, and any exception while setting it up is swallowed,
     * so the ad never blocks the move to the editor.
     */
    public void showInterstitialAd(final Context context) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(getString(R.string.ads_inter));
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {


                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                }
            });
        }
        catch (Exception e)
        {

        }
    }

    public void startCameraCapture() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, the tap silently does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The camera app writes the full-size photo to the temp file through a FileProvider
            // content Uri. The authority must match the provider the app declares, or
            // getUriForFile throws. The photo is later read back from that file rather than from
            // the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT
                    , FileProvider.getUriForFile(this,
                            "com.Example.arcamerahologrameditor.provider",
                            getCameraTempFile(this)));
            // Request code 152 is matched by the camera branch of onActivityResult.
            startActivityForResult(intent, 152);
        }
    }
    /**
     * Request code 1 is matched by the gallery branch of onActivityResult.
     */
    public void startGalleryPick() {
        startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                1);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are processed; a cancelled pick, capture or crop does nothing. A
        // failed crop arrives with a different result code, checked at the end.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == UCrop.REQUEST_CROP)
            {
                handleCropResult(data);
            }

            if (requestCode == 1)
            {

                // The picked Uri is turned into a filesystem path because the image is then opened
                // with FileInputStream.
                imageUri = data.getData();

                String picturePath = ImageUtils.getPathFromUri(imageUri, MainActivity.this);
                Log.e("GET_PATH", picturePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // The gallery image is decoded at full size in ARGB_8888 and re-saved through
                // ImageUtils, so the crop works on a copy, not the gallery file. An IOException
                // while opening it is only printed, and no crop starts.
                try (FileInputStream in = new FileInputStream(new File(picturePath))) {

                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    String copyPath = ImageUtils.saveBitmap(bitmap, MainActivity.this, "count");
                    startCrop(new File(copyPath));

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            else if (requestCode == 152) {

                try {

                    // The same file the camera was told to write through EXTRA_OUTPUT.
                    capturedPath = getCameraTempFile(MainActivity.this).getAbsolutePath();

                    // inSampleSize 2 decodes at half width and half height, a quarter of the
                    // pixels, so a 4000x3000 photo becomes 2000x1500 before it is saved and
                    // cropped.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;

                    byte[] imageBytes = ImageUtils.readBytes(capturedPath);

                    Bitmap capturedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                    String copyPath = ImageUtils.saveBitmap(capturedBitmap, MainActivity.this, "count");
                    startCrop(new File(copyPath));

                } catch (Exception e) {
                    // Any failure reading, decoding or saving the capture, such as a missing temp
                    // file, is only logged, and no crop starts.
                    try {
                        Log.e("Exception1", "====" + e.toString());
                        e.printStackTrace();
                    } catch (Exception ex) {
                        Log.e("Exception2", "====" + ex.toString());
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Checked outside the RESULT_OK block because UCrop reports a failed crop with its own
        // result code.
        if (resultCode == UCrop.RESULT_ERROR) {
            logCropError(data);
        }
    }

    @Override
    public void onBackPressed()
    {

        // Back opens an exit confirmation instead of the usual navigation. setCancelable(false)
        // stops the dialog from being dismissed by a tap outside it or by Back.
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                MainActivity.this);
        builder.setTitle("Exit Application?");
        builder.setMessage("Click yes to exit!");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Yes sends the task to the background and then ends the app's process.
                MainActivity.this.moveTaskToBack(true);
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // native1 must be a RelativeLayout in activity_main, because loadBannerAd takes that type.
        loadBannerAd(findViewById(R.id.native1), MainActivity.this);

        // Config(5, 5) sets the days-since-install and launch-count thresholds. onCreate records
        // this launch, and showRateDialogIfNeeded shows the rating prompt only once those
        // thresholds are met.
        RateThisApp.init(new RateThisApp.Config(5, 5));
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);

        TextView tv_appname=findViewById(R.id.appname);
        Typeface tf=Typeface.createFromAsset(getAssets(),AppConfig.fontPath);
        tv_appname.setTypeface(tf);


        ImageView iv_gallery=findViewById(R.id.ivgallery);
        iv_gallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // 1 = gallery, read back after the permission result
                    AppConfig.imageSource=1;

                    // The gallery is gated on WRITE_EXTERNAL_STORAGE under request code 102. After
                    // a grant, onRequestPermissionsResult opens the gallery because imageSource is
                    // 1.
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getString(R.string.permission_write_storage_rationale),
                                102);
                    }
                    else
                    {
                        openGallery();
                    }

                }
                catch (Exception e)
                {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });

        ImageView iv_camera=findViewById(R.id.ivcamera);
        iv_camera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // 2 = camera, read back after the permission result
                    AppConfig.imageSource=2;

                    // Storage is checked before CAMERA, so one tap requests at most one
                    // permission: storage under code 102, otherwise CAMERA under code 100.
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getString(R.string.permission_write_storage_rationale),
                                102);
                    }
                    else
                    {

                        if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        {
                            // The CAMERA request reuses the storage rationale text.
                            requestPermissionWithRationale(Manifest.permission.CAMERA,
                                    getString(R.string.permission_write_storage_rationale),
                                    100);
                        }
                        else
                        {
                            openCamera();
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });

        ImageView iv_more=findViewById(R.id.ivmore);
        iv_more.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openDeveloperPage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case 102:
                try
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        switch (AppConfig.imageSource)
                        {
                            case 1:
                                openGallery();
                                break;
                            case 2:
                                openCamera();
                                break;
                        }
                    }
                }
                catch (Exception e)
                {
                    try
                    {
                        switch (AppConfig.imageSource) {
                            case 1:
                                openGallery();
                                break;
                            case 2:
                                openCamera();
                                break;

                        }
                    }
                    catch (Exception ee)
                    {
                        ee.printStackTrace();
                    }
                }

                break;
            default:
                // Other codes, including 100 from the camera permission request, go to the
                // superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
