/*
 * Main screen: a tabbed ViewPager whose pages come from TabPagerAdapter, themed from preference
 * "k", with banner ads loaded through AdManager. Choosing a tab moves the pager, and
 * PageChangeListener is handed the action bar. A launch intent with the boolean extra "j" opens
 * page 1 and sets openedFromNotification.
 */
package com.zalmetix.netspeedmeterprime;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zalmetix.datausage.AdManager;

public class MainActivity extends android.support.v7.app.AppCompatActivity
        implements android.support.v7.app.ActionBar.TabListener {

    private ViewPager viewPager;
    private long lastBackPressTime = 0;
    /**
     * Static, so once set it stays true for the rest of the process; nothing here resets it.
     */
    public static boolean openedFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // setTheme must run before super.onCreate and setContentView to affect the inflated views.
        // Values other than 0 or 1 keep the manifest theme.
        switch (prefs.getInt("k", 0)) {
            case 0:
                setTheme(R.style.Theme_AppCompat);
                break;
            case 1:
                setTheme(R.style.Theme_AppCompat_Light);
                break;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // An app_version string ending in "P" marks the premium build; this flag must be set
        // before AdManager.loadAds.
        if (getResources().getString(R.string.app_version).endsWith("P"))
            AdManager.setPrimeVersion(true);
        else
            AdManager.setPrimeVersion(false);
        AdManager.loadAds(getApplicationContext());
        AdView mAdView = (AdView) findViewById(R.id.Banner_1);
        AdManager.loadBanner(mAdView);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // tab navigation mode
        actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        // Initializing the TabPagerAdapter
        TabPagerAdapter tabAdapter = new TabPagerAdapter(MainActivity.this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(tabAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener(this, actionBar));
        // Adding Tabs
        for (int i = 0; i < tabAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(tabAdapter.getPageTitle(i)).setTabListener(this));
        }
        Log.d("DEV", "" + getIntent().getBooleanExtra("j", false));
        if (getIntent().getBooleanExtra("j", false)) {
            viewPager.setCurrentItem(1);
            openedFromNotification = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Exiting needs two presses within 2000 ms. Example: a press at 10000 ms stores that time.
        // A second press at 11500 exits, since 12000 > 11500. A press at 12500 instead shows the
        // toast again and restarts the window. Because lastBackPressTime starts at 0, the first
        // press always takes the toast branch.
        if (lastBackPressTime + 2000 > System.currentTimeMillis())
            super.onBackPressed();
        else {
            AdManager.showSecondAd();
            Toast.makeText(getApplicationContext(),
                    "Tap Once More to Exit", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onTabSelected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
        // Keeps the pager on the same index as the chosen tab.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {

    }


}
