/*
 * Robolectric tests for the pages MainScreen shows: the service switches and the reset, the
 * notification and floating-widget settings, the data-usage list and chart, and the per-app usage
 * list. open builds MainScreen and adds the key extra only when one is given, so null opens the
 * default page while a key such as yh or yi opens that page. Each test seeds preferences,
 * UsageStore rows or static fields before open, then clicks views and checks the stored keys, the
 * static config fields and the services started or stopped. ShadowUidTrafficStats and install
 * together feed made-up per-uid traffic to the app-usage test.
 */
package com.zalmetix.datausage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalmetix.Host;
import com.zalmetix.Services.AppConfig;
import com.zalmetix.Services.FloatingWidget;
import com.zalmetix.Services.UpdateService;
import com.zalmetix.activity.MainScreen;
import com.zalmetix.colorpicker.ColorPickerDialog;
import com.zalmetix.netspeedmeterprime.R;
import com.zalmetix.util.UsageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends Host {

    private MainScreen open(String key) throws InterruptedException {
        Intent intent = new Intent(app, MainScreen.class);
        if (key != null)
            intent.putExtra("key", key);
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, intent).setup().get();
        Host.settle(500);
        return screen;
    }

    @Test
    public void switchesStoreTheirKeysDriveTheServicesAndResetEmptiesTheStore() throws Exception {
        MainScreen screen = open(null);
        services(true);
        services(false);
        // Turning the notification and widget switches on must store yl and yk, and the widget
        // switch must also start FloatingWidget.
        screen.findViewById(R.id.Notification).performClick();
        assertTrue(prefs.getBoolean("yl", false));
        screen.findViewById(R.id.FloatingWidget).performClick();
        assertTrue(prefs.getBoolean("yk", false));
        assertTrue(services(true).contains(FloatingWidget.class.getName()));

        // Turning the main service switch off must clear ya, yl and yk, disable and uncheck the
        // dependent switches and stop both services.
        screen.findViewById(R.id.mainservice).performClick();
        assertFalse(prefs.getBoolean("ya", true));
        assertFalse(prefs.getBoolean("yl", true));
        assertFalse(prefs.getBoolean("yk", true));
        assertFalse(screen.findViewById(R.id.Notification).isEnabled());
        assertFalse(((SwitchCompat) screen.findViewById(R.id.FloatingWidget)).isChecked());
        List<String> stopped = services(false);
        assertTrue(stopped.contains(FloatingWidget.class.getName()));
        assertTrue(stopped.contains(UpdateService.class.getName()));

        // Seeds a download row, a speed-test row and the static base total so the reset has
        // something to clear; confirming must zero total index 4, empty the connection types, set
        // yq and zero baseTotalUsage.
        UsageStore store = new UsageStore(app);
        store.saveDownload("5", "100");
        store.addSpeedTest("WIFI", "now", "1 KB/S", "1 KB/S", "10");
        UpdateService.baseTotalUsage = 7;
        screen.findViewById(R.id.btn_reset_all_data).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        assertEquals("0", store.getTotalUsage().get(4));
        assertTrue(store.getConnectionTypes().isEmpty());
        assertTrue(prefs.getBoolean("yq", false));
        assertEquals(0, UpdateService.baseTotalUsage);

        // The log view must still hold the entry written when the widget was switched off; the
        // logs menu then replaces everything with a single deletion line.
        TextView logs = (TextView) screen.findViewById(R.id.logstext);
        assertTrue(logs.getText().toString().contains("Floating Widget Disabled"));
        screen.findViewById(R.id.logs_menu).performClick();
        assertEquals("Old Logs Deleted\n", logs.getText().toString());
    }

    @Test
    public void notificationSettingsStoreTheirKeysAndReloadTheConfig() throws Exception {
        // yl is set before opening the yh page, as the gating test in MainScreenTest does.
        prefs.edit().putBoolean("yl", true).apply();
        MainScreen screen = open("yh");
        // Each settings switch must write its own key, and the network-name switch must also
        // update AppConfig.showNetworkName.
        screen.findViewById(R.id.NDialog_addwifiname).performClick();
        assertTrue(prefs.getBoolean("ym", false));
        assertTrue(AppConfig.showNetworkName);
        screen.findViewById(R.id.NDialog_Wifi_Strenght).performClick();
        assertTrue(prefs.getBoolean("yn", false));
        // Without the network name there is no signal strength either.
        screen.findViewById(R.id.NDialog_addwifiname).performClick();
        assertFalse(screen.findViewById(R.id.NDialog_Wifi_Strenght).isEnabled());
        assertFalse(prefs.getBoolean("yn", true));

        ((Spinner) screen.findViewById(R.id.Spinner_intervel)).setSelection(1);
        Host.settle(200);
        // Spinner position 1 must store 1000 under yb and 10 under yc and copy 1000 into
        // AppConfig.updateInterval, so the running config is reloaded and not just the
        // preferences.
        assertEquals(1000, prefs.getInt("yb", 0));
        assertEquals(10, prefs.getInt("yc", 0));
        assertEquals(1000, AppConfig.updateInterval);
    }

    @Test
    public void widgetSettingsChangeTheRunningOverlayAndStoreTheirKeys() throws Exception {
        // yk and a red yy are seeded and FloatingWidget is started by hand, so
        // FloatingWidget.floatingView exists for the settings to change.
        prefs.edit().putBoolean("yk", true).putInt("yy", Color.RED).apply();
        Robolectric.buildService(FloatingWidget.class).create().startCommand(0, 1);
        MainScreen screen = open("yi");

        // Bold must be stored under y2 and applied to the live overlay's typeface.
        screen.findViewById(R.id.chkbox_floating_bold).performClick();
        assertTrue(prefs.getBoolean("y2", false));
        assertEquals(Typeface.BOLD, FloatingWidget.floatingView.getTypeface().getStyle());

        screen.findViewById(R.id.view_text_color).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
        // A picker that is sized again draws its rings at the new size alone.
        View picker = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "colorView");
        // Laying the picker out at 400 and then at 200 checks that its outer path is rebuilt for
        // the new size rather than added to the old one: bounds reaching past 200 would mean the
        // 400 ring was kept.
        picker.layout(0, 0, 400, 400);
        picker.layout(0, 0, 200, 200);
        RectF rings = new RectF();
        ((Path) ReflectionHelpers.getField(picker, "outerPath")).computeBounds(rings, true);
        assertTrue(rings.toString(), rings.bottom <= 200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // yy was seeded red, so confirming without picking must leave red on the overlay and in
        // yy.
        Host.settle(100);
        assertEquals(Color.RED, FloatingWidget.floatingView.getCurrentTextColor());
        assertEquals(Color.RED, prefs.getInt("yy", 0));

        ((SeekBar) screen.findViewById(R.id.floating_txt_size_seekbar)).setProgress(4);
        // SeekBar progress 4 must store 14 under y1 and set the overlay's text size to 14.
        assertEquals(14, prefs.getInt("y1", 0));
        assertEquals(14f, FloatingWidget.floatingView.getTextSize(), 0.01f);
    }

    @Test
    public void dataUsageShowsTheDaysOfTheStoreAsClampedDailyAmounts() throws Exception {
        // The store holds 2048, 5120 and 4096 downloaded and 512 uploaded for days 1 to 3, and 3 ×
        // 1048576 under yg must read as 3.00GB. The expected rows match day-to-day differences.
        // Day 1 shows 2048 as 2.00MB and 2048 − 512 = 1536 as 1.50MB. Day 2 shows 5120 − 2048 =
        // 3072 as 3.00MB. Day 3, where 4096 − 5120 would be negative, shows 0.00KB.
        UsageStore store = new UsageStore(app);
        store.saveDownload("1", "2048");
        store.saveDownload("2", "5120");
        store.saveDownload("3", "4096");
        store.saveUpload("1", "512");
        prefs.edit().putLong("yg", 3 * 1048576).apply();
        // A February, whose 28 days the list shows.
        SystemClock.setCurrentTimeMillis(1770724800000L);
        MainScreen screen = open(null);
        Host.pickDrawerEntry(screen, 5);
        Host.settle(1500);

        assertEquals("3.00GB", ((TextView) screen.findViewById(R.id.textView_datausage)).getText().toString());
        Adapter days = ((ListView) screen.findViewById(R.id.list_view_datausage)).getAdapter();
        assertEquals(28, days.getCount());
        View first = days.getView(0, null, null);
        assertTrue(text(first, R.id.textView1_list).startsWith("1 '"));
        assertEquals("2.00MB", text(first, R.id.textView4_list));
        assertEquals("512.00KB", text(first, R.id.textView2_list));
        assertEquals("1.50MB", text(first, R.id.textView3_list));
        assertEquals("3.00MB", text(days.getView(1, null, null), R.id.textView4_list));
        assertEquals("0.00KB", text(days.getView(2, null, null), R.id.textView4_list));

        LineChartView chart = (LineChartView) screen.findViewById(R.id.chart1);
        // The third line's second point must carry day 2's 3 MB, the same figure as row 1 of the
        // list.
        assertEquals(3f, chart.getLineChartData().getLines().get(2).getValues().get(1).getY(), 0.01f);
    }

    /**
     * Replaces TrafficStats' per-uid counters: received bytes come from the received map, each uid
     * in the map sends 1024 bytes, and any other uid reports UNSUPPORTED.
     */
    @Implements(TrafficStats.class)
    public static class ShadowUidTrafficStats extends ShadowTrafficStats {
        static final Map<Integer, Long> received = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            Long bytes = received.get(uid);
            return bytes == null ? TrafficStats.UNSUPPORTED : bytes;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return received.containsKey(uid) ? 1024 : TrafficStats.UNSUPPORTED;
        }
    }

    /**
     * Installs a package com.example.<name> labelled with name under uid, maps the uid back to
     * that package name and records its received bytes for the shadow.
     */
    private void install(String name, int uid, long bytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example." + name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = name;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setNameForUid(uid, info.packageName);
        ShadowUidTrafficStats.received.put(uid, bytes);
    }

    @Test
    @Config(shadows = ShadowUidTrafficStats.class)
    public void appUsageListsTheAppsByTheirTraffic() throws Exception {
        install("Small", 10101, 1023 * 1024);
        install("Big", 10102, 3 * 1048576);
        MainScreen screen = open(null);
        Host.pickDrawerEntry(screen, 6);
        // The app list is read from the first fragment's view, which must be the ListView itself.
        Adapter apps = ((ListView) screen.getFragmentManager().getFragments().get(0).getView()).getAdapter();
        // Rows must be ordered by traffic, largest first, and include the 1024 bytes sent. Small's
        // 1023 × 1024 + 1024 = 1048576 bytes shows as 1024.00KB, while Big's 3 × 1048576 + 1024
        // shows as 3.00MB.
        assertEquals(2, apps.getCount());
        View first = apps.getView(0, null, null);
        assertEquals("Big", text(first, R.id.textView1_applist));
        assertEquals("3.00MB", text(first, R.id.textView2_applist));
        assertEquals("Small", text(apps.getView(1, null, null), R.id.textView1_applist));
        assertEquals("1024.00KB", text(apps.getView(1, null, null), R.id.textView2_applist));
    }
}
