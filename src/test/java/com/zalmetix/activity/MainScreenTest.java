/*
 * Robolectric tests of MainScreen's navigation: the page it opens on, the drawer entries and their
 * gating, back-press handling and the ad flag. The first test expects one back press to leave the
 * screen open and a second to finish it. After that, pausing the screen must set
 * AdManager.adsSuppressed.
 */
package com.zalmetix.activity;

import android.content.Intent;

import com.zalmetix.Host;
import com.zalmetix.datausage.AdManager;
import com.zalmetix.netspeedmeterprime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Host {

    @Test
    public void opensTheSwitchesAndLeavesOnTheSecondBackPress() throws Exception {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen screen = controller.get();
        Host.settle(500);
        assertNotNull(screen.findViewById(R.id.mainservice));
        assertEquals(app.getString(R.string.title_section0), screen.getActionBar().getTitle());
        assertFalse(AdManager.adsSuppressed);

        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        controller.pause();
        assertTrue(AdManager.adsSuppressed);
    }

    @Test
    public void startsOnTheEntryTheKeyNamesAndGatesEntriesBehindTheirSwitches() throws Exception {
        // With yl true, the extra key yh must open on the page holding Switch_AutoStart.
        prefs.edit().putBoolean("yl", true).apply();
        MainScreen screen = Robolectric.buildActivity(MainScreen.class,
                new Intent(app, MainScreen.class).putExtra("key", "yh")).setup().get();
        Host.settle(500);
        assertNotNull(screen.findViewById(R.id.Switch_AutoStart));

        // yk is never set here, so entry 4 must show the floating_widget_snackbar message and stay
        // on the current page instead of opening the widget settings.
        Host.pickDrawerEntry(screen, 4);
        assertNotNull(Host.findText(screen, app.getString(R.string.floating_widget_snackbar)));
        assertNull(screen.findViewById(R.id.chkbox_floating_bold));
        assertNotNull(screen.findViewById(R.id.Switch_AutoStart));

        Host.pickDrawerEntry(screen, 2);
        assertNotNull(Host.findText(screen, "Still Under Construction."));

        // Entry 7 starts AboutActivity instead of swapping the page.
        Host.pickDrawerEntry(screen, 7);
        assertEquals(AboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
