/*
 * Lets the signed-in user pick a membership grade and pay for it through Alipay. onCreate shows
 * the cached level and avatar, then starts two independent requests: loadData fills the spinner
 * with grade names, and loadFeeData fills mList with per-grade fees and paid flags. Spinner
 * position p reads mList entry p-1. Pressing upgrade opens a price dialog; confirming requests an
 * order string, which a worker thread hands to the Alipay SDK, and the result returns through
 * MyHandle on the main thread. A successful payment chains UpdateMember, then GetRoleRemark, then
 * reloads both lists.
 */
package com.galverex.unicorn.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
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
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.dialog.MemberUpgradeDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.MemberRank;
import com.galverex.unicorn.pay.alipay.PayResult;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberRankDActivity extends BaseActivity {
    private static final String TAG = "MemberRankDActivity";

    /**
     * Message.what value that marks a Handler message as carrying the Alipay result map.
     */
    private static final int SDK_PAY_FLAG = 1;

    private Context mContext;
    private ImageView userIcon;
    private TextView userLevel;
    private Spinner spinner;
    private Button btnUpgrade;
    private TextView tvDesc;

    private ArrayList<String> spData;
    private ArrayAdapter<String> adapter;

    /**
     * Name of the grade chosen for upgrade. It is set on each button click and sent as the "type"
     * parameter when the order is requested.
     */
    private String type;
    /**
     * Index into mList rather than into the spinner, i.e. spinner position minus one; it stays 0
     * until a real grade is selected.
     */
    private int currentPosition;

    /**
     * True until one fee list has loaded successfully; while it is true, an upgrade click
     * refetches fees instead of opening the dialog.
     */
    private boolean isLoadFee = true;

    /**
     * Fee entries from AgentFeeList, replaced wholesale on each successful load; spinner row p
     * corresponds to entry p-1.
     */
    List<MemberRank> mList;

    /**
     * Built during activity construction on the main thread, so the no-argument Handler
     * constructor binds it to the main looper and lets the pay thread's result touch the UI.
     */
    private MyHandle myHandle = new MyHandle();

    /**
     * Receives the result map posted by openAliPay's worker thread and turns it into a toast and,
     * on success, a server update.
     */
    class MyHandle extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // Only a resultStatus of "9000" counts as paid here; every other status shows
                    // the failure toast and sends nothing to the server.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showCenter("支付成功");
                        // Starts the chain that refreshes the account on the server and then
                        // reloads this screen's lists.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_rank_d);
        initial();
        userIcon = findViewById(R.id.user_icon);
        userLevel = findViewById(R.id.user_level);
        spinner = findViewById(R.id.spinner);
        tvDesc = findViewById(R.id.tv_desc);
        btnUpgrade = findViewById(R.id.btn_upgrade);

        // Takes the grade at currentPosition; its name becomes the order type, and its remark and
        // value become the dialog's title and price.
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberRank bean = mList.get(currentPosition);
                type = bean.getName();
                showUpgradeDialog(bean.getRemark(), bean.getValue());
            }
        });

        // Level text and avatar come from the cached User fields, not from a request made by this
        // screen.
        userLevel.setText(User.level);
        GlideUtils.loadUserAvatar(this, User.userIcon, userIcon);

        mList = new ArrayList<>();

        // The spinner adapter must exist before loadData, because its response appends to spData
        // and notifies the adapter. The grade and fee requests run concurrently, and their
        // responses may arrive in either order.
        initSpinner();
        loadData();
        loadFeeData();
    }

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("会员等级");
        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initSpinner() {
        spData = new ArrayList<>();
        // The placeholder occupies position 0, so real grades start at position 1.
        spData.add("选择等级");

        adapter = new ArrayAdapter<>(mContext,  android.R.layout.simple_spinner_dropdown_item, spData);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the initial placeholder selection, so the button starts
                // disabled until a real grade is picked. A grade row with no fee loaded for it yet
                // (or none at all) counts as not picked.
                if (position != 0 && position <= mList.size()) {
                    MemberRank bean = mList.get(position-1);
                    currentPosition = position-1;
                    // A grade already paid for gets a toast and a disabled button. For example,
                    // position 2 reads mList[1] and sets currentPosition to 1.
                    if (bean.isIspaid()) {
                        ToastUtils.showCenter("已加盟过该等级");
                        btnUpgrade.setClickable(false);
                        btnUpgrade.setFocusable(false);
                    } else {
                        btnUpgrade.setClickable(true);
                        btnUpgrade.setFocusable(true);
                    }
                } else {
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
     * If fees have not loaded yet, the click only starts another fee fetch and no dialog appears,
     * so the user has to press again after it succeeds. Otherwise the fee is shown through %s and
     * the double's toString, e.g. 199.0 becomes "¥199.0".
     */
    private void showUpgradeDialog(String title, double fee) {
        if (isLoadFee) {
            loadFeeData();
        } else {
            MemberUpgradeDialog dialog = MemberUpgradeDialog.newInstance(title, String.format("¥%s", fee));
            dialog.show(getFragmentManager(), "MemberUpgradeDialog");
            dialog.setOnClickListener(new MemberUpgradeDialog.OnConfirmListener() {
                @Override
                public void OnConfirmClick(View view) {
                    loadPayOrder();
                }
            });
        }
    }

    /**
     * payV2 blocks until the Alipay flow finishes, so it runs on a new thread. The result map is
     * handed back to the main thread as an SDK_PAY_FLAG message on myHandle.
     */
    private void openAliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MemberRankDActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                myHandle.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Runs after a successful payment. It posts UpdateMember with the session; on success it
     * broadcasts a refresh and reloads the role. A server failure, an exception or a network
     * failure dismisses the loading dialog and shows a toast.
     */
    private void updateSession() {
        final ParameterFactory params = new ParameterFactory(User.session, "UpdateMember");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        Log.d(TAG, "请求返回  " + json.toJsonString(json));
                        if (json.isSuccess()) {
                            // The broadcast lets other screens refresh user data, while
                            // loadRoleInfo refreshes the sources this screen reads.
                            User.sendRefreshUserBroadcast(mContext);
                            loadRoleInfo();
                        } else {
                            LoadingDialog.newInstance().dismiss();
                            ToastUtils.showCenter(json.getMsg());
                        }
                    }
                } catch (Exception e) {
                    LoadingDialog.newInstance().dismiss();;
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.newInstance().dismiss();;
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * Reads only the first element of the returned array. It stores the role code (default "0")
     * and level remark (default "新用户") into User, then reloads grade names and fees so the paid
     * flags reflect the purchase. An empty array reloads nothing.
     */
    private void loadRoleInfo() {
        final ParameterFactory params = new ParameterFactory(User.session, "GetRoleRemark");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        Log.d(TAG, "请求返回  " + json.toJsonString(json));
                        if (json.isSuccess()) {
                            JSONArray array = new JSONArray(json.getDataJson());
                            if (array.length() > 0) {
                                JSONObject obj = array.getJSONObject(0);
                                String role = obj.optString("role", "0");
                                User.roleCode = role;
                                User.level = obj.optString("remark", "新用户");
                                loadData();
                                loadFeeData();
                            }
                        } else {
                            LoadingDialog.newInstance().dismiss();;
                            ToastUtils.showCenter(json.getMsg());
                        }
                    }
                } catch (Exception e) {
                    LoadingDialog.newInstance().dismiss();;
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.newInstance().dismiss();;
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * 获取等级数列
     */
    private void loadData() {
        // The loading dialog shown here is dismissed by this request's own callbacks, on success
        // and on failure.
        LoadingDialog.newInstance().show(mContext);
        final ParameterFactory params = new ParameterFactory("GetGradeCode");
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();;
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        Log.d(TAG, "请求返回  " + json.toJsonString(json));
                        if (json.isSuccess()) {
                            JSONObject data = new JSONObject(json.getDataJson());
                            tvDesc.setText(data.optString("gradeDescript", ""));
                            JSONArray array = data.getJSONArray("gradeList");
                            // 重新加载（支付后）时先去掉上次的等级行，只留占位行
                            spData.subList(1, spData.size()).clear();
                            // The loop starts at index 1, so gradeList element 0 is never added.
                            // With four entries, the spinner ends up with the placeholder plus
                            // entries 1 to 3.
                            for (int i=1; i<array.length(); i++) {
                                spData.add(array.getJSONObject(i).getString("remark"));
                            }
                            // Without this notification the spinner would keep showing its old
                            // rows.
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showCenter(json.getMsg());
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
                LoadingDialog.newInstance().dismiss();;
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * 获取会员价格表
     */
    private void loadFeeData() {
        // Uses the session and shows no loading dialog, so it can run alongside loadData without
        // conflicting dialogs.
        final ParameterFactory params = new ParameterFactory(User.session, "AgentFeeList");
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        Log.d(TAG, "请求返回  " + json.toJsonString(json));
                        if (json.isSuccess()) {
                            // The flag is cleared only on success; a failed or erroring response
                            // leaves it true, so the next upgrade click retries.
                            isLoadFee = false;
                            // Clear and addAll keep the same list instance. onItemSelected checks
                            // the list size against the position, so rows picked before fees
                            // arrive stay disabled.
                            mList.clear();
                            mList.addAll(MemberRank.arrayFromData(json.getDataJson()));
                        } else {
                            ToastUtils.showCenter(json.getMsg());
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
     * 确认后获取支付宝订单
     */
    private void loadPayOrder() {
        // type must already have been set by the button click. clientType is sent as 0 unchanged.
        LoadingDialog.newInstance().show(mContext);
        final ParameterFactory params = new ParameterFactory(User.session, "AlipayAgencyFee");
        params.putParam("type", type);
        params.putParam("clientType", 0);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();;
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        if (json.isSuccess()) {
                            // The data string from the response is passed unchanged to the SDK as
                            // the order info.
                            openAliPay(json.getData());
                        } else {
                            ToastUtils.showCenter(json.getMsg());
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
                LoadingDialog.newInstance().dismiss();;
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared loading dialog when the activity goes away.
        LoadingDialog.newInstance().distroy();;
    }
}
