/*
 * Stand-in for the support library's FragmentTransaction, handing on to the platform's
 * android.app.FragmentTransaction.
 */
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    public FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Replaces the fragment in the container. */
    public FragmentTransaction replace(int containerId, Fragment fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }

    /** Commits, even after the activity saved its state. */
    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
