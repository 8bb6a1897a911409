/*
 * Daydream service variant that gives the base rain service a RainRenderer built on the
 * application context. Only createRenderer is overridden.
 */
package jp.zenbevan.siriuth.rainchardream;

import jp.zenbevan.siriuth.dream.RainDreamService;
import jp.zenbevan.siriuth.rain.RainRenderer;
import jp.zenbevan.siriuth.rain.RendererBase;

public class RainCharDreamService extends RainDreamService {
    final private String tag = RainCharDreamService.class.getSimpleName();

    @Override
    protected RendererBase createRenderer() {
        return new RainRenderer(this.getApplicationContext());
    }

}
