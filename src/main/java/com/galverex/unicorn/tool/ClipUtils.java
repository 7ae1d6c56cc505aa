/*
 * Reads the system clipboard's first item and reports whether its text differs from what was last
 * seen. Static state holds the application Context, the ClipboardManager, the latest ClipData and
 * the last accepted text in oldKeyWord. Each getClipData call refreshes the clip before reading
 * it.
 */
package com.galverex.unicorn.tool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import mtopsdk.common.util.StringUtils;

public class ClipUtils {
    private static Context mContext;
    private static ClipboardManager clipboardManager;
    private static ClipData clipData;
    private static String oldKeyWord = "";

    //判断当前剪切板内容是否变化
    public static boolean isClipStatus(Context context) {
        boolean changed = true;
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        initClip(mContext);

        try {
            // Returns false for text equal to oldKeyWord, empty, or a single character; only other
            // text is stored and reported as changed. Example: "x【】y" reads as "", so it counts as
            // unchanged.
            if (oldKeyWord.equals(getClipData(context))
                    || "".equals(getClipData(context)) || getClipData(context).length() < 2) {
                // An exception leaves changed true.
                changed = false;
            } else {
                changed = true;
                oldKeyWord = getClipData(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return changed;
    }

    private static void initClip(Context context) {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (clipboardManager != null) {
            clipData = clipboardManager.getPrimaryClip();
        }
    }

    //读取剪切板获取内容
    public static String getClipData(Context context) {
        String clipContent = "";
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        initClip(mContext);
        try {
            if (clipData != null && clipData.getItemAt(0) != null && clipData.getItemAt(0).getText() != null
                    && !StringUtils.isEmpty(clipData.getItemAt(0).getText().toString())) {
                clipContent = clipData.getItemAt(0).getText().toString();
                //如果是【】就截取
                if (clipContent.contains("【") &&
                        clipData.getItemAt(0).getText().toString().contains("】") &&
                        clipContent.indexOf("【") < clipContent.indexOf("】")) {
                    clipContent = clipContent.substring(
                            clipContent.indexOf("【") + 1, clipContent.indexOf("】"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            clipContent = "";
        }
        return clipContent;
    }

    //关闭
    public static void clear() {
        // Only drops the cached Context; the next call caches it again, while oldKeyWord and the
        // manager persist.
        mContext = null;
    }

}
