/*
 * Shows the user's withdrawal records as a paged list, ten rows per "ExtractList" request sent
 * through Api's doPostApp. onCreate builds the views, shows a loading dialog and asks for page 1.
 * Scrolling to the final row asks for the next page while the server reports more pages.
 * Pull-to-refresh resets paging, empties the list and starts again from page 1. The callback in
 * loadData is the only place that appends rows, moves the page counters and switches between the
 * list and the empty view. The SwipeRefreshLayout spinner doubles as the in-flight flag that
 * blocks a second request.
 */
package com.galverex.unicorn.activity.wallet;

import android.content.Context;
import android.os.Bundle;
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
import com.galverex.unicorn.adapter.WithdrawRecordAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.DataJson;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.WithdrawRecordBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * description ：提现记录
 */
public class WithdrawRecordActivity extends BaseActivity {

    private static final String TAG = "WithdrawRecordActivity";

    private Context mContext;

    /**
     * nextPage is the page number sent with the next request. currentPage and countPage copy the
     * last non-empty reply, and more pages exist while currentPage < countPage. Starting at 0/0
     * means load-more cannot fire before the first reply.
     */
    private int nextPage = 1;
    private int currentPage = 0;
    private int countPage = 0;
    /**
     * Zero-based index of the last row on screen. onScrolled keeps it current, and it is compared
     * with the adapter count when scrolling stops.
     */
    private int lastVisibleItem = 0;

    TextView emptyView;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;

    WithdrawRecordAdapter adapter;
    List<WithdrawRecordBean> mList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        initial();

        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);

        // Creates mList and the adapter, which the refresh listener and loadData both use, so it
        // must run before either of them.
        initRecyclerView();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Counters go back to their start values, and old rows are removed and notified
                // before the request, so the reply's rows are not appended after stale ones. The
                // gesture has already turned the spinner on, which blocks load-more until the
                // reply clears it.
                nextPage = 1;
                currentPage = 0;
                countPage = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });

        // Only this first load shows the dialog; later loads rely on the swipe spinner.
        LoadingDialog.newInstance().show(mContext);
        loadData();
    }

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("提现记录");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    LinearLayoutManager linearLayoutManager;

    private void initRecyclerView() {

        mList = new ArrayList<>();
        // 设置布局管理器
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // item高度固定
        recyclerView.setHasFixedSize(true);
        //设置分割线
        recyclerView.addItemDecoration(new RecyclerViewDivider(
                mContext, LinearLayoutManager.HORIZONTAL));
        //设置动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 适配器
        adapter = new WithdrawRecordAdapter(mList);
        //给RecyclerView加载适配器
        recyclerView.setAdapter(adapter);
        //监听RecyclerView下拉状态
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //最后一个可见的item的位置（lastVisibleItem）==适配器的数量
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // Example: countPage 3 after page 2 gives 2 < 3, so page 3 is requested. After
                    // page 3, 3 < 3 fails and nothing more loads.
                    if (currentPage < countPage) {
                        //设置正在加载更多
                        if (!swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(true);
                            loadData();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取最后一个可见的item的位置
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }


    /**
     * 界面更新
     *
     * @param flag true，有数据更新，进行列表显示  false 无数据更新，进行空模板显示，并设置提示语
     */
    private void updateUI(final boolean flag) {
        // Posts the visibility switch to the UI thread, where it runs at once if called from that
        // thread. Afterwards exactly one of the list and the empty view is visible.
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
        ParameterFactory params = new ParameterFactory(User.session, "ExtractList");
        params.putParam("pageSize", 10);
        params.putParam("currentPage", nextPage);
        params.putParam("type", null);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Every reply, good or bad, stops the spinner and closes the loading dialog, which
                // lets load-more fire again.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson resultJson = response.body();
                        Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                        if (resultJson.isSuccess()) {
                            DataJson dataJson = DataJson.objectFromData(resultJson.getDataJson());
                            // For a non-empty page, the server's counters replace the local ones
                            // before the rows are appended. nextPage becomes one past currentPage,
                            // so currentPage 2 gives nextPage 3.
                            if (dataJson.getLength() > 0) {
                                updateUI(true);
                                currentPage = dataJson.getCurrentPage();
                                countPage = dataJson.getCountPage();
                                nextPage = currentPage + 1;

                                mList.addAll(WithdrawRecordBean.arrayFromData(dataJson.getDataJson()));
                                adapter.notifyDataSetChanged();
                            } else if (dataJson.getCurrentPage() <= 1) {
                                updateUI(false);
                            }
                        } else {
                            // Rows already loaded stay shown.
                            updateUI(mList.size() > 0);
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
                // Only the indicators change, so the next load-more asks for the same nextPage
                // again.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.newInstance().distroy();
    }
}
