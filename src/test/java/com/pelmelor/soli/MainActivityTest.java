/*
 * Robolectric tests that start MainActivity from the package's launch intent, drive it through its
 * views, then check both the screen and the saved settings. Each test sets preferences before
 * start because the activity reads them as it is created. The helpers find views by id, open a
 * row's dialog by clicking it and fill seek bars before pressing Save. The app-list test also
 * builds ManageAppActivity from the intent the main screen starts and checks whether it sends the
 * user to notification access.
 */
package com.pelmelor.soli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmelor.soli.activities.MainActivity;
import com.pelmelor.soli.activities.ManageAppActivity;
import com.pelmelor.soli.datamodel.ApplicationInfo;
import com.pelmelor.soli.dialog.BatterySettingDialog;
import com.pelmelor.soli.dialog.CallSettingDialog;
import com.pelmelor.soli.dialog.SmsSettingDialog;
import com.pelmelor.soli.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same preferences file as the activity, so presets made here are what
     * start shows.
     */
    private final SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(context);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    // Starts the app as the launcher does
    private void start() {
        // Asserting the component proves the manifest marks MainActivity as the launcher entry;
        // setup then takes it through create, start and resume.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    private boolean checked(int id) {
        // Casts to Checkable, so the id must name a view that implements it.
        return ((Checkable) activity.findViewById(id)).isChecked();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int textColor(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Returns the most recently shown dialog, so the clicked row must show one or an older dialog
     * comes back.
     */
    private Dialog open(int row) {
        click(row);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Bars and values pair by index, so values needs at least as many entries as seekBars; the
     * final check proves Save also dismissed the dialog.
     */
    private void save(Dialog dialog, int[] seekBars, int... values) {
        for (int i = 0; i < seekBars.length; i++) {
            ((SeekBar) dialog.findViewById(seekBars[i])).setProgress(values[i]);
        }
        dialog.findViewById(R.id.btnSave).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startShowsSavedSettingsAndGreysRowsWhenFlashIsOff() {
        prefs.setFlashOnOff(false);
        prefs.setSMS(false);
        prefs.setSilentMode(true);
        prefs.setDNDOnOff(true);
        prefs.setBattery(25);
        prefs.setDNDStartTime(2130);
        prefs.setDNDStopTime(605);
        start();

        assertFalse(checked(R.id.ivFlashOnOff));
        assertFalse(checked(R.id.ivSMSOnOff));
        assertTrue(checked(R.id.ivSilentMode));
        assertTrue(checked(R.id.ivDNDTitle));
        assertEquals("25 %", text(R.id.tvBatteryPercent));
        assertEquals("21:30", text(R.id.tvDNDStartTime));
        assertEquals("06:05", text(R.id.tvDNDEndTime));
        assertFalse(activity.findViewById(R.id.ivCallOnOff).isEnabled());
        assertFalse(activity.findViewById(R.id.rlDNDStart).isClickable());
        assertEquals(context.getColor(R.color.lollipop_light_text_disable), textColor(R.id.tvBattery));
    }

    @Test
    public void masterSwitchSavesAndEnablesTheOtherRows() {
        prefs.setSMS(false);
        start();

        // Each click flips the master switch and saves it at once, with no Save button.
        click(R.id.ivFlashOnOff);
        assertFalse(prefs.isFlashOnOff());
        assertFalse(activity.findViewById(R.id.ivSilentMode).isEnabled());
        assertFalse(activity.findViewById(R.id.rlBattery).isClickable());

        click(R.id.ivFlashOnOff);
        assertTrue(prefs.isFlashOnOff());
        assertTrue(activity.findViewById(R.id.ivSilentMode).isEnabled());
        assertTrue(activity.findViewById(R.id.rlBattery).isClickable());
        // A row whose own switch is off stays closed
        assertFalse(activity.findViewById(R.id.rlSMSOnOff).isClickable());
        assertEquals(context.getColor(R.color.lollipop_light_text_normal), textColor(R.id.tvBattery));
    }

    @Test
    public void callSwitchAndDialogSaveTheCallFlash() {
        start();
        // Turning a row's own switch off also closes its settings row to clicks.
        click(R.id.ivCallOnOff);
        assertFalse(prefs.isCall());
        assertFalse(activity.findViewById(R.id.rlCallOnOff).isClickable());
        click(R.id.ivCallOnOff);
        assertTrue(activity.findViewById(R.id.rlCallOnOff).isClickable());

        Dialog dialog = open(R.id.rlCallOnOff);
        assertTrue(dialog instanceof CallSettingDialog);
        save(dialog, new int[] {R.id.sbOnLength, R.id.sbOffLength}, 800, 300);

        assertEquals(800, prefs.getCallOnLength());
        assertEquals(300, prefs.getCallOffLength());
        // A fresh dialog reads the stored values, so this checks the round trip as well as the
        // label format.
        dialog = open(R.id.rlCallOnOff);
        assertEquals(300, ((SeekBar) dialog.findViewById(R.id.sbOffLength)).getProgress());
        assertEquals("Flash on: 800 ms", ((TextView) dialog.findViewById(R.id.tvOnLength)).getText());
    }

    @Test
    public void smsSwitchAndDialogSaveTheSmsFlash() {
        start();
        click(R.id.ivSMSOnOff);
        assertFalse(prefs.isSMS());
        click(R.id.ivSMSOnOff);

        Dialog dialog = open(R.id.rlSMSOnOff);
        assertTrue(dialog instanceof SmsSettingDialog);
        save(dialog, new int[] {R.id.sbOnLength, R.id.sbOffLength, R.id.sbTimes}, 200, 900, 3);

        assertEquals(200, prefs.getSMSOnLength());
        assertEquals(900, prefs.getSMSOffLength());
        assertEquals(3, prefs.getTimes());
        // The call flash keeps its own lengths
        assertEquals(500, prefs.getCallOnLength());
        // The count label shows the saved count through its own format string.
        assertEquals("Flashes: 3", ((TextView) open(R.id.rlSMSOnOff).findViewById(R.id.tvTimes)).getText());
    }

    @Test
    public void batteryDialogSavesAndShowsTheFloor() {
        start();
        Dialog dialog = open(R.id.rlBattery);
        assertTrue(dialog instanceof BatterySettingDialog);
        save(dialog, new int[] {R.id.sbBatteryFloor}, 35);

        assertEquals(35, prefs.getBattery());
        // The floor also appears on the main screen as a percent label right after Save.
        assertEquals("35 %", text(R.id.tvBatteryPercent));
        assertEquals(35, ((SeekBar) open(R.id.rlBattery).findViewById(R.id.sbBatteryFloor)).getProgress());
    }

    @Test
    public void ringerModeRowsToggleAndSaveTheirModes() {
        // Silent starts off so that the three clicks turn normal and vibrate off and silent on.
        prefs.setSilentMode(false);
        start();

        click(R.id.rlNormalMode);
        click(R.id.rlVibrateMode);
        click(R.id.rlSilentMode);

        assertFalse(checked(R.id.ivNormalMode));
        assertFalse(prefs.isNormalMode());
        assertFalse(prefs.isVibrateMode());
        assertTrue(checked(R.id.ivSilentMode));
        assertTrue(prefs.isSilentMode());
    }

    @Test
    public void dndSwitchOpensTimeRowsAndPickersSaveHhmm() {
        start();
        // DND is off by default, so its time rows cannot be clicked until its switch is on.
        assertFalse(activity.findViewById(R.id.rlDNDStart).isClickable());

        click(R.id.ivDNDTitle);
        assertTrue(prefs.isDNDOnOff());
        assertTrue(activity.findViewById(R.id.rlDNDEnd).isClickable());

        // The picked hour and minute are stored as hour times 100 plus minute: 23 and 15 give
        // 2315, while 7 and 5 give 705.
        pickTime(R.id.rlDNDStart, 23, 15);
        pickTime(R.id.rlDNDEnd, 7, 5);

        assertEquals(2315, prefs.getDNDStartTime());
        assertEquals(705, prefs.getDNDStopTime());
        assertEquals("23:15", text(R.id.tvDNDStartTime));
        assertEquals("07:05", text(R.id.tvDNDEndTime));
    }

    private void pickTime(int row, int hour, int minute) {
        // Sets the time from code and presses OK, which fires the picker's set listener as a user
        // tap would.
        TimePickerDialog picker = (TimePickerDialog) open(row);
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Follows the intent the app row starts, so that row must open ManageAppActivity;
     * asksForAccess says whether that screen should in turn start the notification listener
     * settings.
     */
    private ListView openAppList(boolean asksForAccess) {
        click(R.id.rlAppSetting);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ManageAppActivity manageApp = Robolectric.buildActivity(ManageAppActivity.class, intent).setup().get();
        Intent settings = shadowOf(manageApp).getNextStartedActivity();
        assertEquals(asksForAccess, settings != null
                && Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(settings.getAction()));
        // ManageAppActivity sets the list itself as its content view, so it is the content frame's
        // only child.
        return (ListView) ((ViewGroup) manageApp.findViewById(android.R.id.content)).getChildAt(0);
    }

    private int position(ListView listView, String label) {
        for (int i = 0; i < listView.getCount(); i++) {
            // Adapter items are the loaded labels, compared as strings.
            if (label.equals(listView.getItemAtPosition(i).toString())) return i;
        }
        throw new AssertionError(label + " is not listed");
    }

    @Test
    public void checkedAppsAreSavedAndFlashNeedsNotificationAccess() {
        // Registers three fake launcher apps whose labels come from nonLocalizedLabel, so the list
        // shows Mail, Chat and News.
        for (String app : new String[] {"Mail", "Chat", "News"}) {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = new ActivityInfo();
            resolveInfo.activityInfo.packageName = "com.example." + app.toLowerCase();
            resolveInfo.nonLocalizedLabel = app;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
        }
        // A static flag: false makes ManageAppActivity open the notification access screen.
        NotificationService.isActive = false;
        start();
        assertFalse(checked(R.id.ivAppSetting));

        ListView listView = openAppList(true);
        // Mail is clicked twice and ends unchecked, so only Chat is saved.
        for (String app : new String[] {"Mail", "Chat", "Mail"}) {
            listView.performItemClick(null, position(listView, app), 0);
        }
        ArrayList<ApplicationInfo> appList = prefs.getAppList();
        assertEquals(1, appList.size());
        assertEquals("com.example.chat", appList.get(0).getPackageName());

        // Access granted: the system binds the listener
        Robolectric.buildService(NotificationService.class).create();
        // Creating the service sets the flag, so this second visit does not ask for access.
        listView = openAppList(false);
        assertTrue(listView.isItemChecked(position(listView, "Chat")));
        assertFalse(listView.isItemChecked(position(listView, "Mail")));
        // The app row's switch is checked once the main screen has been paused and resumed.
        controller.pause().resume();
        assertTrue(checked(R.id.ivAppSetting));
    }

    @Test
    public void policyButtonShowsThePolicy() {
        start();
        click(R.id.btnOpenPrivacyPolicy);

        // The latest alert dialog is identified as the policy by its message text from resources.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(context.getString(R.string.privacy_policy_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
