/*
 * Stand-in for the NavigationLiveo drawer library's listener: an entry is picked, and the footer
 * and photo clicks.
 */
package br.liveo.interfaces;

import android.view.Menu;
import android.view.View;

public interface NavigationLiveoListener {
    void onItemClickNavigation(int position, int layoutContainerId);

    void onPrepareOptionsMenuNavigation(Menu menu, int position, boolean visible);

    void onClickFooterItemNavigation(View view);

    void onClickUserPhotoNavigation(View view);
}
