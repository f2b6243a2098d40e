/*
 * Loads images from file paths, reads their dimensions without decoding pixels, and box-blurs
 * bitmaps. blur and blur1 differ only in radius, 8 and 20. Each copies the pixels into an int
 * array and runs the private one-dimensional pass twice, the second time on the transposed output,
 * so the rows and then the former columns are blurred and the result ends upright in pix.
 */
package com.support.customviews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    public static Bitmap getImage(String imageUrl) {
        return BitmapFactory.decodeFile(imageUrl);
    }

    public static Size getImageSize(String imageUrl) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // With bounds-only decoding no bitmap is built; the size comes from the outWidth and
        // outHeight fields that the decoder fills in.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageUrl, options);
        return new Size(options.outWidth, options.outHeight);
    }

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static Bitmap blur(Bitmap bitmap) {

        int radius = 8;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pix = new int[w * h];
        int[] pix1 = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blur(pix, pix1, w, h, radius);
        // Swapping w and h treats pix1's transposed layout (h wide, w tall) as rows, and the
        // second transpose writes the pixels back in the original orientation.
        blur(pix1, pix, h, w, radius);

        blurred.setPixels(pix, 0, w, 0, 0, w, h);

        return blurred;
    }

    public static Bitmap blur1(Bitmap bitmap) {

        int radius = 20;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pix = new int[w * h];
        int[] pix1 = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blur(pix, pix1, w, h, radius);
        blur(pix1, pix, h, w, radius);

        blurred.setPixels(pix, 0, w, 0, 0, w, h);

        return blurred;
    }

    // One pass of a horizontal box blur; the result is written transposed,
    // so running it twice blurs both directions.
    private static void blur(int[] pix, int[] pix1, int w, int h, int radius) {

        int wm = w - 1;
        // The window holds 2·radius+1 pixels. dv turns a channel sum into its average, and a sum
        // never exceeds 255·div, so the table covers every index: radius 8 gives div 17, and a sum
        // of 3400 maps to 200.
        int div = radius + radius + 1;

        int dv[] = new int[256 * div];
        for (int i = 0; i < 256 * div; i++) {
            dv[i] = (i / div);
        }

        int yi = 0;
        for (int y = 0; y < h; y++) {
            int asum = 0, rsum = 0, gsum = 0, bsum = 0;

            // The starting window for x = 0 clamps indices below 0 to pixel 0, so the left edge
            // pixel counts radius+1 times.
            for (int i = -radius; i <= radius; i++) {
                int p = pix[yi + clamp(i, 0, wm)];

                asum += (p >> 24) & 0xff;
                rsum += (p >> 16) & 0xff;
                gsum += (p >> 8) & 0xff;
                bsum += p & 0xff;
            }

            // Starting at y and stepping by h stores pixel (x, y) at index x·h + y, its transposed
            // position.
            int outIndex = y;
            for (int x = 0; x < w; x++) {
                pix1[outIndex] = (dv[asum] << 24) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                // Slides the window one step by adding the pixel entering on the right and
                // dropping the one leaving on the left. Both are clamped to the row, so the edge
                // pixels repeat just as in the starting window.
                int add = x + radius + 1;
                if (add > wm) {
                    add = wm;
                }
                int sub = x - radius;
                if (sub < 0) {
                    sub = 0;
                }
                int p1 = pix[yi + add];
                int p2 = pix[yi + sub];

                // Alpha is shifted before masking because its top bit makes the int negative. The
                // other channels mask first and then shift the difference, which stays exact
                // because both masked values are multiples of the same power of two.
                asum += ((p1 >> 24) & 0xff) - ((p2 >> 24) & 0xff);
                rsum += ((p1 & 0xff0000) - (p2 & 0xff0000)) >> 16;
                gsum += ((p1 & 0xff00) - (p2 & 0xff00)) >> 8;
                bsum += (p1 & 0xff) - (p2 & 0xff);

                outIndex += h;
            }
            yi += w;
        }
    }

    private static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }

}
