/*
 * Reports the size of Glide's disk cache as text. getCacheSize sums file lengths under the cache
 * directory recursively and formats the byte count in steps of 1024. The single instance is
 * created lazily and holds no state.
 */
package com.galverex.unicorn.tool;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Glide 图片缓存大小（设置页显示）。The disk cache is Glide's default: cacheDir/image_manager_disk_cache.
 */
public class GlideCacheUtils {

    private static GlideCacheUtils instance;

    public static synchronized GlideCacheUtils getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtils();
        }
        return instance;
    }

    /**
     * 获取 Glide 磁盘缓存大小，e.g. "0.0Byte", "12.35KB", "3.20MB".
     */
    public String getCacheSize(Context context) {
        File dir = new File(context.getCacheDir(), InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR);
        return getFormatSize(getFolderSize(dir));
    }

    /**
     * A missing path counts as 0. When listFiles returns null, as it does for a plain file, the
     * path's own length is used.
     */
    private long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Units step by 1024: 12647 bytes is 12.35… KB and prints "12.35KB". Below 1024 bytes the
        // raw double prints, as in "512.0Byte".
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // new BigDecimal(double) takes the exact binary value of the double, and setScale then
            // rounds it half up to two places.
            return new BigDecimal(kiloByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB";
    }
}
