package com.zalmetix.netspeedmeterprime;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zalmetix.datausage.AdManager;

public class MainActivity extends android.support.v7.app.f
        implements android.support.v7.app.TabListener {

    private ViewPager viewPager;
    private long lastBackPressTime = 0;
    public static boolean openedFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The theme has to be set before super.onCreate and setContentView; values other than 0 or
        // 1 keep the manifest theme.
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
        android.support.v7.app.a actionBar = g();
        // tab navigation mode
        actionBar.b(2);
        actionBar.a(false);
        actionBar.b(false);
        // Initializing the TabPagerAdapter
        TabPagerAdapter tabAdapter = new TabPagerAdapter(MainActivity.this, f());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(tabAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener(this, actionBar));
        // Adding Tabs
        for (int i = 0; i < tabAdapter.b(); i++) {
            actionBar.a(actionBar.b().a(tabAdapter.c(i)).a(this));
        }
        Log.d("DEV", "" + getIntent().getBooleanExtra("j", false));
        // The "j" extra marks a launch from the notification, which opens the second page
        // directly.
        if (getIntent().getBooleanExtra("j", false)) {
            viewPager.setCurrentItem(1);
            openedFromNotification = true;
        }
    }

    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms exits; the first one shows the exit ad and a hint and
        // starts the window.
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
    public void a(android.support.v7.app.d tab, android.support.v4.app.af ft) {
        viewPager.setCurrentItem(tab.a());
    }

    @Override
    public void b(android.support.v7.app.d tab, android.support.v4.app.af ft) {

    }

    @Override
    public void c(android.support.v7.app.d tab, android.support.v4.app.af ft) {

    }


}
