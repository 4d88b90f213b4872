/*
 * Shows a color picker inside a dialog and passes the picked color to a listener when the positive
 * button is pressed. The inner view keeps the current color as an HSV triple and draws it in three
 * parts: a hue and saturation wheel, where angle is hue and distance from the center is
 * saturation; a right half-ring whose angle sets value; and a left half-ring filled with the
 * current color. Touches write into the same hsv array that drawing reads and then invalidate, so
 * each frame shows the latest touch. onDraw relies on the wheel bitmap, radii and rotation matrix
 * that onSizeChanged derives from the view width.
 */
package com.zalmetix.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A simple color picker dialog which lets the user visually pick a color and
 * returns its RGB value.
 */
public class ColorPickerDialog extends AlertDialog {

    private final OnColorSelectedListener callback;
    private ColorPickerView colorView;
    /**
     * Shared by both buttons. Negative dismisses the dialog itself. Positive reads the color from
     * the view at press time and passes it to the callback. Any other button id falls through with
     * no effect.
     */
    private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    int color = colorView.getColor();
                    callback.onColorSelected(color);
                    break;
            }
        }
    };

    /**
     * initialColor is converted to HSV up front, so its alpha is not kept; getColor later always
     * returns an opaque color.
     */
    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        callback = listener;
        RelativeLayout widget = new RelativeLayout(context);
        // The view's onMeasure shrinks the parent's size to a square, and CENTER_IN_PARENT keeps
        // that square in the middle.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        colorView = new ColorPickerView(context);
        colorView.setColor(initialColor);
        widget.addView(colorView, params);
        // The same buttonListener is passed with both the positive and the negative button id,
        // which is how its switch tells the two buttons apart.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), buttonListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), buttonListener);
        setView(widget);
    }

    /**
     * Receives the picked color as a packed ARGB int, always fully opaque because it comes from
     * Color.HSVToColor.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Draws the picker and turns touches into hue, saturation and value. All radii are fractions
     * of the width, nested from the outside in: border, triangle marker band, value ring, gap,
     * wheel.
     */
    public class ColorPickerView extends View {
        //================================
        // Properties
        //================================
        private final int borderPercent = 2;
        /**
         * These percentages are applied to the view width with integer division in onSizeChanged.
         */
        private final int gapPercent = 5;
        private final int ringPercent = 10;
        private final int trianglePercent = 4;
        private Paint wheelPaint;
        private Paint huePaint;
        private Paint arcPaint;
        private Paint indicatorStrokePaint;
        private Paint pointerPaint;
        private Paint trianglePaint;

        /**
         * outerRect and innerRect bound the outer and inner edges of both half-rings;
         * indicatorRect is reused every frame for the hue and saturation marker.
         */
        private RectF innerRect;
        private RectF outerRect;
        private RectF indicatorRect;
        /**
         * outerPath encloses the left half-ring shown in the current color, and huePath the right
         * half-ring that shows value; trianglePath is rebuilt on every draw.
         */
        private Path outerPath;
        private Path huePath;
        private Path trianglePath;
        private Bitmap wheelBitmap;
        private Matrix rotationMatrix;
        /**
         * Pixel radii nested so that triangleRadius > innerRadius > wheelRadius, all set together
         * in onSizeChanged.
         */
        private int wheelRadius;
        private int gap;
        private int innerRadius;
        private int triangleWidth;
        private int borderWidth;
        private int triangleRadius;
        private int ringWidth;
        // {hue 0...360, sat 0...1, val 0...1}
        private float[] hsv = {0, 0, 1};

        //=======================
        // View methods
        //=======================
        public ColorPickerView(Context context) {
            super(context);
            // Paints, paths and rects are created once here and reused by every draw; their sizes
            // are filled in later by onSizeChanged.
            initPaints();
        }

        private void initPaints() {
            indicatorStrokePaint = new Paint();
            indicatorStrokePaint.setStyle(Paint.Style.STROKE);
            indicatorStrokePaint.setStrokeWidth(2);
            indicatorStrokePaint.setARGB(128, 0, 0, 0);

            pointerPaint = new Paint();
            pointerPaint.setStyle(Paint.Style.STROKE);
            pointerPaint.setStrokeWidth(2);

            trianglePaint = new Paint();

            wheelPaint = new Paint();
            wheelPaint.setAntiAlias(true);
            wheelPaint.setDither(true);

            huePaint = new Paint();
            huePaint.setAntiAlias(true);
            huePaint.setDither(true);

            arcPaint = new Paint();
            arcPaint.setAntiAlias(true);

            outerPath = new Path();
            huePath = new Path();
            trianglePath = new Path();

            outerRect = new RectF();
            innerRect = new RectF();
            indicatorRect = new RectF();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Only the sizes of the two specs are compared; their modes are not consulted.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            w = Math.min(w, h);
            // Layout is square
            setMeasuredDimension(w, w);
        }

        @Override
        @SuppressLint("DrawAllocation")
        protected void onDraw(Canvas canvas) {
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            // The prerendered wheel is drawn with its top-left corner at the center minus
            // wheelRadius, so it sits centered.
            canvas.drawBitmap(wheelBitmap, cx - wheelRadius, cy - wheelRadius, null);
            // The left half-ring previews exactly the color that getColor would return.
            arcPaint.setColor(Color.HSVToColor(hsv));
            canvas.drawPath(outerPath, arcPaint);
            // Value ring
            float hsv2[] = {hsv[0], hsv[1], 1};
            // hsv2 keeps hue and saturation at full value and serves as the middle stop. Stops sit
            // at 0, 0.5 and 1 of the sweep. rotationMatrix moves the sweep's start to the top, so
            // going clockwise the right half-ring runs from black at the top to the full-value
            // color at the bottom. The white end falls on the left half, which huePath does not
            // cover.
            SweepGradient shader = new SweepGradient(cx, cy,
                    new int[]{0xFF000000, Color.HSVToColor(hsv2), 0xFFFFFFFF}, null);
            shader.setLocalMatrix(rotationMatrix);
            huePaint.setShader(shader);
            canvas.drawPath(huePath, huePaint);
            // The minus signs cancel the 180° that onTouchEvent adds to the touch angle, so the
            // marker lands under the finger. For example, hue 180 at saturation 1 puts it
            // wheelRadius to the right of the center.
            float hueRad = (float) Math.toRadians(hsv[0]);
            // Draw hue pointer
            // Center
            int x = (int) (-Math.cos(hueRad) * hsv[1] * wheelRadius) + cx;
            int y = (int) (-Math.sin(hueRad) * hsv[1] * wheelRadius) + cy;

            // r is the marker's diameter, not its radius: 7.5% of wheelRadius, or 8.7 px when
            // wheelRadius is 116. Subtracting r/2 centers the oval on (x, y).
            float r = wheelRadius * 0.15f * 0.5f;
            int l = (int) (x - r / 2);
            int t = (int) (y - r / 2);

            indicatorRect.set(l, t, l + r, t + r);
            canvas.drawOval(indicatorRect, indicatorStrokePaint);

            // Value pointer
            pointerPaint.setColor(Color.HSVToColor(new float[]{0, 0, 1 - hsv[2]}));
            // The pointer gray is the inverse of the value (value 1 gives black, 0 gives white) so
            // it contrasts with the ring. Value maps linearly onto −90°…+90°: 0 points up, 0.5
            // right, and 0.75 to 45° below right. The line spans the ring from innerRadius out to
            // triangleRadius.
            double valRad = (hsv[2] - 0.5f) * Math.PI;
            float cosVal = (float) Math.cos(valRad);
            float sinVal = (float) Math.sin(valRad);
            canvas.drawLine(
                    cosVal * innerRadius + cx,
                    sinVal * innerRadius + cy,
                    cosVal * triangleRadius + cx,
                    sinVal * triangleRadius + cy,
                    pointerPaint
            );

            // Below a width of 25 px, triangleWidth rounds down to 0 and the marker is skipped.
            if (triangleWidth > 0) {
                drawTriangle(canvas);
            }
        }

        /**
         * Draws a small triangle just outside the value ring, pointing at the current value. Its
         * tip lies on triangleRadius at the value angle. Its two base corners lie triangleWidth
         * farther out, offset by the same small angle on either side. It is filled with the
         * current color, then outlined in black with the same paint.
         */
        private void drawTriangle(Canvas canvas) {
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;

            double valRad = (hsv[2] - 0.5f) * Math.PI;
            // Half of the triangle's opening angle, in radians
            double val2Rad = valRad + 0.032724923474893676;
            double val3Rad = valRad - 0.032724923474893676;

            double x0 = Math.cos(valRad) * triangleRadius;
            double y0 = Math.sin(valRad) * triangleRadius;

            double x1 = Math.cos(val2Rad) * (triangleRadius + triangleWidth);
            double y1 = Math.sin(val2Rad) * (triangleRadius + triangleWidth);

            double x2 = Math.cos(val3Rad) * (triangleRadius + triangleWidth);
            double y2 = Math.sin(val3Rad) * (triangleRadius + triangleWidth);

            // Reset first because the path object is shared across frames; the final lineTo back
            // to the tip makes the stroke outline all three sides.
            trianglePath.reset();
            trianglePath.moveTo((float) x0 + cx, (float) y0 + cy);
            trianglePath.lineTo((float) x1 + cx, (float) y1 + cy);
            trianglePath.lineTo((float) x2 + cx, (float) y2 + cy);
            trianglePath.lineTo((float) x0 + cx, (float) y0 + cy);

            // Fill
            trianglePaint.setColor(Color.HSVToColor(hsv));
            trianglePaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(trianglePath, trianglePaint);

            // Stroke
            trianglePaint.setStyle(Paint.Style.STROKE);
            trianglePaint.setStrokeJoin(Paint.Join.ROUND);
            trianglePaint.setColor(0xFF000000);
            canvas.drawPath(trianglePath, trianglePaint);
        }

        /**
         * Derives every size from the width alone, since onMeasure keeps the view square. For w =
         * 400: gap 20, border 8, triangle band 16, ring 40, so triangleRadius is 200 − 8 − 16 =
         * 176, innerRadius 136 and wheelRadius 116.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {

            int cx = w / 2;
            int cy = h / 2;
            gap = w * gapPercent / 100;
            borderWidth = w * borderPercent / 100;
            triangleWidth = w * trianglePercent / 100;
            ringWidth = w * ringPercent / 100;
            triangleRadius = w / 2 - borderWidth - triangleWidth;
            innerRadius = triangleRadius - ringWidth;
            wheelRadius = innerRadius - gap;

            outerRect.set(cx - triangleRadius, cy - triangleRadius, cx + triangleRadius, cy + triangleRadius);
            innerRect.set(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
            // The bitmap is recreated on each size change, so its resolution matches the new
            // wheelRadius.
            wheelBitmap = createWheelBitmap(wheelRadius * 2, wheelRadius * 2);

            // Rotating 270° about the view center moves the value sweep's start from the right
            // (0°) to the top.
            rotationMatrix = new Matrix();
            rotationMatrix.preRotate(270, w / 2, h / 2);

            // Arc angles run clockwise from the right. outerPath goes from the top
            // counterclockwise to the bottom along the outer edge, then back along the inner edge,
            // enclosing the left half-ring. huePath mirrors this on the right. Both are emptied
            // first, so a new size replaces the old arcs.
            outerPath.reset();
            huePath.reset();
            outerPath.arcTo(outerRect, 270, -180);
            outerPath.arcTo(innerRect, 90, 180);

            huePath.arcTo(outerRect, 270, 180);
            huePath.arcTo(innerRect, 90, -180);
        }

        /**
         * Builds a hue sweep with a white-to-transparent radial fade over it, so saturation falls
         * toward the center, matching the d / wheelRadius rule in onTouchEvent.
         */
        private Bitmap createWheelBitmap(int width, int height) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int colors[] = new int[13];
            int index = 0;
            float hsv[] = {0, 1, 1};
            for (index = 0; index < colors.length; index++) {
                // Twelve 30° steps starting at hue 180: index 0 is 180, index 6 is 0, and index 12
                // is 540 % 360 = 180. The sweep starts at the right and turns clockwise, so screen
                // angle θ gets hue θ + 180, the same rule the touch code uses.
                hsv[0] = (180 + index * 30) % 360;
                colors[index] = Color.HSVToColor(hsv);
            }
            // Forces the last stop to equal the first, so the gradient closes without a seam at
            // 0°.
            colors[colors.length - 1] = colors[0];
            SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
            RadialGradient radialGradient = new RadialGradient(
                    width / 2, height / 2,
                    wheelRadius,
                    0xFFFFFFFF,
                    0x00FFFFFF,
                    Shader.TileMode.CLAMP
            );
            // SRC_OVER draws the radial fade over the sweep: opaque white at the center, fully
            // transparent at the rim where the pure hues show.
            ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
            wheelPaint.setShader(composeShader);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawCircle(width / 2, height / 2, wheelRadius, wheelPaint);
            return bitmap;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // DOWN and MOVE both return true so the view keeps getting the rest of the gesture;
            // any other action goes to View's default handling.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int cx = x - getWidth() / 2;
                    int cy = y - getHeight() / 2;
                    // Distance from the center picks the region. Inside the wheel, a touch sets
                    // hue and saturation. On the right half, at or beyond innerRadius, it sets
                    // value, with no outer limit. Touches in the gap between wheel and ring, and
                    // on the left half outside the wheel, are ignored.
                    double d = Math.sqrt(cx * cx + cy * cy);
                    if (d <= wheelRadius) {
                        // atan2 gives −180…180 degrees, so hue ends up in 0…360. A touch straight
                        // right gives 180; straight below gives 270.
                        hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180);
                        hsv[1] = Math.max(0f, Math.min(1f, (float) (d / wheelRadius)));
                        invalidate();
                    } else if (x >= getWidth() / 2 && d >= innerRadius) {
                        double angle = Math.atan2(cy, cx);
                        // On the right half atan2 stays within −π/2…π/2, so angle/π + 0.5 runs
                        // from 0 at the top to 1 at the bottom, the inverse of the mapping in
                        // onDraw. The clamp keeps rounding inside 0…1.
                        hsv[2] = (float) Math.max(0, Math.min(1, angle / Math.PI + 0.5));
                        invalidate();
                    }
                    break;
                default:
                    return super.onTouchEvent(event);
            }
            return true;
        }

        public void setColor(int c) {
            // Writes into the existing hsv array without invalidating, so the new color shows on
            // the next draw.
            Color.colorToHSV(c, hsv);
        }

        public int getColor() {
            return Color.HSVToColor(hsv);
        }

        @Override
        protected Parcelable onSaveInstanceState() {
            // State is a Bundle that holds the hsv triple under "color" and the parent's state
            // under "super"; onRestoreInstanceState reads the same two keys.
            Bundle bundle = new Bundle();
            bundle.putFloatArray("color", hsv);
            bundle.putParcelable("super", super.onSaveInstanceState());
            return bundle;
        }

        @Override
        protected void onRestoreInstanceState(Parcelable state) {
            // Any other Parcelable is handed straight to View, so state this class did not produce
            // still restores normally.
            if (state instanceof Bundle) {
                Bundle bundle = (Bundle) state;
                hsv = bundle.getFloatArray("color");
                super.onRestoreInstanceState(bundle.getParcelable("super"));
            } else {
                super.onRestoreInstanceState(state);
            }
        }
    }
}
