package com.selnelor.landscape.woodwallphotoframes.v1.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * One line of text that StickerView draws centred over its picture.
 */
public class TextSticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float minTextSize, maxTextSize;
    /**
     * The box the text must fit in. It follows the screen width.
     */
    private final float boxWidth, boxHeight;
    private String text = "";

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Sizes range from 12 to 96 dp, so with density 3 that is 36 to 288 px.
        minTextSize = 12 * density;
        maxTextSize = 96 * density;
        boxWidth = screenWidth * 0.9f;
        // Example: a 1080 px wide screen gives a 972 x 360 px box.
        boxHeight = screenWidth / 3f;
        paint.setColor(Color.BLACK);
        paint.setTextSize(maxTextSize);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    // The paint the text is drawn with
    public TextPaint getPaint() {
        return paint;
    }

    // Sets the largest text size, from maxTextSize down to minTextSize, at which the text fits the box
    public void resizeText() {
        float size = maxTextSize;
        paint.setTextSize(size);
        // Shrinks 1 px per step, so at most 252 steps at density 3.
        while (size > minTextSize && !fitsBox()) {
            // Ends exactly on minTextSize. Text that still does not fit is drawn at that size,
            // past the box.
            size = Math.max(size - 1, minTextSize);
            paint.setTextSize(size);
        }
    }

    private boolean fitsBox() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Height comes from the font's ascent and descent, not the glyphs, so even empty text
        // needs a line height.
        return paint.measureText(text) <= boxWidth && metrics.descent - metrics.ascent <= boxHeight;
    }

    // Draws the text centred in a width x height area
    void draw(Canvas canvas, int width, int height) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Text wider than the view gets a negative x and is cut on both sides.
        float x = (width - paint.measureText(text)) / 2f;
        // Ascent is negative. With height 400, ascent -80 and descent 20, y = 230, so the line
        // spans 150..250, centred on 200.
        float y = (height - metrics.ascent - metrics.descent) / 2f;
        canvas.drawText(text, x, y, paint);
    }
}
