/*
 * Runs the sampling loop behind the speed display. Each start command reads the device traffic
 * counters, turns them into running usage totals and per-second speeds, pushes the speeds to
 * SpeedNotification, FloatingWidget and SpeedTestFragment, and schedules the next start command
 * through a Handler. The loop state (last byte counts, last sample time, pending flag) lives in
 * the instance, while usage bases, reboot offsets and idleCount are static and outlive any one
 * instance. A screen receiver stops the loop while the screen is off and resumes it when the
 * screen comes on. Totals are saved in KB under "yg" and "yp", where the notification and widget
 * read them.
 */
package com.zalmetix.Services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;

import com.zalmetix.util.AppLog;
import com.zalmetix.util.UsageStore;
import com.zalmetix.datausage.SpeedTestFragment;

public class UpdateService extends Service {


    private UsageStore usageStore;
    private Time time;
    private SharedPreferences prefs;
    private boolean screenOff = false;
    private boolean running = true;

    /**
     * Previous raw byte counts and the latest byte deltas. Previous counts of zero mean no sample
     * yet, so the first pass reports zero speed.
     */
    private long lastRxBytes = 0, lastTxBytes = 0, rxSpeed = 0, txSpeed = 0;
    /**
     * Time of the previous sample and the ms since it. elapsed is the divisor for both speeds.
     */
    private long lastTime = System.currentTimeMillis(), elapsed = AppConfig.updateInterval;
    /**
     * Counts consecutive samples with zero download. It is static, so it persists across service
     * instances.
     */
    public static int idleCount = 0;

    private SpeedNotification notifier;

    private Handler handler;
    private Runnable restartTask;

