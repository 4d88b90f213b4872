/*
 * Maps the theme number stored under yj to a navigation-drawer style, an app theme style and a
 * primary color resource, caching each result in a static field. All three getters read the same
 * preference and use the same numbering, 1 to 9. Any other value, including the default 0, falls
 * back to a default entry. Once cached, a getter no longer reads the preference, so after yj
 * changes, resetCache must run before the getters return the new theme.
 */
package com.zalmetix.netspeedmeterprime;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ThemeResolver {

    /**
     * -1 marks a value not yet resolved; generated resource ids are positive, so a resolved value
     * never equals it. The caches are static, so they are shared by all callers for the life of
     * the process.
     */
    private static int navigationDrawerThemeCache = -1;
    private static int appThemeCache = -1;
    private static int primaryColorCache = -1;

    /**
     * Example: yj 3 resolves to NavigationDrawerBrownTheme, while yj 0 or 12 resolves to
     * NavigationDrawerDefaultTheme. The context is used only on the first call after a reset.
     */
    public static int getNavigationDrawerTheme(Context context) {
        if (navigationDrawerThemeCache == -1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int theme = prefs.getInt("yj", 0);

            switch (theme) {
                case 1:
                    navigationDrawerThemeCache = R.style.NavigationDrawerBlueTheme;
                    break;
                case 2:
                    navigationDrawerThemeCache = R.style.NavigationDrawerBlueGreyTheme;
                    break;
                case 3:
                    navigationDrawerThemeCache = R.style.NavigationDrawerBrownTheme;
                    break;
                case 4:
                    navigationDrawerThemeCache = R.style.NavigationDrawerCyanTheme;
                    break;
                case 5:
                    navigationDrawerThemeCache = R.style.NavigationDrawerLimeTheme;
                    break;
                case 6:
                    navigationDrawerThemeCache = R.style.NavigationDrawerOrangeTheme;
                    break;
                case 7:
                    navigationDrawerThemeCache = R.style.NavigationDrawerRedTheme;
                    break;
                case 8:
                    navigationDrawerThemeCache = R.style.NavigationDrawerIndigoTheme;
                    break;
                case 9:
                    navigationDrawerThemeCache = R.style.NavigationDrawerGreenTheme;
                    break;
                default:
                    navigationDrawerThemeCache = R.style.NavigationDrawerDefaultTheme;
                    break;
            }
        }
        return navigationDrawerThemeCache;
    }

    /**
     * Uses the same numbering as the drawer getter, so the two stay paired: 7 gives AppThemeRed
     * alongside NavigationDrawerRedTheme.
     */
    public static int getAppTheme(Context context) {
        if (appThemeCache == -1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int theme = prefs.getInt("yj", 0);

            switch (theme) {
                case 1:
                    appThemeCache = R.style.AppThemeBlue;
                    break;
                case 2:
                    appThemeCache = R.style.AppThemeBlueGrey;
                    break;
                case 3:
                    appThemeCache = R.style.AppThemeBrown;
                    break;
                case 4:
                    appThemeCache = R.style.AppThemeCyan;
                    break;
                case 5:
                    appThemeCache = R.style.AppThemeLime;
                    break;
                case 6:
                    appThemeCache = R.style.AppThemeOrange;
                    break;
                case 7:
                    appThemeCache = R.style.AppThemeRed;
                    break;
                case 8:
                    appThemeCache = R.style.AppThemeIndigo;
                    break;
                case 9:
                    appThemeCache = R.style.AppThemeGreen;
                    break;
                default:
                    appThemeCache = R.style.AppThemeDefault;
                    break;
            }
        }
        return appThemeCache;
    }

    /**
     * Returns a color resource id, not a color value, so it must still be resolved through
     * resources to get the color. The fallback is the teal entry, and 1 to 9 follow the same order
     * as the theme getters.
     */
    public static int getPrimaryColor(Context context) {
        if (primaryColorCache == -1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int theme = prefs.getInt("yj", 0);

            switch (theme) {
                case 1:
                    primaryColorCache = R.color.nliveo_blue_colorPrimary;
                    break;
                case 2:
                    primaryColorCache = R.color.nliveo_blue_gray_colorPrimary;
                    break;
                case 3:
                    primaryColorCache = R.color.nliveo_brown_colorPrimary;
                    break;
                case 4:
                    primaryColorCache = R.color.nliveo_cyan_colorPrimary;
                    break;
                case 5:
                    primaryColorCache = R.color.nliveo_lime_colorPrimary;
                    break;
                case 6:
                    primaryColorCache = R.color.nliveo_orange_colorPrimary;
                    break;
                case 7:
                    primaryColorCache = R.color.nliveo_red_colorPrimary;
                    break;
                case 8:
                    primaryColorCache = R.color.nliveo_indigo_colorPrimary;
                    break;
                case 9:
                    primaryColorCache = R.color.nliveo_green_colorPrimary;
                    break;
                default:
                    primaryColorCache = R.color.nliveo_teal_colorPrimary;
                    break;
            }
        }
        return primaryColorCache;
    }

    /**
     * Clears all three caches together, so the next call to each getter reads yj again.
     */
    public static void resetCache() {
        appThemeCache = -1;
        navigationDrawerThemeCache = -1;
        primaryColorCache = -1;
    }

}
