/*
 * Settings screen that shows stored preferences as switches, rows and times, and writes the user's
 * changes back to SharePreferenceUtils. onCreate fetches the preference helper, loads the layout
 * and calls initView, which binds views, attaches the two shared listeners, restores each switch
 * from storage and then runs flash to apply the master switch. onClickListener opens setting
 * dialogs, DND time pickers or ManageAppActivity, while onCheckedChangeListener saves each switch
 * and updates which rows are clickable and how their labels are coloured. DND times are stored as
 * one int, hour * 100 + minute. onResume shows NotificationService.isActive on the app-setting
 * switch.
 */
package com.pelmelor.soli.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelmelor.soli.NotificationService;
import com.pelmelor.soli.R;
import com.pelmelor.soli.dialog.BatterySettingDialog;
import com.pelmelor.soli.dialog.CallSettingDialog;
import com.pelmelor.soli.dialog.SmsSettingDialog;
import com.pelmelor.soli.utils.AdmobUtils;
import com.pelmelor.soli.utils.SharePreferenceUtils;

public class MainActivity extends AppCompatActivity {

    /**
     * Lets the anonymous listeners pass the activity as a Context; inside them, a bare this is the
     * listener object.
     */
    private MainActivity mainActivity = this;
    private SharePreferenceUtils sharePreferenceUtils;

