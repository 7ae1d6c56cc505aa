/*
 * Links a WeChat profile to a phone number as the first step of WeChat-based registration.
 * onCreate expects a WeChatUserInfo under the "bean" extra and closes with a toast if it is
 * absent. The confirm button runs verifyParams, which fills userName and inviteCode, then
 * postParams. postParams sends an "OAuthSMSSend" request carrying the phone, the invite code and
 * the profile's nickname, sex, photo URL, unionid and openid. On success it opens
 * RegisterTwoByWeChatActivity with the openid and finishes. A loading dialog spans the request,
 * and onDestroy calls distroy on it.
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

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.model.WeChatUserInfo;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 使用微信进行注册
 */

public class RegisterByWeChatActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";
    private Context mContext;

    private EditText etUserName, etInviteCode;
    private Button btnConfirm;

    private String userName, inviteCode;

    /**
     * The WeChat profile from the launching intent; postParams and its callback read it for the
     * request fields and the next screen's openid.
     */
    private WeChatUserInfo bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_by_wechat);
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("绑定手机");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etUserName = findViewById(R.id.et_userName);
        etInviteCode = findViewById(R.id.et_inviteCode);
        btnConfirm = findViewById(R.id.btn_confirm);
        // The listener is attached before the "bean" extra is checked, so it exists even on the
        // path that then finishes.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyParams()) {
                    postParams();
                }
            }
        });

        // The extra must be a WeChatUserInfo; any other Serializable makes the cast throw.
        Serializable obj = getIntent().getSerializableExtra("bean");
        if (obj != null) {
            bean = (WeChatUserInfo) obj;
        } else {
            ToastUtils.showCenter("操作失败，请重新授权");
            // finish() only schedules closing, so onCreate still returns normally after the toast.
            finish();
        }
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
        boolean isPass = false;
        userName = etUserName.getText().toString().trim();
        // Any 11 non-blank characters pass, for example "12345678901"; the content is not checked
        // for digits.
        if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
            inviteCode = etInviteCode.getText().toString().trim();
            // An empty invite code becomes null so the field is optional.
            if (TextUtils.isEmpty(inviteCode)) {
                inviteCode = null;
            }
            isPass = true;
        } else {
            ToastUtils.showCenter("手机号码不正确！");
        }
        return isPass;
    }


    private void postParams() {
        // Unlike password registration, no password is sent; the profile fields identify the user.
        ParameterFactory params = new ParameterFactory("OAuthSMSSend");
        params.putParam("invitation", inviteCode);
        params.putParam("nick", bean.getNickName());
        params.putParam("sex", bean.getSex());
        params.putParam("photo", bean.getHeadImgUrl());
        params.putParam("unionid", bean.getUnionid());
        // The type is the fixed string "WeChatAndroid", while "account" carries the phone number
        // just validated.
        params.putParam("type", "WeChatAndroid");
        params.putParam("account", userName);
        params.putParam("openid", bean.getOpenId());

        // Shown before enqueue and dismissed at the start of both callbacks.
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
                            // Only the openid is forwarded to the second step, not the phone
                            // number or invite code.
                            Intent intent = new Intent(mContext, RegisterTwoByWeChatActivity.class);
                            intent.putExtra("openid", bean.getOpenId());
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showCenter(json.getMsg());
                        }
                    } else {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception e) {
                    // A null body or any error in handling the response lands here and shows the
                    // retry toast.
                    ToastUtils.showCenter("网络异常，请重试");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                // A network failure leaves the inputs in place so the user can press confirm
                // again.
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loading dialog after the activity is torn down.
        LoadingDialog.newInstance().distroy();
    }
}
