/*
 * Runs the withdrawal screen, which sends the user's balance to a bound account after SMS and
 * pay-password checks. onCreate wires the views, restores any SMS countdown still running from an
 * earlier visit, and calls loadData to fetch the first bound card. The withdraw button runs
 * verifyParams first, then opens PayPasswordDialog; only that dialog's callback calls postParams,
 * and a successful reply shows a hint dialog that closes the screen. The countdown's remaining
 * seconds pass from MyCountDownTimer through the field second into ACache in onDestroy, and are
 * read back on the next onCreate.
 */
package com.galverex.unicorn.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.galverex.unicorn.dialog.HintDialog;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.dialog.PayPasswordDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.ACache;
import com.galverex.unicorn.tool.MoneyInputFilter;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity {

    private static final String TAG = "WithdrawActivity";

    private Context mContext;

    private TextView tvHint;
    private EditText etVerifyCode;
    private TextView sendVerifyCode;
    private TextView tvAliPayAccount;
    private TextView tvRealName;
    private EditText etMoney;
    private TextView tvTotalMoney;
    private Button btnAllMoney;
    private Button btnWithdraw;
    private TextView actionRecord;

    /**
     * Set only by loadData from the first returned card. verifyParams rejects an empty value, so
     * no withdrawal can be submitted until that request has succeeded.
     */
    private String aliPayAccount;
    /**
     * money and verifyCode are captured by verifyParams when the button is clicked. postParams
     * sends these captured values, not the current text in the fields.
     */
    private String money;
    private String verifyCode;
    private String payPassword;
    /**
     * String form of User.amount, taken once in onCreate and never refreshed. verifyParams parses
     * it as a double to get the upper limit.
     */
    private String totalMoney = "";  // 总额

    // 保存验证码状态
    private ACache mCache;
    /**
     * Grows with each tap during one activity instance, so each wait is longer than the last:
     * first tap 60 s, second 120 s, third 180 s. A new instance starts again from zero.
     */
    private int sendCount = 0;
    private MyCountDownTimer downTimer;
    /**
     * Remaining whole seconds from the last tick, kept as text. It starts at "0" so that onDestroy
     * can parse it even if the timer has not ticked yet.
     */
    private String second = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        // Must run before ACache.get, because initial is what sets mContext.
        initial();

        mCache = ACache.get(mContext);

        tvHint = findViewById(R.id.lbl_hint_code);
        etVerifyCode = findViewById(R.id.et_verifyCode);
        sendVerifyCode = findViewById(R.id.action_send_verify_code);

        tvAliPayAccount = findViewById(R.id.tv_aliPayAccount);
        tvRealName = findViewById(R.id.tv_realName);

        etMoney = findViewById(R.id.et_money);
        tvTotalMoney = findViewById(R.id.tv_totalMoney);

        btnAllMoney = findViewById(R.id.btn_allMoney);
        btnWithdraw = findViewById(R.id.btn_withdraw);

        actionRecord = findViewById(R.id.action_record);

        // 限制金额输入
        InputFilter[] filters = {new MoneyInputFilter()};
        etMoney.setFilters(filters);

        // 监听验证码输入
        etVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Checks length only; for example, four characters enable the button and deleting
                // back to three disables it. verifyParams still runs the full check on submit.
                if (s.length() > 3) {
                    btnWithdraw.setFocusable(true);
                    btnWithdraw.setEnabled(true);
                    btnWithdraw.setClickable(true);
                    btnWithdraw.setBackgroundResource(R.drawable.btn_selector);
                } else {
                    btnWithdraw.setFocusable(false);
                    btnWithdraw.setEnabled(false);
                    btnWithdraw.setClickable(false);
                    btnWithdraw.setBackgroundResource(R.drawable.btn_selector_11);
                }
            }
        });

        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isMobilePhoneValid(User.phone)) {
                    ToastUtils.showCenter("手机号码不正确");
                } else {
                    // The timer starts before the SMS request, so the send button stays disabled
                    // for the whole countdown even if sendSMS then fails.
                    sendCount += 1;
                    downTimer = new MyCountDownTimer(60 * 1000 * sendCount, 1000);
                    downTimer.start();
                    sendSMS();
                }
            }
        });

        btnAllMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserts the full balance using the default string form of User.amount, not the
                // two-decimal format shown in tvTotalMoney.
                etMoney.setText(String.format("%s", User.amount));
            }
        });

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyParams()) {
                    // 先输入支付密码，输完后由对话框回调提交（postParams）
                    showInputPayPwdDialog();
                }
            }
        });

        actionRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithdrawActivity.this, WithdrawRecordActivity.class));
            }
        });



        // 初始化金额
        totalMoney = String.valueOf(User.amount);
        // Always prints two decimals, for example 12.5 becomes "12.50"; the 2 sets only a minimum
        // width.
        tvTotalMoney.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%2.2f", User.amount));

        // 初始化提示文字
        tvHint.setText(String.format("短信验证码接收手机号：%s", StringUtils.hideMobilePhone4(User.phone)));

        // 恢复秒表计时
        String savedSecond = mCache.getAsString("second3");
        // Resumes the wait minus the time spent away. For example, saved "45" and stopped 10 s ago
        // gives diff 10 and a 35000 ms timer. When nothing is stored, no timer is created.
        if (savedSecond != null) {
            long stop = Long.parseLong(mCache.getAsString("secondStop3"));
            long curMillis = System.currentTimeMillis();
            // Integer division drops partial seconds, so 9.8 s away counts as 9.
            int diff = Integer.parseInt(String.valueOf((curMillis - stop) / 1000));
            int millis = ((Integer.parseInt(savedSecond)) - diff) * 1000;

            downTimer = new MyCountDownTimer(millis, 1000);
            downTimer.start();
        }

        //加载数据
        LoadingDialog.newInstance().show(mContext);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downTimer != null) {
            downTimer.cancel();
            // Saves only when at least 20 seconds remain, so a 15-second remainder is dropped and
            // the send button is active on return. The same seconds value is also passed as the
            // third argument of each cache put.
            if (Integer.parseInt(second) >= 20 ) {
                mCache.put("second3", second, Integer.parseInt(second));
                mCache.put("secondStop3", String.valueOf(System.currentTimeMillis()), Integer.parseInt(second));
            }
        }
        LoadingDialog.newInstance().distroy();
    }

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("提现");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 验证参数，验证是否成功
     */
    private boolean verifyParams() {
        boolean isOk = false;

        // Checks run in a fixed order (account, amount format, positive amount, balance limit,
        // code). The first failure shows its toast and returns false.
        if (TextUtils.isEmpty(aliPayAccount)) {
            ToastUtils.showCenter("提现账号不能为空");
        } else {

            money = etMoney.getText().toString().trim();

            if (!StringUtils.isMoneyValid(money)) {
                ToastUtils.showCenter("请输入提现金额");
            } else {

                if (Double.parseDouble(money) <= 0) {
                    ToastUtils.showCenter("提现金额必须大于零");
                } else {

                    // Compares against the balance captured in onCreate. For example, with
                    // totalMoney "100.0", entering "100.01" is rejected and "100" passes.
                    if (Double.parseDouble(money) > Double.parseDouble(totalMoney)) {
                        ToastUtils.showCenter("提现金额不能大于余额：" + totalMoney);
                    } else {
                        verifyCode = etVerifyCode.getText().toString().trim();

                        if (!StringUtils.isVerifyCodeValid(verifyCode)) {
                            ToastUtils.showCenter("请输入验证码");
                        } else {
                            isOk = true;
                        }
                    }
                }
            }
        }

        return isOk;
    }


    /**
     * 弹出输入支付密码框
     */
    private void showInputPayPwdDialog() {
        // The password is held only in the payPassword field, and submission happens only from
        // this dialog callback.
        PayPasswordDialog payPasswordDialog = PayPasswordDialog.newInstance();
        payPasswordDialog.setOnInputFinishListener(new PayPasswordDialog.OnInputFinishListener() {
            @Override
            public void onInputFinish(String payPwd) {
                payPassword = payPwd;
                postParams();
            }
        });
        payPasswordDialog.show(getFragmentManager(), "PayPasswordDialog");
    }

    private void showHintDialog() {
        HintDialog hintDialog = HintDialog.newInstance("提现申请成功","申请已提交，提现金额将在一个工作日内到账，感谢您使用猫指导", "关闭");
        // Confirming the success hint closes the screen.
        hintDialog.setOnClickListener(new HintDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                finish();
            }
        });
        hintDialog.show(getFragmentManager(), "ConfirmDialog");
    }

    private void loadData() {
        // Asks for bound cards with type 2. Only the first entry's "card" and "name" fields are
        // used.
        ParameterFactory parameter = new ParameterFactory(User.session, "GetCard_list");
        parameter.putParam("type", 2);

        Api.getApiService().doPostCollect(parameter.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson resultJson = response.body();
                        Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                        if (resultJson.isSuccess()) {
                            JSONArray array = new JSONArray(resultJson.getDataJson());
                            // With no bound card, withdraw is disabled and aliPayAccount stays
                            // empty, so verifyParams would still refuse the request.
                            if (array.length() > 0) {
                                JSONObject json = array.getJSONObject(0);
                                aliPayAccount = json.optString("card");
                                tvAliPayAccount.setText(aliPayAccount);
                                tvRealName.setText(json.optString("name"));
                            } else {
                                btnWithdraw.setEnabled(false);
                                btnWithdraw.setClickable(false);
                                ToastUtils.showCenter("请先去绑定支付宝");
                            }
                        } else {
                            btnWithdraw.setEnabled(false);
                            btnWithdraw.setClickable(false);
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }
    /**
     * 发送提现短信验证码
     */
    private void sendSMS() {
        // Sends only the session and action name. A successful reply shows nothing, because the
        // countdown was already started by the caller.
        ParameterFactory parameter = new ParameterFactory(User.session, "WithdrawSMSSend");

        Api.getApiService().doPost(parameter.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson resultJson = response.body();
                        // A null body is handled separately so that getMsg is never called on it.
                        if (resultJson == null || !resultJson.isSuccess()) {
                            ToastUtils.showCenter(resultJson == null ? "系统异常" : resultJson.getMsg());
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showCenter("网络异常，请重试");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    /**
     * 提交提现申请
     */
    private void postParams() {
        LoadingDialog.newInstance().show(mContext);

        // Sends the four values set by loadData, verifyParams and the dialog callback. Call order
        // therefore matters: the button click always goes through verifyParams and then the dialog
        // before this method runs.
        ParameterFactory parameter = new ParameterFactory(User.session, "ExtractApply");
        parameter.putParam("card", aliPayAccount);
        parameter.putParam("amount", money);
        parameter.putParam("code", verifyCode);
        parameter.putParam("payPassword", payPassword);

        // This request uses doPostApp, while loadData uses doPostCollect and sendSMS uses doPost.
        Api.getApiService().doPostApp(parameter.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson resultJson = response.body();
                        if (resultJson != null && resultJson.isSuccess()) {
                            showHintDialog();
                        } else {
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        int id = item.getItemId();
        // The toolbar's up arrow, enabled in initial, simply closes the screen.
        if (id == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    /**
     * Inner class so that it can update sendVerifyCode and the outer field second. The constructor
     * disables the send button at once, even before start is called.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            sendVerifyCode.setFocusable(false);
            sendVerifyCode.setEnabled(false);
            sendVerifyCode.setClickable(false);
            sendVerifyCode.setTextColor(Color.GRAY);
            sendVerifyCode.setBackgroundResource(R.drawable.btn_dis_bg);
        }

        /* 输出为秒数{millisUntilFinished} */
        @Override
        public void onTick(long millisUntilFinished) {
            // Truncates to whole seconds, for example 59987 ms becomes "59". This last value is
            // what onDestroy saves.
            second = String.valueOf(millisUntilFinished / 1000);
            sendVerifyCode.setText(second + "s");
            sendVerifyCode.setTextColor(Color.GRAY);
        }

        /* 计时完毕时触发 */
        @Override
        public void onFinish() {
            // Turns the button back into an active resend button; sendCount keeps its value, so
            // the next wait is longer.
            sendVerifyCode.setText("重新发送");
            sendVerifyCode.setTextColor(Color.WHITE);
            sendVerifyCode.setFocusable(true);
            sendVerifyCode.setEnabled(true);
            sendVerifyCode.setClickable(true);
            sendVerifyCode.setBackgroundResource(R.drawable.btn_selector);

        }
    }
}
