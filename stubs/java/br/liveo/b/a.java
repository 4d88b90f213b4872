/*
 * Stand-in for the navigation drawer library's item listener (obfuscated name b.a): a(position,
 * containerId) when an entry is picked, and the footer and photo clicks.
 */
package br.liveo.b;

import android.view.Menu;
import android.view.View;

public interface a {
    void a(int position, int containerId);

    void a(Menu menu, int position, boolean visible);

    void onClickFooterItemNavigation(View view);

    void onClickUserPhotoNavigation(View view);
}
