/*
 * Stand-in for the support library's ActionBar.Tab (obfuscated name d), handing on to the
 * platform's android.app.ActionBar.Tab.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.af;

public class d {
    final ActionBar.Tab tab;

    d(ActionBar.Tab tab) {
        this.tab = tab;
    }

    /** Text. */
    public d a(CharSequence text) {
        tab.setText(text);
        return this;
    }

    /** Tab listener. */
    public d a(final TabListener listener) {
        tab.setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab t, FragmentTransaction ft) {
                listener.a(d.this, new af(ft));
            }

            @Override
            public void onTabUnselected(ActionBar.Tab t, FragmentTransaction ft) {
                listener.b(d.this, new af(ft));
            }

            @Override
            public void onTabReselected(ActionBar.Tab t, FragmentTransaction ft) {
                listener.c(d.this, new af(ft));
            }
        });
        return this;
    }

    /** Position among the action bar's tabs. */
    public int a() {
        return tab.getPosition();
    }
}
