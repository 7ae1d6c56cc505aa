/*
 * Base screen for SMS-code flows: initSmsViews wires a send button and a confirm button, and
 * subclasses supply request parameters, extra checks and success handling. Send runs verifyPhone,
 * restarts the countdown on the send button and posts smsParams; confirm runs verifyParams and, if
 * it passes, posts completeParams behind a loading dialog. On a successful reply onComplete runs
 * and the screen finishes; a failed result or network error only shows a toast and leaves the
 * screen open for a retry. mContext, used by postParams and by subclasses, is set only in
 * initSmsViews.
 */
package com.galverex.unicorn.activity.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.ToolbarActivity;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.tool.SmsCountDownTimer;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 短信验证码界面的基类：发送验证码（60秒倒计时）、检查输入、提交并处理返回
 * 布局需有 et_verifyCode、action_send_verify_code、btn_confirm；子类给出各自的接口参数、检查和成功后的处理
 */
public abstract class SmsCodeActivity extends ToolbarActivity {
    /**
     * getClass() makes the log tag the concrete subclass name.
     */
    private final String TAG = getClass().getSimpleName();
    protected Context mContext;

    private EditText etVerifyCode;
    private TextView sendVerifyCode;

    /**
     * Filled by checkVerifyCode and read by subclass completeParams, so it is current only after
     * verifyParams has run.
     */
    protected String verifyCode;
    private SmsCountDownTimer downTimer;

    /**
     * 在 setContentView 之后调用：绑定验证码输入框、发送按钮和确认按钮
     */
    protected void initSmsViews() {
        mContext = this;
        etVerifyCode = findViewById(R.id.et_verifyCode);
        sendVerifyCode = findViewById(R.id.action_send_verify_code);
        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyPhone()) {
                    // The countdown starts before the request and regardless of its result.
                    startCountDown();
                    sendSMS();
                }
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyParams()) {
                    postParams();
                }
            }
        });
    }

    /**
     * 发验证码前的检查（如手机号），默认无
     */
    protected boolean verifyPhone() {
        return true;
    }

    /**
     * 提交前的检查，默认只检查验证码
     */
    protected boolean verifyParams() {
        return checkVerifyCode();
    }

    /**
     * 读取并检查验证码
     */
    protected boolean checkVerifyCode() {
        // The trimmed text is stored even when it fails the check.
        verifyCode = etVerifyCode.getText().toString().trim();
        if (!StringUtils.isVerifyCodeValid(verifyCode)) {
            ToastUtils.showCenter("请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * 发验证码的请求参数
     */
    protected abstract ParameterFactory smsParams();

    /**
     * 提交（验证短信）的请求参数
     */
    protected abstract ParameterFactory completeParams();

    /**
     * 提交成功后的处理，之后关闭界面
     */
    protected abstract void onComplete(ResultJson json);

    protected void startCountDown() {
        // Cancelling the previous timer keeps a single countdown driving the send button when a
        // code is resent.
        if (downTimer != null) {
            downTimer.cancel();
        }
        downTimer = new SmsCountDownTimer(sendVerifyCode, 60000);
        downTimer.start();
    }

    /**
     * 发验证码
     */
    private void sendSMS() {
        Api.getApiService().doPost(smsParams().getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (response.isSuccessful()) {
                        ResultJson json = response.body();
                        // A success without a message shows a default text; otherwise the server
                        // message is shown, for success and failure alike.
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
     * 验证短信并提交
     */
    private void postParams() {
        ParameterFactory params = completeParams();

        LoadingDialog.newInstance().show(mContext);
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Dismissed first so the dialog closes whichever branch below runs, including the
                // exception path.
                LoadingDialog.newInstance().dismiss();
                try {
                    if (response.isSuccessful()) {
                        ResultJson json = response.body();
                        Log.d(TAG, "请求返回  " + json.toJsonString(json));
                        if (json.isSuccess()) {
                            // onComplete runs before finish on every successful reply; an
                            // unsuccessful result keeps the screen open with the server message.
                            onComplete(json);
                            finish();
                        } else {
                            ToastUtils.showCenter(json.getMsg());
                        }
                    } else {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply is shown as a network error and
                    // logged.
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
        // Cancelling stops the countdown from ticking after the screen is destroyed.
        if (downTimer != null) {
            downTimer.cancel();
        }
        LoadingDialog.newInstance().distroy();
    }
}
