/*
 * Builds the settings screen for the floating widget: every switch, both color swatches and the
 * size seek bar are first set from SharedPreferences and then given a listener that saves the new
 * value. Most listeners also act at once: the color, typeface, corner, lock and size handlers
 * change FloatingWidget.floatingView directly, and the visibility and layout switches call
 * SettingsFragment2.startServices after saving. createBackground is shared by the background-color
 * and corner handlers and builds the widget background from the saved corner choice and a tint
 * color. The prefs field is set in setupViews, so nothing that reads it may run before
 * onCreateView.
 */
package com.zalmetix.datausage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.zalmetix.Services.FloatingWidget;
import com.zalmetix.colorpicker.ColorPickerDialog;
import com.zalmetix.util.AppLog;
import com.zalmetix.netspeedmeterprime.R;
import com.zalmetix.views.DynamicSeekBar;

public class FloatingWidgetFragment extends Fragment {

    private View rootView;
    private Context context;
    /**
     * This is set in setupViews and read by createBackground and every listener, so those depend
     * on setupViews having run first.
     */
    private SharedPreferences prefs;
    private View textColorView;
    private View textBgColorView;
    /**
     * The bold and italic switches are kept as fields because each one's handler reads the other's
     * checked state to pick the combined typeface.
     */
    private SwitchCompat boldSwitch;
    private SwitchCompat italicSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.floating_widget, container, false);

        // The context comes from the inflated view, so setupViews has to run after the inflate and
        // not before it.
        context = rootView.getContext();
        setupViews();
        return rootView;
    }

    private void setupViews() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        textColorView = rootView.findViewById(R.id.view_text_color);
        textBgColorView = rootView.findViewById(R.id.view_text_bg_color);
        // The swatches start with the saved colors: "y9" holds the background and defaults to dark
        // gray, and "yy" holds the text color and defaults to white.
        textBgColorView.setBackgroundColor(prefs.getInt("y9", Color.DKGRAY));
        textColorView.setBackgroundColor(prefs.getInt("yy", Color.WHITE));


        // These handlers reach the widget through the static FloatingWidget.floatingView, so that
        // view has to exist whenever the user changes these settings.
        textColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the saved text color, and a pick is applied to the floating
                // view, saved under "yy" and shown on the swatch.
                new ColorPickerDialog(context, prefs.getInt("yy", Color.WHITE), new ColorPickerDialog.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(int i) {
                        // A picked value of 0 is ignored, so the view, the preference and the
                        // swatch all keep their previous color.
                        if (i != 0) {
                            FloatingWidget.floatingView.setTextColor(i);
                            prefs.edit().putInt("yy", i).apply();
                            textColorView.setBackgroundColor(i);
                        }

                    }
                }).show();
            }
        });

        textBgColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ColorPickerDialog(context, prefs.getInt("y9", Color.DKGRAY), new ColorPickerDialog.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(int i) {
                        // setBackground exists only from API 16 (JELLY_BEAN), so older devices get
                        // the same drawable through setBackgroundDrawable.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                            // The new drawable keeps the current corner shape read from "yz" and
                            // is tinted with the picked color before that color is saved as "y9".
                            FloatingWidget.floatingView.setBackground(createBackground(i));
                        } else {
                            FloatingWidget.floatingView.setBackgroundDrawable(createBackground(i));
                        }
                        prefs.edit().putInt("y9", i).apply();
                        textBgColorView.setBackgroundColor(i);

                    }
                }).show();
            }

        });

        // Every switch and the seek bar receive their saved state before any listener is attached,
        // so restoring them causes no writes, no service restarts and no view changes.
        boldSwitch = (SwitchCompat) rootView.findViewById(R.id.chkbox_floating_bold);
        boldSwitch.setChecked(prefs.getBoolean("y2", false));
        italicSwitch = (SwitchCompat) rootView.findViewById(R.id.chkbox_floating_italic);
        italicSwitch.setChecked(prefs.getBoolean("y3", false));

        final SwitchCompat roundCornerSwitch = (SwitchCompat) rootView.findViewById(R.id.chkbox_floating_roundcorner);
        roundCornerSwitch.setChecked(prefs.getBoolean("yz", false));

        final SwitchCompat lockSwitch = (SwitchCompat) rootView.findViewById(R.id.chkbox_floating_lock);
        lockSwitch.setChecked(prefs.getBoolean("ys", false));

        SwitchCompat autoStartOnBootSwitch = (SwitchCompat) rootView.findViewById(R.id.Widget_AutoStart);

        SwitchCompat hideOnIdleSwitch = (SwitchCompat) rootView.findViewById(R.id.Widget_HideonIdle);

        SwitchCompat showOnConnectSwitch = (SwitchCompat) rootView.findViewById(R.id.Widget_ShowonConnect);
        SwitchCompat showIncludeTotalSwitch = (SwitchCompat) rootView.findViewById(R.id.Widget_Includetotal);
        SwitchCompat showSeparateLineSwitch = (SwitchCompat) rootView.findViewById(R.id.Widget_seprateline);
        SwitchCompat hideUploadSwitch = (SwitchCompat) rootView.findViewById(R.id.Widget_hideupload);

        autoStartOnBootSwitch.setChecked(prefs.getBoolean("yt", false));
        hideOnIdleSwitch.setChecked(prefs.getBoolean("yu", false));
        showOnConnectSwitch.setChecked(prefs.getBoolean("yv", false));

        showIncludeTotalSwitch.setChecked(prefs.getBoolean("yw", false));
        showSeparateLineSwitch.setChecked(prefs.getBoolean("yx", false));
        hideUploadSwitch.setChecked(prefs.getBoolean("y8", false));


        hideUploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean("y8", b).apply();
                AppLog.log("Hide Upload Speed From Widget Set to : " + b);
                SettingsFragment2.startServices(context, prefs);
            }
        });

        autoStartOnBootSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unlike its neighbours, this switch only saves "yt" and restarts nothing.
                prefs.edit().putBoolean("yt", b).apply();
                AppLog.log("Widget AutoStart Set to : " + b);
            }
        });

        hideOnIdleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The value is saved with apply() before startServices runs, and apply() updates
                // the in-memory preferences at once, so the prefs handed over already hold the new
                // value.
                prefs.edit().putBoolean("yu", b).apply();
                SettingsFragment2.startServices(context, prefs);
                AppLog.log("Widget Hide-On-Idle set to : " + b);
            }
        });

        showOnConnectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the "yv" key changes here; the restart then follows the same save-first
                // order as the other service switches.
                prefs.edit().putBoolean("yv", b).apply();
                SettingsFragment2.startServices(context, prefs);
                AppLog.log("Widget Only Show on Connect set to : " + b);
            }
        });

        showIncludeTotalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean("yw", b).apply();
                SettingsFragment2.startServices(context, prefs);
                AppLog.log("Widget Total Usage set to : " + b);
            }
        });

        showSeparateLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean("yx", b).apply();
                SettingsFragment2.startServices(context, prefs);
                AppLog.log("Widget Seprate line set to : " + b);
            }
        });

        hideUploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean("y8", b).apply();
                SettingsFragment2.startServices(context, prefs);
                AppLog.log("Widget Upload speed is Hidden or Not: " + b);
            }
        });
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean("ys", b).apply();
                AppLog.log("Widget Lock set to : " + b);
                // Locking clears the floating view's touch listener and both of its focus flags;
                // unlocking does not restore these here but calls FloatingWidget.enableDrag().
                if (b) {
                    FloatingWidget.floatingView.setOnTouchListener(null);
                    FloatingWidget.floatingView.setFocusable(false);
                    FloatingWidget.floatingView.setFocusableInTouchMode(false);

                } else {
                    FloatingWidget.enableDrag();
                }
            }
        });
        // The typeface depends on both switches. Bold on with italic on gives BOLD_ITALIC, bold on
        // alone gives BOLD, and bold off gives ITALIC or NORMAL, as italic is set.
        boldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean("y2", b).apply();
                if (b && italicSwitch.isChecked()) {
                    FloatingWidget.floatingView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
                } else if (b) {
                    FloatingWidget.floatingView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                } else if (italicSwitch.isChecked()) {
                    FloatingWidget.floatingView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
                } else {
                    FloatingWidget.floatingView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                }
            }
        });
        // Mirrors the bold handler. Turning italic off gives BOLD or NORMAL, as bold is set.
        italicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean("y3", b).apply();
                if (b && boldSwitch.isChecked()) {
                    FloatingWidget.floatingView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
                } else if (b) {
                    FloatingWidget.floatingView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
                } else if (boldSwitch.isChecked()) {
                    FloatingWidget.floatingView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                } else {
                    FloatingWidget.floatingView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                }
            }
        });
        roundCornerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The preference is saved before createBackground runs because createBackground
                // reads "yz" to choose the circle or square drawable; in the other order the old
                // shape would be drawn. The saved background color "y9" is then applied again to
                // the new shape.
                prefs.edit().putBoolean("yz", b).apply();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    FloatingWidget.floatingView.setBackground(createBackground(prefs.getInt("y9", Color.DKGRAY)));
                } else {
                    FloatingWidget.floatingView.setBackgroundDrawable(createBackground(prefs.getInt("y9", Color.DKGRAY)));
                }
            }
        });

        DynamicSeekBar sizeSeekBar = (DynamicSeekBar) rootView.findViewById(R.id.floating_txt_size_seekbar);
        // The bar's progress is the text size minus 10, so the default size of 10 puts the bar at
        // 0 and a saved size of 18 puts it at 8.
        sizeSeekBar.setProgress(prefs.getInt("y1", 10) - 10);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The offset of 10 is added back before the size is applied and saved, which keeps
                // "y1" in text-size units and makes 10 the smallest size, since progress starts at
                // 0.
                int size = i + 10;
                FloatingWidget.floatingView.setTextSize(size);
                prefs.edit().putInt("y1", size).apply();
                AppLog.log("Widget Size changed to : " + size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Uses floating_bg_circle when "yz" is set and floating_bg_square otherwise, then tints it
     * with SRC_IN, so the color fills only the pixels where the drawable is visible and the
     * drawable's alpha keeps the shape.
     */
    private Drawable createBackground(int color) {
        Drawable drawable;
        if (prefs.getBoolean("yz", false)) {
            drawable = getResources().getDrawable(R.drawable.floating_bg_circle);
        } else {
            drawable = getResources().getDrawable(R.drawable.floating_bg_square);
        }
        assert drawable != null;
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

}
