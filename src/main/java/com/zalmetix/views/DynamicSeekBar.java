package com.zalmetix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The floating widget's text size bar.
 */
public class DynamicSeekBar extends SeekBar {
    public DynamicSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
