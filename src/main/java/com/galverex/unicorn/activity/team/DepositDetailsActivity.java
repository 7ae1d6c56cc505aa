/*
 * Shows the rules for getting a deposit back and lets the user apply for its return. initial reads
 * the type, gid and state extras. onCreate then sets the apply button's label and enabled state
 * from state, shows the loading dialog and calls loadData. loadData fetches AgentUpgradeRole and
 * hands the rule, developCount, developrole and deposit fields to refresh. Tapping the button
 * opens a ConfirmDialog; confirming runs doApply, which shows the loading dialog and calls
 * postApply. postApply sends AddApply with the gid and closes the screen on success. Both requests
 * send type 100, and every callback dismisses the loading dialog.
 */
package com.galverex.unicorn.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.ConfirmDialog;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DepositDetailsActivity extends BaseActivity {

    /**
     * These are the Intent extra keys read in initial(). When absent, type defaults to 1, state to
     * 2 and gid to null.
     */
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_GID = "gid";
    public static final String PARAM_STATE = "state";

    private static final String TAG = "DepositDetailsActivity";
    private Context mContext;

    private int type;
    /**
     * This is the return state passed by the caller: 2 allows applying, 3 means a return is in
     * progress and 4 means the deposit was already returned. Any other value keeps the button's
     * layout text and leaves it enabled.
     */
    private int state;
    /**
     * Sent as depositGId by postApply. It is null if the caller gave no gid extra.
     */
    private String gid;

    private TextView tvRule;
    private Button btnApply;
    private TextView tvHint;

    /**
     * Both start at these values and are overwritten by refresh once loadData succeeds. Nothing
     * else in this class changes them.
     */
    private double deposit = 0;
    private int developCount = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_details);
        // initial() must run before the state checks below, because it is what reads state from
        // the Intent. Without it, state would still be 0 and no branch would match.
        initial();

        tvRule = findViewById(R.id.tv_rule);
        btnApply = findViewById(R.id.btn_apply);
        tvHint = findViewById(R.id.tv_hint);

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showConfirmDialog();

            }
        });

        // 可申请退回
        if (state == 2) {
            btnApply.setText("申请退回保证金");
        }
        // 退回中
        else if (state == 3) {

            btnApply.setText("退回中");
            // Disabling the button keeps showConfirmDialog from being reached, so no second apply
            // can be sent while a return is already under way.
            btnApply.setEnabled(false);
            btnApply.setClickable(false);

        }
        // 已退回
        else if (state == 4) {

            btnApply.setText("已退回保证金");
            btnApply.setEnabled(false);
            btnApply.setClickable(false);
        }

        // The dialog is shown before the first request, and loadData's callbacks dismiss it.
        LoadingDialog.newInstance().show(mContext);
        loadData();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 对应的 id
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // This returns true for every item, so the superclass handler never runs here. Only home
        // has an effect.
        return true;
    }

    /**
     * 初始化
     */
    private void initial() {
        mContext = this;

        //设置沉浸式透明状态栏
        StatusBarCompat.setStatusBarColor(DepositDetailsActivity.this);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // 获取参数
        type = getIntent().getIntExtra(PARAM_TYPE, 1);
        gid = getIntent().getStringExtra(PARAM_GID);
        // Defaults to 2, so an Intent with no state shows the apply label with the button enabled.
        state = getIntent().getIntExtra(PARAM_STATE, 2);

        toolbar.setTitle("保证金详情");
        setSupportActionBar(toolbar);

        //设置左上角的返回按钮为实际的返回效果
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * rule is HTML and is rendered with Html.fromHtml; a missing rule arrives as "暂无". developRole
     * is shown in the hint as plain text and is empty when missing. count and deposit are only
     * stored in fields.
     */
    private void refresh(String rule, int count, String developRole, double deposit) {

        // 退回规则
        tvRule.setText(Html.fromHtml(rule));

        developCount = count;
        this.deposit = deposit;

        tvHint.setText(developRole);

    }

    // 显示确认 Dialog
    private void showConfirmDialog() {

        // Only the confirm callback is wired here, so doApply runs only after the user confirms.
        ConfirmDialog dialog = ConfirmDialog.newInstance("提示", "您确认要申请退回保证金吗？", "确认", mContext);
        dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                doApply();
            }
        });

        dialog.show(getFragmentManager(), "ConfirmDialog");

    }

    // 申请退回保证金
    private void doApply() {

        // The dialog shown here is dismissed in both of postApply's callbacks.
        LoadingDialog.newInstance().show(mContext);

        postApply();

    }

    /**
     * 加载数据
     */
    private void loadData() {

        ParameterFactory params = new ParameterFactory(User.session, "AgentUpgradeRole");

        // type is always sent as 100, whatever value the type field read from the Intent holds.
        params.putParam("type", 100);

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();

                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    } else if (response.body() != null
                            && response.body().isSuccess()
                            && response.body().isH()) {

                        // Data that is not a JSON object throws and lands in the catch. Each field
                        // has its own default; for example, a missing developCount arrives as 0.
                        JSONObject object = new JSONObject(response.body().getDataJson());

                        refresh(object.optString("rule", "暂无"), object.optInt("developCount", 0), object.optString("developrole", ""), object.optDouble("deposit", 0));

                    } else {
                        ToastUtils.showCenter(response.body() == null ? "系统异常" : response.body().getMsg());
                    }
                } catch (Exception e) {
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

    // 申请退回保证金
    private void postApply() {

        ParameterFactory params = new ParameterFactory(User.session, "AddApply");

        params.putParam("type", 100);
        // gid comes from the Intent and may be null.
        params.putParam("depositGId", gid);

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();

                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    } else if (response.body() != null
                            && response.body().isSuccess()
                            && response.body().isH()) {

                        // A null or empty server message falls back to "已提交申请". Either way, the
                        // screen then closes.
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            ToastUtils.showCenter("已提交申请");
                        } else {
                            ToastUtils.showCenter(response.body().getMsg());
                        }

                        // The screen closes only on a successful apply. After a failure the user
                        // stays here and can try again.
                        finish();
                    } else {
                        ToastUtils.showCenter(response.body() == null ? "系统异常" : response.body().getMsg());
                    }
                } catch (Exception e) {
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
    protected void onDestroy() {
        super.onDestroy();

        LoadingDialog.newInstance().distroy();

    }


}
