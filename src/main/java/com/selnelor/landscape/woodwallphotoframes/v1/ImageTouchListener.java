/*
 * Keeps an ImageView's matrix in step with pinch, twist and drag gestures. The constructor starts
 * the image at scale 2.5 and centres the scaled image at half the screen width and a quarter of
 * the screen height, using the picked bitmap's size, or 200x300 when none is picked. onTouch
 * passes each event to three detectors, whose listeners change the shared scale, rotation and
 * offset fields. It then rebuilds the matrix from those fields.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.almeros.android.multitouch.MoveGestureDetector;
import com.almeros.android.multitouch.RotateGestureDetector;

public class ImageTouchListener implements View.OnTouchListener
{

    private ScaleGestureDetector scaleDetector;
    private Matrix imageMatrix = new Matrix();
    private RotateGestureDetector rotateDetector;
    private MoveGestureDetector moveDetector;
    /**
     * Starts at 2.5; ScaleListener keeps it between 0.1 and 10.
     */
    private float scale = 2.5f;
    private float rotation = 0f;
    /**
     * offsetX/offsetY are the view coordinates where the centre of the scaled image is placed, not
     * its top-left corner.
     */
    private float offsetX = 0f;
    private float offsetY = 0f;
    /**
     * Fallback sizes, used only when StartFragment.pickedBitmap is null.
     */
    private int imageHeight = 300;
    private int imageWidth = 200;

    public ImageTouchListener(Context context, ImageView imageView)
    {
        // initial position: horizontal center, upper quarter of the screen.
        offsetX = FramesActivity.screenWidth / 2f;
        offsetY = FramesActivity.screenHeight / 4f;
        try {

            if(StartFragment.pickedBitmap != null){
                imageHeight = StartFragment.pickedBitmap.getHeight();// image original height
                imageWidth = StartFragment.pickedBitmap.getWidth();// image original width
            }

        }catch (Exception e){

            e.printStackTrace();
        }

        // Half the scaled size. For the 200x300 fallback, px=250 and py=375, so translating by
        // (offset-250, offset-375) puts the image centre exactly on the offset point.
        float px = (imageWidth * scale) / 2;
        float py = (imageHeight * scale) / 2;

        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(offsetX - px, offsetY - py);

        imageView.setImageMatrix(imageMatrix);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        rotateDetector = new RotateGestureDetector(context, new RotateListener());
        moveDetector = new MoveGestureDetector(context, new DragListener());
    }


    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // All three detectors see every event, and their listeners update the fields before the
        // matrix is rebuilt below.
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);

        float px = (imageWidth * scale) / 2;
        float py = (imageHeight * scale) / 2;

        // The post* calls accumulate, so without the reset each touch would compound the previous
        // transform on top of the new one.
        imageMatrix.reset();//clear matrix.
        imageMatrix.postScale(scale, scale);
        // The pivot (px,py) is the centre of the scaled image, because rotation comes after
        // scaling but before the final translation.
        imageMatrix.postRotate(rotation, px, py);
        imageMatrix.postTranslate(offsetX - px, offsetY - py);

        ImageView imageView = (ImageView) view;

        imageView.setImageMatrix(imageMatrix);
        FramesActivity.savedImagePath = null;
        // Returning true consumes the event, so this view keeps getting the rest of the gesture's
        // moves.
        return true;
    }

    private class ScaleListener
            extends
            ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Multiplies by the per-event factor, e.g. 2.5*1.1=2.75. A result of 9.5*1.2=11.4 is
            // clamped to 10.
            scale *= detector.getScaleFactor();
            scale = Math.max(0.1f, Math.min(scale, 10.0f));
            return true;
        }
    }

    private class RotateListener
            extends
            RotateGestureDetector.SimpleOnRotateGestureListener
    {
        @Override
        public boolean onRotate(RotateGestureDetector detector)
        {
            // Accumulates without wrapping; postRotate accepts any angle.
            rotation -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class DragListener
            extends
            MoveGestureDetector.SimpleOnMoveGestureListener
    {
        @Override
        public boolean onMove(MoveGestureDetector detector)
        {
            // The focus moved this many pixels since the last event, so the image centre moves by
            // the same amount.
            PointF d = detector.getFocusDelta();
            offsetX += d.x;
            offsetY += d.y;
            return true;
        }
    }

}
