/*
 * Drives the launcher activity under Robolectric and checks its version text, the ad view in its
 * container and a preview that stops producing frames once paused and stopped. It also checks that
 * each button starts the expected activity, or shows a not-found toast when nothing can handle the
 * start. Every click goes through the click helper, which returns the next intent the shadow
 * recorded. checkActivities(true) turns unresolvable starts into failures, which is how the toast
 * paths are reached.
 */
package jp.zenbevan.siriuth.rainchardream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.zenbevan.siriuth.dream.RainView;
import phone.ShadowTextureView;

@RunWith(RobolectricTestRunner.class)
public class RainCharDaydreamActivityTest {
    @Test
    public void launcherShowsVersionBannerAndAPreviewThatRunsWhileStarted() throws Exception {
        // setup() takes the activity through create, start and resume, so the preview is live when
        // it is inspected.
        ActivityController<RainCharDaydreamActivity> controller =
                Robolectric.buildActivity(RainCharDaydreamActivity.class).setup();
        RainCharDaydreamActivity activity = controller.get();

        assertEquals("1.2.15 [27]",
                ((TextView) activity.findViewById(R.id.textViewVersionName)).getText().toString());
        FrameLayout ads = activity.findViewById(R.id.adContainer);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        LinearLayout linear = activity.findViewById(R.id.linerLayout);
        // The preview is expected as the first child of the linear layout. It is given a surface
        // so that it can produce a frame.
        ShadowTextureView preview = ShadowTextureView.of((RainView) linear.getChildAt(0));
        preview.surface();
        assertNotNull(preview.frameAfter(0));

        // The frame count is read after pause and stop, and again 300 ms later. An equal count
        // means no frame was drawn in between.
        controller.pause().stop();
        int frames = preview.frames();
        Thread.sleep(300);
        assertEquals(frames, preview.frames());
    }

    /**
     * Clicks every Button in the linear layout whose text equals the caption string. It returns
     * the next started intent, or null when no start was recorded.
     */
    private static Intent click(RainCharDaydreamActivity activity, int caption) {
        LinearLayout linear = activity.findViewById(R.id.linerLayout);
        for (int i = 0; i < linear.getChildCount(); i++) {
            if (linear.getChildAt(i) instanceof Button
                    && ((Button) linear.getChildAt(i)).getText().toString().equals(activity.getString(caption))) {
                linear.getChildAt(i).performClick();
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheTwoSettingsScreens() {
        RainCharDaydreamActivity activity = Robolectric.setupActivity(RainCharDaydreamActivity.class);

        assertEquals(RainCharSettingsActivity.class.getName(),
                click(activity, R.string.ButtonShowROCSetting).getComponent().getClassName());
        assertEquals(RainCharMSettingsActivity.class.getName(),
                click(activity, R.string.ButtonShowROCMSetting).getComponent().getClassName());
    }

    @Test
    public void storeButtonTriesTheMarketThenTheWebThenToasts() {
        RainCharDaydreamActivity activity = Robolectric.setupActivity(RainCharDaydreamActivity.class);
        // Without activity checking, any start is recorded, so the first click yields the market
        // URI.
        Uri market = Uri.parse("market://details?id=" + activity.getPackageName());
        assertEquals(market, click(activity, R.string.ButtonShowPlayStore).getData());

        // From here on, a start that no activity resolves fails. A null result plus the not-found
        // toast shows the activity attempted the starts and then fell back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(click(activity, R.string.ButtonShowPlayStore));
        assertEquals(activity.getString(R.string.ErrorActivityNotFound), ShadowToast.getTextOfLatestToast());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // Registering a browser for only the web URI lets that intent resolve while the market one
        // still fails, so the click now ends at the web URL.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        assertEquals(web, click(activity, R.string.ButtonShowPlayStore).getData());
    }

    @Test
    public void screenSaverButtonOpensTheDreamSettingsOrToasts() {
        RainCharDaydreamActivity activity = Robolectric.setupActivity(RainCharDaydreamActivity.class);
        assertEquals(Settings.ACTION_DREAM_SETTINGS,
                click(activity, R.string.ButtonShowWallpaperSetting).getAction());

        // With checking on and no dream settings screen registered, the start fails, so no intent
        // is recorded and the not-found toast appears.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(click(activity, R.string.ButtonShowWallpaperSetting));
        assertEquals(activity.getString(R.string.ErrorActivityNotFound), ShadowToast.getTextOfLatestToast());
    }
}
