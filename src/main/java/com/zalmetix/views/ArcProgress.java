/*
 * Draws a 270-degree ring gauge. Each setter stores its value and calls invalidate, and onDraw
 * repaints two strokes with one shared Paint: the full track first, then the progress arc over it.
 */
package com.zalmetix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An open ring of 270 degrees: the part of progress out of max in the finished colour, the rest
 * in the unfinished colour. "progress" can be animated with ObjectAnimator.
 */
public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress = 0;
    private int max = 100;
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = Color.GRAY;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The 8 dp stroke is converted to pixels by the screen density, and the round caps extend
        // each arc end by half the width.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An inset of half the stroke width keeps the stroke inside the view's bounds.
        float inset = paint.getStrokeWidth() / 2;
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Angles go clockwise from 3 o'clock, so starting at 135 degrees and sweeping 270 leaves a
        // 90-degree gap centred at the bottom.
        float startAngle = 270 - ARC_ANGLE / 2;
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(arcRect, startAngle, ARC_ANGLE, false, paint);
        paint.setColor(finishedStrokeColor);
        // The sweep is a float; for example, progress 50 of max 100 gives 270 * 50 / 100 = 135
        // degrees.
        canvas.drawArc(arcRect, startAngle, ARC_ANGLE * progress / max, false, paint);
    }
}
