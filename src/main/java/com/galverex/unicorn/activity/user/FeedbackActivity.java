/*
 * Collects feedback text, checks it, and posts it as an IssuePush request, tagging it with the
 * account when the user is logged in. verifyParams trims the input and stores it in the content
 * field, which postParams then sends. The screen closes only when the server reports success; any
 * other outcome shows a toast and leaves the text for another attempt.
 */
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

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 意见反馈
public class FeedbackActivity extends BaseActivity {

    private static final String TAG = "FeedbackActivity";

    Button btnCommit;
    EditText etContent;

    /**
     * Trimmed text written by verifyParams and read by postParams.
     */
    String content;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initial();

        etContent = findViewById(R.id.et_content);
        btnCommit =findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting only after validation ensures content holds the current, checked text.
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

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("意见反馈");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private boolean verifyParams() {
        content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showCenter("请输入反馈信息");
            return false;
        }
        // Limits apply to the trimmed length, inclusive: "hello" (5) is rejected, 6 through 200
        // characters pass.
        if (content.length() < 6 || content.length() > 200) {
            ToastUtils.showCenter("文字长度：6~200字");
            return false;
        }
        return true;
    }

    private void postParams() {
        LoadingDialog.newInstance().show(mContext);
        // Built with only the method name and no session; the account is added below instead.
        ParameterFactory params = new ParameterFactory("IssuePush");
        params.putParam("type", 0);
        params.putParam("content", content);

        // Logged-out submissions still send the account key, with a null value.
        if (User.isLogin) {
            params.putParam("account", User.account);
        } else {
            params.putParam("account", null);
        }

        Api.getApiService().doPost(params.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        LoadingDialog.newInstance().dismiss();
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }
                            ResultJson result = response.body();
                            // If the body is null, the calls here throw, and the catch below shows
                            // the generic error toast.
                            Log.d(TAG, "请求返回  " + result.toJsonString(result));
                            if (result.isSuccess()) {
                                ToastUtils.showCenter("感谢您提交的宝贵意见");
                                finish();
                            } else {
                                ToastUtils.showCenter(result.getMsg());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                            ToastUtils.showCenter("抱歉，出现异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {
                        // Transport failures dismiss the dialog and keep the screen open for a
                        // retry.
                        LoadingDialog.newInstance().dismiss();
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loading dialog when the activity is destroyed.
        LoadingDialog.newInstance().distroy();
    }
}
