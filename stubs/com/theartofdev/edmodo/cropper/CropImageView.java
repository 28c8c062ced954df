// Stand-in for Android Image Cropper's CropImageView: shows the whole picture, with rule-of-thirds lines when
// guidelines are on.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * An ImageView here, unlike the library's FrameLayout-based view with its own crop overlay; its
 * Guidelines enum also lacks the library's ON_TOUCH.
 */
public class CropImageView extends ImageView {

    public enum Guidelines {
        OFF, ON
    }

    private final Paint paint = new Paint();
    private Guidelines guidelines = Guidelines.OFF;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guidelines != Guidelines.ON || getDrawable() == null) {
            return;
        }
        // The lines divide the shown picture, not the whole view, into thirds.
        float[] corners = {0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()};
        getImageMatrix().mapPoints(corners);
        float left = corners[0] + getPaddingLeft();
        float top = corners[1] + getPaddingTop();
        float width = corners[2] - corners[0];
        float height = corners[3] - corners[1];
        for (int i = 1; i < 3; i++) {
            float x = left + width * i / 3;
            float y = top + height * i / 3;
            canvas.drawLine(x, top, x, top + height, paint);
            canvas.drawLine(left, y, left + width, y, paint);
        }
    }
}
