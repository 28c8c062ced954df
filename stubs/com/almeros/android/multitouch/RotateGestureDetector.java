// Stand-in for the Almeros multitouch RotateGestureDetector: reports the turn of the line through the first two fingers.
package com.almeros.android.multitouch;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {

    public static class SimpleOnRotateGestureListener {

        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener listener;
    private float previousAngle = Float.NaN;
    private float rotationDegreesDelta;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2) {
                    break;
                }
                float angle = angle(event);
                float delta = Float.isNaN(previousAngle) ? 0 : previousAngle - angle;
                // Crossing +-180 is a small turn, not a full one.
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                rotationDegreesDelta = delta;
                previousAngle = angle;
                listener.onRotate(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The fingers changed: the next move starts from their new line.
                previousAngle = angle(event);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                previousAngle = Float.NaN;
                break;
        }
        return true;
    }

    // Angle of the line from the first finger to the second, in screen coordinates.
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    // Degrees turned since the last event; positive is counterclockwise on screen.
    public float getRotationDegreesDelta() {
        return rotationDegreesDelta;
    }
}
