/*
 * Renders a falling-character rain: drawFrame advances every drop by one step and draw paints the
 * current state onto a Canvas. Each of up to 100 drops has a column position, a head row and a
 * ring buffer of glyph indices into the characters string. The newest glyph is drawn as the head
 * in dropColor, and older ones form the trace in traceColor. loadResources and loadPreferences
 * fill the settings, initializeDrops builds the glyph pool and grid from them, and createSurface
 * configures the two paints. initializeDrops must run before draw or drawFrame, since characters
 * is unset until then, and each method does its work inside synchronized(this).
 */
package jp.zenbevan.siriuth.rain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

public class RainMRenderer extends ContextRenderer {

    /**
     * Pool of glyphs that every glyph index refers to, built in initializeDrops as letters and
     * digits, then the optional symbol sets, then optional half-width katakana.
     */
    protected String characters;

    /**
     * Both are set in initializeDrops; a column is narrower than a row because only the column
     * width is scaled by glyphAspect.
     */
    protected float columnWidth; // ドロップ上のX座標シフト量
    protected float rowHeight; // ドロップ上のY座標シフト量

    protected int dropColor; // ドロップ色
    protected int traceColor; // トレースの色

    protected boolean includeSymbols1;
    protected boolean includeSymbols2;
    protected boolean includeKatakana;

    /**
     * The ratios are percentages compared with random.nextInt(100) in drawFrame, so 0 never fires
     * and 100 or more always does; maxDropPerLine is a count.
     */
    protected int changeRatio; // 文字変わる確率
    protected int overwriteRatio; // 文字を書き換え対象にする確率
    protected int maxDropPerLine; // 1フレームに出現するドロップの最大数
    protected int dropWakeRatio; // ドロップを始動する確率
    /**
     * Capped at 100 in initializeDrops to match the first dimension of the per-drop arrays.
     */
    protected int dropCount = 50; // ドロップ最大表示数
    /**
     * Clamped to 1..80 in initializeDrops to fit the second dimension of glyphIndices and
     * overwriteFlags.
     */
    protected int maxDropLength = 80; // 最大の長さ

    // ドロップの長さ
    protected int[ ] dropLength = new int[100];
    // ドロップごとの文字インデックス(リングバッファ)
    protected int[ ][ ] glyphIndices = new int[100][80];
    // ドロップが休止中か
    protected boolean[ ] dropInactive = new boolean[100];

    /**
     * Next ring slot to write; the newest glyph sits one slot before it, modulo dropLength.
     */
    protected int[ ] headIndex = new int[100]; // ドロップの先頭位置
    /**
     * Rows fallen so far; it keeps growing past rows while the trace is still leaving the screen.
     */
    protected int[ ] headRow = new int[100]; // ドロップの頭の座標
    // ドロップのX座標
    protected float[ ] columnX = new float[100];

    // 文字を書き換えるか
    protected boolean[ ][ ] overwriteFlags = new boolean[100][80];

    protected boolean showStatus = false; // ステータスを表示
    protected Random random = new Random();

    // 文字の描画設定
    protected Paint normalPaint = new Paint();
    /**
     * Draws glyphs at or above asciiCount (the katakana) horizontally flipped; it is configured in
     * createSurface.
     */
    protected Paint mirrorPaint = new Paint();
    protected int columns = 120;
    protected int rows = 60;
    /**
     * Recomputed in initializeDrops as the pool length before katakana are appended.
     */
    protected int asciiCount = 85; // 0～9A～Z記号の個数 日本語を打ち出す際の座標用

    protected float fontPadding = 3.0f;
    protected float fontSize = 24.0f;
    protected int fontBlur = 1;
    protected int fontBlurType = 1;
    protected float textScaleX = 1.0f;
    /**
     * Fraction of fontSize used as a column's width.
     */
    protected float glyphAspect = 0.5f;

    protected int dropDepth = 255;
    protected int traceLight = 160; // トレースされたものの光度

