/*
 * Runs the dream services inside a host with native graphics, so captured frames hold real pixels.
 * Preferences are written before the host attaches, so they are stored before the dream reads
 * them. The tests check the drop colour and status line in frames and a surface supplied before
 * dreaming starts. They also cover the power-saving timeout, finishing when a hidden navigation
 * bar reappears, and the render thread stopping on detach.
 */
package jp.zenbevan.siriuth.rainchardream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.zenbevan.siriuth.dream.RainDreamService;

import phone.DreamHost;
import phone.ShadowTextureView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RainCharDreamServiceTest {
    /**
     * Booleans are stored with putBoolean. Every other value is cast to Integer, so passing
     * anything else throws ClassCastException.
     */
    private static void store(String key, Object value) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putInt(key, (Integer) value);
        }
        editor.commit();
    }

    private static ShadowTextureView display(DreamHost host) {
        return ShadowTextureView.of((TextureView) host.activity().findViewById(R.id.textureView));
    }

    /**
     * Returns true at the first pixel whose red, green and blue each reach their minimum and whose
     * green is at most maxGreen. For example, (150, 0, 0, 60) accepts a reddish pixel such as
     * (200, 30, 10) but rejects white. With maxGreen 255, green has no upper bound.
     */
    private static boolean shows(Bitmap frame, int minRed, int minGreen, int minBlue, int maxGreen) {
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int p = frame.getPixel(x, y);
                if (Color.red(p) >= minRed && Color.green(p) >= minGreen && Color.blue(p) >= minBlue
                        && Color.green(p) <= maxGreen) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the drop colour as pure red, composed by loadPreferences into 0xFFFF0000. It then
     * attaches a host of the given dream type, gives it a surface and captures a frame before
     * detaching.
     */
    private static Bitmap drawRed(Class<? extends RainDreamService> type) throws Exception {
        store("DropRed", 255);
        store("DropGreen", 0);
        store("DropBlue", 0);
        DreamHost host = new DreamHost(type).attach();
        ShadowTextureView display = display(host);
        display.surface();
        Bitmap frame = display.frameAfter(10);
        host.detach();
        return frame;
    }

    @Test
    public void dreamDrawsCharactersInTheStoredDropColour() throws Exception {
        assertTrue(shows(drawRed(RainCharDreamService.class), 150, 0, 0, 60));
    }

    @Test
    public void mDreamDrawsItsDropsAndTheStatusLine() throws Exception {
        // With IsShowStatus set, RainMRenderer draws its sleeping-drop count in white. The second
        // check looks for that near-white text, while the first looks for the red drops.
        store("IsShowStatus", true);
        Bitmap frame = drawRed(RainCharMDreamService.class);
        assertTrue(shows(frame, 150, 0, 0, 60));
        assertTrue(shows(frame, 200, 200, 200, 255));
    }

    /**
     * A dream whose surface comes, and gets its size, a while before dreaming starts, as on older
     * systems that start the dream after its window's first draw.
     */
    public static class SurfaceFirstDreamService extends RainCharDreamService {
        /**
         * The surface and its display-sized dimensions arrive while attaching, followed by a 300
         * ms wait. All of this happens before the host starts dreaming.
         */
        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            ShadowTextureView display = ShadowTextureView.of((TextureView) findViewById(R.id.textureView));
            display.surface();
            display.resize(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void surfaceGivenBeforeDreamingStartsIsDrawnOnceItStarts() throws Exception {
        DreamHost host = new DreamHost(SurfaceFirstDreamService.class).attach();
        Bitmap frame = display(host).frameAfter(10);
        host.detach();
        // A non-null frame with a strongly green pixel shows that the early surface was drawn to
        // once dreaming began.
        assertNotNull(frame);
        assertTrue(shows(frame, 0, 150, 0, 255));
    }

    @Test
    public void powerSavingTimeEndsTheDreamOnceItHasPassed() throws Exception {
        // With the value 1, the dream is expected to keep running at 59 s of main-looper time and
        // to finish at 60 s.
        store("more_power_saving_time", 1);
        DreamHost host = new DreamHost(RainCharDreamService.class).attach();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(host.activity().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.activity().isFinishing());
    }

    @Test
    public void hiddenNavigationBarEndsTheDreamWhenItShowsOnlyWithSpecialHandling() throws Exception {
        store("is_enable_display", true);
        store("is_hide_navigation_bar", true);
        // Without special handling, the hide-navigation flag is set, but a visibility change to 0
        // (navigation shown) leaves the dream running.
        DreamHost plain = new DreamHost(RainCharDreamService.class).attach();
        View plainDecor = plain.activity().getWindow().getDecorView();
        assertNotEquals(0, plainDecor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        plainDecor.dispatchSystemUiVisibilityChanged(0);
        assertFalse(plain.activity().isFinishing());

        // With special handling, a change that keeps navigation hidden is ignored. Only the change
        // back to 0 finishes this dream.
        store("is_special_handling", true);
        DreamHost special = new DreamHost(RainCharMDreamService.class).attach();
        View decor = special.activity().getWindow().getDecorView();
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertFalse(special.activity().isFinishing());
        decor.dispatchSystemUiVisibilityChanged(0);
        assertTrue(special.activity().isFinishing());
    }

    @Test
    public void dreamingStoppedStopsTheRenderThread() throws Exception {
        DreamHost host = new DreamHost(RainCharDreamService.class).attach();
        ShadowTextureView display = display(host);
        display.surface();
        display.frameAfter(2);

        // Detaching ends dreaming. The frame count is read and compared again after 300 ms to show
        // that the render thread drew nothing further.
        host.detach();
        int frames = display.frames();
        Thread.sleep(300);
        assertEquals(frames, display.frames());
    }
}
