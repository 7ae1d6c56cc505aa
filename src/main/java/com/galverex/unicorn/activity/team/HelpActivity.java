/*
 * Lists help entries of one type under a title given by the caller, and opens an entry whose
 * content holds a link in WebActivity. initial reads the type and title extras. onCreate builds
 * the list and shows the loading dialog. onResume calls loadData, so data is fetched after
 * creation, on every return and on every swipe. loadData asks DescriptionList for the first 20
 * entries of that type, unwraps the outer DataJson, parses its inner data into HelpBean rows and
 * switches between the list and the empty view. mList is only cleared and refilled, never
 * reassigned.
 */
package com.galverex.unicorn.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.WebActivity;
import com.galverex.unicorn.adapter.HelpAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.DataJson;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.HelpBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HelpActivity extends BaseActivity {
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_TITLE = "title";

    private static final String TAG = "HelpActivity";
    private Context mContext;
    /**
     * Defaults to 0 when the caller gives no type extra. Every request sends it as "type".
     */
    private int type = 0;

    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private RecyclerView recyclerView;

    private HelpAdapter adapter;
    private List<HelpBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        initial();

        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The rows disappear as soon as the user swipes, while the request is still
                // running. They come back only if loadData succeeds.
                mList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });

        // 初始化 Recycler
        initRecyclerView();

        // Shown once the list exists. The first fetch comes from onResume, and loadData's
        // callbacks dismiss the dialog.
        LoadingDialog.newInstance().show(mContext);
        
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 对应的 id
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // This returns true for every item, so the superclass handler never runs here.
        return true;
    }

    /**
     * 初始化
     */
    private void initial() {
        mContext = this;

        //设置沉浸式透明状态栏
        StatusBarCompat.setStatusBarColor(HelpActivity.this);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // 获取参数
        type = getIntent().getIntExtra(PARAM_TYPE, 0);

        // The title is null if the caller gives no title extra.
        toolbar.setTitle(getIntent().getStringExtra(PARAM_TITLE));
        setSupportActionBar(toolbar);

        //设置左上角的返回按钮为实际的返回效果
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     *   初始化ReclyView
     */
    private void initRecyclerView(){

        mList = new ArrayList<>();

        //  线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // 分割线
        recyclerView.addItemDecoration(new RecyclerViewDivider(
                mContext, LinearLayoutManager.HORIZONTAL));

        // 列表项动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // 列表 Adapter
        adapter = new HelpAdapter(mList);
        recyclerView.setAdapter(adapter);

        //Item点击监听
        adapter.setOnItemClickListener(new HelpAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int position) {

                // The check looks for "http" anywhere in the content, and the whole content string
                // is then passed as the url. Content starting with "https" passes the check; plain
                // text shows "无内容" instead.
                if (mList.get(position).getContent().contains("http")) {

                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", mList.get(position).getContent());
                    startActivity(intent);

                } else {
                    ToastUtils.showCenter("无内容");
                }

            }
        });

    }

    /**
     *  更新界面
     */
    private void updateUI(boolean flag) {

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


    /**
     * 加载数据
     */
    private void loadData() {

        ParameterFactory params = new ParameterFactory(User.session, "DescriptionList");

        // source is fixed, and pageSize 20 with currentPage 1 asks only for the first page. At
        // most 20 entries are requested, with no paging.
        params.putParam("source", "galverex");
        params.putParam("type", type);
        params.putParam("pageSize", 20);
        params.putParam("currentPage", 1);

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Both loading indicators are cleared before any early return or exception.
                LoadingDialog.newInstance().dismiss();
                swipeRefresh.setRefreshing(false);

                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    } else if (response.body() != null
                            && response.body().isSuccess()
                            && response.body().isH()) {

                        // The answer is parsed in two steps: the outer data through
                        // DataJson.objectFromData, then that object's own data string into
                        // HelpBean rows. A parse failure lands in the catch.
                        DataJson data = DataJson.objectFromData(response.body().getDataJson());
                        // Clearing before addAll makes each reload replace the rows instead of
                        // appending to them.
                        mList.clear();
                        mList.addAll(HelpBean.arrayFromData(data.getDataJson()));

                        adapter.notifyDataSetChanged();

                        if (mList.size() > 0) {
                            updateUI(true);
                        } else {
                            updateUI(false);
                        }
                    } else {
                        // A null body shows "网络异常"; otherwise the server's message is shown and
                        // the list is left as it is.
                        ToastUtils.showCenter(response.body() == null ? "网络异常" : response.body().getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            // Runs when the request could not be made or answered at all. It clears both loading
            // indicators and leaves the list untouched.
            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.newInstance().dismiss();
                swipeRefresh.setRefreshing(false);

                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        LoadingDialog.newInstance().distroy();

    }


}