    public RainMRenderer( Context context )
    {
        super( context );
    }

    @Override
    public void loadResources( )
    {
        synchronized( this )
        {
            // Each setting comes from an integer or boolean resource; drop_count is divided by 10
            // with integer division, so a value of 505 gives 50 drops.
            Resources resources = context.getResources( );
            // フォントに関して
            fontSize = resources.getInteger( IntegerIds.font_size );
            fontPadding = resources.getInteger( IntegerIds.font_padding );
            fontBlur = resources.getInteger( IntegerIds.font_blur );
            fontBlurType = resources.getInteger( IntegerIds.font_blur_type );
            // ドロップに関して
            dropCount = resources.getInteger( IntegerIds.drop_count ) / 10;
            maxDropLength = resources.getInteger( IntegerIds.drop_max_length );
            dropDepth = resources.getInteger( IntegerIds.drop_depth );

            traceLight = resources.getInteger( IntegerIds.trace_light );
            includeSymbols1 = resources.getBoolean( BooleanIds.is_symbol1 );
            includeSymbols2 = resources.getBoolean( BooleanIds.is_symbol2 );
            includeKatakana = resources.getBoolean( BooleanIds.is_katakana );

            changeRatio = resources.getInteger( IntegerIds.change_ratio );
            overwriteRatio = resources.getInteger( IntegerIds.overwrite_ratio );
            maxDropPerLine = resources.getInteger( IntegerIds.max_drop_per_line );
            dropWakeRatio = resources.getInteger( IntegerIds.drop_wake_ratio );
            showStatus = resources.getBoolean( BooleanIds.is_show_status );

            // 色
            dropColor = 0xff000000 | resources.getInteger( IntegerIds.drop_red ) << 16 | resources
                .getInteger( IntegerIds.drop_green ) << 8 | resources.getInteger( IntegerIds.drop_blue );
            // As with dropColor, each channel is shifted into its byte and ORed under opaque
            // alpha: red 0, green 255 and blue 70 give 0xff00ff46.
            traceColor = 0xff000000 | resources.getInteger( IntegerIds.trace_red ) << 16 | resources
                .getInteger( IntegerIds.trace_green ) << 8 | resources.getInteger( IntegerIds.trace_blue );
        }
    }

