/*
 * Stand-in for the support library's android.support.v7.app.AlertDialog: its Builder has the
 * members of the builder e.a.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {
    public static class Builder extends e.a {
        public Builder(Context context) {
            super(context);
        }
    }
}
