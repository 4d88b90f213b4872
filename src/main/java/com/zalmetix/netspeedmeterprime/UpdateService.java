/*
 * Sticky service that, on each start command, reads the TrafficStats counters, turns them into
 * usage totals in MiB, and saves those totals to UsageDatabase under the day of the month and to
 * preferences "h" and "t". It also turns the byte deltas since the previous sample into speeds and
 * pushes them to SpeedNotifier and to the static FloatingWidget methods. Each tick then arms a
 * one-shot alarm that starts this service again, so the sampling repeats as a chain until
 * onDestroy stops it. The baselines, offsets and idle count are static and shared within the
 * process.
 */
package com.zalmetix.netspeedmeterprime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;

import com.zalmetix.data.UsageDatabase;

public class UpdateService extends Service {

    /**
     * Zero means no baseline yet; being static, a baseline outlives a recreated service in the
     * same process.
     */
    public static long totalTrafficBaseline, mobileTrafficBaseline;//Old usage till reboot of phone
    /**
     * Captured on the first sample taken while preference "u" is set, then subtracted from both
     * totals.
     */
    public static long totalUsageOffset, mobileUsageOffset;
    /**
     * Counts consecutive samples whose download speed truncates to zero.
     */
    public static int zeroSpeedCount = 0;
    private SharedPreferences prefs;
    private UsageDatabase ud;
    private Time time;
    private SpeedNotifier sn;
    boolean alarmDisabled = false;
    private boolean running = true;
    private long prevTotalRx = 0, prevMobileRx = 0, prevTotalTx = 0, prevMobileTx = 0;
    private long lastRcvBytes;
    private long lastMobileRcvBytes;
    private long lastTxAddedBytes;
    private long lastMobileTxBytes;
    /**
     * Set when the service is constructed, so the first sampleInterval spans from construction to
     * the first sample.
     */
    private long lastSampleTime = System.currentTimeMillis();
    private long sampleInterval = AppConfig.updateInterval;

    private final BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

    /**
     * One tick: read the counters, publish the speeds, then arm the next alarm.
     */
    private void sampleAndNotify() {
        sampleTraffic();
        updateDisplay();
        scheduleUpdate(AppConfig.updateInterval);
    }

    final void scheduleUpdate(int everyMillis) {
        // Stops the chain after onDestroy, or while alarmDisabled is set.
        if (!running || alarmDisabled)
            return;
        long nextTick = System.currentTimeMillis();
        Intent serviceIntent = new Intent(this, UpdateService.this.getClass());
        // Request code 0 and an equal intent give the same PendingIntent each time, so each set
        // replaces the pending alarm rather than adding another. RTC does not wake a sleeping
        // device.
        PendingIntent broadcastPending = PendingIntent.getService(this, 0, serviceIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, nextTick + everyMillis, broadcastPending);
    }

    private void sampleTraffic() {
        if (ud == null) {
            ud = new UsageDatabase(getApplicationContext());
        }
        if (time == null) {
            time = new Time();
        }
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        if (sn == null) {
            sn = new SpeedNotifier(getApplicationContext());
        }
        long totalRx, totalTx, mobileRx, mobileTx, totalRcvdMB, md, totUse, mobUse, mobUseMB;
        totalRx = TrafficStats.getTotalRxBytes();
        totalTx = TrafficStats.getTotalTxBytes();
        mobileRx = TrafficStats.getMobileRxBytes();
        mobileTx = TrafficStats.getMobileTxBytes();
        // Rx and Tx are truncated to whole MiB separately before they are added, so 1.5 MiB each
        // sums to 2, not 3.
        totalRcvdMB = (totalRx / (1024 * 1024)) + (totalTx / (1024 * 1024));
        md = mobileRx / (1024 * 1024);
        mobUseMB = (mobileTx / (1024 * 1024)) + md;
        time.setToNow();
        int date = time.monthDay;
        // clearMonth runs on every sample taken on the first day of the month, not just once.
        if (date == 1)
            ud.clearMonth();
        totUse = prefs.getLong("h", 0);
        mobUse = prefs.getLong("t", 0);
        // A zero reading while a stored total exists leaves the stored value unchanged. A reading
        // below the stored value is treated as a counter reset, so the stored value less that
        // reading becomes a baseline and new counts are added to it.
        if (totalRcvdMB == 0 && totUse != 0) {
        } else if (totalRcvdMB < totUse) {
            // Example: a stored "h" of 500 and a reading of 20 give a baseline of 480 and a totUse
            // of 500; a next reading of 25 gives 505.
            if (totalTrafficBaseline == 0) {
                totalTrafficBaseline = totUse - totalRcvdMB;
            }
            totUse = totalTrafficBaseline + totalRcvdMB;
        } else {
            totUse = totalRcvdMB;
        }
        if (mobUseMB == 0 && mobUse != 0) {
        } else if (mobUseMB < mobUse) {
            if (mobileTrafficBaseline == 0) {
                mobileTrafficBaseline = mobUse - mobUseMB;
            }
            mobUse = mobileTrafficBaseline + mobUseMB;
        } else {
            mobUse = mobUseMB;
        }
        if (prefs.getBoolean("u", false)) {
            // Offsets are taken only while both are still zero, so usage counts from the first
            // sample after "u" is enabled.
            if (totalUsageOffset == 0 && mobileUsageOffset == 0) {
                totalUsageOffset = totUse;
                mobileUsageOffset = mobUse;
            }
            totUse -= totalUsageOffset;
            mobUse -= mobileUsageOffset;
        }
        ud.saveTotalUsage("" + date, "" + totUse);
        ud.saveMobileUsage("" + date, "" + mobUse);
        // The next sample reads these values back as the stored totals.
        prefs.edit().putLong("h", totUse).apply();
        prefs.edit().putLong("t", mobUse).apply();
        // A zero previous value marks the first sample, so the deltas keep their last value
        // (initially zero) until a second sample exists.
        if (prevTotalRx > 0) {
            lastRcvBytes = totalRx - prevTotalRx;
        }
        if (prevMobileRx > 0) {
            lastMobileRcvBytes = mobileRx - prevMobileRx;
        }
        if (prevTotalTx > 0) {
            lastTxAddedBytes = totalTx - prevTotalTx;
        }
        if (prevMobileTx > 0) {
            lastMobileTxBytes = mobileTx - prevMobileTx;
        }
        long newSampleTime = System.currentTimeMillis();
        sampleInterval = newSampleTime - lastSampleTime;
        // Prevents division by zero in updateDisplay when two samples fall in the same
        // millisecond.
        if (sampleInterval == 0) {
            sampleInterval = AppConfig.updateInterval;
        }
        lastSampleTime = newSampleTime;
        prevTotalRx = totalRx;
        prevTotalTx = totalTx;
        prevMobileRx = mobileRx;
        prevMobileTx = mobileTx;
    }

