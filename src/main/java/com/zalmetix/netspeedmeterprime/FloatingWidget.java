/*
 * Overlay service that draws one speed TextView above other apps and lets the user restyle it.
 * onCreate builds the view from saved preferences, adds it to the WindowManager, and attaches
 * click and drag listeners that receive this service. The static srtext field lets other code
 * update the view through the static showSpeed, hideWidget, showWidget and getWidgetVisibility
 * methods without holding the service. onDestroy removes the view and clears srtext, so later
 * static calls do nothing.
 */
package com.zalmetix.netspeedmeterprime;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

public class FloatingWidget extends Service {
	WindowManager windowManager;
	/**
	 * Static so the static update methods can reach the view; it is null before onCreate and after
	 * onDestroy.
	 */
	static TextView srtext;
	Dialog dlog;

	long startTime;
	SharedPreferences prefs;

    /**
     * Builds the download part first, then the upload part. Each value is shown in KB/S unless it
     * is above 999; then it is divided by 1000 and labelled MB/S. Example: down 1500 and up 200
     * give the down marker with 1.5MB/S, then the up marker with 200.0KB/S. A value of exactly 999
     * stays in KB/S.
     */
    public static void showSpeed(float up, float down) {
        try {
            String up_speed, down_speed;
            if (down <= 999) {
                down_speed = "KB/S";
            } else {
                down_speed = "MB/S";
                down = (down / 1000);
            }
            up_speed = "\u25BC " + down + down_speed;
            if (up <= 999) {
                down_speed = "KB/S";
            } else {
                down_speed = "MB/S";
                up = (up / 1000);
            }
            up_speed += " \u25B2 " + up + down_speed;

            // Text updates that arrive after onDestroy are dropped here, because srtext is cleared
            // then.
            if (srtext != null) {
                srtext.setText("" + up_speed);
            }
        } catch (Exception e) {
        }
    }

    public static void hideWidget() {
        // When srtext is null, the resulting exception is swallowed, so the call does nothing
        // without a widget; showWidget behaves the same way.
        try {
            srtext.setVisibility(TextView.GONE);
        } catch (Exception e) {
        }
    }

    public static void showWidget() {
        try {
            srtext.setVisibility(TextView.VISIBLE);
        } catch (Exception e) {
        }
    }

    public static int getWidgetVisibility() {
        try {
            return srtext.getVisibility();
        } catch (Exception e) {
            // 404 is returned when there is no view. It matches no View visibility constant, so a
            // caller testing for GONE or INVISIBLE gets false.
            return 404;
        }
    }

