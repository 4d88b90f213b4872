/*
 * Settings screen that switches the app's background services on and off and keeps their switches
 * in step with the default SharedPreferences. onCreateView inflates the layout, and setupViews
 * reads the stored flags and applies them through the same setters the switch listeners call.
 * setupViews also wires a reset-data dialog and a log panel. The main switch gates the
 * notification and floating-widget switches: turning it off unchecks and disables both and stops
 * the services. startServices and stopServices are static and need only a Context and preferences.
 * appendLog writes into log views held in static fields.
 */
package com.zalmetix.datausage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmetix.Services.AppConfig;
import com.zalmetix.Services.FloatingWidget;
import com.zalmetix.Services.UpdateService;
import com.zalmetix.netspeedmeterprime.R;
import com.zalmetix.util.AppLog;
import com.zalmetix.util.UsageStore;
import com.notify.toast.builder.ToastBuilder;

public class SettingsFragment2 extends Fragment {
    /**
     * Static, so these hold the views of the most recently created fragment, and appendLog reaches
     * them without an instance.
     */
    private static TextView logsView;
    private static ScrollView logsScrollView;
    /**
     * When false, appendLog leaves the log view untouched.
     */
    private static boolean autoScrollEnabled = true;
    private View rootView;
    private SharedPreferences preferences;
    private SwitchCompat notificationSwitch;
    private SwitchCompat floatingWidgetSwitch;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.switches, container, false);
        context = rootView.getContext();

        setupViews();

        return rootView;
    }

    /**
     * Each switch is set from its stored flag before any listener is attached, so these setChecked
     * calls fire no listener; the matching setter is then called by hand to apply the stored
     * state. The notification and floating switches must be found first, because
     * setMainServiceEnabled enables, disables or unchecks them.
     */
    private void setupViews() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SwitchCompat servicesSwitch = (SwitchCompat) rootView.findViewById(R.id.mainservice);
        notificationSwitch = (SwitchCompat) rootView.findViewById(R.id.Notification);
        floatingWidgetSwitch = (SwitchCompat) rootView.findViewById(R.id.FloatingWidget);

        // Trace: if ya is false, setMainServiceEnabled(false) writes yl and yk false. The reads
        // that follow then return false, so both switches stay unchecked whatever was stored
        // before. apply updates the in-memory preferences at once, so those reads see the new
        // values.
        servicesSwitch.setChecked(preferences.getBoolean("ya", true));
        setMainServiceEnabled(servicesSwitch.isChecked());

        notificationSwitch.setChecked(preferences.getBoolean("yl", false));
        setNotificationEnabled(notificationSwitch.isChecked());

        floatingWidgetSwitch.setChecked(preferences.getBoolean("yk", false));
        setFloatingWidgetEnabled(floatingWidgetSwitch.isChecked());

        Button resetDataButton = (Button) rootView.findViewById(R.id.btn_reset_all_data);
        resetDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle(R.string.sure)
                        .setMessage(Html.fromHtml("<font color='#000000'>"
                                + getString(R.string.reset_dialog_message) + "</font>"))
                        .setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // These steps run only on "Yes!"; "No." just closes the dialog
                                // without touching the store, preferences or UpdateService's
                                // static baselines.
                                new UsageStore(context).clearAllData();
                                preferences.edit().remove("yp").remove("yg").putBoolean("yq", true).apply();
                                UpdateService.baseTotalUsage = 0;
                                UpdateService.baseMobileUsage = 0;
                                new ToastBuilder(getActivity()).setText(R.string.toast_after_reset_dialog).show();
                            }
                        })
                        .setNegativeButton("No.", null)
                        .show();

            }
        });

        // OnCheck change listeners
        servicesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Listeners are attached only after the initial state is applied. From here on, the
            // setChecked calls in setMainServiceEnabled also trigger the notification and floating
            // listeners.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMainServiceEnabled(isChecked);

            }
        });

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotificationEnabled(isChecked);

            }
        });

        floatingWidgetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFloatingWidgetEnabled(isChecked);

            }
        });


        logsView = (TextView) rootView.findViewById(R.id.logstext);
        // The panel starts with AppLog's current text; later updates arrive through appendLog.
        logsView.setText(AppLog.getLogs());
        logsScrollView = (ScrollView) rootView.findViewById(R.id.logsscrollV);
        // Logs Menu Listener
        ImageButton logsMenuButton = (ImageButton) rootView.findViewById(R.id.logs_menu);
        logsMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logs = null;
                AppLog.log("Old Logs Deleted");
            }
        });

    }

    /**
     * Persists ya and enables or disables the two dependent switches. Turning on calls
     * startServices, which restarts UpdateService and starts the widget when yk is set. Turning
     * off unchecks both switches, writes yk and yl false and then stops the services. Because yk
     * is already false by then, stopServices skips the widget. When that switch was checked and
     * its listener attached, the widget has already been stopped through setFloatingWidgetEnabled.
     */
    private void setMainServiceEnabled(Boolean isEnabled) {
        preferences.edit().putBoolean("ya", isEnabled).apply();
        floatingWidgetSwitch.setEnabled(isEnabled);
        notificationSwitch.setEnabled(isEnabled);

        if (isEnabled) {
            AppLog.log("Starting Main Service...");
            startServices(context, preferences);
            AppLog.log("Notification And Floating Option is Enabled");
        } else {
            notificationSwitch.setChecked(isEnabled);
            floatingWidgetSwitch.setChecked(isEnabled);
            AppLog.log("Stopping Main Service...");
            AppLog.log("Notification And Floating Option is Set to False and Disabled Now");
            preferences.edit().putBoolean("yk", isEnabled).apply();
            preferences.edit().putBoolean("yl", isEnabled).apply();
            stopServices(context, preferences);
        }
    }

    /**
     * Stores yl, logs the change and reloads AppConfig; no service is started or stopped here.
     */
    private void setNotificationEnabled(Boolean isEnabled) {
        preferences.edit().putBoolean("yl", isEnabled).apply();
        if (isEnabled)
            AppLog.log("Notification Enabled");
        else
            AppLog.log("Notification Disabled");
        AppConfig.load(context);
    }

    /**
     * Stores yk, then starts or stops the FloatingWidget service. Turning it off also clears yt
     * and yv, so a later boot or connectivity broadcast in BootReceiver does not start the widget
     * again. A start or stop failure is logged instead of thrown, and AppConfig.load is then
     * skipped.
     */
    private void setFloatingWidgetEnabled(Boolean isEnabled) {
        preferences.edit().putBoolean("yk", isEnabled).apply();
        try {
            if (isEnabled) {
                context.startService(new Intent(context, FloatingWidget.class));
                AppLog.log("Floating Widget Enabled");
            } else {
                context.stopService(new Intent(context, FloatingWidget.class));
                // these flags are also read by BootReceiver
                preferences.edit().putBoolean("yt", false).apply();
                preferences.edit().putBoolean("yv", false).apply();
                AppLog.log("Floating Widget Disabled");
            }
            AppConfig.load(context);
        } catch (Exception ignore) {
            AppLog.log("Unable to Start Floating Widget Service, Error : " + ignore.toString());
        }
    }

    /**
     * Replaces the whole log text with txt, then posts the scroll so it runs after the new text is
     * laid out. Any exception, such as the static views still being null before a fragment exists,
     * is swallowed.
     */
    public static void appendLog(String txt) {
        try {
            if (autoScrollEnabled) {
                logsView.setText(txt);
                logsScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        logsScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Stops everything first, so a call while the services run acts as a restart. The widget
     * starts only when yk is true, and a failure there is ignored. A failure starting
     * UpdateService is logged and also skips the widget and AppConfig.load.
     */
    public static void startServices(Context context, SharedPreferences preferences) {
        stopServices(context, preferences);
        try {
            context.startService(new Intent(context, UpdateService.class));
            AppLog.log("Service Started");
            if (preferences.getBoolean("yk", false)) {
                try {
                    context.startService(new Intent(context, FloatingWidget.class));
                    AppLog.log("Floating Widget Enabled!");
                } catch (Exception ignore) {
                }
            }
            AppConfig.load(context);
        } catch (Exception e) {
            AppLog.log("Unable to start service: " + e.toString());
        }
    }

    /**
     * The widget is stopped only when yk is true at the moment of the call.
     */
    public static void stopServices(Context context, SharedPreferences preferences) {
        try {
            context.stopService(new Intent(context, UpdateService.class));
            AppLog.log("Service Stopped");

            if (preferences.getBoolean("yk", false)) {
                try {
                    context.stopService(new Intent(context, FloatingWidget.class));
                    AppLog.log("Floating Widget Removed");
                } catch (Exception ignore) {
                }
            }
        } catch (Exception e) {
            AppLog.log("Unable to stop service: " + e.toString());
        }
    }

}
