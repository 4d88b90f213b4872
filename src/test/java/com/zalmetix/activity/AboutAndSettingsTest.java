/*
 * Robolectric tests for the about screen, the settings list and ThemeResolver, built on the Host
 * base class, whose app and prefs fields they read and write. setUp and tearDown both clear
 * ThemeResolver's cache. The last test shows that a resolved theme stays cached when the
 * preference changes, so without the reset one test's theme would carry into the next. The
 * settings test reaches each preference row by its position through pick, so reordering the rows
 * changes which action each position triggers.
 */
package com.zalmetix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.zalmetix.Host;
import com.zalmetix.Services.AppConfig;
import com.zalmetix.Services.UpdateService;
import com.zalmetix.netspeedmeterprime.R;
import com.zalmetix.netspeedmeterprime.ThemeResolver;
import com.zalmetix.util.UsageStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndSettingsTest extends Host {
    @Before
    public void setUp() {
        ThemeResolver.resetCache();
    }

    @After
    public void tearDown() {
        ThemeResolver.resetCache();
    }

    @Test
    public void aboutCyclesItsColoursAndItsLinkOpensABrowserOrSaysThereIsNone() throws Exception {
        // Frames come with the clock, not at once: the colour cycle never ends.
        ShadowChoreographer.setPaused(true);
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = controller.get();
        // One second of clock time must move the background off the teal primary colour, which
        // shows the cycle has started.
        Host.settle(1000);
        int teal = app.getResources().getColor(R.color.nliveo_teal_colorPrimary);
        assertNotEquals(teal, background(about));

        // The first click must start an ACTION_VIEW intent for the developer page; Robolectric
        // records the intent instead of opening anything.
        about.findViewById(R.id.linktext).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.developer.example", browser.getDataString());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity handles, so the second click must take the no-app path and show the
        // no_compt_app text.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.linktext).performClick();
        assertNotNull(Host.findText(about, app.getString(R.string.no_compt_app)));

        // Leaving the screen ends the cycle.
        controller.pause().stop().destroy();
        // The colour is read right after destroy and again three seconds later; a change would
        // mean the cycle still posts frames.
        int left = background(about);
        Host.settle(3000);
        assertEquals(left, background(about));
    }

    /**
     * Fails with ClassCastException if about_main's background is anything but a plain
     * ColorDrawable.
     */
    private static int background(AboutActivity about) {
        return ((ColorDrawable) about.findViewById(R.id.about_main).getBackground()).getColor();
    }

    /**
     * Clicks the settings row at position, passing no view and using the position as the id, then
     * hands 100 to Host.settle before the caller reads dialogs or preferences.
     */
    private void pick(SettingsActivity settings, int position) throws InterruptedException {
        ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, position, position);
        Host.settle(100);
    }

    @Test
    public void settingsChooseTheThemeSpeedUnitResetAndPrimeInTheFreeBuild() throws Exception {
        // Made again, as on a rotation, the screen still shows its preferences.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        Host.settle(100);

        // Row 0 opens the theme chooser; its fourth item (index 3) must store 3 under yj, resolve
        // to AppThemeBrown at once and show both the change toast and the restart prompt.
        pick(settings, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.theme_chooser_list)).performItemClick(null, 3, 3);
        assertEquals(3, prefs.getInt("yj", 0));
        assertEquals(R.style.AppThemeBrown, ThemeResolver.getAppTheme(app));
        assertNotNull(Host.findText(settings, app.getString(R.string.theme_change_toast)));
        assertNotNull(Host.findText(settings, "Restart"));

        // Row 2 must set the kbps preference and the static AppConfig.useKbps flag together.
        pick(settings, 2);
        assertTrue(prefs.getBoolean("kbps", false));
        assertTrue(AppConfig.useKbps);

        // Seeds a store row and the static base counter so the reset behind row 1 has something to
        // clear; after confirming, total index 1 must read "0", every preference must be gone and
        // baseMobileUsage must be back to 0.
        UsageStore store = new UsageStore(app);
        store.saveDownload("2", "300");
        UpdateService.baseMobileUsage = 5;
        pick(settings, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        assertEquals("0", store.getTotalUsage().get(1));
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(0, UpdateService.baseMobileUsage);

        pick(settings, 7);
        AlertDialog licenses = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.licenses_text), shadowOf(licenses).getMessage().toString());

        // Row 10 must show the buy toast and open the market page of this package name with
        // "prime" appended.
        pick(settings, 10);
        assertEquals(app.getString(R.string.about_us_buy_btn_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=" + app.getPackageName() + "prime",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void themeIndexPicksItsStylesAndStaysCachedUntilReset() {
        // Index 9 resolves all three lookups (app theme, drawer theme, primary colour) to the
        // green set.
        prefs.edit().putInt("yj", 9).apply();
        assertEquals(R.style.AppThemeGreen, ThemeResolver.getAppTheme(app));
        assertEquals(R.style.NavigationDrawerGreenTheme, ThemeResolver.getNavigationDrawerTheme(app));
        assertEquals(R.color.nliveo_green_colorPrimary, ThemeResolver.getPrimaryColor(app));

        // Index 10 still gives green while the cache holds the earlier answer; only after
        // resetCache does it resolve to the default style and teal.
        prefs.edit().putInt("yj", 10).apply();
        assertEquals(R.style.AppThemeGreen, ThemeResolver.getAppTheme(app));
        ThemeResolver.resetCache();
        assertEquals(R.style.AppThemeDefault, ThemeResolver.getAppTheme(app));
        assertEquals(R.color.nliveo_teal_colorPrimary, ThemeResolver.getPrimaryColor(app));
    }
}
