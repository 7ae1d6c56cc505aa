/*
 * Recovers or resets the login password with an SMS code, in one of two modes chosen once in
 * onCreate from the intent's action extra. In find mode the user types an 11-character phone
 * number that is sent as the account; in reset mode the masked bound phone is shown read-only and
 * requests are keyed by the current session instead. The base class calls verifyPhone before
 * sending a code and verifyParams before submitting, and both request builders go through
 * newParams so the two modes stay consistent.
 */
package com.galverex.unicorn.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.SharedPref;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

/**
 * 找回/重置登录密码（短信验证）
 * extra "action"："findPwd" 登录页找回（未登录，输入手机号）；"resetPwd" 设置页重置（已登录，验证码发往绑定手机）
 */
public class ResetPasswordActivity extends SmsCodeActivity {

    private EditText etUserName, etUserPwd, etConfirmPwd;

    private boolean isReset;
    private String userName, userPwd, confirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Any action other than resetPwd, including a missing extra, selects find mode.
        isReset = "resetPwd".equals(getIntent().getStringExtra("action"));
        initToolbar(isReset ? "重置密码" : "找回密码");
        initSmsViews();
        etUserName = findViewById(R.id.et_userName);
        etUserPwd = findViewById(R.id.et_userPassword);
        etConfirmPwd = findViewById(R.id.et_userConfirmPassword);

        // 重置密码：验证码发往当前账号绑定的手机，手机号不可修改
        if (isReset) {
            etUserName.setText(StringUtils.hideMobilePhone4(User.phone));
            etUserName.setEnabled(false);
        }
    }

    @Override
    protected boolean verifyPhone() {
        // In reset mode the field holds only a masked number, so it is not read; the check is just
        // that a bound phone exists.
        if (isReset) {
            if (TextUtils.isEmpty(User.phone)) {
                ToastUtils.showCenter("请先绑定手机号码");
                return false;
            }
            return true;
        }
        // userName is stored here and later sent as the account by newParams; an entry of any
        // length other than 11, e.g. 10 characters, fails.
        userName = etUserName.getText().toString().trim();
        if (StringUtils.isNumericValid(userName) && userName.length() == 11) {
            return true;
        }
        ToastUtils.showCenter("手机号码不正确");
        return false;
    }

    /**
     * 验证参数
     *
     * @return true 验证通过
     */
    @Override
    protected boolean verifyParams() {
        // verifyPhone runs again so userName reflects the field as it is now, not as it was when
        // the code was sent.
        if (!verifyPhone() || !checkVerifyCode()) {
            return false;
        }
        userPwd = etUserPwd.getText().toString().trim();
        if (!StringUtils.isLoginPwdValid(userPwd)) {
            ToastUtils.showCenter("请输入6位至12位长度的密码");
            return false;
        }
        confirmPwd = etConfirmPwd.getText().toString().trim();
        if (!userPwd.equals(confirmPwd)) {
            ToastUtils.showCenter("两次输入的密码不一样");
            return false;
        }
        return true;
    }

    /**
     * 参数：找回时带手机号（account），重置时以 session 识别账号
     */
    private ParameterFactory newParams(String code) {
        if (isReset) {
            // Reset mode identifies the account by session, so no account parameter is added.
            return new ParameterFactory(User.session, code);
        }
        ParameterFactory params = new ParameterFactory(code);
        params.putParam("account", userName);
        return params;
    }

    @Override
    protected ParameterFactory smsParams() {
        return newParams("SetPasswordSMSSend");
    }

    /**
     * 验证短信并设置新密码
     */
    @Override
    protected ParameterFactory completeParams() {
        ParameterFactory params = newParams("SetPasswordSMSComplete");
        params.putParam("code", verifyCode);
        params.putParam("password", userPwd);
        return params;
    }

    @Override
    protected void onComplete(ResultJson json) {
        // 登录后不再保存密码（保存的是 session）；重置后清掉旧版保存、已失效的密码
        if (isReset && "login_default".equals(SharedPref.get("login_mode", ""))) {
            SharedPref.put("pwd", "");
        }
        // The server message is shown when present, otherwise a fixed success text.
        ToastUtils.showCenter(TextUtils.isEmpty(json.getMsg()) ? "密码设置成功" : json.getMsg());
    }
}
