package com.galverex.unicorn.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.SharedPref;
import com.galverex.unicorn.tool.SmsCountDownTimer;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 找回/重置登录密码（短信验证）
 * extra "action"："findPwd" 登录页找回（未登录，输入手机号）；"resetPwd" 设置页重置（已登录，验证码发往绑定手机）
 */
public class ResetPasswordActivity extends BaseActivity {
    private static final String TAG = "ResetPasswordActivity";
    private Context mContext;

    private EditText etUserName, etVerifyCode, etUserPwd, etConfirmPwd;
    private TextView sendVerifyCode;
    private Button btnConfirm;

    private boolean isReset;
    private String userName, verifyCode, userPwd, confirmPwd;
    private SmsCountDownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        isReset = "resetPwd".equals(getIntent().getStringExtra("action"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(isReset ? "重置密码" : "找回密码");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etUserName = (EditText) findViewById(R.id.et_userName);
        etVerifyCode = (EditText) findViewById(R.id.et_verifyCode);
        etUserPwd = (EditText) findViewById(R.id.et_userPassword);
        etConfirmPwd = (EditText) findViewById(R.id.et_userConfirmPassword);
        sendVerifyCode = (TextView) findViewById(R.id.action_send_verify_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        // 重置密码：验证码发往当前账号绑定的手机，手机号不可修改
        if (isReset) {
            etUserName.setText(StringUtils.hideMobilePhone4(User.phone));
            etUserName.setEnabled(false);
        }

        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyPhone()) {
                    downTimer = new SmsCountDownTimer(sendVerifyCode, 60000);
                    downTimer.start();
                    sendSMS();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyParams()) {
                    postParams();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean verifyPhone() {
        if (isReset) {
            if (TextUtils.isEmpty(User.phone)) {
                ToastUtils.showCenter("请先绑定手机号码");
                return false;
            }
            return true;
        }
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
    private boolean verifyParams() {
        if (!verifyPhone()) {
            return false;
        }
        verifyCode = etVerifyCode.getText().toString().trim();
        if (!StringUtils.isVerifyCodeValid(verifyCode)) {
            ToastUtils.showCenter("请输入验证码");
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
            return new ParameterFactory(User.session, code);
        }
        ParameterFactory params = new ParameterFactory(code);
        params.putParam("account", userName);
        return params;
    }

    /**
     * 发验证码
     */
    private void sendSMS() {
        ParameterFactory params = newParams("SetPasswordSMSSend");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (response.isSuccessful()) {
                        ResultJson json = response.body();
                        ToastUtils.showCenter(json.isSuccess() && TextUtils.isEmpty(json.getMsg()) ? "短信已发送成功" : json.getMsg());
                    } else {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception e) {
                    ToastUtils.showCenter("网络异常，请重试");
                    Log.e(TAG, e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    /**
     * 验证短信并设置新密码
     */
    private void postParams() {
        ParameterFactory params = newParams("SetPasswordSMSComplete");
        params.putParam("code", verifyCode);
        params.putParam("password", userPwd);

        LoadingDialog.newInstance().show(mContext);
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (response.isSuccessful()) {
                        ResultJson json = response.body();
                        Log.d(TAG, "请求返回  " + json.toJsonString(json));
                        if (json.isSuccess()) {
                            // 自动登录使用保存的密码，账号密码登录时一并更新
                            if (isReset && "login_default".equals(SharedPref.get("login_mode", ""))) {
                                SharedPref.put("pwd", userPwd);
                            }
                            ToastUtils.showCenter(TextUtils.isEmpty(json.getMsg()) ? "密码设置成功" : json.getMsg());
                            finish();
                        } else {
                            ToastUtils.showCenter(json.getMsg());
                        }
                    } else {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception e) {
                    ToastUtils.showCenter("网络异常，请重试");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downTimer != null) {
            downTimer.cancel();
        }
        LoadingDialog.newInstance().distroy();
    }
}
