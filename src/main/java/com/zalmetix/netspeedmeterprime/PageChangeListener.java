package com.zalmetix.netspeedmeterprime;

import android.support.v4.view.ViewPager;

/**
 * Selects the tab of the page the pager turned to.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final android.support.v7.app.ActionBar actionBar;

    PageChangeListener(MainActivity activity, android.support.v7.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
    }
}
