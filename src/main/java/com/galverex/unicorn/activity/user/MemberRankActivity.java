/*
 * Shows the user's membership tier among three role codes, the experience still needed for the
 * next tier, and paid upgrade buttons backed by an Alipay checkout. On create it starts two loads
 * at once: tier thresholds through loadData, which then paints the screen through setInfo, and
 * upgrade fees through loadFeeData. A button click records the upgrade type and opens a price
 * dialog. Confirming requests an order, openAliPay runs the Alipay SDK on a worker thread, and
 * MyHandle brings the result back to the main thread. On success, updateSession and loadRoleInfo
 * refresh User.roleCode and re-run both loads so the screen shows the new tier.
 */
package com.galverex.unicorn.activity.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.dialog.MemberUpgradeDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.pay.alipay.PayResult;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 会员等级
 */
public class MemberRankActivity extends BaseActivity {
    private static final String TAG = "MemberRankActivity";
    /**
     * Message code MyHandle uses to recognise the payment result posted by the worker thread in
     * openAliPay.
     */
    private static final int SDK_PAY_FLAG = 1;

    private Context mContext;

    private ImageView ivFirst;      // 普通用户标志
    private ImageView ivSecond;     // 代理商标志
    private ImageView ivThird;      // 合伙人标志
    private TextView tvFirst;       // 普通用户标题
    private TextView tvSecond;       // 代理商标题
    private TextView tvThird;       // 合伙人标题
    private TextView tvExs;         // 升级条件
    private TextView tvDesc;        // 会员特权
    private Button btnUpgrade1;
    private Button btnUpgrade2;

    /**
     * Experience thresholds per tier, filled by loadData from the gradeList entries; they stay 0.0
     * until that call succeeds, which is why setInfo is only called from there.
     */
    private double firstExs;    // 普通用户经验
    private double secondExs;   // 代理商经验
    private double thirdExs;    // 合伙人经验
    /**
     * Upgrade prices from loadFeeData, keyed by the same names that type takes; each stays 0.0,
     * and the dialog would show ¥0.0, if the fee list lacks that entry.
     */
    private double memberToPartner;
    private double memberToProxy;
    private double proxyToPartner;

    /**
     * Upgrade path chosen by the last click (MemberToProxy, ProxyToPartner or MemberToPartner); it
     * is set before the dialog opens and read later by loadPayOrder when the order is requested.
     */
    private String type;
    /**
     * True until a fee list has loaded successfully; while it is true, showUpgradeDialog retries
     * the load instead of showing a dialog with unknown prices.
     */
    private boolean isLoadFee = true;

