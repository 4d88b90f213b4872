/*
 * Runs as a service that places a draggable text overlay above other windows, and exposes static
 * methods that UpdateService calls to change its text and visibility. onCreate builds the TextView
 * from stored style and position preferences and adds it to the WindowManager. onStartCommand
 * reloads three display flags that updateText reads. Most state is static, so the static methods
 * act on the running instance's view; before one exists they do nothing and swallow the exception.
 * A double tap opens a dialog that can open settings or stop the service, and onDestroy starts the
 * service again while its preferences allow it.
 */
package com.zalmetix.Services;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmetix.activity.MainScreen;
import com.zalmetix.netspeedmeterprime.R;

public class FloatingWidget extends Service {
    /**
     * Static so updateText, show, hide and getVisibility can reach it without a service reference.
     * It is null until onCreate runs.
     */
    public static TextView floatingView;

    /**
     * Static so the drag listener built in the static enableDrag can move the view through it.
     */
    private static WindowManager windowManager;
    private static SharedPreferences prefs;

    /**
     * Cached copies of "yw", "yx" and "y8", refreshed in onStartCommand. They stay false until the
     * first start command.
     */
    private static boolean showUsage = false;
    private static boolean multiLine = false;
    private static boolean hideUploadSpeed = false;
    /**
     * The same object given to addView. The drag listener edits its x and y in place and passes it
     * back to updateViewLayout.
     */
    private static WindowManager.LayoutParams layoutParams;

    /**
     * Application context that the static updateText uses to load the unit strings.
     */
    private static Context appContext;
    /**
     * Time in ms of the last single click. A second click within 1000 ms of it opens the dialog.
     */
    private static long lastClickTime;

