/*
 * Draws a RainMRenderer into this TextureView from its own thread at a fixed 50 ms frame period.
 * The renderer is built when the surface becomes available and released when it is destroyed. The
 * thread runs only while parentVisible is true and a renderer exists, and it stops when the thread
 * field is cleared. The context is held weakly and dropped by release.
 */
package jp.zenbevan.siriuth.dream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.lang.ref.WeakReference;

import jp.zenbevan.siriuth.rain.RainMRenderer;

public class RainView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {
    WeakReference<Context> contextRef;
    private RainMRenderer engine;
    /**
     * Field initializers run during construction, before any layout, so both start at 0 until
     * onSurfaceTextureSizeChanged sets them.
     */
    int surfaceWidth = getWidth();
    int surfaceHeight = getHeight();
    Thread thread;
    boolean parentVisible;

    public RainView(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
        setSurfaceTextureListener(this);
        parentVisible = false;
    }

    public void release() {
        contextRef.clear();
        setSurfaceTextureListener(null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        engine = new RainMRenderer(contextRef.get());
        engine.loadResources();
        engine.setAlphaLevel(width);
        engine.setSpeedLevel(height);
        engine.setWidth(width);
        engine.setHeight(height);
        engine.initializeDrops();
        engine.createSurface();
        // If the parent is not yet visible, a later setParentVisible(true) starts the thread,
        // because the engine now exists.
        if (parentVisible) {
            synchronized (this) {
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // No interrupt is sent, so join waits until run finishes its current pass and sleep, at
        // most about 50 ms plus drawing, before the loop sees the null field.
        if (thread != null) {
            Thread oldThread = thread;
            thread = null;
            try {
                oldThread.join();
            } catch (Exception e) {
            }
        }
        if (engine != null) {
            engine.release();
            engine = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        synchronized (engine) {
            engine.setAlphaLevel(surfaceWidth);
            engine.setSpeedLevel(surfaceHeight);
            engine.setWidth(surfaceWidth);
            engine.setHeight(surfaceHeight);
            engine.initializeDrops();
            engine.createSurface();
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Each pass sleeps the rest of 50 ms; e.g. a 20 ms pass sleeps 30. The try surrounds the whole
     * loop, so any exception ends the thread. A null canvas skips drawing but still advances the
     * frame.
     */
    @Override
    public void run() {
        engine.drawFrame();
        try {
            while (thread != null) {
                long curTime = System.currentTimeMillis();
                long sleepTime;
                Canvas canvas = this.lockCanvas();
                if (canvas != null) {
                    engine.draw(canvas);
                    this.unlockCanvasAndPost(canvas);
                }
                engine.drawFrame();
                long nowTime = System.currentTimeMillis();
                sleepTime = 50 - (nowTime - curTime);
                if (sleepTime > 0) {
                    Thread.sleep(sleepTime);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hiding clears the field and joins while holding the lock, so this method returns only after
     * the old thread has ended.
     */
    public void setParentVisible(boolean visible) {
        synchronized (this) {
            if (parentVisible != visible) {
                parentVisible = visible;
                if (visible) {
                    if ((thread == null) && (engine != null)) {
                        thread = new Thread(this);
                        thread.start();
                    }
                } else if (thread != null) {
                    Thread oldThread = thread;
                    thread = null;
                    try {
                        oldThread.join();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

}
