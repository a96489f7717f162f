/*
 * Shows the about screen: it records whether the device is a tablet or in landscape in app-wide
 * static flags, applies custom fonts, shows the app version and the HTTP cache size, and wires the
 * share, more-apps, clear-cache and instructions actions to outside intents or a dialog. The news
 * notification toggle reflects the saved subscription state and calls the subscription helper to
 * register or unregister when the user flips it. A click on the app bar finishes the screen. On
 * pause, a pending category-refresh request is passed on to a static app flag.
 */
package com.obravia.vodafonekiosk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obravia.vodafonekiosk.fragments.ClearCacheAlertDialog;
import com.obravia.vodafonekiosk.utils.AzureUtils;
import com.obravia.vodafonekiosk.views.VodafoneAppbar;

import java.io.File;

public class AboutActivity extends FragmentActivity {

    /**
     * Public so other code can ask for a category refresh. onPause copies it into the app-wide
     * refresh flag and clears it, so each request is passed on once.
     */
    public boolean mRefreshCategory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, while tablets keep whatever rotation the system allows.
        if(!getResources().getBoolean(R.bool.is_tablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The app-wide tablet and landscape flags are read from resource qualifiers each time this
        // screen is created, so they match the current configuration.
        VodafoneKiosk.IS_TABLET = getResources().getBoolean(R.bool.is_tablet);
        VodafoneKiosk.IS_LANDSCAPE = getResources().getBoolean(R.bool.is_landscape);

        setContentView(R.layout.activity_about);

        // Fonts and the cache size are set only after setContentView, because both look up views
        // in the inflated layout.
        initFonts();

        updateCacheSize();

        // If the package lookup fails, the exception is swallowed and the version view keeps its
        // layout text.
        try{
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_app_version)).setText(versionName);
        }catch(PackageManager.NameNotFoundException e){}

