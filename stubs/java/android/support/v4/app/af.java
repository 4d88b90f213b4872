/*
 * Stand-in for the support library's FragmentTransaction (obfuscated name af), handing on to the
 * platform's android.app.FragmentTransaction.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class af {
    private final FragmentTransaction transaction;

    public af(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Replaces the fragment in the container. */
    public af a(int containerId, Fragment fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    /** Commits. */
    public int a() {
        return transaction.commit();
    }

    /** Commits, even after the activity saved its state. */
    public int b() {
        return transaction.commitAllowingStateLoss();
    }
}
