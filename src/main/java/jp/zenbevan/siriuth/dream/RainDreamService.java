/*
 * Runs a screensaver that draws a subclass-supplied renderer onto a TextureView from a dedicated
 * thread. onAttachedToWindow reads preferences, sets the window flags and inflates the layout. The
 * surface callbacks create, resize and release the renderer, and the dreaming callbacks flip
 * running. A thread starts only when running is true and both the view and the renderer exist, so
 * whichever of onDreamingStarted and onSurfaceTextureAvailable comes last starts it. An optional
 * timer ends the dream after a set number of minutes.
 */
package jp.zenbevan.siriuth.dream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;
import android.view.TextureView;
import android.view.View;

import jp.zenbevan.siriuth.rain.RendererBase;

public abstract class RainDreamService extends DreamService implements
        TextureView.SurfaceTextureListener, Runnable,
        View.OnSystemUiVisibilityChangeListener, View.OnClickListener {
    private Boolean sendUseData;
    SharedPreferences prefs;
    long startTime;
    /**
     * Delay in milliseconds after which the dream finishes itself, or 0 for no timer; e.g. a
     * preference of 5 minutes gives 5 * 1000 * 60 = 300000. The product is computed in int, so it
     * is exact only up to 35791 minutes.
     */
    private volatile long powerSavingTimeMillis;
    /**
     * Target length of one render pass in milliseconds; volatile because the render thread reads
     * it.
     */
    private volatile int waitTime;
    private volatile long dreamStartTime;
    private volatile long dreamEndTime;
    private boolean dreaming;
    private TextureView textureView;
    /**
     * Non-null only while a render thread owns the loop; run checks it every pass, so clearing it
     * is what tells the thread to exit.
     */
    private Thread renderThread;
    /**
     * Recreated for each surface and null between onSurfaceTextureDestroyed and the next
     * onSurfaceTextureAvailable; it is also the lock held while it is configured.
     */
    private volatile RendererBase renderer;
    private volatile boolean running;
    private Handler handler;
    long createdTime;
    boolean hideNavigationBar;
    boolean specialHandling;
    boolean displayEnabled;
    boolean fullscreen;
    boolean screenBright;

    /**
     * Acts only on a change of state. Turning on may start nothing if no surface exists yet;
     * onSurfaceTextureAvailable then starts the thread.
     */
    public synchronized void setRunning(boolean run) {
        if (running != run) {
            running = run;
            if (run) {
                startRendering();
            } else {
                stopRendering();
            }
        }
    }

    /**
     * Called once per available surface and must return a fresh non-null renderer, since the
     * result is locked on, configured, and released when that surface is destroyed.
     */
    protected abstract RendererBase createRenderer();

    /**
     * Nothing starts unless dreaming is running, the view and the renderer both exist and no
     * thread is running.
     */
    public synchronized void startRendering() {
        if (running && (renderThread == null) && (textureView != null) && (renderer != null)) {
            renderThread = new Thread(this);
            renderThread.start();
        }
    }

    /**
     * The field is cleared before the interrupt, so run's loop condition fails once its sleep is
     * broken; join then waits for the thread to end, which lets the renderer be released right
     * after. run never takes this object's lock, so joining while holding it cannot block the
     * thread's exit.
     */
    public synchronized void stopRendering() {
        if (renderThread != null) {
            Thread oldRenderThread = renderThread;
            renderThread = null;
            oldRenderThread.interrupt();
            try {
                oldRenderThread.join();
            } catch (Exception e) {
            }
        }
    }

    public RainDreamService() {
        sendUseData = true;
        renderThread = null;
        renderer = null;
        running = false;
        powerSavingTimeMillis = 0;
        handler = new Handler();
        createdTime = System.currentTimeMillis();
    }


    @Override
    public void onAttachedToWindow() {
        // 必ず super()
        super.onAttachedToWindow();

        Context appContext = getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        sendUseData = prefs.getBoolean("IsSendUseData", true);
        powerSavingTimeMillis = prefs.getInt("more_power_saving_time", 0) * 1000 * 60;
        displayEnabled = prefs.getBoolean("is_enable_display", false);
        fullscreen = prefs.getBoolean("is_fullscreen", true);
        hideNavigationBar = prefs.getBoolean("is_hide_navigation_bar", false);
        screenBright = prefs.getBoolean("is_screen_bright", false);
        specialHandling = prefs.getBoolean("is_special_handling", false);

        // インタラクティブOFF
        setInteractive(false);
        // フルスクリーン
        if (!displayEnabled) {
            setFullscreen(true);
            setScreenBright(false);
        } else {
            setFullscreen(fullscreen);
            setScreenBright(screenBright);
        }

        // ナビゲーションバー非表示
        if (displayEnabled && hideNavigationBar) {
            View decorView = getWindow().getDecorView();
            int uiOptions;
            // Both branches keep the current flags and add HIDE_NAVIGATION; from KitKat on,
            // IMMERSIVE is added too, so touches do not bring the navigation bar back.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                uiOptions = decorView.getSystemUiVisibility();
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                uiOptions = decorView.getSystemUiVisibility();
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            decorView.setSystemUiVisibility(uiOptions);
        }

        // Viewを指定
        setContentView(ResourceIds.LayoutIds.rain_of_char_dream);

        waitTime = PreferenceManager.getDefaultSharedPreferences(appContext)
                .getInt("Wait", getResources().getInteger(ResourceIds.IntegerIds.wait));

        // TextureView初期化
        textureView = (TextureView) findViewById(ResourceIds.ViewIds.textureView);
        textureView.setSurfaceTextureListener(this);
        if (displayEnabled && specialHandling && hideNavigationBar) {
            textureView.setOnSystemUiVisibilityChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        textureView.setSurfaceTextureListener(null);
        textureView.setOnSystemUiVisibilityChangeListener(null);
        textureView = null;
    }

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        dreaming = true;
        dreamStartTime = System.currentTimeMillis();
        dreamEndTime = dreamStartTime + powerSavingTimeMillis;

        startTime = System.currentTimeMillis();

        setRunning(true);

        // With 300000 ms, finish runs five minutes after dreaming starts; with 0, no timer is
        // posted.
        if (powerSavingTimeMillis > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, powerSavingTimeMillis);
        }
    }

    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();

        // Rendering stops first, then every pending handler message is removed, so a queued
        // power-saving finish cannot fire after the dream has stopped.
        setRunning(false);

        // 後始末
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The renderer is fully configured before startRendering, so a thread started here always
        // sees a prepared renderer; the lock matches the one taken on resize.
        renderer = createRenderer();
        synchronized (renderer) {
            renderer.loadResources();
            renderer.loadPreferences();
            renderer.setAlphaLevel(width);
            renderer.setSpeedLevel(height);
            renderer.setWidth(width);
            renderer.setHeight(height);
            renderer.initializeDrops();
            renderer.createSurface();
        }
        startRendering();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The thread is joined before the renderer is released and cleared, so run never touches a
        // released renderer. Returning true lets the TextureView release the SurfaceTexture
        // itself.
        stopRendering();
        synchronized (renderer) {
            renderer.release();
            renderer = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        boolean isScreenBright = false;
        if (!displayEnabled) {
            setFullscreen(true);
        } else {
            setFullscreen(fullscreen);
            isScreenBright = screenBright;
        }
        setScreenBright(isScreenBright);

        // ナビゲーションバー非表示
        if (displayEnabled && hideNavigationBar) {
            View decorView = getWindow().getDecorView();
            int uiOptions;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                uiOptions = decorView.getSystemUiVisibility();
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                uiOptions = decorView.getSystemUiVisibility();
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            decorView.setSystemUiVisibility(uiOptions);
        }

        synchronized (renderer) {
            renderer.setAlphaLevel(width);
            renderer.setSpeedLevel(height);
            renderer.setWidth(width);
            renderer.setHeight(height);
            renderer.initializeDrops();
            renderer.createSurface();
        }
        // This wakes the render thread, if one is running, from its sleep so the resized surface is
        // drawn at once. The catch in run sets skip, so that pass keeps the old curTime and skips
        // drawFrame. With waitTime 50, an interrupt 20 ms in redraws and then sleeps only the rest.
        if (renderThread != null) {
            renderThread.interrupt();
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Under special handling, the dream ends as soon as the navigation bar shows again, seen
        // as HIDE_NAVIGATION cleared in the reported flags.
        if (displayEnabled && specialHandling && hideNavigationBar) {
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                finish();
            }
        }
    }

    @Override
    public void run() {
        renderer.drawFrame();
        boolean skip = false;
        long sleepTime;
        long curTime = 0;
        // Loops until stopRendering clears renderThread or dreaming stops. Any exception in a pass
        // is swallowed by the outer catch, and the loop goes on with the next pass. An interrupt
        // that arrives outside the sleep leaves the interrupt flag set, so the next Thread.sleep
        // throws at once.
        while (renderThread != null && running) {
            try {
                if (!skip) {
                    curTime = System.currentTimeMillis();
                }
                Canvas canvas = textureView.lockCanvas();
                try {
                    renderer.draw(canvas);
                } finally {
                    textureView.unlockCanvasAndPost(canvas);

                }
                if (!skip) {
                    renderer.drawFrame();
                } else {
                    skip = false;
                }
                // Sleeps only what is left of waitTime; e.g. waitTime 50 and a 12 ms pass give a
                // 38 ms sleep, while a 60 ms pass gives -10 and no sleep.
                sleepTime = waitTime - (System.currentTimeMillis() - curTime);
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        skip = true;
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
