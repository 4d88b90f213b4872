/*
 * Robolectric tests of the FloatingWidget overlay service. Dragging moves the overlay and saves
 * its place, and a double tap opens a menu whose items open settings or turn the overlay off. The
 * overlay text shows speeds and usage in scaled units.
 */
package com.zalmetix.Services;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.zalmetix.Host;
import com.zalmetix.activity.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest extends Host {

    /**
     * Down time and event time are both now and metaState is 0, so each call is a fresh
     * single-pointer event sent straight to the overlay view.
     */
    private static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        FloatingWidget.floatingView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void dragMovesAndSavesThePlaceAndDoubleTapOpensTheMenu() {
        // y4 and y5 hold the start place, read back as the layout x and y.
        prefs.edit().putInt("y4", 10).putInt("y5", 20).putBoolean("yk", true).apply();
        Robolectric.buildService(FloatingWidget.class).create().startCommand(0, 1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) FloatingWidget.floatingView.getLayoutParams();
        assertEquals(10, params.x);
        assertEquals(20, params.y);

        // A press at (100, 100) moved to (150, 130) shifts the overlay by (50, 30), from (10, 20)
        // to (60, 50), and the place is saved on release.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 130);
        touch(MotionEvent.ACTION_UP, 150, 130);
        assertEquals(60, params.x);
        assertEquals(50, params.y);
        assertEquals(60, prefs.getInt("y4", 0));
        assertEquals(50, prefs.getInt("y5", 0));

        // Two clicks in a row count as the double tap.
        FloatingWidget.floatingView.performClick();
        FloatingWidget.floatingView.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        menu.getListView().performItemClick(null, 0, 0);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), settings.getComponent().getClassName());
        assertEquals("yi", settings.getStringExtra("key"));

        // The second item clears yk and stops the service.
        menu.getListView().performItemClick(null, 1, 1);
        assertFalse(prefs.getBoolean("yk", true));
        assertEquals(FloatingWidget.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void speedAndUsageTextScalesFromKilobytesToMegabytesAndGigabytes() {
        prefs.edit().putBoolean("yw", true).putLong("yg", 512).apply();
        AppConfig.useKbps = false;
        Robolectric.buildService(FloatingWidget.class).create().startCommand(0, 1);
        // The asserted text puts the second argument after the down arrow: 1500 KB/s shows as
        // 1.5MB/S, while 999 stays in KB/S.
        FloatingWidget.updateText(999, 1500);
        assertEquals("\u25bc1.5MB/S\u25b2999.0KB/S\nUsage:512.00KB", FloatingWidget.floatingView.getText().toString());
        // The usage total in yg is in KB and scales by 1024: 2048 shows as 2.00MB and 3 * 1048576
        // as 3.00GB.
        prefs.edit().putLong("yg", 2048).apply();
        FloatingWidget.updateText(0, 0);
        assertTrue(FloatingWidget.floatingView.getText().toString().endsWith("Usage:2.00MB"));
        prefs.edit().putLong("yg", 3 * 1048576).apply();
        FloatingWidget.updateText(0, 0);
        assertTrue(FloatingWidget.floatingView.getText().toString().endsWith("Usage:3.00GB"));
    }
}
