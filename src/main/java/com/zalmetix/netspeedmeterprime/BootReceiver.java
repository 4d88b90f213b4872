/*
 * Reacts to broadcasts by starting or stopping UpdateService and the FloatingWidget service
 * according to the default SharedPreferences. On boot completion, the y and yt flags decide what
 * starts. Any other action is handled as a connectivity change: ye and yv pick which services
 * follow the current Wi-Fi or mobile state, and yl and yk are rewritten to match.
 */
package com.zalmetix.netspeedmeterprime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.zalmetix.Services.FloatingWidget;
import com.zalmetix.Services.UpdateService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // yq is cleared for every broadcast, boot or not, before any branch runs.
        prefs.edit().putBoolean("yq", false).apply();
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // y defaults to true, so with no stored value UpdateService starts at boot; the widget
            // also needs yt set.
            if (prefs.getBoolean("y", true)) {
                context.startService(new Intent(context, UpdateService.class));
                if (prefs.getBoolean("yt", false)) {
                    context.startService(new Intent(context, FloatingWidget.class));
                }
            }
        } else {
            // Intent for UpdateService
            Intent svcIntent = new Intent(context, UpdateService.class);
            // FW only
            Intent widgetIntent = new Intent(context, FloatingWidget.class);
            // When ye and yv are both false, a non-boot broadcast changes nothing except yq.
            // Example: with ye true, yv false and a connected network, yl is set true and only
            // UpdateService starts.
            boolean wasFloatingWidgetEnabled = prefs.getBoolean("yv", false);
            boolean wasServiceEnabled = prefs.getBoolean("ye", false);
            if (isWifiOrMobileConnected(context)) {
                if (wasServiceEnabled) {
                    prefs.edit().putBoolean("yl", true).apply();
                    context.startService(svcIntent);
                }
                if (wasFloatingWidgetEnabled) {
                    prefs.edit().putBoolean("yk", true).apply();
                    context.startService(widgetIntent);
                }
            } else {
                if (wasServiceEnabled) {
                    prefs.edit().putBoolean("yl", false).apply();
                    context.stopService(svcIntent);
                }
                if (wasFloatingWidgetEnabled) {
                    prefs.edit().putBoolean("yk", false).apply();
                    context.stopService(widgetIntent);
                }
            }
        }
    }

    /**
     * Returns true when any Wi-Fi or mobile entry reports connected, matching type names
     * case-insensitively. Other network types are ignored, and an empty array gives false.
     */
    private boolean isWifiOrMobileConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager)
                c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNetwork = cm.getAllNetworkInfo();
        boolean wifiConnected = false, mobileConnected = false;
        for (NetworkInfo ni : allNetwork) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected()) {
                wifiConnected = true;
            } else if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected())
                mobileConnected = true;
        }

        return wifiConnected || mobileConnected;
    }
}
