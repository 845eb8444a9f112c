/*
 * Schedules a one-shot alarm that sends a broadcast to the nested Receiver, which clears the
 * shared scheduled flag and calls onPing on the object returned by f.a(). One lazily created
 * instance holds the AlarmManager and a PendingIntent. That PendingIntent is built on the first
 * scheduling and reused for every later alarm, so each new scheduleHeartbeat call replaces the
 * pending alarm instead of adding another. On KitKat and later an exact alarm is requested, with a
 * fall back to an inexact one if that call throws.
 */
package anet.channel.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import anet.channel.f;
import anet.channel.util.ALog;

import java.util.Calendar;

/**
 * Management heartbeat alarm task
 *
 */
public final class HeartbeatManager {
    private static HeartbeatManager instance = null;

    /**
     * getHeartbeatInterval picks from this table by intervalIndex, which the shown code keeps at
     * 0, so it always returns 20.
     */
    private static final int[] HEARTBEAT_INTERVALS = {20, 65, 70};
    /**
     * Static so that Receiver, which holds no reference to the manager, can clear it when the
     * alarm fires.
     */
    private static boolean alarmScheduled = false;
    private int[] failCounts = {0, 0, 0};
    private int intervalIndex;
    private boolean enabled = false;
    private long lastResetTime;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Context context;

    private HeartbeatManager(Context context) {
        try {
            this.context = context;
            intervalIndex = 0;
            lastResetTime = System.currentTimeMillis();
            // If this throws, the error is logged and alarmManager stays null, which turns every
            // scheduleHeartbeat call into a no-op.
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        } catch (Throwable e) {
            ALog.b("HeartbeatManager", null, e);
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context passed on the
     * first call is kept and later contexts are ignored.
     */
    public synchronized static HeartbeatManager getInstance(Context context) {
        if (instance == null) {
            instance = new HeartbeatManager(context);
        }
        return instance;
    }

    public final int getHeartbeatInterval() {
        return HEARTBEAT_INTERVALS[intervalIndex];
    }

    public final synchronized void scheduleHeartbeat(int interval) {
        if (alarmManager == null)
            return;

        // The constructor already sets lastResetTime, so this only restores it if it was set
        // negative after construction.
        if (lastResetTime < 0) {
            lastResetTime = System.currentTimeMillis();
        }
        // Built once and then reused, so every alarm carries the same action and command extra 1
        // that Receiver checks for.
        if (pendingIntent == null) {
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction("anetwork.channel.intent.action.COMMAND");
            intent.putExtra("command", 1);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        }

        if (ALog.a(ALog.Level.D))
            ALog.a("heartbeat interval:" + interval + " ms", null);
        // The Calendar is only used for millisecond arithmetic on elapsedRealtime, so the trigger
        // time is on the ELAPSED_REALTIME clock; for example, elapsed 100000 plus interval 20000
        // gives 120000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(SystemClock.elapsedRealtime());
        calendar.add(Calendar.MILLISECOND, interval);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setExact(calendar.getTimeInMillis());
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, calendar.getTimeInMillis(), pendingIntent);
        }
        alarmScheduled = true;
    }

    private void setExact(long triggerAtMillis) {
        boolean exactSet = false;
        try {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, triggerAtMillis, pendingIntent);
            exactSet = true;
        } catch (Exception e) {
            ALog.c(e.toString(), null);
            e.printStackTrace();
        } finally {
            // fall back to an inexact alarm when the exact one could not be set
            if (!exactSet) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtMillis, pendingIntent);
            }
        }
    }

    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ALog.a("[onReceive]", null);
            // Cleared before the action check, so any broadcast that reaches this receiver marks
            // the alarm as no longer pending.
            alarmScheduled = false;
            String action = intent.getAction();
            if ("anetwork.channel.intent.action.COMMAND".equals(action)) {
                int cmd = intent.getIntExtra("command", -1);
                if (cmd == 1) {
                    f.a().onPing();
                }
            }
        }
    }

}
