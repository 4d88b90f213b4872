/*
 * Shows an about screen whose background and action bar, and on Lollipop and later the status and
 * navigation bars, fade endlessly through six theme colors. Six two-second ARGB animators share
 * one update listener that applies the animated color. They also share one end listener that
 * starts the next animator, so only one runs at a time and the sixth hands back to the first. The
 * screen also hosts a +1 button and an underlined text link that opens a web page.
 */
package com.zalmetix.activity;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmetix.netspeedmeterprime.R;
import com.zalmetix.netspeedmeterprime.ThemeResolver;
import com.google.android.gms.plus.PlusOneButton;

public class AboutActivity extends AppCompatActivity {
    private PlusOneButton plusOneButton;
    private android.support.v7.app.ActionBar actionBar;
    private RelativeLayout aboutLayout;
    private int tealColor;
    private int blueColor;
    private int redColor;
    private int limeColor;
    private int greenColor;
    private int cyanColor;
    private android.animation.ValueAnimator tealToBlueAnimator;
    private ValueAnimator blueToRedAnimator;
    private ValueAnimator redToLimeAnimator;
    private ValueAnimator limeToGreenAnimator;
    private ValueAnimator greenToCyanAnimator;
    private ValueAnimator cyanToTealAnimator;
    TextView linkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        setTheme(ThemeResolver.getAppTheme(this));
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        // Any exception from this call is swallowed so the screen still opens without it.
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        setContentView(R.layout.aboutus);
        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        plusOneButton.setSize(3);
        plusOneButton.setAnnotation(2);

        aboutLayout = (RelativeLayout) findViewById(R.id.about_main);
        // The order of these six colors is the order of the cycle built in startColorAnimation.
        tealColor = getResources().getColor(R.color.nliveo_teal_colorPrimary);
        blueColor = getResources().getColor(R.color.nliveo_blue_colorPrimary);
        redColor = getResources().getColor(R.color.nliveo_red_colorPrimary);
        limeColor = getResources().getColor(R.color.nliveo_lime_colorPrimary);
        greenColor = getResources().getColor(R.color.nliveo_green_colorPrimary);
        cyanColor = getResources().getColor(R.color.nliveo_cyan_colorPrimary);
        // Started only after aboutLayout is found, because the update listener writes its
        // background.
        startColorAnimation();

        linkText= (TextView) findViewById(R.id.linktext);
        // ORs the underline flag into the existing paint flags instead of replacing them.
        linkText.setPaintFlags(linkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can handle the view intent, startActivity throws and a snackbar with
                // no_compt_app is shown instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
                    startActivity(intent);
                }catch(Exception e){
                    com.snackbar.helper.SnackbarHelper.show(AboutActivity.this,R.string.no_compt_app);
                }
            }
        });

    }

    /**
     * Each step lasts 2000 ms, so one full loop through the six colors takes 12 s. All six
     * animators are built before the first one starts, because the end listener refers to every
     * one of these fields.
     */
    private void startColorAnimation() {
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener =
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        try {
                            // ArgbEvaluator interpolates each channel on its own and yields a
                            // boxed Integer. The same value goes to the layout, the action bar and
                            // the system bars, so they stay in step.
                            int animatedColor = (Integer) animator.getAnimatedValue();
                            aboutLayout.setBackgroundColor(animatedColor);
                            actionBar.setBackgroundDrawable(new ColorDrawable(animatedColor));

                            // Status and navigation bar colors can only be set from API 21; on
                            // earlier versions only the layout and action bar change. A failure
                            // during one update is swallowed, so the loop keeps running.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(animatedColor);
                                getWindow().setNavigationBarColor(animatedColor);
                            }
                        }catch (Exception e) {
                        }
                    }
                };

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Identity comparison picks the successor; the last case restarts the first
                // animator, which makes the cycle endless.
                if (animation == tealToBlueAnimator) {
                    blueToRedAnimator.start();
                } else if (animation == blueToRedAnimator) {
                    redToLimeAnimator.start();
                } else if (animation == redToLimeAnimator) {
                    limeToGreenAnimator.start();
                } else if (animation == limeToGreenAnimator) {
                    greenToCyanAnimator.start();
                } else if (animation == greenToCyanAnimator) {
                    cyanToTealAnimator.start();
                } else if (animation == cyanToTealAnimator) {
                    tealToBlueAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        tealToBlueAnimator = android.animation.ValueAnimator.ofObject(new android.animation.ArgbEvaluator(), tealColor, blueColor);
        tealToBlueAnimator.addUpdateListener(animatorUpdateListener);
        tealToBlueAnimator.addListener(animatorListener);
        tealToBlueAnimator.setDuration(2000);

        blueToRedAnimator = android.animation.ValueAnimator.ofObject(new android.animation.ArgbEvaluator(), blueColor, redColor);
        blueToRedAnimator.addUpdateListener(animatorUpdateListener);
        blueToRedAnimator.addListener(animatorListener);
        blueToRedAnimator.setDuration(2000);

        redToLimeAnimator = android.animation.ValueAnimator.ofObject(new android.animation.ArgbEvaluator(), redColor, limeColor);
        redToLimeAnimator.addUpdateListener(animatorUpdateListener);
        redToLimeAnimator.addListener(animatorListener);
        redToLimeAnimator.setDuration(2000);

        limeToGreenAnimator = android.animation.ValueAnimator.ofObject(new android.animation.ArgbEvaluator(), limeColor, greenColor);
        limeToGreenAnimator.addUpdateListener(animatorUpdateListener);
        limeToGreenAnimator.addListener(animatorListener);
        limeToGreenAnimator.setDuration(2000);

        greenToCyanAnimator = android.animation.ValueAnimator.ofObject(new android.animation.ArgbEvaluator(), greenColor, cyanColor);
        greenToCyanAnimator.addUpdateListener(animatorUpdateListener);
        greenToCyanAnimator.addListener(animatorListener);
        greenToCyanAnimator.setDuration(2000);

        cyanToTealAnimator = android.animation.ValueAnimator.ofObject(new android.animation.ArgbEvaluator(), cyanColor, tealColor);
        cyanToTealAnimator.addUpdateListener(animatorUpdateListener);
        cyanToTealAnimator.addListener(animatorListener);
        cyanToTealAnimator.setDuration(2000);

        tealToBlueAnimator.start();
    }
    @Override
    public void onResume() {
            // The address is built from getPackageName, so it always names the package this build
            // is running as.
            plusOneButton.a("https://play.google.com/store/apps/details?id=" +
                     getPackageName(), 40);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends the colour cycle, which would otherwise go on after the screen is gone. The end
        // listener is taken off first, since cancel calls it and it starts the next animator.
        for (ValueAnimator animator : new ValueAnimator[]{tealToBlueAnimator, blueToRedAnimator,
                redToLimeAnimator, limeToGreenAnimator, greenToCyanAnimator, cyanToTealAnimator}) {
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (up) item closes this screen and reports the event as handled; any other item
        // goes to the base handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
