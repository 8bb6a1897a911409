/*
 * Renders a falling-character rain effect in two layers. drawFrame stamps each drop into an
 * offscreen bitmap that fades a little every frame, which leaves trails. draw copies that bitmap
 * to the target canvas and paints the drop heads on top in a separate color. loadResources reads
 * the settings from resources, and loadPreferences can then override them and raise the base class
 * change flags. initializeDrops builds the character set and scatters the drops over the grid, and
 * createSurface sizes the buffer and configures the paints. Every method takes the instance lock,
 * so these steps never interleave on the shared fields.
 */
package jp.zenbevan.siriuth.rain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;
import java.util.Random;

import jp.zenbevan.siriuth.rain.ResourceIds.BooleanIds;
import jp.zenbevan.siriuth.rain.ResourceIds.IntegerIds;

/**
 * 雨を描画するクラス
 */
public class RainRenderer extends ContextRenderer {

	//雨粒の数
	protected int dropCount=200;
	//全体の列数
	protected int columns=120;
	//全体の行数
	protected int rows=60;
	//各雨粒の座標
	protected float[][] dropPositions=new float[1000][2];
	//各雨粒の文字インデクス
	protected int[] charIndices=new int[1000];
	//乱数生成器
	protected Random random=new Random();
	//文字セット
	protected String charset;
	//反転描画する文字の開始位置
	protected int asciiCount;
	//文字セットの要素数
	protected int charsetLength;
	//充填色
	protected int dropColor,traceColor;
	//中間バッファ
	protected Bitmap buffer=null;
	//アルファ値
	protected int dropDepth;
	protected int traceLight;
	/**
	 * Alpha of the black wash drawFrame lays over the trail buffer; larger values make trails
	 * vanish sooner.
	 */
	protected int traceDecline;
	//文字描画を行う筆
	protected Paint normalPaint=new Paint();
	/**
	 * Used for characters from asciiCount on; its negative scaleX mirrors them.
	 */
	protected Paint mirrorPaint=new Paint();
	//鮮明なビットマップを描画する筆
	protected Paint bitmapPaint=new Paint();
	//中間バッファ用のCanvas
	protected Canvas bufferCanvas=null;

	//フォントサイズ
	protected float fontSize;
	//フォントの隙間
	protected float fontPadding;
	//フォントのぼかし範囲
	protected int blurRadius;
	//フォントのぼかしタイプ
	protected int blurType;
	//フォントの拡大率
	protected float textScaleX;
	//文字幅の比率
	protected float glyphAspect;
	//セルの幅と高さ
	protected float cellWidth,cellHeight;
	//簡易モードであればtrue
	protected boolean compactMode;
	//記号をセットに含むならtrue
	protected boolean symbol1Enabled,symbol2Enabled;
	//カタカナをセットに含むならtrue
	protected boolean katakanaEnabled;

	/**
	 * コンストラクタ
	 * @param c コンテキスト
	 */
	public RainRenderer(Context c){
		super(c);
		//設定値
		fontSize=24;
		fontPadding=3;
		glyphAspect=0.5f;
		textScaleX=1.0f;
		dropDepth=255;
		traceLight=160;
		traceDecline=4;
		blurRadius=1;
		blurType=1;
		compactMode=false;
	}

