/*
 * Registers a new account by phone number and password, with an optional invite code. The confirm
 * button runs verifyParams and calls postParams only if it passes. verifyParams fills the
 * userName, userPwd and inviteCode fields that postParams then reads, so it must run first.
 * postParams sends a "RegisterSMSSend" request while a loading dialog is shown. On success it
 * opens RegisterTwoActivity with the account and closes this screen. Every response path dismisses
 * the dialog, and onDestroy calls distroy on it.
 */
package com.galverex.unicorn.activity.user;

import android.content.Context;
import android.content.Intent;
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
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户注册
 */

public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";
    private Context mContext;

    private EditText etUserName, etUserPwd, etConfirmPwd, etInviteCode;
    private Button btnConfirm;
    private TextView actionLogin;

    /**
     * Set by verifyParams from the trimmed inputs and read later by postParams and its callback;
     * they hold the values from the last validation.
     */
    private String userName, userPwd, confirmPwd, inviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("注册");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etUserName = findViewById(R.id.et_userName);
        etUserPwd = findViewById(R.id.et_userPassword);
        etConfirmPwd = findViewById(R.id.et_userConfirmPassword);
        etInviteCode = findViewById(R.id.et_inviteCode);
        btnConfirm = findViewById(R.id.btn_confirm);
        actionLogin = findViewById(R.id.action_login);
        // Nothing is sent unless every field check passes, and each failed check shows its own
        // toast.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyParams()) {
                    postParams();
                }
            }
        });
        // The link back to login just closes this screen, returning to whatever started it.
        actionLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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


    /**
     * 验证注册参数
     *
     * @return true 验证通过
     */
    private boolean verifyParams() {
        // Checks run in order phone, password, confirmation, and each is read only after the one
        // before passes. Only the first failure is reported, and isPass becomes true only on the
        // innermost branch.
        boolean isPass = false;
        userName = etUserName.getText().toString().trim();
        // Needs exactly 11 characters that StringUtils.isNumericValid accepts; a 10-digit input
        // fails here before the password is even read.
        if (StringUtils.isNumericValid(userName) && userName.length() == 11) {
            userPwd = etUserPwd.getText().toString().trim();
            // The length rule in the toast message is enforced, if at all, by
            // StringUtils.isLoginPwdValid.
            if (!StringUtils.isLoginPwdValid(userPwd)) {
                ToastUtils.showCenter("请输入6位至12位长度的密码");
            } else {
                confirmPwd = etConfirmPwd.getText().toString().trim();
                // Both values are trimmed, so "abc123 " and "abc123" count as equal.
                if (!userPwd.equals(confirmPwd)) {
                    ToastUtils.showCenter("两次输入的密码不一样");
                } else {
                    inviteCode = etInviteCode.getText().toString().trim();
                    // An empty invite code is stored as null rather than "", so it is optional.
                    if (TextUtils.isEmpty(inviteCode)) {
                        inviteCode = null;
                    }
                    isPass = true;
                }
            }
        } else {
            ToastUtils.showCenter("手机号码不正确");
        }
        return isPass;
    }


    private void postParams() {
        ParameterFactory params = new ParameterFactory("RegisterSMSSend");
        // "data" is always sent as an empty string and "type" as the number 0, alongside the
        // validated fields.
        params.putParam("data", "");
        params.putParam("invitation", inviteCode);
        params.putParam("account", userName);
        params.putParam("password", userPwd);
        params.putParam("type", 0);

        // Shown before enqueue and dismissed at the top of both callbacks, so it closes whatever
        // the outcome.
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
                            // The validated phone number goes to the second step as the "account"
                            // extra. finish() removes this screen, so back does not return to it.
                            Intent intent = new Intent(mContext, RegisterTwoActivity.class);
                            intent.putExtra("account", userName);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showCenter(json.getMsg());
                        }
                    } else {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception e) {
                    // Covers a null body (json.toJsonString throws) and any other error in
                    // handling the response.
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
        // Called after super.onDestroy so the loading dialog does not outlive this activity.
        LoadingDialog.newInstance().distroy();
    }
}
