/*
 * Photo effects over Android bitmaps, in two kinds. The per-pixel effects pass a PixelOp lambda to
 * map, which reads every pixel into one int array, applies the lambda in row-major order with the
 * pixel's column and row, and writes the result into a new ARGB_8888 bitmap. The 3x3 kernel
 * effects go through convolve, which sets up a ConvolutionMatrix and leaves the work to its
 * applyFilter. The helpers red, green, blue, luma, clamp and rgb all read and write the packed
 * 0xAARRGGBB layout, and rgb carries the source pixel's alpha over. The only state is the Random
 * that addFleaNoise draws from.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.graphics.Bitmap;

import java.util.Random;

/**
 * The photo effects offered in FramesActivity. Every method returns a new ARGB_8888 bitmap and
 * keeps each pixel's alpha, except the faded part of addReflection.
 */
public class EffectProcessor {
    /**
     * Unseeded, so the noise pattern changes from call to call.
     */
    private final Random random = new Random();

    /**
     * Receives a packed colour with its column and row, and returns the new packed colour; only
     * applyVignette uses the position.
     */
    private interface PixelOp {
        int apply(int color, int x, int y);
    }

    public Bitmap toBlackAndWhite(Bitmap src) {
        // Thresholds the grey value at 128, so a luma of 124 turns black and a luma of 163 turns
        // white.
        return map(src, (c, x, y) -> luma(c) < 128 ? rgb(c, 0, 0, 0) : rgb(c, 255, 255, 255));
    }

    // type: 1 red, 2 green, 3 blue
    public Bitmap boostColor(Bitmap src, int type, float percent) {
        // A percent of 40 gives f = 1.4, so a red of 201 becomes 281.4 and clamps to 255; a
        // negative percent darkens the channel instead.
        double f = 1 + percent / 100.0;
        return map(src, (c, x, y) -> rgb(c,
                type == 1 ? clamp(red(c) * f) : red(c),
                type == 2 ? clamp(green(c) * f) : green(c),
                type == 3 ? clamp(blue(c) * f) : blue(c)));
    }

    public Bitmap applyVignette(Bitmap src, int percent) {
        double cx = src.getWidth() / 2.0;
        double cy = src.getHeight() / 2.0;
        // The squared distance from the centre to a corner, so the falloff reaches its full
        // strength there; on a 5x5 picture it is 12.5.
        double maxSq = cx * cx + cy * cy;
        return map(src, (c, x, y) -> {
            // Measures from the pixel's centre, which gives the middle pixel of an odd size a
            // distance of 0 and keeps the effect symmetric; a 5x5 corner gets dx = dy = -2, so f =
            // 1 - 0.8 * 8 / 12.5 = 0.488.
            double dx = x + 0.5 - cx;
            double dy = y + 0.5 - cy;
            // 1 at the centre, 1 - percent/100 at the corners
            double f = 1 - percent / 100.0 * (dx * dx + dy * dy) / maxSq;
            return rgb(c, clamp(red(c) * f), clamp(green(c) * f), clamp(blue(c) * f));
        });
    }

    public Bitmap applyColorFilter(Bitmap src, double red, double green, double blue) {
        return map(src, (c, x, y) ->
                rgb(c, clamp(red(c) * red), clamp(green(c) * green), clamp(blue(c) * blue)));
    }

    public Bitmap reduceColorDepth(Bitmap src, int step) {
        // Integer division rounds each channel down to a multiple of step, so 201 with step 32
        // becomes 192; step must not be zero.
        return map(src, (c, x, y) ->
                rgb(c, red(c) / step * step, green(c) / step * step, blue(c) / step * step));
    }

    public Bitmap applyBlur(Bitmap src, double weight) {
        // The weights add up to 12 + weight, the same as the divisor, so a flat area keeps its
        // value; a larger weight keeps more of the centre pixel.
        return convolve(src, new double[][]{{1, 2, 1}, {2, weight, 2}, {1, 2, 1}}, 12 + weight, 0);
    }

    public Bitmap smooth(Bitmap src) {
        return convolve(src, new double[][]{{1, 1, 1}, {1, 1, 1}, {1, 1, 1}}, 9, 0);
    }

    public Bitmap sharpen(Bitmap src) {
        // The weights add up to 11 - 8 = 3, and dividing by 3 leaves flat areas unchanged while
        // the centre's difference from its sides is amplified.
        return convolve(src, new double[][]{{0, -2, 0}, {-2, 11, -2}, {0, -2, 0}}, 3, 0);
    }

