/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade), not served by
 * Maven Central. Taobao login is a service that is not rebuilt here: showLogin answers like a login
 * service that cannot be reached, with a failure callback on the main thread.
 */
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

public class AlibcLogin {

    /** Failure code: the login service cannot be reached. */
    public static final int SERVICE_UNREACHABLE = -1;

    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(Activity activity, final AlibcLoginCallback callback) {
        Log.w("AlibcLogin", "Taobao login service not reachable");
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(SERVICE_UNREACHABLE, "淘宝登录服务无法连接");
                }
            });
        }
    }
}