    /**
     * Built lazily on the first double tap, reused afterwards, and dismissed in onDestroy.
     */
    private AlertDialog settingsDialog;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-reads the display preferences each time the service is started,
        // so text updates use the current values without reading them every time.
        showUsage = FloatingWidget.prefs.getBoolean("yw", false);
        multiLine = FloatingWidget.prefs.getBoolean("yx", false);
        hideUploadSpeed = FloatingWidget.prefs.getBoolean("y8", false);
        return START_STICKY; //restarted by the system if it gets killed

    }

    public void onCreate() {
        super.onCreate();
        // These statics are assigned first because the helpers below and the static methods read
        // them.
        appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        floatingView = new TextView(this);
        floatingView.setBackgroundColor(Color.TRANSPARENT);
        // Placeholder in the same arrow-and-unit layout that updateText writes, shown until the
        // first update.
        floatingView.setText("\u25bc0.0KB/S\u25b20.0KB/S");
        // Text size defaults to 10 and color to white when the keys are unset.
        floatingView.setTextSize(prefs.getInt("y1", 10));
        floatingView.setTextColor(prefs.getInt("yy", Color.WHITE));

        //**step 1:  Setup Font Style***
        if (prefs.getBoolean("y2", false) && prefs.getBoolean("y3", false)) {//if both checked true
            floatingView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        } else {
            // Only one of the two flags can be set here, so the text is plain bold or plain
            // italic. With neither flag set it is normal sans serif.
            if (prefs.getBoolean("y2", false)) {
                floatingView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            } else if (prefs.getBoolean("y3", false)) {
                floatingView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
            } else {
                floatingView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            }
        }

        //**step 2:  Set background with give color***
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            //noinspection deprecation
            floatingView.setBackground(createBackground(prefs.getInt("y9", 0xFF444444)));
        else //noinspection deprecation
            floatingView.setBackgroundDrawable(createBackground(prefs.getInt("y9", 0xFF444444)));

        // Two clicks within one second open the settings dialog; a slower click only records its
        // time. lastClickTime is not updated when the dialog opens, so further clicks in that same
        // second open it again.
        floatingView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (lastClickTime + 1000 > System.currentTimeMillis()) {
                    if (settingsDialog == null)
                        buildDialog();
                    settingsDialog.show();
                } else
                    lastClickTime = System.currentTimeMillis();
            }
        });

        //Register view with window manager.

        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // TYPE_PHONE puts the view above other apps, and FLAG_NOT_FOCUSABLE leaves key input to
        // the window below. With TOP|START gravity, the x and y offsets count from the top-left
        // corner.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // getInt throws ClassCastException when a key holds a non-int value. The catch then falls
        // back to the default position 0, 300.
        try {
            layoutParams.x = prefs.getInt("y4", 0);
            layoutParams.y = prefs.getInt("y5", 300);
        } catch (Exception e) {
            layoutParams.x = 0;
            layoutParams.y = 300;
        }
        // From here the view is on screen; onDestroy removes it again.
        windowManager.addView(floatingView, layoutParams);

        // When "ys" is set the view is locked in place. It gets no touch listener, so it cannot be
        // dragged, and it is made non-focusable.
        if (!(prefs.getBoolean("ys", false)))
            enableDrag();
        else {
            floatingView.setOnTouchListener(null);
            floatingView.setFocusable(false);
            floatingView.setFocusableInTouchMode(false);
        }


    }

    /**
     * Builds a dialog with two items. Index 0 opens MainScreen with extra "key" = "yi"; index 1
     * stops the service.
     */
    private void buildDialog() {
        String[] options = new String[]{"Widget Settings", "Stop and Exit."};
        AlertDialog.Builder builder = new AlertDialog.Builder(FloatingWidget.this).setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int option) {
                switch (option) {
                    case 0:
                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                        // context.
                        Intent i = new Intent(getApplicationContext(), MainScreen.class);
                        i.putExtra("key", "yi");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        break;
                    case 1:
                        // "yk" is cleared before stopService so that onDestroy does not start the
                        // service again straight away.
                        prefs.edit().putBoolean("yk", false).apply();
                        stopService(new Intent(FloatingWidget.this, FloatingWidget.class));
                        break;
                }
            }
        });
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);
        settingsDialog = builder.create();
        // A dialog opened from a service has no activity window, so it is given a system alert
        // window type to appear over other apps.
        settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    /**
     * Relies on floatingView and layoutParams set in onCreate. If called earlier, the resulting
     * NullPointerException is swallowed and no listener is attached.
     */
    public static void enableDrag() {
        //enables the drag functionality of the view.

        try {
            floatingView.setOnTouchListener(new View.OnTouchListener() {
                // Shares the layoutParams object, so each move also changes the position the
                // window manager holds.
                private final WindowManager.LayoutParams params = layoutParams;
                private int startX;
                private int startY;
                private float touchX;
                private float touchY;

                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // Records the view position and the finger's screen position at touch
                        // start, since each move is measured from these.
                        case MotionEvent.ACTION_DOWN:
                            startX = params.x;
                            startY = params.y;
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // The new position is the start position plus the finger's travel in
                            // raw screen pixels. For example, start x 0, touch at 50 and finger
                            // now at 130 give x 80.
                            params.x = startX + (int) (event.getRawX() - touchX);
                            params.y = startY + (int) (event.getRawY() - touchY);
                            windowManager.updateViewLayout(floatingView, params);

                            try {
                                // Saved on every move so the next onCreate restores the last
                                // position from "y4" and "y5".
                                prefs.edit().putInt("y4", params.x).apply();
                                prefs.edit().putInt("y5", params.y).apply();
                            } catch (Error e) {
                            } catch (Exception e1) {
                            }
                            //Save coordinates for later use. which will be used in floating view layout params.

                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }

                    // Returning false leaves the event to the view itself, so the click listener
                    // still receives taps.
                    return false;
                }
            });
        } catch (Exception e1) {
        }
    }

    /**
     * Speeds arrive in KB/s, or in Kbps when AppConfig.useKbps is set, because UpdateService has
     * already multiplied them by 8. Values above 999 are divided by 1000 and get the M unit: 1500
     * shows as 1.5MB/S, while 999 stays 999.0KB/S.
     */
    public static void updateText(float uploadSpeed, float downloadSpeed) {
//Updates the floating view text.
        try {
            float round = 0;
            String downloadDataPerSecsuffix = AppConfig.useKbps ? "Kbps" : "KB/S";
            if (downloadSpeed <= 999) {
                round = downloadSpeed;
            } else {
                downloadDataPerSecsuffix = AppConfig.useKbps ? "Mbps" : "MB/S";
                round = downloadSpeed / 1000;
            }
            float round1 = 0;
            String uploadDataPerSec = AppConfig.useKbps ? "Kbps" : "KB/S";
            // With hideUploadSpeed set, the upload value is neither scaled nor shown.
            if (!hideUploadSpeed) {
                if (uploadSpeed <= 999) {
                    round1 = uploadSpeed;
                    uploadDataPerSec = AppConfig.useKbps ? "Kbps" : "KB/S";
                } else {
                    uploadDataPerSec = AppConfig.useKbps ? "Mbps" : "MB/S";
                    round1 = uploadSpeed / 1000;
                }
            }


            // The floats use Java's default string form, so 12 shows as 12.0.
            String text = "\u25bc" + round + downloadDataPerSecsuffix;
            if (multiLine)
                text += "\n";
            if (!hideUploadSpeed)
                text += "\u25b2" + round1 + uploadDataPerSec;

            if (showUsage) {
                // "yg" is the total that UpdateService writes. For example, 2048 gives 2.00 with
                // the mb string, while exactly 1024 fails the strict test and shows as 1024.00
                // with the kb string.
                long totalDataUsed = prefs.getLong("yg", 0);
                float totalUsage;
                // The stored usage is taken as KB. Above 1024 it shows as MB, and at 1048576 or
                // more as GB.
                if (totalDataUsed > 1024 && totalDataUsed < 1024 * 1024) {
                    totalUsage = totalDataUsed / 1024f;
                    text += "\nUsage:" + String.format("%.02f", totalUsage) + appContext.getString(R.string.mb);
                } else {
                    if (totalDataUsed >= 1048576) {
                        totalUsage = totalDataUsed / 1048576f;
                        text += "\nUsage:" + String.format("%.02f", totalUsage) + appContext.getString(R.string.gb);
                    } else {
                        totalUsage = totalDataUsed;
                        text += "\nUsage:" + String.format("%.02f", totalUsage) + appContext.getString(R.string.kb);
                    }
                }
            }
            // Guards against a call before onCreate. Any other exception is swallowed, so a failed
            // update never reaches the caller.
            if (floatingView != null)
                floatingView.setText(text);
        } catch (Exception e) {
        }
    }

    public static void hide() {
        try {
            floatingView.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public static void show() {
        try {
            floatingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 404, which is none of View's visibility constants, when the view does not exist.
     * UpdateService checks for GONE or INVISIBLE, so it then skips show.
     */
    public static int getVisibility() {
        int visibility = 404;
        try {
            visibility = floatingView.getVisibility();
        } catch (Exception e) {
        }
        return visibility;
    }

    public void onDestroy() {
        super.onDestroy();
        // The overlay is removed from the window manager before the dialog is dismissed.
        if (floatingView != null) windowManager.removeView(floatingView);
        if (settingsDialog != null) settingsDialog.dismiss();
        // Restarts itself while "yk" is true, "ya" is true (its default) and "ye" is false. The
        // Stop and Exit item clears "yk" to prevent this.
        if (prefs.getBoolean("yk", false) && prefs.getBoolean("ya", true) && !prefs.getBoolean("ye", false))
            startService(new Intent(this, FloatingWidget.class));
    }

    /**
     * Picks the circle or square shape by "yz" and tints it with SRC_IN, which keeps the shape's
     * alpha and replaces its color with bgColor. onCreate passes "y9" (default 0xFF444444) and
     * uses setBackground on API 16 and above, setBackgroundDrawable below.
     */
    private Drawable createBackground(int bgColor) {
        Drawable d;
        if (prefs.getBoolean("yz", false)) {
            d = getResources().getDrawable(R.drawable.floating_bg_circle);
        } else {
            d = getResources().getDrawable(R.drawable.floating_bg_square);
        }
        d.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        return d;
    }

}
