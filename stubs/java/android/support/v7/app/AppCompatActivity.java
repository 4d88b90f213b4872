/*
 * Stand-in for the support library's AppCompatActivity: a platform Activity whose action bar and
 * fragment manager come wrapped in the stand-ins ActionBar and FragmentManager.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {
    private ActionBar actionBar;

    /** The action bar, or null when the theme has none. */
    public ActionBar getSupportActionBar() {
        if (actionBar == null && getActionBar() != null)
            actionBar = new ActionBar(getActionBar());
        return actionBar;
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