    public void showSettingsDialog() {
        // Preference "k" set to 0 picks the dark dialog theme; any other value picks the light
        // one.
        if (prefs.getInt("k", 0) == 0)
            dlog = new Dialog(FloatingWidget.this, R.style.Theme_AppCompat_Dialog);
        else
            dlog = new Dialog(FloatingWidget.this, R.style.Theme_AppCompat_Light_Dialog);
        dlog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlog.setContentView(R.layout.floating_widget_dialog);
        View vred, vgreen, vblue, vpink, vcyan, vgrey, vblack, vwhite, vyellow;
        vred = (View) dlog.findViewById(R.id.view_text_color_red);
        vgreen = (View) dlog.findViewById(R.id.view_text_color_green);
        vblue = (View) dlog.findViewById(R.id.view_text_color_blue);
        vpink = (View) dlog.findViewById(R.id.view_text_color_pink);
        vyellow = (View) dlog.findViewById(R.id.view_text_color_yellow);
        vgrey = (View) dlog.findViewById(R.id.view_text_color_grey);
        vcyan = (View) dlog.findViewById(R.id.view_text_color_cyan);
        vblack = (View) dlog.findViewById(R.id.view_text_color_black);
        vwhite = (View) dlog.findViewById(R.id.view_text_color_white);

        // One listener instance, created with this service, is shared by all nine colour swatches.
        View.OnClickListener colorSelectListener = new ColorSelectListener(this);
        vred.setOnClickListener(colorSelectListener);
        vgreen.setOnClickListener(colorSelectListener);
        vblue.setOnClickListener(colorSelectListener);
        vpink.setOnClickListener(colorSelectListener);
        vyellow.setOnClickListener(colorSelectListener);
        vgrey.setOnClickListener(colorSelectListener);
        vcyan.setOnClickListener(colorSelectListener);
        vblack.setOnClickListener(colorSelectListener);
        vwhite.setOnClickListener(colorSelectListener);

        CheckBox cbbold, cbitalic, cbroundcorner;
        cbbold = (CheckBox) dlog.findViewById(R.id.chkbox_floating_bold);
        // The checkbox states come from the same keys onCreate reads: "z" for bold, "aa" for
        // italic and "x" for the rounded background.
        cbbold.setChecked(prefs.getBoolean("z", false));
        cbitalic = (CheckBox) dlog.findViewById(R.id.chkbox_floating_italic);
        cbitalic.setChecked(prefs.getBoolean("aa", false));
        cbroundcorner = (CheckBox) dlog.findViewById(R.id.chkbox_floating_roundcorner);
        cbroundcorner.setChecked(prefs.getBoolean("x", false));
        // The bold and italic listeners are each handed the opposite checkbox.
        cbbold.setOnCheckedChangeListener(new BoldCheckListener(this, cbitalic));
        cbitalic.setOnCheckedChangeListener(new ItalicCheckListener(this, cbbold));
        cbroundcorner.setOnCheckedChangeListener(new RoundCornerCheckListener(this));

        SeekBar sz = (SeekBar) dlog.findViewById(R.id.floating_txt_size_seekbar);
        // The default of 10 matches the text size onCreate applies when "y" is unset.
        sz.setProgress(prefs.getInt("y", 10));
        sz.setOnSeekBarChangeListener(new TextSizeSeekListener(this));
        View dialogCloseButton = dlog.findViewById(R.id.floating_dialog_text_style_closeexit);
        dialogCloseButton.setOnClickListener(new CloseDialogListener(this));
        // A Service has no activity window token, so the dialog window is given a system alert
        // type before show.
        dlog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlog.show();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Dev", "Widget oncreate");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // Widget Object and Properties
        srtext = new TextView(this);
        srtext.setBackgroundColor(Color.TRANSPARENT);
        srtext.setText("\u25BC" + 0.0 + "KB/S" + " \u25B2" + 0.0 + "KB/S");
        srtext.setTextSize(prefs.getInt("y", 10));
        srtext.setTextColor(prefs.getInt("w", Color.WHITE));
        // Bold and italic combine into BOLD_ITALIC when both are set. Otherwise either one alone
        // is applied, or NORMAL, always on sans-serif.
        if (prefs.getBoolean("z", false) && prefs.getBoolean("aa", false))
            srtext.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        else if (prefs.getBoolean("z", false))
            srtext.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        else if (prefs.getBoolean("aa", false))
            srtext.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        else
            srtext.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        // This background resource replaces the transparent colour set above.
        if (prefs.getBoolean("x", false))
            srtext.setBackgroundResource(R.drawable.floating_bg_circle);
        else
            srtext.setBackgroundResource(R.drawable.floating_bg_square);

        srtext.setOnClickListener(new WidgetClickListener(this));


        //WindowManager Properties
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner. TYPE_PHONE
        // with FLAG_NOT_FOCUSABLE keeps the view above other apps without taking key focus.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // The saved position defaults to (0, 300). If a stored value has another type, getInt
        // throws and the same defaults are used.
        try {
            params.x = prefs.getInt("ab", 0);
            params.y = prefs.getInt("ac", 300);
        } catch (Exception e) {
            params.x = 0;
            params.y = 300;
        }
        windowManager.addView(srtext, params);

        //Widget OnTouchListener
        try {
            // The drag listener gets the same params object that was passed to addView, so it
            // works on this view's live layout.
            srtext.setOnTouchListener(new WidgetDragListener(this, params));
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (srtext != null)
            windowManager.removeView(srtext);
        // Cleared so that static calls from other components stop reaching a removed view.
        srtext = null;
        if (dlog != null)
            dlog.dismiss();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Dev", "Widget onstartcommand");
        // START_STICKY asks the system to recreate the service after it is killed; that reruns
        // onCreate and adds the widget again.
        return Service.START_STICKY;
    }

}
