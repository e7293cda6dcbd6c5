/*
 * Edits the call flash's on and off lengths in the layout it shares with the SMS dialog, hiding
 * that layout's flash-count row. Both bars start from the saved lengths and are written back
 * together only when Save is pressed. The static seek bar helper is also used by the SMS and
 * battery dialogs.
 */
package com.pelmelor.soli.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmelor.soli.R;
import com.pelmelor.soli.activities.MainActivity;
import com.pelmelor.soli.utils.SharePreferenceUtils;

// Sets the call flash's on and off lengths
public class CallSettingDialog extends Dialog {

    private MainActivity mainActivity;

    public CallSettingDialog(MainActivity mainActivity, int theme) {
        super(mainActivity, theme);
        this.mainActivity = mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_flash_setting);
        final SharePreferenceUtils sharePreferenceUtils = mainActivity.getSharePreferenceUtils();
        final SeekBar sbOnLength = initSeekBar(this, R.id.sbOnLength, R.id.tvOnLength, R.string.on_length, sharePreferenceUtils.getCallOnLength());
        final SeekBar sbOffLength = initSeekBar(this, R.id.sbOffLength, R.id.tvOffLength, R.string.off_length, sharePreferenceUtils.getCallOffLength());
        // The settings hold no call flash count, so the shared layout's count label and bar are
        // hidden.
        findViewById(R.id.tvTimes).setVisibility(View.GONE);
        findViewById(R.id.sbTimes).setVisibility(View.GONE);

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePreferenceUtils.setCallOnLength(sbOnLength.getProgress());
                sharePreferenceUtils.setCallOffLength(sbOffLength.getProgress());
                dismiss();
            }
        });
    }

    // Sets the seek bar to the value and shows the value in the text as it moves
    static SeekBar initSeekBar(final Dialog dialog, int seekBarId, int textId, final int format, int value) {
        SeekBar seekBar = dialog.findViewById(seekBarId);
        final TextView textView = dialog.findViewById(textId);
        // Set before the listener is attached, so the label is filled by hand on the next line;
        // setProgress also clamps the value to the bar's range.
        seekBar.setProgress(value);
        textView.setText(dialog.getContext().getString(format, value));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for changes made from code as well as by the user. The format takes one
                // int, so 800 with the on-length string gives "Flash on: 800 ms".
                textView.setText(dialog.getContext().getString(format, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return seekBar;
    }
}
