/*
 * Shows a splash screen for one second and then starts MainActivity. If the system flags the
 * launch as bringing an existing task to the front, it finishes at once with no delay. It does not
 * finish itself after starting MainActivity; other code can close it through the static
 * finishActivity, which reaches the current instance through a weak reference.
 */
package com.galverex.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {

    private static WeakReference<AppCompatActivity> mWeakReference;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(null); // 移除窗口背景，避免启动时短暂白屏
        super.onCreate(savedInstanceState);

        Intent appIntent = getIntent();
        if ((appIntent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            mWeakReference = new WeakReference<AppCompatActivity>(this);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMainPage();
                }
            }, 1000);
        }

    }

    private void goToMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing if no splash instance has been recorded or it has already been garbage
     * collected.
     */
    public static void finishActivity() {
        if (mWeakReference == null || mWeakReference.get() == null) {
            return;
        }

        mWeakReference.get().finish();
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // A null token removes every pending callback, so the delayed start of MainActivity
            // cannot fire after the splash is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    private void showDialog() {

    }
}