    @Override
    public void draw( Canvas canvas )
    {
        // offsetX is read once, so every glyph in this frame gets the same horizontal shift.
        float localOffsetY = offsetY;
        float localOffsetX = offsetX;
        synchronized( this )
        {
            // The whole canvas is cleared, so each frame is redrawn entirely from the drop arrays.
            canvas.drawColor( Color.BLACK );
            normalPaint.setColor( traceColor );
            mirrorPaint.setColor( traceColor );
            // トレースを先に描画し、その上にドロップの先頭を上書き
            int sleeping = 0;
            // First pass: for each active drop, the glyphs behind the head (y from 1 to
            // dropLength-1) are drawn in traceColor, one row higher for each step back.
            for( int i = 0; i < dropCount; i++ )
            {
                if( !dropInactive[i] )
                {
                    for( int y = 1; y < dropLength[i]; y++ )
                    {
                        // Rows above the top are skipped, and rows 0 through rows inclusive are
                        // drawn.
                        if( headRow[i] - y < 0 )
                        {
                            continue;
                        }
                        if( headRow[i] - y > rows )
                        {
                            continue;
                        }
                        // Ring index of the glyph written y frames ago: with dropLength 5 and
                        // headIndex 2, y=0 reads slot 1, y=1 reads slot 0 and y=2 reads slot 4.
                        int currentGlyph = glyphIndices[i][( headIndex[i] + dropLength[i] - 1 - y )
                            % dropLength[i]];
                        if( currentGlyph > -1 && characters.length( ) >= currentGlyph
                            && currentGlyph >= 0 )
                        {
                            // Any exception from drawing a glyph is discarded, so a failing glyph
                            // only leaves its cell empty and the loop goes on.
                            try
                            {
                                // Katakana indices go to mirrorPaint and the rest to normalPaint;
                                // the baseline (headRow - y + 1) * rowHeight places the glyph at
                                // the bottom of its row.
                                if( asciiCount <= currentGlyph )
                                {
                                    canvas.drawText( characters, currentGlyph, currentGlyph + 1,
                                        ( columnX[i] + localOffsetX ),
                                        ( headRow[i] - y + 1 ) * rowHeight, mirrorPaint );
                                }
                                else
                                {
                                    canvas.drawText( characters, currentGlyph, currentGlyph + 1,
                                        ( columnX[i] + localOffsetX ),
                                        ( headRow[i] - y + 1 ) * rowHeight, normalPaint );
                                }

                            }
                            catch( Exception exception )
                            {
                            }
                        }
                    }
                }
                else
                {
                    // Counts inactive drops among the first dropCount for the status line.
                    sleeping++;
                }
            }
            // ドロップ描画色を呼び出す
            normalPaint.setColor( dropColor );
            // This second pass runs after all traces, so each head is painted over whatever shares
            // its cell; with the LIGHTEN mode set in createSurface, the brighter value of each
            // channel wins.
            mirrorPaint.setColor( dropColor );
            // ドロップ部分のみを上描き
            for( int i = 0; i < dropCount; i++ )
            {
                if( !dropInactive[i] )
                {
                    // ドロップの広さの最大枠にある先頭文字だけに絞ったループ
                    for( int y = 0; y < 1; y++ )
                    {
                        // Only y = 0, the newest glyph, is drawn here; no check for negative rows
                        // is made because headRow starts at 0 and only increases.
                        if( headRow[i] - y > rows )
                        {
                            continue;
                        }
                        int currentGlyph = glyphIndices[i][( headIndex[i] + dropLength[i] - 1 - y )
                            % dropLength[i]];
                        if( currentGlyph > -1 && characters.length( ) >= currentGlyph
                            && currentGlyph >= 0 )
                        {
                            try
                            {
                                if( asciiCount <= currentGlyph )
                                {
                                    canvas.drawText( characters, currentGlyph, currentGlyph + 1,
                                        ( columnX[i] + localOffsetX ),
                                        ( headRow[i] - y + 1 ) * rowHeight, mirrorPaint );
                                }
                                else
                                {
                                    canvas.drawText( characters, currentGlyph, currentGlyph + 1,
                                        ( columnX[i] + localOffsetX ),
                                        ( headRow[i] - y + 1 ) * rowHeight, normalPaint );
                                }

                            }
                            catch( Exception exception )
                            {
                            }
                        }
                    }
                }
            }
            if( showStatus )
            {
                // normalPaint is left white, but the next draw sets its color again before using
                // it.
                normalPaint.setColor( Color.WHITE );
                // デバッグ情報を描画
                float startY = rowHeight * 2;
                canvas.drawText( "Sleeping drop : " + sleeping, 0, startY, normalPaint );
            }
        }
    }