    /**
     * Created in the field initializer, so it binds to the looper of the thread that constructs
     * the activity, the main thread, which lets the payment result update views.
     */
    private MemberRankActivity.MyHandle myHandle = new MemberRankActivity.MyHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_rank);

        // initial must run before loadData because it sets mContext, which loadData passes to the
        // loading dialog.
        initial();
        ivFirst = findViewById(R.id.iv_first);
        ivSecond = findViewById(R.id.iv_second);
        ivThird = findViewById(R.id.iv_third);
        tvFirst = findViewById(R.id.tv_first);
        tvSecond = findViewById(R.id.tv_second);
        tvThird = findViewById(R.id.tv_third);
        tvExs = findViewById(R.id.tv_exs);
        tvDesc = findViewById(R.id.tv_desc);

        btnUpgrade1 = findViewById(R.id.btn_upgrade_1);
        btnUpgrade2 = findViewById(R.id.btn_upgrade_2);
        btnUpgrade1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role checks are exclusive, so at most one branch runs; for User_Partner
                // neither runs, which matches setInfo hiding this button for that role.
                if ("User_Common".equals(User.roleCode)) {
                    type = "MemberToProxy";
                    showUpgradeDialog("代理商", memberToProxy);
                }
                if ("User_Agent".equals(User.roleCode)) {
                    type = "ProxyToPartner";
                    showUpgradeDialog("合伙人", proxyToPartner);
                }
            }
        });
        btnUpgrade2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setInfo shows this button only for User_Common, so this path always means a
                // direct jump from common member to partner.
                type = "MemberToPartner";
                showUpgradeDialog("合伙人", memberToPartner);
            }
        });

        // Both requests go out together and may finish in either order; loadData's callback paints
        // the screen, and the prices are only needed once a button is pressed.
        loadData();
        loadFeeData();
    }

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        // 标题栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("会员等级");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 页面信息
     */
    private void setInfo() {
        // Reset all three indicators to the unselected state first, so a repaint after an upgrade
        // does not leave the old tier highlighted.
        ivFirst.setImageResource(R.drawable.circle_indicator_u);
        ivSecond.setImageResource(R.drawable.circle_indicator_u);
        ivThird.setImageResource(R.drawable.circle_indicator_u);
        tvFirst.setTextColor(Color.parseColor("#FE9CAA"));
        tvSecond.setTextColor(Color.parseColor("#FE9CAA"));
        tvThird.setTextColor(Color.parseColor("#FE9CAA"));

        if ("User_Common".equals(User.roleCode)) {
            ivFirst.setImageResource(R.drawable.circle_indicator_s);
            tvFirst.setTextColor(Color.parseColor("#FFFFFF"));        // #FFFFFF
            // Concatenating a double prints it in decimal form: with secondExs 1000 and
            // User.experience 250 this reads 还需经验：750.0, and a negative difference is printed as
            // it is.
            tvExs.setText("升级为代理商还需经验：" + (secondExs - User.experience));
            btnUpgrade1.setVisibility(View.VISIBLE);
            btnUpgrade2.setVisibility(View.VISIBLE);
        }
        if ("User_Agent".equals(User.roleCode)) {
            ivSecond.setImageResource(R.drawable.circle_indicator_s);
            tvSecond.setTextColor(Color.parseColor("#FFFFFF"));        // #FFFFFF
            tvExs.setText("升级为合伙人还需经验：" + (thirdExs - User.experience));
            btnUpgrade1.setVisibility(View.VISIBLE);
            // The button text is only set here; for User_Common it keeps whatever text the layout
            // defines.
            btnUpgrade1.setText("立即升合伙人");
            btnUpgrade2.setVisibility(View.GONE);
        }
        // If roleCode matches none of the three codes, for example the empty default from
        // loadRoleInfo, all indicators stay unselected and the buttons keep their previous
        // visibility.
        if ("User_Partner".equals(User.roleCode)) {
            ivThird.setImageResource(R.drawable.circle_indicator_s);
            tvThird.setTextColor(Color.parseColor("#FFFFFF"));        // #FFFFFF
            tvExs.setText("您当前级别已是最高级别");
            btnUpgrade1.setVisibility(View.GONE);
            btnUpgrade2.setVisibility(View.GONE);
        }
    }

    private void showUpgradeDialog(String grade, double price) {
        // A click before the fees have arrived only starts another fee load and shows no dialog;
        // the user has to click again once that load succeeds.
        if (isLoadFee) {
            loadFeeData();
        } else {
            // %s on a double prints Java's default form, so a price of 199 is shown as ¥199.0.
            MemberUpgradeDialog dialog = MemberUpgradeDialog.newInstance(grade, String.format("¥%s", price));
            dialog.show(getFragmentManager(), "MemberUpgradeDialog");
            // The listener is attached after show(); it only has to be in place by the time the
            // user confirms.
            dialog.setOnClickListener(new MemberUpgradeDialog.OnConfirmListener() {
                @Override
                public void OnConfirmClick(View view) {
                    // 支付
                    loadPayOrder();
                }
            });
        }
    }

    /**
     * 调用支付宝提交订单
     *
     * @param orderParam 从后台返回的订单参数
     */
    private void openAliPay(final String orderParam) {
        final String orderInfo = orderParam;   // 订单信息

        // payV2 blocks until the Alipay flow finishes, so it runs on a new thread and hands its
        // result map to myHandle instead of touching views from that thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(MemberRankActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                myHandle.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付成功，升级用户
     */
    private void updateSession() {
        // Asks the server to apply the paid upgrade for the current session; this is only called
        // from MyHandle after a successful payment.
        String cmd = "UpdateMember";
        ParameterFactory factory = new ParameterFactory(User.session, cmd);
        Map<String, String> paramMap = factory.getParamMap();
        Api.getApiService().doPost(paramMap).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson resultJson = response.body();
                        Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                        if (resultJson.isSuccess()) {
                            // The broadcast lets other screens refresh their user data;
                            // loadRoleInfo then fetches the new role for this screen.
                            User.sendRefreshUserBroadcast(mContext);
                            loadRoleInfo();
                        } else {
                            LoadingDialog.newInstance().dismiss();
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                    }
                } catch (Exception e) {
                    LoadingDialog.newInstance().dismiss();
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
     * 获取新用户角色信息
     */
    private void loadRoleInfo() {
        String cmd = "GetRoleRemark";
        ParameterFactory factory = new ParameterFactory(User.session, cmd);
        Map<String, String> paramMap = factory.getParamMap();
        Api.getApiService().doPost(paramMap).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        // 网络信息
                        ResultJson resultJson = response.body();
                        Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                        if (resultJson.isSuccess()) {
                            // Only the first entry's role field is used; an empty array leaves
                            // roleCode unchanged and skips the reload.
                            JSONArray jsonArray = new JSONArray(resultJson.getDataJson());
                            if (jsonArray.length() > 0) {
                                User.roleCode = jsonArray.getJSONObject(0).optString("role", "");
                                // Reloading both the thresholds and the fees repaints the tier
                                // indicators and updates the prices for the next possible upgrade.
                                loadData();
                                loadFeeData();
                            }
                        } else {
                            LoadingDialog.newInstance().dismiss();
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                    }
                } catch (Exception e) {
                    LoadingDialog.newInstance().dismiss();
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

//------------------------------------------------数据加载---------------------------------------------------------

    /**
     * 加载数据
     */
    private void loadData() {
        LoadingDialog.newInstance().show(mContext);
        String cmd = "GetGradeCode";
        // Grade thresholds are requested without a session, unlike the other calls in this class.
        ParameterFactory factory = new ParameterFactory(cmd);
        Map<String, String> paramMap = factory.getParamMap();
        Api.getApiService().doPostApp(paramMap).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // The dialog is dismissed before parsing, so it closes even when the body cannot
                // be read.
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson resultJson = response.body();
                        Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                        if (resultJson.isSuccess()) {
                            JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                            JSONArray jsonArray = jsonObject.getJSONArray("gradeList");
                            // Entries with other names are ignored, and a repeated name keeps its
                            // last value; a missing gradeList throws and ends in the generic error
                            // toast.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                if ("User_Common".equals(item.getString("name"))) {
                                    firstExs = item.getDouble("value");
                                }
                                if ("User_Agent".equals(item.getString("name"))) {
                                    secondExs = item.getDouble("value");
                                }
                                if ("User_Partner".equals(item.getString("name"))) {
                                    thirdExs = item.getDouble("value");
                                }
                            }
                            // setInfo runs only after the thresholds are stored, because its
                            // remaining-experience text depends on them.
                            tvDesc.setText(jsonObject.optString("gradeDescript", ""));
                            setInfo();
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

    /**
     * 加载费用
     * 异步
     */
    private void loadFeeData() {
        String cmd = "AgentFeeList";
        ParameterFactory factory = new ParameterFactory(User.session, cmd);
        Map<String, String> paramMap = factory.getParamMap();
        Api.getApiService().doPostApp(paramMap).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson resultJson = response.body();
                        Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                        if (resultJson.isSuccess()) {
                            // This flag is cleared as soon as the server reports success, even if
                            // the list is empty, so later clicks open the dialog with whatever
                            // prices are currently held.
                            isLoadFee = false;
                            JSONArray jsonArray = new JSONArray(resultJson.getDataJson());
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    if ("MemberToPartner".equals(item.optString("name"))) {
                                        memberToPartner = item.getDouble("value");
                                    }
                                    if ("MemberToProxy".equals(item.optString("name"))) {
                                        memberToProxy = item.getDouble("value");
                                    }
                                    if ("ProxyToPartner".equals(item.optString("name"))) {
                                        proxyToPartner = item.getDouble("value");
                                    }
                                }
                            }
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
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * 加载订单
     */
    private void loadPayOrder() {
        LoadingDialog.newInstance().show(mContext);
        String cmd = "AlipayAgencyFee";
        ParameterFactory factory = new ParameterFactory(User.session, cmd);
        // type comes from the last upgrade click and tells the server which fee to charge.
        factory.putParam("type", type);
        factory.putParam("clientType", 0);
        Map<String, String> paramMap = factory.getParamMap();
        Api.getApiService().doPostApp(paramMap).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson resultJson = response.body();
                        if (resultJson.isSuccess()) {
                            // The returned data string is passed unchanged to the Alipay SDK as
                            // the order info.
                            openAliPay(resultJson.getData());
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
        boolean result;
        // The toolbar's up arrow, enabled in initial, closes the screen.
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
        LoadingDialog.newInstance().distroy();
    }

    class MyHandle extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map posted by openAliPay; the cast is unchecked
                    // because Message stores it as Object.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        ToastUtils.showCenter("支付成功");
                        // The server is asked to upgrade the member only after a successful
                        // payment; any other status just shows a failure toast.
                        updateSession();
                    } else {
                        ToastUtils.showCenter("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
