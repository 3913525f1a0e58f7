/*
 * Scores sharpness: computeSharpness decodes the file to a 24 by 24 thumbnail, converts it to a
 * luminance grid and averages the products of neighbouring brightness differences. It returns 0
 * when decoding fails. decodeThumbnail reads the bounds first to pick a subsample factor, then
 * decodes the image and stretches it to size.
 */
package com.pelvaro.pomgpaquy.blurry.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.lang.reflect.Array;

public class BlurryFingerHelper {
    private static int sampleSize = 0;

    public static long computeSharpness(String path) {
        Bitmap bitmap = decodeThumbnail(path, 24, 24);
        if (bitmap == null) {
            return 0;
        }
        return gradientScore(toGrayMatrix(bitmap, 24, 24), 24, 24);
    }

    private static int[][] toGrayMatrix(Bitmap bitmap, int width, int height) {
        // The grid is int[width][height], indexed [x][y] in the same order as getPixel.
        int[][] gray = (int[][]) Array.newInstance(Integer.TYPE, new int[]{width, height});
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                gray[i][j] = toGray(bitmap.getPixel(i, j));
            }
        }
        return gray;
    }

    // Mean product of neighbouring gray differences; low values indicate a blurry image
    private static long gradientScore(int[][] gray, int width, int height) {
        if (width < 1 || height < 1) {
            return 0;
        }
        long score = 0;
        int total = width * height;
        // Each product pairs the difference to the pixel above with the difference to the pixel on
        // the right, over 23 by 23 positions. The sum is still divided by all 576 pixels, so 529
        // products of 100 give 52900 / 576 = 91.
        for (int i = 0; i < (width - 1); i++) {
            for (int j = 1; j < height; j++) {
                score += Math.abs(gray[i][j] - gray[i][j - 1]) * Math.abs(gray[i][j] - gray[i + 1][j]);
            }
        }
        return score / total;
    }

    public static Bitmap decodeThumbnail(String file, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight, which are used to choose the sample
        // size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        int height = options.outHeight;
        int width = options.outWidth;
        options.inSampleSize = calculateInSampleSize(width, height, w, h);
        long startTime = System.currentTimeMillis();
        options.inJustDecodeBounds = false;
        Bitmap newBitmap = null;
        Bitmap bitmap = BitmapFactory.decodeFile(file, options);
        if (bitmap != null) {
            newBitmap = scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), w, h);
            Log.d("BlurryFingerHelper", "thumbImage decodeFile interval" + (System.currentTimeMillis() - startTime) + " newbitmap height:" + newBitmap.getHeight() + " width:" + newBitmap.getWidth());
        }
        return newBitmap;
    }

    private static int calculateInSampleSize(int width, int height, int w, int h) {
        int inSampleSize = 1;
        // The target is eight times the requested size, and subsampling applies only when both
        // sides exceed it. For 4000 by 3000 at 24 by 24, the ratios to 192 round to 21 and 16, and
        // the smaller, 16, is used.
        int reqWidth = w * 8;
        int reqHeight = h * 8;
        if (height > reqHeight && width > reqWidth) {
            inSampleSize = Math.round(((float) width) / reqWidth);
            int heightRatio = Math.round(((float) height) / reqHeight);
            if (heightRatio < inSampleSize) {
                inSampleSize = heightRatio;
            }
        }
        return inSampleSize;
    }

    public static Bitmap scaleBitmap(Bitmap origin, int ow, int oh, int w, int h) {
        float height = oh;
        float width = ow;
        Matrix matrix = new Matrix();
        // Each axis scales separately, so the output is stretched to w by h whatever the aspect
        // ratio of the source.
        matrix.postScale(w / width, h / height);
        return Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
    }

    private static int toGray(int pixel) {
        // Luminance comes from the red, green and blue bytes with weights 0.299, 0.587 and 0.114,
        // truncated. Alpha is ignored, and pure red gives 76.
        return (int) ((((16711680 & pixel) >> 16) * 0.299d) + (((65280 & pixel) >> 8) * 0.587d) + ((pixel & 255) * 0.114d));
    }
}
