/*
 * Stand-in for the support library's ActionBar (obfuscated name a), handing on to the platform's
 * android.app.ActionBar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Title. */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    /** Home as up. */
    public void a(boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Home button. */
    public void b(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    /** Background. */
    public void a(Drawable background) {
        actionBar.setBackgroundDrawable(background);
    }

    /** Navigation mode, 2 for tabs. */
    public void b(int mode) {
        actionBar.setNavigationMode(mode);
    }

    /** A new tab. */
    public d b() {
        return new d(actionBar.newTab());
    }

    /** Adds a tab; the first one added is selected. */
    public void a(d tab) {
        actionBar.addTab(tab.tab);
    }

    /** Selects the tab at this position. */
    public void c(int position) {
        actionBar.setSelectedNavigationItem(position);
    }
}