    @Override
    public void loadPreferences( )
    {
        synchronized( this )
        {
            // Each key falls back to the field's current value, so values set earlier by
            // loadResources serve as defaults when a preference is absent.
            SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences( context );
            fontSize = loadIntPref( preferences, "FontSize", (int) fontSize, 3 );
            fontPadding = loadIntPref( preferences, "FontPadding", (int) fontPadding, 1 );
            fontBlur = loadIntPref( preferences, "FontBlur", fontBlur, 2 );
            fontBlurType = loadIntPref( preferences, "FontBlurType", fontBlurType, 2 );
            // The value is not capped here; the limit of 100 is applied only in initializeDrops.
            dropCount = loadScaledIntPref( preferences, "DropCount", dropCount, 1 );
            maxDropLength = loadIntPref( preferences, "DropMaxLength", maxDropLength, 1 );
            dropDepth = loadIntPref( preferences, "DropDepth", dropDepth, 1 );

            traceLight = loadIntPref( preferences, "TraceLight", traceLight, 1 );
            includeSymbols1 = loadBoolPref( preferences, "IsSymbol1", includeSymbols1, 1 );
            includeSymbols2 = loadBoolPref( preferences, "IsSymbol2", includeSymbols2, 1 );
            includeKatakana = loadBoolPref( preferences, "IsKatakana", includeKatakana, 1 );

            changeRatio = loadIntPref( preferences, "ChangeRatio", changeRatio, 0 );
            overwriteRatio = loadIntPref( preferences, "OverwriteRatio", overwriteRatio, 1 );
            maxDropPerLine = loadIntPref( preferences, "MaxDropPerLine", maxDropPerLine, 0 );
            dropWakeRatio = loadIntPref( preferences, "DropWakeRatio", dropWakeRatio, 0 );
            showStatus = loadBoolPref( preferences, "IsShowStatus", showStatus, 0 );

            // ドロップ描画色を呼び出す
            int oldColor = dropColor;
            // Defaults are the current color split back into channels: for 0xff00ff46, DropRed
            // defaults to 0, DropGreen to 255 and DropBlue to 70. markChanged runs only when the
            // packed color actually differs.
            dropColor = 0xff000000 | preferences.getInt( "DropRed", ( dropColor & 0x00FF0000 ) >> 16 ) << 16
                | preferences.getInt( "DropGreen", ( dropColor & 0x0000FF00 ) >> 8 ) << 8
                | preferences.getInt( "DropBlue", ( dropColor & 0x000000FF ) );
            if( oldColor != dropColor )
            {
                markChanged( 6 );
            }

            // トレース描画色を呼び出す
            oldColor = traceColor;
            // Same unpacking and change check as the drop color, using the Trace keys.
            traceColor = 0xff000000 | preferences.getInt( "TraceRed", ( traceColor & 0x00FF0000 ) >> 16 ) << 16
                | preferences.getInt( "TraceGreen", ( traceColor & 0x0000FF00 ) >> 8 ) << 8
                | preferences.getInt( "TraceBlue", ( traceColor & 0x000000FF ) );
            if( oldColor != traceColor )
            {
                markChanged( 6 );
            }
        }
    }

