/*
 * Shows a paged list of fund records for one year and month, filtered by order channel, income
 * type and settlement status, and fetched from the app's POST API through Retrofit. onCreate binds
 * the views, wires the listeners, sets the month to the current one and calls refresh, which
 * requests page 1; the scroll listener requests the next page when the last row shows. The filter
 * and date dialogs change the shared filter fields and then refresh again. Each response updates
 * mPage and mPageCount and passes the records through rebuildData, which inserts a date header row
 * before each new date, and every outcome ends in setEmptyView, which stops the refresh spinner.
 */
package com.galverex.unicorn.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.FundDetailsAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.DataJson;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.EmptyView;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.dialog.FundSelectDialog;
import com.galverex.unicorn.dialog.MyDatePickerDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.FundDetailBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FundDetailsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * These arrays are indexed by dialog position minus one, because position 0 means "all" and
     * clears the filter. Their order must match the items in FundSelectDialog. ORDER_TYPES is
     * indexed by the picked value in INCOME_TYPES instead: the dialog leaves out 被动单 for normal
     * and super users, so there the position is shifted.
     */
    private static final String[] ORIGINS = {"TaoBao", "JDCOM", "PinDuoDuo"};
    private static final List<String> INCOME_TYPES = Arrays.asList("自购单", "被动单", "分享单");
    private static final int[] ORDER_TYPES = {1, 2, 3};
    /**
     * Position 3 in the status dialog picks ORDER_STATUS[2], so orderState is sent as "-1".
     */
    private static final int[] ORDER_STATUS = {0, 1, -1};

    private SwipeRefreshLayout swipeRefresh;
    private EmptyView emptyView;
    RecyclerView recyclerView;
    FundDetailsAdapter adapter;
    List<FundDetailBean> mList;

    private TextView toolBarLeft,toolBarTitle;
    private ImageView toolBarRight;

    private TextView actionOriginSelect, actionTypeSelect, actionStatusSelect;
    private ImageButton btnSelectDate;

    /**
     * null in any of these three filters is what the "all" item sets; the value is passed to the
     * request as it stands.
     */
    private String origin = null;
    private String orderType = null;
    private String orderState = null;
    /**
     * Date of the last header row added by rebuildData; it is kept across pages and cleared only
     * when page 1 arrives with data.
     */
    private String mDataTime = "";
    int mCurrentPosition = 0;
    /**
     * mPage is the page the server last reported and mPageCount its total; the scroll listener
     * only calls loadMore while mPage + 1 does not exceed mPageCount.
     */
    private int mPage = 1, mPageCount = 0;
    private int firstVisibleItem = 0, lastVisibleItem = 0;

    private String year = "2018", month = "12";

    LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_details);
        StatusBarCompat.setStatusBarColor(this);
        // findViewById must run before setListener and initView, which use the views it assigns.
        findViewById();
        setListener();

        // Replaces the field defaults with the current year and month, so the first request asks
        // for this month.
        year = String.valueOf(MyDatePickerDialog.getCurrYear());
        month = String.valueOf(MyDatePickerDialog.getCurrMonth());
        initView();
        // initData must come after initView, because the response writes into mList and the
        // adapter that initRecyclerView creates.
        initData();
    }

    @Override
    protected void findViewById() {
        swipeRefresh    = $(R.id.swipeRefresh);
        emptyView       = $(R.id.emptyView);
        recyclerView    = $(R.id.recyclerView);

        btnSelectDate = $(R.id.btn_selectDate);
        toolBarLeft     = $(R.id.toolbar_left);
        toolBarTitle    = $(R.id.toolbar_title);
        toolBarRight    = $(R.id.toolbar_right);

        actionOriginSelect  = $(R.id.action_origin_select);
        actionTypeSelect    = $(R.id.action_type_select);
        actionStatusSelect  = $(R.id.action_status_select);
    }

    protected void setListener() {
        toolBarLeft.setOnClickListener(this);
        btnSelectDate.setOnClickListener(this);

        actionOriginSelect.setOnClickListener(this);
        actionTypeSelect.setOnClickListener(this);
        actionStatusSelect.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(this);

        /** 无数据提示按钮的点击事件 **/
        emptyView.setOnItemClickListener(new EmptyView.OnItemClickListener() {
            @Override
            public void onItem1Click() {
                // The first empty-view button opens the system settings screen.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }

            @Override
            public void onItem2Click() {
                // The second button retries by reloading page 1.
                emptyView.setSwipeRefresh(true);
                refresh();
            }
        });
    }

    protected void initView() {
        initToolbar();
        initRecyclerView();
    }

    protected void initData() {
        refresh();
    }

    private void initToolbar() {
        toolBarTitle.setText("资金明细");
        toolBarRight.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        // mList is shared with the adapter; the response code clears and appends to this same list
        // and then notifies the adapter, so the list object must not be replaced.
        mList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        /** 禁止嵌套滑动 */
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new FundDetailsAdapter(this,mList);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling stops with the last row visible, at
                // least 10 items shown, a further page available and no request running. Example:
                // 10 items, lastVisibleItem 9, mPage 1 and mPageCount 3 give loadMore for page 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && adapter.getItemCount() >= 10
                        && (lastVisibleItem + 1) == adapter.getItemCount()
                        && (mPage+1) <= mPageCount
                        && !swipeRefresh.isRefreshing()) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                /** 只有滑到顶部时才允许下拉刷新 */
                if (!recyclerView.canScrollVertically(-1)) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
                // These positions are read by onScrollStateChanged, so they always hold the values
                // from the latest scroll event.
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 显示日期选择自定义dialog
     */
    private void showDatePickerDialog() {
        // Opens on the current year and month fields; confirming stores the choice and reloads
        // from page 1 with the existing filters.
        MyDatePickerDialog dialog = MyDatePickerDialog.newInstance(year, month);
        dialog.setOnClickListener(new MyDatePickerDialog.OnClickListener() {
            @Override
            public void OnConfirmClick(String selectYear, String selectMonth) {
                year = selectYear;
                month = selectMonth;
                mCurrentPosition = 0;
                refresh();
            }
        });
        dialog.show(getFragmentManager(), "MyDatePickerDialog");
    }

    private void showSelectDialog(final int type) {
        final FundSelectDialog dialog = FundSelectDialog.newInstance(type);
        dialog.show(getFragmentManager(), "FundSelectDialog");
        // The pick is applied through selectLoadData and then the dialog is closed.
        dialog.setOnClickListener(new FundSelectDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int type, String title) {
                selectLoadData(position, type, title);
                dialog.dismiss();
            }
        });
    }

    /**
     * Select Condition Load Data
     */
    private void selectLoadData(int position, int type, String title) {
        // For each filter, position 0 clears it and restores the button's default label; any other
        // position sets the filter and shows the picked title on the button.
        switch (type) {
            case FundSelectDialog.ORIGIN_SELECT:     //element=all/TaoBao/JDCOM/Pdd
                if (position == 0) {
                    origin = null;
                    actionOriginSelect.setText("订单渠道");
                } else {
                    // Position 2 gives ORIGINS[1], so origin becomes "JDCOM".
                    origin = ORIGINS[position-1];
                    actionOriginSelect.setText(title);
                }
                break;
            case FundSelectDialog.INCOME_SELECT:
                if (position == 0) {
                    orderType = null;
                    actionTypeSelect.setText("收入类型");
                } else {
                    // Looks the code up by the picked title, not the position. Example: "分享单" has
                    // index 2 in INCOME_TYPES, so ORDER_TYPES[2] gives orderType "3" whether the
                    // dialog listed two or three items.
                    orderType = String.valueOf(ORDER_TYPES[INCOME_TYPES.indexOf(title)]);
                    actionTypeSelect.setText(title);
                }
                break;
            case FundSelectDialog.STATUS_SELECT:
                if (position == 0) {
                    orderState = null;
                    actionStatusSelect.setText("结算状态");
                } else {
                    orderState = String.valueOf(ORDER_STATUS[position-1]);
                    actionStatusSelect.setText(title);
                }
                break;
        }

        // Any filter change also resets year and month to the current ones, so a month picked
        // earlier in the date dialog is not kept.
        month = String.valueOf(MyDatePickerDialog.getCurrMonth());
        year = String.valueOf(MyDatePickerDialog.getCurrYear());
        refresh();
    }

    private void loadData(final int page) {
        // Turning the spinner on here also blocks loadMore, whose condition requires that no
        // refresh is running, until setEmptyView turns it off.
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
        // Builds the request for the "FundDetails2" call with the session, page size 10 and the
        // current date and filter fields.
        ParameterFactory params = new ParameterFactory(User.session,"FundDetails2");
        params.putParam("pageSize", 10);
        params.putParam("currentPage", page);
        params.putParam("year",year);
        params.putParam("month",month);
        params.putParam("origin",origin);
        params.putParam("orderType",orderType);
        params.putParam("orderState",orderState);
        // The callback runs when the request ends; every branch below, including failure and
        // exceptions, ends in setEmptyView so the spinner stops.
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (response == null || !response.isSuccessful()) {
                        setEmptyView("network", true);
                        return;
                    }
                    ResultJson json = response.body();
                    if (json != null && json.isSuccess()) {
                        DataJson data  = DataJson.objectFromData(json.getDataJson());
                        /**本次加载的页数,服务器端总的页数*/
                        mPage = data.getCurrentPage();
                        mPageCount = data.getCountPage();

                        if (data.getLength() > 0) {
                            // Page 1 with data replaces the list and starts the date grouping
                            // afresh; later pages append.
                            if (mPage <= 1) {
                                mDataTime = "";
                                mList.clear();
                            }
                            rebuildData(FundDetailBean.arrayFromData(data.getDataJson()));
                            adapter.notifyDataSetChanged();

                            setEmptyView("fund", false);
                        } else {
                            // An empty later page leaves the loaded rows as they are. Only an
                            // empty first page shows the empty view; either way the request ends.
                            setEmptyView("fund", data.getCurrentPage() <= 1);
                        }
                    } else {
                        /** api接口返回错误 */
                        ToastUtils.showCenter(json.getMsg());
                        setEmptyView("network", true);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or updating the list is shown as the
                    // network-error state.
                    e.printStackTrace();
                    setEmptyView("network", true);
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                // Network failures show the same network-error layout as an unsuccessful HTTP
                // response.
                setEmptyView("network", true);
            }
        });
    }

    /**
     * 按日期重新整理数据
     */
    protected void rebuildData(List<FundDetailBean> originalData) {
        // Walks the records in order, adding a header row of type 1 whenever the date differs from
        // the previous one. Example: with mDataTime empty and dates A, A, B, mList gets header A,
        // row, row, header B, row. Each header copies date, income and refund from the first
        // record of its date.
        for (int i=0; i<originalData.size(); i++) {
            // The empty check gives the first record a header after a reset; because mDataTime
            // survives between pages, a date that continues onto the next page gets no second
            // header.
            if (!mDataTime.equals(originalData.get(i).getDatetime()) || TextUtils.isEmpty(mDataTime)) {
                FundDetailBean bean = new FundDetailBean();
                bean.setType(1);
                bean.setDatetime(originalData.get(i).getDatetime());
                bean.setIncome(originalData.get(i).getIncome());
                bean.setRefund(originalData.get(i).getRefund());
                mList.add(bean);
                mDataTime = originalData.get(i).getDatetime();
            }
            mList.add(originalData.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: back closes the screen, the date button opens the month picker,
        // and the three filter buttons open FundSelectDialog for their filter type.
        switch (v.getId()) {
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.btn_selectDate:
                showDatePickerDialog();
                break;
            case R.id.action_origin_select:
                showSelectDialog(FundSelectDialog.ORIGIN_SELECT);
                break;
            case R.id.action_type_select:
                showSelectDialog(FundSelectDialog.INCOME_SELECT);
                break;
            case R.id.action_status_select:
                showSelectDialog(FundSelectDialog.STATUS_SELECT);
                break;
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Every reload goes through page 1, which clears the list once data arrives.
     */
    private void refresh() {
        loadData(1);
    }

    /**
     * Asks for the page after the one last reported by the server.
     */
    private void loadMore() {
        loadData(mPage + 1);
    }

    protected void setEmptyView(String emptyType, boolean isEmpty) {
        // Ends the loading state on every response path, which also lets loadMore run again.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        // emptyType picks the layout ("network" or "fund"), and the flag is handed with the list
        // view to EmptyView.emptyUI.
        emptyView.setLayoutByType(emptyType);
        EmptyView.emptyUI(isEmpty, emptyView, recyclerView, this);
    }
}
