/*
 * Settings screen for the M renderer. It reuses the parent settings activity and its widgets, then
 * changes only the drop-count label and which options are visible. After the parent's onCreate, it
 * hides the trace-decline and compact options and shows drop length, change ratio, overwrite
 * ratio, drops per line, wake ratio and status.
 */
package jp.zenbevan.siriuth.rainchardream;

import android.os.Bundle;
import android.view.View;

public class RainCharMSettingsActivity extends RainCharSettingsActivity {
    @Override
    protected void updateDropCountText(){
        // Maps bar progress to a count in steps of ten using integer division: progress 0 to 9
        // shows 1, and 45 shows 5.
        dropCountText.setText(String.format(labelFormat, dropCountBar.getProgress() / 10 + 1,
                getString(R.string.LabelDropCountMText)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The visibility changes come after the parent's onCreate, so they override whatever state
        // it left these widgets in.
        super.onCreate(savedInstanceState);

        traceDeclineHint.setVisibility(View.GONE);
        traceDeclineText.setVisibility(View.GONE);
        traceDeclineBar.setVisibility(View.GONE);

        compactLabel.setVisibility(View.GONE);
        compactText.setVisibility(View.GONE);
        compactToggle.setVisibility(View.GONE);
        compactHint.setVisibility(View.GONE);

        dropMaxLengthLabel.setVisibility(View.VISIBLE);
        dropMaxLengthText.setVisibility(View.VISIBLE);
        dropMaxLengthBar.setVisibility(View.VISIBLE);
        changeRatioLabel.setVisibility(View.VISIBLE);
        changeRatioText.setVisibility(View.VISIBLE);
        changeRatioBar.setVisibility(View.VISIBLE);
        overwriteRatioLabel.setVisibility(View.VISIBLE);
        overwriteRatioText.setVisibility(View.VISIBLE);
        overwriteRatioBar.setVisibility(View.VISIBLE);
        maxDropPerLineLabel.setVisibility(View.VISIBLE);
        maxDropPerLineText.setVisibility(View.VISIBLE);
        maxDropPerLineBar.setVisibility(View.VISIBLE);
        dropWakeRatioLabel.setVisibility(View.VISIBLE);
        dropWakeRatioText.setVisibility(View.VISIBLE);
        dropWakeRatioBar.setVisibility(View.VISIBLE);

        showStatusLabel.setVisibility(View.VISIBLE);
        showStatusText.setVisibility(View.VISIBLE);
        showStatusToggle.setVisibility(View.VISIBLE);
    }
}
