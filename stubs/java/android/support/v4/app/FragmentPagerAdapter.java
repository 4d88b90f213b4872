/*
 * Stand-in for the support library's FragmentPagerAdapter: a(int) the page's fragment, b() the
 * number of pages, c(int) a page's title;
 * instantiateItem shows a page in the pager.
 */
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final h fragmentManager;

    public FragmentPagerAdapter(h fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment a(int position);

    public abstract int b();

    public abstract CharSequence c(int position);

    /** Shows the page's fragment in the container. */
    public void instantiateItem(ViewGroup container, int position) {
        fragmentManager.a().a(container.getId(), a(position)).a();
    }
}
