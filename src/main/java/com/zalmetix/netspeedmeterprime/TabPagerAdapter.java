/*
 * Supplies MainActivity's pager with six pages. getCount and getPageTitle read the TITLES array,
 * while getItem maps each position to a fragment, so a page added to one must be added to the
 * other at the same index.
 */
package com.zalmetix.netspeedmeterprime;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;

import com.zalmetix.datausage.AppUsageFragment;
import com.zalmetix.datausage.DataUsageFragment;
import com.zalmetix.datausage.FloatingWidgetFragment;
import com.zalmetix.datausage.SettingsFragment;
import com.zalmetix.datausage.SettingsFragment2;
import com.zalmetix.datausage.SpeedTestFragment;

/**
 * The pages of MainActivity, in the order of their title strings; page 1 is the notification
 * settings.
 */
class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Index i holds the title of the page that getItem builds for position i, and the array's
     * length alone sets the page count.
     */
    private static final int[] TITLES = {R.string.title_section0, R.string.title_section1,
            R.string.title_section1_1, R.string.title_section1_3, R.string.title_section2, R.string.title_section3};
    private final Context context;

    TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, and positions 5 and above all fall to
        // AppUsageFragment.
        switch (position) {
            case 0:
                return new SettingsFragment2();
            case 1:
                return new SettingsFragment();
            case 2:
                return new FloatingWidgetFragment();
            case 3:
                return new SpeedTestFragment();
            case 4:
                return new DataUsageFragment();
            default:
                return new AppUsageFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be below TITLES.length, or the array read throws.
        return context.getString(TITLES[position]);
    }
}
