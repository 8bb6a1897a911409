package jp.zenbevan.siriuth.rainchardream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.zenbevan.siriuth.dream.RainView;
import phone.ShadowTextureView;

@RunWith(RobolectricTestRunner.class)
public class RainCharDaydreamActivityTest {
    @Test
    public void launcherShowsVersionBannerAndAPreviewThatRunsWhileStarted() throws Exception {
        ActivityController<RainCharDaydreamActivity> controller =
                Robolectric.buildActivity(RainCharDaydreamActivity.class).setup();
        RainCharDaydreamActivity activity = controller.get();

        assertEquals("1.2.15 [27]",
                ((TextView) activity.findViewById(R.id.textViewVersionName)).getText().toString());
        FrameLayout ads = activity.findViewById(R.id.adContainer);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        LinearLayout linear = activity.findViewById(R.id.linerLayout);
        ShadowTextureView preview = ShadowTextureView.of((RainView) linear.getChildAt(0));
        preview.surface();
        assertNotNull(preview.frameAfter(0));

        controller.pause().stop();
        int frames = preview.frames();
        Thread.sleep(300);
        assertEquals(frames, preview.frames());
    }
}
