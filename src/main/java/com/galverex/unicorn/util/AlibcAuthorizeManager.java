package com.galverex.unicorn.util;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.galverex.unicorn.activity.coupon.WebActivity;
import com.galverex.unicorn.global.User;

/**
 * 淘宝(百川)授权管理。A user who has not authorised yet (User.IsAliBaiChuan false) logs in to Taobao
 * through Baichuan, then the Taobao OAuth page (AUTHORIZE_URL) opens in WebActivity, which sends the
 * access_token it gets back to the server.
 * <p>
 * One shared instance, bound to the last activity passed to newInstance; clear() releases it.
 */
public class AlibcAuthorizeManager {

    /**
     * 淘宝授权页（implicit grant）. The redirect goes to https://oauth.taobao.com/oauth2 with
     * access_token=... in it, which WebActivity picks up.
     */
    public static final String AUTHORIZE_URL = "https://oauth.taobao.com/authorize?response_type=token"
            + "&client_id=YOUR_TAOBAO_APP_KEY&state=1212&view=wap"
            + "&redirect_uri=https://oauth.taobao.com/oauth2";

    private static AlibcAuthorizeManager instance;

    private Activity activity;

    private AlibcAuthorizeManager() {
    }

    public static synchronized AlibcAuthorizeManager newInstance(Activity activity) {
        if (instance == null) {
            instance = new AlibcAuthorizeManager();
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * 未授权时发起淘宝登录，登录成功后打开授权页。Does nothing when the user has authorised already.
     */
    public void initAuthorize() {
        final Activity current = activity;
        if (current == null || User.IsAliBaiChuan) {
            return;
        }
        AlibcLogin.getInstance().showLogin(current, new AlibcLoginCallback() {
            @Override
            public void onSuccess() {
                if (current.isFinishing()) {
                    return;
                }
                Intent intent = new Intent(current, WebActivity.class);
                intent.putExtra("url", AUTHORIZE_URL);
                current.startActivity(intent);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 释放 activity 引用
     */
    public void clear() {
        synchronized (AlibcAuthorizeManager.class) {
            activity = null;
            if (instance == this) {
                instance = null;
            }
        }
    }
}
