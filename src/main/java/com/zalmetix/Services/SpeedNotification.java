/*
 * Builds and posts the ongoing speed notification from a single NotificationCompat.Builder, set up
 * once in the constructor. UpdateService calls update on each tick with speeds in KB/s or Kbps.
 * Each call sets the icon level, a title with the formatted speeds, a text with usage totals read
 * from "yg" and "yp", a network subtext and a priority, then posts under a fixed id so it replaces
 * the previous one. The same builder is then changed and posted again for the upload notification,
 * or that notification is cancelled. Behavior follows the AppConfig statics, so they must be
 * loaded before update runs.
 */
package com.zalmetix.Services;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.zalmetix.activity.MainScreen;
import com.zalmetix.netspeedmeterprime.R;
import com.zalmetix.netspeedmeterprime.ThemeResolver;

/**
 * Posts the speed and usage notification. A second notification, with its own id, shows upload
 * when AppConfig.showUploadSeparately is set.
 */
class SpeedNotification {
    /**
     * Fixed ids: posting with an id already shown replaces that notification, so updates refresh
     * in place instead of stacking up.
     */
    private final int totalNotificationId = 478;
    /**
     * Id of the upload-only notification, posted when showUploadSeparately is set.
     */
    private final int speedNotificationId = 0x137;
    private final NotificationManager notificationManager;
    private final NotificationCompat.Builder builder;
    private final Context context;
    private final SharedPreferences prefs;

