/*
 * Sets up the main navigation-drawer screen: a header tinted with the theme color, eight drawer
 * entries plus a settings footer, and a starting entry chosen from the launch intent. Selecting an
 * entry either opens AboutActivity or runs a ScreenLoaderTask. The task builds the fragment after
 * checking feature switches in the default preferences, then swaps it into the container on the UI
 * thread. Lifecycle callbacks set AdManager's static adsSuppressed flag to false on start, restart
 * and resume, and to true on pause, stop and destroy. Back must be pressed twice within two
 * seconds to leave.
 */
package com.zalmetix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.zalmetix.datausage.AdManager;
import com.zalmetix.datausage.AppUsageFragment;
import com.zalmetix.datausage.DataUsageFragment;
import com.zalmetix.datausage.FloatingWidgetFragment;
import com.zalmetix.datausage.SettingsFragment;
import com.zalmetix.datausage.SettingsFragment2;
import com.zalmetix.datausage.SpeedTestFragment;
import com.zalmetix.netspeedmeterprime.R;
import com.zalmetix.netspeedmeterprime.ThemeResolver;
import com.zalmetix.util.AppLog;

import br.liveo.interfaces.NavigationLiveoListener;
import br.liveo.navigationliveo.NavigationLiveo;

import java.util.ArrayList;
import java.util.List;

/**
 * MainScreen Activity of the App
 * It extend NavigationLiveo Library Activity to inflate navigation layout for Navigation Drawer
 */
public class MainScreen extends NavigationLiveo implements NavigationLiveoListener {

    private android.support.v7.app.ActionBar actionBar;

    /**
     * Parallel lists: index i of titles and icons describes the same drawer entry, and that index
     * is the menuPosition that onItemClickNavigation switches on.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();

    private SharedPreferences preferences;

    private int nextIndex=0;
    /**
     * Time of the last back press that did not exit; 0 until the first press.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.addLog("Internet Speed Meter initialized");
        // The theme is set before super.onCreate so the layout the base class inflates uses it.
        setTheme(ThemeResolver.getAppTheme(this));
        AppLog.addLog("Theme Loaded");
        // A version string ending in "P" marks the prime build for AdManager. Ads start loading
        // with the application context before super.onCreate runs.
        if (getString(R.string.app_version).endsWith("P"))
            AdManager.setPrimeVersion(true);
        else
            AdManager.setPrimeVersion(false);
        AdManager.loadAds(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    /**
     * To set up the header of the Navigation Drawer
     */
    @Override
    public void onUserInformation() {
        Drawable drawable = getResources().getDrawable(R.drawable.cover);
        assert drawable != null;
        // MULTIPLY tints the cover image with the theme's primary color, darkening it rather than
        // replacing it.
        drawable.setColorFilter(getResources().getColor(ThemeResolver.getPrimaryColor(this)), PorterDuff.Mode.MULTIPLY);
        mUserBackground.setImageDrawable(drawable);
        mUserPhoto.setImageDrawable(getResources().getDrawable(R.mipmap.ic_normal));
        mUserName.setTypeface(Typeface.DEFAULT_BOLD);
        mUserName.setText(getString(R.string.app_name));

    }

    /**
     * To Initialize setting of the App
     */
    @Override
    public void onInt(Bundle savedInstanceState) {
        setNavigationListener(this);
        actionBar = getSupportActionBar();
        assert actionBar != null;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        initNavigationItems();
    }

    /**
     * To Initialize Navigation Items of the NavigationDrawer
     */
    private void initNavigationItems(){
        // Each icon add uses nextIndex and the matching title add then increments it, so both
        // lists get the same index, from 0 (ic_switches) to 7 (ic_about_us), eight entries in all.
        icons.add(nextIndex,R.drawable.ic_switches);
        titles.add(nextIndex++,getResources().getString(R.string.title_section0));

        icons.add(nextIndex,R.drawable.ic_livespeed);
        titles.add(nextIndex++,getResources().getString(R.string.title_section1_3));

        icons.add(nextIndex,R.drawable.ic_mobile_data_man);
        titles.add(nextIndex++,getString(R.string.mobile_data_manager));

        icons.add(nextIndex,R.drawable.ic_notification);
        titles.add(nextIndex++,getResources().getString(R.string.title_section1));

        icons.add(nextIndex,R.drawable.ic_floating_widget);
        titles.add(nextIndex++,getResources().getString(R.string.title_section1_1));

        icons.add(nextIndex,R.drawable.ic_data_usage);
        titles.add(nextIndex++,getResources().getString(R.string.title_section2));

        icons.add(nextIndex,R.drawable.ic_app_usage);
        titles.add(nextIndex++,getResources().getString(R.string.title_section3));

        icons.add(nextIndex,R.drawable.ic_about_us);
        titles.add(nextIndex++,getResources().getString(R.string.title_section4));

        setFooterInformationDrawer(getString(R.string.settings), R.drawable.ic_settings);

        // The "key" extra picks the starting index: "yh" passes 3 (the ic_notification entry), any
        // other value passes 4 (ic_floating_widget), and no extra passes 0.
        String key = getIntent().getStringExtra("key");
        if(key!=null){
            if (key.equals("yh"))
                setDefaultStartPositionNavigation(3);
            else
                setDefaultStartPositionNavigation(4);
        }else {
            setDefaultStartPositionNavigation(0);
        }

        setColorSelectedItemNavigation(ThemeResolver.getPrimaryColor(this));
        setNavigationAdapter(titles, icons);
    }

