package com.galverex.unicorn.global;

import android.app.Application;

/**
 * 应用入口（manifest 的 application）。Keeps the instance for ToastUtils and SharedPref, which need a
 * Context that outlives every activity.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
