/*
 * Typed getters and setters over the private preferences file "soli_settings", each pair bound to
 * one string key and one default. Every instance opens the same file, so a value set through one
 * instance is read by any other, as the tests rely on. Setters use apply, which updates the
 * in-memory values at once and writes to disk in the background, so a get right after a set sees
 * the new value.
 */
package com.pelmelor.soli.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmelor.soli.datamodel.ApplicationInfo;

import java.util.ArrayList;
import java.util.HashSet;

// The app's settings, kept in one SharedPreferences file. Times are HHMM, the battery floor a percent
public class SharePreferenceUtils {

    private SharedPreferences sharedPreferences;

    private SharePreferenceUtils(Context context) {
        sharedPreferences = context.getSharedPreferences("soli_settings", Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh wrapper on each call; the state lives in the preferences file, not in this
     * object.
     */
    public static SharePreferenceUtils getInstance(Context context) {
        return new SharePreferenceUtils(context);
    }

    public boolean isFlashOnOff() {
        // Defaults hold until a setter first runs: flash, call, SMS, normal and vibrate are on,
        // while silent mode and DND are off.
        return sharedPreferences.getBoolean("flashOnOff", true);
    }

    public void setFlashOnOff(boolean flashOnOff) {
        sharedPreferences.edit().putBoolean("flashOnOff", flashOnOff).apply();
    }

    public boolean isCall() {
        return sharedPreferences.getBoolean("call", true);
    }

    public void setCall(boolean call) {
        sharedPreferences.edit().putBoolean("call", call).apply();
    }

    public boolean isSMS() {
        // The key strings are what is stored on the device, so renaming one makes saved values
        // read as the default.
        return sharedPreferences.getBoolean("sMS", true);
    }

    public void setSMS(boolean sms) {
        sharedPreferences.edit().putBoolean("sMS", sms).apply();
    }

    public boolean isNormalMode() {
        return sharedPreferences.getBoolean("normalMode", true);
    }

    public void setNormalMode(boolean normalMode) {
        sharedPreferences.edit().putBoolean("normalMode", normalMode).apply();
    }

    public boolean isVibrateMode() {
        return sharedPreferences.getBoolean("vibrateMode", true);
    }

    public void setVibrateMode(boolean vibrateMode) {
        sharedPreferences.edit().putBoolean("vibrateMode", vibrateMode).apply();
    }

    public boolean isSilentMode() {
        return sharedPreferences.getBoolean("silentMode", false);
    }

    public void setSilentMode(boolean silentMode) {
        sharedPreferences.edit().putBoolean("silentMode", silentMode).apply();
    }

    public boolean isDNDOnOff() {
        return sharedPreferences.getBoolean("dNDOnOff", false);
    }

    public void setDNDOnOff(boolean dndOnOff) {
        sharedPreferences.edit().putBoolean("dNDOnOff", dndOnOff).apply();
    }

    public int getCallOnLength() {
        // A missing length reads as 500, the same for the call and SMS on and off lengths.
        return sharedPreferences.getInt("callOnLength", 500);
    }

    public void setCallOnLength(int callOnLength) {
        sharedPreferences.edit().putInt("callOnLength", callOnLength).apply();
    }

    public int getCallOffLength() {
        return sharedPreferences.getInt("callOffLength", 500);
    }

    public void setCallOffLength(int callOffLength) {
        sharedPreferences.edit().putInt("callOffLength", callOffLength).apply();
    }

    public int getSMSOnLength() {
        return sharedPreferences.getInt("sMSOnLength", 500);
    }

    public void setSMSOnLength(int smsOnLength) {
        sharedPreferences.edit().putInt("sMSOnLength", smsOnLength).apply();
    }

    public int getSMSOffLength() {
        return sharedPreferences.getInt("sMSOffLength", 500);
    }

    public void setSMSOffLength(int smsOffLength) {
        sharedPreferences.edit().putInt("sMSOffLength", smsOffLength).apply();
    }

    public int getTimes() {
        // Defaults to 5 flashes; it is the count the SMS dialog reads and writes.
        return sharedPreferences.getInt("times", 5);
    }

    public void setTimes(int times) {
        sharedPreferences.edit().putInt("times", times).apply();
    }

    public int getBattery() {
        // A floor of 10 percent applies until the battery dialog saves one.
        return sharedPreferences.getInt("battery", 10);
    }

    public void setBattery(int battery) {
        sharedPreferences.edit().putInt("battery", battery).apply();
    }

    public int getDNDStartTime() {
        // Hours times 100 plus minutes: 2200 is 22:00 and 700 is 07:00, so the default window
        // crosses midnight and the start can be greater than the stop.
        return sharedPreferences.getInt("dNDStartTime", 2200);
    }

    public void setDNDStartTime(int dndStartTime) {
        sharedPreferences.edit().putInt("dNDStartTime", dndStartTime).apply();
    }

    public int getDNDStopTime() {
        return sharedPreferences.getInt("dNDStopTime", 700);
    }

    public void setDNDStopTime(int dndStopTime) {
        sharedPreferences.edit().putInt("dNDStopTime", dndStopTime).apply();
    }

    // The chosen apps, kept as a set of package names
    public ArrayList<ApplicationInfo> getAppList() {
        ArrayList<ApplicationInfo> appList = new ArrayList<>();
        // The empty default is used when the key is absent, giving an empty list; the order
        // follows the set, not the order of saving.
        for (String packageName : sharedPreferences.getStringSet("appList", new HashSet<String>())) {
            appList.add(new ApplicationInfo(packageName));
        }
        return appList;
    }

    public void setAppList(ArrayList<ApplicationInfo> appList) {
        // A set drops repeated package names, so a list with the same app twice is stored once.
        HashSet<String> packageNames = new HashSet<>();
        for (ApplicationInfo appInfo : appList) {
            packageNames.add(appInfo.getPackageName());
        }
        // Stores a new set each time rather than editing the one getStringSet hands out.
        sharedPreferences.edit().putStringSet("appList", packageNames).apply();
    }
}
