/*
 * Lists the user's team members of one grade in pages of ten, filtered by a state tab, with
 * pull-to-refresh and load-more on scroll. onCreate wires the views, reads grade from the intent
 * and requests page 1; choosing a tab sets roleState and requests page 1 again; the scroll
 * listener asks for the next page once the last row is in view. Every request goes through
 * loadTeamList, which records it in teamCall so that only the newest reply updates mList, mPage
 * and mCanLoadMore. The swipe spinner doubles as the busy flag that holds back load-more while a
 * request is pending.
 */
package com.galverex.unicorn.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.home.MemberAdapters;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.DataJson;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.MemberBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的团队
 * grade ：等级（1：服务商；2：运营商）
 * roleState ：状态（空：全部；1：考核中；2：已达标；3：已暂停）
 */
public class MyTeamHActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private RecyclerView recyclerView;

    private List<MemberBean> mList;
    private MemberAdapters adapter;
    private LinearLayoutManager mLlManager; //线性布局
    private TabLayout tabLayout;
    private TextView tvBack;
    private String grade = "0", roleState = "";
    private int mPage = 1;  //当前页
    private TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team_h);
        // The order matters: initView must run before the tab, list and listener setup that use
        // its views, and initIntentData must set grade before refreshData sends it.
        initial();
        initView();
        initTablayout();
        initRecyclerView();
        initListener();
        initIntentData();
        refreshData();
    }

    private void initIntentData() {
        if (null != getIntent()) {
            // Replaces the default grade with the caller's extra; the title changes only for 1 or
            // 2 and otherwise keeps the layout's text.
            grade = getIntent().getStringExtra("grade");
            if (grade.equals("1")) {
                title.setText("我的服务商");
            } else if (grade.equals("2")) {
                title.setText("我的运营商");
            }
        }
    }

    private void initial() {
        StatusBarCompat.setStatusBarColor(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initView() {
        title = findViewById(R.id.toolbar_title);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        tvBack = findViewById(R.id.tv_back);
        tabLayout = findViewById(R.id.tl_type);
    }

    private void initTablayout(){
        // A zero indicator height hides the underline under the selected tab.
        tabLayout.setSelectedTabIndicatorHeight(0);
        String[] titles ={"全部","考核中","已达标","已暂停"};
        for ( int i= 0 ;i<titles.length;i++){
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(titles[i]);
            tabLayout.addTab(tab);
        }
        // The listener is added after the tabs, so the first tab's automatic selection during
        // addTab does not start a load before grade has been read.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions map one-to-one to roleState values, so the third tab (position 2)
                // sends 2; every tab change restarts at page 1 with the new filter.
                switch (tab.getPosition()) {
                    case 0:
                        roleState = "";
                        break;
                    case 1:
                        roleState = "1";
                        break;
                    case 2:
                        roleState = "2";
                        break;
                    case 3:
                        roleState = "3";
                        break;
                }
                refreshData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the current tab again does nothing; only a change of tab reloads.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull asks for page 1 without clearing mList first; the old rows stay until the
                // page-1 reply clears and replaces them.
                refreshData();
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Always asks for page 1, and it is the reply for page 1 that clears the list.
     */
    private void refreshData() {
        loadTeamList( 1);
    }

    private void initRecyclerView() {
        mList = new ArrayList<>();
        mLlManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLlManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MemberAdapters(mList, 1, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //列表滑动到最后一项，加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()
                        && mCanLoadMore && !swipeRefresh.isRefreshing()) {
                    // Fires when scrolling stops with the last row in view: with 10 rows and
                    // lastVisibleItem 9, 9 + 1 == 10. It also needs mCanLoadMore and an idle
                    // spinner, and loadTeamList turns the spinner on, so no second page request
                    // goes out while one is pending.
                    loadTeamList(   mPage + 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll step, so the idle check above compares against the
                // latest last visible position.
                lastVisibleItem = mLlManager.findLastVisibleItemPosition();
            }
        });
        adapter.setOItemClickListener(new MemberAdapters.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, MemberBean member) {
                // 查看该会员的订单；昵称为空时与列表一样显示账号
                Intent intent = new Intent(MyTeamHActivity.this, ChildOrderActivity.class);
                intent.putExtra(ChildOrderActivity.PARAM_ACCOUNT, member.getTitle());
                intent.putExtra(ChildOrderActivity.PARAM_NICK, TextUtils.isEmpty(member.getNick()) ? member.getTitle() : member.getNick());
                startActivity(intent);
            }
        });
    }

    /**
     * Cleared when a reply reports a zero count, which stops load-more; it is set again only by a
     * reply with rows, such as one after a tab change or a refresh.
     */
    private boolean mCanLoadMore = true;
    /**
     * Position of the last visible row, kept by onScrolled; it is 0 before any scroll.
     */
    private int lastVisibleItem = 0;
    // The request whose reply the list takes; a reply to an earlier one is dropped
    private Call<ResultJson> teamCall;

    private void loadTeamList( int page){
        // Turning the spinner on marks a request in flight; it goes off on the reply to the newest
        // call or on any failure.
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
        ParameterFactory params = new ParameterFactory(User.session, "TeamList_H");
        params.putParam("pageSize", 10);
        params.putParam("currentPage", page);
        params.putParam("grade", grade);
        params.putParam("roleState", roleState);
        // Storing the call before enqueue lets onResponse tell whether its reply belongs to the
        // newest request.
        teamCall = Api.getApiService().doPostApp(params.getParamMap());
        teamCall.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, final Response<ResultJson> response) {
                // A reply to an earlier request (a tab the user has left, or a page a refresh
                // replaced) is dropped; the latest is still in flight and ends the spinner.
                if (call != teamCall) {
                    return;
                }
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        final ResultJson json = response.body();
                        if (json.isSuccess()) {
                            DataJson data = DataJson.objectFromData(json.getDataJson());
                            // mPage follows the page the server reports, not the one requested, so
                            // the next load-more asks for that page plus one.
                            mPage = data.getCurrentPage();
                            // With rows, page 1 replaces the list and later pages are appended, so
                            // two full pages of 10 give 20 rows.
                            if (data.getCount() > 0) {
                                mCanLoadMore = true;
                                updateUI(true);
                                if (mPage <= 1) {
                                    mList.clear();
                                }
                                updateListData(MemberBean.arrayFromData(data.getDataJson()));
                            } else {
                                mCanLoadMore = false;
                                // An empty later page keeps the rows already shown and only stops
                                // load-more; an empty page 1 shows the empty view in place of the
                                // list.
                                if (mPage <= 1) {
                                    updateUI(false);
                                }
                            }
                        } else {
                            // A failed result shows the server's message and changes neither the
                            // list nor the paging state.
                            ToastUtils.showCenter(json.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                // Any failure, whichever call it belongs to, stops the spinner and shows a toast;
                // the list and paging state stay as they were.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * Appends the rows and then redraws them all; for page 1 the caller has already cleared the
     * list before this runs.
     */
    private void updateListData(List<MemberBean> list) {
        mList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows either the list or the empty view, never both, and posts the change to the UI thread.
     */
    private void updateUI(final boolean hasData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasData) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
