/*
 * Compares each EffectProcessor effect with pixel values worked out by hand. perPixelRules runs
 * every per-pixel effect on one two-pixel bitmap. spatialRules covers the effects that depend on
 * position or neighbours: the vignette, the reflection, the random noise, and the five kernel
 * effects on a 3x3 grey picture, of which only the centre is read. check goes through px, which
 * asserts that each result is a new bitmap and not the input.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectProcessorTest {
    /**
     * One processor for all the checks; addFleaNoise draws from its Random.
     */
    private final EffectProcessor e = new EffectProcessor();
    private Bitmap src;

    private static Bitmap bmp(int w, int h, int... px) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }

    // The pixels of a new bitmap (never the input)
    private int[] px(Bitmap out) {
        assertNotSame(src, out);
        int[] p = new int[out.getWidth() * out.getHeight()];
        out.getPixels(p, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        return p;
    }

    private void check(int a, int b, Bitmap out) {
        assertArrayEquals(new int[]{a, b}, px(out));
    }

    @Test
    public void perPixelRules() {
        // odd channels, so halves show the rounding; luma 124 and 163
        src = bmp(2, 1, 0xFFC96333, 0xFF3DC9EF);
        check(0xFF000000, 0xFFFFFFFF, e.toBlackAndWhite(src));
        // A red of 201 times 1.4 is 281.4 and clamps to 255; a red of 61 gives 85.4, which is
        // 0x55.
        check(0xFFFF6333, 0xFF55C9EF, e.boostColor(src, 1, 40));
        check(0xFFC98033, 0xFF3DFFEF, e.boostColor(src, 2, 30));
        check(0xFFC96355, 0xFF3DC9FF, e.boostColor(src, 3, 67));
        check(0xFF646366, 0xFF1EC9FF, e.applyColorFilter(src, .5, 1, 2));
        // With a step of 32, a red of 201 becomes 192 (0xC0) and a green of 99 becomes 96 (0x60).
        check(0xFFC06020, 0xFF20C0E0, e.reduceColorDepth(src, 32));
        check(0xFFDF630A, 0xFF73C9E0, e.adjustBrightness(src, 1.8, 1, .5));
        check(0xFFED540C, 0xFF1BEDFF, e.increaseContrast(src));
        check(0xFF007C00, 0xFF00A300, e.applyColorTone(src, 2));
        check(0xFFA26F57, 0xFF70B6C9, e.toGreyish(src));
        check(0xFF8B827D, 0xFFB2A9A4, e.applyToning(src, 10, 1.5, .6, .12));
        check(0xFF006333, 0xFF00C9EF, e.applyShading(src, 0xFF00FFFF));
        check(0xFF25942E, 0xFFFF8AFF, e.applyTint(src, 100));
        // A rotation of 0 degrees must give back the exact input.
        check(0xFFC96333, 0xFF3DC9EF, e.applyTint(src, 0));
        check(0xFF7C7C7C, 0xFFA3A3A3, e.toGrayscale(src));
        check(0xFFFF4A00, 0xFF00EFFF, e.applySaturation(src, 100));
        // None of the effects above may change the source bitmap.
        assertEquals(0xFFC96333, src.getPixel(0, 0));
    }

    @Test
    public void spatialRules() {
        int[] grey = new int[25];
        Arrays.fill(grey, Color.rgb(200, 200, 200));
        src = bmp(5, 5, grey);
        int[] v = px(e.applyVignette(src, 80));
        // centre untouched; corner 200 * (1 - 0.8 * 8 / 12.5) = 97.6
        assertEquals(Color.rgb(200, 200, 200), v[12]);
        assertEquals(Color.rgb(97, 97, 97), v[0]);
        assertEquals(Color.rgb(97, 97, 97), v[24]);

        // rows red, green, blue, white: the last two mirrored below, at alpha 127 then 63
        src = bmp(1, 4, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF);
        // The two reflected rows mirror the bottom two rows from the bottom up, white and then
        // blue, at alphas 127 and 63.
        assertArrayEquals(new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF,
                0x7FFFFFFF, 0x3F0000FF}, px(e.addReflection(src)));

        int[] mid = new int[400];
        Arrays.fill(mid, 0xFF646464);
        src = bmp(20, 20, mid);
        int[] n = px(e.addFleaNoise(src));
        int changed = 0;
        for (int c : n) {
            // OR only adds bits, so every result must still hold all the bits of the original
            // grey.
            assertEquals(c, c | 0xFF646464);
            changed += c != 0xFF646464 ? 1 : 0;
        }
        // At one in twenty, 400 pixels give about 20 changes on average; the bounds allow for the
        // randomness.
        assertTrue(changed > 0 && changed < 100);

        // Centre 100, its sides 90, corners 80 but the top left 40: each result's centre is exact.
        src = bmp(3, 3, grey(40), grey(90), grey(80), grey(90), grey(100), grey(90),
                grey(80), grey(90), grey(80));
        // (70 * 100 + 2 * 4 * 90 + 40 + 3 * 80) / 82 = 8000 / 82 = 97.6, truncated to 97.
        assertEquals(grey(97), px(e.applyBlur(src, 70))[4]);
        assertEquals(grey(82), px(e.smooth(src))[4]);
        assertEquals(grey(126), px(e.sharpen(src))[4]);
        assertEquals(grey(160), px(e.detectEdges(src))[4]);
        assertEquals(grey(167), px(e.emboss(src, 1))[4]);
    }

    private static int grey(int v) {
        return Color.rgb(v, v, v);
    }
}
