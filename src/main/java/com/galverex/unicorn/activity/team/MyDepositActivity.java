/*
 * Shows the signed-in user's deposit list. onCreate binds the layout and shows a loading dialog,
 * and each onResume posts a DepositList request whose reply refills the shared list, the adapter
 * and the count line. Pull-to-refresh empties the list at once and sends the same request; both
 * reply paths dismiss the dialog and stop the refresh spinner. Tapping a row opens
 * DepositDetailsActivity with that row's type code, gid and state. The empty view and the list
 * swap visibility according to whether the latest good reply had rows.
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
import com.galverex.unicorn.adapter.DepositAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.DepositBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyDepositActivity extends BaseActivity {
    private static final String TAG = MyDepositActivity.class.getSimpleName();
    private Context mContext;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private DepositAdapter adapter;

    private List<DepositBean> mList;
    private TextView tvTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_deposit);
        // initial stores mContext, which initRecyclerView and the dialog call below read, so it
        // has to run before them.
        initial();
        tvTotal = findViewById(R.id.tv_total);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying before the request empties the screen while the spinner
                // runs; loadData refills it from the reply.
                mList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        initRecyclerView();

        // No load starts here; the dialog stays up until the request sent from onResume answers,
        // because both of its callbacks dismiss it.
        LoadingDialog.newInstance().show(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and again on every return to this screen, so the list reloads, for
        // example after coming back from the details page.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Other menu items are consumed as well, because true is returned whichever item was
        // picked.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的保证金");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * mList is created here, so it is null until this runs; loadData and the refresh listener
     * clear and fill this same list in place and then notify the adapter.
     */
    private void initRecyclerView(){
        mList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DepositAdapter(mList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DepositAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int pos) {
                Intent intent = new Intent(mContext, DepositDetailsActivity.class);
                // The details page gets type 1 when the row's type text contains the literal
                // tested here, and 3 otherwise; no other value is sent.
                if(mList.get(pos).getType().contains("合伙人")){
                    intent.putExtra("type", 1);
                }else{
                    intent.putExtra("type", 3);
                }
                intent.putExtra("gid", mList.get(pos).getGid());
                intent.putExtra("state", mList.get(pos).getState());
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the visibility swap through runOnUiThread so it applies on the main thread whichever
     * thread calls it; afterwards exactly one of the two views is visible.
     */
    private void updateUI(final boolean hasData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasData) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadData(){
        ParameterFactory params = new ParameterFactory(User.session, "DepositList");
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, final Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                swipeRefresh.setRefreshing(false);
                try {
                    // An HTTP error status only shows a toast, and the list keeps whatever it held
                    // before.
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        final ResultJson json = response.body();
                        // A null body, a failed result or a false isH all stop here with a toast,
                        // leaving the old rows and the count line untouched.
                        if (json == null || !json.isSuccess() || !json.isH()) {
                            ToastUtils.showCenter(json == null ? "网络异常" : json.getMsg());
                            return;
                        }
                        mList.clear();
                        mList.addAll(DepositBean.arrayFromData(json.getDataJson()));
                        adapter.notifyDataSetChanged();
                        // The count comes from the rows just parsed, so a reply with three rows
                        // shows 3 in this line.
                        tvTotal.setText(String.format("您有%s笔保证金", mList.size()));
                        if (mList.size() > 0) {
                            updateUI(true);
                        } else {
                            updateUI(false);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing the reply or updating views ends in a generic
                    // toast instead of escaping the callback.
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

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
        // Tears down the dialog instance that onCreate showed and the callbacks dismissed.
        LoadingDialog.newInstance().distroy();
    }
}
