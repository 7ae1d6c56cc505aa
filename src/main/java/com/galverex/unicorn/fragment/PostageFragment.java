/*
 * Shows coupons in a two-column grid, one page at a time, with tabs that filter them by category.
 * getArgumentsData creates a fixed first tab entry and the shared goodsList, and initData asks the
 * server for the category tabs and for the first page of coupons. loadCouponData sends the current
 * query and paging values, and afterLoadData appends each new page to goodsList and moves the
 * paging forward. Selecting a tab sets pack and then either reloads from page 1 or restores the
 * list from dataMap when it holds an entry for that tab. Pull-to-refresh resets the paging, and
 * scrolling to the bottom of the NestedScrollView loads the next page.
 */
package com.galverex.unicorn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.CouponDetailActivity;
import com.galverex.unicorn.activity.coupon.SearchClassesActivity;
import com.galverex.unicorn.adapter.GoodsAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseFragment;
import com.galverex.unicorn.dialog.SwitchPackDialog;
import com.galverex.unicorn.global.Constants;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.SearchGoodsClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.CouponBean;
import com.galverex.unicorn.model.DataBean;
import com.galverex.unicorn.model.PackBean;
import com.galverex.unicorn.tool.ACache;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.ShareManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostageFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    private static final String TAG = "PostageFragment";

    private Context mContext;
    /**
     * Read by showChangedPack to get the fragment manager that shows the category dialog.
     */
    private WeakReference<Activity> activityWeakReference;
    private Activity activity;

    private GoodsAdapter goodsAdapter;
    private GridLayoutManager gridLayoutManager;
    private ACache mCache;

    private TextView emptyView;
    private NestedScrollView nestedScrollView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ImageButton btnListMode;
    private ImageButton btnPullDown;
    private TextView actionSearch;
    private TabLayout tabLayout;

    /**
     * Tab names handed to SwitchPackDialog, added in the same order as the tabs, so a position
     * picked in the dialog is also a tab index.
     */
    private ArrayList<String> packList = new ArrayList<>();
    /**
     * Index 0 is the fixed entry created in getArgumentsData, and server packs are appended after
     * it, so onTabSelected can index this list by tab position.
     */
    private List<PackBean> titles;
    /**
     * The adapter receives this same list instance and it is never reassigned, so clearing or
     * filling it and then calling notifyDataSetChanged redraws the grid.
     */
    private List<CouponBean> goodsList;
    /**
     * Keyed by tab index (currentIndex); changeCouponData reads it to restore a tab's list without
     * a request.
     */
    private SparseArray<DataBean> dataMap;

    /**
     * Query values sent by loadCouponData on every request; pack is changed by onTabSelected.
     */
    private String keyword = "";
    private String sort = "0";
    private String sortDirect = "0";
    private String pack = "";

    /**
     * nextPage is the page the next request asks for, and currentPage is the last page appended;
     * currentPage 0 means nothing is loaded yet, which makes afterLoadData show the empty view.
     */
    private int nextPage = 1;
    private int currentPage = 0;

    private boolean isLoadNav = true;
    private boolean allLoad = false;
    /**
     * Numbers loadCouponData's requests. A reply to any but the latest is dropped: a tab change or
     * a refresh has since cleared the list and reset paging for another request.
     */
    private int lastRequest = 0;
    /**
     * Position of the selected tab, used as the key into dataMap.
     */
    private int currentIndex = 0;
    /**
     * Always 0 or 1, an index into Constants.mModeImgRes that flips together with the adapter's
     * view type.
     */
    private int mImgResIndex = 0;

    private boolean mHasLoadOnce;

    @Override
    protected void getArgumentsData() {
        mContext = getContext();
        if (getActivity() != null) {
            activity = getActivity();
            activityWeakReference = new WeakReference<>(activity);
        }

        titles = new ArrayList<>();
        PackBean bean = new PackBean();
        bean.setName("全部");
        titles.add(bean);

        // Must exist before initRecyclerView hands it to GoodsAdapter, because the adapter keeps
        // this reference.
        goodsList = new ArrayList<>();
        mCache = ACache.get(mContext);

        dataMap = new SparseArray<>();
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_postage;
    }

    @Override
    protected void findViewById(View view) {
        nestedScrollView = $(R.id.nestedScrollView, view);
        actionSearch = $(R.id.action_search, view);
        btnListMode = $(R.id.btn_list_mode, view);
        btnPullDown = $(R.id.btn_pull_down, view);
        recyclerView = $(R.id.recyclerView, view);
        swipeRefresh = $(R.id.swipeRefresh, view);
        emptyView = $(R.id.emptyView, view);
        tabLayout = $(R.id.tabLayout, view);
    }

    @Override
    protected void setListener() {

        actionSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SearchClassesActivity.class));
            }
        });

        // 切换模式
        btnListMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between view types 1 and 2; any other current type becomes 1.
                goodsAdapter.setItemViewType(goodsAdapter.getItemViewType() == 1 ? 2 : 1);
                mImgResIndex = mImgResIndex != 0 ? 0 : 1;
                btnListMode.setImageResource(Constants.mModeImgRes[mImgResIndex]);
                goodsAdapter.notifyDataSetChanged();
            }
        });

        // 弹出分类
        btnPullDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangedPack();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resets paging so the request asks for page 1 and an empty reply counts as no
                // data. The list is cleared first so the new page replaces the old one instead of
                // being appended to it.
                nextPage = 1;
                allLoad = false;
                currentPage = 0;
                goodsList.clear();

                goodsAdapter.notifyDataSetChanged();
                loadCouponData();
            }
        });

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height, for example 3000 - 1200 = 1800. The isRefreshing check stops a second
                // request while one is still running.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if (!swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(true);
                        loadCouponData();
                    }
                }
            }
        });

    }

    @Override
    protected void initView() {
        btnListMode.setImageResource(Constants.mModeImgRes[mImgResIndex]);
        initRecyclerView();
    }

    @Override
    protected void initData() {
        loadCouponNav();
        loadCouponData();
    }

    /**
     * Runs after the category reply arrives. Tabs are added before the listener is registered, so
     * the automatic selection of the first added tab does not trigger a reload.
     */
    private void initTabLayout() {
        for (PackBean item : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(item.getName()));
            packList.add(item.getName());
        }
        tabLayout.addOnTabSelectedListener(this);
    }

    private void initRecyclerView() {

        // Nested scrolling is turned off below so that the outer NestedScrollView does the
        // scrolling and its listener can detect the bottom.
        gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        goodsAdapter = new GoodsAdapter(mContext, goodsList);
        recyclerView.setAdapter(goodsAdapter);

        recyclerView.setNestedScrollingEnabled(false);

        //覆写接口方法
        goodsAdapter.setOnItemClickListener(
                new GoodsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {

                        // position indexes goodsList directly, which works because the adapter
                        // shows this same list.
                        User.sendCollectCouponBroadcast(mContext, goodsList.get(position).getCoupon());

                        Intent intent = new Intent(activity, CouponDetailActivity.class);
                        intent.putExtra("coupon_bean", goodsList.get(position));
                        startActivity(intent);
                    }

                    @Override
                    public void onItemShare(View view, int position) {
                        ShareManager.toSharePager(goodsList.get(position), mContext);
                    }

                });

    }

    private void updateUI(boolean hasData) {
        if (hasData) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showChangedPack() {

        // getLocationInWindow fills [x, y] of the button's top-left corner; adding the height
        // gives its bottom edge, for example 200 + 96 = 296, which is passed to the dialog.
        int[] location = new int[2];

        btnPullDown.getLocationInWindow(location);

        SwitchPackDialog dialog = SwitchPackDialog.newInstance(packList, location[1] + btnPullDown.getHeight());
        dialog.show(activityWeakReference.get().getFragmentManager(), "SwitchPackDialog");

        dialog.setOnItemSelectedListener(
                new SwitchPackDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(View view, int position) {
                        // Valid only while packList and the tabs stay in the same order.
                        tabLayout.getTabAt(position).select();
                    }
                });
    }

    /**
     * With no cached entry, resets paging and loads page 1. With one, it restores the list and
     * continues after the cached page: a cached currentPage of 3 makes the next request ask for
     * page 4.
     */
    private void changeCouponData() {

        DataBean data = dataMap.get(currentIndex);

        if (data == null) {
            nextPage = 1;
            currentPage = 0;
            allLoad = false;
            goodsList.clear();

            goodsAdapter.notifyDataSetChanged();

            swipeRefresh.setRefreshing(true);
            loadCouponData();
        } else {
            updateUI(true);

            currentPage = data.getCurrentPage();
            allLoad = false;
            nextPage = currentPage + 1;

            goodsList.clear();
            goodsList.addAll(data.getData());
            goodsAdapter.notifyDataSetChanged();
        }


    }

    private void loadCouponNav() {

        ParameterFactory params = new ParameterFactory("CouponPackList");
        params.putParam("type", 0);
        params.putParam("parent", "");
        params.putParam("layer", 1);

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        Log.d(TAG, "请求返回  " + json.toJsonString(json));
                        if (json.isSuccess()) {

                            isLoadNav = false;

                            // The array is parsed only to check its length. If it is empty,
                            // initTabLayout never runs and no tab is shown, not even the fixed
                            // first one.
                            JSONArray array = new JSONArray(json.getDataJson());

                            if (array.length() > 0) {
                                titles.addAll(PackBean.arrayFromData(json.getDataJson()));
                                initTabLayout();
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
                ToastUtils.showCenter("网络异常，请重试");
            }
        });

    }

    private void loadCouponData() {

        swipeRefresh.setRefreshing(true);

        // Each call gets a new number, and only the reply carrying the latest number is handled.
        final int request = ++lastRequest;
        SearchGoodsClient.SearchCouponGoods(this.nextPage, this.keyword, this.sortDirect, this.pack, "channel99", this.sort, 3, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> objects, int status) {
                if (request != lastRequest) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // The Integer in data is compared with nextPage in afterLoadData, so it acts as
                // the total page count; an empty page comes without one (0 pages).
                PostageFragment.this.afterLoadData(data == null ? 0 : (Integer) data, objects);
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> datas, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                if (request != lastRequest) {
                    return;
                }
                netWorkException();
            }
        });
    }


    /**
     * Only stops the spinner; the paging values stay as they were, so the next attempt asks for
     * the same page.
     */
    private void netWorkException() {
        swipeRefresh.setRefreshing(false);
    }


    private void afterLoadData(int totalPage, List<Object> objects) {

        // An empty result, or a page beyond totalPage, appends nothing. On the first page it shows the
        // empty view; on later pages it marks the list as fully loaded.
        if (objects == null || objects.size() <= 0 || nextPage > totalPage) {
            if (currentPage == 0) {
                updateUI(false);
            } else {
                allLoad = true;
            }

            return;
        }

        updateUI(true);

        // Moves the paging forward: with nextPage 2 and totalPage 5, currentPage becomes 2 and
        // nextPage 3. A later call with nextPage 6 appends nothing and sets allLoad.
        currentPage = nextPage;
        nextPage = currentPage + 1;
        CouponBean bean;
        for (Object o : objects) {
            // Each element of the reply is cast to CouponBean, so any other type throws here.
            bean = (CouponBean) o;
            goodsList.add(bean);
        }
        goodsAdapter.notifyDataSetChanged();

        mHasLoadOnce = true;
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab 0 sends an empty pack; every other tab sends the pack of the titles entry at the
        // same position.
        currentIndex = tab.getPosition();
        if (tab.getPosition() == 0) {
            pack = "";
        } else {
            pack = titles.get(tab.getPosition()).getPack();
        }
        changeCouponData();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the spinner and empties the list and the cache, so a recreated view starts with no
        // data.
        swipeRefresh.setRefreshing(false);
        goodsList.clear();
        dataMap.clear();
    }
}
