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
import com.galverex.unicorn.tool.SmsCountDownTimer;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户注册（第二步）：输入短信验证码完成注册
 * 由 RegisterActivity 在 RegisterSMSSend 成功后启动，extra "account" 为注册手机号
 */
public class RegisterTwoActivity extends BaseActivity {
    private static final String TAG = "RegisterTwoActivity";
    private Context mContext;

    private TextView tvPhone;
    private EditText etVerifyCode;
    private TextView sendVerifyCode;
    private Button btnConfirm;

    private String account, verifyCode;
    private SmsCountDownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("注册");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etVerifyCode = (EditText) findViewById(R.id.et_verifyCode);
        sendVerifyCode = (TextView) findViewById(R.id.action_send_verify_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        account = getIntent().getStringExtra("account");
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showCenter("操作失败，请重新注册");
            finish();
            return;
        }
        tvPhone.setText(String.format("验证码已发送至 %s", StringUtils.hideMobilePhone4(account)));

        // 第一条短信已由上一步发送，进入即开始倒计时
        startCountDown();

        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountDown();
                sendSMSRepeat();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode = etVerifyCode.getText().toString().trim();
                if (!StringUtils.isVerifyCodeValid(verifyCode)) {
                    ToastUtils.showCenter("请输入验证码");
                } else {
                    postParams();
                }
            }
        });
    }

    private void startCountDown() {
        if (downTimer != null) {
            downTimer.cancel();
        }
        downTimer = new SmsCountDownTimer(sendVerifyCode, 60000);
        downTimer.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 重新发送验证码
     */
    private void sendSMSRepeat() {
        ParameterFactory params = new ParameterFactory("RegisterSMSRepeat");
        params.putParam("account", account);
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
     * 验证短信，完成注册；成功后回到登录页用新账号登录
     */
    private void postParams() {
        ParameterFactory params = new ParameterFactory("RegisterSMSComplete");
        params.putParam("account", account);
        params.putParam("code", verifyCode);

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
                            ToastUtils.showCenter("注册成功，请登录");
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