	/**
	 * 設定データを読み込む
	 */
	@Override
	public void loadPreferences(){
		synchronized(this){
			super.loadPreferences();
			//設定を取得
			SharedPreferences mPrefs=PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			//現在設定値
			fontSize=loadIntPref(mPrefs,"FontSize",(int)fontSize,3);
			// Each loader takes the current value as its default, so a missing key keeps that
			// value. A stored value that differs raises the given flags: 3 sets rebuild and
			// relayout, 1 sets rebuild only, and 0 sets nothing.
			fontPadding=loadIntPref(mPrefs,"FontPadding",(int)fontPadding,3);
			blurRadius=loadIntPref(mPrefs,"FontBlur",blurRadius,3);
			blurType=loadIntPref(mPrefs,"FontBlurType",blurType,3);
			dropCount=loadIntPref(mPrefs,"DropCount",dropCount,1);
			dropDepth=loadIntPref(mPrefs,"DropDepth",dropDepth,1);
			traceLight=loadIntPref(mPrefs,"TraceLight",traceLight,1);
			// With flag 0 a new fade rate just takes effect on the next drawFrame, without
			// requesting a rebuild.
			traceDecline=loadIntPref(mPrefs,"TraceDecline",traceDecline,0);
			compactMode=loadBoolPref(mPrefs,"is_compact",compactMode,3);
			symbol1Enabled=loadBoolPref(mPrefs,"IsSymbol1",symbol1Enabled,1);
			symbol2Enabled=loadBoolPref(mPrefs,"IsSymbol2",symbol2Enabled,1);
			katakanaEnabled=loadBoolPref(mPrefs,"IsKatakana",katakanaEnabled,1);
			final int oldDropColor=dropColor;
			// Each channel preference defaults to the matching byte of the current color and is
			// shifted back into place under an opaque alpha; for example red 255, green 128 and
			// blue 0 give 0xFFFF8000.
			dropColor=0xFF000000|
				mPrefs.getInt("DropRed",(dropColor&0xFF0000)>>16)<<16|
				mPrefs.getInt("DropGreen",(dropColor&0x00FF00)>>8)<<8|
				mPrefs.getInt("DropBlue",(dropColor&0x0000FF));
			// A color change raises relayout and recolor (bits 2 and 4 of 6) but not rebuild.
			if(oldDropColor!=dropColor){
				markChanged(6);
			}
			final int oldTraceColor=traceColor;
			traceColor=0xFF000000|
				mPrefs.getInt("TraceRed",(traceColor&0xFF0000)>>16)<<16|
				mPrefs.getInt("TraceGreen",(traceColor&0x00FF00)>>8)<<8|
				mPrefs.getInt("TraceBlue",(traceColor&0x0000FF));
			if(oldTraceColor!=traceColor){
				markChanged(6);
			}
		}
	}

	/**
	 * 表示要素を初期化する
	 */
	@Override
	public void initializeDrops(){
		synchronized(this){
			super.initializeDrops();
			//文字セットの生成
			charset="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
			//記号を生成
			if(symbol1Enabled){
				charset+="@#$%&";
			}
			if(symbol2Enabled){
				charset+="?!+*\"'()=~|-^\\/`{}[]_";
			}
			//反転描画しない文字数
			asciiCount=charset.length();
			//カタカナを生成
			if(katakanaEnabled){
				// asciiCount was taken before this append, so only these characters sit at or past
				// it and are drawn with mirrorPaint.
				charset+=
					"\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff9c\uff66\uff9d\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e";
			}
			//文字数を取得
			charsetLength=charset.length();
			// The position and index arrays hold 1000 entries, so a larger count would index past
			// them.
			if(dropCount>1000){
				dropCount=1000;
			}
			// With the defaults a cell is 24*0.5+3 = 15 pixels wide and 24+3 = 27 high, so a 1080
			// by 1920 screen gives 72 columns and ceil(71.1) = 72 rows, with the last row partly
			// off screen.
			cellWidth=fontSize*glyphAspect+fontPadding;
			cellHeight=fontSize+fontPadding;
			//列数を取得
			columns=(int)Math.ceil(width/(fontSize*glyphAspect+fontPadding));
			//行数を取得
			rows=(int)Math.ceil(height/(fontSize+fontPadding));
			//各要素を初期化
			for(int i=0;i<dropCount;i++){
				//列座標を設定
				if(columns>0){
					// nextInt needs a positive bound, so when the grid is empty (zero width or
					// height) every drop is placed at 0 instead.
					dropPositions[i][0]=random.nextInt(columns);
				}else{
					dropPositions[i][0]=0;
				}
				//行座標を設定
				if(rows>0){
					dropPositions[i][1]=random.nextInt(rows);
				}else{
					dropPositions[i][1]=0;
				}
				//文字インデクスを設定
				charIndices[i]=random.nextInt(charset.length());
			}
		}
	}

	/**
	 * 画面サイズを設定する
	 * @param w 画面の幅
	 */
	@Override
	public void setWidth(int w){
		synchronized(this){
			// A zero width is ignored and the previous one kept. columns is recomputed from the
			// current font settings, but cellWidth keeps the value initializeDrops gave it.
			width=w==0?width:w;
			//列数を再計算
			columns=(int)Math.ceil(width/(fontSize*glyphAspect+fontPadding));
		}
	}

