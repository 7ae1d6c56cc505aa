/*
 * Stores strings and JSON arrays in files, one file per key, with an optional lifetime in seconds.
 * get hands out one shared instance per cache directory. write puts a header line before the
 * value, and getAsString checks that header before returning the rest of the file. Reading,
 * writing, removing and clearing synchronise on the instance, so these calls on one instance do
 * not interleave.
 */
package com.galverex.unicorn.tool;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地文件缓存（字符串、JSONArray），可设有效期（秒）。One file per key under cacheDir/ACache; the
 * first line of a file holds the time it was saved and its lifetime, and an expired entry reads as
 * null and is deleted.
 */
public class ACache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String DIR_NAME = "ACache";
    /**
     * Lifetime of an entry saved without one.
     */
    private static final int NO_EXPIRY = -1;

    /**
     * Keyed by absolute directory path, so callers whose Contexts share a cache directory share
     * one instance and therefore one lock.
     */
    private static final Map<String, ACache> mInstanceMap = new HashMap<>();

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), DIR_NAME);
        // Lookup and insert run under one lock, so two threads cannot each create an instance for
        // the same directory.
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * 保存字符串（不过期）
     */
    public void put(String key, String value) {
        write(key, value, NO_EXPIRY);
    }

    /**
     * 保存字符串，saveTime 秒后过期
     */
    public void put(String key, String value, int saveTime) {
        write(key, value, saveTime);
    }

    /**
     * 保存 JSONArray（不过期）
     */
    public void put(String key, JSONArray value) {
        // A null array becomes a null value, which write turns into removal of the key.
        write(key, value == null ? null : value.toString(), NO_EXPIRY);
    }

    /**
     * 读取字符串；不存在或已过期时返回 null。
     */
    public synchronized String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF_8));
            String header = reader.readLine();
            // An empty file has no header line, so it is treated like an expired entry.
            if (header == null || isExpired(header)) {
                // The reader is closed before the delete so the file is not held open, and nulled
                // so the finally block does not close it a second time.
                reader.close();
                reader = null;
                file.delete();
                return null;
            }
            // Everything after the header line is copied raw, so newlines inside the stored value
            // are kept.
            StringBuilder value = new StringBuilder();
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                value.append(buffer, 0, len);
            }
            return value.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(reader);
        }
    }

    /**
     * 读取 JSONArray；不存在、已过期或不是 JSON 数组时返回 null。
     */
    public JSONArray getAsJSONArray(String key) {
        String value = getAsString(key);
        if (value == null) {
            return null;
        }
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除一项
     */
    public synchronized boolean remove(String key) {
        return newFile(key).delete();
    }

    /**
     * 清空缓存
     */
    public synchronized void clear() {
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private synchronized void write(String key, String value, int saveTime) {
        if (value == null) {
            remove(key);
            return;
        }
        // If the directory is missing and cannot be created, the value is not stored.
        if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
            return;
        }
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(newFile(key)), UTF_8);
            // Saved at millis 5000 with saveTime 60, the header is "5000-60"; without a lifetime
            // it is "5000--1".
            out.write(System.currentTimeMillis() + "-" + saveTime + "\n");
            out.write(value);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * header: "savedMillis-lifetimeSeconds"; a negative lifetime never expires.
     */
    private static boolean isExpired(String header) {
        // For "5000-60" the dash at index 4 gives saved 5000 and lifetime 60, so the entry expires
        // once now passes 65000. For "5000--1" the lifetime is -1, which never expires.
        int dash = header.indexOf('-', 1);
        if (dash < 0) {
            return true;
        }
        try {
            long saved = Long.parseLong(header.substring(0, dash));
            long lifetime = Long.parseLong(header.substring(dash + 1).trim());
            return lifetime >= 0 && System.currentTimeMillis() > saved + lifetime * 1000;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Files are named by the key's hashCode, so the key text itself is not stored on disk; a null
     * key throws NullPointerException.
     */
    private File newFile(String key) {
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
