/*
 * Shows the user's messages in a paged list, with pull-to-refresh and load-more on scroll. Pages
 * come from MessageGetList, 10 at a time, starting at nextPage; each response's current page and
 * page count decide whether more can be loaded. The swipe-refresh indicator doubles as an
 * in-flight flag: each load starts with it on, the callbacks turn it off, and scroll-triggered
 * loads are skipped while it shows. Tapping an item opens MessageContentActivity with that
 * message's id.
 */
package com.galverex.unicorn.activity.user;

import android.content.Context;
import android.content.Intent;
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
import com.galverex.unicorn.adapter.MessageAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.DataJson;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.MessageBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageActivity extends BaseActivity {
    private static final String TAG = "MessageActivity";

    private Context mContext;
    /**
     * Page to request next. It starts at 1 and becomes currentPage + 1 after each non-empty page.
     */
    private int nextPage = 1;
    /**
     * currentPage and countPage come from the last non-empty response; at 0 and 0 the scroll
     * listener loads nothing until the first page arrives.
     */
    private int currentPage = 0;
    private int countPage = 0;
    /**
     * Adapter position of the last visible row, updated on every scroll.
     */
    private int lastVisibleItem = 0;

    List<MessageBean> mList;

    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    RecyclerView recyclerView;

    MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        StatusBarCompat.setStatusBarColor(this);

        mContext = this;

        final Toolbar toolbar = findViewById(R.id.toolbar);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        toolbar.setTitle("消息中心");
        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Pull-to-refresh resets paging to its initial values and empties the list before
        // refetching page 1, so stale rows do not sit above the new ones.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                nextPage = 1;
                currentPage = 0;
                countPage = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });

        initRecyclerView();
    }

    /**
     * Creates mList and an adapter that shares it, then starts the first page load; it must run
     * after the views have been found.
     */
    void initRecyclerView() {
        mList = new ArrayList<MessageBean>();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MessageAdapter(mList);
        recyclerView.setAdapter(adapter);
        //设置滑动监听实现上拉加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more when scrolling stops with the last row visible and the server
                // reported further pages. For example, countPage 3 with currentPage 2 requests
                // page 3, after which currentPage equals countPage and no more loads start.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItem + 1) == adapter.getItemCount()
                        && currentPage < countPage
                        && !swipeRefresh.isRefreshing()) {
                    // Turned on before the request, so the guard above blocks repeat loads until a
                    // callback clears it.
                    swipeRefresh.setRefreshing(true);
                    loadData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        adapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, MessageContentActivity.class);
                // position indexes mList directly, because the adapter was built on the same list.
                intent.putExtra("gid", mList.get(position).getId());
                startActivity(intent);
            }
        });

        // Shows the indicator for the first load, which also keeps the scroll guard from firing
        // meanwhile.
        swipeRefresh.setRefreshing(true);
        loadData();
    }


    /**
     * 更新页面
     */
    private void updateUI(final boolean visibility) {
        // true shows the list and hides the empty text; false does the reverse.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visibility) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sends page size 10, page nextPage, titleMax 20 and an empty suffix as they are.
     */
    private void loadData() {
        final ParameterFactory params = new ParameterFactory(User.session, "MessageGetList");
        params.putParam("pageSize", 10);
        params.putParam("currentPage", nextPage);
        params.putParam("titleMax", 20);
        params.putParam("suffix", "");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Cleared before parsing, so an exception below cannot leave the indicator
                // spinning.
                swipeRefresh.setRefreshing(false);
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        Log.d(TAG, "请求返回  " + json.toJsonString(json));
                        if (json.isSuccess()) {
                            DataJson data = DataJson.objectFromData(json.getDataJson());
                            // A non-empty page is appended to the end of the list, so rows follow
                            // the order in which pages were requested.
                            if (data.getLength() > 0) {
                                updateUI(true);
                                currentPage = data.getCurrentPage();
                                countPage = data.getCountPage();
                                nextPage = currentPage + 1;
                                mList.addAll(MessageBean.arrayFromData(data.getDataJson()));
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty page shows the empty view only when it is the first
                                // page; an empty later page leaves the loaded rows visible.
                                if (data.getCurrentPage() <= 1) {
                                    updateUI(false);
                                }
                            }
                        } else {
                            // A server-side failure hides the list even when earlier pages had
                            // loaded.
                            updateUI(false);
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
                swipeRefresh.setRefreshing(false);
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
}
