/*
 * Plain stand-in for Google Play services' banner AdView, an ad service that is not rebuilt here:
 * the stand-in ad network never has an ad, so the banner stays hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for an ad; none comes, so the banner takes no room. */
    public void loadAd() {
        setVisibility(GONE);
    }
}
