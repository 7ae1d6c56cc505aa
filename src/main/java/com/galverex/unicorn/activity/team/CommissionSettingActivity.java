/*
 * Lets the user set a commission percentage for the level passed in the "level" extra, which is
 * shown as a label. Tapping confirm runs verifyParams, which stores the trimmed input in the
 * percentage field; only if the check passes does postParams send that field, so the two must run
 * in this order. A success reply closes the screen, and any failure leaves it open with a toast.
 */
package com.galverex.unicorn.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class CommissionSettingActivity extends BaseActivity {

    TextView tvLevel;
    EditText etPercentage;
    Button btnConfirm;

    /**
     * Set by verifyParams and read by postParams, so it holds the last input that was checked.
     */
    String percentage;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_setting);
        initial();
        tvLevel = findViewById(R.id.tv_level);
        etPercentage = findViewById(R.id.et_percentage);
        btnConfirm = findViewById(R.id.btn_confirm);
        String level = String.format("%s：", getIntent().getStringExtra("level"));
        tvLevel.setText(level);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The percentage is sent only after the check passes, since postParams reads the
                // field the check writes.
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
        toolbar.setTitle("佣金设置");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private boolean verifyParams() {
        // Input must pass StringUtils.isNumericValid and then parse as an int no greater than 100;
        // for example "100" passes and "150" is rejected with the same message.
        percentage = etPercentage.getText().toString().trim();
        if (!StringUtils.isNumericValid(percentage)) {
            ToastUtils.showCenter("请输入0~100的数");
            return false;
        } else if (Integer.parseInt(percentage) > 100) {
            ToastUtils.showCenter("请输入0~100的数");
            return false;
        }
        return true;
    }

    /**
     * Sends the percentage of the level from the "level" extra (CommissionSet through BackApi, as
     * CommissionSetList is read); closes on success.
     */
    private void postParams() {
        ParameterFactory params = new ParameterFactory(User.session, "CommissionSet");
        params.putParam("level", getIntent().getStringExtra("level"));
        params.putParam("percentage", percentage);
        // The dialog is shown before the request and dismissed in both callbacks.
        LoadingDialog.newInstance().show(mContext);
        Api.getApiService().doPostBack(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                // A missing body is treated like an HTTP failure and gets the network message.
                ResultJson result = response.body();
                if (!response.isSuccessful() || result == null) {
                    ToastUtils.showCenter("网络异常，请重试");
                } else if (result.isSuccess()) {
                    // An empty server message on success falls back to a fixed success text before
                    // the screen closes.
                    ToastUtils.showCenter(TextUtils.isEmpty(result.getMsg()) ? "设置成功" : result.getMsg());
                    finish();
                } else {
                    ToastUtils.showCenter(result.getMsg());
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
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.newInstance().distroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            // Items other than Home are left to the default handling.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
