package com.selnelor.landscape.woodwallphotoframes.v1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width, used as the album grid's cell.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored, so every grid cell is as tall as the width the grid gives
        // it.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