    private SwitchCompat ivFlashOnOff, ivCallOnOff, ivSMSOnOff, ivNormalMode, ivVibrateMode,
    ivSilentMode, ivAppSetting, ivDNDTitle;
    private RelativeLayout relativeCallOnOff, relativeSmsOnOff, relativeNormal, relativeVibrate,
            relativeSilent, relativeAppSetting, relativeBattery, relativeDNDStart, relativeDNDEnd;
    /**
     * Last dialog opened from a row. The call, SMS and battery rows share it, so while any one of
     * them is showing, a tap on another of these rows opens nothing.
     */
    private Dialog dialog;
    private TextView tvCallOnOff, tvCallOnOff_2nd, tvSmsOnOff, tvSmsOnOff_2nd, tvNormalMode, tvVibrateMode,
    tvSilentMode, tvAppSetting, tvBattery, tvBatteryPercent, tvDNDStart, tvDNDEnd, tvDNDStartTime, tvDNDEndTime;
    private LinearLayout linearDNDSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initView, which reads stored values through this field right away.
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        setContentView(R.layout.activity_setting);
        Button btnOpenPolicy = findViewById(R.id.btnOpenPrivacyPolicy);
        btnOpenPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPolicy.showPolicy(MainActivity.this);
            }
        });
        AdmobUtils.loadAdsBanner(this);
        initView();
    }

    /**
     * Sets the text exactly as given; unlike initView, it does not append " %", so the caller
     * supplies the whole label.
     */
    public void updateBattery(String battery) {
        tvBatteryPercent.setText(battery);
    }

    /**
     * Falls back to a fresh getInstance lookup when the field is still null, as before onCreate
     * has run, without storing the result in the field.
     */
    public SharePreferenceUtils getSharePreferenceUtils() {
        return sharePreferenceUtils == null ? SharePreferenceUtils.getInstance(this) : sharePreferenceUtils;
    }

    public void initView() {
        relativeCallOnOff = findViewById(R.id.rlCallOnOff);
        relativeSmsOnOff = findViewById(R.id.rlSMSOnOff);
        relativeNormal = findViewById(R.id.rlNormalMode);
        relativeVibrate = findViewById(R.id.rlVibrateMode);
        relativeSilent = findViewById(R.id.rlSilentMode);
        relativeAppSetting = findViewById(R.id.rlAppSetting);
        relativeBattery = findViewById(R.id.rlBattery);
        relativeDNDStart = findViewById(R.id.rlDNDStart);
        relativeDNDEnd = findViewById(R.id.rlDNDEnd);
        linearDNDSetting = findViewById(R.id.llDNDSetting);
        tvCallOnOff = findViewById(R.id.tvCallOnOff);
        tvCallOnOff_2nd = findViewById(R.id.tvCallOnOff_2nd);
        tvSmsOnOff = findViewById(R.id.tvSMSOnOff);
        tvSmsOnOff_2nd = findViewById(R.id.tvSMSOnOff_2nd);
        tvNormalMode = findViewById(R.id.tvNormalMode);
        tvVibrateMode = findViewById(R.id.tvVibrateMode);
        tvSilentMode = findViewById(R.id.tvSilentMode);
        tvAppSetting = findViewById(R.id.tvAppSetting);
        tvBattery = findViewById(R.id.tvBattery);
        tvBatteryPercent = findViewById(R.id.tvBatteryPercent);
        tvDNDStart = findViewById(R.id.tvDNDStart);
        tvDNDEnd = findViewById(R.id.tvDNDEnd);
        tvDNDStartTime = findViewById(R.id.tvDNDStartTime);
        tvDNDEndTime = findViewById(R.id.tvDNDEndTime);

        ivFlashOnOff = findViewById(R.id.ivFlashOnOff);
        ivCallOnOff = findViewById(R.id.ivCallOnOff);
        ivSMSOnOff = findViewById(R.id.ivSMSOnOff);
        ivNormalMode = findViewById(R.id.ivNormalMode);
        ivVibrateMode = findViewById(R.id.ivVibrateMode);
        ivSilentMode = findViewById(R.id.ivSilentMode);
        ivAppSetting = findViewById(R.id.ivAppSetting);
        ivDNDTitle = findViewById(R.id.ivDNDTitle);

        relativeCallOnOff.setOnClickListener(onClickListener);
        relativeSmsOnOff.setOnClickListener(onClickListener);
        relativeNormal.setOnClickListener(onClickListener);
        relativeVibrate.setOnClickListener(onClickListener);
        relativeSilent.setOnClickListener(onClickListener);
        relativeAppSetting.setOnClickListener(onClickListener);
        relativeBattery.setOnClickListener(onClickListener);
        relativeDNDStart.setOnClickListener(onClickListener);
        relativeDNDEnd.setOnClickListener(onClickListener);
        // The switch gets the same click listener as its row, so tapping either opens
        // ManageAppActivity; the switch has no checked-change listener, so its state is
        // display-only.
        ivAppSetting.setOnClickListener(onClickListener);

        sharePreferenceUtils.getCallOnLength();
        sharePreferenceUtils.getCallOffLength();
        sharePreferenceUtils.getSMSOnLength();
        sharePreferenceUtils.getSMSOffLength();
        sharePreferenceUtils.getTimes();

        // Shows the stored battery value with " %" appended, for example 20 becomes "20 %".
        tvBatteryPercent.setText(sharePreferenceUtils.getBattery() + " %");

        // The stored int packs hours and minutes: 2230 gives 22 and 30 and shows "22:30", and 905
        // gives 9 and 5 and shows "09:05" thanks to the zero padding.
        int dndStart = sharePreferenceUtils.getDNDStartTime();
        int hourStart = dndStart / 100;
        int minuteStart = dndStart % 100;
        tvDNDStartTime.setText(String.format("%02d", hourStart) + ":" + String.format("%02d", minuteStart));

        int dndEnd = sharePreferenceUtils.getDNDStopTime();
        int hourEnd = dndEnd / 100;
        int minuteEnd = dndEnd % 100;
        tvDNDEndTime.setText(String.format("%02d", hourEnd) + ":" + String.format("%02d", minuteEnd));


        // Listeners are attached before the setChecked calls below. Any switch whose state changes
        // while being restored therefore runs onCheckedChangeListener, which saves the same value
        // again and updates its rows.
        ivFlashOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivCallOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSMSOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivNormalMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivVibrateMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSilentMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivDNDTitle.setOnCheckedChangeListener(onCheckedChangeListener);

        ivFlashOnOff.setChecked(sharePreferenceUtils.isFlashOnOff());
        ivCallOnOff.setChecked(sharePreferenceUtils.isCall());
        ivSMSOnOff.setChecked(sharePreferenceUtils.isSMS());
        ivNormalMode.setChecked(sharePreferenceUtils.isNormalMode());
        ivVibrateMode.setChecked(sharePreferenceUtils.isVibrateMode());
        ivSilentMode.setChecked(sharePreferenceUtils.isSilentMode());
        ivDNDTitle.setChecked(sharePreferenceUtils.isDNDOnOff());



        // Called after every switch is restored. If the master switch already matched the stored
        // value, setChecked did not fire its listener, so this call still applies the enabled and
        // clickable state. It also lets the call, SMS and DND rows follow their own stored flags.
        flash(sharePreferenceUtils.isFlashOnOff());

        // Tints these icons with the light-icon colour using MULTIPLY, so each pixel of the icon
        // is darkened by that colour.
        ImageView imageView = findViewById(R.id.imageSms);
        imageView.setColorFilter(ContextCompat.getColor(this,R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        imageView = findViewById(R.id.imageAppSetting);
        imageView.setColorFilter(ContextCompat.getColor(this,R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        imageView = findViewById(R.id.imageDNDStart);
        imageView.setColorFilter(ContextCompat.getColor(this,R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        imageView = findViewById(R.id.imageDNDEnd);
        imageView.setColorFilter(ContextCompat.getColor(this,R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Applies the master on/off switch. Every sub-switch and row is enabled or made clickable
     * together with check, apart from ivFlashOnOff itself. When check is true, the call, SMS and
     * DND-time rows are then narrowed again to their own stored flags. Label colours are worked
     * out from the clickability that results. For example, with check true and isCall false,
     * relativeCallOnOff ends up not clickable and both call labels are greyed.
     */
    private void flash(boolean check) {
        ivCallOnOff.setEnabled(check);
        ivSMSOnOff.setEnabled(check);
        ivNormalMode.setEnabled(check);
        ivVibrateMode.setEnabled(check);
        ivSilentMode.setEnabled(check);
        ivAppSetting.setEnabled(check);
        ivDNDTitle.setEnabled(check);

        relativeCallOnOff.setClickable(check);
        relativeSmsOnOff.setClickable(check);
        relativeNormal.setClickable(check);
        relativeVibrate.setClickable(check);
        relativeSilent.setClickable(check);
        relativeAppSetting.setClickable(check);
        relativeBattery.setClickable(check);
        relativeDNDStart.setClickable(check);
        relativeDNDEnd.setClickable(check);

        // Second pass: the master being on is not enough for these rows, which also need their own
        // feature enabled.
        if (check) {
            relativeCallOnOff.setClickable(sharePreferenceUtils.isCall());
            relativeSmsOnOff.setClickable(sharePreferenceUtils.isSMS());
            relativeDNDStart.setClickable(sharePreferenceUtils.isDNDOnOff());
            relativeDNDEnd.setClickable(sharePreferenceUtils.isDNDOnOff());

        }

        int colorNormal = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int colorDisable = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);

        if (check) {
            tvNormalMode.setTextColor(colorNormal);
            tvVibrateMode.setTextColor(colorNormal);
            tvSilentMode.setTextColor(colorNormal);
            tvAppSetting.setTextColor(colorNormal);
            tvBattery.setTextColor(colorNormal);
            tvDNDStart.setTextColor(colorNormal);
            tvDNDEnd.setTextColor(colorNormal);
        }
        else {
            tvNormalMode.setTextColor(colorDisable);
            tvVibrateMode.setTextColor(colorDisable);
            tvSilentMode.setTextColor(colorDisable);
            tvAppSetting.setTextColor(colorDisable);
            tvBattery.setTextColor(colorDisable);
            tvDNDStart.setTextColor(colorDisable);
            tvDNDEnd.setTextColor(colorDisable);
        }

        // The second call label uses the seekbar title colour when active, not the normal text
        // colour, matching what onCheckedChangeListener sets.
        if (relativeCallOnOff.isClickable()) {
            tvCallOnOff.setTextColor(colorNormal);
            tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_text_title));
        }
        else {
            tvCallOnOff.setTextColor(colorDisable);
            tvCallOnOff_2nd.setTextColor(colorDisable);
        }

        if (relativeSmsOnOff.isClickable()) {
            tvSmsOnOff.setTextColor(colorNormal);
            tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_text_title));
        }
        else {
            tvSmsOnOff.setTextColor(colorDisable);
            tvSmsOnOff_2nd.setTextColor(colorDisable);
        }

        // Replaces the colour set in the block above, so the DND labels also follow the DND switch
        // and not just the master switch.
        if (relativeDNDStart.isClickable())
            tvDNDStart.setTextColor(colorNormal);
        else
            tvDNDStart.setTextColor(colorDisable);

        if (relativeDNDEnd.isClickable())
            tvDNDEnd.setTextColor(colorNormal);
        else
            tvDNDEnd.setTextColor(colorDisable);
    }

    /**
     * Routes taps by view id. Call, SMS and battery open their dialogs, the mode rows toggle their
     * switches, the app-setting row and switch share one case, and the DND rows open time pickers.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rlCallOnOff:
                    // Creates a new dialog only when none is held or the held one has been closed,
                    // so repeated taps cannot stack copies.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new CallSettingDialog(mainActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                    }
                    break;
                case R.id.rlSMSOnOff:
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new SmsSettingDialog(mainActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                    }
                    break;
                case R.id.rlNormalMode:
                    // Tapping the row flips its switch, and setChecked then runs
                    // onCheckedChangeListener, which saves the new mode flag.
                    if (ivNormalMode.isChecked())
                        ivNormalMode.setChecked(false);
                    else
                        ivNormalMode.setChecked(true);
                    break;
                case R.id.rlVibrateMode:
                    if (ivVibrateMode.isChecked())
                        ivVibrateMode.setChecked(false);
                    else
                        ivVibrateMode.setChecked(true);
                    break;
                case R.id.rlSilentMode:
                    if (ivSilentMode.isChecked())
                        ivSilentMode.setChecked(false);
                    else
                        ivSilentMode.setChecked(true);
                    break;
                case R.id.ivAppSetting:
                case R.id.rlAppSetting:
                    // Requests a full-screen ad, then opens ManageAppActivity; onResume refreshes
                    // the app-setting switch when this screen comes back.
                    AdmobUtils.loadAdsFull(mainActivity);
                    startActivity(new Intent(mainActivity, ManageAppActivity.class));
                    break;
                case R.id.rlBattery:
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new BatterySettingDialog(mainActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                    }
                    break;
                case R.id.rlDNDStart:
                    // The picker opens at the stored time, decoded as hour and minute (for example
                    // 2230 gives 22 and 30), in 24-hour mode. On confirm, the new time is
                    // re-encoded, so 7:05 is saved as 705 and shown as "07:05".
                    int dndStart = sharePreferenceUtils.getDNDStartTime();
                    TimePickerDialog timePickerStart = new TimePickerDialog(mainActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            sharePreferenceUtils.setDNDStartTime(hourOfDay * 100 + minute);
                            tvDNDStartTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                        }
                    }, dndStart / 100, dndStart % 100, true);
                    timePickerStart.setTitle(mainActivity.getString(R.string.start_time));
                    timePickerStart.show();
                    break;
                case R.id.rlDNDEnd:
                    // Same encoding as the start time. Nothing here compares start with end, so an
                    // end earlier than the start is stored as chosen.
                    int dndEnd = sharePreferenceUtils.getDNDStopTime();
                    TimePickerDialog timePickerEnd = new TimePickerDialog(mainActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            sharePreferenceUtils.setDNDStopTime(hourOfDay * 100 + minute);
                            tvDNDEndTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                        }
                    }, dndEnd / 100, dndEnd % 100, true);
                    timePickerEnd.setTitle(mainActivity.getString(R.string.end_time));
                    timePickerEnd.show();
                    break;

            }
        }
    };

    /**
     * Saves each switch to its preference. For call, SMS and DND it also sets how clickable the
     * related rows are and uses the same colours as flash, so the two paths leave the screen in
     * the same state. The master switch case hands the whole layout over to flash.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.ivFlashOnOff:
                    if (isChecked) {
                        sharePreferenceUtils.setFlashOnOff(true);
                        // Beyond saving the flag, the master switch re-runs flash so that every
                        // sub-switch and row is enabled or disabled together.
                        flash(true);
                    } else {
                        sharePreferenceUtils.setFlashOnOff(false);
                        flash(false);
                    }
                    break;
                case R.id.ivCallOnOff:
                    // Unlike flash, this does not check the master flag. It makes the call row
                    // clickable from this switch alone, which only reaches the user while the
                    // master has the switch enabled.
                    if (isChecked) {
                        sharePreferenceUtils.setCall(true);
                        relativeCallOnOff.setClickable(true);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_seekbar_text_title));
                    } else {
                        sharePreferenceUtils.setCall(false);
                        relativeCallOnOff.setClickable(false);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                    }
                    break;

                case R.id.ivSMSOnOff:
                    if (isChecked) {
                        sharePreferenceUtils.setSMS(true);
                        relativeSmsOnOff.setClickable(true);
                        tvSmsOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_seekbar_text_title));
                    } else  {
                        sharePreferenceUtils.setSMS(false);
                        relativeSmsOnOff.setClickable(false);
                        tvSmsOnOff.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                    }
                    break;

                case R.id.ivNormalMode:
                    // The three mode switches only save their flag; no other views depend on them
                    // here.
                    if (isChecked) {
                        sharePreferenceUtils.setNormalMode(true);
                    } else  {
                        sharePreferenceUtils.setNormalMode(false);
                    }
                    break;
                case R.id.ivVibrateMode:
                    if (isChecked) {
                        sharePreferenceUtils.setVibrateMode(true);
                    } else  {
                        sharePreferenceUtils.setVibrateMode(false);
                    }
                    break;
                case R.id.ivSilentMode:
                    if (isChecked) {
                        sharePreferenceUtils.setSilentMode(true);
                    } else  {
                        sharePreferenceUtils.setSilentMode(false);
                    }
                    break;
                case R.id.ivDNDTitle:
                    // The start and end rows are turned on and off together, so the DND times can
                    // only be edited while DND is checked.
                    if (isChecked) {
                        sharePreferenceUtils.setDNDOnOff(true);
                        relativeDNDStart.setClickable(true);
                        relativeDNDEnd.setClickable(true);
                        tvDNDStart.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_normal));

                    } else  {
                        sharePreferenceUtils.setDNDOnOff(false);
                        relativeDNDStart.setClickable(false);
                        relativeDNDEnd.setClickable(false);
                        tvDNDStart.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.lollipop_light_text_disable));

                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // Runs on every resume, including the return from ManageAppActivity. It sets the
        // app-setting switch from the static NotificationService.isActive flag, so any visual
        // toggle from tapping the switch is replaced by the real state.
        if (NotificationService.isActive) {
            ivAppSetting.setChecked(true);
        } else
            ivAppSetting.setChecked(false);

        super.onResume();
    }
}
