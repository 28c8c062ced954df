package com.selnelor.landscape.woodwallphotoframes.v1.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The editor's picture: holds the photo (imgMain) and the frame (imageViewFrame) from the layout
 * and draws the text stickers over them.
 */
public class StickerView extends FrameLayout {
    /**
     * Drawn in the order added, so later stickers cover earlier ones.
     */
    private ArrayList<TextSticker> stickers = new ArrayList<>();

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSticker(TextSticker sticker) {
        stickers.add(sticker);
        // Triggers dispatchDraw again so the new sticker shows.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children (photo and frame) are drawn first, so the stickers sit on top.
        super.dispatchDraw(canvas);
        for (TextSticker sticker : stickers) {
            // Every sticker gets the whole view, so all are centred on the same point.
            sticker.draw(canvas, getWidth(), getHeight());
        }
    }

    // Writes what the view shows, photo, frame and stickers, into the file as JPEG
    public void save(File file) {
        // Uses the view's current size. Before layout the size is 0 and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha, so uncovered parts become white rather than black.
        canvas.drawColor(Color.WHITE);
        draw(canvas);

        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            // Write errors are only printed; the caller cannot tell the save failed.
            e.printStackTrace();
        }
    }
}
