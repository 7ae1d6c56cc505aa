/*
 * Shows toasts with the application Context. showCenter and showLong share one cached centered
 * Toast that gets new text instead of being rebuilt, while showDef makes a fresh default toast on
 * the activity's UI thread.
 */
package com.galverex.unicorn.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.galverex.unicorn.global.MyApplication;
import com.galverex.unicorn.util.ThreadUtils;

/**
 * @Description:   Toast统一管理类
 */
public class ToastUtils {

    /**
     * Built once by whichever of showCenter or showLong runs first, always centered; its duration
     * stays what that first call chose, and later calls only change the text.
     */
    private static Toast mToast = null;

    private static Context getAppContext() {
        return MyApplication.getInstance().getApplicationContext();
    }

    public static void showDef(Activity activity, final CharSequence text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showCenter(final CharSequence text) {

        // Toasts must be touched on the main thread; other threads post the same steps to the main
        // Looper.
        if (ThreadUtils.isOnMainThread()) {
            if (mToast == null) {
                mToast = Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                mToast.setText(text);
            }
            mToast.show();
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                    } else {
                        mToast.setText(text);
                    }
                    mToast.show();
                }
            });
        }

    }

    /**
     * Unlike showCenter, runs on the caller's thread without posting.
     */
    public static void showLong(final CharSequence text) {
        if (mToast == null) {
            mToast = Toast.makeText(getAppContext(), text, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    /**
     * Hides only the cached toast; those from showDef are not affected.
     */
    public static void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

}
