/*
 * Shows the commission levels as a refreshable list, each with its percentage, and opens
 * CommissionSettingActivity for the level the user taps. onCreate sets up the toolbar, finds the
 * three views and builds the list, and the list setup also shows the loading dialog. onResume then
 * calls loadData, so a fetch runs right after creation, on every return to the screen and on every
 * swipe. loadData posts a CommissionSetList request, rebuilds mList from the answer, notifies the
 * adapter and switches between the list and the empty view. mList is only cleared and refilled,
 * never reassigned, and the click handler reads rows from it by position.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.CommissionsAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.CommissionBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CommissionsActivity extends BaseActivity {
    private static final String TAG = "CommissionsActivity";
    /**
     * Set to this activity in initial(). initial() runs before initRecyclerView, which passes
     * mContext to the layout manager, the divider and the loading dialog.
     */
    private Context mContext;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    RecyclerView recyclerView;

    CommissionsAdapter adapter;
    List<CommissionBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissions);
        // initial() must run first because it assigns mContext, which initRecyclerView needs. It
        // only touches the toolbar, so the views below can still be looked up afterwards.
        initial();

        // These lookups must come after setContentView, or they return null. The refresh listener
        // and initRecyclerView both use these fields.
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The rows are replaced when the answer arrives (loadData).
                loadData();
            }
        });

        // 初始化 Recycler
        initRecyclerView();

    }


    private void initial() {
        mContext = this;

        //设置沉浸式透明状态栏
        StatusBarCompat.setStatusBarColor(CommissionsActivity.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("佣金管理");
        setSupportActionBar(toolbar);

        //设置左上角的返回按钮为实际的返回效果
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    void initRecyclerView(){

        // The list is created before the adapter and the click listener use it. loadData later
        // clears and refills this same object.
        mList = new ArrayList<>();

        //  线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that changes to the items do not change the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);

        // 分割线
        recyclerView.addItemDecoration(new RecyclerViewDivider(
                mContext, LinearLayoutManager.HORIZONTAL));

        // 列表项动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // 列表 Adapter
        adapter = new CommissionsAdapter(mList);
        recyclerView.setAdapter(adapter);


        //Item点击监听
        adapter.setOnItemClickListener(new CommissionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // position indexes mList directly. The row's level string is sent under the
                // "level" extra key.
                Intent intent = new Intent(mContext, CommissionSettingActivity.class);
                intent.putExtra("level", mList.get(position).getLevel());
                startActivity(intent);

            }
        });


        // The dialog goes up here, and both of loadData's callbacks take it down. It therefore
        // stays up until the first fetch from onResume answers.
        LoadingDialog.newInstance().show(mContext);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on every resume, so a percentage just saved in CommissionSettingActivity shows.
        loadData();
    }

    /**
     * true shows the list and hides the empty view; false does the reverse. The change is posted
     * through runOnUiThread.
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

    private void loadData() {

        // The request is built only from User.session and the action name CommissionSetList, with
        // no other parameters.
        ParameterFactory params = new ParameterFactory(User.session, "CommissionSetList");

        Api.getApiService().doPostBack(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {

            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // The swipe spinner and the loading dialog are both cleared before any early
                // return or exception. Neither stays visible after a bad answer.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.newInstance().dismiss();

                try {
                    // A non-2xx HTTP status only shows a toast and leaves the list as it was.
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    } else {
                        ResultJson result = response.body();
                        Log.d(TAG, "请求返回  " + result.toJsonString(result));

                        // If isSuccess is false, the server's message is shown as it stands and
                        // the rows are left unchanged.
                        if (result.isSuccess()) {

                            // Data that is not a JSON object throws and lands in the catch. Each
                            // entry of "levels" becomes a row; an empty percentage reads "未设置".
                            JSONArray levels = new JSONObject(result.getDataJson()).optJSONArray("levels");
                            // The list is cleared before the loop, so a reload replaces the rows
                            // instead of appending to them. For example,
                            // {"level":"1","percentage":"5"} becomes level "1" with "5%".
                            mList.clear();
                            // If "levels" is missing or is not an array, levels is null and the
                            // loop ends at once. The list is then empty and the empty view is
                            // shown.
                            for (int i = 0; levels != null && i < levels.length(); i++) {
                                JSONObject item = levels.getJSONObject(i);
                                String percentage = item.optString("percentage");
                                mList.add(new CommissionBean(item.optString("level"),
                                        TextUtils.isEmpty(percentage) ? "未设置" : percentage + "%"));
                            }
                            adapter.notifyDataSetChanged();
                            // Passes true only when at least one level row was added.
                            updateUI(mList.size() > 0);

                        } else {
                            ToastUtils.showCenter(result.getMsg());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }

            }

            // Runs when the request could not be made or answered at all. It clears both loading
            // indicators and shows the same toast as a bad HTTP status.
            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常，请重试");

            }
        });

    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home is the toolbar's up arrow, which initial() enables. Any other item goes to the
        // superclass.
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

        LoadingDialog.newInstance().distroy();

    }


}
