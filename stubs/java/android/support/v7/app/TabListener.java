/*
 * Stand-in for the support library's ActionBar.TabListener: a selected, b unselected,
 * c reselected.
 */
package android.support.v7.app;

import android.support.v4.app.af;

public interface TabListener {
    void a(d tab, af ft);

    void b(d tab, af ft);

    void c(d tab, af ft);
}
