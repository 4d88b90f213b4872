/*
 * Hosts the app's settings screen. It applies the saved theme, then places a preference fragment
 * built from R.xml.settings into the content view, and one shared click listener sends each
 * preference key to its action. The actions include reloading the speed-unit config, picking a
 * theme colour from a list dialog backed by ThemeColorAdapter, wiping stored usage, default
 * preferences and the UpdateService baselines, and opening store pages, share or email intents and
 * info dialogs. The chooser stores the row position as the theme index, so the adapter's array
 * order and the stored value must stay in step.
 */
package com.zalmetix.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.c;
import com.zalmetix.Services.AppConfig;
import com.zalmetix.Services.UpdateService;
import com.zalmetix.dialogs.LicensesDialog;
import com.zalmetix.util.AppLog;
import com.zalmetix.util.UsageStore;
import com.zalmetix.netspeedmeterprime.R;
import com.zalmetix.netspeedmeterprime.ThemeResolver;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Default SharedPreferences, assigned in onCreate before the fragment is added; only the reset
     * action reads it.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Resolve theme & apply selected theme
        setTheme(ThemeResolver.getAppTheme(this));

        // The preference screen below is an anonymous fragment, which the framework cannot create
        // again from saved state, so the activity starts without it and adds a new one each time.
        super.onCreate(null);

        // Must be assigned before the reset action can run, since that action clears these
        // preferences through this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Replacing android.R.id.content puts the preference list in place of any activity layout,
        // and replace rather than add keeps a single fragment there.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferenceFragment() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // Every key handled in the switch below must exist in R.xml.settings, because
                // findPreference returns null for a missing key and the listener setup at the end
                // would then fail.
                addPreferencesFromResource(R.xml.settings);

                //Set Preference Click Listener
                Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        // Keys with no matching case fall through the switch untouched, and the
                        // listener still returns false.
                        switch (preference.getKey()) {
                            case "kbps":
                                // Reloads AppConfig from storage so that useKbps reflects the
                                // stored choice before it is logged; the log line reports the
                                // value after the reload.
                                AppConfig.load(SettingsActivity.this);
                                if (AppConfig.useKbps)
                                    AppLog.log("Prefered Speed Indicator Changed to kbps");
                                else
                                    AppLog.log("Prefered Speed Indicator Changed to KB/s");
                                break;

                            case "theme":
                                // A plain Dialog without a title bar, whose whole content is the
                                // list from theme_chooser_dialog.
                                final Dialog dia = new Dialog(SettingsActivity.this);
                                dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dia.setContentView(R.layout.theme_chooser_dialog);

                                ListView lv = (ListView) dia.findViewById(R.id.theme_chooser_list);
                                // The adapter is created only when the dialog opens, so its
                                // colorNames strings are read from the activity's resources at
                                // that point.
                                lv.setAdapter(new ThemeColorAdapter());
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The stored value is the tapped row's position, 0 to 9,
                                        // the same index into colorResIds and colorNames; picking
                                        // the fourth row stores 3.
                                        preference.getEditor().putInt("yj", position).apply();

                                        // The theme cache is cleared right after the new index is
                                        // written, so the cache is not left holding the previous
                                        // choice.
                                        ThemeResolver.resetCache();

                                        AppLog.log("Theme Changed");

                                        dia.dismiss();

                                        new c.a(SettingsActivity.this).a(R.string.theme_change_toast)
                                                .b("Restart").a(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // MainScreen is started before the process exits, so
                                                // the app opens again at its main screen and not at
                                                // this one.
                                                startActivity(new Intent(SettingsActivity.this, MainScreen.class));

                                                // Ending the process discards every static and
                                                // in-memory state, so the restarted screens apply
                                                // the new theme from the start.
                                                System.exit(0);
                                            }
                                        }).b(getResources().getColor(ThemeResolver.getPrimaryColor(SettingsActivity.this)))
                                                .a(3000L)
                                                .a();
                                    }
                                });

                                dia.show();
                                break;

                            case "resetdata":
                                // Nothing is deleted unless the positive button is pressed; the
                                // negative button passes a null listener and only closes the
                                // dialog.
                                new AlertDialog.Builder(SettingsActivity.this).setTitle(R.string.sure)
                                        .setMessage(R.string.reset_dialog_message).setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        // Usage data is cleared first and preferences second, so
                                        // the stored totals and the settings are both gone when
                                        // the reloads below run.
                                        new UsageStore(SettingsActivity.this).clearAllData();
                                        // Clearing the default preferences also removes the saved
                                        // theme index and the kbps choice; the theme cache and the
                                        // loaded config are dropped too, so both fall back to
                                        // their defaults after a reset.
                                        preferences.edit().clear().apply();
                                        ThemeResolver.resetCache();
                                        // Reloading here, after the clear, sets AppConfig.useKbps
                                        // back to whatever AppConfig uses when the key is absent.
                                        AppConfig.load(SettingsActivity.this);
                                        // The baselines of the transfer totals live in static
                                        // fields on UpdateService. Without zeroing them here, the
                                        // old baselines would survive the reset.
                                        UpdateService.baseTotalUsage = 0L;
                                        UpdateService.baseMobileUsage = 0L;
                                        new c.a(SettingsActivity.this).a(R.string.toast_after_reset_dialog).a();
                                    }
                                }).setNegativeButton(getString(R.string.cancel), null).show();
                                break;

                            case "rate_us":
                                try {
                                    // Tries the market: scheme first; if no installed app handles
                                    // it, startActivity throws and the catch falls back to the web
                                    // store page.
                                    SettingsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + getPackageName())));
                                } catch (Exception e) {
                                    // The fallback launch is not wrapped, so a device that can
                                    // open neither URI still throws from here.
                                    SettingsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                                break;

                            case "recommand":
                                Intent emailRecommand = new Intent(Intent.ACTION_SEND);
                                emailRecommand.setType("text/plain");
                                // The subject comes from a string resource, and the body appends
                                // the store link built from this app's package name to
                                // recommand_text.
                                emailRecommand.putExtra(Intent.EXTRA_SUBJECT, SettingsActivity.this.getString(R.string.abt_us_share_text_common));
                                emailRecommand.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommand_text)
                                        + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                                // NEW_TASK makes the chosen share target open in its own task
                                // rather than on top of the settings screen.
                                emailRecommand.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SettingsActivity.this.startActivity(emailRecommand);
                                break;

                            case "contact":
                                Intent emailMeFeedback = new Intent(Intent.ACTION_SEND);
                                emailMeFeedback.setType("plain/text");
                                emailMeFeedback.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@devteam.example"});
                                // Subject is app name, " v" and app_version, so a version of 2.0
                                // gives a subject ending in " v2.0".
                                emailMeFeedback.putExtra(Intent.EXTRA_SUBJECT, SettingsActivity.this.getResources().getString(R.string.app_name) + " v"
                                        + SettingsActivity.this.getResources().getString(R.string.app_version));
                                // The body begins with the device's brand, manufacturer and model
                                // on one line, for example "Device :Acme Acme X1" and a newline.
                                emailMeFeedback.putExtra(Intent.EXTRA_TEXT,
                                        "Device :" + Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL + "\n");

                                startActivity(emailMeFeedback);
                                break;

                            case "disclaimer":
                                new AlertDialog.Builder(SettingsActivity.this).setTitle(SettingsActivity.this.getString(R.string.about_us_disclaimer))
                                        .setMessage(SettingsActivity.this.getString(R.string.about_us_discalimer_dialog_text))
                                        .setPositiveButton(getResources().getString(R.string.ok), null).show();
                                break;

                            case "licenses":
                                new LicensesDialog(SettingsActivity.this).show();
                                break;

                            case "translate":
                                new AlertDialog.Builder(SettingsActivity.this)
                                        .setTitle("Info")
                                        .setMessage(SettingsActivity.this.getString(R.string.abt_us_translate_dialog_txt))
                                        .setPositiveButton(SettingsActivity.this.getString(R.string.abt_us_translate_dialog_send_email), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                Intent emailTranslator = new Intent(Intent.ACTION_SEND);
                                                emailTranslator.setType("plain/text");
                                                emailTranslator.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@devteam.example"});
                                                emailTranslator.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contribute_translate));
                                                startActivity(emailTranslator);
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                                        .setCancelable(false)
                                        .show();
                                break;

                            case "beta":
                                new AlertDialog.Builder(SettingsActivity.this)
                                        .setTitle(getResources().getString(R.string.info))
                                        .setMessage(SettingsActivity.this.getString(R.string.abt_us_beta_testing_dialog_txt))
                                        .setPositiveButton(SettingsActivity.this.getString(R.string.abt_us_beta_dialog_join),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("https://beta-community.example/")));
                                                    }
                                                })
                                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                                        .setCancelable(true).show();
                                break;

                            case "prime":
                                // A version string ending in "P" marks this build as the prime
                                // one, so the store is opened only for other builds.
                                if (!getString(R.string.app_version).endsWith("P")) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.about_us_buy_btn_toast), Toast.LENGTH_LONG).show();
                                    try {
                                        // The target package is this app's package name with
                                        // "prime" appended, for example com.example.app becomes
                                        // com.example.appprime; the fallback works as in rate_us.
                                        SettingsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + getPackageName() + "prime")));
                                    } catch (Exception e) {
                                        SettingsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "prime")));
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.ads_already_disabled), Toast.LENGTH_LONG).show();
                                }
                                break;

                            case "special_thanks":
                                new AlertDialog.Builder(SettingsActivity.this)
                                        .setTitle(R.string.special_thanks)
                                        .setMessage(R.string.special_thanks_dialog_text)
                                        .setPositiveButton("Okay!", null).show();
                                break;

                            case "shareapp":
                                // isAppShareInstalled returns true when the package is missing, so
                                // this branch opens the store page for it and the else branch
                                // launches it.
                                if (isAppShareInstalled()) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.zalmetix.appshare")));
                                    } catch (Exception e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.zalmetix.appshare")));
                                    }
                                } else {
                                    try {
                                        // Any exception from the launch is swallowed, so if the
                                        // app cannot be started the click simply does nothing.
                                        startActivity(getPackageManager().getLaunchIntentForPackage("com.zalmetix.appshare"));
                                    } catch (Exception ignored) {
                                    }
                                }
                                break;
                        }

                        // Returning false leaves the click unconsumed, so the framework still
                        // carries out the preference's default click handling.
                        return false;
                    }
                };

                // A single listener instance serves all thirteen keys; a key present in the XML
                // but missing here never reaches the switch.
                findPreference("theme").setOnPreferenceClickListener(preferenceClickListener);
                findPreference("resetdata").setOnPreferenceClickListener(preferenceClickListener);
                findPreference("kbps").setOnPreferenceClickListener(preferenceClickListener);
                findPreference("rate_us").setOnPreferenceClickListener(preferenceClickListener);
                findPreference("recommand").setOnPreferenceClickListener(preferenceClickListener);
                findPreference("contact").setOnPreferenceClickListener(preferenceClickListener);
                findPreference("disclaimer").setOnPreferenceClickListener(preferenceClickListener);
                findPreference("licenses").setOnPreferenceClickListener(preferenceClickListener);
                findPreference("translate").setOnPreferenceClickListener(preferenceClickListener);
                findPreference("beta").setOnPreferenceClickListener(preferenceClickListener);
                findPreference("prime").setOnPreferenceClickListener(preferenceClickListener);
                findPreference("special_thanks").setOnPreferenceClickListener(preferenceClickListener);
                findPreference("shareapp").setOnPreferenceClickListener(preferenceClickListener);
            }
        }).commit();

        //Setup ActionBar
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null when the applied theme has no action bar, in which case the
        // up button is skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the home/up arrow enabled above, closes the screen without
        // checking the item id.
        finish();

        // finish has already been requested, so the result of the superclass call only tells the
        // framework whether the item was handled.
        return super.onOptionsItemSelected(item);
    }

    // Returns true when the AppShare package cannot be found
    private boolean isAppShareInstalled() {
        try {
            // getPackageInfo throws when the package is absent; any exception is taken as absent,
            // and the returned info itself is not used.
            getPackageManager().getPackageInfo("com.zalmetix.appshare", PackageManager.GET_ACTIVITIES);
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    // Adapter
    class ThemeColorAdapter extends BaseAdapter {
        /**
         * Row order in the theme chooser; the position tapped is what gets stored, so reordering
         * or inserting here changes which colour a saved index means.
         */
        final int[] colorResIds = {
                R.color.nliveo_teal_colorPrimary,
                R.color.nliveo_blue_colorPrimary,
                R.color.nliveo_blue_gray_colorPrimary,
                R.color.nliveo_brown_colorPrimary,
                R.color.nliveo_cyan_colorPrimary,
                R.color.nliveo_lime_colorPrimary,
                R.color.nliveo_orange_colorPrimary,
                R.color.nliveo_red_colorPrimary,
                R.color.nliveo_indigo_colorPrimary,
                R.color.nliveo_green_colorPrimary
        };

        /**
         * Parallel to colorResIds, one name per colour at the same index; both arrays must keep
         * the same length because getView indexes them with one position.
         */
        final String[] colorNames = {
                getString(R.string.clr_teal_def),
                getString(R.string.clr_blue),
                getString(R.string.clr_blue_grey),
                getString(R.string.clr_brown),
                getString(R.string.clr_cyan),
                getString(R.string.clr_lime),
                getString(R.string.clr_orange),
                getString(R.string.clr_red),
                getString(R.string.clr_indigo),
                getString(R.string.clr_green),
        };

        @Override
        public int getCount() {
            // The count comes from colorResIds alone, so ten rows are shown; a shorter colorNames
            // would make getView throw for the last rows.
            return colorResIds.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is the boxed position itself, since the click handler stores only the
            // position and never reads the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColorItemHolder itemHolder;
            // View-holder pattern: a new row is inflated only when there is no recycled view, and
            // a recycled one carries its holder as the tag.
            if (convertView == null) {
                itemHolder = new ColorItemHolder();

                // Inflating with a null parent means the layout parameters declared on the item's
                // root are not applied.
                convertView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.themechooser_list_item, null);

                itemHolder.colorBox = convertView.findViewById(R.id.color_box);
                itemHolder.colorName = (TextView) convertView.findViewById(R.id.color_name);

                convertView.setTag(itemHolder);
            } else {
                // Recycled rows are always made by this adapter, so their tag is always a
                // ColorItemHolder.
                itemHolder = (ColorItemHolder) convertView.getTag();
            }

            // Colour and label are set on every call, for new and recycled rows alike, so a reused
            // row never keeps the previous row's colour.
            itemHolder.colorBox.setBackgroundColor(getResources().getColor(colorResIds[position]));
            itemHolder.colorName.setText(colorNames[position]);

            return convertView;
        }
    }

    /**
     * Static and free of activity references; it only caches the two child views of one row so
     * that recycled rows skip findViewById.
     */
    static class ColorItemHolder {
        View colorBox;

        TextView colorName;
    }
}
