/*
 * Sets a 6-digit payment password through the SMS-code flow, with the code sent to the bound phone
 * of the account identified by the session. It keeps the base verifyPhone, so a code can be
 * requested without any phone input; verifyParams checks the code, the password and its
 * confirmation, and completeParams sends the code and the password stored by that check. On
 * success the in-memory User.isSetPayPwd flag is set.
 */
package com.galverex.unicorn.activity.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.SmsCodeActivity;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

/**
 * 设置支付密码（6位数字，短信验证码发往绑定手机）
 * 设置页仅在 User.phone 不为空时启动
 */
public class PayPasswordActivity extends SmsCodeActivity {

    private EditText etPayPwd, etConfirmPayPwd;

    private String payPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password);
        initToolbar("设置支付密码");
        initSmsViews();
        TextView tvPhone = findViewById(R.id.tv_phone);
        etPayPwd = findViewById(R.id.et_payPassword);
        etConfirmPayPwd = findViewById(R.id.et_confirmPayPassword);

        // Only the masked bound number is shown; it is neither editable nor sent in any request.
        tvPhone.setText(String.format("短信验证码接收手机号：%s", StringUtils.hideMobilePhone4(User.phone)));
    }

    @Override
    protected boolean verifyParams() {
        if (!checkVerifyCode()) {
            return false;
        }
        payPwd = etPayPwd.getText().toString().trim();
        if (!StringUtils.isPayPwdValid(payPwd)) {
            ToastUtils.showCenter("请输入6位数字支付密码");
            return false;
        }
        // The confirmation is trimmed like the password, so entries that differ only by
        // surrounding spaces match.
        if (!payPwd.equals(etConfirmPayPwd.getText().toString().trim())) {
            ToastUtils.showCenter("两次输入的密码不一样");
            return false;
        }
        return true;
    }

    /**
     * 发验证码
     */
    @Override
    protected ParameterFactory smsParams() {
        return new ParameterFactory(User.session, "SetPayPasswordSMSSend");
    }

    /**
     * 验证短信并设置支付密码
     */
    @Override
    protected ParameterFactory completeParams() {
        ParameterFactory params = new ParameterFactory(User.session, "SetPayPasswordSMSComplete");
        params.putParam("code", verifyCode);
        params.putParam("password", payPwd);
        return params;
    }

    @Override
    protected void onComplete(ResultJson json) {
        User.isSetPayPwd = true;
        // Shows the server message, or a fixed text when it is empty.
        ToastUtils.showCenter(TextUtils.isEmpty(json.getMsg()) ? "支付密码设置成功" : json.getMsg());
    }
}
