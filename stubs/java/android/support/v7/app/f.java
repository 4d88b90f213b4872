/*
 * Stand-in for the support library's AppCompatActivity (its obfuscated name is f): a platform
 * Activity whose action bar and fragment manager come wrapped in the stand-ins a and h.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.h;

public class f extends Activity {
    private a actionBar;

    /** The action bar, or null when the theme has none. */
    public a g() {
        if (actionBar == null && getActionBar() != null)
            actionBar = new a(getActionBar());
        return actionBar;
    }

    /** The fragment manager. */
    public h f() {
        return new h(getFragmentManager());
    }
}
