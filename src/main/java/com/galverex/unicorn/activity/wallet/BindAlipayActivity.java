/*
 * Screen for binding one Alipay account to the logged-in user, and for unbinding it. On start it
 * restores any saved countdown and calls loadData, which shows the first bound account or hides
 * that row. The send-code button checks that a phone is bound, validates the name and account,
 * starts a countdown and calls sendSMS. Confirm runs verifyParams and then bindAliPay, and tapping
 * the bound account opens a sheet that calls unbindAliPay; both success paths call loadData again.
 * The countdown's remaining seconds are kept in ACache by onDestroy and read back by onCreate.
 */
package com.galverex.unicorn.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.BindPhoneActivity;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.ACache;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindAlipayActivity extends BaseActivity {

    private static final String TAG = "BindAlipayActivity";
    /**
     * Set in initial(), so it is null until that call; every later use of it depends on initial()
     * running first.
     */
    private Context mContext;

    /**
     * Holds the countdown state under keys "second2" and "secondStop2" between instances of this
     * screen.
     */
    private ACache mCache;

    private RelativeLayout aliPayLayout;
    private TextView tvAliPayAccount;
    private TextView tvNickName;

    private EditText etRealName;
    private EditText etAliPayAccount;
    private EditText etVerifyCode;

    private TextView sendVerifyCode;
    private Button btnConfirm;

    private TextView tvHint;
    private TextView tvPhone;

    /**
     * Filled by validation, either in the send-code listener or in verifyParams. bindAliPay reads
     * these fields rather than the views, so verifyParams must run before it.
     */
    private String realName;
    private String aliPayAccount;
    private String verifyCode;

    private MyCountDownTimer downTimer;
    /**
     * Grows by one on each accepted send-code tap, so each wait is longer than the last. It starts
     * at 0 in every new instance of the screen.
     */
    private int sendCount = 0;
    /**
     * Last remaining-seconds text written by onTick and read by onDestroy. It starts as "0", so a
     * timer that never ticked saves nothing.
     */
    private String second= "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay);

        // 初始化
        initial();

        // Relies on initial() above having already assigned mContext.
        mCache = ACache.get(mContext);
        aliPayLayout = findViewById(R.id.alipayLayout);
        tvAliPayAccount = findViewById(R.id.tv_alipay);
        tvNickName = findViewById(R.id.tv_nickName);

        etRealName = findViewById(R.id.et_realName);
        etAliPayAccount = findViewById(R.id.et_alipay_account);
        etVerifyCode = findViewById(R.id.et_verifyCode);

    // 发送验证码
        sendVerifyCode = findViewById(R.id.action_send_verify_code);
        tvHint = findViewById(R.id.lbl_hint_code);
        tvPhone = findViewById(R.id.lbl_hint_phone);
        btnConfirm = findViewById(R.id.btn_confirm);

    // 点击发送验证码
        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /// 1.先判断有没有绑定手机号
                if (TextUtils.isEmpty(User.phone)){
                    ToastUtils.showCenter("请先去绑定手机号码");
                    // The phone check comes first because the SMS is tied to the bound phone. The
                    // user returns here through onResume, which refreshes the displayed number.
                    startActivity(new Intent(mContext, BindPhoneActivity.class).putExtra("action_type","action_bind_phone"));
                }
                else {
                    //// 判断姓名是不是符合规则
                    realName = etRealName.getText().toString().trim();
                    // The same name and account checks run again in verifyParams, so a value
                    // changed after sending the code is caught before binding.
                    if (!StringUtils.isChineseValid(realName)) {
                        ToastUtils.showCenter("请输入真实姓名");
                    }
                    else{
                        // 判断支付宝账户是否合法
                        aliPayAccount = etAliPayAccount.getText().toString().trim();
                        if (!StringUtils.isAliPayAccountValid(aliPayAccount)) {
                            ToastUtils.showCenter("请输入正确的支付宝账户");
                        }
                        else{
                            // 发送验证码，限时间
                            sendCount ++;
                            // The duration is 60000 × sendCount ms with a tick every 1000 ms. For
                            // example, the third send gives 180000 ms, a 180-second wait.
                            downTimer = new MyCountDownTimer(60000 * sendCount,1000);
                            downTimer.start();

                            // 发送验证码
                            sendSMS();
                        }
                    }
                }
            }
        });
    // 点击确认提交
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On any failed check verifyParams has already shown a toast, and no dialog or
                // request follows.
                if (verifyParams()){
                    // 开始显示loading动画
                    LoadingDialog.newInstance().show(mContext);

                    bindAliPay();
                }
            }
        });
    // 点击手机号修改
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, BindPhoneActivity.class);
                // 判断绑定还是修改
                if (TextUtils.isEmpty(User.phone)){
                    // BindPhoneActivity gets "action_bind_phone" when no phone is set and
                    // "action_change_phone" otherwise.
                    intent.putExtra("action_type","action_bind_phone");
                }else{
                    intent.putExtra("action_type","action_change_phone");
                }
                startActivity(intent);
            }
        });
    // 点击支付宝，弹出底部菜单--解绑
        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSheet();
            }
        });

    //计时器复位
        String savedSecond = mCache.getAsString("second2");
        // Restores a countdown saved by onDestroy. "second2" holds the seconds that were left and
        // "secondStop2" the wall-clock millis when they were saved. For example, if 45 seconds
        // were saved and the screen reopens 10 seconds later, then diffSecond is 10 and the timer
        // runs for (45 − 10) × 1000 = 35000 ms.
        if (savedSecond!=null){
            long stop = Long.parseLong(mCache.getAsString("secondStop2"));
            long curMillis = System.currentTimeMillis(); //当前的毫秒数
            // Integer division drops the part of a second, so 10.9 s elapsed counts as 10.
            int diffSecond = Integer.parseInt( String.valueOf((curMillis - stop)/1000));
            int millis = (Integer.parseInt(savedSecond)-diffSecond)*1000;
            downTimer = new MyCountDownTimer(millis,1000);
            downTimer.start();
        }

        // loadData's callbacks dismiss this dialog.
        LoadingDialog.newInstance().show(mContext);
        loadData();
    }


    /**
     * 初始化界面
     */
    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);

        // 为toolbar添加返回按钮
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar, so the action bar takes it from the
        // toolbar.
        toolbar.setTitle("登记支付宝");
        setSupportActionBar(toolbar);

        // 获取actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow sends android.R.id.home, which onOptionsItemSelected handles by
            // finishing.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Builds a bottom sheet with a cancel button and one other button, the unbind button. Because
     * there is only one other button, onOtherButtonClick ignores the index and always unbinds.
     */
    private void showSheet() {
        //创建
        ActionSheet.createBuilder(mContext, getSupportFragmentManager())
                //设置取消按钮
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("解绑支付宝账号")
                .setCancelableOnTouchOutside(true)
                //设置监听
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // 开始显示loading动画
                        LoadingDialog.newInstance().show(mContext);
                        // unbindAliPay dismisses the dialog shown above. It sends the account text
                        // currently displayed, which comes from the last loadData.
                        unbindAliPay();
                    }
                }).show();
        setTheme(R.style.ActionSheetStyleiOS7);
    }

    /**
     * 参数验证
     */
    private boolean verifyParams() {
        // Checks the name, then the account, then the code, and stops at the first failure with
        // its own toast. As it goes it stores the trimmed values in the fields. It returns true
        // only when all three pass.
        boolean result = false;

        //// 判断姓名是不是符合规则
        realName = etRealName.getText().toString().trim();
        if (!StringUtils.isChineseValid(realName)) {
            ToastUtils.showCenter("请输入真实姓名");
            return false;
        }
        else{
            // 判断支付宝账户是否合法
            aliPayAccount = etAliPayAccount.getText().toString().trim();
            if (!StringUtils.isAliPayAccountValid(aliPayAccount)) {
                ToastUtils.showCenter("请输入支付宝账户");
                return false;
            }
            else {
                // 判断验证码是否合法
                verifyCode = etVerifyCode.getText().toString().trim();
                if (!StringUtils.isVerifyCodeValid(verifyCode)) {
                    ToastUtils.showCenter("请输入验证码");
                    return false;
                } else {
                    result = true;
                }
            }

        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs after onCreate and again on return from BindPhoneActivity, so the phone shown
        // reflects any change made there.
        tvHint.setText("短信验证码接收手机号：");
        // Shows User.phone as formatted by StringUtils.hideMobilePhone4.
        tvPhone.setText(StringUtils.hideMobilePhone4(User.phone));
    }


    /**
     * 发验证码
     */
    private void sendSMS() {

        // The request carries only the session and the action name; neither the phone nor the
        // account is sent. On success it shows the server message, or a default text when that
        // message is empty.
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetAliPayAccountSMSSend");
        Call<ResultJson> call = Api.getApiService().doPostCollect(parameterFactory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {

                    if(response.isSuccessful()) {

                        ResultJson result = response.body();

                        if (result != null && result.isSuccess()) {
                            if (TextUtils.isEmpty(result.getMsg())) {
                                ToastUtils.showCenter("短信已发送成功");
                            }
                            else {
                                ToastUtils.showCenter(result.getMsg());
                            }
                        } else {
                            // A null body gives "系统异常"; otherwise the server's message is shown.
                            ToastUtils.showCenter((result == null) ? "系统异常" : result.getMsg());
                        }
                    }
                    else {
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
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    /**
     * 绑定支付宝账户
     */
    private void bindAliPay() {
        // Uses the fields set by verifyParams. The type "2" matches the type loadData filters on.
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "AddCard");
        parameterFactory.putParam("name", realName);
        parameterFactory.putParam("card", aliPayAccount);
        parameterFactory.putParam("type", "2");
        parameterFactory.putParam("code", verifyCode);

        Call<ResultJson> call = Api.getApiService().doPostCollect(parameterFactory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {

                // 关闭loading动画
                LoadingDialog.newInstance().dismiss();
                try {
                    if(response.isSuccessful()) {
                        ResultJson result = response.body();
                        // Any exception while handling the result, including one from a null body,
                        // ends in the catch block's toast.
                        Log.d(TAG, "请求返回  " + result.toJsonString(result));

                        if (result.isSuccess()) {
                            // 重新获取数据
                            loadData();

                            if (TextUtils.isEmpty(result.getMsg())) {
                                ToastUtils.showCenter("支付宝设置成功");
                                // The screen closes only when the server reports success with an
                                // empty message. A non-empty message is shown as a toast and the
                                // screen stays open.
                                finish();
                            }
                            else {
                                ToastUtils.showCenter(result.getMsg());
                            }
                        } else {
                            ToastUtils.showCenter(result.getMsg());
                        }
                    }
                    else {
                        ToastUtils.showCenter("网络异常，请重试");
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
     * 解绑支付宝
     */
    private void unbindAliPay() {
        // The card value is the account text shown on screen, not an input field.
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "Delcard");
        parameterFactory.putParam("card", tvAliPayAccount.getText().toString());

        Call<ResultJson> call = Api.getApiService().doPostCollect(parameterFactory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {

                // 关闭loading动画
                LoadingDialog.newInstance().dismiss();
                try {
                    if(response.isSuccessful()) {
                        ResultJson result = response.body();
                        Log.d(TAG, "请求返回  " + result.toJsonString(result));

                        if (result.isSuccess()) {
                            // 重新获取数据
                            loadData();

                            if (TextUtils.isEmpty(result.getMsg())) {
                                ToastUtils.showCenter("支付宝解绑成功");
                            }
                            else {
                                ToastUtils.showCenter(result.getMsg());
                            }
                        } else {
                            ToastUtils.showCenter(result.getMsg());
                        }
                    }
                    else {
                        ToastUtils.showCenter("网络异常，请重试");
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
     * 获取已绑定的支付宝
     */
    private void loadData() {
        // Only the first returned card is displayed. Here the type goes in as an int, while
        // bindAliPay passes the string "2".
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "GetCard_list");
        parameterFactory.putParam("type", 2);

        Call<ResultJson> call = Api.getApiService().doPostCollect(parameterFactory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {

                // 关闭loading动画
                LoadingDialog.newInstance().dismiss();
                try {
                    if(response.isSuccessful()) {
                        ResultJson result = response.body();
                        Log.d(TAG, "请求返回  " + result.toJsonString(result));

                        if (result.isSuccess()) {

                            // The data is parsed as a JSON array. Data that is not an array throws
                            // and ends in the catch toast.
                            JSONArray cards = new JSONArray(result.getDataJson());
                            if (cards.length() > 0) {
                                // 取出第一条支付宝
                                JSONObject card = cards.getJSONObject(0);
                                aliPayLayout.setVisibility(View.VISIBLE);
                                tvAliPayAccount.setText(card.optString("card"));
                                tvNickName.setText(card.optString("name"));
                            } else {
                                // With no cards the row is hidden, which also makes the unbind
                                // sheet unreachable.
                                aliPayLayout.setVisibility(View.GONE);
                            }

                        } else {
                            ToastUtils.showCenter(result.getMsg());
                        }
                    }
                    else {
                        ToastUtils.showCenter("网络异常，请重试");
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
 * 点击事件
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;

    // Handles the up arrow enabled in initial().
    if (item.getItemId() == android.R.id.home) {
        finish();
        result = true;
    } else {
        result = super.onOptionsItemSelected(item);
    }

    return result;
}

@Override
protected void onDestroy() {
    super.onDestroy();
    // 保存剩余倒计时，下次进入时恢复
    if (downTimer != null){
        downTimer.cancel();
        if (Integer.parseInt(second) >= 20){
            // Both entries are stored with a lifetime argument equal to the remaining seconds.
            mCache.put("second2",second,Integer.parseInt(second));
            mCache.put("secondStop2",String.valueOf(System.currentTimeMillis()),Integer.parseInt(second));
        }
    }

    // Releases the shared loading dialog that the request callbacks dismiss.
    LoadingDialog.newInstance().distroy();

}
    /**
     *   验证码倒计时
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         *
         * @param millisInFuture
         *            表示以毫秒为单位 倒计时的总数
         *
         *            例如 millisInFuture=60000 表示1分钟
         * @param countDownInterval
         *            表示 间隔 毫秒
         *
         *            例如：countDownInterval = 1000 代表每1秒发送一个
         *         onTick回调
         */
        public MyCountDownTimer(long millisInFuture,
                                long countDownInterval) {
            // The button is disabled as soon as the timer is created, before start() is called, so
            // the restored timer in onCreate also locks it.
            super(millisInFuture, countDownInterval);
            sendVerifyCode.setFocusable(false);
            sendVerifyCode.setEnabled(false);
            sendVerifyCode.setClickable(false);
            sendVerifyCode.setTextColor(Color.GRAY);

        }

        @Override
        public void onFinish() {

            // Gives back the retry text and re-enables the button once the countdown ends.
            sendVerifyCode.setText("重新发送");
            sendVerifyCode.setTextColor(Color.parseColor("#FF4081"));
            sendVerifyCode.setFocusable(true);
            sendVerifyCode.setEnabled(true);
            sendVerifyCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Whole seconds, truncated. For example, 59987 ms left gives "59".
            second = String.valueOf((millisUntilFinished / 1000));
            sendVerifyCode.setText(second + "秒后可重新发送");

            SpannableString spannableString = new SpannableString(sendVerifyCode.getText());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            // The colour span covers only the digits: for "59秒后可重新发送" it covers characters 0 and
            // 1.
            spannableString.setSpan(colorSpan, 0, second.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sendVerifyCode.setText(spannableString);

        }
    }
}
