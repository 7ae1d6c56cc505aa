/*
 * Lets the user look up an order by its number. onCreate sets up the toolbar and the find button,
 * whose click runs verifyParams and, only if that passes, postParams. verifyParams stores the
 * trimmed input in orderNumber, which postParams sends as the orderNum parameter of a
 * SeekBackOrder request while a loading dialog is shown. The reply is reported only through
 * centered toasts; the screen itself does not change, and the up arrow closes it.
 */
package com.galverex.unicorn.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.galverex.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * find order by orderNumber
 */

public class FindOrderActivity extends BaseActivity {

    private Context mContext;
    private static final String TAG = "FindOrderActivity";
    private EditText etOrderNumber;
    private Button btnFind;
    /**
     * Written by verifyParams and read by postParams, so a click must validate first for the
     * current text to be sent.
     */
    private String orderNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_order);

        initial();

        etOrderNumber = findViewById(R.id.et_order_number);

        btnFind = findViewById(R.id.btn_find);
        btnFind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (verifyParams()) {
                    postParams();
                }
            }
        });
    }

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("找回订单");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private boolean verifyParams() {
        boolean isValid = true;
        // The field is overwritten even when the check below fails; a rejected value is simply
        // never posted.
        orderNumber = etOrderNumber.getText().toString().trim();
        // Input that StringUtils.isNumericValid rejects shows a prompt and returns false, so the
        // click makes no request.
        if (!StringUtils.isNumericValid(orderNumber)) {
            ToastUtils.showCenter("请输入订单号！");
            isValid = false;
        }
        return isValid;
    }

    private void postParams() {
        LoadingDialog.newInstance().show(mContext);
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SeekBackOrder");
        parameterFactory.putParam("orderNum", orderNumber);

        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @Nullable Response<ResultJson> response) {
                // The dialog is dismissed before anything else, so it closes on every path below,
                // including the early return and the catch.
                LoadingDialog.newInstance().dismiss();
                try {
                    // An HTTP error status gets the same network-error toast as onFailure.
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    // A null body makes the isSuccess call below throw, which the catch turns into
                    // the generic error toast.
                    ResultJson resultJson = response.body();
                    if (resultJson.isSuccess()) {
                        // On success the server message is preferred, and an empty one falls back
                        // to a fixed success text.
                        if (TextUtils.isEmpty(resultJson.getMsg())) {
                            ToastUtils.showCenter("操作成功");
                        } else {
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                    } else {
                        // On a failed result the server message is shown as it is.
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(@Nullable Call<ResultJson> call, @Nullable Throwable t) {
                // Transport or conversion failures close the dialog and show the network-error
                // toast.
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initial arrives as android.R.id.home and just finishes the
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls distroy on the loading dialog after the superclass teardown, since the screen that
        // showed it is closing.
        LoadingDialog.newInstance().distroy();
    }
}
