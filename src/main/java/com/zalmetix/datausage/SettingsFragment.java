/*
 * Builds the notification settings screen: setupViews finds each switch and the interval spinner,
 * loadSettings fills them from SharedPreferences, and the change listeners are attached only after
 * that. Each listener saves its key with apply(), and most then call AppConfig.load(context). The
 * show-on-connect switch instead starts or stops services through SettingsFragment2, depending on
 * whether a Wi-Fi or mobile network is connected. The interval spinner saves an entry of the
 * intervals array under "yb", and updateInterval turns it into a count saved under "yc" and resets
 * UpdateService.idleCount.
 */
package com.zalmetix.datausage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;

import com.zalmetix.Services.AppConfig;
import com.zalmetix.Services.UpdateService;
import com.zalmetix.util.AppLog;
import com.zalmetix.netspeedmeterprime.R;

public class SettingsFragment extends Fragment {

    private View rootView;
    private Context context;
    private SwitchCompat autoStartSwitch;
    private SwitchCompat hideOnIdleSwitch;
    private SwitchCompat showOnConnectSwitch;
    private SwitchCompat hideOnLockSwitch;
    private SwitchCompat wifiNameSwitch;
    private SwitchCompat wifiSignalSwitch;
    private SwitchCompat uploadSpeedSwitch;
    private SwitchCompat separateUsageSwitch;
    /**
     * Spinner positions map one to one onto these ten values, so the spinner's entries must list
     * them in this order; position i is saved as intervals[i].
     */
    private final int[] intervals = {500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000};
    private Spinner intervalSpinner;
    private SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.settings, container, false);

        context = rootView.getContext();
        setupViews();

        return rootView;
    }

    private void setupViews() {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        autoStartSwitch = (SwitchCompat) rootView
                .findViewById(R.id.Switch_AutoStart);
        hideOnIdleSwitch = (SwitchCompat) rootView
                .findViewById(R.id.Switch_Proirity);




        showOnConnectSwitch = (SwitchCompat) rootView
                .findViewById(R.id.Switch_ShowonConnect);
        wifiNameSwitch = (SwitchCompat) rootView
                .findViewById(R.id.NDialog_addwifiname);
        wifiSignalSwitch = (SwitchCompat) rootView
                .findViewById(R.id.NDialog_Wifi_Strenght);
        uploadSpeedSwitch = (SwitchCompat) rootView
                .findViewById(R.id.NDialog_Showuploadspeed);
        separateUsageSwitch = (SwitchCompat) rootView
                .findViewById(R.id.NDialog_SprateMobile_WIFIUsage);
        hideOnLockSwitch = (SwitchCompat) rootView
                .findViewById(R.id.Switch_HideonLock);

        // Hide-on-lock is disabled below API 14 (ICE_CREAM_SANDWICH), but loadSettings still shows
        // the saved "yf" value on it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            hideOnLockSwitch.setEnabled(false);

        }
        intervalSpinner = (Spinner) rootView
                .findViewById(R.id.Spinner_intervel);


        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        intervalSpinner = (Spinner) rootView
                .findViewById(R.id.Spinner_intervel);

        // Saved values are applied before the switch listeners below are attached, so restoring
        // them writes nothing and starts or stops no service.
        loadSettings();

        autoStartSwitch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Only "y" is written here; this setting reloads no config and restarts no
                        // service.
                        prefs.edit().putBoolean("y", isChecked).apply();
                        AppLog.log("Notification AutoStart on Boot set to :" + isChecked);

                    }
                });

        hideOnIdleSwitch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // updateInterval reads only "yb", not "yd", so running it before the write
                        // changes nothing; it resets the idle counter and recomputes "yc".
                        updateInterval();
                        prefs.edit().putBoolean("yd", isChecked).apply();
                        AppConfig.load(context);
                        AppLog.log("Notification Hide on Idle Set to :" + isChecked);


                    }
                });

        showOnConnectSwitch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        prefs.edit().putBoolean("ye", isChecked).apply();
                        AppLog.log("Notification Show Only on Connect is set to :" + isChecked);

                        // With the switch on, services are stopped when no Wi-Fi or mobile
                        // connection is up and started otherwise; turning the switch off starts
                        // them in either case.
                        if (isChecked) {
                            if (hasNoNetwork()) {
                                SettingsFragment2.stopServices(context, prefs);
                            } else {
                                SettingsFragment2.startServices(context, prefs);
                            }
                        } else {

                            SettingsFragment2.startServices(context, prefs);
                        }

                    }
                });
        hideOnLockSwitch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        AppLog.log(

                                "Notification Hide on LockScreen Set to :"
                                        + isChecked);
                        prefs.edit().putBoolean("yf", isChecked).apply();

                        // The dialog appears only when the option is turned on, and its OK button
                        // has no listener, so pressing it just closes the dialog.
                        if (isChecked) {

                            new AlertDialog.Builder(context)
                                    .setMessage(context.getString(R.string.hide_on_lock_dialod_message))
                                    .setPositiveButton(context.getString(R.string.ok),
                                            null)
                                    .setTitle(context.getString(R.string.info)).show();

                        }
                        AppConfig.load(context);

                    }
                });

        wifiNameSwitch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        AppLog.log(

                                "Wifi Name on Notification set to :"
                                        + isChecked);
                        prefs.edit().putBoolean("ym", isChecked).apply();

                        AppConfig.load(context);
                        // Wi-Fi signal can be changed only while Wi-Fi name is on. If signal was
                        // checked, unchecking it here fires its own listener, which saves "yn" as
                        // false and reloads AppConfig; if it was already off, no listener fires.
                        wifiSignalSwitch
                                .setEnabled(isChecked);

                        if (!isChecked) {
                            wifiSignalSwitch
                                    .setChecked(false);
                        }

                    }
                });
        wifiSignalSwitch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        AppLog.log(
                                "Notification Wifi Signal set to :" + isChecked);
                        prefs.edit().putBoolean("yn", isChecked).apply();

                        AppConfig.load(context);

                    }
                });
        uploadSpeedSwitch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        AppLog.log(

                                "Show Upload Speed in Notification is set to :"
                                        + isChecked);
                        prefs.edit().putBoolean("yo", isChecked).apply();
                        AppConfig.load(context);

                    }
                });
        separateUsageSwitch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        AppLog.log(

                                "Separate Usage in Notification set to :"
                                        + isChecked);
                        prefs.edit().putBoolean("yr", isChecked).apply();
                        AppConfig.load(context);
                    }
                });

    }

    private void loadSettings() {
        // Auto-start defaults to true when "y" has never been saved, while every other switch
        // defaults to false.
        autoStartSwitch.setChecked(prefs.getBoolean("y",
                true));
        hideOnIdleSwitch.setChecked(prefs.getBoolean("yd",
                false));
        hideOnLockSwitch.setChecked(prefs.getBoolean(
                "yf", false));
        showOnConnectSwitch.setChecked(prefs
                .getBoolean("ye", false));
        wifiSignalSwitch.setChecked(prefs.getBoolean(
                "yn", false));
        wifiNameSwitch.setChecked(prefs.getBoolean("ym",
                false));
        // This ties the signal switch's enabled state to the name switch, the same rule that the
        // name switch's listener applies when it changes.
        wifiSignalSwitch.setEnabled(wifiNameSwitch.isChecked());
        uploadSpeedSwitch.setChecked(prefs.getBoolean("yo",
                false));
        separateUsageSwitch.setChecked(prefs.getBoolean(
                "yr", false));

        // The saved interval is matched against the array to find the spinner position: the
        // default 500 selects index 0, and a value not in the array leaves the selection as it
        // was.
        int interval = prefs.getInt("yb", 500);
        for (int i = 0; i < intervals.length; i++) {
            if (interval == intervals[i]) {
                intervalSpinner.setSelection(i);
                break;
            }
        }
        intervalSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int i, long id) {
                        // The value is saved before updateInterval runs because updateInterval
                        // reads "yb" back to derive "yc"; in the other order it would use the old
                        // interval.
                        prefs.edit().putInt("yb", intervals[i]).apply();
                        updateInterval();
                        AppConfig.load(context);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
    }

    private void updateInterval() {
        // The static UpdateService.idleCount is set to zero on every call, before "yc" is
        // rewritten.
        UpdateService.idleCount = 0;
        int interval;
        // Each case keeps the interval times the count near 10000: 500 gives 20, 1000 gives 10,
        // 1500 gives 7, 2500 gives 4, 3000 and 3500 give 3, and 4000 to 5000 give 2. 2000 has no
        // case and takes the default 5, as does any stored value that is not in the array.
        switch (prefs.getInt("yb", 500)) {
            case 500:
                interval = 20;
                break;
            case 1000:
                interval = 10;
                break;
            case 1500:
                interval = 7;
                break;
            case 2500:
                interval = 4;
                break;
            case 3000:
            case 3500:
                interval = 3;
                break;
            case 4000:
            case 4500:
            case 5000:
                interval = 2;
                break;

            default:
                interval = 5;
                break;
        }

        prefs.edit().putInt("yc", interval).apply();
    }

    /**
     * Returns true unless some entry from getAllNetworkInfo is connected and has the type name
     * WIFI or MOBILE, compared without case. For example, a connected Wi-Fi entry gives false,
     * while an empty array, or only other connected types, gives true.
     */
    private boolean hasNoNetwork() {
        boolean onlyShowInConnect = true;
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
        boolean isWifi = false;
        boolean isMobile = false;
        for (NetworkInfo net : netInfo) {
            if (net.getTypeName().equalsIgnoreCase("WIFI"))
                if (net.isConnected())
                    isWifi = true;
            if (net.getTypeName().equalsIgnoreCase("MOBILE"))
                if (net.isConnected())
                    isMobile = true;
        }

        if (isWifi || isMobile) {
            onlyShowInConnect = false;
        }
        return onlyShowInConnect;
    }
}
