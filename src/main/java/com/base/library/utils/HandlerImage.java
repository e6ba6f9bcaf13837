package com.base.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads pictures from files down-sampled, so large photos fit in memory.
 */
public class HandlerImage
{
    private static final int MAX_WIDTH = 480;

    private static final int MAX_HEIGHT = 800;

    /**
     * @return the picture at path, shrunk by a power of two to about 480x800, or null
     */
    public static Bitmap getSmallBitmap(String path)
    {
        if (path == null)
        {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH || options.outHeight / (sampleSize * 2) >= MAX_HEIGHT)
        {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
