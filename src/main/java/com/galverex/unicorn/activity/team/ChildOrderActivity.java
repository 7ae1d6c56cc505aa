/*
 * Lists one account's orders a page at a time, filtered by four tabs, with pull-to-refresh and
 * loading more on scroll. The account and the nick for the title come from intent extras. Each tab
 * change or refresh resets the paging fields, clears mList and calls loadData. loadData requests
 * page nextPage, ten rows at a time, with the tab's orderstate. The currentPage and countPage in
 * each reply tell the scroll listener whether more pages remain; orderCall marks the newest
 * request so late replies are dropped.
 */
package com.galverex.unicorn.activity.team;

import android.content.Context;
import android.os.Bundle;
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
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.ChildOrderAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.DataJson;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.ChildOrderBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChildOrderActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private static final String TAG = "ChildOrderActivity";

    public static final String PARAM_ACCOUNT = "account";
    public static final String PARAM_NICK = "nick";

    List<ChildOrderBean> mList;
    ChildOrderAdapter adapter;

    TextView emptyView;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    private Context mContext;
    /**
     * Tab order matters: onTabSelected maps positions 0 to 3 in this list to orderstate "", "1",
     * "2" and "3".
     */
    private List<String> titles = Arrays.asList("全部", "已付款", "已结算", "已退款");
    private String account;

    /**
     * An empty orderstate is sent for the first tab, so the request carries no state filter value.
     */
    private String orderState = "";
    // The request whose reply the list takes; a reply to an earlier one is dropped
    private Call<ResultJson> orderCall;
    /**
     * nextPage is the 1-based page to request next; currentPage and countPage come from the latest
     * reply. Since both of those start at 0, no scroll load can fire until a reply arrives.
     */
    private int nextPage = 1;
    private int currentPage = 0;
    private int countPage = 0;
    private int lastVisibleItem = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initial();
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        for (String title : titles) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(title);
            tabLayout.addTab(tab);
        }
        // The listener is added after the tabs exist, so the automatic selection of the first tab
        // does not call onTabSelected; the first load comes from initRecyclerView.
        tabLayout.addOnTabSelectedListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging restarts at page 1 and the list is emptied, so the reply replaces the
                // rows instead of being appended after them.
                nextPage = 1;
                countPage = 0;
                currentPage = 0;
                lastVisibleItem = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        // initRecyclerView also starts the first load, so it has to run after swipeRefresh and the
        // other views are found, because the callback uses them.
        initRecyclerView();
    }

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        account = getIntent().getStringExtra(PARAM_ACCOUNT);
        String nick = getIntent().getStringExtra(PARAM_NICK);
        toolbar.setTitle(nick + "的订单");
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
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ChildOrderAdapter(mList, mContext);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A further page loads when scrolling stops with the last row visible and pages
                // remain. Example: the reply says page 1 of 3 with 10 rows; the last visible index
                // reaches 9, 9 + 1 == 10 items and 1 < 3, so page 2 is requested. The isRefreshing
                // check keeps a second load from starting while one is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && currentPage < countPage) {
                    if (!swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(true);
                        loadData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition is stored on each scroll step, so the idle check
                // above has the final position.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        LoadingDialog.newInstance().show(mContext);
        loadData();
    }


    private void updateUI(final boolean flag) {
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
        final ParameterFactory parameterFactory = new ParameterFactory(User.session, "EstimateOrderList");
        parameterFactory.putParam("pageSize", 10);
        // The page number sent is nextPage, which is 1 after a reset and currentPage + 1 after
        // each reply that has rows.
        parameterFactory.putParam("currentPage", nextPage);
        parameterFactory.putParam("account", account);
        parameterFactory.putParam("orderstate", orderState);
        // orderCall is set before enqueue, so the callback can check whether its call is still the
        // newest one.
        orderCall = Api.getApiService()
                .doPostApp(parameterFactory.getParamMap());
        orderCall
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        // A reply to an earlier request (a tab the user has left, or a page a
                        // refresh replaced) is dropped; the latest is still in flight and ends the
                        // indicator.
                        if (call != orderCall) {
                            return;
                        }
                        swipeRefresh.setRefreshing(false);
                        LoadingDialog.newInstance().dismiss();
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                            } else {
                                ResultJson json = response.body();
                                if (json.isSuccess()) {
                                    DataJson dataJson = DataJson.objectFromData(json.getDataJson());
                                    // Only a reply with rows updates the paging fields and
                                    // appends. An empty reply for page 1 or below shows the empty
                                    // view; an empty later page leaves the rows already shown.
                                    if (dataJson.getLength() > 0) {
                                        updateUI(true);
                                        currentPage = dataJson.getCurrentPage();
                                        countPage = dataJson.getCountPage();
                                        nextPage = currentPage + 1;
                                        mList.addAll(ChildOrderBean.arrayFromData(dataJson.getDataJson()));
                                        adapter.notifyDataSetChanged();
                                    } else if (dataJson.getCurrentPage() <= 1) {
                                        updateUI(false);
                                    }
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
                        // A failed request ends both indicators and shows the network message.
                        swipeRefresh.setRefreshing(false);
                        LoadingDialog.newInstance().dismiss();
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The indicator is raised before loading, which also blocks the scroll listener from
        // starting a load while this one runs.
        swipeRefresh.setRefreshing(true);
        nextPage = 1;
        countPage = 0;
        currentPage = 0;
        lastVisibleItem = 0;
        mList.clear();
        adapter.notifyDataSetChanged();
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

    /**
     * No work on unselect or reselect, so tapping the current tab again does not reload.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.newInstance().distroy();
    }
}
