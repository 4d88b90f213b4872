/*
 * Stand-in for a snackbar library (obfuscated name com.a.a.c): its builder c.a shows a message,
 * and an optional action, in a bar at the bottom of the activity for a while.
 */
package com.a.a;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class c {

    public static class a {
        private final Activity activity;
        private CharSequence message;
        private String actionText;
        private View.OnClickListener action;
        private int backgroundColor = 0xFF323232;
        private long duration = 2750;

        public a(Activity activity) {
            this.activity = activity;
        }

        /** Message. */
        public a a(int message) {
            return a(activity.getString(message));
        }

        public a a(CharSequence message) {
            this.message = message;
            return this;
        }

        /** Action text. */
        public a b(String actionText) {
            this.actionText = actionText;
            return this;
        }

        /** Action. */
        public a a(View.OnClickListener action) {
            this.action = action;
            return this;
        }

        /** Background colour. */
        public a b(int color) {
            backgroundColor = color;
            return this;
        }

        /** Duration in ms. */
        public a a(long duration) {
            this.duration = duration;
            return this;
        }

        /** Shows the bar. */
        public void a() {
            final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            final LinearLayout bar = new LinearLayout(activity);
            bar.setBackgroundColor(backgroundColor);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setPadding(24, 24, 24, 24);
            TextView text = new TextView(activity);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (actionText != null) {
                Button button = new Button(activity);
                button.setText(actionText);
                button.setOnClickListener(action);
                bar.addView(button);
            }
            content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    content.removeView(bar);
                }
            }, duration);
        }
    }
}
