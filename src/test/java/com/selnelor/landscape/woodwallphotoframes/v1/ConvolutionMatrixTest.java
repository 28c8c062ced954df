/*
 * Checks ConvolutionMatrix.applyFilter on a 3x3 picture. The centre pixel must come out as the
 * kernel's weighted sum per channel, divided by the divisor, with the offset added and clamped to
 * 0 to 255. The eight border pixels must come back as 0, and the input bitmap must keep its
 * pixels.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConvolutionMatrixTest {
    @Test
    public void weightedSumDividedOffsetClampedBorderLeftTransparent() {
        // Centre (100, 0, 60), the eight around it (10, 200, 60).
        Bitmap src = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(10, 200, 60));
        src.setPixel(1, 1, Color.rgb(100, 0, 60));
        ConvolutionMatrix m = new ConvolutionMatrix(3);
        m.setKernel(new double[][]{{-1, -1, -1}, {-1, 9, -1}, {-1, -1, -1}});
        m.divisor = 2;
        m.offset = 10;
        Bitmap out = ConvolutionMatrix.applyFilter(src, m);
        // red (900-80)/2+10 clamps to 255, green (0-1600)/2+10 to 0, blue (540-480)/2+10 = 40
        assertEquals(Color.rgb(255, 0, 40), out.getPixel(1, 1));
        // Index i is read row by row, so index 4 is the centre and every other index is a border
        // pixel.
        for (int i = 0; i < 9; i++) {
            if (i != 4) {
                assertEquals(0, out.getPixel(i % 3, i / 3));
            }
        }
        // applyFilter must not write into its input.
        assertEquals(Color.rgb(100, 0, 60), src.getPixel(1, 1));
    }
}
