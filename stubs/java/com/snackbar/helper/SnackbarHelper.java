/*
 * Stand-in for a snackbar helper library: shows a message in the activity's snackbar (com.a.a.c).
 */
package com.snackbar.helper;

import android.app.Activity;

public class SnackbarHelper {
    public static void show(Activity activity, String message) {
        new com.a.a.c.a(activity).a(message).a();
    }

    public static void show(Activity activity, int message) {
        new com.a.a.c.a(activity).a(message).a();
    }
}
