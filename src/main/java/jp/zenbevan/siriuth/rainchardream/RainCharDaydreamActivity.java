/*
 * Main screen of the app. It shows a 320x160 dp live preview of the rain animation above the
 * version text, and a banner ad at the bottom. Its click handlers open the two settings screens,
 * the system daydream or display settings, or the store listing. onCreate builds the preview and
 * the ad. onStart and onStop switch the preview's parent visibility, onResume and onPause forward
 * to the ad, and onDestroy detaches and releases both.
 */
package jp.zenbevan.siriuth.rainchardream;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.zenbevan.siriuth.ads.AdHelper;
import jp.zenbevan.siriuth.dream.RainView;

public class RainCharDaydreamActivity extends Activity {
    RainView dreamView;
    TextView versionText;
    LinearLayout linearLayout;
    private Boolean enabled = true;

    private AdView adView = null;
    private FrameLayout adContainer = null;

    /**
     * Tries the store app's market URI first and falls back to the web store page if no app
     * handles it. A short toast appears only when neither can be opened, so the click never throws
     * ActivityNotFoundException.
     */
    public void onClickShowPlayStore(View v){
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e1) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(this, getString(R.string.ErrorActivityNotFound), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the subclass settings screen, which hides the trace-decline and compact options and
     * shows the extra drop options.
     */
    public void onClickShowROCMSetting(View v){
        Intent intent = new Intent(this, RainCharMSettingsActivity.class);
        startActivity(intent);
    }

    public void onClickShowROCSetting(View v){
        Intent intent = new Intent(this, RainCharSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * On API 18 (JELLY_BEAN_MR2) and later this opens the daydream settings page; older devices
     * get the general display settings. If neither intent resolves, a toast is shown instead.
     */
    public void onClickShowWallpaperSetting(View v){
        try {
            Intent intent = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                intent = new Intent(android.provider.Settings.ACTION_DREAM_SETTINGS);
            }else{
                intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
            }
            startActivity(intent);
        }catch(ActivityNotFoundException e){
            Toast.makeText(this, getString(R.string.ErrorActivityNotFound), Toast.LENGTH_SHORT).show();
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ads SDK is initialized before the AdView is created and loaded further down.
        AdHelper.initializeAds(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        setContentView(R.layout.activity_rain_char_daydream);

        versionText = (TextView)findViewById(R.id.textViewVersionName);
        linearLayout = (LinearLayout)findViewById(R.id.linerLayout);
        // The preview is created in code with the application context rather than inflated from
        // the layout.
        dreamView = new RainView(getApplicationContext());

        // Converts 320x160 dp to pixels for the current density; for example, a density of 2.0
        // gives 640x320 px.
        int previewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, this.getResources().getDisplayMetrics());
        int previewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(previewWidth, previewHeight);
        layoutParams.gravity = Gravity.CENTER;
        Resources r = getResources();
        layoutParams.setMargins(0, r.getDimensionPixelSize(R.dimen.activity_vertical_margin), 0, r.getDimensionPixelSize(R.dimen.activity_vertical_margin));
        // Index 0 places the preview first in the linear layout, ahead of the views declared in
        // the XML.
        linearLayout.addView(dreamView, 0, layoutParams);
        versionText.setText("1.2.15 [27]");

        adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The banner is placed inside the container from the layout, so onDestroy can remove it
        // from there.
        adContainer = (FrameLayout)findViewById(R.id.adContainer);
        adContainer.addView(adView);
        AdRequest adRequest = AdHelper.buildAdRequest();
        adView.loadAd(adRequest);

        // Preferenceをプリロードしておく
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // The ad is detached and its listener cleared before destroy. The field is then nulled so
        // the later null checks in onResume and onPause skip it.
        if(adView != null){
            adContainer.removeView(adView);
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        adContainer = null;

        // The preview is removed from the layout before release so it is no longer attached while
        // its resources are freed.
        linearLayout.removeView(dreamView);
        if(dreamView != null){
            dreamView.release();
            dreamView = null;
        }
        linearLayout = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the preview visible whenever the activity becomes visible; onStop clears the flag,
        // so the two calls bracket the visible period.
        dreamView.setParentVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null) adView.resume();
    }

    @Override
    public void onPause() {
        // Pauses the ad before the superclass call, mirroring onResume, which resumes it after.
        if(adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        dreamView.setParentVisible(false);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
}