    private void updateDisplay() {
        // Bytes in the interval become roughly bytes per millisecond, which is shown as KB/S.
        // Example: 512000 bytes over 1000 ms gives 524288, then integer division by 1024 gives
        // 512.0. Any speed under 1 truncates to 0.
        long netSpeedRcv = lastRcvBytes * 1024 / sampleInterval;
        long netSpeedTx = lastTxAddedBytes * 1024 / sampleInterval;
        float uploadSpeed = netSpeedTx / 1024;
        float downloadSpeed = netSpeedRcv / 1024;
        // After idleLimit consecutive zero readings, and with hideWhenIdle on, both outputs stay
        // hidden until a nonzero sample arrives.
        if (downloadSpeed == 0 && zeroSpeedCount >= AppConfig.idleLimit && AppConfig.hideWhenIdle) {
            sn.hide();
            FloatingWidget.hideWidget();
        } else {
            if (downloadSpeed == 0) {
                zeroSpeedCount++;
            } else if (downloadSpeed >= 1) {
                zeroSpeedCount = 0;
            }
            // "m" (default true) controls the notification and "l" (default true) controls the
            // floating widget, each on its own.
            if (prefs.getBoolean("m", true)) {
                sn.showSpeed(uploadSpeed, downloadSpeed);
            } else {
                sn.hide();
            }
            if (prefs.getBoolean("l", true)) {
                // Brings the widget back after an idle hide, before the new text is set.
                if (FloatingWidget.getWidgetVisibility() == View.GONE || FloatingWidget.getWidgetVisibility() == View.INVISIBLE) {
                    FloatingWidget.showWidget();
                }
                FloatingWidget.showSpeed(uploadSpeed, downloadSpeed);
            }
        }
    }

    final void cancelAlarm() {
        Intent serviceIntent = new Intent(this, UpdateService.this.getClass());
        // cancel matches on an equal intent, so this finds the alarm armed by scheduleUpdate.
        PendingIntent broadcastPending = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(broadcastPending);
    }

    @Override
    public IBinder onBind(Intent i) {
        Log.d("DEV", "onBind");
        // Binding also runs a tick, but no binder is returned.
        sampleAndNotify();
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DEV", "onCreate");
        // The same receiver is registered twice; the single unregisterReceiver call in onDestroy
        // removes both registrations.
        getApplicationContext().registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        getApplicationContext().registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        AppConfig.init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sn.hide();
        Log.d("DEV", "Service Stopped");
        // Once this is cleared, any later scheduleUpdate call returns without arming an alarm.
        running = false;
        cancelAlarm();
        getApplicationContext().unregisterReceiver(screenReceiver);
        // The service restarts itself unless "b" is false or "f" is true.
        if (prefs.getBoolean("b", true) && !prefs.getBoolean("f", false))
            startService(new Intent(this, UpdateService.this.getClass()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sampleAndNotify();
        // START_STICKY lets the system recreate the service after it is killed, which restarts the
        // chain.
        return Service.START_STICKY;
    }
}
