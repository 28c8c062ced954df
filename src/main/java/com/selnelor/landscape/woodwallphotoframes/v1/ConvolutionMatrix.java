package com.selnelor.landscape.woodwallphotoframes.v1;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A 3x3 convolution filter. The sum for each channel is divided by divisor and offset is added;
 * both default to 1.
 */
public class ConvolutionMatrix {
    double[][] kernel;
    double divisor = 1;
    double offset = 1;

    /**
     * Only the first 3x3 entries are ever read or written, so size must be at least 3.
     */
    ConvolutionMatrix(int size) {
        kernel = new double[size][size];
    }

    public void fillKernel(double value) {
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
                kernel[i][j] = value;
            }
    }

    void setKernel(double[][] values) {
        for (int i = 0; i < 3; i++) {
            System.arraycopy(values[i], 0, kernel[i], 0, 3);
        }
    }

    static Bitmap applyFilter(Bitmap image, ConvolutionMatrix filter) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap resultImage = Bitmap.createBitmap(width, height, image.getConfig());
        int A, R, G, B;
        int sumR, sumG, sumB;
        int[][] pixels = new int[3][3];
        // The one-pixel border is never written, so it stays as createBitmap left it; images
        // narrower or shorter than 3 pixels produce no output pixels.
        for (int y = 0; y < height - 2; y++) {
            for (int x = 0; x < width - 2; x++) {
                // Get pixel matrix 3x3
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        pixels[i][j] = image.getPixel(x + i, y + j);
                    }
                }
                // Get alpha of center pixel
                A = Color.alpha(pixels[1][1]);
                // init color sum
                sumR = sumG = sumB = 0;
                // get sum of RGB on matrix
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        // The sum is an int, so += truncates each weighted term toward zero.
                        sumR += (Color.red(pixels[i][j]) * filter.kernel[i][j]);
                        sumG += (Color.green(pixels[i][j]) * filter.kernel[i][j]);
                        sumB += (Color.blue(pixels[i][j]) * filter.kernel[i][j]);
                    }
                }
                // For a kernel of all ones with divisor 9 and offset 0, nine pixels with red 90 give
                // 810/9 = 90. The result is then clamped to 0..255.
                R = (int) (sumR / filter.divisor + filter.offset);
                if (R < 0) {
                    R = 0;
                } else if (R > 255) {
                    R = 255;
                }

                G = (int) (sumG / filter.divisor + filter.offset);
                if (G < 0) {
                    G = 0;
                } else if (G > 255) {
                    G = 255;
                }

                B = (int) (sumB / filter.divisor + filter.offset);
                if (B < 0) {
                    B = 0;
                } else if (B > 255) {
                    B = 255;
                }
                resultImage.setPixel(x + 1, y + 1, Color.argb(A, R, G, B));
            }
        }
        return resultImage;
    }
}
