/*
 * Writes preferences far beyond the renderers' drop arrays, then runs two renderers through the
 * full call order: resources, preferences, size, drop setup, surface, and 100 update-and-draw
 * frames each. Size comes before initializeDrops because columns and rows are computed from width
 * and height. There are no assertions, so the test fails only if a call throws.
 */
package jp.zenbevan.siriuth.rain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    @Test
    public void storedCountsAndLengthsBeyondTheDropArraysAreClamped() {
        Context context = RuntimeEnvironment.getApplication();
        // A wake ratio of 100 with up to 100 starts per frame fills the drop slots as fast as the
        // renderers allow.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("DropCount", 5000)
                .putInt("DropMaxLength", 500).putInt("MaxDropPerLine", 100).putInt("DropWakeRatio", 100).commit();
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (RendererBase renderer : new RendererBase[] {new RainRenderer(context), new RainMRenderer(context)}) {
            renderer.loadResources();
            renderer.loadPreferences();
            renderer.setWidth(320);
            renderer.setHeight(470);
            renderer.initializeDrops();
            renderer.createSurface();
            for (int i = 0; i < 100; i++) {
                renderer.drawFrame();
                renderer.draw(canvas);
            }
        }
    }
}
