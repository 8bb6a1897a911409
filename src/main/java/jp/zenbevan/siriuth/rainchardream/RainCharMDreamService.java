/*
 * Daydream service variant that hands the base rain service a RainMRenderer, built on the
 * application context, as its renderer.
 */
package jp.zenbevan.siriuth.rainchardream;

import jp.zenbevan.siriuth.dream.RainDreamService;
import jp.zenbevan.siriuth.rain.RainMRenderer;
import jp.zenbevan.siriuth.rain.RendererBase;

public class RainCharMDreamService extends RainDreamService {
    @Override
    public RendererBase createRenderer() {
        return new RainMRenderer(this.getApplicationContext());
    }
}
