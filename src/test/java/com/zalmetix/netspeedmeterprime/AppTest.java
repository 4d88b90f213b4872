/*
 * Robolectric tests of app-wide behaviour: the crash handler and crash-log mail screen, the boot
 * and connectivity receivers, and MainActivity's tabbed pager. The crash test relies on the
 * default uncaught-exception handler being the app's. It writes a log line first and expects that
 * line in the file SendLogActivity is opened on. The receiver tests compare the ordered lists that
 * Host.services returns, so the order in which services start and stop matters.
 */
package com.zalmetix.netspeedmeterprime;

import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.zalmetix.Host;
import com.zalmetix.Services.FloatingWidget;
import com.zalmetix.Services.UpdateService;
import com.zalmetix.datausage.SettingsFragment;
import com.zalmetix.datausage.SettingsFragment2;
import com.zalmetix.datausage.SpeedTestFragment;
import com.zalmetix.util.AppLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends Host {

    @Test
    public void uncaughtExceptionWritesTheLogAndSendsItByEmail() throws Exception {
        AppLog.log("Before the crash");
        // sendCrashLog ends the process: the exit is stopped here so the test can go on.
        System.setSecurityManager(new SecurityManager() {
            // checkPermission is left empty so that installing the manager and every other check
            // passes; only checkExit throws, which turns System.exit(1) into a SecurityException
            // with the message "exit 1".
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the process should end");
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        } finally {
            // The manager is removed in finally, so a failure here cannot block exits for later
            // tests.
            System.setSecurityManager(null);
        }
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(SendLogActivity.class.getName(), crash.getComponent().getClassName());
        // The crash intent's data is a file path, and the log is read straight from that file.
        String log = new String(Files.readAllBytes(new File(crash.getData().getPath()).toPath()));
        assertTrue(log.contains("Before the crash"));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));

        SendLogActivity screen = Robolectric.buildActivity(SendLogActivity.class, crash).setup().get();
        screen.findViewById(R.id.crash_dialog_send_btn).performClick();
        Intent email = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The mail must attach the same Uri the crash screen received, and sending must finish the
        // screen.
        assertEquals(crash.getData(), email.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bootStartsTheServicesAndALostNetworkStopsThem() throws Exception {
        // With y false, boot must start nothing.
        prefs.edit().putBoolean("y", false).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle(100);
        assertTrue(services(true).isEmpty());

        // With y, yt and yq true, boot must start UpdateService and then FloatingWidget, in that
        // order, and clear yq.
        prefs.edit().putBoolean("y", true).putBoolean("yt", true).putBoolean("yq", true).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle(100);
        assertEquals(Arrays.asList(UpdateService.class.getName(), FloatingWidget.class.getName()), services(true));
        assertFalse(prefs.getBoolean("yq", true));

        // With the four keys set and Wi-Fi off, the connectivity broadcast must stop both services
        // in the same order and clear yl and yk.
        prefs.edit().putBoolean("ye", true).putBoolean("yv", true).putBoolean("yl", true).putBoolean("yk", true).apply();
        Host.wifi(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle(100);
        assertEquals(Arrays.asList(UpdateService.class.getName(), FloatingWidget.class.getName()), services(false));
        assertFalse(prefs.getBoolean("yl", true));
        assertFalse(prefs.getBoolean("yk", true));
    }

    @Test
    public void tabScreenOpensThePageOfTheNotificationAndKeepsTabsAndPagesTogether() throws Exception {
        // The extra j must open on page 1, a SettingsFragment, in a bar of six tabs.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("j", true)).setup().get();
        Host.settle(200);
        Fragment page = screen.getFragmentManager().findFragmentById(R.id.pager);
        assertTrue(page instanceof SettingsFragment);
        assertEquals(1, screen.getActionBar().getSelectedNavigationIndex());
        assertEquals(6, screen.getActionBar().getTabCount());

        // Selecting tab 3 must move the pager to SpeedTestFragment, and moving the pager to 0 must
        // select tab 0, so tabs and pages follow each other both ways.
        screen.getActionBar().selectTab(screen.getActionBar().getTabAt(3));
        Host.settle(200);
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.pager) instanceof SpeedTestFragment);

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.pager);
        pager.setCurrentItem(0);
        Host.settle(200);
        assertEquals(0, screen.getActionBar().getSelectedNavigationIndex());
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.pager) instanceof SettingsFragment2);

        // As on MainScreen, only the second back press finishes.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
