/*
 * Shows the upgrade rule and current progress for the level in the type extra, and lets the user
 * apply for it. initial reads type first, because the title, the button label, the click branch
 * and both requests depend on it. loadData sends the session and type, and on a successful
 * response with the H flag parses the data JSON into refresh, which fills the rule text, hint and
 * condition rows. Confirming the dialog calls postApply, which closes the screen on success. Each
 * request is preceded by a LoadingDialog show, and every response and failure path dismisses it.
 */
package com.galverex.unicorn.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.TeamLevelAdapter;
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Function:升级规则（服务商 11 / 运营商 12 / 运营中心 13），由 BusinessActivity 以 int extra type 启动。
 * 规则来自 AgentUpgradeRole{type}；11、12 确认后直接 AddApply{type}，13 需先选地区，转到 AgentApplyActivity。
 */
public class UpgradeRuleActivity extends BaseActivity {

    /**
     * When the extra is absent, initial falls back to 11.
     */
    public static final String PARAM_TYPE = "type";

    private Context mContext;
    private int type;

    private TextView tvRule;
    private TextView tvHint;
    private Button btnApply;
    private TeamLevelAdapter adapter;
    /**
     * 升级条件（已直推人数、保证金），每行一条；是否达标见 tv_hint。
     */
    private List<String> conditionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_rule);
        // initial must come first, because it sets mContext for the adapter and type for the
        // button below.
        initial();

        tvRule = findViewById(R.id.tv_rule);
        tvHint = findViewById(R.id.tv_hint);
        btnApply = findViewById(R.id.btn_apply);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter = new TeamLevelAdapter(conditionList, mContext);
        recyclerView.setAdapter(adapter);

        btnApply.setText(type == 13 ? "选择地区申请" : "立即申请");
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 13) {
                    // 运营中心按地区申请
                    startActivity(new Intent(mContext, AgentApplyActivity.class));
                } else {
                    showConfirmDialog();
                }
            }
        });

        // The loading dialog shows before the request, and both onResponse and onFailure dismiss
        // it.
        LoadingDialog.newInstance().show(mContext);
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This returns true for every item, so super never handles a menu item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(UpgradeRuleActivity.this);
        // Values other than 12 and 13 get the default title, but type keeps the value it was given
        // and is sent to the server unchanged.
        type = getIntent().getIntExtra(PARAM_TYPE, 11);

        Toolbar toolbar = findViewById(R.id.toolbar);
        switch (type) {
            case 12:
                toolbar.setTitle("升级运营商");
                break;
            case 13:
                toolbar.setTitle("申请运营中心");
                break;
            default:
                toolbar.setTitle("升级服务商");
                break;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The rule is rendered as HTML. The pushed-count row is always present, and the deposit row is
     * added only when deposit > 0. For example, developCount 3 and deposit 500 give two rows, the
     * second showing 500.00.
     */
    private void refresh(String rule, int developCount, String developRole, double deposit) {
        tvRule.setText(Html.fromHtml(rule));
        tvHint.setText(developRole);
        conditionList.clear();
        conditionList.add(String.format("已直推人数：%d", developCount));
        if (deposit > 0) {
            conditionList.add(String.format("保证金：\u00A5%.2f", deposit));
        }
        adapter.notifyDataSetChanged();
    }

    private void showConfirmDialog() {
        // Only this dialog's confirm leads to postApply, and it shows the loading dialog before
        // sending.
        ConfirmDialog dialog = ConfirmDialog.newInstance("提示", "您确认要提交升级申请吗？", "确认", mContext);
        dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                LoadingDialog.newInstance().show(mContext);
                postApply();
            }
        });
        dialog.show(getFragmentManager(), "ConfirmDialog");
    }

    /**
     * 获取升级规则
     */
    private void loadData() {
        ParameterFactory params = new ParameterFactory(User.session, "AgentUpgradeRole");
        params.putParam("type", type);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    // There are three outcomes: an HTTP failure, a body that passes both isSuccess
                    // and isH and is parsed, or anything else, which shows the server message or a
                    // fallback. JSON errors land in the catch and show a generic toast.
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else if (response.body() != null
                            && response.body().isSuccess()
                            && response.body().isH()) {
                        JSONObject object = new JSONObject(response.body().getDataJson());
                        // Missing fields fall back to defaults. A response without deposit gets 0,
                        // so no deposit row appears.
                        refresh(object.optString("rule", "暂无"), object.optInt("developCount", 0),
                                object.optString("developrole", ""), object.optDouble("deposit", 0));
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

    /**
     * 提交升级申请（服务商/运营商）
     */
    private void postApply() {
        ParameterFactory params = new ParameterFactory(User.session, "AddApply");
        params.putParam("type", type);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else if (response.body() != null
                            && response.body().isSuccess()
                            && response.body().isH()) {
                        // An empty server message is replaced with a default toast. The screen
                        // then closes only on this success path.
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            ToastUtils.showCenter("已提交申请");
                        } else {
                            ToastUtils.showCenter(response.body().getMsg());
                        }
                        finish();
                    } else {
                        // Failures keep the screen open, so the user can confirm again.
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
        // This clears the shared loading dialog after the activity is torn down.
        LoadingDialog.newInstance().distroy();
    }
}
