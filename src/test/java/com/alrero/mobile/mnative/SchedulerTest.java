/*
 * Robolectric tests of the daily backup schedule, with the hour, minute and weekdays taken from a
 * BackupConfig saved in TempStorage. enableScheduler on the bridge must enable
 * SchedulerBroadcastReceiver and set one repeating wake-up alarm. The receiver sets that alarm
 * again on BOOT_COMPLETED, and disableScheduler removes it. When the alarm fires, the receiver
 * wakes the screen and starts MainUIStub only if today is a scheduled day. The started activity
 * leaves a flag that the bridge reports until it is cleared.
 */
package com.alrero.mobile.mnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.MainUIStub;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.TempStorage;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The daily backup: the scheduler switched on and off through the bridge, and the alarm receiver. */
public class SchedulerTest extends AppTest {

    private KeyValueStore bridge;
    private Application app;

    @Before
    public void lookUpBridge() {
        bridge = com.codename1.p.c_2.a(KeyValueStore.class);
        // The application supplies the alarm manager, package manager and record of started
        // activities that the assertions inspect.
        app = activity.getApplication();
    }

    /** The schedule as the settings keep it: its hour and minute. */
    private void saveSchedule(int hour, int minute, int... days) throws Exception {
        // Days are Calendar.DAY_OF_WEEK values, from SUNDAY = 1 to SATURDAY = 7, boxed into the
        // list BackupConfig takes and stored under "BackupConfig".
        BackupConfig config = new BackupConfig();
        config.setScheduleHour(hour);
        config.setScheduleMinute(minute);
        ArrayList<Integer> scheduleDays = new ArrayList<>();
        for (int day : days) {
            scheduleDays.add(day);
        }
        config.setScheduleDays(scheduleDays);
        TempStorage.saveObject("BackupConfig", config);
    }

    /**
     * Exactly one alarm must exist: an RTC_WAKEUP alarm repeating every INTERVAL_DAY, due within
     * the next day at the given local hour and minute, whose PendingIntent is a broadcast to
     * SchedulerBroadcastReceiver.
     */
    private void assertDailyAlarmAt(ShadowAlarmManager alarms, int hour, int minute) {
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The trigger may lie up to a minute in the past, so a time computed just before this
        // check still passes. At 21:50, a 21:45 alarm must be tomorrow's, no more than a day
        // ahead.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() - 60000);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(SchedulerBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isBroadcast());
    }

    @Test
    public void theDailyBackupIsScheduledRescheduledAfterBootAndCancelled() throws Exception {
        // Only Monday is saved, yet a daily alarm is expected whatever today is; the weekday is
        // checked when the alarm fires, as the second test shows.
        saveSchedule(21, 45, Calendar.MONDAY);
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        ComponentName receiver = new ComponentName(app, SchedulerBroadcastReceiver.class);
        PackageManager pm = app.getPackageManager();

        bridge.enableScheduler();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
        assertDailyAlarmAt(alarms, 21, 45);

        // a reboot forgets the alarm; the enabled receiver gets BOOT_COMPLETED and sets it again
        alarmManager.cancel(alarms.getScheduledAlarms().get(0).operation);
        new SchedulerBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertDailyAlarmAt(alarms, 21, 45);

        bridge.disableScheduler();
        // Disabling must both cancel the alarm and disable the receiver, so a later boot does not
        // set the alarm again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theAlarmStartsTheAppOnAScheduledDayOnly() throws Exception {
        // today % 7 + 1 below is always a different day: Wednesday (4) gives 5, and Saturday (7)
        // wraps to Sunday (1).
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The flag must start cleared, before anything has gone through the alarm path.
        assertFalse(bridge.isLaunchedByScheduler());

        // another weekday: nothing happens
        saveSchedule(8, 0, today % 7 + 1);
        // An intent aimed at the receiver with no action stands for the alarm firing, unlike the
        // BOOT_COMPLETED intent of the first test.
        new SchedulerBroadcastReceiver().onReceive(app, new Intent(app, SchedulerBroadcastReceiver.class));
        // No wake lock and no started activity show the receiver returned without acting on a day
        // that is not scheduled.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertNull(shadowOf(app).getNextStartedActivity());

        // today, with the app running: the screen is woken, the app started with the flag and told directly
        saveSchedule(8, 0, today);
        assertTrue(MainUIStub.getInstance().isRunning());
        new SchedulerBroadcastReceiver().onReceive(app, new Intent(app, SchedulerBroadcastReceiver.class));
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The lock was taken exactly once and was already released by the time onReceive returned.
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainUIStub.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a receiver's context, outside any task, requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the activity started with that intent reads the flag and clears it
        Robolectric.buildActivity(MainUIStub.class, started).setup();
        assertTrue(bridge.isLaunchedByScheduler());
        bridge.clearSchedulerLaunchFlag();
        assertFalse(bridge.isLaunchedByScheduler());
    }
}
