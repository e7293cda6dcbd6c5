/*
 * Robolectric tests that post notifications to NotificationService and count torch flashes by
 * polling the camera parameters. Setup sends a sticky battery broadcast of 40 out of 100, sets the
 * floor to 20, chooses only com.example.chat and keeps the parameters object the flash writes
 * into. One test checks the manifest guard and a full five-flash run. The other turns off one
 * condition at a time and expects no flash, using a subclass with a settable clock for the DND
 * window.
 */
package com.pelmelor.soli;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.pelmelor.soli.datamodel.ApplicationInfo;
import com.pelmelor.soli.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(context);
    private Camera.Parameters torch;

    // A service whose clock reads a set time, for the DND hours
    public static class FixedClockService extends NotificationService {
        /**
         * HHMM like the stored DND times; static so a test can set it without holding the service.
         */
        static int now;

        @Override
        public int getTimeNow() {
            return now;
        }
    }

    @Before
    public void chooseChatApp() {
        // Level 40 with scale 100 reads as 40 percent, above the floor of 20.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        prefs.setBattery(20);
        ArrayList<ApplicationInfo> appList = new ArrayList<>();
        appList.add(new ApplicationInfo("com.example.chat"));
        prefs.setAppList(appList);
        // Robolectric's camera keeps one Parameters for each camera id: this reads the torch
        torch = Camera.open().getParameters();
    }

    // Posts a notification from the app and counts the flashes seen in the given time
    private int flashesOn(NotificationService service, String packageName, long millis) throws InterruptedException {
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0));
        int count = 0;
        boolean on = false;
        // Samples every 10 ms and counts off-to-on changes, so a 500 ms on phase is seen about 50
        // times but counted once.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            boolean nowOn = Camera.Parameters.FLASH_MODE_TORCH.equals(torch.getFlashMode());
            if (nowOn && !on) count++;
            on = nowOn;
        }
        return count;
    }

    @Test
    public void chosenAppNotificationFlashesTheTorchFiveTimes() throws Exception {
        Intent bind = new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(context.getPackageName());
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE",
                context.getPackageManager().resolveService(bind, 0).serviceInfo.permission);
        NotificationService service = Robolectric.buildService(NotificationService.class, bind).create().bind().get();

        // Defaults of 500 ms on, 500 ms off and 5 flashes take 5000 ms; the extra 600 ms leaves
        // room for start-up, and the torch must end off.
        assertEquals(5, flashesOn(service, "com.example.chat", 5600));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch.getFlashMode());
    }

    @Test
    public void nothingFlashesUnlessEveryConditionHolds() throws Exception {
        NotificationService service = Robolectric.buildService(FixedClockService.class).create().bind().get();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        assertEquals("app not chosen", 0, flashesOn(service, "com.example.mail", 200));

        // 40 percent now equals the floor, and no flash fires at the floor.
        prefs.setBattery(40);
        assertEquals("battery at the floor", 0, flashesOn(service, "com.example.chat", 200));
        prefs.setBattery(20);

        prefs.setFlashOnOff(false);
        assertEquals("flash switched off", 0, flashesOn(service, "com.example.chat", 200));
        prefs.setFlashOnOff(true);

        // Ringer mode is vibrate while vibrate mode is not chosen; it goes back to normal right
        // after, so later cases test only their own condition.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        prefs.setVibrateMode(false);
        assertEquals("vibrate mode not chosen", 0, flashesOn(service, "com.example.chat", 200));
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // DND hours across midnight, 22:00 to 07:00
        prefs.setDNDOnOff(true);
        prefs.setDNDStartTime(2200);
        prefs.setDNDStopTime(700);
        // 23:30 is after the 22:00 start and 06:30 is before the 07:00 stop, so both fall inside
        // the window that crosses midnight.
        for (int now : new int[] {2330, 630}) {
            FixedClockService.now = now;
            assertEquals("inside DND hours at " + now, 0, flashesOn(service, "com.example.chat", 200));
        }
        // Noon is outside the window, so with every other condition restored all five flashes come
        // back.
        FixedClockService.now = 1200;
        assertEquals("outside DND hours", 5, flashesOn(service, "com.example.chat", 5600));
    }
}
