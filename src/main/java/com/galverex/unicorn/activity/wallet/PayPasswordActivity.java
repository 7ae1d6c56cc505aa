package com.galverex.unicorn.activity.wallet;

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
import com.galverex.unicorn.tool.SmsCountDownTimer;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置支付密码（6位数字，短信验证码发往绑定手机）
 * 设置页仅在 User.phone 不为空时启动
 */
public class PayPasswordActivity extends BaseActivity {
    private static final String TAG = "PayPasswordActivity";
    private Context mContext;

    private TextView tvPhone;
    private EditText etVerifyCode, etPayPwd, etConfirmPayPwd;
    private TextView sendVerifyCode;
    private Button btnConfirm;

    private String verifyCode, payPwd;
    private SmsCountDownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password);
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("设置支付密码");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etVerifyCode = (EditText) findViewById(R.id.et_verifyCode);
        etPayPwd = (EditText) findViewById(R.id.et_payPassword);
        etConfirmPayPwd = (EditText) findViewById(R.id.et_confirmPayPassword);
        sendVerifyCode = (TextView) findViewById(R.id.action_send_verify_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        tvPhone.setText(String.format("短信验证码接收手机号：%s", StringUtils.hideMobilePhone4(User.phone)));

        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downTimer = new SmsCountDownTimer(sendVerifyCode, 60000);
                downTimer.start();
                sendSMS();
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

    private boolean verifyParams() {
        verifyCode = etVerifyCode.getText().toString().trim();
        if (!StringUtils.isVerifyCodeValid(verifyCode)) {
            ToastUtils.showCenter("请输入验证码");
            return false;
        }
        payPwd = etPayPwd.getText().toString().trim();
        if (!StringUtils.isPayPwdValid(payPwd)) {
            ToastUtils.showCenter("请输入6位数字支付密码");
            return false;
        }
        if (!payPwd.equals(etConfirmPayPwd.getText().toString().trim())) {
            ToastUtils.showCenter("两次输入的密码不一样");
            return false;
        }
        return true;
    }

    /**
     * 发验证码
     */
    private void sendSMS() {
        ParameterFactory params = new ParameterFactory(User.session, "SetPayPasswordSMSSend");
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
     * 验证短信并设置支付密码
     */
    private void postParams() {
        ParameterFactory params = new ParameterFactory(User.session, "SetPayPasswordSMSComplete");
        params.putParam("code", verifyCode);
        params.putParam("password", payPwd);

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
                            User.isSetPayPwd = true;
                            ToastUtils.showCenter(TextUtils.isEmpty(json.getMsg()) ? "支付密码设置成功" : json.getMsg());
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
