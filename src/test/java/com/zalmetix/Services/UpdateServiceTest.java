/*
 * Robolectric tests of UpdateService, driven by shadowed traffic counters, with each startCommand
 * treated as one reading. They check the speed notifications, the overlay text, idle hiding, the
 * saved totals and the restart on destroy. Preferences are set before the service is built, and
 * the network state comes from Host.wifi.
 */
package com.zalmetix.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;

import com.zalmetix.Host;
import com.zalmetix.netspeedmeterprime.R;
import com.zalmetix.util.UsageStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest extends Host {
    private NotificationManager notifications;
    private int rx, tx;

    @Before
    public void setUp() {
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // UpdateService's static counts and baselines are reset so that values from another test
        // cannot carry into this one.
        UpdateService.idleCount = 0;
        UpdateService.baseTotalUsage = 0;
        UpdateService.baseMobileUsage = 0;
        count(0, 0);
    }

    /**
     * The values are kept in rx and tx so a test can add to the current totals, as count(rx +
     * 256000, tx + 128000) does.
     */
    private void count(int rxBytes, int txBytes) {
        rx = rxBytes;
        tx = txBytes;
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
    }

    private String speedText() {
        return speedText(478);
    }

    /**
     * Returns the title of the notification with this id, or null while none is posted.
     */
    private String speedText(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void postsTheSpeedInKilobytesPerSecondAndSavesTheDayTotals() throws Exception {
        prefs.edit().putBoolean("yl", true).putBoolean("yk", true).putBoolean("yq", false).apply();
        Robolectric.buildService(FloatingWidget.class).create().startCommand(0, 1);
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
        // Three calls at the same counters come before the timed sample, and the time taken around
        // the third one bounds when it was read.
        count(1024 * 1024, 512 * 1024);
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        long beforeSample = System.currentTimeMillis();
        service.startCommand(0, 3);
        long afterSample = System.currentTimeMillis();
        Thread.sleep(500);
        // Adds 250 KB down and 125 KB up between the two timed samples.
        count(rx + 256000, tx + 128000);
        long beforeNext = System.currentTimeMillis();
        service.startCommand(0, 4);
        long afterNext = System.currentTimeMillis();

        // 256000 bytes over the time between the two samples, in KB (1024 bytes) per second
        Matcher speed = Pattern.compile("\u25bc (\\d+)\\.0 KB/S \u25b2 (\\d+)\\.0 KB/S").matcher(speedText());
        assertTrue(speedText(), speed.matches());
        long shown = Long.parseLong(speed.group(1));
        // The interval lies between the two inner and the two outer timestamps. For example, at
        // exactly 500 ms, 256000 * 1000 / 500 / 1024 gives 500 KB/s.
        assertTrue(shown + " KB/s", shown >= 256000L * 1000 / (afterNext - beforeSample) / 1024
                && shown <= 256000L * 1000 / (beforeNext - afterSample) / 1024);
        assertTrue(FloatingWidget.floatingView.getText().toString().startsWith("\u25bc" + shown + ".0KB/S"));

        // The whole-KB totals, here 1274 + 637 = 1911, are saved in yg and in today's slot of the
        // store's day list.
        long total = rx / 1024 + tx / 1024;
        assertEquals(total, prefs.getLong("yg", 0));
        Time today = new Time();
        today.setToNow();
        assertEquals("" + total, new UsageStore(app).getTotalUsage().get(today.monthDay - 1));
    }

    @Test
    public void uploadShownSeparatelyLeavesTheDownloadSpeedInItsOwnNotification() throws Exception {
        prefs.edit().putBoolean("yl", true).putBoolean("yo", true).putBoolean("ym", true).putBoolean("yq", false).apply();
        // With no active network, the sub-text shows the no-connection string.
        wifi(false);
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
        count(1024 * 1024, 1024 * 1024);
        service.startCommand(0, 1);
        Thread.sleep(500);
        // 1024 upload bytes in about half a second is about 2 KB/s, a single digit in the separate
        // upload notification.
        count(rx + 256000, tx + 1024);
        service.startCommand(0, 2);

        assertTrue(speedText(), speedText().matches("\u25bc [1-9]\\d*\\.0 KB/S"));
        assertTrue(speedText(0x137), speedText(0x137).matches("\u25b2 \\d\\.0 KB/S"));
        Bundle download = shadowOf(notifications).getNotification(478).extras;
        assertTrue(download.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(app.getString(R.string.Notif_total_usage)));
        assertEquals(app.getString(R.string.Notif_No_Connection), download.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());

        // A network that comes up after the service started shows by its name.
        wifi(true);
        service.startCommand(0, 3);
        assertNotEquals(app.getString(R.string.Notif_No_Connection),
                shadowOf(notifications).getNotification(478).extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
    }

    @Test
    public void aServiceThatStartsItselfAgainOnDestroyLeavesNoLoopOrReceiverBehind() throws Exception {
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
        service.startCommand(0, 1);
        service.destroy();
        assertEquals(Arrays.asList(UpdateService.class.getName()), services(true));

        // After destroy, a screen-on broadcast and a second of main-thread work must start nothing
        // more.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle(1000);
        assertEquals(Collections.emptyList(), services(true));
    }

    @Test
    public void idleReadingsHideTheNotificationThenTheOverlayUntilTrafficMoves() throws Exception {
        // With yc at 2, the second unchanged reading still posts the speed and the third removes
        // it.
        prefs.edit().putBoolean("yl", true).putBoolean("yd", true).putInt("yc", 2)
                .putBoolean("yk", true).putBoolean("yq", false).apply();
        Robolectric.buildService(FloatingWidget.class).create().startCommand(0, 1);
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
        count(1024 * 1024, 0);
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        assertNotNull(speedText());
        service.startCommand(0, 3);
        assertNull(speedText());

        prefs.edit().putBoolean("yd", false).putBoolean("yu", true).apply();
        // Reloads AppConfig so the changed yd and yu take effect before the next reading.
        AppConfig.load(app);
        service.startCommand(0, 4);
        assertEquals(View.GONE, FloatingWidget.getVisibility());

        count(rx + 1024 * 1024, tx);
        // The pause gives the two readings a nonzero time gap.
        Thread.sleep(10);
        service.startCommand(0, 5);
        // Moving traffic resets the idle count and brings back both the overlay and the
        // notification.
        assertEquals(0, UpdateService.idleCount);
        assertEquals(View.VISIBLE, FloatingWidget.getVisibility());
        assertNotNull(speedText());
    }

    @Test
    public void totalsStartFromZeroAfterAResetAndKeepGrowingAfterAReboot() {
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
        // "yq", raised by the reset, makes the first totals seen the baseline.
        count(1000 * 1024, 0);
        service.startCommand(0, 1);
        // The first totals, 1000 KB, become the baseline, so the saved total starts at 0 and the
        // next 10 KB make it 10.
        assertEquals(0, prefs.getLong("yg", -1));
        count(rx + 10 * 1024, 0);
        service.startCommand(0, 2);
        assertEquals(10, prefs.getLong("yg", 0));

        // After a reboot the counters start again below the saved total.
        prefs.edit().putLong("yg", 5000).putBoolean("yq", false).apply();
        // The counters, now at 1010 KB, are below the saved 5000, so this reading keeps 5000 and
        // only later growth adds to it: 100 KB more gives 5100.
        service.startCommand(0, 3);
        assertEquals(5000, prefs.getLong("yg", 0));
        count(rx + 100 * 1024, 0);
        service.startCommand(0, 4);
        assertEquals(5100, prefs.getLong("yg", 0));
    }
}
