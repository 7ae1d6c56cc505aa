/*
 * Null-safe file helpers: an existence check that is false for folders, and saveFile, which writes
 * a JPEG at quality 90 into the external cache folder, or the internal cache when that is null,
 * through BitmapUtils.writeBitmap.
 */
package com.galverex.unicorn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 文件是否存在（且是文件）。Null or empty paths give false.
     */
    public static boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * 把图片以 JPEG 保存到应用的缓存目录，返回文件路径；失败返回 null。
     */
    public static String saveFile(Context context, String fileName, Bitmap bitmap) {
        if (context == null || bitmap == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // fileName is used as given, so an existing file of that name is overwritten.
        File file = BitmapUtils.writeBitmap(dir, fileName, bitmap, Bitmap.CompressFormat.JPEG, 90);
        return file == null ? null : file.getAbsolutePath();
    }
}
