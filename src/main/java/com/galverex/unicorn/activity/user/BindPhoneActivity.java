/*
 * Supplies the phone-specific parts of the SMS code flow in SmsCodeActivity: phone validation, the
 * send and complete request parameters, and the completion handling. phone is captured from the
 * input each time verifyPhone runs, and both parameter builders send that captured value.
 * Completion stores the new number in User and broadcasts a user refresh.
 */
package com.galverex.unicorn.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

/**
 * 绑定/更换手机号（短信验证）
 * extra "action_type"："action_bind_phone" 绑定，"action_change_phone" 更换；其他调用方不带或带 type=1，按绑定处理
 * 成功后设置 User.phone，调用方在 onResume 中重新读取
 */
public class BindPhoneActivity extends SmsCodeActivity {
    public static final String ACTION_BIND_PHONE = "action_bind_phone";
    public static final String ACTION_CHANGE_PHONE = "action_change_phone";

    private EditText etPhone;

    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Only the exact "action_change_phone" string selects change mode. Any other value or no
        // extra is treated as binding.
        boolean isChange = ACTION_CHANGE_PHONE.equals(getIntent().getStringExtra("action_type"));
        initToolbar(isChange ? "更换手机" : "绑定手机");
        initSmsViews();
        TextView tvPhone = findViewById(R.id.tv_phone);
        etPhone = findViewById(R.id.et_phone);

        if (isChange) {
            // In change mode the current number is shown masked by hideMobilePhone4.
            tvPhone.setText(String.format("当前手机号：%s", StringUtils.hideMobilePhone4(User.phone)));
        } else {
            tvPhone.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean verifyPhone() {
        // The phone is saved as a side effect, so smsParams and completeParams use the number from
        // the latest check.
        phone = etPhone.getText().toString().trim();
        // Accepted only if the input passes isNumericValid and has exactly 11 characters.
        if (StringUtils.isNumericValid(phone) && phone.length() == 11) {
            return true;
        }
        ToastUtils.showCenter("手机号码不正确");
        return false;
    }

    @Override
    protected boolean verifyParams() {
        // The code is checked only after the phone passes, and this call also refreshes phone
        // before completeParams reads it.
        return verifyPhone() && checkVerifyCode();
    }

    /**
     * 发验证码到新手机号
     */
    @Override
    protected ParameterFactory smsParams() {
        ParameterFactory params = new ParameterFactory(User.session, "SetPhoneSMSSend");
        params.putParam("phone", phone);
        return params;
    }

    /**
     * 验证短信并绑定手机号
     */
    @Override
    protected ParameterFactory completeParams() {
        ParameterFactory params = new ParameterFactory(User.session, "SetPhoneSMSComplete");
        params.putParam("phone", phone);
        params.putParam("code", verifyCode);
        return params;
    }

    @Override
    protected void onComplete(ResultJson json) {
        // The number is updated locally before the broadcast, so receivers read the new value.
        User.phone = phone;
        User.sendRefreshUserBroadcast(mContext);
        ToastUtils.showCenter(TextUtils.isEmpty(json.getMsg()) ? "手机号绑定成功" : json.getMsg());
    }
}
