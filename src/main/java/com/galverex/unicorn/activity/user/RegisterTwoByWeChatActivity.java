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
 * 使用微信进行注册（第二步）：输入短信验证码，绑定手机并登录
 * 由 RegisterByWeChatActivity 在 OAuthSMSSend 成功后启动，extra "openid" 为微信 openid
 */
public class RegisterTwoByWeChatActivity extends BaseActivity {
    private static final String TAG = "RegisterTwoByWeChat";
    private Context mContext;

    private EditText etVerifyCode;
    private TextView sendVerifyCode;
    private Button btnConfirm;

    private String openid, verifyCode;
    private SmsCountDownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two_by_wechat);
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("绑定手机");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etVerifyCode = (EditText) findViewById(R.id.et_verifyCode);
        sendVerifyCode = (TextView) findViewById(R.id.action_send_verify_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        openid = getIntent().getStringExtra("openid");
        if (TextUtils.isEmpty(openid)) {
            ToastUtils.showCenter("操作失败，请重新授权");
            finish();
            return;
        }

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
        ParameterFactory params = new ParameterFactory("OAuthRegisterSMSRepeat");
        params.putParam("openid", openid);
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
     * 验证短信，绑定成功即以微信方式登录（用户资料由“我的”页在返回时加载）
     */
    private void postParams() {
        ParameterFactory params = new ParameterFactory("OAuthSMSComplete");
        params.putParam("openid", openid);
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
                            SharedPref.put("login_mode", "login_WeChat");
                            User.session = json.getData();
                            User.isLogin = true;
                            SharedPref.put("token", User.session);
                            SharedPref.put("auto_login", true);
                            User.sendRefreshUserBroadcast(mContext);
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
