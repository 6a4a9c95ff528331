package me.welretor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes large images at a reduced size, so that a camera photo does not have to fit in memory
 * at full resolution.
 */
public final class ImageResizerUtil {

    private ImageResizerUtil() {
    }

    /**
     * Decodes the file at the largest power-of-two reduction that still leaves it at least
     * reqWidth by reqHeight; a 4000x3000 photo asked for at 1000x750 is read at 1/4. Null when
     * the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
