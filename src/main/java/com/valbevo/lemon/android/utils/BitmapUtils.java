/*
 * Static helpers for image files. One decodes a reduced bitmap by first reading only the image
 * size and then choosing a power-of-two sample size. The other reads a whole file into bytes.
 */
package com.valbevo.lemon.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * 图片工具
 */
public class BitmapUtils {

    private static final int SMALL_SIZE = 480;

    /**
     * 按采样率缩小后解码，用作缩略图
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while both halved sides stay at least 480. For 2000×1500, step 1
        // gives 1000 and 750, which pass, so the size becomes 2; the next step gives 500 and 375,
        // which fail, so it stays 2.
        while (options.outWidth / (sampleSize * 2) >= SMALL_SIZE
                && options.outHeight / (sampleSize * 2) >= SMALL_SIZE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 读出整个文件；出错时返回空数组
     */
    public static byte[] getByteForPath(String path) {
        try {
            return FileUtils.readFileToByteArray(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

}
