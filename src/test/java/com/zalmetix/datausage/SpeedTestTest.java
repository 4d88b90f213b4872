/*
 * Robolectric tests of the speed-test page, reached by setting ya, turning Wi-Fi on through Host
 * and picking drawer entry 1. The first test runs with no server and expects the start button to
 * come back as test_again within 20 s. The second starts a local server in a separate JVM and
 * drives UpdateService with rising traffic counters while the run goes on. It then checks the
 * shown ping, download and upload against the single run saved to the history.
 */
package com.zalmetix.datausage;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;

import com.zalmetix.Host;
import com.zalmetix.Services.UpdateService;
import com.zalmetix.activity.MainScreen;
import com.zalmetix.netspeedmeterprime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.IOException;
import java.net.Socket;

import static com.zalmetix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    /** The speed-test stand-in, in its own JVM, on ports 80 and 443 (README). */
    private static Process startServer() throws Exception {
        // Runs the server source file directly with this test's JVM, passing the keystore path and
        // sharing the console. It then opens a socket to 443 and then 80 until each one accepts,
        // retrying every 100 ms for up to 300 tries and failing early if the process has exited.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/speedtest/SpeedTestServer.java", "target/speedtest.p12").inheritIO().start();
        for (int port : new int[]{443, 80})
            for (int tries = 0; ; tries++)
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException notYet) {
                    assertTrue("the speed-test stand-in did not start", tries < 300 && server.isAlive());
                    Thread.sleep(100);
                }
        return server;
    }

    private static MainScreen open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This class does not extend Host, so preferences are reached through the application from
        // RuntimeEnvironment.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ya", true).apply();
        Host.wifi(true);
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, new Intent(app, MainScreen.class)).setup().get();
        Host.settle(500);
        Host.pickDrawerEntry(screen, 1);
        Host.settle(5500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Speedtest_mainL).getVisibility());
        return screen;
    }

    @Test
    public void aFailedPingGivesTheStartButtonBack() throws Exception {
        MainScreen screen = open();
        Button start = (Button) screen.findViewById(R.id.Btn_Starttest);
        start.performClick();
        // Settles in 100 ms steps until the button is enabled again, giving up after 20 s of wall
        // time; the assertion below then fails if the button never came back.
        for (long deadline = System.currentTimeMillis() + 20000; !start.isEnabled() && System.currentTimeMillis() < deadline; )
            Host.settle(100);
        assertEquals(screen.getString(R.string.test_again), start.getText().toString());
    }

    @Test
    public void runsPingDownloadAndUploadAndSavesTheRunInTheHistory() throws Exception {
        Process server = startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            MainScreen screen = open();

            // The speeds come from UpdateService, which the host's traffic counters drive.
            ServiceController<UpdateService> meter = Robolectric.buildService(UpdateService.class).create();
            // Counters start at 1 MiB received and 512 KiB sent, and each sample adds 512 KiB
            // received and 4096 bytes sent. After three samples, received is 1048576 + 3 × 524288
            // = 2621440.
            int received = 1 << 20, sent = 1 << 19;
            // Downloads go faster than 999 KB/s, so their average is shown in MB/s.
            Button start = (Button) screen.findViewById(R.id.Btn_Starttest);
            start.performClick();
            long deadline = System.currentTimeMillis() + 60000;
            for (int sample = 1; !start.isEnabled() && System.currentTimeMillis() < deadline; sample++) {
                ShadowTrafficStats.setTotalRxBytes(received += 1 << 19);
                ShadowTrafficStats.setTotalTxBytes(sent += 4096);
                // Each sample delivers a startCommand with a new start id after the counters
                // change, then lets 100 ms settle and 20 ms of real time pass.
                meter.startCommand(0, sample);
                Host.settle(100);
                Thread.sleep(20);
            }
            assertEquals(app.getString(R.string.test_again), start.getText().toString());
            String ping = text(screen.getWindow().getDecorView(), R.id.text_ping);
            assertTrue(ping, Integer.parseInt(ping) > 0);
            String download = text(screen.getWindow().getDecorView(), R.id.text_download_speed);
            String upload = text(screen.getWindow().getDecorView(), R.id.text_upload_speed);
            assertTrue(download, Float.parseFloat(download) > 0 && Float.parseFloat(download) < 1000);
            assertTrue(upload, Float.parseFloat(upload) > 0);

            screen.findViewById(R.id.Btn_History).performClick();
            Dialog history = ShadowDialog.getLatestDialog();
            Adapter runs = ((ListView) history.findViewById(R.id.history_list)).getAdapter();
            assertEquals(1, runs.getCount());
            View run = runs.getView(0, null, null);
            // The history row must repeat the numbers shown on the page, with download in MB/S and
            // upload in KB/S.
            assertEquals("Download: " + download + " MB/S", text(run, R.id.textView3_download));
            assertEquals("Upload: " + upload + " KB/S", text(run, R.id.textView4_upload));
            assertEquals("Ping: " + ping + " MS", text(run, R.id.textView4_ping));
        } finally {
            // The server is destroyed and awaited even when an assertion fails, so its ports are
            // released before any later run.
            server.destroy();
            server.waitFor();
        }
    }
}