    public Bitmap detectEdges(Bitmap src) {
        // The weights add up to 0, so a flat area turns black and only changes in value survive.
        return convolve(src, new double[][]{{-1, -1, -1}, {-1, 8, -1}, {-1, -1, -1}}, 1, 0);
    }

    // Flat areas become mid grey; edges stand out lighter or darker by their direction.
    public Bitmap emboss(Bitmap src, int strength) {
        double s = strength;
        // Subtracts the upper-left neighbours from the lower-right ones, scaled by strength, and
        // adds 127.
        return convolve(src, new double[][]{{-s, -s, 0}, {-s, 0, s}, {0, s, s}}, 1, 127);
    }

    // Gamma correction: a factor above 1 brightens the channel, 1 leaves it.
    public Bitmap adjustBrightness(Bitmap src, double red, double green, double blue) {
        // Builds one 256-entry table per channel before the pixel loop, so each pixel costs three
        // lookups instead of three pow calls.
        int[] r = gammaTable(red);
        int[] g = gammaTable(green);
        int[] b = gammaTable(blue);
        return map(src, (c, x, y) -> rgb(c, r[red(c)], g[green(c)], b[blue(c)]));
    }

    public Bitmap increaseContrast(Bitmap src) {
        // Stretches each channel 1.5 times away from 128, so 201 becomes 73 * 1.5 + 128 = 237.5
        // and is truncated to 237.
        return map(src, (c, x, y) -> rgb(c,
                clamp((red(c) - 128) * 1.5 + 128),
                clamp((green(c) - 128) * 1.5 + 128),
                clamp((blue(c) - 128) * 1.5 + 128)));
    }