    @Override
    public void initializeDrops( )
    {
        synchronized( this )
        {
            // After the superclass setup, the pool, grid and drop slots are rebuilt from the
            // current settings, so changes to the symbol options, length cap and drop count take
            // effect here.
            super.initializeDrops( );

            // 62 base glyphs: lowercase, uppercase and digits.
            characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

            if( includeSymbols1 )
            {
                characters += "@#$%&";
            }
            if( includeSymbols2 )
            {
                characters += "?!+*\"\'()=~|-^\\/`{}[]_";

            }
            // This is measured before katakana are appended, so any index at or above it is a
            // katakana glyph. With both symbol sets it is 62+5+21 = 88. draw() relies on this
            // split to choose mirrorPaint for those indices.
            asciiCount = characters.length( );

            if( includeKatakana )
            {
                characters += "\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff9c\uff66\uff9d\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e";
            }

            // Keeps nextInt(maxDropLength) + 1 within 1..80, since nextInt needs a positive bound
            // and each ring holds 80 slots.
            if( maxDropLength <= 0 )
            {
                maxDropLength = 1;
            }
            if( 80 < maxDropLength )
            {
                maxDropLength = 80;
            }

            // One column is fontSize*glyphAspect+fontPadding wide. With 24, 0.5 and 3 that
            // is 15 px, giving 72 columns for a 1080 px width.
            columns = (int) Math.ceil( width / ( fontSize * glyphAspect + fontPadding ) );
            // Rows use the full fontSize plus padding: with 24 and 3 that is 27 px, so a 1920 px
            // height gives ceil(71.1) = 72 rows.
            rows = (int) Math.ceil( height / ( fontSize + fontPadding ) );

            // ドロップの属性を設定しなおし
            for( int i = 0; i < 100; i++ )
            {
                // Every slot up to 100 is reset, so slots beyond the current dropCount start
                // inactive if the count is raised later.
                dropInactive[i] = true;
                headIndex[i] = 0;
                dropLength[i] = 0;
            }
            if( dropCount > 100 )
            {
                dropCount = 100;
            }

            columnWidth = fontSize * glyphAspect + fontPadding;
            rowHeight = fontSize + fontPadding;

            // 初期のドロップ配置を用意
            {
                dropInactive[0] = false;
                if( columns > 4 )
                {
                    // Drop 0 starts at once in the middle half of the screen: with 72 columns it
                    // picks column 18 to 53. Requiring more than 4 columns keeps nextInt's bound
                    // positive.
                    columnX[0] = ( ( random.nextInt( columns / 2 ) + ( columns / 4 ) ) * columnWidth );
                }
                else
                {
                    columnX[0] = 0;
                }
                headRow[0] = 0;
                // Only slot 0 is filled, and headIndex 1 makes it the newest glyph; drawFrame
                // fills further slots as the drop falls.
                glyphIndices[0][0] = random.nextInt( characters.length( ) );
                dropLength[0] = random.nextInt( maxDropLength ) + 1;
                headIndex[0] = 1;
                overwriteFlags[0][0] = random.nextInt( 100 ) < overwriteRatio;
            }

        }
    }

    @Override
    public void setWidth( int width )
    {
        synchronized( this )
        {
            // A width of 0 keeps the previous width. Only columns is recomputed, while columnWidth
            // stays as initializeDrops set it.
            this.width = ( width == 0 ) ? this.width : width;
            this.columns = (int) Math.ceil( this.width / ( fontSize * glyphAspect + fontPadding ) );
        }
    }

