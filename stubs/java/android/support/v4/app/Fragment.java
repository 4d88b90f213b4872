/*
 * Stand-in for the support library's Fragment: the platform's android.app.Fragment, with the
 * obfuscated names b() for its activity, c() for its resources and a(int) for a string.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Resources;

public class Fragment extends android.app.Fragment {

    public final Activity b() {
        return getActivity();
    }

    public final Resources c() {
        return getResources();
    }

    public final String a(int resId) {
        return getString(resId);
    }
}
