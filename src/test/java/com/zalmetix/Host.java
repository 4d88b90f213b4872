package com.zalmetix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: the app and its settings, the services it asked for, time passing
 * on the main thread, and a look at the screen.
 */
public class Host {
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The services the app started (or stopped) since the last look, in order. */
    protected List<String> services(boolean started) {
        List<String> services = new ArrayList<>();
        for (Intent service; (service = started ? shadowOf(app).getNextStartedService()
                : shadowOf(app).getNextStoppedService()) != null; )
            services.add(service.getComponent().getClassName());
        return services;
    }

    /** Runs the main thread's work for this many milliseconds of its clock, in steps of 50. */
    public static void settle(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Makes Wi-Fi the active network, connected or not, beside a disconnected mobile one. */
    public static void wifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(manager, ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        network(manager, ConnectivityManager.TYPE_MOBILE, "MOBILE", false);
        shadowOf(manager).setActiveNetworkInfo(connected ? wifi : null);
    }

    private static NetworkInfo network(ConnectivityManager manager, int type, String name, boolean connected) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
        ReflectionHelpers.setField(network, "mTypeName", name);
        shadowOf(manager).setNetworkInfo(type, network);
        return network;
    }

    /** The shown TextView whose text contains this, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The text of the TextView with this id inside the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks an entry of the navigation drawer, the screen's first list. */
    public static void pickDrawerEntry(Activity activity, int position) throws InterruptedException {
        ListView drawer = firstList(activity.getWindow().getDecorView());
        drawer.performItemClick(null, position, position);
        settle(500);
    }

    private static ListView firstList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
