/*
 * Runs a daily backup schedule on Android. After boot it registers a repeating daily alarm aimed
 * back at this receiver. Each alarm broadcast reads the saved BackupConfig, checks whether today
 * is a scheduled day and, if so, wakes the device and starts the main UI flagged as a scheduler
 * launch. Both paths read the BackupConfig file in the app's files directory through Codename
 * One's Util serialization, and cancelDaily removes the alarm by rebuilding the same
 * PendingIntent.
 */
package com.alrero.mobile.mnative;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.alrero.mobile.MainUIStub;
import com.alrero.mobile.backup2.BackupConfig;
import com.codename1.io.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

public class SchedulerBroadcastReceiver extends BroadcastReceiver {

    public SchedulerBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Android drops AlarmManager alarms on reboot, so the boot broadcast only reschedules; any
        // other intent, including the alarm itself, counts as a trigger.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            scheduleDaily(context);
        }
        else {
            // With no config file, control ends in the FileNotFoundException handler and no backup
            // starts.
            File file = new File(context.getFilesDir(), "BackupConfig");
            try (FileInputStream fis = new FileInputStream(file)) {
                // register the class before reading the stored config
                Util.register("BackupConfig", BackupConfig.class);
                // readObject needs the BackupConfig name registered first, or it cannot rebuild
                // the stored object.
                BackupConfig backupConfig = (BackupConfig) Util.readObject(new DataInputStream(fis));

                // get the current day
                Calendar calendar = Calendar.getInstance();
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; on a Wednesday day is 4,
                // so the launch goes ahead only if the stored days contain 4.
                Integer day = calendar.get(Calendar.DAY_OF_WEEK);

                if (backupConfig.getScheduleDays().contains(day)) {
                    // acquire the wake lock
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // These flags turn the screen on and keep it lit briefly after release, so the
                    // started activity can appear while the device was asleep.
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "com.alrero.mobile.mnative.SchedulerBroadcaseReceiver");
                    wakeLock.acquire();

                    // Start the main activity
                    Intent activityIntent = new Intent(context, MainUIStub.class);
                    // A receiver's context is not an activity, so starting one needs a new task.
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityIntent.putExtra("LaunchByScheduler", true);
                    context.startActivity(activityIntent);

                    // If the UI instance is already running, its handler is told about the
                    // scheduled launch directly; a process the alarm has just started has none yet.
                    if (MainUIStub.getInstance() != null && MainUIStub.getInstance().isRunning()){
                        MainUIStub.getAppHandler().onScheduledLaunch();
                    }
                    wakeLock.release();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void scheduleDaily(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SchedulerBroadcastReceiver.class);
        // Request code 0 with this same component intent is rebuilt in cancelDaily, so both refer
        // to one PendingIntent, and scheduling again replaces the earlier alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        //calculate time
        File file = new File(context.getFilesDir(), "BackupConfig");
        try (FileInputStream fis = new FileInputStream(file)) {
            // register the class before reading the stored config
            Util.register("BackupConfig", BackupConfig.class);
            BackupConfig backupConfig = (BackupConfig) Util.readObject(new DataInputStream(fis));

            Calendar alarmCalendar = Calendar.getInstance();
            alarmCalendar.set(Calendar.HOUR_OF_DAY, backupConfig.getScheduleHour());     //24 hour format
            alarmCalendar.set(Calendar.MINUTE, backupConfig.getScheduleMinute());
            alarmCalendar.set(Calendar.SECOND, 0);
            alarmCalendar.set(Calendar.MILLISECOND, 0);
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.set(Calendar.SECOND, 0);
            nowCalendar.set(Calendar.MILLISECOND, 0);
            // Seconds are cleared on both sides, so a time in the current minute still counts as
            // today: at 14:30:45, a 14:30 schedule stays at 14:30 today, while a 14:29 schedule
            // moves to 14:29 tomorrow.
            if (alarmCalendar.before(nowCalendar)) {
                alarmCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Starts at 1, and the catch also resets it to 1, which selects the setRepeating
            // branch.
            int apilevel = 1;
            try {
                // check the version of the sdk
                apilevel = Build.VERSION.SDK_INT;
            } catch (NumberFormatException ex) {
                Log.e("[CBKMobile.MobileNativeImp]", "Error in getting api version" + ex.getMessage());
                apilevel = 1;
            }

            // Above API 21 the inexact form lets the system batch the alarm; otherwise an exact
            // repeating alarm uses the same start time and daily interval.
            if (apilevel > Build.VERSION_CODES.LOLLIPOP) {
                // API levels above 21 use setInexactRepeating()
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                        alarmCalendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, sender);
            } else {
                // lower API levels use setRepeating()
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        alarmCalendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, sender);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void cancelDaily(Context context) {
        // Uses the running UI's application context, not the passed one, so
        // MainUIStub.getInstance() must be non-null. The PendingIntent matches scheduleDaily's by
        // component and request code, so cancel removes that alarm.
        Context ctx = MainUIStub.getInstance().getApplicationContext();
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, SchedulerBroadcastReceiver.class), 0);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
