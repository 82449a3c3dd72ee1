package com.syretec.huadou.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: a box blur run twice in each direction, which comes close to a
 * Gaussian blur. The source bitmap is left untouched (it is usually owned by Glide) and a new
 * ARGB_8888 bitmap of the same size is returned.
 */
public class BlurUtil {

    /**
     * A radius of 0 or less returns an unblurred ARGB_8888 copy. Radius 2 averages 5 pixels per
     * direction per pass.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] buffer = new int[width * height];
            for (int pass = 0; pass < 2; pass++) {
                // Horizontal pass reads rows of pixels into buffer, the vertical pass reads the
                // columns of buffer back into pixels.
                boxBlur(pixels, buffer, width, height, radius, 1, width);
                // Each pass ends with its result back in pixels, so the second pass and the
                // returned bitmap both read pixels.
                boxBlur(buffer, pixels, height, width, radius, width, 1);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours along one direction, using a running sum and
     * clamping at the edges. A line is a row (step 1, lineStep width) or a column (step width,
     * lineStep 1) of the image.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius,
                                int step, int lineStep) {
        // Radius 3 gives a window of 7. Clamping repeats the edge pixel, so every average divides
        // by the full window.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0..255. A signed shift would turn any alpha of
                // 128 or more negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                // Slides the window one step: the pixel at i+radius+1 enters and the one at
                // i-radius leaves.
                int add = in[start + clamp(i + radius + 1, length) * step];
                int remove = in[start + clamp(i - radius, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
