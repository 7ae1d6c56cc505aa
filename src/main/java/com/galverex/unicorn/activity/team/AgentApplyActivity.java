/*
 * Lets the user walk down a region hierarchy and apply to become the operating centre for one
 * region. onCreate sets up the toolbar, adds one placeholder tab and wires the list, then shows a
 * loading dialog and requests the top-level regions through loadData. Choosing a region that has
 * children calls addTab, which stores the children in mapList under the next tab index and selects
 * that tab; onTabSelected then swaps that level's list into curList. Tapping apply opens a confirm
 * dialog, and confirming posts the application through postApply, which closes the screen on
 * success.
 */
package com.galverex.unicorn.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.RegionAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.dialog.ConfirmDialog;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.RegionBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Function:申请成为运营中心
 */
public class AgentApplyActivity extends BaseActivity {
    /**
     * Assigned in initial(), so initial() must run before initRecyclerView and the loading dialog
     * in onCreate read it.
     */
    private Context mContext;
    /**
     * Region list for each tab, keyed by tab index: index 0 holds the top-level list from
     * loadData, and index n+1 holds the children of the region picked on tab n.
     */
    private SparseArray<List<RegionBean>> mapList = new SparseArray<>();
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    /**
     * Index of the selected tab, updated in onTabSelected; addTab removes every tab after it.
     */
    private int curTabIndex = 0;
    private List<RegionBean> mList = new ArrayList<>();
    private RegionAdapter adapter;
    /**
     * The adapter keeps this list object, so changeList refills it in place rather than assigning
     * a new list.
     */
    private List<RegionBean> curList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_apply);
        initial();
        tabLayout = findViewById(R.id.tabLayout);
        recyclerView = findViewById(R.id.recyclerView);
        // The placeholder tab is added before the listener is registered. Its automatic selection
        // as the first tab therefore never reaches onTabSelected while mapList has no entry for
        // index 0.
        initTabLayout();
        initRecyclerView();
        LoadingDialog.newInstance().show(mContext);
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        // Returns true for every item, so all menu selections are consumed here.
        return true;
    }

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("申请运营中心");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText("请选择"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Going back to an earlier tab only shows its stored list; deeper tabs stay until
                // addTab removes them when a new region is picked.
                curTabIndex = tabLayout.getSelectedTabPosition();
                changeList(mapList.get(curTabIndex));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RegionAdapter(curList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RegionAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int position, RegionBean bean) {
                // Tapping a region with no children does nothing; applying goes through onApply.
                if (bean.hasChild()) {
                    addTab(bean);
                }
            }

            @Override
            public void onApply(int position, RegionBean bean) {
                showConfirmDialog(bean);
            }
        });
    }

    /**
     * Example: with three tabs (A, B, placeholder) and curTabIndex 0, picking C removes indices 2
     * and 1, renames tab 0 to C, appends a placeholder at index 1, stores C's children under key 1
     * and selects that tab, which sets curTabIndex to 1.
     */
    private void addTab(RegionBean bean) {
        int tabCount = tabLayout.getTabCount() - 1;
        for (int i = tabCount; i > curTabIndex; i--) {
            tabLayout.removeTabAt(i);
        }
        tabLayout.getTabAt(curTabIndex).setText(bean.getName());
        tabLayout.addTab(tabLayout.newTab().setText("请选择"));
        // The children must be stored before select(), because the selection callback reads
        // mapList.get(curTabIndex).
        mapList.put(curTabIndex + 1, bean.getChildList());
        tabLayout.getTabAt(curTabIndex + 1).select();
    }

    private void changeList(List<RegionBean> list) {
        curList.clear();
        // The list passed in must not be null, since addAll throws on null.
        curList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void showConfirmDialog(final RegionBean bean) {
        ConfirmDialog dialog = ConfirmDialog.newInstance("提示", String.format("您确认要申请成为【%s】的运营中心吗？", bean.getName()), "确认", getBaseContext());
        dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                doApply(bean);
            }
        });
        dialog.show(getFragmentManager(), "ConfirmDialog");
    }

    private void doApply(RegionBean bean) {
        // Closed by either callback in postApply.
        LoadingDialog.newInstance().show(mContext);
        postApply(bean.getRegionId());
    }

    /**
     * 获取地区信息
     */
    private void loadData() {
        ParameterFactory params = new ParameterFactory(User.session, "AgentRegionList");
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Dismissed before any branch, so every outcome closes the dialog shown in
                // onCreate.
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        // The data is used only if all three checks pass; otherwise the server
                        // message is shown, or a fallback text when the body is null.
                        if (json != null && json.isSuccess() && json.isH()) {
                            mList.addAll(RegionBean.arrayFromData(json.getDataJson()));
                            // mapList index 0 refers to the same mList object, and the tabs cannot
                            // have changed yet because the list was empty until now.
                            mapList.put(curTabIndex, mList);
                            changeList(mList);
                        } else {
                            ToastUtils.showCenter(json == null ? "网络异常" : json.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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

    private void postApply(int regionId) {
        ParameterFactory params = new ParameterFactory(User.session, "AddApply");
        // 13 is the same code BusinessActivity assigns to its third option.
        params.putParam("type", 13);
        params.putParam("regionId", regionId);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        if (json != null && json.isSuccess() && json.isH()) {
                            // An empty server message is replaced by a default confirmation text.
                            if (TextUtils.isEmpty(json.getMsg())) {
                                ToastUtils.showCenter("已提交申请");
                            } else {
                                ToastUtils.showCenter(json.getMsg());
                            }
                            // The screen closes only on success; on failure it stays open so the
                            // user can try again.
                            finish();
                        } else {
                            ToastUtils.showCenter(json == null ? "系统异常" : json.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
        // Releases the shared loading dialog instance when the screen is destroyed.
        LoadingDialog.newInstance().distroy();
    }

}
