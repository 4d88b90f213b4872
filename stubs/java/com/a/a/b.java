/*
 * Stand-in for a snackbar library's one-call helper (obfuscated name com.a.a.b): shows a message
 * in the activity's snackbar; callable from any thread.
 */
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class b {
    public static void a(final Context context, final int message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new c.a((Activity) context).a(message).a();
            }
        });
    }
}
