/*
 * Stand-in for a toast builder library: a platform Toast.
 */
package com.notify.toast.builder;

import android.content.Context;
import android.widget.Toast;

public class ToastBuilder {
    private final Context context;
    private int text;

    public ToastBuilder(Context context) {
        this.context = context;
    }

    public ToastBuilder setText(int text) {
        this.text = text;
        return this;
    }

    public void show() {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
