/*
 * Second step of a WeChat registration: it takes the openid from the launching intent, lets the
 * user resend or enter the SMS code through the SmsCodeActivity flow, and on success stores the
 * returned session as a WeChat login. Both request builders read the openid field set in onCreate,
 * so they rely on onCreate having passed its empty check.
 */
package com.galverex.unicorn.activity.user;

import android.os.Bundle;
import android.text.TextUtils;

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.SharedPref;
import com.galverex.unicorn.tool.ToastUtils;

/**
 * 使用微信进行注册（第二步）：输入短信验证码，绑定手机并登录
 * 由 RegisterByWeChatActivity 在 OAuthSMSSend 成功后启动，extra "openid" 为微信 openid
 */
public class RegisterTwoByWeChatActivity extends SmsCodeActivity {

    private String openid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two_by_wechat);
        initToolbar("绑定手机");
        initSmsViews();

        // Without an openid neither request can name the account, so the screen closes before the
        // countdown starts.
        openid = getIntent().getStringExtra("openid");
        if (TextUtils.isEmpty(openid)) {
            ToastUtils.showCenter("操作失败，请重新授权");
            finish();
            return;
        }

        // 第一条短信已由上一步发送，进入即开始倒计时
        startCountDown();
    }

    /**
     * 重新发送验证码
     */
    @Override
    protected ParameterFactory smsParams() {
        ParameterFactory params = new ParameterFactory("OAuthRegisterSMSRepeat");
        params.putParam("openid", openid);
        return params;
    }

    /**
     * 验证短信，绑定成功即以微信方式登录（用户资料由“我的”页在返回时加载）
     */
    @Override
    protected ParameterFactory completeParams() {
        ParameterFactory params = new ParameterFactory("OAuthSMSComplete");
        params.putParam("openid", openid);
        params.putParam("code", verifyCode);
        return params;
    }

    @Override
    protected void onComplete(ResultJson json) {
        // The session in the result data becomes both the in-memory User.session and the persisted
        // token, and auto_login is saved as true, before the user refresh broadcast is sent.
        SharedPref.put("login_mode", "login_WeChat");
        User.session = json.getData();
        User.isLogin = true;
        SharedPref.put("token", User.session);
        SharedPref.put("auto_login", true);
        User.sendRefreshUserBroadcast(mContext);
    }
}
