/*
 * Drives the rain-character settings screens under Robolectric and checks both what their widgets
 * show and what they write to the app's default SharedPreferences. Each test starts a screen with
 * Robolectric.setupActivity, sometimes after seeding preferences first, then acts on views by id
 * and reads back the widgets and the stored keys. Seek bars are moved through release, which
 * stands in for a drag that ends. Dialog answers need the main looper idled before their effects
 * appear. The last two tests cover the second screen and the dream metadata that links each screen
 * saver to its settings screen.
 */
package jp.zenbevan.siriuth.rainchardream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RainCharSettingsActivityTest {
    /**
     * The tests seed and read this store, and they expect the activity to use the same one;
     * Robolectric resets application state between tests, so each test starts with no stored keys.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(RainCharSettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Moves a bar as a user drag would: setProgress reports the change with fromUser false, and
     * then the listener that the shadow recorded is told that tracking stopped, as when a finger
     * lifts.
     */
    private static void release(RainCharSettingsActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void opensWithStoredValuesOrResourceDefaults() {
        // FontBlurType 0 is expected to select the solid radio button, and more_power_saving_time
        // 1 to read in the singular ("1 minute").
        preferences().edit().putInt("FontSize", 30).putInt("FontBlurType", 0).putBoolean("IsKatakana", false)
                .putInt("more_power_saving_time", 1).commit();
        RainCharSettingsActivity activity = Robolectric.setupActivity(RainCharSettingsActivity.class);

        // The bar's progress is one below the stored size: 30 shows as 29, and release at 19 in
        // the next test saves 20.
        assertEquals(29, ((SeekBar) activity.findViewById(R.id.seekBarFontSize)).getProgress());
        assertEquals("30 (font size)", text(activity, R.id.textViewLabelFontSizeText));
        // No drop count or wait is stored here, so these labels come from the defaults, 200 drops
        // and 50 ms.
        assertEquals("200 (drops)", text(activity, R.id.textViewLabelDropCountText));
        assertEquals("50 (ms per frame)", text(activity, R.id.textViewLabelWaitText));
        assertEquals(R.id.radioButtonFontBlurSolid,
                ((RadioGroup) activity.findViewById(R.id.radioGroupFontBlur)).getCheckedRadioButtonId());
        assertFalse(((CompoundButton) activity.findViewById(R.id.toggleButtonIsKatakana)).isChecked());
        // Nothing is stored for IsSymbol1, so its default is on.
        assertTrue(((CompoundButton) activity.findViewById(R.id.toggleButtonIsSymbol1)).isChecked());
        assertEquals("Ends: after 1 minute", text(activity, R.id.textViewMorePowerSavingTime));
        // is_enable_display is unset and so reads false, which keeps the display-dependent
        // switches disabled.
        assertFalse(activity.findViewById(R.id.switchFullscreen).isEnabled());
        // This bar is hidden on this screen but shown on the M screen.
        assertEquals(View.GONE, activity.findViewById(R.id.seekBarDropMaxLength).getVisibility());
    }

    @Test
    public void releasedBarsSaveWithTheScreensRules() {
        RainCharSettingsActivity activity = Robolectric.setupActivity(RainCharSettingsActivity.class);

        release(activity, R.id.seekBarFontSize, 19);
        release(activity, R.id.seekBarFontPadding, 5);
        release(activity, R.id.seekBarWait, 7);
        assertEquals(20, preferences().getInt("FontSize", 0));
        assertEquals(5, preferences().getInt("FontPadding", 0));
        // The wait bar counts in tens: progress 7 saves 70, while the padding bar saves its
        // progress unchanged (5 saves 5).
        assertEquals(70, preferences().getInt("Wait", 0));
        assertEquals("70 (ms per frame)", text(activity, R.id.textViewLabelWaitText));
    }

    @Test
    public void colourSamplesAndPowerSavingTextFollowTheirBars() {
        RainCharSettingsActivity activity = Robolectric.setupActivity(RainCharSettingsActivity.class);

        release(activity, R.id.seekBarDropRed, 255);
        release(activity, R.id.seekBarDropGreen, 0);
        release(activity, R.id.seekBarDropBlue, 10);
        assertEquals(Color.rgb(255, 0, 10),
                ((TextView) activity.findViewById(R.id.textViewLabelDropColorSample)).getCurrentTextColor());
        // The label joins the three channels with commas and puts no space before the suffix.
        assertEquals("255,0,10(drop colour)", text(activity, R.id.textViewLabelDropColorText));

        // With nothing stored, the power-saving label reads "never"; after release at 5, the value
        // 5 is saved as minutes.
        assertEquals("Ends: never", text(activity, R.id.textViewMorePowerSavingTime));
        release(activity, R.id.seekBarMorePowerSavingTime, 5);
        assertEquals("Ends: after 5 minutes", text(activity, R.id.textViewMorePowerSavingTime));
        assertEquals(5, preferences().getInt("more_power_saving_time", 0));
    }

    @Test
    public void toggleBlurTypeAndUseDataBoxSaveOnChange() {
        RainCharSettingsActivity activity = Robolectric.setupActivity(RainCharSettingsActivity.class);

        activity.findViewById(R.id.toggleButtonCompact).performClick();
        ((RadioGroup) activity.findViewById(R.id.radioGroupFontBlur)).check(R.id.radioButtonFontBlurSolid);
        // The send-use-data box starts checked, so one click clears it and saves false.
        activity.findViewById(R.id.checkBoxSendUseData).performClick();
        assertTrue(preferences().getBoolean("is_compact", false));
        assertEquals(0, preferences().getInt("FontBlurType", 1));
        assertFalse(preferences().getBoolean("IsSendUseData", true));
    }

    @Test
    public void upClosesTheScreen() {
        RainCharSettingsActivity activity = Robolectric.setupActivity(RainCharSettingsActivity.class);
        // Simulates the action-bar Up item, which is expected to finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enablingDisplayAsksFirstAndOnlyYesSavesIt() {
        RainCharSettingsActivity activity = Robolectric.setupActivity(RainCharSettingsActivity.class);
        CompoundButton enable = activity.findViewById(R.id.switchEnableDisplay);

        enable.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The switch stays off while the dialog is open; only the dialog's answer may turn it on.
        assertFalse(enable.isChecked());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog buttons deliver their click through a Handler message on the main looper, so
        // the looper must be idled before the switch and preferences reflect the answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(enable.isChecked());
        assertFalse(preferences().getBoolean("is_enable_display", false));
        // After No, the dependent switches stay disabled as well as unsaved.
        assertFalse(activity.findViewById(R.id.switchHideNavigationBar).isEnabled());

        enable.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(enable.isChecked());
        assertTrue(preferences().getBoolean("is_enable_display", false));
        // After Yes, each of these four switches becomes enabled.
        for (int id : new int[] {R.id.switchFullscreen, R.id.switchHideNavigationBar, R.id.switchScreenBright,
                R.id.switchSpecialHandling}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
    }

    @Test
    public void disablingDisplaySavesAtOnceAndResetsTheDependentSwitches() {
        preferences().edit().putBoolean("is_enable_display", true).commit();
        RainCharSettingsActivity activity = Robolectric.setupActivity(RainCharSettingsActivity.class);

        // Fullscreen defaults to on, so this click saves false; the other three default to off and
        // save true.
        activity.findViewById(R.id.switchFullscreen).performClick();
        activity.findViewById(R.id.switchHideNavigationBar).performClick();
        activity.findViewById(R.id.switchScreenBright).performClick();
        activity.findViewById(R.id.switchSpecialHandling).performClick();
        assertFalse(preferences().getBoolean("is_fullscreen", true));
        assertTrue(preferences().getBoolean("is_hide_navigation_bar", false));
        assertTrue(preferences().getBoolean("is_screen_bright", false));
        assertTrue(preferences().getBoolean("is_special_handling", false));

        // Turning display off goes through no dialog and saves at once.
        activity.findViewById(R.id.switchEnableDisplay).performClick();
        assertFalse(preferences().getBoolean("is_enable_display", true));
        // Disabling resets fullscreen back to its default of true and hide-navigation-bar to
        // false, both in preferences and on the switch.
        assertTrue(preferences().getBoolean("is_fullscreen", false));
        assertFalse(preferences().getBoolean("is_hide_navigation_bar", true));
        assertFalse(((CompoundButton) activity.findViewById(R.id.switchHideNavigationBar)).isChecked());
        // The dependent switches are disabled again.
        assertFalse(activity.findViewById(R.id.switchSpecialHandling).isEnabled());
    }

    @Test
    public void mScreenHidesTraceDeclineAndCompactShowsItsOwnControlsAndCountsDropsInTens() {
        // The M screen reuses the same layout ids; trace decline and the compact controls are
        // expected to be gone, while the drop-shape and status controls are shown.
        RainCharMSettingsActivity activity = Robolectric.setupActivity(RainCharMSettingsActivity.class);

        for (int id : new int[] {R.id.seekBarTraceDecline, R.id.textViewLabelTraceDeclineText,
                R.id.toggleButtonCompact, R.id.textViewLabelCompactHint}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.seekBarDropMaxLength, R.id.seekBarChangeRatio, R.id.seekBarOverwriteRatio,
                R.id.seekBarMaxDropPerLine, R.id.seekBarDropWakeRatio, R.id.toggleButtonShowStatus}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("20 (drops)", text(activity, R.id.textViewLabelDropCountText));
        release(activity, R.id.seekBarDropCount, 35);
        // On this screen the drop bar counts in tens: the default reads 20, and progress 35 is
        // expected to read as 4.
        assertEquals("4 (drops)", text(activity, R.id.textViewLabelDropCountText));
    }

    @Test
    public void eachScreenSaverNamesItsOwnSettingsScreenWhichOpens() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String[][] expected = {
            {RainCharDreamService.class.getName(), RainCharSettingsActivity.class.getName()},
            {RainCharMDreamService.class.getName(), RainCharMSettingsActivity.class.getName()}};
        for (String[] pair : expected) {
            // Each service is resolved explicitly by class with GET_META_DATA, so serviceInfo
            // carries the meta-data needed below.
            ResolveInfo dream = packages.resolveService(new Intent(DreamService.SERVICE_INTERFACE)
                    .setClassName(RuntimeEnvironment.getApplication(), pair[0]), PackageManager.GET_META_DATA);
            // Opens the XML resource that the service's android.service.dream meta-data entry
            // points to; the loop that follows skips to its first element.
            XmlResourceParser xml = dream.serviceInfo.loadXmlMetaData(packages, DreamService.DREAM_META_DATA);
            while (xml.next() != XmlResourceParser.START_TAG) {
            }
            // settingsActivity is held as a flattened "package/class" component name, so it is
            // unflattened to compare only the class.
            ComponentName settings = ComponentName.unflattenFromString(
                    xml.getAttributeValue("http://schemas.android.com/apk/res/android", "settingsActivity"));
            assertEquals(pair[1], settings.getClassName());
            // asSubclass requires the named screen to be a RainCharSettingsActivity. isShown is
            // true only once the bar is attached and every ancestor is visible, so this checks
            // that the screen actually lays out its controls.
            assertTrue(Robolectric.buildActivity(Class.forName(settings.getClassName()).asSubclass(
                    RainCharSettingsActivity.class)).setup().get().findViewById(R.id.seekBarFontSize).isShown());
        }
    }
}