    /**
     * True while a restart is posted, so repeated refresh calls never queue more than one.
     */
    private boolean restartPending = false;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        running = true;
        // The receiver pauses and resumes the loop; onDestroy unregisters it.
        getApplicationContext().registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        getApplicationContext().registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // Loads AppConfig before the first onStartCommand reads updateInterval and the display
        // flags.
        AppConfig.load(this);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        refresh();
        return START_STICKY; //restarted by the system if it gets killed
    }

    /**
     * One tick: sample, update the displays, then queue the next tick after updateInterval ms.
     */
    private void refresh() {
        updateStats();
        updateNotification();
        scheduleRestart(AppConfig.updateInterval);
    }

    private void updateStats() {

        // These are created on first use here, since updateStats is the first code to need them.
        if (usageStore == null)
            usageStore = new UsageStore(getApplicationContext());
        if (time == null)
            time = new Time();
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (notifier == null)
            notifier = new SpeedNotification(getApplicationContext());


        long rxBytes = TrafficStats.getTotalRxBytes();
        long txBytes = TrafficStats.getTotalTxBytes();
        long mobRx = TrafficStats.getMobileRxBytes();
        long mobTx = TrafficStats.getMobileTxBytes();
        // TrafficStats counts bytes since boot. Dividing by 1024 gives KB, and usage is received
        // plus sent.
        long totalDataReceived = (rxBytes / 1024), totalUsage = (txBytes / 1024) + totalDataReceived;
        long mobile_totalDataReceived = (mobRx / 1024), mobile_totalUsage = (mobTx / 1024) + mobile_totalDataReceived;

        time.setToNow();
        String curDate = "" + time.monthDay;//find the current month day
        // resetMonth runs on every tick during the first day of the month, not just once.
        if (time.monthDay == 1) usageStore.resetMonth(); //on the first day of the month reset total usage

        long lastTotalUsage = prefs.getLong("yg", 0);
        long lastMobileTotalUsage = prefs.getLong("yp", 0);

        // Counters restart from zero after a reboot; keep an offset so the totals keep growing.
        if (totalUsage != 0 || lastTotalUsage == 0) {
            // For example, if "yg" holds 5000 and after a reboot the counters give 200, the offset
            // becomes 4800 and the total 5000; a later reading of 300 then gives 5100. A zero
            // reading while a total is stored keeps the stored total.
            if (totalUsage < lastTotalUsage) {
                if (totalOffset == 0) totalOffset = (lastTotalUsage - totalUsage);
                totalUsage += totalOffset;
            }
        } else {
            totalUsage = lastTotalUsage;
        }
        // The same offset handling applies to the mobile counters and "yp".
        if (mobile_totalUsage != 0 || lastMobileTotalUsage == 0) {
            if (mobile_totalUsage < lastMobileTotalUsage) {
                if (mobileOffset == 0) mobileOffset = (lastMobileTotalUsage - mobile_totalUsage);
                mobile_totalUsage += mobileOffset;
            }
        } else {
            mobile_totalUsage = lastMobileTotalUsage;
        }
        // With "yq" set (default true), totals are made relative to the first sample in this
        // process. For example, raw 5000 on the first tick stores 0, and raw 5120 later stores
        // 120.
        if (prefs.getBoolean("yq", true)) {
            if (baseTotalUsage == 0 && baseMobileUsage == 0) {
                baseTotalUsage = totalUsage;
                baseMobileUsage = mobile_totalUsage;
            }
            totalUsage -= baseTotalUsage;
            mobile_totalUsage -= baseMobileUsage;
        }
        // Saved per day of month in the UsageStore, then as the running totals in "yg" and "yp".
        usageStore.saveDownload(curDate, "" + totalUsage);
        usageStore.saveUpload(curDate, "" + mobile_totalUsage);

        prefs.edit().putLong("yg", totalUsage).apply();
        prefs.edit().putLong("yp", mobile_totalUsage).apply();

        if (lastRxBytes > 0)
            rxSpeed = rxBytes - lastRxBytes;
        if (lastTxBytes > 0)
            txSpeed = txBytes - lastTxBytes;
        // This local time hides the Time field for the rest of the method.
        long time = System.currentTimeMillis();
        elapsed = time - lastTime;
        // Guards the divisions in updateNotification when two samples land in the same
        // millisecond.
        if (elapsed == 0)
            elapsed = AppConfig.updateInterval;
        lastTime = time;
        lastRxBytes = rxBytes;
        lastTxBytes = txBytes;

    }

    private void updateNotification() {
        // A byte delta times 1000 divided by milliseconds gives bytes per second, then divided
        // by 1024, KB per second. For example, 512000 bytes over 500 ms gives 1000. The math is
        // long integer division, so fractions are dropped.
        long downBytesPerSecond = (rxSpeed * 1000 / elapsed);
        // For example, txSpeed 256000 over 1000 ms gives 250. The value is truncated before the
        // float conversion.
        float uploadKB = (txSpeed * 1000 / elapsed / 1024);
        float downKB = downBytesPerSecond / 1024;

        // Once idleThreshold zero-download samples have passed (20 by default), a further zero
        // sample hides the notification or the widget and returns before any display update. With
        // neither hide flag set it falls through, and idleCount stays at the threshold until
        // traffic resets it.
        if ((downKB == 0) && (idleCount >= AppConfig.idleThreshold)) {
            if (AppConfig.hideNotificationOnIdle) {
                notifier.cancel();
                return;
            }
            if (AppConfig.hideWidgetOnIdle) {
                FloatingWidget.hide();
                return;
            }
        } else if (downKB == 0) {
            idleCount++;
        } else if (downKB >= 1) {
            idleCount = 0;
        }

        // Multiplying by 8 turns kilobytes into kilobits: 125 KB/s becomes 1000 Kbps, which the
        // displays then show as 1.0 Mbps.
        if (AppConfig.useKbps) { //if data unit has changed to kbps/mbps, then change upload/download values
            uploadKB *= 8;
            downKB *= 8;
        }
        if (AppConfig.notificationEnabled)
            notifier.update(uploadKB, downKB);
        else
            notifier.cancel();

        if (AppConfig.widgetEnabled) {
            // getVisibility returns 404 when no widget view exists, so show is skipped in that
            // case.
            if (FloatingWidget.getVisibility() == View.GONE || FloatingWidget.getVisibility() == View.INVISIBLE)
                FloatingWidget.show();
            FloatingWidget.updateText(uploadKB, downKB);
        }
        // Exceptions from the fragment update are swallowed so they cannot stop the loop.
        try {
            SpeedTestFragment.updateSpeed(uploadKB, downKB);
        } catch (Exception e) {
        }
    }

    /**
     * The task calls startService, which comes back into onStartCommand and so runs the next
     * refresh. startService only queues that call, so restartPending is already false by the time
     * refresh asks for the next tick.
     */
    private void scheduleRestart(int delayMillis) {
        if (running && !screenOff) {
            if (restartTask == null) {
                restartTask = new Runnable() {
                    public void run() {
                        startService(new Intent(UpdateService.this, UpdateService.class)); //restarts independently

                        restartPending = false;
                    }
                };
            }
            if (handler == null) {
                handler = new Handler();
            }
            if (!restartPending) { //only when there is no restart pending, schedule one
                restartPending = true;
                handler.postDelayed(restartTask, delayMillis);
            }
        }
    }

    /**
     * handler is null before the first schedule. The exception is caught, and the finally still
     * resets all three fields, so the next scheduleRestart builds new ones.
     */
    private void cancelRestart() {
        try {
            handler.removeCallbacks(restartTask);
        } catch (Exception e) {
            AppLog.log("Somthing Went wrong while Stopping Main Service");
        } finally {
            handler = null;
            restartTask = null;
            restartPending = false;
        }
    }

    public void onDestroy() {
        // This instance's loop and receiver end either way. While "yl" is true (the default) and
        // "ye" is false, the service starts itself again, and the new instance sets them up anew.
        cancelRestart();
        getApplicationContext().unregisterReceiver(screenReceiver);
        if (prefs.getBoolean("yl", true) && !prefs.getBoolean("ye", false)) {
            super.onDestroy();
            startService(new Intent(this, UpdateService.class));
        } else {
            notifier.cancel();
            AppLog.log("Main Service Stopped");
            running = false;
            super.onDestroy();
        }
    }
    /*Pauses the refresh loop while the screen is off to save battery
	 * and resumes it when the screen turns on*/

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // On screen on, the config is reloaded if updateInterval is still 0, meaning load has
            // not yet run in this process, and then the loop is restarted.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                AppLog.log("Screen is on, Resuming Service");
                screenOff = false;
                if (AppConfig.updateInterval == 0)
                    AppConfig.load(getApplicationContext());
                scheduleRestart(AppConfig.updateInterval);

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                AppLog.log("Screen is off! Saving Battery!");

                // Setting screenOff makes scheduleRestart do nothing until the screen comes on
                // again.
                screenOff = true;
                cancelRestart();
            }
        }
    };

    /**
     * Static so they outlive a single service instance; zero means not yet captured.
     */
    public static long baseTotalUsage, baseMobileUsage;
    /**
     * Reboot offsets from updateStats. They are static, and each is captured once per process.
     */
    private static long totalOffset, mobileOffset;

}
