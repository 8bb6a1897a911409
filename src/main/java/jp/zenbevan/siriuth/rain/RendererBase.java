package jp.zenbevan.siriuth.rain;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;

/**
 * 描画処理に関するクラスのベースクラス
 */
public abstract class RendererBase {

	//リソースのコンテキスト
	protected Context context;
	//画面サイズ
	protected volatile int width,height;
	//x方向のオフセット
	public float offsetX=0;
	//y方向のオフセット
	public float offsetY=0;

	//アルファ値
	protected volatile int alphaLevel;
	//速度レベル
	protected volatile int speedLevel;

	/**
	 * All three start true so the first pass rebuilds, relays out and recolors; markChanged only
	 * ever sets them, never clears them.
	 */
	public boolean pendingRebuild=true,pendingRelayout=true,pendingRecolor=true;

	/**
	 * ベースクラスのインスタンスを作成する
	 * @param c コンテキスト
	 */
	public RendererBase(Context c){
		context=c;
	}

	/**
	 * アルファ値を設定する
	 * @param a アルファ値
	 */
	public void setAlphaLevel(int a){
		alphaLevel=a;
	}

	/**
	 * 速度値を設定する
	 * @param a 速度値
	 */
	public void setSpeedLevel(int a){
		speedLevel=a;
	}

	/**
	 * 描画を要求する
	 */
	public abstract void drawFrame();

	/**
	 * 設定データを読み込む
	 */
	public void loadPreferences(){}

	/**
	 * 表示要素を初期化する
	 */
	public void initializeDrops(){}

	/**
	 * 描画域を生成する
	 */
	public void createSurface(){}

	/**
	 *キャンバスに描画する
	 * @param canvas 描画先のキャンバス
	 */
	public abstract void draw(Canvas canvas);

	/**
	 * 画面サイズを設定する
	 * @param w 画面の幅
	 */
	public void setWidth(int w){
		width=w;
	}

	/**
	 * 画面サイズを設定する
	 * @param h 画面の高さ
	 */
	public void setHeight(int h){
		height=h;
	}

	/**
	 * リソースを読み込む
	 */
	public abstract void loadResources();

	/**
	 * 変更フラグを設定する
	 * @param aMask ビットマスク
	 */
	protected void markChanged(int aMask){
		// Bit 1 sets rebuild, bit 2 relayout, bit 4 recolor; a flag already true stays true.
		// Example: mask 3 sets rebuild and relayout, mask 6 relayout and recolor, mask 0 nothing.
		pendingRebuild=pendingRebuild||(aMask&1)==1;
		pendingRelayout=pendingRelayout||(aMask&2)==2;
		pendingRecolor=pendingRecolor||(aMask&4)==4;
	}

	/**
	 * プリファレンスからintキー値を読み込んで値の変化の有無を比較する
	 * @param aPrefs プリファレンス
	 * @param aKey キー文字列
	 * @param aDefault 既定値
	 * @param aFlag 変化時の通知ビット
	 * @return 現在のキー値
	 */
	protected int loadIntPref(SharedPreferences aPrefs,String aKey,int aDefault,int aFlag){
		// Callers pass the current field as the default, so a flag is raised only when the stored
		// value differs from it; a missing key raises nothing.
		int value=aPrefs.getInt(aKey,aDefault);
		if(value!=aDefault){
			markChanged(aFlag);
		}
		return value;
	}

	/**
	 * プリファレンスからboolキー値を読み込んで値の変化の有無を比較する
	 * @param aPrefs プリファレンス
	 * @param aKey キー文字列
	 * @param aDefault 既定値
	 * @param aFlag 変化時の通知ビット
	 * @return 現在のキー値
	 */
	protected boolean loadBoolPref(SharedPreferences aPrefs,String aKey,boolean aDefault,int aFlag){
		boolean value=aPrefs.getBoolean(aKey,aDefault);
		if(value!=aDefault){
			markChanged(aFlag);
		}
		return value;
	}

	/**
	 * プリファレンスから10倍で保存されたintキー値を読み込んで値の変化の有無を比較する
	 * @param aPrefs プリファレンス
	 * @param aKey キー文字列
	 * @param aDefault 既定値
	 * @param aFlag 変化時の通知ビット
	 * @return 現在のキー値
	 */
	protected int loadScaledIntPref(SharedPreferences aPrefs,String aKey,int aDefault,int aFlag){
		// The stored value is ten times the real one and integer division truncates: stored 25
		// gives 2. A missing key yields aDefault unchanged.
		int value=aPrefs.getInt(aKey,aDefault*10)/10;
		if(value!=aDefault){
			markChanged(aFlag);
		}
		return value;
	}

	/**
	 * 描画域を解放する
	 */
	public void release(){
		// After this, methods that read context, such as loadPreferences and loadResources, must
		// not be called.
		context=null;
	}
}
