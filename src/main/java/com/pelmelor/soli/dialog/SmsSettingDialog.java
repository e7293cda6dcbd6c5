/*
 * Edits the SMS flash's on length, off length and flash count in the shared flash layout, starting
 * each bar from its saved value through the call dialog's helper. Save writes all three values and
 * closes the dialog; any other close discards them. The count is stored under the general times
 * setting rather than an SMS-specific one.
 */
package com.pelmelor.soli.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.pelmelor.soli.R;
import com.pelmelor.soli.activities.MainActivity;
import com.pelmelor.soli.utils.SharePreferenceUtils;

// Sets the SMS flash's on length, off length and times
public class SmsSettingDialog extends Dialog {

    private MainActivity mainActivity;

    public SmsSettingDialog(MainActivity mainActivity, int theme) {
        super(mainActivity, theme);
        this.mainActivity = mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_flash_setting);
        final SharePreferenceUtils sharePreferenceUtils = mainActivity.getSharePreferenceUtils();
        final SeekBar sbOnLength = CallSettingDialog.initSeekBar(this, R.id.sbOnLength, R.id.tvOnLength, R.string.on_length, sharePreferenceUtils.getSMSOnLength());
        final SeekBar sbOffLength = CallSettingDialog.initSeekBar(this, R.id.sbOffLength, R.id.tvOffLength, R.string.off_length, sharePreferenceUtils.getSMSOffLength());
        final SeekBar sbTimes = CallSettingDialog.initSeekBar(this, R.id.sbTimes, R.id.tvTimes, R.string.times, sharePreferenceUtils.getTimes());

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePreferenceUtils.setSMSOnLength(sbOnLength.getProgress());
                sharePreferenceUtils.setSMSOffLength(sbOffLength.getProgress());
                // Writes the shared count key; the call dialog hides it and does not change it.
                sharePreferenceUtils.setTimes(sbTimes.getProgress());
                dismiss();
            }
        });
    }
}
