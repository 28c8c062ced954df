/*
 * Checks pinch zoom on an ImageView driven only through ImageTouchListener.onTouch. A 2 x 3 bitmap
 * in a 100 x 100 matrix-scaled view starts at scale 2.5, and synthetic two-finger gestures push
 * that scale to its bounds. A tenfold spread from 2.5 would give 25, but the scale is expected to
 * stop at 10. Four shrinks to 300/2000 of the span would give 10 × 0.15⁴ ≈ 0.005, but it is
 * expected to stop at 0.1. The fields down and t carry the gesture's start time and the running
 * event clock from one send to the next.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTouchListenerTest {
    private ImageView view;
    private ImageTouchListener listener;
    private long down, t;

    @Test
    public void pinchScaleStaysWithinTenthAndTenAndTouchClearsSavedPath() {
        view = new ImageView(RuntimeEnvironment.getApplication());
        // MATRIX scale type makes the view draw with its image matrix, which scale() reads back.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageBitmap(Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 100, 100);
        listener = new ImageTouchListener(view.getContext(), view);
        view.setOnTouchListener(listener);
        assertEquals(2.5f, scale(), 1e-4f);
        // Set before the first pinch, so the assertion below shows that touching the picture
        // resets it to null.
        FramesActivity.savedImagePath = "/saved.jpg";
        pinch(200, 2000);
        assertEquals(10f, scale(), 1e-4f);
        assertNull(FramesActivity.savedImagePath);
        pinch(200, 2000);
        assertEquals(10f, scale(), 1e-4f);
        for (int i = 0; i < 4; i++) {
            pinch(2000, 300);
        }
        assertEquals(0.1f, scale(), 1e-5f);
    }

    private float scale() {
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    // Two fingers on a level line, from one distance apart to the other, well apart in time.
    private void pinch(float from, float to) {
        // Each gesture starts 1000 ms after the last event time, and all of its events share down.
        down = t += 1000;
        send(MotionEvent.ACTION_DOWN, 1, from);
        // Pointer index 1 in the action's index bits marks the second finger as the one going down
        // or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(MotionEvent.ACTION_POINTER_DOWN | second, 2, from);
        for (int i = 1; i <= 20; i++) {
            // Twenty equal steps; for pinch(200, 2000), step 10 has a span of 200 + 1800 × 10 / 20
            // = 1100.
            send(MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 20);
        }
        send(MotionEvent.ACTION_POINTER_UP | second, 2, to);
        send(MotionEvent.ACTION_UP, 1, to);
    }

    private void send(int action, int n, float span) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            // The fingers sit span apart, centred on x 1500: a span of 200 puts them at 1400 and
            // 1600.
            pc[i].x = 1500 + (i == 0 ? -span : span) / 2;
            pc[i].y = 500;
        }
        t += 10;
        MotionEvent event = MotionEvent.obtain(down, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
        assertTrue(listener.onTouch(view, event));
        event.recycle();
    }
}