    // The picture with its lower half mirrored below it, fading from half opacity to nothing.
    public Bitmap addReflection(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        // The reflection is half the height, rounded down; with a height of 1 it has no rows and
        // the output equals the input.
        int rh = h / 2;
        // One array holds both the picture and the reflection; getPixels fills only the top h
        // rows, and the loop fills the rest.
        int[] px = new int[w * (h + rh)];
        src.getPixels(px, 0, w, 0, 0, w, h);
        for (int k = 0; k < rh; k++) {
            // Goes from 0.5 on the first reflected row down to 0.5 / rh on the last; with rh = 2
            // an alpha of 255 becomes 127, then 63.
            double fade = 0.5 * (rh - k) / rh;
            // Row h-1-k walks upward from the bottom row, so the mirror image starts with the
            // picture's last row.
            int from = (h - 1 - k) * w;
            int to = (h + k) * w;
            for (int x = 0; x < w; x++) {
                int c = px[from + x];
                // Scales only the alpha and keeps the RGB bits; >>> stops the top byte from
                // sign-extending.
                px[to + x] = ((int) ((c >>> 24) * fade) << 24) | (c & 0xFFFFFF);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h + rh, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h + rh);
        return out;
    }

    // type as in boostColor: the grey value goes into that channel only.
    public Bitmap applyColorTone(Bitmap src, int type) {
        return map(src, (c, x, y) -> {
            int v = luma(c);
            // A type other than 1, 2 or 3 leaves all three channels at 0.
            return rgb(c, type == 1 ? v : 0, type == 2 ? v : 0, type == 3 ? v : 0);
        });
    }

    // About one pixel in twenty gets a random bright grey ORed into it.
    public Bitmap addFleaNoise(Bitmap src) {
        return map(src, (c, x, y) -> {
            // nextInt(20) is 0 in one call out of twenty on average.
            if (random.nextInt(20) != 0) {
                return c;
            }
            int v = 128 + random.nextInt(128);
            // OR can only set bits, so a channel never gets darker, and v of 128 to 255 always
            // sets each channel's top bit; alpha is untouched.
            return c | (v << 16) | (v << 8) | v;
        });
    }

    public Bitmap toGreyish(Bitmap src) {
        return map(src, (c, x, y) -> {
            int v = luma(c);
            // Halfway between each channel and the pixel's grey, so a red of 201 with a luma of
            // 124 becomes 162.
            return rgb(c, (red(c) + v) / 2, (green(c) + v) / 2, (blue(c) + v) / 2);
        });
    }

    public Bitmap applyToning(Bitmap src, int depth, double red, double green, double blue) {
        return map(src, (c, x, y) -> {
            int v = luma(c);
            // Drops the original hue: every channel starts from the grey value and gets depth
            // times its own factor added.
            return rgb(c, clamp(v + depth * red), clamp(v + depth * green),
                    clamp(v + depth * blue));
        });
    }

    public Bitmap applyShading(Bitmap src, int color) {
        // Forces the alpha bits into the mask so that the AND keeps them; the colour's bits decide
        // which channel bits survive.
        int mask = 0xFF000000 | color;
        return map(src, (c, x, y) -> c & mask);
    }

    // Hue rotation about the grey axis (the feColorMatrix hueRotate matrix).
    public Bitmap applyTint(Bitmap src, double degrees) {
        double cos = Math.cos(Math.toRadians(degrees));
        double sin = Math.sin(Math.toRadians(degrees));
        // At 0 degrees cos is 1 and sin is 0, so the matrix reduces to the identity and the
        // picture comes back unchanged.
        double[] m = {
                0.213 + cos * 0.787 - sin * 0.213, 0.715 - cos * 0.715 - sin * 0.715,
                0.072 - cos * 0.072 + sin * 0.928,
                0.213 - cos * 0.213 + sin * 0.143, 0.715 + cos * 0.285 + sin * 0.140,
                0.072 - cos * 0.072 - sin * 0.283,
                0.213 - cos * 0.213 - sin * 0.787, 0.715 - cos * 0.715 + sin * 0.715,
                0.072 + cos * 0.928 + sin * 0.072};
        return map(src, (c, x, y) -> {
            int r = red(c);
            int g = green(c);
            int b = blue(c);
            return rgb(c, clamp(m[0] * r + m[1] * g + m[2] * b),
                    clamp(m[3] * r + m[4] * g + m[5] * b),
                    clamp(m[6] * r + m[7] * g + m[8] * b));
        });
    }

    public Bitmap toGrayscale(Bitmap src) {
        return map(src, (c, x, y) -> {
            int v = luma(c);
            return rgb(c, v, v, v);
        });
    }

    public Bitmap applySaturation(Bitmap src, int percent) {
        // A percent of 100 gives f = 2, doubling each channel's distance from the grey; -100 gives
        // f = 0, which is plain grey.
        double f = 1 + percent / 100.0;
        return map(src, (c, x, y) -> {
            int v = luma(c);
            return rgb(c, clamp(v + (red(c) - v) * f), clamp(v + (green(c) - v) * f),
                    clamp(v + (blue(c) - v) * f));
        });
    }

    private static Bitmap map(Bitmap src, PixelOp op) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        // i runs alongside x and y as y * w + x, without a multiplication.
        for (int y = 0, i = 0; y < h; y++) {
            for (int x = 0; x < w; x++, i++) {
                px[i] = op.apply(px[i], x, y);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static Bitmap convolve(Bitmap src, double[][] kernel, double divisor, double offset) {
        ConvolutionMatrix matrix = new ConvolutionMatrix(3);
        matrix.setKernel(kernel);
        matrix.divisor = divisor;
        matrix.offset = offset;
        // applyFilter creates its result in the input's config
        if (src.getConfig() != Bitmap.Config.ARGB_8888) {
            // Converts a copy, so the caller's bitmap is left as it was.
            src = src.copy(Bitmap.Config.ARGB_8888, false);
        }
        return ConvolutionMatrix.applyFilter(src, matrix);
    }

    private static int[] gammaTable(double gamma) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // Raises the normalised value to 1/gamma; 0 and 255 map to themselves for any gamma.
            table[i] = clamp(255 * Math.pow(i / 255.0, 1 / gamma));
        }
        return table;
    }

    private static int luma(int c) {
        // The weights add up to 1, so the result stays within 0 to 255; it is truncated, so a red
        // of 255 gives 76.
        return (int) (0.299 * red(c) + 0.587 * green(c) + 0.114 * blue(c));
    }

    private static int red(int c) {
        return (c >> 16) & 0xFF;
    }

    private static int green(int c) {
        return (c >> 8) & 0xFF;
    }

    private static int blue(int c) {
        return c & 0xFF;
    }

    private static int clamp(double v) {
        // Values in range are truncated toward zero, so 97.6 becomes 97.
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    // c's alpha with the given channels
    private static int rgb(int c, int r, int g, int b) {
        // The channels must already lie in 0 to 255, or they would spill into the neighbouring
        // bytes.
        return (c & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
