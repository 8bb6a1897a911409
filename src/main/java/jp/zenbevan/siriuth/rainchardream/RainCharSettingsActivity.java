/*
 * Presents the settings screen for the falling-character display, keeping every control in step
 * with the app's default SharedPreferences. onCreate looks up each view, fills it from the stored
 * value (or a resource default), and only then registers this activity as the listener, so the
 * initial fill neither rewrites storage nor refreshes labels; it then refreshes all labels itself.
 * Seek bars refresh their label on every progress change but save only when the finger is
 * released, converting between bar progress and the stored scale (+1 for one-based values, ×10 for
 * the wait time). Toggle buttons and the blur-type radio group save immediately. The display-mode
 * switches save through saveBoolean, and applyDisplayEnabled ties the four dependent switches to
 * the enable switch. A banner ad is built in onCreate and follows the activity's pause, resume and
 * destroy.
 */
package jp.zenbevan.siriuth.rainchardream;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.zenbevan.siriuth.ads.AdHelper;

/**
 * 設定画面Activity
 */
public class RainCharSettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * SharedPreferences
	 */
	SharedPreferences preferences;

	/**
	 * ラベルのフォーマット
	 */
	protected final String labelFormat = "%d (%s)";
	/**
	 * 色のフォーマット
	 */
	protected final String colorFormat = "%d,%d,%d(%s)";

	/**
	 * サイズ
	 */
	TextView fontSizeText;
	/**
	 * サイズバー
	 */
	SeekBar fontSizeBar;
	/**
	 * 内側の余白
	 */
	TextView fontPaddingText;
	/**
	 * 内側の余白バー
	 */
	SeekBar fontPaddingBar;
	/**
	 * ぼかし
	 */
	TextView fontBlurText;
	/**
	 * ぼかしバー
	 */
	SeekBar fontBlurBar;
	/**
	 * ぼかしタイプグループ
	 */
	RadioGroup fontBlurGroup;
	/**
	 * ぼかしタイプ通常ボタン
	 */
	RadioButton fontBlurNormalButton;
	/**
	 * ぼかしタイプ内部削除ボタン
	 */
	RadioButton fontBlurSolidButton;
	/**
	 * 文字数
	 */
	TextView dropCountText;
	/**
	 * 文字数バー
	 */
	SeekBar dropCountBar;
	/**
	 * 奥行き
	 */
	TextView dropDepthText;
	/**
	 * 奥行きバー
	 */
	SeekBar dropDepthBar;
	/**
	 * 残光の残り方
	 */
	SeekBar traceLightBar;
	/**
	 * 残光の減衰効果説明
	 */
	TextView traceDeclineLabel, traceDeclineHint;
	/**
	 * 残光の減衰
	 */
	TextView traceDeclineText;
	/**
	 * 残光の減衰バー
	 */
	SeekBar traceDeclineBar;
	/**
	 * コンパクトモード
	 */
	TextView compactLabel, compactHint;
	/**
	 * コンパクトモード説明
	 */
	TextView compactText;
	/**
	 * コンパクトモードボタン
	 */
	ToggleButton compactToggle;
	/**
	 * 文字列の最大長
	 */
	TextView dropMaxLengthText, dropMaxLengthLabel;
	/**
	 * 文字列の最大長バー
	 */
	SeekBar dropMaxLengthBar;
	/**
	 * 英数をいれない
	 */
	ToggleButton symbol1Toggle;
	/**
	 * 記号をいれない
	 */
	ToggleButton symbol2Toggle;
	/**
	 * カタカナをいれない
	 */
	ToggleButton katakanaToggle;
	/**
	 * 文字変化頻度
	 */
	TextView changeRatioText, changeRatioLabel;
	/**
	 * 文字変化頻度バー
	 */
	SeekBar changeRatioBar;
	/**
	 * 文字上書き頻度
	 */
	TextView overwriteRatioText, overwriteRatioLabel;
	/**
	 * 文字上書き頻度バー
	 */
	SeekBar overwriteRatioBar;
	/**
	 * 同時表示文字数
	 */
	TextView maxDropPerLineText, maxDropPerLineLabel;
	/**
	 * 同時表示文字数バー
	 */
	SeekBar maxDropPerLineBar;
	/**
	 * 空き容量比
	 */
	TextView dropWakeRatioText, dropWakeRatioLabel;
	/**
	 * 空き容量比バー
	 */
	SeekBar dropWakeRatioBar;
	/**
	 * ステータス表示
	 */
	TextView showStatusText, showStatusLabel;
	/**
	 * ステータス表示ボタン
	 */
	ToggleButton showStatusToggle;
	/**
	 * テキストサンプル
	 */
	TextView dropColorSample, dropColorText;
	/**
	 * 色・赤
	 */
	SeekBar dropRedBar;
	/**
	 * 色・緑
	 */
	SeekBar dropGreenBar;
	/**
	 * 色・青
	 */
	SeekBar dropBlueBar;
	/**
	 * 残光サンプル
	 */
	TextView traceColorSample, traceColorText;
	/**
	 * 残光・赤
	 */
	SeekBar traceRedBar;
	/**
	 * 残光・緑
	 */
	SeekBar traceGreenBar;
	/**
	 * 残光・青
	 */
	SeekBar traceBlueBar;
	/**
	 * 描画間隔
	 */
	TextView waitText;
	/**
	 * 描画間隔
	 */
	SeekBar waitBar;

	/**
	 * データを送信していいかのフラグ
	 */
	private Boolean sendUseData = true;
	/**
	 * データを送信していいかチェックボックス
	 */
	CheckBox sendUseDataCheckBox;

	/**
	 * より省電力ラベル
	 */
	TextView morePowerSavingLabel;
	/**
	 * より省電力ヒント
	 */
	TextView morePowerSavingHint;
	/**
	 * より省電力現在の状態
	 */
	TextView morePowerSavingText;
	/**
	 * より省電力入力
	 */
	SeekBar morePowerSavingBar;

	/**
	 * 描画を有効化するモード
	 */
	protected String enableDisplayKey = "is_enable_display";
	/**
	 * 全画面表示
	 */
	protected String fullscreenKey = "is_fullscreen";
	/**
	 * ナビゲーションバーを隠す
	 */
	protected String hideNavigationBarKey = "is_hide_navigation_bar";
	/**
	 * 画面でき明るく
	 */
	protected String screenBrightKey = "is_screen_bright";
	/**
	 * 特殊対応モード
	 */
	protected String specialHandlingKey = "is_special_handling";

	/**
	 * 描画を有効化するスイッチ
	 */
	CompoundButton enableDisplaySwitch;
	/**
	 * 描画を有効化する説明
	 */
	TextView enableDisplayDescription;

	/**
	 * 全画面表示のスイッチ
	 */
	CompoundButton fullscreenSwitch;
	/**
	 * 全画面表示の説明
	 */
	TextView fullscreenDescription;

	/**
	 * ナビゲーションバーを無しにするするスイッチ
	 */
	CompoundButton hideNavigationBarSwitch;
	/**
	 * ナビゲーションバーを無しにするする説明
	 */
	TextView hideNavigationBarDescription;

	/**
	 * 常に画面を明るくするスイッチ
	 */
	CompoundButton screenBrightSwitch;
	/**
	 * 常に画面を明るくする説明
	 */
	TextView screenBrightDescription;

	/**
	 * 常に特殊対応モード
	 */
	CompoundButton specialHandlingSwitch;
	/**
	 * 常に特殊対応モードベ説明
	 */
	TextView specialHandlingDescription;

	/**
	 * 広告ビュー
	 */
	private AdView adView = null;
	/**
	 * 広告コンテナ
	 */
	private FrameLayout adContainer = null;

	/**
	 * より省電力モード時の入るタイムの表示文字列を取得します。
	 *
	 * @param enterTime 入るタイム (0と1の場合、特別に対応します。)
	 * @return 表示文字列
	 */
	protected String powerSavingTimeText(final int enterTime) {
		// Chooses one of three string resources by count: 0 uses a fixed text with no number, 1
		// formats the value with the singular resource, and any other value goes through the
		// general format. The result is placed inside description_more_power_saving_time by
		// updatePowerSavingText, so the bar's raw progress is shown without any offset.
		if (enterTime == 0) {
			return getString(R.string.description_more_power_saving_time_zero);
		} else if (enterTime == 1) {
			return String.format(getString(R.string.description_more_power_saving_time_one), enterTime);
		}
		return String.format(getString(R.string.description_more_power_saving_time_value), enterTime);
	}

	/**
	 * 落下文字数のテキストを更新します。
	 *
	 */
	protected void updateDropCountText() {
		// The bar is zero-based while the stored drop count starts at 1, so progress 0 shows "1
		// (label)" through labelFormat. onStopTrackingTouch adds the same 1 when saving, and
		// onCreate subtracts 1 when loading, so all three places must change together.
		dropCountText.setText(String.format(labelFormat, dropCountBar.getProgress() + 1,
				getString(R.string.LabelDropCountText)));
	}

	/**
	 * 各種設定を1つ更新します。
	 *
	 * @param aKey ストレージキー
	 * @param aValue 変更値
	 */
	protected void saveBoolean(final String aKey, final boolean aValue) {
		// Writes one boolean key through its own editor. apply() only exists from Gingerbread on,
		// so older platforms use the blocking commit(); newer ones queue the write and return at
		// once. Only the display-mode switches save through here; the other controls use their own
		// editors.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(aKey, aValue);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/**
	 * 描画モードの設定を更新する。無効にした場合は関連する設定を初期値に戻して保存する。
	 *
	 * @param aDisplayEnabled 有効かどうか
	 */
	public void applyDisplayEnabled(final boolean aDisplayEnabled) {
		// Stores the flag first, then enables or greys out the four dependent switches together
		// with their descriptions. It runs from onCreate with the stored state and from
		// onClickSwitchEnableDisplay after the user confirms or turns the mode off.
		saveBoolean(enableDisplayKey, aDisplayEnabled);

		fullscreenSwitch.setEnabled(aDisplayEnabled);
		fullscreenDescription.setEnabled(aDisplayEnabled);
		hideNavigationBarSwitch.setEnabled(aDisplayEnabled);
		hideNavigationBarDescription.setEnabled(aDisplayEnabled);
		screenBrightSwitch.setEnabled(aDisplayEnabled);
		screenBrightDescription.setEnabled(aDisplayEnabled);
		specialHandlingSwitch.setEnabled(aDisplayEnabled);
		specialHandlingDescription.setEnabled(aDisplayEnabled);

		// When disabled, the dependent switches go back to the same defaults onCreate uses for
		// missing keys (fullscreen on, the other three off), both on screen and in storage.
		// Because onCreate also calls this method, a stored disabled state rewrites these four
		// keys each time the screen opens.
		if (aDisplayEnabled == false) {
			fullscreenSwitch.setChecked(true);
			saveBoolean(fullscreenKey, true);
			hideNavigationBarSwitch.setChecked(false);
			saveBoolean(hideNavigationBarKey, false);
			screenBrightSwitch.setChecked(false);
			saveBoolean(screenBrightKey, false);
			specialHandlingSwitch.setChecked(false);
			saveBoolean(specialHandlingKey, false);
		}
	}

	/**
	 * フォントサイズのテキストを更新します。
	 *
	 */
	protected void updateFontSizeText() {
		// Same one-based offset as drop count: stored FontSize 12 loads as progress 11, and the
		// label shows "12 (label)".
		fontSizeText.setText(String.format(labelFormat, fontSizeBar.getProgress() + 1,
				getString(R.string.LabelFontSizeText)));
	}

	/**
	 * フォントの内部の空きサイズのテキストを更新します。
	 *
	 */
	protected void updateFontPaddingText() {
		// Padding, blur, depth, change ratio, overwrite ratio and trace decline show the raw
		// progress with no offset, and onStopTrackingTouch stores that same raw number.
		fontPaddingText.setText(String.format(labelFormat, fontPaddingBar.getProgress(),
				getString(R.string.LabelFontPaddingText)));
	}

	/**
	 * フォントのぼかしのテキストを更新します。
	 *
	 */
	protected void updateFontBlurText() {
		fontBlurText.setText(String.format(labelFormat, fontBlurBar.getProgress(),
				getString(R.string.LabelFontBlurText)));
	}

	/**
	 * 落下文字の奥行きのテキストを更新します。
	 *
	 */
	protected void updateDropDepthText() {
		dropDepthText.setText(String.format(labelFormat, dropDepthBar.getProgress(),
				getString(R.string.LabelDropDepthText)));
	}

	/**
	 * 落下文字の最大長のテキストを更新します。
	 *
	 */
	protected void updateDropMaxLengthText() {
		// One-based like drop count: progress 0 shows and saves a maximum length of 1.
		dropMaxLengthText.setText(String.format(labelFormat, dropMaxLengthBar.getProgress() + 1,
				getString(R.string.LabelDropMaxLengthText)));
	}

	/**
	 * 文字変化頻度のテキストを更新します。
	 *
	 */
	protected void updateChangeRatioText() {
		changeRatioText.setText(String.format(labelFormat, changeRatioBar.getProgress(),
				getString(R.string.LabelChangeRatioText)));
	}

	/**
	 * 文字上書き頻度のテキストを更新します。
	 *
	 */
	protected void updateOverwriteRatioText() {
		overwriteRatioText.setText(String.format(labelFormat, overwriteRatioBar.getProgress(),
				getString(R.string.LabelOverwriteRatioText)));
	}

	/**
	 * 同時出現文字数のテキストを更新します。
	 *
	 */
	protected void updateMaxDropPerLineText() {
		// One-based: progress 0 shows 1, matching the +1 in onStopTrackingTouch and the -1 in
		// onCreate.
		maxDropPerLineText.setText(String.format(labelFormat, maxDropPerLineBar.getProgress() + 1,
				getString(R.string.LabelMaxDropPerLineText)));
	}

	/**
	 * 空き確率割合のテキストを更新します。
	 *
	 */
	protected void updateDropWakeRatioText() {
		// One-based as well; progress 4 shows and saves 5.
		dropWakeRatioText.setText(String.format(labelFormat, dropWakeRatioBar.getProgress() + 1,
				getString(R.string.LabelDropWakeRatioText)));
	}

	/**
	 * 残光の減衰レベルのテキストを更新します。
	 *
	 */
	protected void updateTraceDeclineText() {
		// Raw progress, matching the unconverted TraceDecline value saved on release.
		traceDeclineText.setText(String.format(labelFormat, traceDeclineBar.getProgress(),
				getString(R.string.LabelTraceDeclineText)));
	}

	/**
	 * 描画間隔のテキストを更新します。
	 *
	 */
	protected void updateWaitText() {
		// The wait bar moves in steps of 10: progress 5 shows 50, and onStopTrackingTouch saves
		// 50. Loading divides the stored value by 10 with integer division, so a stored 35 shows
		// as progress 3 and is saved as 30 after the next release.
		waitText.setText(String.format(labelFormat, waitBar.getProgress() * 10, getString(R.string.LabelWaitText)));
	}

	/**
	 * 文字色の設定を更新します。
	 *
	 */
	protected void updateDropColorText() {
		// The three bars' progress values become the red, green and blue components directly. The
		// sample text is recoloured first so the preview matches the numbers, which are then shown
		// as, for example, "0,255,0(label)" through colorFormat.
		dropColorSample.setTextColor(Color.rgb(dropRedBar.getProgress(), dropGreenBar.getProgress(),
				dropBlueBar.getProgress()));

		// テキスト
		dropColorText.setText(String.format(colorFormat, dropRedBar.getProgress(), dropGreenBar.getProgress(),
				dropBlueBar.getProgress(), getString(R.string.LabelDropColorText)));
	}

	/**
	 * 残光色の設定を更新します。
	 *
	 */
	protected void updateTraceColorText() {
		// Same as the drop colour but for the three trace bars, so either preview can be adjusted
		// without affecting the other.
		traceColorSample.setTextColor(Color.rgb(traceRedBar.getProgress(), traceGreenBar.getProgress(),
				traceBlueBar.getProgress()));

		// テキスト
		traceColorText.setText(String.format(colorFormat, traceRedBar.getProgress(), traceGreenBar.getProgress(),
				traceBlueBar.getProgress(), getString(R.string.LabelTraceColorText)));
	}

	/**
	 * より省電力モード時間のテキストを更新します。
	 *
	 */
	protected void updatePowerSavingText() {
		// Formats twice: the inner text comes from powerSavingTimeText for the current progress,
		// and it is then placed into the outer description resource.
		morePowerSavingText.setText(String.format(getString(R.string.description_more_power_saving_time),
				powerSavingTimeText(morePowerSavingBar.getProgress())));
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Handles the five toggle buttons registered in onCreate. Each id is mapped to its storage
		// key and the new checked state is put right away. An id not listed puts nothing. The
		// display-mode switches are not registered here; they save through the onClickSwitch
		// methods.
		final SharedPreferences.Editor editor = preferences.edit();
		String key = "";
		switch (buttonView.getId()) {
		case R.id.toggleButtonCompact: // コンパクトモード
			key = "is_compact";
			editor.putBoolean(key, isChecked);
			break;
		case R.id.toggleButtonIsSymbol1: // 英数をいれない
			key = "IsSymbol1";
			editor.putBoolean(key, isChecked);
			break;
		case R.id.toggleButtonIsSymbol2: // 記号をいれない
			key = "IsSymbol2";
			editor.putBoolean(key, isChecked);
			break;
		case R.id.toggleButtonIsKatakana: // カタカナをいれない
			key = "IsKatakana";
			editor.putBoolean(key, isChecked);
			break;
		case R.id.toggleButtonShowStatus: // ステータスを表示する
			key = "IsShowStatus";
			editor.putBoolean(key, isChecked);
			break;
		}
		// Uses apply() with no platform version check, unlike saveBoolean.
		editor.apply();
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		// Stores 1 when the Normal button is checked and 0 for any other id, including Solid.
		// onCreate reads 1 as Normal and anything else as Solid, so the two mappings stay
		// consistent.
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("FontBlurType", checkedId == R.id.radioButtonFontBlurNormal ? 1 : 0);
		editor.apply();
	}

	/**
	 * 描画有効スイッチをクリックします。
	 *
	 * @param view View
	 */
	public void onClickSwitchEnableDisplay(final View view) {
		// By the time this runs the click has already flipped the switch, so isChecked is the
		// state the user asked for.
		final boolean isChecked = enableDisplaySwitch.isChecked();
		// The switch is turned back off at once so it shows on only after confirmation. If the
		// dialog is dismissed with the negative button, whose listener is null, the switch stays
		// off and nothing is stored.
		enableDisplaySwitch.setChecked(false);
		if (isChecked) {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.dialog_title_enable_display))
					.setMessage(getResources().getString(R.string.dialog_message_enable_display))
					.setPositiveButton(getResources().getString(R.string.dialog_positive_enable_display),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									// Saves the flag and enables the dependent switches before the
									// enable switch itself is shown as checked.
									applyDisplayEnabled(true);
									enableDisplaySwitch.setChecked(true);
								}
							})
					.setNegativeButton(getResources().getString(R.string.dialog_negative_enable_display), null).show();
		} else {
			// Turning the mode off needs no confirmation; the dependent switches are reset and
			// saved at once.
			applyDisplayEnabled(false);
		}
	}

	/**
	 * フルスクリーン設定スイッチをクリックします。
	 *
	 * @param view View
	 */
	public void onClickSwitchFullscreen(final View view) {
		// Reads the already-toggled state from the field and saves it; the View argument is not
		// used. The next three handlers work the same way for their own keys.
		final boolean isChecked = fullscreenSwitch.isChecked();
		saveBoolean(fullscreenKey, isChecked);
	}

	/**
	 * ナビゲーションバーを隠すスイッチをクリックします。
	 *
	 * @param view View
	 */
	public void onClickSwitchHideNavigationBar(final View view) {
		final boolean isChecked = hideNavigationBarSwitch.isChecked();
		// Saved under hideNavigationBarKey, which onCreate reads with a default of false.
		saveBoolean(hideNavigationBarKey, isChecked);
	}

	/**
	 * 画面を明るくするスイッチをクリックします。
	 *
	 * @param view View
	 */
	public void onClickSwitchScreenBright(final View view) {
		final boolean isChecked = screenBrightSwitch.isChecked();
		// Saved under screenBrightKey, default false on load.
		saveBoolean(screenBrightKey, isChecked);
	}

	/**
	 * 特殊対応する設定スイッチをクリックします。
	 *
	 * @param view View
	 */
	public void onClickSwitchSpecialHandling(final View view) {
		final boolean isChecked = specialHandlingSwitch.isChecked();
		// Saved under specialHandlingKey, default false on load.
		saveBoolean(specialHandlingKey, isChecked);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The ads SDK is initialised before the layout and the AdView are created later in this
		// method.
		AdHelper.initializeAds(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

		setContentView(R.layout.activity_rain_char_settings);
		// getActionBar can return null depending on the theme, so the Up setup is guarded; presses
		// on Up reach onOptionsItemSelected as android.R.id.home.
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// SharedPreferences（設定保存ストレージ）の取得
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// Defaults to true when the key has never been written; the check box below shows this
		// value.
		sendUseData = preferences.getBoolean("IsSendUseData", true);

		// レイアウトから各コントロールの取得
		fontSizeText = (TextView) findViewById(R.id.textViewLabelFontSizeText);
		fontSizeBar = (SeekBar) findViewById(R.id.seekBarFontSize);
		fontPaddingText = (TextView) findViewById(R.id.textViewLabelFontPaddingText);
		fontPaddingBar = (SeekBar) findViewById(R.id.seekBarFontPadding);
		fontBlurText = (TextView) findViewById(R.id.textViewLabelFontBlurText);
		fontBlurBar = (SeekBar) findViewById(R.id.seekBarFontBlur);
		fontBlurGroup = (RadioGroup) findViewById(R.id.radioGroupFontBlur);
		fontBlurNormalButton = (RadioButton) findViewById(R.id.radioButtonFontBlurNormal);
		fontBlurSolidButton = (RadioButton) findViewById(R.id.radioButtonFontBlurSolid);
		dropCountText = (TextView) findViewById(R.id.textViewLabelDropCountText);
		dropCountBar = (SeekBar) findViewById(R.id.seekBarDropCount);
		dropDepthText = (TextView) findViewById(R.id.textViewLabelDropDepthText);
		dropDepthBar = (SeekBar) findViewById(R.id.seekBarDropDepth);
		traceLightBar = (SeekBar) findViewById(R.id.seekBarTraceLight);
		traceDeclineLabel = (TextView) findViewById(R.id.textViewLabelTraceDecline);
		traceDeclineHint = (TextView) findViewById(R.id.textViewLabelTraceDeclineHint);
		traceDeclineText = (TextView) findViewById(R.id.textViewLabelTraceDeclineText);
		traceDeclineBar = (SeekBar) findViewById(R.id.seekBarTraceDecline);
		compactLabel = (TextView) findViewById(R.id.textViewLabelCompact);
		compactText = (TextView) findViewById(R.id.textViewLabelCompactText);
		compactHint = (TextView) findViewById(R.id.textViewLabelCompactHint);
		compactToggle = (ToggleButton) findViewById(R.id.toggleButtonCompact);
		symbol1Toggle = (ToggleButton) findViewById(R.id.toggleButtonIsSymbol1);
		symbol2Toggle = (ToggleButton) findViewById(R.id.toggleButtonIsSymbol2);
		katakanaToggle = (ToggleButton) findViewById(R.id.toggleButtonIsKatakana);
		dropMaxLengthLabel = (TextView) findViewById(R.id.textViewLabelDropMaxLength);
		dropMaxLengthText = (TextView) findViewById(R.id.textViewLabelDropMaxLengthText);
		dropMaxLengthBar = (SeekBar) findViewById(R.id.seekBarDropMaxLength);
		changeRatioLabel = (TextView) findViewById(R.id.textViewLabelChangeRatio);
		changeRatioText = (TextView) findViewById(R.id.textViewLabelChangeRatioText);
		changeRatioBar = (SeekBar) findViewById(R.id.seekBarChangeRatio);
		overwriteRatioLabel = (TextView) findViewById(R.id.textViewLabelOverwriteRatio);
		overwriteRatioText = (TextView) findViewById(R.id.textViewLabelOverwriteRatioText);
		overwriteRatioBar = (SeekBar) findViewById(R.id.seekBarOverwriteRatio);
		maxDropPerLineLabel = (TextView) findViewById(R.id.textViewLabelMaxDropPerLine);
		maxDropPerLineText = (TextView) findViewById(R.id.textViewLabelMaxDropPerLineText);
		maxDropPerLineBar = (SeekBar) findViewById(R.id.seekBarMaxDropPerLine);
		dropWakeRatioLabel = (TextView) findViewById(R.id.textViewLabelDropWakeRatio);
		dropWakeRatioText = (TextView) findViewById(R.id.textViewLabelDropWakeRatioText);
		dropWakeRatioBar = (SeekBar) findViewById(R.id.seekBarDropWakeRatio);
		showStatusLabel = (TextView) findViewById(R.id.textViewLabelShowStatus);
		showStatusText = (TextView) findViewById(R.id.textViewLabelShowStatusText);
		showStatusToggle = (ToggleButton) findViewById(R.id.toggleButtonShowStatus);
		dropColorSample = (TextView) findViewById(R.id.textViewLabelDropColorSample);
		dropColorText = (TextView) findViewById(R.id.textViewLabelDropColorText);
		dropRedBar = (SeekBar) findViewById(R.id.seekBarDropRed);
		dropGreenBar = (SeekBar) findViewById(R.id.seekBarDropGreen);
		dropBlueBar = (SeekBar) findViewById(R.id.seekBarDropBlue);
		traceColorSample = (TextView) findViewById(R.id.textViewLabelTraceColorSample);
		traceColorText = (TextView) findViewById(R.id.textViewLabelTraceColorText);
		traceRedBar = (SeekBar) findViewById(R.id.seekBarTraceRed);
		traceGreenBar = (SeekBar) findViewById(R.id.seekBarTraceGreen);
		traceBlueBar = (SeekBar) findViewById(R.id.seekBarTraceBlue);
		waitText = (TextView) findViewById(R.id.textViewLabelWaitText);
		waitBar = (SeekBar) findViewById(R.id.seekBarWait);
		sendUseDataCheckBox = (CheckBox) findViewById(R.id.checkBoxSendUseData);
		morePowerSavingLabel = (TextView) findViewById(R.id.textViewLabelMorePowerSavingTime);
		morePowerSavingHint = (TextView) findViewById(R.id.textViewHintMorePowerSavingTime);
		morePowerSavingText = (TextView) findViewById(R.id.textViewMorePowerSavingTime);
		morePowerSavingBar = (SeekBar) findViewById(R.id.seekBarMorePowerSavingTime);

		// These five are typed as CompoundButton; only isChecked, setChecked and setEnabled are
		// used on them.
		enableDisplaySwitch = (CompoundButton) findViewById(R.id.switchEnableDisplay);
		enableDisplayDescription = (TextView) findViewById(R.id.textViewDescriptionEnableDisplay);
		fullscreenSwitch = (CompoundButton) findViewById(R.id.switchFullscreen);
		fullscreenDescription = (TextView) findViewById(R.id.textViewDescriptionFullscreen);
		hideNavigationBarSwitch = (CompoundButton) findViewById(R.id.switchHideNavigationBar);
		hideNavigationBarDescription = (TextView) findViewById(R.id.textViewDescriptionHideNavigationBar);
		screenBrightSwitch = (CompoundButton) findViewById(R.id.switchScreenBright);
		screenBrightDescription = (TextView) findViewById(R.id.textViewDescriptionScreenBright);
		specialHandlingSwitch = (CompoundButton) findViewById(R.id.switchSpecialHandling);
		specialHandlingDescription = (TextView) findViewById(R.id.textViewDescriptionSpecialHandling);

		// 各コントロールのステータス・最新に更新
		final Resources res = getResources();
		fontSizeBar.setProgress(preferences.getInt("FontSize", res.getInteger(R.integer.font_size)) - 1);
		fontPaddingBar.setProgress(preferences.getInt("FontPadding", res.getInteger(R.integer.font_padding)));
		fontBlurBar.setProgress(preferences.getInt("FontBlur", res.getInteger(R.integer.font_blur)));
		final int fontBlurType = preferences.getInt("FontBlurType", res.getInteger(R.integer.font_blur_type));
		// 1 selects Normal and any other stored value selects Solid, mirroring the radio group
		// handler.
		if (fontBlurType == 1) {
			fontBlurGroup.check(R.id.radioButtonFontBlurNormal);
		} else {
			fontBlurGroup.check(R.id.radioButtonFontBlurSolid);
		}
		dropCountBar.setProgress(preferences.getInt("DropCount", res.getInteger(R.integer.drop_count)) - 1);
		dropDepthBar.setProgress(preferences.getInt("DropDepth", res.getInteger(R.integer.drop_depth)));
		traceLightBar.setProgress(preferences.getInt("TraceLight", res.getInteger(R.integer.trace_light)));
		traceDeclineBar.setProgress(preferences.getInt("TraceDecline", res.getInteger(R.integer.trace_decline)));
		// Integer division by 10 reverses the ×10 applied on save.
		waitBar.setProgress(preferences.getInt("Wait", res.getInteger(R.integer.wait)) / 10);
		compactToggle.setChecked(preferences.getBoolean("is_compact", res.getBoolean(R.bool.is_compact)));
		dropMaxLengthBar.setProgress(preferences.getInt("DropMaxLength", res.getInteger(R.integer.drop_max_length)) - 1);
		symbol1Toggle.setChecked(preferences.getBoolean("IsSymbol1", res.getBoolean(R.bool.is_symbol1)));
		symbol2Toggle.setChecked(preferences.getBoolean("IsSymbol2", res.getBoolean(R.bool.is_symbol2)));
		katakanaToggle.setChecked(preferences.getBoolean("IsKatakana", res.getBoolean(R.bool.is_katakana)));
		changeRatioBar.setProgress(preferences.getInt("ChangeRatio", res.getInteger(R.integer.change_ratio)));
		overwriteRatioBar.setProgress(preferences.getInt("OverwriteRatio", res.getInteger(R.integer.overwrite_ratio)));
		maxDropPerLineBar.setProgress(preferences.getInt("MaxDropPerLine", res.getInteger(R.integer.max_drop_per_line))
				- 1);
		dropWakeRatioBar.setProgress(preferences.getInt("DropWakeRatio", res.getInteger(R.integer.drop_wake_ratio)) - 1);
		showStatusToggle.setChecked(preferences.getBoolean("IsShowStatus", res.getBoolean(R.bool.is_show_status)));
		dropRedBar.setProgress(preferences.getInt("DropRed", res.getInteger(R.integer.drop_red)));
		dropGreenBar.setProgress(preferences.getInt("DropGreen", res.getInteger(R.integer.drop_green)));
		dropBlueBar.setProgress(preferences.getInt("DropBlue", res.getInteger(R.integer.drop_blue)));
		traceRedBar.setProgress(preferences.getInt("TraceRed", res.getInteger(R.integer.trace_red)));
		traceGreenBar.setProgress(preferences.getInt("TraceGreen", res.getInteger(R.integer.trace_green)));
		traceBlueBar.setProgress(preferences.getInt("TraceBlue", res.getInteger(R.integer.trace_blue)));
		// This key has no resource default; 0 is used, so the label shows the zero text until a
		// value is saved.
		morePowerSavingBar.setProgress(preferences.getInt("more_power_saving_time", 0));

		// Defaults here match the values applyDisplayEnabled(false) resets to: display off,
		// fullscreen on, the rest off.
		enableDisplaySwitch.setChecked(preferences.getBoolean(enableDisplayKey, false));
		fullscreenSwitch.setChecked(preferences.getBoolean(fullscreenKey, true));
		hideNavigationBarSwitch.setChecked(preferences.getBoolean(hideNavigationBarKey, false));
		screenBrightSwitch.setChecked(preferences.getBoolean(screenBrightKey, false));
		specialHandlingSwitch.setChecked(preferences.getBoolean(specialHandlingKey, false));

		sendUseDataCheckBox.setChecked(sendUseData);

		// Must follow loading of the enable switch so the dependent switches are enabled or greyed
		// out to match. When display is off it also saves the reset defaults.
		applyDisplayEnabled(enableDisplaySwitch.isChecked());

		// 広告を作成
		adView = new AdView(getApplicationContext());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// 広告コンテナを取得して、広告を追加する
		adContainer = (FrameLayout) findViewById(R.id.adContainer);
		adContainer.addView(adView); // 広告を追加

		// リクエスト作成
		final AdRequest adRequest = AdHelper.buildAdRequest();

		// Loading starts only after the view is in the container; onPause, onResume and onDestroy
		// manage it afterwards.
		adView.loadAd(adRequest);

		// リスナーの設定
		fontSizeBar.setOnSeekBarChangeListener(this);
		fontPaddingBar.setOnSeekBarChangeListener(this);
		fontBlurBar.setOnSeekBarChangeListener(this);
		dropCountBar.setOnSeekBarChangeListener(this);
		dropDepthBar.setOnSeekBarChangeListener(this);
		traceLightBar.setOnSeekBarChangeListener(this);
		dropMaxLengthBar.setOnSeekBarChangeListener(this);
		changeRatioBar.setOnSeekBarChangeListener(this);
		overwriteRatioBar.setOnSeekBarChangeListener(this);
		maxDropPerLineBar.setOnSeekBarChangeListener(this);
		dropWakeRatioBar.setOnSeekBarChangeListener(this);
		dropRedBar.setOnSeekBarChangeListener(this);
		dropGreenBar.setOnSeekBarChangeListener(this);
		dropBlueBar.setOnSeekBarChangeListener(this);
		traceRedBar.setOnSeekBarChangeListener(this);
		traceGreenBar.setOnSeekBarChangeListener(this);
		traceBlueBar.setOnSeekBarChangeListener(this);
		traceDeclineBar.setOnSeekBarChangeListener(this);
		waitBar.setOnSeekBarChangeListener(this);
		fontBlurGroup.setOnCheckedChangeListener(this);
		symbol1Toggle.setOnCheckedChangeListener(this);
		symbol2Toggle.setOnCheckedChangeListener(this);
		katakanaToggle.setOnCheckedChangeListener(this);
		showStatusToggle.setOnCheckedChangeListener(this);
		compactToggle.setOnCheckedChangeListener(this);
		// The power-saving bar is the last bar registered; its label updates live and its value is
		// saved on release like the others.
		morePowerSavingBar.setOnSeekBarChangeListener(this);

		sendUseDataCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final boolean checked = ((CheckBox) v).isChecked();
				final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).edit();
				editor.putBoolean("IsSendUseData", checked);
				editor.apply();
				sendUseData = checked;
			}
		});

		// テキストの更新
		updateFontSizeText();
		// All labels are refreshed by hand because no progress callbacks fired while the bars were
		// being filled.
		updateFontPaddingText();
		updateFontBlurText();
		updateDropCountText();
		updateDropDepthText();
		updateDropMaxLengthText();
		updateChangeRatioText();
		updateOverwriteRatioText();
		updateMaxDropPerLineText();
		updateDropWakeRatioText();
		updateTraceDeclineText();
		updateWaitText();
		updateDropColorText();
		updateTraceColorText();
		updatePowerSavingText();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returns true without adding any items; only the Up button from the action bar setup is
		// offered.
		return true;
	}

	@Override
	public void onDestroy() {
		// リスナーの解除
		fontSizeBar.setOnSeekBarChangeListener(null);
		// Listeners are detached before the views and preferences are released below.
		fontPaddingBar.setOnSeekBarChangeListener(null);
		fontBlurBar.setOnSeekBarChangeListener(null);
		dropCountBar.setOnSeekBarChangeListener(null);
		dropDepthBar.setOnSeekBarChangeListener(null);
		traceLightBar.setOnSeekBarChangeListener(null);
		dropMaxLengthBar.setOnSeekBarChangeListener(null);
		changeRatioBar.setOnSeekBarChangeListener(null);
		overwriteRatioBar.setOnSeekBarChangeListener(null);
		maxDropPerLineBar.setOnSeekBarChangeListener(null);
		dropWakeRatioBar.setOnSeekBarChangeListener(null);
		dropRedBar.setOnSeekBarChangeListener(null);
		dropGreenBar.setOnSeekBarChangeListener(null);
		dropBlueBar.setOnSeekBarChangeListener(null);
		traceRedBar.setOnSeekBarChangeListener(null);
		traceGreenBar.setOnSeekBarChangeListener(null);
		traceBlueBar.setOnSeekBarChangeListener(null);
		traceDeclineBar.setOnSeekBarChangeListener(null);
		waitBar.setOnSeekBarChangeListener(null);
		fontBlurGroup.setOnCheckedChangeListener(null);
		symbol1Toggle.setOnCheckedChangeListener(null);
		symbol2Toggle.setOnCheckedChangeListener(null);
		katakanaToggle.setOnCheckedChangeListener(null);
		showStatusToggle.setOnCheckedChangeListener(null);
		compactToggle.setOnCheckedChangeListener(null);

		// The AdView is taken out of its container, its listener cleared and then destroyed; the
		// null check covers a destroy before the ad was created.
		if (adView != null) {
			adContainer.removeView(adView);
			adView.setAdListener(null);
			adView.destroy();
			adView = null;
		}
		adContainer = null;
		preferences = null;

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Up(ホーム)ボタンで画面を閉じる
		if (item.getItemId() == android.R.id.home) {
			// Up closes this screen instead of navigating to a parent.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// The ad is paused before the activity itself pauses.
		if (adView != null) {
			adView.pause();
		}

		super.onPause();
	}

	/**
	 * バーの値が変更された際、文字更新を行う。
	 *
	 * パラメーターは無視する。
	 *
	 * @param seekBar
	 *            変更されたバー
	 * @param progress
	 *            変更後の値
	 * @param fromUser
	 *            ユーザーによるものかどうか
	 */
	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Runs for user drags and for any programmatic progress change after listeners are
		// attached. The progress and fromUser arguments are ignored; each update method reads its
		// bars directly, so this only refreshes text and never saves.
		switch (seekBar.getId()) {
		case R.id.seekBarFontSize:
			updateFontSizeText();
			break;
		case R.id.seekBarFontPadding:
			updateFontPaddingText();
			break;
		case R.id.seekBarFontBlur:
			updateFontBlurText();
			break;
		case R.id.seekBarDropCount:
			updateDropCountText();
			break;
		case R.id.seekBarDropDepth:
			updateDropDepthText();
			break;
		case R.id.seekBarTraceLight:
			// The trace light bar has no value label on this screen; its value is only saved on
			// release.
			break;
		case R.id.seekBarTraceDecline:
			updateTraceDeclineText();
			break;
		case R.id.seekBarWait:
			updateWaitText();
			break;
		case R.id.seekBarDropMaxLength:
			updateDropMaxLengthText();
			break;
		case R.id.seekBarChangeRatio:
			updateChangeRatioText();
			break;
		case R.id.seekBarOverwriteRatio:
			updateOverwriteRatioText();
			break;
		case R.id.seekBarMaxDropPerLine:
			updateMaxDropPerLineText();
			break;
		case R.id.seekBarDropWakeRatio:
			updateDropWakeRatioText();
			break;
		case R.id.seekBarDropRed:
		// A change to any one channel redraws the whole sample and its three numbers.
		case R.id.seekBarDropGreen:
		case R.id.seekBarDropBlue:
			updateDropColorText();
			break;
		case R.id.seekBarTraceRed:
		case R.id.seekBarTraceGreen:
		case R.id.seekBarTraceBlue:
			updateTraceColorText();
			break;
		case R.id.seekBarMorePowerSavingTime:
			updatePowerSavingText();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adView != null) {
			// The ad is resumed after the activity has resumed.
			adView.resume();
		}
	}

	@Override
	public void onStart() {
		// Only passes through to the platform; no state of this screen is handled here.
		super.onStart();
	}

	/**
	 * バーのトラッキング開始時何もしない。
	 *
	 * @param seekBar
	 *            変更対象のシークバー
	 */
	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		// 何もしない。
	}

	@Override
	public void onStop() {
		// Only passes through to the platform; saving happens per control, not at stop.
		super.onStop();
	}

	/**
	 * バーのトラッキング終了時、変更された設定を保存する。
	 *
	 * @param seekBar
	 *            変更対象のシークバー
	 */
	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		// Saves the released bar's value, converting progress back to the stored scale: +1 for
		// one-based values, ×10 for the wait time, the raw value otherwise, which reverses the
		// conversions in onCreate. Example: releasing the wait bar at 7 stores Wait = 70, and
		// releasing the font size bar at 0 stores FontSize = 1.
		int newValue = 0;
		String key = "";
		final SharedPreferences.Editor editor = preferences.edit();
		// 各値の更新
		switch (seekBar.getId()) {
		case R.id.seekBarFontSize:
			key = "FontSize";
			newValue = seekBar.getProgress() + 1;
			break;
		case R.id.seekBarFontPadding:
			key = "FontPadding";
			newValue = seekBar.getProgress();
			break;
		case R.id.seekBarFontBlur:
			key = "FontBlur";
			newValue = seekBar.getProgress();
			break;
		case R.id.seekBarDropCount:
			key = "DropCount";
			newValue = seekBar.getProgress() + 1;
			break;
		case R.id.seekBarDropDepth:
			key = "DropDepth";
			newValue = seekBar.getProgress();
			break;
		case R.id.seekBarTraceLight:
			key = "TraceLight";
			newValue = seekBar.getProgress();
			break;
		case R.id.seekBarTraceDecline:
			key = "TraceDecline";
			newValue = seekBar.getProgress();
			break;
		case R.id.seekBarWait:
			key = "Wait";
			newValue = seekBar.getProgress() * 10;
			break;
		case R.id.seekBarDropMaxLength:
			key = "DropMaxLength";
			newValue = seekBar.getProgress() + 1;
			break;
		case R.id.seekBarChangeRatio:
			key = "ChangeRatio";
			newValue = seekBar.getProgress();
			break;
		case R.id.seekBarOverwriteRatio:
			key = "OverwriteRatio";
			newValue = seekBar.getProgress();
			break;
		case R.id.seekBarMaxDropPerLine:
			key = "MaxDropPerLine";
			newValue = seekBar.getProgress() + 1;
			break;
		case R.id.seekBarDropWakeRatio:
			key = "DropWakeRatio";
			newValue = seekBar.getProgress() + 1;
			break;
		case R.id.seekBarDropRed:
			key = "DropRed";
			newValue = seekBar.getProgress();
			break;
		case R.id.seekBarDropGreen:
			key = "DropGreen";
			newValue = seekBar.getProgress();
			break;
		case R.id.seekBarDropBlue:
			key = "DropBlue";
			newValue = seekBar.getProgress();
			break;
		case R.id.seekBarTraceRed:
			key = "TraceRed";
			newValue = seekBar.getProgress();
			break;
		case R.id.seekBarTraceGreen:
			key = "TraceGreen";
			newValue = seekBar.getProgress();
			break;
		case R.id.seekBarTraceBlue:
			key = "TraceBlue";
			newValue = seekBar.getProgress();
			break;

		case R.id.seekBarMorePowerSavingTime:
			key = "more_power_saving_time";
			newValue = seekBar.getProgress();
			break;
		}

		// An empty key means the bar was not listed above, so nothing is put.
		if (key.length() > 0) {
			editor.putInt(key, newValue);
		}
		// After saving, onProgressChanged is reused to redraw the label; its progress and fromUser
		// arguments are ignored, so 0 and false serve only as fillers.
		editor.apply();

		// テキストの再描画。
		onProgressChanged(seekBar, 0, false);
	}

}