	/**
	 * 描画域を生成する
	 */
	@Override
	public void createSurface(){
		synchronized(this){
			super.createSurface();
			//中間バッファ用のBitmapが生成されていなかった場合
			if(buffer==null){
				// With no size yet, buffer and bufferCanvas stay null, and drawFrame and draw skip
				// their work until a later call creates them.
				if(width>0&&height>0){
					//作成
					if(compactMode){
						// Compact mode uses 16-bit RGB_565, half the memory of ARGB_8888, and this
						// format has no alpha channel.
						buffer=Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
					}else{
						buffer=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1){
							// setHasAlpha exists only from API 12, hence the version check.
							buffer.setHasAlpha(false);
						}
					}
					//描画域を生成
					bufferCanvas=new Canvas(buffer);
				}
			//中間バッファ用のBitmapサイズが変わっていた場合
			}else if(buffer.getWidth()!=width||buffer.getHeight()!=height){
				//古いバッファを解放
				try{
					// The canvas is detached before its bitmap is recycled; an exception here is
					// only logged, so the rebuild still goes ahead.
					bufferCanvas.setBitmap(null);
				}catch(Exception e){e.printStackTrace();}
				bufferCanvas=null;
				buffer.recycle();
				buffer=null;
				System.gc();
				if(width>0&&height>0){
					//作成
					if(compactMode){
						buffer=Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
					}else{
						buffer=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1){
							buffer.setHasAlpha(false);
						}
					}
					//描画域を生成
					bufferCanvas=new Canvas(buffer);
				}
			}
			//筆の細部を設定
			normalPaint.setTextSize(fontSize);
			normalPaint.setTextScaleX(textScaleX);
			normalPaint.setTypeface(Typeface.MONOSPACE);
			normalPaint.setTextAlign(Paint.Align.LEFT);
			mirrorPaint.setTextSize(normalPaint.getTextSize());
			// mirrorPaint copies size and typeface from normalPaint and negates the horizontal
			// scale, which flips glyphs left to right.
			mirrorPaint.setTextScaleX(-normalPaint.getTextScaleX());
			mirrorPaint.setTypeface(normalPaint.getTypeface());
			mirrorPaint.setTextAlign(Paint.Align.RIGHT);
			//ブラーフィルタを設定
			if(blurRadius>0){
				//ブラーフィルタのインスタンスを生成
				BlurMaskFilter mask=new BlurMaskFilter(
					blurRadius,blurType==1?BlurMaskFilter.Blur.NORMAL:BlurMaskFilter.Blur.SOLID);
				//ペイントにマスクを設定
				normalPaint.setMaskFilter(mask);
				// Both paints share one filter; blurType 1 selects NORMAL blur and any other value
				// SOLID.
				mirrorPaint.setMaskFilter(mask);
			}else{
				//ぼかしなし
				normalPaint.setMaskFilter(null);
				// The paints are reused across calls, so a radius of zero or less must clear any
				// filter set earlier.
				mirrorPaint.setMaskFilter(null);
			}
			//API 17以降
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
				//ロケールを設定
				normalPaint.setTextLocale(Locale.JAPAN);
				mirrorPaint.setTextLocale(normalPaint.getTextLocale());
			}
			//背景色を設定
			if(bufferCanvas!=null){
				// The buffer starts black, so trails fade toward black.
				bufferCanvas.drawColor(Color.BLACK);
			}
			// SRC makes draw replace the target pixels with the buffer rather than blend over
			// them.
			bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}
	}

	/**
	 * 画面サイズを設定する
	 * @param h 画面の高さ
	 */
	@Override
	public void setHeight(int h){
		synchronized(this){
			height=h==0?height:h;
			// As in setWidth, a zero height keeps the previous one, and cellHeight is not
			// recomputed.
			rows=(int)Math.ceil(height/(fontSize+fontPadding));
		}
	}

	/**
	 * リソースを読み込む
	 */
	@Override
	public void loadResources(){
		synchronized(this){
			Resources mResources=context.getResources();
			// Resource values are assigned directly and raise no change flags.
			fontSize=mResources.getInteger(IntegerIds.font_size);
			fontPadding=mResources.getInteger(IntegerIds.font_padding);
			blurRadius=mResources.getInteger(IntegerIds.font_blur);
			blurType=mResources.getInteger(IntegerIds.font_blur_type);
			dropCount=mResources.getInteger(IntegerIds.drop_count);
			dropDepth=mResources.getInteger(IntegerIds.drop_depth);
			traceLight=mResources.getInteger(IntegerIds.trace_light);
			traceDecline=mResources.getInteger(IntegerIds.trace_decline);
			compactMode=mResources.getBoolean(BooleanIds.is_compact);
			symbol1Enabled=mResources.getBoolean(BooleanIds.is_symbol1);
			symbol2Enabled=mResources.getBoolean(BooleanIds.is_symbol2);
			katakanaEnabled=mResources.getBoolean(BooleanIds.is_katakana);
			// Colors are assembled as in loadPreferences, each channel shifted into place under an
			// opaque alpha.
			dropColor=0xFF000000|
				mResources.getInteger(IntegerIds.drop_red)<<16|
				mResources.getInteger(IntegerIds.drop_green)<<8|
				mResources.getInteger(IntegerIds.drop_blue);
			traceColor=0xFF000000|
				mResources.getInteger(IntegerIds.trace_red)<<16|
				mResources.getInteger(IntegerIds.trace_green)<<8|
				mResources.getInteger(IntegerIds.trace_blue);
		}
	}

	/**
	 * 描画を要求する
	 */
	@Override
	public void drawFrame(){
		// Each frame first washes the buffer with black at alpha traceDecline under the default
		// SRC_OVER blend, which dims everything drawn earlier; with 4, each pixel keeps 251/255 of
		// its brightness per frame.
		synchronized(this){
			//ドロップ用バッファが生成されていれば
			if(bufferCanvas!=null){
				//透明度とともに背景色を設定
				bufferCanvas.drawColor(traceDecline<<24);
				//色を設定
				normalPaint.setColor(traceColor);
				// Stamped characters use traceColor, so the buffer holds only the fading trail.
				mirrorPaint.setColor(normalPaint.getColor());
				//各要素を描画
				for(int i=0;i<dropCount;i++){
					// The y coordinate is (row+1)*cellHeight because drawText takes the baseline,
					// which keeps row 0's glyph inside the first cell.
					if(asciiCount<=charIndices[i]){
						//文字を描画
						bufferCanvas.drawText(
							charset,charIndices[i],charIndices[i]+1,
							dropPositions[i][0]*cellWidth,(dropPositions[i][1]+1)*cellHeight,
							mirrorPaint
						);
					}else{
						//文字を描画
						bufferCanvas.drawText(
							charset,charIndices[i],charIndices[i]+1,
							dropPositions[i][0]*cellWidth,(dropPositions[i][1]+1)*cellHeight,
							normalPaint
						);
					}
					//次回の行座標を設定
					dropPositions[i][1]++;
					//行が限界に達したら
					if(dropPositions[i][1]>=rows){
						//位置を初期化
						if(columns>0){
							// A drop that passes the last row restarts at the top in a new random
							// column. Every drop also gets a new random character each frame.
							dropPositions[i][0]=random.nextInt(columns);
						}else{
							dropPositions[i][0]=0;
						}
						dropPositions[i][1]=0;
					}
					//文字インデクスを設定
					charIndices[i]=random.nextInt(charset.length());
				}
			}
		}
	}

	/**
	 * オーバーライドされたキャンバスに描画するメソッド
	 * @param canvas 描画先のキャンバス
	 */
	@Override
	public void draw(Canvas canvas){
		synchronized(this){
			//描画処理に必要な値をコピー
			final float x=offsetX;
			// The offsets are public fields, so they are copied once, and the bitmap and the heads
			// get the same shift.
			final float y=offsetY;
			//ドロップ用バッファが生成されていれば
			if(buffer==null){
				// Nothing is drawn until createSurface has built the buffer.
				return;
			}
			//中間バッファを描画
			canvas.drawBitmap(buffer,x,y,bitmapPaint);
			// Heads are drawn over the copied trails in dropColor, at the positions drawFrame last
			// advanced to. That is one row below each drop's newest trail character, unless the
			// drop just wrapped.
			normalPaint.setColor(dropColor);
			mirrorPaint.setColor(normalPaint.getColor());
			//各要素を描画
			for(int i=0;i<dropCount;i++){
				//反転描画の範囲なら
				if(asciiCount<=charIndices[i]){
					//文字を描画
					canvas.drawText(
						charset,charIndices[i],charIndices[i]+1,
						dropPositions[i][0]*cellWidth+x,(dropPositions[i][1]+1)*cellHeight+y,
						mirrorPaint
					);
				}else{
					//文字を描画
					canvas.drawText(
						charset,charIndices[i],charIndices[i]+1,
						dropPositions[i][0]*cellWidth+x,(dropPositions[i][1]+1)*cellHeight+y,
						normalPaint
					);
				}
			}
		}
	}

	/**
	 * 描画域を解放する
	 */
	@Override
	public void release(){
		synchronized(this){
			if(bufferCanvas!=null){
				try{
					// The canvas is detached before the bitmap is recycled; failures are only
					// logged.
					bufferCanvas.setBitmap(null);
				}catch(Exception e){e.printStackTrace();}
				bufferCanvas=null;
			}
			if(buffer!=null){
				buffer.recycle();
				buffer=null;
			}
			// The paints and the random generator are dropped too, so release has to be the last
			// call on this renderer.
			normalPaint=null;
			mirrorPaint=null;
			random=null;
		}
		// The base release runs outside the lock and clears the context.
		super.release();
	}
}
