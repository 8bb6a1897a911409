package jp.zenbevan.siriuth.rainchardream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.zenbevan.siriuth.dream.RainView;

@RunWith(RobolectricTestRunner.class)
public class RainCharDaydreamActivityTest {
    @Test
    public void launcherShowsVersionPreviewAndBanner() {
        RainCharDaydreamActivity activity = Robolectric.setupActivity(RainCharDaydreamActivity.class);

        assertEquals("1.2.15 [27]",
                ((TextView) activity.findViewById(R.id.textViewVersionName)).getText().toString());
        LinearLayout linear = activity.findViewById(R.id.linerLayout);
        assertTrue(linear.getChildAt(0) instanceof RainView);
        FrameLayout ads = activity.findViewById(R.id.adContainer);
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }
}