    /**
     * To Load The Appropriate Fragment based on Position
     * @param menuPosition Linear position of the Item
     * @param containerId Id of the container that hosts the Fragment
     */
    @Override
    public void onItemClickNavigation(int menuPosition, int containerId) {
        // Index 7 is the ic_about_us entry, which opens AboutActivity instead of swapping a
        // fragment. Every other index passes its title to actionBar and starts a new
        // ScreenLoaderTask.
        if (menuPosition == 7) {
            startActivity(new Intent(this, AboutActivity.class));

        }else{
            actionBar.setTitle(titles.get(menuPosition));
            new ScreenLoaderTask(menuPosition, containerId).execute(new Void[0]);
        }
    }

    /**
     * Not Used
     * @param menu menu item
     * @param id navigation id
     * @param newVisibility boolean
     */
    @Override
    public void onPrepareOptionsMenuNavigation(Menu menu, int id, boolean newVisibility) {
    }

    /**
     * To go to SettingsActivity on click on the Settings Item
     * @param view view clicked
     */
    @Override
    public void onClickFooterItemNavigation(View view) {
        startActivity(new Intent(this,SettingsActivity.class));
    }

    /**
     * Called on a click on the user photo of the Navigation Drawer
     * @param view view clicked
     */
    @Override
    public void onClickUserPhotoNavigation(View view) {
        AppLog.addLog("Nothing is Here!");
    }

    /**
     * To confirm exit with a second backPress and show an ad on the first one
     */
    @Override
    public void onBackPressed() {
        // The first press only records the time and shows the second ad and a toast; a press less
        // than 2000 ms later exits. Example: a press at 10,000 ms is stored, so one at 11,500
        // exits because 12,000 > 11,500, while one at 12,500 just restarts the window. Since
        // lastBackPressTime starts at 0, the very first press never exits.
        if(lastBackPressTime +2000>System.currentTimeMillis()) {
                super.onBackPressed();
        }else {
                AdManager.showSecondAd();
                Toast.makeText(getApplicationContext(), getString(R.string.onbackpress_toast_txt), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();

        }
    }
    /**
     * Async Task for Swapping Fragments
     */
    public class ScreenLoaderTask extends AsyncTask {
        /**
         * fragment starts out null in each task and stays null when the chosen screen is
         * unavailable, which swapScreen checks.
         */
        Fragment fragment;
        final int screenIndex;
        final int containerId;
        android.support.v4.app.FragmentManager fragmentManager;

        public ScreenLoaderTask(int screenIndex, int containerId) {
            this.screenIndex = screenIndex;
            this.containerId = containerId;
        }

        @Override
        protected void onPreExecute() {
            // The fragment manager is fetched here, on the UI thread, before any background work
            // runs.
            fragmentManager = getSupportFragmentManager();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread. Only the fragment object is created here, and null is
            // always returned; the swap happens in onPostExecute, back on the UI thread.
            return loadScreen((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            swapScreen((Void)o);
        }

        protected Void loadScreen(Void... params) {
            switch (screenIndex) {

                case 0:
                    fragment = new SettingsFragment2();
                    break;
                case 1:
                    // Preference keys "ya", "yl" and "yk" default to false. When one is off, its
                    // screen is not built and a snackbar explains why.
                    if(preferences.getBoolean("ya",false)) {
                        fragment = new SpeedTestFragment();
                    }else {
                        showSnackbar(getString(R.string.speedtest_snackbar));
                        fragment = null;
                    }
                    break;
                case 2:
                    // Index 2 never assigns fragment, so it stays null and no swap happens.
                    showSnackbar("Still Under Construction.\nWill be Added Soon");
                    break;
                case 3:
                    if(preferences.getBoolean("yl",false))
                    fragment = new SettingsFragment();
                    else{
                        fragment = null;
                        showSnackbar(getString(R.string.notification_snackbar));
                    }break;
                case 4:
                    if(preferences.getBoolean("yk",false))
                        fragment = new FloatingWidgetFragment();
                    else{
                        fragment = null;
                        showSnackbar(getString(R.string.floating_widget_snackbar));
                    }break;
                case 5:
                    fragment = new DataUsageFragment();
                    break;
                case 6:
                    fragment = new AppUsageFragment();
                    break;
            }
            return null;
        }

        private void showSnackbar(final String text) {
            // loadScreen runs off the UI thread, so the snackbar is posted to the UI thread
            // through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.snackbar.helper.SnackbarHelper.show(MainScreen.this, text);
                }
            });
        }

        protected void swapScreen(Void result) {
            // A null fragment leaves the current screen in place and only logs. The swap may come
            // after the activity saved its state, so it is committed allowing state loss.
            if (fragment != null) {
                fragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
                AppLog.addLog("Screen Changed Changed");
            }else{
                AppLog.addLog("unable to Change Screen");
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onPause() {
        // Each lifecycle callback sets adsSuppressed before calling super: true here and in onStop
        // and onDestroy, false in onStart, onRestart and onResume.
        AdManager.adsSuppressed=true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        AdManager.adsSuppressed=false;
        // Every resume requests an ad right after ads are unsuppressed.
        AdManager.showAd();
        super.onResume();
    }

    @Override
    protected void onStop() {
        AdManager.adsSuppressed=true;
        // retryDelaySeconds goes back to 20 on both stop and destroy; destroy also resets
        // adsClosedCount to 0.
        AdManager.retryDelaySeconds=20;
        super.onStop();
    }

    @Override
    protected void onRestart() {
        AdManager.adsSuppressed=false;
        super.onRestart();
    }


    @Override
    protected void onDestroy() {
        AdManager.adsSuppressed=true;
        AdManager.adsClosedCount=0;
        AdManager.retryDelaySeconds=20;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        AdManager.adsSuppressed=false;
        super.onStart();
    }
}
