/*
 * Second step of sign-up: it verifies the SMS code for the account passed in by the first step.
 * Both requests are built without a session and carry only the account, plus the code when
 * completing.
 */
package com.galverex.unicorn.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

/**
 * 用户注册（第二步）：输入短信验证码完成注册
 * 由 RegisterActivity 在 RegisterSMSSend 成功后启动，extra "account" 为注册手机号
 */
public class RegisterTwoActivity extends SmsCodeActivity {

    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);
        initToolbar("注册");
        initSmsViews();
        TextView tvPhone = findViewById(R.id.tv_phone);

        account = getIntent().getStringExtra("account");
        // Without an account this shows a toast, finishes and returns before the countdown starts.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showCenter("操作失败，请重新注册");
            finish();
            return;
        }
        tvPhone.setText(String.format("验证码已发送至 %s", StringUtils.hideMobilePhone4(account)));

        // 第一条短信已由上一步发送，进入即开始倒计时
        startCountDown();
    }

    /**
     * 重新发送验证码
     */
    @Override
    protected ParameterFactory smsParams() {
        // This resends the code for the same account, using a separate resend request.
        ParameterFactory params = new ParameterFactory("RegisterSMSRepeat");
        params.putParam("account", account);
        return params;
    }

    /**
     * 验证短信，完成注册；成功后回到登录页用新账号登录
     */
    @Override
    protected ParameterFactory completeParams() {
        ParameterFactory params = new ParameterFactory("RegisterSMSComplete");
        params.putParam("account", account);
        params.putParam("code", verifyCode);
        return params;
    }

    @Override
    protected void onComplete(ResultJson json) {
        // This shows a fixed toast and ignores the server message.
        ToastUtils.showCenter("注册成功，请登录");
    }
}
