/*
 * Plain stand-in for Google Play services' +1 button, a sign-in service that is not rebuilt here:
 * a button showing "+1" that keeps the address it is given and does nothing more.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {
    private int size;
    private int annotation;
    private String url;

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setAnnotation(int annotation) {
        this.annotation = annotation;
    }

    /** The page to +1 and the request code of the sign-in it would start. */
    public void a(String url, int requestCode) {
        this.url = url;
    }
}
