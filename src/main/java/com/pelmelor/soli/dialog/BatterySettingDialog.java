/*
 * Dialog with one seek bar for the battery floor, started from the saved value. Save writes the
 * bar's value to the settings and shows it on the main screen as, for example, "35 %"; closing any
 * other way keeps the old floor.
 */
package com.pelmelor.soli.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.pelmelor.soli.R;
import com.pelmelor.soli.activities.MainActivity;
import com.pelmelor.soli.utils.SharePreferenceUtils;

// Sets the battery level at or below which nothing flashes
public class BatterySettingDialog extends Dialog {

    private MainActivity mainActivity;

    public BatterySettingDialog(MainActivity mainActivity, int theme) {
        super(mainActivity, theme);
        this.mainActivity = mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_battery_setting);
        final SharePreferenceUtils sharePreferenceUtils = mainActivity.getSharePreferenceUtils();
        // Reuses the call dialog's helper, which also keeps the label text in step with the bar as
        // it moves.
        final SeekBar sbBatteryFloor = CallSettingDialog.initSeekBar(this, R.id.sbBatteryFloor, R.id.tvBatteryFloor, R.string.battery_floor, sharePreferenceUtils.getBattery());

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePreferenceUtils.setBattery(sbBatteryFloor.getProgress());
                // The label is built here, not read back from the settings, so it shows the bar's
                // value with a space before the percent sign.
                mainActivity.updateBattery(sbBatteryFloor.getProgress() + " %");
                dismiss();
            }
        });
    }
}
