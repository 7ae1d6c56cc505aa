/*
 * Shows a paged list of orders for the type named by the intent's "action" extra. initial maps
 * that action to an origin and, for two actions, to a fixed orderState with the tabs hidden;
 * otherwise the four tabs choose the state. loadData posts an OrderList request for page nextPage
 * and flattens each returned order's datalist into OrderBean rows appended to mList. Tab changes
 * and pull-to-refresh reset the paging fields and clear the list before loading page 1, and
 * scrolling to the bottom loads further pages until countPage is reached. Rows with the checked
 * status can, after a confirm dialog, open an orders page through the Alibc trade SDK.
 */
package com.galverex.unicorn.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.OrderAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.DataJson;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.MyItemDecoration;
import com.galverex.unicorn.dialog.ConfirmDialog;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.OrderBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.AlibcAuthorizeManager;
import com.galverex.unicorn.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    /**
     * The action values are also the toolbar titles and are compared with the "action" extra in
     * initial to pick origin and orderState.
     */
    public static final String ACTION_ALL = "我的订单";
    public static final String ACTION_DAOZHANG = "最近到账";
    public static final String ACTION_XIADAN = "最近下单";
    public static final String ACTION_JDCOM = "京券订单";
    public static final String ACTION_PINDUODUO = "拼团订单";
    public static final String ACTION_MALL = "商城订单";
    public static final String ACTION_TAO_BAO = "淘宝订单";
    private Context mContext;
    private String action;
    /**
     * Tab order matters: onTabSelected maps positions 0 to 3 to orderState "", "1", "2" and "3".
     */
    private List<String> titles = Arrays.asList("全部", "已付款", "已结算", "无效");
    List<OrderBean> mList;
    OrderAdapter adapter;

    private static final String TAG = "OrderActivity";
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    RecyclerView recyclerView;
    LinearLayout ll_find;

    /**
     * Sent as the orderstate parameter; stays empty for the first tab and for actions that don't
     * fix a state.
     */
    private String orderState = "";
    /**
     * Sent as the origin parameter; set once in initial from the action and never changed by the
     * tabs.
     */
    private String origin = "";
    /**
     * nextPage is the page requested next, currentPage and countPage echo the last non-empty
     * reply, and lastVisibleItem is the last visible adapter position; all four are reset together
     * on refresh and tab change.
     */
    private int nextPage = 1;
    private int currentPage = 0;
    private int countPage = 0;
    private int lastVisibleItem = 0;
    // The request whose reply the list takes; a reply to an earlier one (another tab) is dropped
    private Call<ResultJson> orderCall;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        ll_find = findViewById(R.id.ll_find);
        ll_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderActivity.this, FindOrderActivity.class);
                startActivity(intent);
            }
        });
        tabLayout = findViewById(R.id.tabLayout);
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // Registered after the tabs exist, so the first tab's automatic selection during addTab
        // does not reach onTabSelected; the first load comes from initRecyclerView instead.
        tabLayout.addOnTabSelectedListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, and clearing the list first keeps the new
                // page from being appended to the old rows.
                nextPage = 1;
                countPage = 0;
                currentPage = 0;
                lastVisibleItem = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        // initial must run after tabLayout is found, since two actions hide it, and before
        // initRecyclerView, which reads action and starts the first load with the origin and
        // orderState that initial sets.
        initial();
        initRecyclerView();

        AlibcAuthorizeManager.newInstance(this).initAuthorize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts down the trade SDK used by showTaobaoOrder, then the loading dialog shown by the
        // first load, and clears the authorize manager set up in onCreate.
        AlibcTradeSDK.destory();
        LoadingDialog.newInstance().distroy();
        AlibcAuthorizeManager.newInstance(this).clear();
    }

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        action = getIntent().getStringExtra("action");
        toolbar.setTitle(action);
        // A missing or unknown action leaves both origin and orderState empty, the same request as
        // the all-orders action.
        if (ACTION_TAO_BAO.equals(action)) {//淘宝订单
            origin = "TaoBao";
        } else if (ACTION_PINDUODUO.equals(action)) {//拼团订单
            origin = "PinDuoDuo";
        } else if (ACTION_JDCOM.equals(action)) {//京券订单
            origin = "JDCOM";
        } else if (ACTION_ALL.equals(action)) {//我的订单
            origin = "";
        } else if (ACTION_XIADAN.equals(action)) {//最近下单
            // These two actions fix the state and hide the tabs, since selecting a tab would
            // overwrite orderState.
            orderState = "1";
            origin = "";
            tabLayout.setVisibility(View.GONE);
        } else if (ACTION_DAOZHANG.equals(action)) {//最近到账
            orderState = "2";
            origin = "";
            tabLayout.setVisibility(View.GONE);
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    void initRecyclerView() {
        mList = new ArrayList<>();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new MyItemDecoration(20));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new OrderAdapter(mList, mContext);
        recyclerView.setAdapter(adapter);
        // The two actions named here register no row click handler.
        if (!ACTION_PINDUODUO.equals(action) && !ACTION_JDCOM.equals(action)) {
            adapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
                @Override
                public void onGoTaobao(int position, OrderBean bean) {
                    // Only rows whose status equals this exact string lead to the confirm dialog;
                    // other statuses are ignored.
                    if ("订单付款".equals(bean.getStatus())) {
                        showConfirmDialog();
                    }
                }
            });
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page once scrolling stops with the last adapter position visible,
                // more pages remain and no request is in flight. Example: after page 1 of 3, if
                // the adapter reports 10 items, lastVisibleItem 9 gives 9 + 1 == 10 and 1 < 3, so
                // page 2 is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()
                        && currentPage < countPage
                        && !swipeRefresh.isRefreshing()) {
                    // Turning the indicator on marks a request in flight, so later scroll stops
                    // fail the isRefreshing check until the reply clears it.
                    swipeRefresh.setRefreshing(true);

                    loadData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so the idle check above sees the current bottom
                // position.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        // The first load runs here, after the adapter exists, with a loading dialog that the reply
        // or the failure callback dismisses.
        LoadingDialog.newInstance().show(mContext);
        loadData();
    }

    private void showConfirmDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance("打开手机淘宝", "确认跳转手机淘宝？", "打开", getBaseContext());
        dialog.show(getFragmentManager(), "ConfirmDialog");
        // Confirming checks for the app's launch intent before opening its orders page.
        dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                hasTaobaoApp();
            }
        });
    }

    //判断是否安装淘宝
    private void hasTaobaoApp() {
        PackageManager pckManager = getPackageManager();
        // A null launch intent means the package has no launchable activity on the device, and
        // only a toast is shown.
        Intent intent = pckManager.getLaunchIntentForPackage("com.taobao.taobao");
        if (null != intent) {
            showTaobaoOrder();
        } else {
            ToastUtils.showCenter("未安装淘宝");
        }
    }

    //打开手机淘宝我的订单
    private void showTaobaoOrder() {
        Map<String, String> exParams = new HashMap<>();
        AlibcBasePage page = new AlibcMyOrdersPage(3, true);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);
        // OpenType.Native asks the SDK to open the page in the app; success needs no action, and a
        // failure to open is reported with a toast.
        AlibcTrade.show(this, page, showParams, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showCenter("打开淘宝失败,可能未安装手机淘宝");
            }
        });
    }

    private void updateUI(final boolean flag) {
        // Posted through runOnUiThread so it can be called from any thread; true shows the list,
        // false shows the empty view instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadData() {
        // Each call asks for 10 rows of page nextPage, with the current origin and orderState and
        // today's date formatted yyyy-MM-dd as dtt.
        ParameterFactory params = new ParameterFactory(User.session, "OrderList");
        params.putParam("pageSize", 10);
        params.putParam("currentPage", nextPage);
        params.putParam("keyword", "");
        params.putParam("origin", origin);
        params.putParam("orderstate", orderState);
        params.putParam("dtt", DateUtils.getCurrentTime("yyyy-MM-dd"));
        // Storing the call before enqueueing makes it the only request whose reply the callbacks
        // below accept.
        orderCall = Api.getApiService().doPostApp(params.getParamMap());
        orderCall.enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // A stale reply returns before touching the indicator or the dialog, leaving them
                // to the newer request's callbacks.
                if (call != orderCall) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    // A null body or an unsuccessful result shows the server message when there is
                    // one and leaves the list untouched.
                    if (resultJson != null && resultJson.isSuccess()) {
                        DataJson dataJson = DataJson.objectFromData(resultJson.getDataJson());
                        if (dataJson.getLength() > 0) {
                            updateUI(true);
                            // Page numbers come from the reply, so nextPage follows the server: a
                            // reply with currentPage 2 and countPage 5 sets nextPage to 3.
                            currentPage = dataJson.getCurrentPage();
                            countPage = dataJson.getCountPage();
                            nextPage = currentPage + 1;
                            // Each top-level entry is one order whose datalist holds its items;
                            // every item becomes a row stamped with the order's time, origin (used
                            // as both source name and origin), number and pay amount, so two
                            // orders with 3 and 1 items add 4 rows.
                            JSONArray jsonArray = new JSONArray(dataJson.getDataJson());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject order = jsonArray.getJSONObject(i);
                                JSONArray items = order.getJSONArray("datalist");
                                for (int j = 0; j < items.length(); j++) {
                                    OrderBean bean = OrderBean.objectFromData(items.getString(j));
                                    bean.setOrderTime(order.getString("orderdtt"));
                                    bean.setSourceName(order.getString("origin"));
                                    bean.setOrigin(order.getString("origin"));
                                    bean.setOrderNumber(order.getString("ordernum"));
                                    // optDouble falls back to 0.0 when payamount is missing, while
                                    // a missing key in the getString calls above throws and ends
                                    // in the catch.
                                    bean.setPayAmount(order.optDouble("payamount", 0.0D));
                                    mList.add(bean);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else if (dataJson.getCurrentPage() <= 1) {
                            updateUI(false);
                        }
                    } else {
                        if (resultJson != null) {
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
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // Same staleness check as onResponse, so a failure for a request that has been
                // replaced shows no toast.
                if (call != orderCall) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常，请重试");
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


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Shows the indicator at once, which also blocks scroll paging until the new page arrives.
        swipeRefresh.setRefreshing(true);
        nextPage = 1;
        countPage = 0;
        currentPage = 0;
        lastVisibleItem = 0;
        mList.clear();
        adapter.notifyDataSetChanged();
        // Positions 0 to 3 match the titles list, and no other position exists because exactly
        // four tabs are added.
        switch (tab.getPosition()) {
            case 0:
                orderState = "";
                loadData();
                break;
            case 1:
                orderState = "1";
                loadData();
                break;
            case 2:
                orderState = "2";
                loadData();
                break;
            case 3:
                orderState = "3";
                loadData();
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Only forwards to the superclass; no request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
