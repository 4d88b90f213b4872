/*
 * Holds user settings as static fields that the services read directly. load copies them from the
 * default SharedPreferences, so the fields only reflect stored values after a call. Missing keys
 * fall back to defaults: 500 for updateInterval, 20 for idleThreshold and false for every flag.
 */
package com.zalmetix.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalmetix.util.AppLog;

public class AppConfig {
    public static int updateInterval,idleThreshold;
    public static boolean hideNotificationOnIdle, hideWidgetOnIdle,notificationEnabled,widgetEnabled,showUploadSeparately,separateMobileWifiUsage,showNetworkName,showSignalStrength,hideOnLockScreen;

    /**
     * Only useKbps has an initializer. The other fields keep Java defaults, 0 or false, until load
     * runs.
     */
    public static boolean useKbps = false;
    /**
     * UpdateService calls this in onCreate, and again on screen on if updateInterval is still 0.
     */
    public static void load(Context c){
        AppLog.log("Refreshing Configurations");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        updateInterval = prefs.getInt("yb", 500);
        idleThreshold = prefs.getInt("yc", 20);
        hideNotificationOnIdle = prefs.getBoolean("yd", false);
        hideWidgetOnIdle = prefs.getBoolean("yu", false);
        notificationEnabled = prefs.getBoolean("yl", false);
        widgetEnabled = prefs.getBoolean("yk", false);
        showUploadSeparately = prefs.getBoolean("yo", false);
        separateMobileWifiUsage = prefs.getBoolean("yr", false);
        showNetworkName = prefs.getBoolean("ym", false);
        showSignalStrength = prefs.getBoolean("yn", false);
        hideOnLockScreen = prefs.getBoolean("yf", false);
        useKbps = prefs.getBoolean("kbps", false);

    }
}
