/*
 * Draws a pointer image rotated to an angle and turns touch drags into a value for a listener. On
 * each move event the finger's angle around the view centre is compared with the previous one, and
 * the pointer steps 3 degrees in that direction, however far the finger moved. Steps that would
 * pass ±136 degrees are dropped. The listener receives (angle + 135) * 3.7, and setProgress
 * applies the inverse, so callers can set the position on the same scale without triggering the
 * listener.
 */
package com.talririx.superloudbassspeakereqpro;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ConvertaPotentiometerView extends ImageView {

    public interface PotentiometerListener {
        void onPotentiometerChanged(int value);
    }

    private PotentiometerListener listener = null;

    /**
     * Pointer rotation in degrees, applied in onDraw.
     */
    private float angle = 0;
    /**
     * Finger angle from the previous down or move event, used as the reference for the next move.
     */
    private float theta_old = 0;

    public ConvertaPotentiometerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public ConvertaPotentiometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ConvertaPotentiometerView(Context context) {
        super(context);
        initialize();
    }

    public void setPotentiometerListener(PotentiometerListener listener){
        this.listener = listener;
    }

    /**
     * Returns 0 to 360 degrees measured from the positive x axis. Screen y points down, so the
     * angle grows clockwise. A touch exactly at the centre divides by zero and gives NaN.
     */
    private float getTheta(float x, float y) {
        float w = getWidth();
        float h = getHeight();
        float cx = (w / 2f);
        float cy = (h / 2f);
        float dx = (x - cx);
        float dy = (y - cy);

        float hypotenuse = (float) Math.sqrt((dx * dx) + (dy * dy));
        float cosAngle = (dx / hypotenuse);
        float sinAngle = (dy / hypotenuse);

        float theta = (float) Math.atan2(sinAngle, cosAngle);
        theta = ((theta * 180) / (float) Math.PI);
        // Maps atan2's -180..180 onto 0..360, for example -90 becomes 270.
        if (theta < 0) {
            theta = 360 + theta;
        }
        return theta;
    }

    public void initialize() {

        setImageResource(R.drawable.pointer);

        setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                float theta = getTheta(event.getX(0), event.getY(0));
                int action = (event.getAction() & MotionEvent.ACTION_MASK);

                switch (action) {
                    // Down only falls through to store theta below, so the first move is measured
                    // from the touch-down point.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only the sign of the change is used afterwards, not its size.
                        float deltaTheta = theta - theta_old;
                        theta_old = theta;

                        // Example: angle 30, finger moving from 100 to 104 degrees gives a delta
                        // of 4 and a new angle of 33.
                        float mul = (deltaTheta > 0 ? 1 : -1) * 3;
                        float newAngle = angle + mul;
                        // An out-of-range step is dropped, but the reference still advances, so
                        // reversing the drag moves the pointer at once.
                        if (-136 > newAngle || 136 < newAngle) {
                            theta_old = theta;
                            return true;
                        }
                        angle = newAngle;
                        invalidate();

                        notifyListener(angle);
                        return true;
                    // Up and cancel events leave the previous angle reference untouched.
                    default:
                        // other actions leave the previous angle reference untouched
                        return true;
                }
                theta_old = theta;
                return true;
            }
        });
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Example: angle -135 gives 0, angle 0 gives 499, angle 135 gives 999 (270 × 3.7).
     */
    private void notifyListener(float angle) {
        if(listener != null) {
            listener.onPotentiometerChanged((int) ((angle + 135) * 3.7f));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating the canvas before super draws the image turns the pointer about the view
        // centre.
        canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    /**
     * Example: progress 800 gives 800 / 3.7 - 135 ≈ 81.2 degrees. The listener is not called.
     */
    public void setProgress(int progress) {
        angle = (progress / 3.7f) - 135;
        invalidate();
    }
}