    @Override
    public void createSurface( )
    {
        // 共通設定を呼び出す
        synchronized( this )
        {
            // The superclass setup runs first; the font settings reach the paints only through
            // this method, since draw changes only their colors.
            super.createSurface( );
            normalPaint.setTextSize( fontSize );
            normalPaint.setTextScaleX( textScaleX );
            normalPaint.setTypeface( Typeface.MONOSPACE );
            normalPaint.setTextAlign( Paint.Align.LEFT );
            mirrorPaint.setTextSize( normalPaint.getTextSize( ) );
            // mirrorPaint copies normalPaint's size and typeface but uses a negated horizontal
            // scale and RIGHT alignment, so its glyphs come out flipped.
            mirrorPaint.setTextScaleX( -normalPaint.getTextScaleX( ) );
            mirrorPaint.setTypeface( normalPaint.getTypeface( ) );
            mirrorPaint.setTextAlign( Paint.Align.RIGHT );

            if( fontBlur > 0 )
            {
                // fontBlur is the blur radius, and 0 or less removes the filter; fontBlurType 1
                // selects NORMAL and any other value selects SOLID.
                BlurMaskFilter.Blur type = ( fontBlurType == 1 ) ? BlurMaskFilter.Blur.NORMAL
                    : BlurMaskFilter.Blur.SOLID;
                normalPaint.setMaskFilter( new BlurMaskFilter( fontBlur, type ) );
                mirrorPaint.setMaskFilter( new BlurMaskFilter( fontBlur, type ) );
            }
            else
            {
                normalPaint.setMaskFilter( null );
                mirrorPaint.setMaskFilter( null );
            }
            if( Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT )
            {
                normalPaint.setTextLocale( Locale.JAPAN );
                mirrorPaint.setTextLocale( normalPaint.getTextLocale( ) );
            }
            if( Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT )
            {
                // LIGHTEN keeps the brighter of source and destination per channel, so overlapping
                // glyphs, such as a head over a trace, brighten rather than cover each other.
                normalPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.LIGHTEN ) );
                mirrorPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.LIGHTEN ) );
            }
        }
    }

    @Override
    public void setHeight( int height )
    {
        synchronized( this )
        {
            // A height of 0 keeps the previous height; rows feeds both the row clipping in draw
            // and the retirement check in drawFrame.
            this.height = ( height == 0 ) ? this.height : height;
            this.rows = (int) Math.ceil( this.height / ( fontSize + fontPadding ) );
        }
    }

    @Override
    public void drawFrame( )
    {
        synchronized( this )
        {
            // Counts drops woken in this call, so at most maxDropPerLine start per frame, and none
            // start if it is 0.
            int localMaxLines = 0;
            for( int i = 0; i < dropCount; i++ )
            {
                if( dropInactive[i] )
                {
                    // ドロップの更新をする
                    //　1フレームの最大開始数を下回って かつ ランダムで設定した始動確率となった時、始動
                    if( localMaxLines < maxDropPerLine && random.nextInt( 100 ) < dropWakeRatio )
                    {
                        localMaxLines++;
                        dropInactive[i] = false;
                        // nextInt needs a positive bound, so with no columns the drop stays at x
                        // 0.
                        if( columns > 0 )
                        {
                            columnX[i] = random.nextInt( columns ) * columnWidth;
                        }
                        else
                        {
                            columnX[i] = 0;
                        }
                        // 開始
                        headRow[i] = 0;
                        // Length is 1..maxDropLength; slot 0 gets the first glyph, and headIndex 1
                        // marks it as the newest, as in initializeDrops.
                        dropLength[i] = random.nextInt( maxDropLength ) + 1;
                        glyphIndices[i][0] = random.nextInt( characters.length( ) );
                        overwriteFlags[i][0] = random.nextInt( 100 ) < overwriteRatio;
                        headIndex[i] = 1;
                    }
                }
                else
                {
                    //　描画中のドロップ
                    for( int k = 0; k < dropLength[i]; k++ )
                    {
                        // 文字を変更するべきかサイコロを振る
                        if( glyphIndices[i][k] != -1 && overwriteFlags[i][k] )
                        {
                            // Only glyphs flagged when written can change, each with changeRatio
                            // percent per frame: with overwriteRatio 30 and changeRatio 5, about
                            // 30% of glyphs flicker, each about once every 20 frames.
                            if( random.nextInt( 100 ) < changeRatio )
                            {
                                glyphIndices[i][k] = random.nextInt( characters.length( ) );
                            }
                        }
                    }
                    // マトリックスを更新し降りていく
                    headRow[i]++;
                    // The slot at headIndex holds the oldest glyph, so writing there makes it the
                    // new head and drops the old tail end as the drop moves down one row.
                    glyphIndices[i][headIndex[i]] = random.nextInt( characters.length( ) );
                    overwriteFlags[i][headIndex[i]] = random.nextInt( 100 ) < overwriteRatio;
                    headIndex[i] = ( headIndex[i] + 1 ) % dropLength[i];
                    // A drop retires once its head is more than its length past the last row: with
                    // rows 60 and length 10, it goes inactive when headRow reaches 71, when even
                    // its oldest glyph is off screen.
                    if( ( headRow[i] - dropLength[i] ) > rows )
                    {
                        // 画面下部を過ぎたドロップは扱わない
                        dropInactive[i] = true;
                        // Zeroing the length and index leaves the slot ready for the wake branch,
                        // which sets both again.
                        headIndex[i] = 0;
                        dropLength[i] = 0;
                    }
                }
            }
        }
    }

    @Override
    public void release( )
    {
        synchronized( this )
        {
            // After this, draw and drawFrame must not be called, since they use the paints and
            // random; super.release runs outside the lock.
            normalPaint = null;
            mirrorPaint = null;
            random = null;
        }
        super.release( );
    }
}
