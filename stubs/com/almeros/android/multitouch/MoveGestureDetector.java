// Stand-in for the Almeros multitouch MoveGestureDetector: reports how far the fingers' mean point moved.
package com.almeros.android.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {

    public static class SimpleOnMoveGestureListener {

        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnMoveGestureListener listener;
    private final PointF previousFocus = new PointF();
    private final PointF focusDelta = new PointF();

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_DOWN
                && action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_POINTER_UP) {
            return true;
        }
        // Mean point of the fingers that stay down (a finger going up is left out).
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = event.getPointerCount() - (skip < 0 ? 0 : 1);
        float x = 0;
        float y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i) / count;
                y += event.getY(i) / count;
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            focusDelta.set(x - previousFocus.x, y - previousFocus.y);
            previousFocus.set(x, y);
            listener.onMove(this);
        } else {
            // The fingers changed: the next move starts from their new mean point, without a jump.
            previousFocus.set(x, y);
        }
        return true;
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }
}
