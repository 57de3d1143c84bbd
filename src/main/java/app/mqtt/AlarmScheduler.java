/*
 * Keeps a one-shot wake-up alarm ten minutes ahead that broadcasts an MQTT.RESTART intent to
 * RestartReceiver. scheduleNext first calls cancelSchedule, which drops any pending alarm and also
 * fetches the AlarmManager into alarmManager on first use, so that call must come before the alarm
 * is set. cancelSchedule and createPendingIntent build the same intent with the same request code,
 * so the cancel matches the alarm that was set.
 */
package app.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.popup.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmScheduler {
    /**
     * Shared instance slot with no constructor guard; RestartReceiver fills it the first time it
     * is needed.
     */
    public static AlarmScheduler instance;
    /**
     * Stays null until cancelSchedule runs, and every later call reuses it.
     */
    public AlarmManager alarmManager;

    public void scheduleNext(Context context) {

        long watchdogInterval = 600000L; // 10분

        Calendar calendar = Calendar.getInstance();
        // The alarm time is the current wall-clock time plus 600000 ms; for example, a call at
        // 12:00:00 sets the alarm for 12:10:00.
        long next = calendar.getTimeInMillis() + watchdogInterval;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        DebugLog.debug("AlarmManager Schedule next alarm at " + sdf.format(new Date(next)));

        int version = Build.VERSION.SDK_INT;
        String versionRelease = Build.VERSION.RELEASE;
        DebugLog.info("Device os version: " + version + ", Release version: " + versionRelease);

        try {
            // This has to run first because it sets alarmManager; without it the set calls below
            // would hit a null manager on the first run.
            cancelSchedule(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && version >= Build.VERSION_CODES.M) {
                // Marshmallow(23). 어떠한 경우라도 알람을 실행해야 함
                DebugLog.debug("Alarm schedule using setExactAndAllowWhileIdle.");
                // From API 23, setExactAndAllowWhileIdle lets the alarm fire even while the device
                // is idle in Doze; RTC_WAKEUP uses wall-clock time and wakes the device.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, createPendingIntent(context));
            } else {
                DebugLog.debug("Alarm schedule using setExact.");
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, next, createPendingIntent(context));
            }
        } catch (Exception e) {
            // On any failure no alarm is set, so the ten-minute chain stops until something
            // schedules again.
            DebugLog.error(e.getMessage());
        }
    }

    public final void cancelSchedule(Context context) {
        DebugLog.debug("cancelSchedule init..");
        if (alarmManager == null)
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try {
            Intent intent = new Intent(context, RestartReceiver.class);
            intent.setAction("MQTT.RESTART");
            // The action, target class and request code 901232 must match createPendingIntent, or
            // the cancel would not find the alarm.
            PendingIntent restartPendingIntent = PendingIntent.getBroadcast(context, 901232, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(restartPendingIntent);
            // Also cancels the PendingIntent itself; createPendingIntent then builds a fresh one
            // for the next alarm.
            restartPendingIntent.cancel();
        } catch (Exception e) {
            DebugLog.error("[ cancelSchedule ] exception: " + e.getMessage());
        }
    }

    public final PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, RestartReceiver.class);
        intent.setAction("MQTT.RESTART");
        return PendingIntent.getBroadcast(context, 901232, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
