/*
 * Stand-in for the support library's FragmentPagerAdapter: instantiateItem shows a page's fragment
 * in the pager.
 */
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public abstract CharSequence getPageTitle(int position);

    /** Shows the page's fragment in the container. */
    public void instantiateItem(ViewGroup container, int position) {
        fragmentManager.beginTransaction().replace(container.getId(), getItem(position)).commit();
    }
}
