/*
 * Listens for posted status-bar notifications and, when the user's settings allow it, starts a
 * flash alert on a separate thread. onBind loads the shared preferences object and the stored app
 * list. Each posted notification then reloads that list, checks whether the posting package is in
 * it, reads the ringer mode and battery level, and tests the do-not-disturb window. The static
 * isActive flag tracks whether the service is alive: onCreate and onBind set it, and onDestroy
 * clears it.
 */
package com.pelmelor.soli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.pelmelor.soli.alert.FlashManager;
import com.pelmelor.soli.datamodel.ApplicationInfo;
import com.pelmelor.soli.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationService extends NotificationListenerService {

    private String TAG = this.getClass().getSimpleName();

    private Context context;
    // Shared Preferences
    private SharePreferenceUtils sharePreferenceUtils;
    // Battery level
    private int battery;
    // Whether flashing is enabled for the current ringer mode
    private boolean isOnThisRingerMode;
    // Audio Management
    private AudioManager audioManager;
    // Flash Manager
    private FlashManager flashManager;

    // App Selected
    private boolean isAppSelected = false;

    // List of app selected before to flash
    public ArrayList<ApplicationInfo> appList;

    private String appPackageName;

    /**
     * Static so other code can check the listener's state without holding a reference to the
     * service.
     */
    public static boolean isActive = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        isActive = true;
    }

    /**
     * Needs onBind to have run first, because the app list is read through sharePreferenceUtils
     * before this method reassigns that field.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        // Get the list of apps selected for flash alerts
        appList = sharePreferenceUtils.getAppList();

        // Check if there is an app alert selected
        isAppSelected = false;
        // A notification counts as selected only when its package name exactly matches a stored
        // entry, and the loop stops at the first match.
        for (ApplicationInfo appInfo : appList) {
            if (appInfo.getPackageName().equals(getStatusPackageName(sbn))) {
                isAppSelected = true;
                break;
            }
        }

        //Get the shared preferences
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);

        // Get the audio manager
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Get the battery level
        battery = getBatteryLevel(context);

        // Check phone ringer mode
        int ringerMode = audioManager.getRingerMode();

        // Maps the current ringer mode to its matching user toggle, and any unlisted mode turns
        // flashing off.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                if (sharePreferenceUtils.isSilentMode()) {
                    isOnThisRingerMode = true;
                } else {
                    isOnThisRingerMode = false;
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (sharePreferenceUtils.isVibrateMode()) {
                    isOnThisRingerMode = true;
                } else {
                    isOnThisRingerMode = false;
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (sharePreferenceUtils.isNormalMode()) {
                    isOnThisRingerMode = true;
                } else {
                    isOnThisRingerMode = false;
                }
                break;
            default:
                isOnThisRingerMode = false;
                break;
        }

        // Final validation of all the conditions to proceed
        if (sharePreferenceUtils.isFlashOnOff()
                && battery > sharePreferenceUtils.getBattery()
                && isOnThisRingerMode
                && isAppSelected) {
            // Reached only when flashing is on, the battery is strictly above the stored minimum,
            // the ringer toggle allows it and the app is selected. It then flashes if
            // do-not-disturb is off, or if it is on but the current time lies outside the quiet
            // window.
            if ((!sharePreferenceUtils.isDNDOnOff())
                    || (sharePreferenceUtils.isDNDOnOff()) && (!isTimeNowDND())) {

                flashManager = FlashManager.getInstance(500, 500, 5, isOnThisRingerMode);

                // Runs the flash sequence on its own thread so this callback returns without
                // waiting for it.
                Thread worker = new Thread(flashManager);
                worker.start();
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        isActive = true;
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        appList = sharePreferenceUtils.getAppList();
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    /**
     * Compares HHMM integers from getTimeNow with the stored start and stop settings, and both
     * ends of the window are inclusive.
     */
    private boolean isTimeNowDND() {

        boolean isTimeDND = false;

        int startTime = sharePreferenceUtils.getDNDStartTime();
        int finishTime = sharePreferenceUtils.getDNDStopTime();
        int currentTime = getTimeNow();

        // Prevent invalid hours
        if (currentTime < 2400 && currentTime >= 0) {
            // Do nothing
        } else {
            isTimeDND = false;
        }

        if (startTime < finishTime) {
            if (currentTime <= finishTime && currentTime >= startTime) {
                isTimeDND = true;
            } else {
                isTimeDND = false;
            }
        } else if (startTime > finishTime) {
            // The window crosses midnight here: with start 2200 and stop 700, both 2330 and 630
            // are inside, while 1200 takes the false branch.
            if (currentTime >= startTime || currentTime <= finishTime) {
                isTimeDND = true;
            } else if (currentTime >= finishTime && currentTime <= startTime) {
                isTimeDND = false;
            } else {
                isTimeDND = true;
            }
        } else if (startTime == finishTime) {
            // Equal start and stop make the window one minute long, so 2200 to 2200 matches only
            // at 2200.
            if (currentTime == startTime) {
                isTimeDND = true;
            } else {
                isTimeDND = false;
            }
        }

        return isTimeDND;
    }

    // Returns the battery level
    public int getBatteryLevel(Context context) {

        Context mContext = context.getApplicationContext();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery intent returns its last broadcast
        // without subscribing to later ones.
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Missing extras fall back to 50 percent. Otherwise the level is scaled to a percentage,
        // so level 45 on scale 100 gives 45.
        if (level == -1 || scale == -1) {
            return 50;
        }

        return (int) (((float) level / (float) scale) * 100);
    }

    // Get the current time as HHMM
    public int getTimeNow() {

        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        // Packs the time as HHMM, so 14:05 becomes 1405, the same format that isTimeNowDND
        // compares.
        return (hour * 100) + minute;
    }

    private String getStatusPackageName(StatusBarNotification sbn) {
        return sbn.getPackageName();
    }

    class NLServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
