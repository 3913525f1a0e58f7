/*
 * Turns an image file into an average-hash fingerprint and compares two fingerprints. computeHash
 * decodes a subsampled bitmap and scales it to a 16 by 20 grid. It then converts each pixel to
 * gray, sets a bit for each pixel at or above the mean gray, and packs the bits four at a time
 * into hex digits, giving an 80-character string. hammingDistance counts the positions where two
 * such strings differ. threshold and hashSize are shared static state, and every computeHash call
 * resets both through initDefaults.
 */
package com.pelvaro.pomgpaquy.duplimage.hash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

/**
 * 图片指纹计算.
 */
public class ImageHasher {

    private static int threshold = 4;
    private static int hashSize = 0;

    public static int getThreshold() {
        return threshold;
    }

    public static void setThreshold(int threshold) {
        ImageHasher.threshold = threshold;
    }

    public static int getHashSize() {
        return hashSize;
    }

    /**
     * 使用默认hashsize和阈值.
     */
    public static void initDefaults() {
        // Overwrites any value given to setThreshold. computeHash calls this for every hash, so a
        // custom threshold holds only until the next hash is computed.
        setThreshold(8);
        hashSize = 20;
    }


    /**
     * create a hash for a image using aHash
     *
     * @param path file path
     * @return hash
     */
    public static String computeHash(String path) {
        initDefaults();
        // 16 x 20 = 320 bits, a multiple of 4 as toHexString needs, which gives 80 hex digits.
        int width = 16;
        int height = 20;
        if (getHashSize() > 0) {
            height = getHashSize();
        }
        Bitmap thumbnail = decodeThumbnail(path, width, height);
        if (thumbnail == null) {
            return null;
        }
        int[] pixels = getGrayPixels(thumbnail, width, height);
        int averageGray = average(pixels);
        int[] binary = binarize(pixels, averageGray, width, height);
        return toHexString(binary);
    }

    /**
     * really decode the thumbnail
     *
     * @param path       file path
     * @param reqWidth   request width
     * @param reqHeight  request height
     * @return thumbnail
     */
    public static Bitmap decodeThumbnail(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        long start = System.currentTimeMillis();
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Bitmap newbitmap = null;
        if (bitmap != null) {
            //android default not support directly decode photo bitmap to a specify height and width
            newbitmap = scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), reqWidth, reqHeight);
            Log.d("DuplicateImageHelper", "thumbImage decodeFile interval" + (System.currentTimeMillis() - start) +
                    " newbitmap height:" + newbitmap.getHeight() + " width:" + newbitmap.getWidth());
        }
        return newbitmap;
    }

    private static int calculateInSampleSize(int photoWidth, int photoHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Subsamples only when both sides exceed eight times the request. Example: a 4000 x 3000
        // photo for a 16 x 20 grid gives widthRatio round(4000/128) = 31 and heightRatio
        // round(3000/160) = 19. The smaller value, 19, is chosen, and the decoder rounds it down
        // to the power of two 16.
        if (photoHeight > (8 * reqHeight) && photoWidth > (8 * reqWidth)) {
            int widthRatio = Math.round((float) photoWidth / (float) (8 * reqWidth));
            int heightRatio = Math.round((float) photoHeight / (float) (8 * reqHeight));
            inSampleSize = heightRatio >= widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    public static Bitmap scaleBitmap(Bitmap origin, int oldWidth, int oldHeight, int newWidth, int newHeight) {
        float scaleX = (float) newWidth / oldWidth;
        float scaleY = (float) newHeight / oldHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(origin, 0, 0, oldWidth, oldHeight, matrix, true);
    }

    private static int[] getGrayPixels(Bitmap bi, int width, int height) {
        // Row-major layout: index = i*height + j.
        int[] pixels = new int[width * height];
        // getPixel takes (x, y), so i walks x and j walks y. The flat order only has to be the
        // same for every image for bit positions to line up.
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++)
                pixels[i * height + j] = toGray(bi.getPixel(i, j));
        return pixels;
    }

    private static int toGray(int pixel) {
        int red = (pixel >> 16) & 0xFF;
        int green = (pixel >> 8) & 0xFF;
        int blue = (pixel >> 0) & 0xFF;
        // These are luma weights. Alpha is ignored, and the result truncates into 0 to 255.
        return (int) (red * 0.299 + green * 0.587 + blue * 0.114);
    }

    private static int average(int[] pixels) {
        int average = 0;
        for (int pixel : pixels)
            average += pixel;
        average /= pixels.length;
        return average;
    }

    private static int[] binarize(int[] pixels, int average, int width, int height) {
        int[] binaryValues = new int[width * height];
        // Pixels equal to the mean count as 1, so a flat single-colour image hashes to all 'f'.
        for (int i = 0; i < binaryValues.length; i++)
            if (pixels[i] >= average)
                binaryValues[i] = 1;
            else binaryValues[i] = 0;
        return binaryValues;
    }

    private static String toHexString(int[] binary) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < binary.length; i += 4) {
            // The first of each four bits is the most significant: bits 1,0,1,1 give 8+2+1 = 11,
            // written as the lowercase digit b.
            int fourBits = binary[i + 0] * (int) Math.pow(2, 3)
                    + binary[i + 1] * (int) Math.pow(2, 2)
                    + binary[i + 2] * (int) Math.pow(2, 1)
                    + binary[i + 3] * (int) Math.pow(2, 0);
            sb.append(Integer.toHexString(fourBits));
        }
        return sb.toString();
    }


    /**
     * 计算指纹的海明距离.
     */
    public static int hammingDistance(String hash1, String hash2) {
        int difference = 0;
        // Counts differing hex digits, not bits. hash2 must be at least as long as hash1.
        int len = hash1.length();
        for (int i = 0; i < len; i++) {
            // One differing hex digit stands for one to four differing bits, so a distance of 8
            // covers 8 to 32 bit changes.
            if (hash1.charAt(i) != hash2.charAt(i)) {
                difference++;
            }
        }
        return difference;
    }
}
