/*
 * Shows settled income grouped by year and lets the user open one month's breakdown. loadData
 * fetches the yearly statistics, flattens them into mList with a heading row per year followed by
 * a row per month, and fills monthKeys in step so a row position maps back to its year and month.
 * Tapping a month row calls loadMonthDetail, which fetches that month's fund figures and rebuilds
 * detailList in the lower list. The first load and pull-to-refresh both run loadData; the loading
 * dialog is shown by the first load and by each detail request and dismissed in their callbacks.
 */
package com.galverex.unicorn.activity.wallet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.MonthlyIncomeAdapter;
import com.galverex.unicorn.adapter.MonthlyIncomeDetailAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.ToolbarActivity;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.Urls;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.FundBean;
import com.galverex.unicorn.model.IncomeStatisticBean;
import com.galverex.unicorn.model.MonthlyIncomeBean;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * description ：月收入。IncomeStatistic 按年分组列出每月结算收入；点一个月份，用 MonthStatistic{year, month}
 * 取该月的收入明细，显示在下方。
 */
public class MonthlyIncomeActivity extends ToolbarActivity {

    private static final String TAG = "MonthlyIncomeActivity";

    private Context mContext;

    /**
     * Shown in place of the month list when the statistics are empty or the request reports
     * failure.
     */
    TextView emptyView;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    /**
     * Lower list for the selected month; it is made visible only after a detail request succeeds.
     */
    RecyclerView rvDetail;

