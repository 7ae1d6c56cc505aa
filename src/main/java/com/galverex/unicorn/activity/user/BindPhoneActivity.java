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
import com.galverex.unicorn.tool.SmsCountDownTimer;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 绑定/更换手机号（短信验证）
 * extra "action_type"："action_bind_phone" 绑定，"action_change_phone" 更换；其他调用方不带或带 type=1，按绑定处理
 * 成功后设置 User.phone，调用方在 onResume 中重新读取
 */
public class BindPhoneActivity extends BaseActivity {
    private static final String TAG = "BindPhoneActivity";
    public static final String ACTION_BIND_PHONE = "action_bind_phone";
    public static final String ACTION_CHANGE_PHONE = "action_change_phone";

    private Context mContext;

    private TextView tvPhone;
    private EditText etPhone, etVerifyCode;
    private TextView sendVerifyCode;
    private Button btnConfirm;

    private String phone, verifyCode;
    private SmsCountDownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        boolean isChange = ACTION_CHANGE_PHONE.equals(getIntent().getStringExtra("action_type"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(isChange ? "更换手机" : "绑定手机");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etVerifyCode = (EditText) findViewById(R.id.et_verifyCode);
        sendVerifyCode = (TextView) findViewById(R.id.action_send_verify_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        if (isChange) {
            tvPhone.setText(String.format("当前手机号：%s", StringUtils.hideMobilePhone4(User.phone)));
        } else {
            tvPhone.setVisibility(View.GONE);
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
                if (verifyPhone()) {
                    verifyCode = etVerifyCode.getText().toString().trim();
                    if (!StringUtils.isVerifyCodeValid(verifyCode)) {
                        ToastUtils.showCenter("请输入验证码");
                    } else {
                        postParams();
                    }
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
        phone = etPhone.getText().toString().trim();
        if (StringUtils.isNumericValid(phone) && phone.length() == 11) {
            return true;
        }
        ToastUtils.showCenter("手机号码不正确");
        return false;
    }

    /**
     * 发验证码到新手机号
     */
    private void sendSMS() {
        ParameterFactory params = new ParameterFactory(User.session, "SetPhoneSMSSend");
        params.putParam("phone", phone);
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
     * 验证短信并绑定手机号
     */
    private void postParams() {
        ParameterFactory params = new ParameterFactory(User.session, "SetPhoneSMSComplete");
        params.putParam("phone", phone);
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
                            User.phone = phone;
                            User.sendRefreshUserBroadcast(mContext);
                            ToastUtils.showCenter(TextUtils.isEmpty(json.getMsg()) ? "手机号绑定成功" : json.getMsg());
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
