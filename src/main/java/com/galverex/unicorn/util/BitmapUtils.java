/*
 * Bitmap helpers for sharing and saving: encoding to bytes, decoding Base64 text, rendering an
 * off-screen view, downloading a remote image, and writing files. writeBitmap is the one
 * file-writing step; saveBitmap, saveImageToGallery, FileUtils.saveFile and ShareManager call it
 * with their own folder, name and format, and treat its null as failure. For a view not attached
 * to a window, layoutView must run before loadBitmapFromView, which reads the laid-out width and
 * height.
 */
package com.galverex.unicorn.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * 压缩图片，返回一张新的 Bitmap；the source bitmap is left as it is. The result is always a new
     * object, because ShareUtils recycles the bitmap it is given. Returns null for a null or recycled
     * source.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The round trip through the encoded bytes gives the result the format's loss, e.g. JPEG
        // at quality 80; PNG is lossless and ignores quality.
        bitmap.compress(format, quality, out);
        byte[] bytes = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // decodeByteArray returns null for bytes it cannot decode; the copy keeps the result a
        // separate object, and getConfig() may be null, hence the ARGB_8888 fallback.
        if (result == null || result == bitmap) {
            result = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return result;
    }

    /**
     * 图片转字节数组（PNG），如微信分享的缩略图。needRecycle: recycle the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling before toByteArray is fine because compress has already written every byte
        // into the stream.
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Base64 图片数据（如图形验证码）转 Bitmap。A "data:image/...;base64," prefix is allowed. Returns
     * null when the text is not an image.
     */
    public static Bitmap stringToBitmap(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        String data = string;
        // Everything up to and including the first "base64," is dropped, as in a
        // "data:image/png;base64," header; text without that marker is decoded whole.
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        try {
            // Bad Base64 throws IllegalArgumentException, caught below; bytes that are not an
            // image make decodeByteArray return null, so both cases give null.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存图片（PNG）到应用的图片目录，返回文件路径；失败返回 null。
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        File file = writeBitmap(dir, "share_" + System.currentTimeMillis() + ".png",
                bitmap, Bitmap.CompressFormat.PNG, 100);
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * 测量并布局一个未加到窗口上的 View：宽为屏幕宽，高按内容（最多屏幕高）。Needed before
     * loadBitmapFromView.
     */
    public static void layoutView(View view, Activity activity) {
        DisplayMetrics metric = activity.getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        view.layout(0, 0, width, height);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // The width is fixed to the screen width, while AT_MOST lets the content pick a height up
        // to the screen height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        // The second layout applies the measured size, which getWidth and getHeight in
        // loadBitmapFromView then return.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * 把 View 的内容画成 Bitmap（白底）。The view must be laid out; a view with no size gives null.
     */
    public static Bitmap loadBitmapFromView(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        // Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0, hence
        // this guard.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled white first so transparent parts of the view come out white, not transparent.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存图片到相册：writes a JPEG to the public Pictures folder (the app's own Pictures folder when
     * that is not writable) and asks the media scanner to index it. Works off the main thread; a null
     * bitmap is ignored.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "unicorn");
        File file = writeBitmap(dir, System.currentTimeMillis() + ".jpg", bitmap, Bitmap.CompressFormat.JPEG, 100);
        // writeBitmap gives null when Pictures/unicorn cannot be created or opened; the JPEG then
        // goes to the app's own Pictures folder, or internal files.
        if (file == null) {
            File own = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (own == null) {
                own = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
            file = writeBitmap(own, System.currentTimeMillis() + ".jpg", bitmap, Bitmap.CompressFormat.JPEG, 100);
        }
        if (file != null) {
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        }
    }

    /**
     * 下载网络图片。Blocking: call it on a worker thread. Returns null on any failure.
     */
    public static Bitmap getBitmapByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Up to 10 s to connect, and a read fails after 10 s without data.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            // Any status other than 200 gives null without reading the body; finally still
            // disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            // The return value is computed before finally runs, so decoding finishes before the
            // stream is closed; non-image data decodes to null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 把图片写入 dir/name（目录不存在时创建），返回文件；失败返回 null。
     */
    static File writeBitmap(File dir, String name, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // Continues when the folder exists or mkdirs creates it. Package-private so FileUtils and
        // ShareManager, in the same package, can reuse it.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.flush();
            return file;
        } catch (IOException e) {
            // A file that cannot be opened throws FileNotFoundException, an IOException, so that
            // case also gives null.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
