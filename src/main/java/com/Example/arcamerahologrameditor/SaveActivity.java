package com.Example.arcamerahologrameditor;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.Example.arcamerahologrameditor.bitmaps.BitmapLoader;
import com.Example.arcamerahologrameditor.widgets.AppConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveActivity extends AppCompatActivity
{
    /**
     * Absolute filesystem path taken from the launching intent's data Uri; the preview and every
     * share intent are built from it.
     */
    private String imagePath;
    private int toolbarColor,toolbarWidgetColor;
    private String toolbarTitle;
    /**
     * Holds the queried share activities and, after mergePreferredTargets, the reordered list. The
     * two lists below are scratch space for that reordering and are set to null when it ends.
     */
    private List<ResolveInfo> shareTargets;
    private List<String> preferredPackages;
    private List<ResolveInfo> preferredTargets;

    /**
     * Appends every target whose package name contains the fragment, in query order. Calling it
     * once per fragment makes the call order the priority order. A package that matches two
     * fragments is added once per match.
     */
    private void collectMatchingTargets(String packageFragment) {
        for (int i = 0; i < shareTargets.size(); i++) {
            ResolveInfo ri = shareTargets.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains(packageFragment)) {
                preferredPackages.add(packageName);
                preferredTargets.add(ri);
            }
        }
    }

    /**
     * Appends the unmatched targets after the preferred ones. For example, [A, X, B] with only X
     * matching becomes [X, A, B]. That order is then copied back into shareTargets. The scratch
     * lists end up null, so collectMatchingTargets must not run after this.
     */
    private void mergePreferredTargets() {
        for (int i = 0; i < shareTargets.size(); i++) {
            ResolveInfo ri = shareTargets.get(i);
            if (!preferredPackages.contains(ri.activityInfo.packageName)) {
                preferredTargets.add(ri);
            }
        }

        shareTargets.clear();
        shareTargets.addAll(preferredTargets);

        preferredPackages.clear();
        preferredTargets.clear();
        preferredPackages = null;
        preferredTargets = null;
    }

    /**
     * Wraps the chooser around an explicit intent aimed at one activity, so a tap goes to the app
     * in that slot. Any exception, such as a FileProvider or launch failure, is swallowed and the
     * tap does nothing.
     */
    private void shareWithTarget(ResolveInfo info) {
        try {
            ActivityInfo activity = info.activityInfo;
            ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                    activity.name);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setClassName(activity.packageName, activity.name);
            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(SaveActivity.this,
                    "com.Example.arcamerahologrameditor.provider",
                    new File(imagePath)));
            intent.setComponent(name);
            startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
        }
    }

    private void setupToolbar()
    {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(toolbarWidgetColor);

        TextView toolbarTitleView = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitleView.setTextColor(toolbarWidgetColor);
        toolbarTitleView.setText(toolbarTitle);

        Typeface tf= Typeface.createFromAsset(getAssets(), AppConfig.fontPath);
        toolbarTitleView.setTypeface(tf);

        // mutate() gives this toolbar its own copy of the cross icon, so the tint does not change
        // the shared drawable used elsewhere.
        Drawable toolbarCancelDrawable = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
        toolbarCancelDrawable.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(toolbarCancelDrawable);
        // Making the toolbar the action bar routes its navigation icon to onOptionsItemSelected as
        // android.R.id.home. The built-in title is hidden because toolbar_title shows it.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

    }

    /**
     * The extras use UCrop's option keys, so a caller can pass the same styling it gave the
     * cropper. Missing colours fall back to app resources, and a missing or empty title falls back
     * to the savephoto string. setupToolbar runs last because it reads these fields.
     */
    @SuppressLint("PrivateResource")
    private void readCropOptions(final Intent intent)
    {
        toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor",
                ContextCompat.getColor(this, R.color.appcolor));
        toolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor",
                ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        toolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        toolbarTitle = !TextUtils.isEmpty(toolbarTitle) ? toolbarTitle : getResources().getString(R.string.savephoto);

        setupToolbar();
    }

    /**
     * Same banner handling as the home screen: the container is shown when an ad loads and set to
     * GONE when loading fails.
     */
    public void loadBannerAd(final RelativeLayout ly_banner_container, final Context context)
    {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.ads_bnr));
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        ly_banner_container.addView(adView);
        adView.setAdListener(new AdListener() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);


        Intent intent=getIntent();
        readCropOptions(intent);

        loadBannerAd(findViewById(R.id.native1), SaveActivity.this);
        Typeface tf=Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");

        ImageView iv_target=findViewById(R.id.ivsharephoto);

        // The data Uri's path is used directly as a file path, so the caller must pass a Uri whose
        // path is the image's location on disk, such as a file Uri.
        File file=new File(intent.getData().getPath());

        imagePath=file.getAbsolutePath();

        // The preview goes through BitmapLoader with a 720x720 size request instead of a direct
        // full-size decode.
        iv_target.setImageBitmap(BitmapLoader.loadBitmapSafely(this,new int[]{720,720},imagePath));

        TextView tv_share=findViewById(R.id.tvshare);
        tv_share.setTypeface(tf);

        PackageManager packageManager = getPackageManager();

        Intent intentshare = new Intent(android.content.Intent.ACTION_SEND);
        intentshare.setType("image/*");
        intentshare.putExtra( Intent.EXTRA_STREAM,  FileProvider.getUriForFile(SaveActivity.this,
                "com.Example.arcamerahologrameditor.provider",
                new File(imagePath)));
        // Flag 0 returns every matching activity, so an app with several share activities appears
        // once per activity.
        shareTargets = packageManager.queryIntentActivities(intentshare, 0);


        preferredPackages = new ArrayList<>();
        preferredTargets = new ArrayList<>();
        // Fragments are matched as substrings, and their call order sets the priority among
        // preferred apps.
        collectMatchingTargets("facebook.katana"); // Facebook
        collectMatchingTargets("instagram.android"); // Instagram
        collectMatchingTargets("facebook.orca"); // Facebook Messenger
        collectMatchingTargets("snapchat.android"); // Snapchat
        collectMatchingTargets("whatsapp"); // Whatsapp
        collectMatchingTargets("pinterest"); // Pinterest
        collectMatchingTargets("twitter.android"); // Twitter
        collectMatchingTargets("naver.line.android"); // Line
        collectMatchingTargets("viber.voip"); // Viber
        collectMatchingTargets("linkedin.android"); // Linkedin
        collectMatchingTargets("android.imoim"); // IMO
        mergePreferredTargets();

        // Each slot is filled only when the list is long enough. With fewer than three targets,
        // the remaining slots keep their layout content and get no click listener.
        if (shareTargets.size() > 0)
        {
            final ImageView iv_share1 = findViewById(R.id.ivshare1);
            final TextView tv_share1 = findViewById(R.id.tvshare1);

            final ResolveInfo resolveInfo = shareTargets.get(0);
            iv_share1.setImageDrawable(resolveInfo.loadIcon(packageManager));
            tv_share1.setText(resolveInfo.loadLabel(packageManager));
            tv_share1.setTypeface(tf);
            iv_share1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWithTarget(resolveInfo);
                }
            });
        }

        if (shareTargets.size() > 1)
        {
            final ImageView iv_share2 = findViewById(R.id.ivshare2);
            final TextView tv_share2 = findViewById(R.id.tvshare2);

            final ResolveInfo secondTarget = shareTargets.get(1);
            iv_share2.setImageDrawable(secondTarget.loadIcon(packageManager));
            tv_share2.setText(secondTarget.loadLabel(packageManager));
            tv_share2.setTypeface(tf);
            iv_share2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWithTarget(secondTarget);
                }
            });
        }

        if (shareTargets.size() > 2)
        {
            final ImageView iv_share3 = findViewById(R.id.ivshare3);
            final TextView tv_share3 = findViewById(R.id.tvshare3);

            final ResolveInfo thirdTarget = shareTargets.get(2);
            iv_share3.setImageDrawable(thirdTarget.loadIcon(packageManager));
            tv_share3.setText(thirdTarget.loadLabel(packageManager));
            tv_share3.setTypeface(tf);
            iv_share3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWithTarget(thirdTarget);
                }
            });
        }

        // Always wired: shares through the full system chooser. The new-task flag starts the
        // chooser as its own task, and any failure is ignored.
        ImageView ivsharemore=findViewById(R.id.ivsharemore);
        TextView tvsharemore=findViewById(R.id.tvsharemore);
        tvsharemore.setTypeface(tf);
        ivsharemore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");

                    File imageFileToShare = new File(imagePath);
                    Uri uri = FileProvider.getUriForFile(SaveActivity.this, "com.Example.arcamerahologrameditor.provider", imageFileToShare);
                    share.putExtra(Intent.EXTRA_STREAM, uri);

                    share = Intent.createChooser(share, "Share");
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(share);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // The navigation cross set in setupToolbar arrives as home and acts as back, closing this
        // screen.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