        // Any click on the app bar closes this screen and returns to the screen beneath it in the
        // task.
        VodafoneAppbar appbar = (VodafoneAppbar) findViewById(R.id.appbar);
        appbar.setAboutMode();
        appbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateMainApp();
            }
        });

        initNewsNotificationToggle();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a raised request is passed on, and it is reset so a later pause does not pass it on
        // again.
        if(mRefreshCategory) {
            VodafoneKiosk.SHOULD_REFRESH_CATEGORY = true;
            mRefreshCategory = false;
        }

    }

    /**
     * Sums the lengths of regular files directly inside the HTTP cache folder on external storage.
     * If that folder does not exist, it sums the internal cache's http folder instead. Subfolders
     * are not counted, and when the folder is missing or unreadable, listFiles gives null and the
     * size is zero.
     */
    public void updateCacheSize() {
        String httpCacheDirectory = "/Android/data/" + getPackageName() + "/cache/http/";
        File cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + httpCacheDirectory);

        if(!cacheDir.exists()) {
            httpCacheDirectory = "/http/";
            cacheDir = new File(getApplicationContext().getCacheDir().getPath() + httpCacheDirectory);
        }

        File[] files = cacheDir.listFiles();
        int cacheSize = 0;

        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    cacheSize += file.length();
                }
            }
        }

        // Bytes become whole kilobytes by integer division. For example, 3,145,728 bytes gives
        // 3072.
        cacheSize = Math.round(cacheSize/1024);

        // With nothing cached, the clear button is disabled and made unclickable, so the dialog
        // cannot be opened for an empty cache.
        if(cacheSize == 0) {
            ((Button) findViewById(R.id.about_clear_cache_button)).setEnabled(false);
            ((Button) findViewById(R.id.about_clear_cache_button)).setClickable(false);
        } else {
            ((Button) findViewById(R.id.about_clear_cache_button)).setEnabled(true);
            ((Button) findViewById(R.id.about_clear_cache_button)).setClickable(true);
        }


        // Sizes of 1024 KB and up are shown in whole megabytes, so 3072 becomes 3 with the MB
        // label, while 500 stays 500 with the KB label. Zero also takes the MB label and shows 0.
        if(cacheSize == 0 || cacheSize >= 1024) {
            cacheSize = Math.round(cacheSize/1024);
            ((TextView) findViewById(R.id.about_cache_size_measure)).setText(getResources().getString(R.string.about_cache_size_label_mb));
        } else {
            ((TextView) findViewById(R.id.about_cache_size_measure)).setText(getResources().getString(R.string.about_cache_size_label_kb));
        }

        ((TextView) findViewById(R.id.about_cache_size_label)).setText(cacheSize + " ");

    }

    private void initFonts() {

        // One regular and one bold typeface are loaded from assets on every call and set view by
        // view. Any text view added to the layout needs its own line here to get the font.
        Typeface plainTypeface = Typeface.createFromAsset(getAssets(), "fonts/VodafoneRegular.otf");

        ((TextView) findViewById(R.id.about_app_version)).setTypeface(plainTypeface);
        ((TextView) findViewById(R.id.about_app_version_tag)).setTypeface(plainTypeface);
        ((TextView) findViewById(R.id.about_developed_by)).setTypeface(plainTypeface);
        ((TextView) findViewById(R.id.about_app_title)).setTypeface(plainTypeface);
        ((TextView) findViewById(R.id.about_cache_size_measure)).setTypeface(plainTypeface);
        ((TextView) findViewById(R.id.about_cache_label)).setTypeface(plainTypeface);

        Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/VodafoneBold.ttf");

        ((TextView) findViewById(R.id.about_share_label)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.about_more_apps_label)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.about_news_notifications_label)).setTypeface(boldTypeface);
        ((ToggleButton) findViewById(R.id.toggle_news_notifications)).setTypeface(boldTypeface);

        ((TextView) findViewById(R.id.about_clear_cache_button)).setTypeface(boldTypeface);
        ((Button) findViewById(R.id.about_instructions_button)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.about_cache_size_label)).setTypeface(boldTypeface);

    }

    /**
     * Only finishes, so navigation falls back to the previous activity in the task.
     */
    private void navigateMainApp() {

        finish();

    }

    /**
     * Only shows the confirmation dialog under a fixed tag; this method deletes nothing itself.
     */
    public void onClearCache(View view) {

        ClearCacheAlertDialog dialog = new ClearCacheAlertDialog();
        dialog.show(getSupportFragmentManager(), "CLEAR_CACHE_DIALOG");

    }

    /**
     * Each share and more-apps handler fires an ACTION_VIEW intent with a fixed URI. startActivity
     * throws if no installed app can handle it, and nothing here catches that.
     */
    public void onMoreAppsClick(View view) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.operator.example/apps/"));
        startActivity(intent);

    }

    public void onTwitterClick(View view) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?url=http%3A%2F%2Fwww.operator.example/apps/banca.htm&text=Agora%20vejo%20as%20capas%20dos%20jornais%20e%20revistas%20no%20Banca%20Digital."));
        startActivity(intent);

    }

    public void onFacebookClick(View view) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fwww.operator.example%2Fapps%2Fbanca.htm&t=Agora%20vejo%20as%20capas%20dos%20jornais%20e%20revistas%20no%20Banca%20Digital.%20Aconselho%20que%20vejam%20esta%20App%20em%20http%3A%2F%2Fwww.operator.example%2Fapps%2Fbanca.html"));
        startActivity(intent);

    }

    public void onMailClick(View view) {

        // The mailto URI has no recipient, so the mail app opens with only a prefilled body.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:?body=Agora%20vejo%20as%20capas%20dos%20jornais%20e%20revistas%20no%20Banca%20Digital.%20Aconselho%20que%20vejam%20esta%20App%20em%20http%3A%2F%2Fwww.operator.example%2Fapps%2Fbanca.html"));
        startActivity(intent);

    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the whole task, so the instructions screen
     * becomes its root. finish() also ends this screen.
     */
    public void onLaunchInstructions(View view) {

        Intent intent = new Intent(this, InstructionsActivity.class);
        intent.putExtra("FORCE_INSTRUCTIONS", true);
        intent.putExtra("finish", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }

    private void initNewsNotificationToggle() {

        // The checked state is set before the listener is attached, so restoring the saved
        // subscription does not fire a register or unregister call.
        ToggleButton toggle = (ToggleButton) findViewById(R.id.toggle_news_notifications);
        toggle.setChecked(AzureUtils.isNewsSubscribed());
        setNewsToggleLabel(AzureUtils.isNewsSubscribed());

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each user flip calls the helper immediately, then restyles the label to match
                // the new state.
                if(isChecked)
                    AzureUtils.registerNewsSubscribers(getApplicationContext());
                else
                    AzureUtils.unregisterNewsSubscribers(getApplicationContext());
                setNewsToggleLabel(isChecked);
            }
        });

    }

    /**
     * Changes only layout and color. Checked moves the text left with 40 pixels of left padding;
     * unchecked moves it right with 40 pixels of right padding. Padding is in raw pixels, not dp.
     */
    private void setNewsToggleLabel(boolean isChecked) {

        ToggleButton toggle = (ToggleButton) findViewById(R.id.toggle_news_notifications);

        if(isChecked) {
            toggle.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            toggle.setPadding(40,0,0,0);
            toggle.setTextColor(getResources().getColor(R.color.toggle_label_color_on));
        } else {
            toggle.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            toggle.setPadding(0,0,40,0);
            toggle.setTextColor(getResources().getColor(R.color.toggle_label_color_off));
        }

    }

}
