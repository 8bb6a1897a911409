package jp.zenbevan.siriuth.rain;

import android.content.Context;

/**
 * 描画処理に関するクラスのベースクラス
 */
public abstract class ContextRenderer extends RendererBase {

	/**
	 * ベースクラスのインスタンスを作成する
	 * @param c コンテキスト
	 */
	public ContextRenderer(Context c){
		// Adds nothing; subclasses still implement draw, drawFrame and loadResources.
		super(c);
	}
}
