/*
 * Rounds the corners of bitmaps Glide loads, via TransformationUtils.roundedCorners with a pixel
 * radius converted once from dp in the constructor. equals, hashCode and updateDiskCacheKey depend
 * only on the class and that pixel radius, so Glide can reuse memory and disk cache entries for
 * equal radii and keep different radii apart.
 */
package com.galverex.unicorn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide 圆角变换。radius is in dp. The picture keeps its size and proportions; only the corners are
 * rounded.
 */
public class CornersTransform extends BitmapTransformation {

    private static final String ID = "com.galverex.unicorn.util.CornersTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * 圆角半径（像素）
     */
    private final int radius;

    public CornersTransform(Context context, int radius) {
        // dp to px, e.g. 8 dp at density 2.75 gives Math.round(22.0) = 22 px.
        this.radius = Math.round(radius * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornersTransform && ((CornersTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius follows the ID bytes as 4 big-endian bytes.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
