/*
 * Builds and shows an alert dialog with the licences title and text from resources; the OK button
 * has no listener, so pressing it only dismisses the dialog.
 */
package com.zalmetix.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.zalmetix.netspeedmeterprime.R;

/**
 * Lists the licences of the libraries the app uses.
 */
public class LicensesDialog {
    private final Context context;

    public LicensesDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.licenses)
                .setMessage(R.string.licenses_text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
