/*
 * Stand-in for the support library's ViewPager: a container that shows the current page's
 * fragment and tells its listener when the page changes. It has no swipe.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private FragmentPagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem = -1;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        if (item == currentItem)
            return;
        currentItem = item;
        adapter.instantiateItem(this, item);
        if (listener != null)
            listener.onPageSelected(item);
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