    public SpeedNotification(Context c) {
        context = c;
        // One builder is shared by every update and by both notifications, so any field set on it
        // stays until it is set again.
        builder = new NotificationCompat.Builder(context);
        notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Tapping opens MainScreen with extra "key" = "yh". FLAG_UPDATE_CURRENT replaces the
        // extras of an existing matching PendingIntent.
        Intent i = new Intent(c, MainScreen.class);
        i.putExtra("key", "yh");
        builder.setContentIntent(PendingIntent.getActivity(c, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(false);
        builder.setColor(context.getResources().getColor(ThemeResolver.getPrimaryColor(c)));
        // Ongoing and not auto-cancelled, so the user cannot swipe or tap it away.
        // VISIBILITY_PUBLIC shows its full content on the lock screen.
        builder.setOngoing(true);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        // The large-icon bitmap is made once here and reused by every post.
        builder.setLargeIcon(createIcon());
    }

    /**
     * Speeds are in KB/s or Kbps according to AppConfig.useKbps, as UpdateService passes them.
     * Each call posts the main notification and then posts or cancels the upload one.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void update(float uploadKB, float downKB) {
        // Up to 9900, the truncated speed is passed as the icon level, so 350.7 gives level 350.
        // Above 9900 a separate plus icon with no level is used.
        if (downKB <= 9900) {//Checks for kb/s or kbps needed icons
            if (AppConfig.useKbps)
                builder.setSmallIcon(R.drawable.not_ic_kbps_9900, (int) downKB);
            else
                builder.setSmallIcon(R.drawable.not_ic_kb_s_9900, (int) downKB);
        } else {
            if (AppConfig.useKbps)
                builder.setSmallIcon(R.drawable.not_ic_kbps_9900_plus);
            else
                builder.setSmallIcon(R.drawable.not_ic_kb_s_9900_plus);
        }
        float round = 0;
        String downloadDataPerSec = AppConfig.useKbps ? "Kbps" : "KB/S";
        // Same scaling as the widget: above 999 the value is divided by 1000 and gets the M unit,
        // so 1500 gives "1.5 MB/S" after the arrow.
        if (downKB <= 999) {
            round = downKB;

        } else {
            round = downKB / 1000;
            downloadDataPerSec = AppConfig.useKbps ? "Mbps" : "MB/S";
        }
        String contentText = "\u25bc " + round + " " + downloadDataPerSec;

        float round1 = 0;

        // Upload is added to this title only when it will not get its own notification.
        if (!AppConfig.showUploadSeparately) {
            round1 = 0;
            String uploadDataPerSec = AppConfig.useKbps ? "Kbps" : "KB/S";
            if (uploadKB <= 999) {
                round1 = uploadKB;
            } else {
                round1 = uploadKB / 1000;
                uploadDataPerSec = AppConfig.useKbps ? "Mbps" : "MB/S";
            }
            contentText += " \u25b2 " + round1 + " " + uploadDataPerSec;
        }
        builder.setContentTitle(contentText);

        // Usage values are in KB, as UpdateService stores them in "yg" (all traffic) and "yp"
        // (mobile).
        long totalDataUsed = prefs.getLong("yg", 0);


        // Wi-Fi usage is not stored; it is derived as total minus mobile. For example, total
        // 3145728 and mobile 1048576 give 1.00 and 2.00 with the gb string. If mobile exceeded
        // total, the difference would be negative and would land in the KB branch.
        if (AppConfig.separateMobileWifiUsage) {
            long mobileDataUsed = prefs.getLong("yp", 0);
            String mobText = null;
            long mobDataUsed = mobileDataUsed;
            // Values strictly above 1024 are shown in MB, so exactly 1024 prints as 1024.00 with
            // the kb string. Values of 1048576 and above are shown in GB.
            if (mobileDataUsed > 1024 && mobileDataUsed < 1024 * 1024) {
                float totalUsage = (mobileDataUsed / 1024f);
                mobText = String.format("%.02f", totalUsage) + context.getString(R.string.mb);
            } else if (mobileDataUsed >= 1048576) {
                float totalUsage = (mobileDataUsed / 1048576f);
                mobText = String.format("%.02f", totalUsage) + context.getString(R.string.gb);
            } else {
                float totalUsage = mobileDataUsed;
                mobText = String.format("%.02f", totalUsage) + context.getString(R.string.kb);
            }

            long wifiDataUsed = totalDataUsed-mobDataUsed;
            String wifiText = null;
            if (wifiDataUsed > 1024 && wifiDataUsed < 1024 * 1024) {
                float totalUsage = (wifiDataUsed / 1024f);
                wifiText = String.format("%.02f", totalUsage) + context.getString(R.string.mb);
            } else if (wifiDataUsed >= 1048576) {
                float totalUsage = (wifiDataUsed / 1048576f);
                wifiText = String.format("%.02f", totalUsage) + context.getString(R.string.gb);
            } else {
                float totalUsage = wifiDataUsed;
                wifiText = String.format("%.02f", totalUsage) + context.getString(R.string.kb);
            }
            builder.setContentText(context.getString(R.string.Notif_Mobile_usage) + mobText + "," + context.getString(R.string.Nofif_wifi_usage) + wifiText);
        } else {
            String text = null;
            if (totalDataUsed > 1024 && totalDataUsed < 1024 * 1024) {
                float totalUsage = (totalDataUsed / 1024f);
                text = String.format("%.02f", totalUsage) + context.getString(R.string.mb);
            } else if (totalDataUsed >= 1048576) {
                float totalUsage = (totalDataUsed / 1048576f);
                text = String.format("%.02f", totalUsage) + context.getString(R.string.gb);
            } else {
                float totalUsage = totalDataUsed;
                text = String.format("%.02f", totalUsage) + context.getString(R.string.kb);
            }
            builder.setContentText(context.getString(R.string.Notif_total_usage) + text);
        }


        // The three branches cover every flag combination. With showNetworkName off, the subtext
        // is cleared with null because the builder keeps values from earlier calls.
        if (AppConfig.showNetworkName && AppConfig.showSignalStrength)
            builder.setSubText(getNetworkName(context, true));
        else if (AppConfig.showNetworkName && !AppConfig.showSignalStrength)
            builder.setSubText(getNetworkName(context, false));
        else if (!AppConfig.showNetworkName)
            builder.setSubText(null);


        // The lowest priority hides the notification while the keyguard is locked. Otherwise it
        // is posted at the highest.
        if (AppConfig.hideOnLockScreen) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager.isKeyguardLocked())
                builder.setPriority(Notification.PRIORITY_MIN);
            else
                builder.setPriority(Notification.PRIORITY_MAX);
        } else
            builder.setPriority(Notification.PRIORITY_MAX);

        // Posted before the upload branch changes the builder, so this notification keeps the
        // download title and icon.
        notificationManager.notify(totalNotificationId, builder.build());
        /*
        If upload speed tracking is enabled, then updating another notification, other wise cancelling any existing
         */
        if (AppConfig.showUploadSeparately) {
            // Reuses the builder as left above, so the upload notification keeps the usage text,
            // subtext and priority; only its icon and title change. The icon level follows
            // uploadKB the same way it follows download.
            if (uploadKB <= 9900) {//Checks for kb/s or kbps needed icons
                if (AppConfig.useKbps)
                    builder.setSmallIcon(R.drawable.not_ic_kbps_9900, (int) uploadKB);
                else
                    builder.setSmallIcon(R.drawable.not_ic_kb_s_9900, (int) uploadKB);
            } else {
                if (AppConfig.useKbps)
                    builder.setSmallIcon(R.drawable.not_ic_kbps_9900_plus);
                else
                    builder.setSmallIcon(R.drawable.not_ic_kb_s_9900_plus);
            }

            String uploadDataPerSec = AppConfig.useKbps ? "Kbps" : "KB/S";
            if (uploadKB <= 999) {
                round1 = uploadKB;
            } else {
                round1 = uploadKB / 1000;
                uploadDataPerSec = AppConfig.useKbps ? "Mbps" : "MB/S";
            }
            // The title holds only the upload speed; for example, 2500 gives 2.5 MB/S.
            contentText = "\u25b2 " + round1 + " " + uploadDataPerSec;
            builder.setContentTitle(contentText);
            notificationManager.notify(speedNotificationId, builder.build());
        } else {
            // Cancelling an id that is not shown has no effect, so this can safely run on every
            // update while the flag is off.
            notificationManager.cancel(speedNotificationId);
        }

    }

    /**
     * Removes both notifications. UpdateService calls this when idle hiding applies, when
     * notifications are disabled, and when it stops without restarting.
     */
    public void cancel() {
        notificationManager.cancel(totalNotificationId);
        notificationManager.cancel(speedNotificationId);
    }

    /**
     * Returns "NA" when connected through a network that is neither Wi-Fi nor mobile, and the
     * Notif_No_Connection string when nothing is connected.
     */
    private String getNetworkName(Context c, boolean showSignalSTR) {
        String netName = "NA";
        // The active network is read on each update, so network changes show.
        NetworkInfo networkInfo = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (showSignalSTR) {
                    int numberOfLevels = 100;
                    // calculateSignalLevel maps the RSSI onto 100 levels, 0 to 99, which is shown
                    // as a percentage, so full strength reads 99%.
                    int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
                    netName = wifiInfo.getSSID() + " " + level + "%";
                } else {
                    netName = wifiInfo.getSSID();
                }

            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int networkType = networkInfo.getSubtype();
                TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                // The mobile subtype is grouped as 2G, 3G or 4G after the operator name; any type
                // not listed gets " NA".
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netName = tm.getNetworkOperatorName() + " 2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:

                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        netName = tm.getNetworkOperatorName() + " 3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netName = tm.getNetworkOperatorName() + " 4G";
                        break;
                    default:
                        netName = tm.getNetworkOperatorName() + " NA";
                        break;
                }

            }
        } else {
            netName = c.getString(R.string.Notif_No_Connection);
        }
        return netName;
    }

    /**
     * Renders the launcher icon to a bitmap for the large icon. The ic_launcher_prime mipmap is
     * used when the app_version string ends with "P".
     */
    private Bitmap createIcon() {
        Drawable icon;
        if (context.getResources().getString(R.string.app_version).endsWith("P")) {
            icon = context.getResources().getDrawable(R.mipmap.ic_launcher_prime);
        } else {
            icon = context.getResources().getDrawable(R.mipmap.ic_launcher);
        }
        assert icon != null;
        Bitmap bitmap;
        // A drawable without an intrinsic size reports 0 or less, and createBitmap rejects such
        // sizes, so a 1x1 bitmap is used instead.
        if (icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole canvas so the drawable fills the bitmap.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }


}
