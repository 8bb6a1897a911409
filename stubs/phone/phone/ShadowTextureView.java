// Host stand-in: the phone's display behind a TextureView (the system's part, not the app's). Robolectric
// gives a TextureView no surface; here surface() gives it one at the view's size as the GPU does, lockCanvas
// hands out a canvas over a bitmap of that size, each posted frame is kept, and the view draws the last one.
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(TextureView.class)
public class ShadowTextureView extends org.robolectric.shadows.ShadowTextureView {
    @RealObject
    private TextureView view;
    private SurfaceTexture surfaceTexture;
    private Bitmap back;
    private Bitmap posted;
    private int frames;

    public static ShadowTextureView of(TextureView view) {
        return Shadow.extract(view);
    }

    /** Gives the view its surface at its laid-out size. */
    public void surface() {
        surfaceTexture = new SurfaceTexture(false);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, view.getWidth(), view.getHeight());
    }

    /** Gives the surface a new size, as the display does when the view's size changes. */
    public void resize(int width, int height) {
        view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(surfaceTexture, width, height);
    }

    /** Takes the surface away again. */
    public void destroySurface() {
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(surfaceTexture);
        surfaceTexture = null;
    }

    @Implementation
    protected Canvas lockCanvas() {
        if (surfaceTexture == null) {
            return null;
        }
        if (back == null || back.getWidth() != view.getWidth() || back.getHeight() != view.getHeight()) {
            back = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        }
        return new Canvas(back);
    }

    @Implementation
    protected synchronized void unlockCanvasAndPost(Canvas canvas) {
        Bitmap shown = posted;
        posted = back;
        back = shown;
        frames++;
        notifyAll();
    }

    @Implementation
    protected synchronized void draw(Canvas canvas) {
        if (posted != null) {
            canvas.drawBitmap(posted, 0, 0, null);
        }
    }

    /** How many frames have been posted. */
    public synchronized int frames() {
        return frames;
    }

    /** Waits up to ten seconds for more than count frames, then gives a copy of the last one (null if none). */
    public synchronized Bitmap frameAfter(int count) throws InterruptedException {
        for (int i = 0; i < 100 && frames <= count; i++) {
            wait(100);
        }
        return posted == null ? null : posted.copy(Bitmap.Config.ARGB_8888, false);
    }
}