    MonthlyIncomeAdapter adapter;
    MonthlyIncomeDetailAdapter detailAdapter;
    /**
     * Shared with MonthlyIncomeAdapter by reference, so it is cleared and refilled in place rather
     * than replaced.
     */
    List<MonthlyIncomeBean> mList;
    /**
     * 与 mList 一一对应：子项行的 {年, 月}，分组行为 null。
     */
    List<int[]> monthKeys;
    /**
     * Rows of the lower list, likewise refilled in place for MonthlyIncomeDetailAdapter.
     */
    List<MonthlyIncomeBean> detailList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_income);
        initial();

        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        rvDetail = findViewById(R.id.rv_detail);

        // Lists and adapters exist before the refresh listener or loadData can touch them.
        initRecyclerView();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // Only the first load shows the dialog; a pull-to-refresh relies on the swipe indicator,
        // and loadData's callbacks clear both.
        LoadingDialog.newInstance().show(mContext);
        loadData();
    }

    private void initial() {
        mContext = this;
        initToolbar("月收入");
    }

    private void initRecyclerView() {
        // Created once; later loads only clear them, so the adapters keep the same list objects.
        mList = new ArrayList<>();
        monthKeys = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        adapter = new MonthlyIncomeAdapter(mList);
        adapter.setOnItemClickListener(new MonthlyIncomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 只有子项（月份）行可点
                if (position < 0 || position >= monthKeys.size() || monthKeys.get(position) == null) return;
                // key[0] is the year and key[1] the month as stored by loadData; with one year
                // holding two months, positions 0 to 2 hold null and two keys, so tapping position
                // 0, the year heading, does nothing.
                int[] key = monthKeys.get(position);
                loadMonthDetail(key[0], key[1]);
            }
        });
        recyclerView.setAdapter(adapter);

        detailList = new ArrayList<>();
        rvDetail.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        detailAdapter = new MonthlyIncomeDetailAdapter(detailList);
        rvDetail.setAdapter(detailAdapter);
    }

    /**
     * true shows the month list and hides the empty text; false does the reverse.
     */
    private void updateUI(boolean flag) {
        if (flag) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 年月收入：IncomeStatistic → 每年一个分组行（"2017年 ¥25082.8"），其下每月一个子项行（"3月"，"¥10838.8"）。
     */
    private void loadData() {
        ParameterFactory params = new ParameterFactory(User.session, Urls.YEAR_MONTH_INCOME);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Both indicators are cleared first so they stop on every outcome, including the
                // early return and the exception path.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                    if (resultJson.isSuccess()) {
                        List<IncomeStatisticBean> years = IncomeStatisticBean.arrayFromData(resultJson.getDataJson());
                        // mList and monthKeys are cleared and appended together, which keeps them
                        // the same length so a click position indexes both.
                        mList.clear();
                        monthKeys.clear();
                        if (years != null) {
                            for (IncomeStatisticBean year : years) {
                                mList.add(new MonthlyIncomeBean(MonthlyIncomeAdapter.ITEM_VIEW_TYPE_GROUP,
                                        year.getYearNum() + "年  \u00A5" + year.getYearTotal(), null, null));
                                // A null key marks the year heading as not clickable.
                                monthKeys.add(null);
                                // monthList 在 JSON 缺 MonthStatistic 时为 null
                                if (year.getMonthList() == null) continue;
                                for (IncomeStatisticBean.MonthStatisticBean month : year.getMonthList()) {
                                    mList.add(new MonthlyIncomeBean(MonthlyIncomeAdapter.ITEM_VIEW_TYPE_CHILD,
                                            month.getMonthNum() + "月", "\u00A5" + month.getMonthTotal(), null));
                                    // Stored as numbers so loadMonthDetail can send them back
                                    // unchanged.
                                    monthKeys.add(new int[]{year.getYearNum(), month.getMonthNum()});
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // A null or empty statistics array shows the empty view; a year with no
                        // months still adds its heading, so the list then counts as non-empty.
                        updateUI(!mList.isEmpty());
                    } else {
                        // A failed result hides the list but leaves the previous rows in mList.
                        updateUI(false);
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * 月收入明细：MonthStatistic{year, month} → FundBean。
     */
    private void loadMonthDetail(final int year, final int month) {
        // Each month tap shows the dialog and issues its own request; whichever reply arrives last
        // is what the lower list shows.
        LoadingDialog.newInstance().show(mContext);
        ParameterFactory params = new ParameterFactory(User.session, Urls.MONTH_INCOME);
        // Sent as decimal strings, e.g. month 3 becomes "3" with no leading zero.
        params.putParam("year", String.valueOf(year));
        params.putParam("month", String.valueOf(month));
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson.isSuccess()) {
                        FundBean fund = FundBean.objectFromData(resultJson.getDataJson());
                        // The label comes from the year and month captured when the row was
                        // tapped, not from the reply.
                        String time = year + "年" + month + "月";
                        detailList.clear();
                        // Rebuilt as one heading and four rows in fixed order: estimated, settled,
                        // last month's settled and refund; the refund row's third field holds the
                        // refund count with a unit suffix instead of the month label.
                        detailList.add(new MonthlyIncomeBean(MonthlyIncomeDetailAdapter.ITEM_VIEW_TYPE_GROUP,
                                time + "收入明细", null, null));
                        detailList.add(new MonthlyIncomeBean(MonthlyIncomeDetailAdapter.ITEM_VIEW_TYPE_CHILD,
                                "预估收入", "\u00A5" + fund.getThisMonthEstimate(), time));
                        detailList.add(new MonthlyIncomeBean(MonthlyIncomeDetailAdapter.ITEM_VIEW_TYPE_CHILD,
                                "结算收入", "\u00A5" + fund.getThisMonthIncome(), time));
                        detailList.add(new MonthlyIncomeBean(MonthlyIncomeDetailAdapter.ITEM_VIEW_TYPE_CHILD,
                                "上月结算收入", "\u00A5" + fund.getLastMonthIncome(), time));
                        detailList.add(new MonthlyIncomeBean(MonthlyIncomeDetailAdapter.ITEM_VIEW_TYPE_CHILD,
                                "退款", "\u00A5" + fund.getRefundAmount(), fund.getRefundCount() + "笔"));
                        detailAdapter.notifyDataSetChanged();
                        // The lower list stays hidden until the first successful detail reply.
                        rvDetail.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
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
        // Releases the loading dialog when the screen goes away.
        LoadingDialog.newInstance().distroy();
    }
}
