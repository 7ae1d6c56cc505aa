/*
 * Shows the membership levels and their fees, and lets the user buy an upgrade through Alipay. The
 * fee list (mList) is loaded from the server into a RecyclerView, and a spinner picks one level;
 * the spinner's index selects a row of that same list. The upgrade button then runs a chain of
 * calls: confirm dialog, fetch the order string (loadPayOrder), pay on a worker thread
 * (openAliPay), hand the result back to the main thread through MyHandle, then updateSession and
 * loadRoleInfo, which reloads the description and fee list. isLoadFee, type and currentPosition
 * carry state between these steps.
 */
package com.galverex.unicorn.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.MemberRankAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.dialog.MemberUpgradeDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.MemberRank;
import com.galverex.unicorn.pay.alipay.PayResult;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberRankCActivity extends BaseActivity {

    /**
     * Log tag used by every request callback to log raw responses and exceptions.
     */
    private static final String TAG = "MemberRankActivity";

    /**
     * The message code that MyHandle recognises as an Alipay result; any other code is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    private Context mContext;
    /**
     * Stays true until the first successful fee-list response, so showUpgradeDialog reloads fees
     * instead of opening a dialog with no data.
     */
    private boolean isLoadFee = true;

    RecyclerView recyclerView;
    MemberRankAdapter adapter;
    /**
     * The same list object is passed to MemberRankAdapter, so loadFeeData changes it in place
     * rather than replacing it, or the adapter would keep showing the old rows.
     */
    List<MemberRank> mList;
    private Spinner spinner;
    private ImageView ivFirst;
    private ImageView ivSecond;
    private ImageView ivThird;
    private TextView tvFirst;
    private TextView tvSecond;
    private TextView tvThird;
    private TextView tvExs;
    private TextView tvDesc;
    private Button btnUpgrade;

    /**
     * Created while the activity is built on the main thread, so the no-argument Handler uses the
     * main looper and handleMessage can touch views and show toasts.
     */
    private MyHandle myHandle = new MyHandle();
    /**
     * The level name sent as the "type" parameter of the pay-order request; it is set when the
     * upgrade button is pressed.
     */
    private String type;
    /**
     * Index into mList of the level the spinner last chose, found by subtracting one from the
     * spinner position; it starts at 0.
     */
    private int currentPosition;

    /**
     * Wires the views, then builds the list before the spinner because the spinner listener reads
     * mList. It then starts both requests; the grade description and the fee list load
     * independently and may arrive in either order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_rank_c);
        initial();
        recyclerView = findViewById(R.id.recyclerView);
        spinner = findViewById(R.id.spinner);
        ivFirst = findViewById(R.id.iv_first);
        ivSecond = findViewById(R.id.iv_second);
        ivThird = findViewById(R.id.iv_third);
        tvFirst = findViewById(R.id.tv_first);
        tvSecond = findViewById(R.id.tv_second);
        tvThird = findViewById(R.id.tv_third);
        tvExs = findViewById(R.id.tv_exs);
        tvDesc = findViewById(R.id.tv_desc);
        btnUpgrade = findViewById(R.id.btn_upgrade);

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whatever row the spinner last chose; the button is made unclickable for the
                // placeholder and for levels already paid.
                MemberRank bean = mList.get(currentPosition);
                type = bean.getName();
                // The remark goes to the dialog as the label text and the numeric value as the
                // fee.
                showUpgradeDialog(bean.getRemark(), bean.getValue());
            }
        });

        initRecyclerView();
        initSpinner();
        loadData();
        loadFeeData();
    }

    /**
     * Sets the status bar colour and installs the toolbar as the action bar, with an up arrow that
     * onOptionsItemSelected turns into finish().
     */
    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("会员等级");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {
        // Starts empty; rows appear only after loadFeeData succeeds.
        mList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MemberRankAdapter(mList);
        recyclerView.setAdapter(adapter);
    }

    private void initSpinner() {
        // Entry 0 is a placeholder, then one entry per level from 1 up to the "maxGrade" extra.
        // For example, maxGrade 3 gives four entries: the placeholder, 1级, 2级 and 3级. With the
        // default of 0 only the placeholder is listed.
        ArrayList<String> spData = new ArrayList<>();
        spData.add("选择等级");
        int max = getIntent().getIntExtra("maxGrade", 0);
        for (int i = 1; i <= max; i++) {
            spData.add(i + "级");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_dropdown_item, spData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 费用表（mList）可能还没加载，或比等级行少：此时按未选处理
                if (position != 0 && position <= mList.size()) {
                    // Spinner position p maps to row p - 1. For example, choosing "2级" (position
                    // 2) picks mList.get(1) and sets currentPosition to 1.
                    MemberRank bean = mList.get(position - 1);
                    currentPosition = position - 1;
                    // A level the user already holds shows a toast and disables the button, so the
                    // same level cannot be bought twice from here.
                    if (bean.isIspaid()) {
                        ToastUtils.showCenter("已加盟过该等级");
                        btnUpgrade.setClickable(false);
                        btnUpgrade.setFocusable(false);
                    } else {
                        btnUpgrade.setClickable(true);
                        btnUpgrade.setFocusable(true);
                    }
                } else {
                    // The placeholder, and any level with no matching fee row, leaves the button
                    // disabled.
                    btnUpgrade.setClickable(false);
                    btnUpgrade.setFocusable(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The first branch only fetches fees and opens no dialog; the user has to press the button
     * again once the list has loaded.
     */
    private void showUpgradeDialog(String name, double fee) {
        if (isLoadFee) {
            loadFeeData();
        } else {
            // The fee is printed with %s on a double, so a value of 199 shows as "¥199.0".
            MemberUpgradeDialog dialog = MemberUpgradeDialog.newInstance(name, String.format("¥%s", fee));
            dialog.show(getFragmentManager(), "MemberUpgradeDialog");
            dialog.setOnClickListener(new MemberUpgradeDialog.OnConfirmListener() {
                @Override
                public void OnConfirmClick(View view) {
                    // The order is requested only after the user confirms, and it uses the type
                    // field set by the button handler.
                    loadPayOrder();
                }
            });
        }
    }

    /**
     * The order string comes from the server unchanged and is passed straight to the SDK.
     */
    private void openAliPay(String orderParam) {
        final String orderInfo = orderParam;   // 订单信息
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MemberRankCActivity.this);
                // payV2 blocks until the payment UI finishes, which is why it runs on a separate
                // thread. The boolean asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Posts the result map to the main thread, where MyHandle reads it.
                myHandle.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Turns the raw Alipay result map into a toast on the main thread and, on success, starts
     * refreshing the user's membership.
     */
    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // Only the status string "9000" counts as success; any other status, including
                    // a cancelled payment, is reported as a failure.
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        ToastUtils.showCenter("支付成功");
                        updateSession();
                    } else {
                        ToastUtils.showCenter("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 重置session
    private void updateSession() {
        // Sends the session with the "UpdateMember" action so the server records the new
        // membership for this session. A null body from a successful response throws inside the
        // try and lands in the generic error toast.
        ParameterFactory params = new ParameterFactory(User.session, "UpdateMember");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson json = response.body();
                    Log.d(TAG, "请求返回  " + json.toJsonString(json));
                    if (json.isSuccess()) {
                        // Tells other screens, by broadcast, to refresh their user data before
                        // this screen fetches its own role.
                        User.sendRefreshUserBroadcast(mContext);
                        // 获取最新用户信息
                        loadRoleInfo();
                    } else {
                        LoadingDialog.newInstance().dismiss();
                        ToastUtils.showCenter(json.getMsg());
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

    // 更新roleCode
    private void loadRoleInfo() {
        // Asks for the role with "GetRoleRemark" and takes it from the first element of the
        // returned array. An empty array leaves roleCode unchanged and skips the reload.
        ParameterFactory params = new ParameterFactory(User.session, "GetRoleRemark");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson json = response.body();
                    Log.d(TAG, "请求返回  " + json.toJsonString(json));
                    if (json.isSuccess()) {
                        JSONArray array = new JSONArray(json.getDataJson());
                        if (array.length() > 0) {
                            // A missing "role" key stores an empty string rather than null.
                            User.roleCode = array.getJSONObject(0).optString("role", "");
                            // Reloads the description and the fee list, so the paid flags reflect
                            // the new role. loadFeeData replaces mList in place.
                            loadData();
                            loadFeeData();
                        }
                    } else {
                        LoadingDialog.newInstance().dismiss();
                        ToastUtils.showCenter(json.getMsg());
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

    private void loadData() {
        // Only this request and loadPayOrder show the loading dialog; the dialog is dismissed
        // first in both callbacks, so errors still clear it.
        LoadingDialog.newInstance().show(mContext);
        // Built without User.session, unlike the other requests, and sent with doPostApp. Only the
        // "gradeDescript" field of the returned object is used.
        ParameterFactory params = new ParameterFactory("GetGradeCode");
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson json = response.body();
                    Log.d(TAG, "请求返回  " + json.toJsonString(json));
                    if (json.isSuccess()) {
                        // A data string that is not a JSON object throws here and is reported by
                        // the generic error toast.
                        JSONObject data = new JSONObject(json.getDataJson());
                        tvDesc.setText(data.optString("gradeDescript", ""));
                    } else {
                        ToastUtils.showCenter(json.getMsg());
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

    // 获取所有会员费用
    private void loadFeeData() {
        // Runs without a loading dialog, so it can overlap loadData silently. On failure isLoadFee
        // stays true and the next button press retries.
        ParameterFactory params = new ParameterFactory(User.session, "AgentFeeList");
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson json = response.body();
                    Log.d(TAG, "请求返回  " + json.toJsonString(json));
                    if (json.isSuccess()) {
                        isLoadFee = false;
                        // Clearing and refilling the shared list keeps the adapter's reference
                        // valid. The spinner is not reset, so currentPosition may point to a
                        // different row after a reload.
                        mList.clear();
                        mList.addAll(MemberRank.arrayFromData(json.getDataJson()));
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showCenter(json.getMsg());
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

    // 获取支付参数
    private void loadPayOrder() {
        LoadingDialog.newInstance().show(mContext);
        // Asks the server for a signed Alipay order for the chosen level. clientType is sent as 0.
        ParameterFactory params = new ParameterFactory(User.session, "AlipayAgencyFee");
        params.putParam("type", type);
        params.putParam("clientType", 0);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson json = response.body();
                    if (json.isSuccess()) {
                        // getData, not getDataJson, is used here because the payload is passed on
                        // as the raw order string.
                        openAliPay(json.getData());
                    } else {
                        ToastUtils.showCenter(json.getMsg());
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
        // Returns true when the up arrow is handled; other items go to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home://左上角返回事件
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared loading dialog when the activity goes away. Callbacks still in
        // flight may run afterwards.
        LoadingDialog.newInstance().distroy();
    }

}
