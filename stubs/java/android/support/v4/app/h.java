/*
 * Stand-in for the support library's FragmentManager (obfuscated name h), handing on to the
 * platform's android.app.FragmentManager.
 */
package android.support.v4.app;

import android.app.FragmentManager;

public class h {
    private final FragmentManager fragmentManager;

    public h(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** Begins a transaction. */
    public af a() {
        return new af(fragmentManager.beginTransaction());
    }
}
