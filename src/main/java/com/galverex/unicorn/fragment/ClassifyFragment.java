/*
 * Shows coupon goods in a paged two-column grid, filtered by a pack chosen from a row of tabs.
 * initData asks the server for the pack list, whose reply builds the tabs, and it also requests
 * page 1 for an empty pack. Each reply passes through afterLoadData, which appends the items and
 * advances nextPage and currentPage. A tab change, a pull-to-refresh or scrolling to the bottom
 * starts the next load through loadCouponData. readyToLoad keeps these triggers from overlapping,
 * and lastRequest drops replies that a reset has made stale. initRecyclerView needs goodsList and
 * activity, which getArgumentsData sets.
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

public class ClassifyFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    private static final String TAG = "ClassifyFragment";

    private Context mContext;

    private Activity activity;
    /**
     * Read by showChangedPack to reach the FragmentManager that shows the pack dialog.
     */
    private WeakReference<Activity> activityWeakReference;

    private TextView actionSearch;
    private ImageButton btnListMode;
    private ImageButton btnPullDown;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private GoodsAdapter goodsAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private NestedScrollView nestedScrollView;
    private TextView emptyView;
    private TabLayout tabLayout;

    private ACache mCache;

    private List<CouponBean> goodsList;
    /**
     * Entry 0 is the local first entry and the server's packs follow it, so an index here equals a
     * tab position; onTabSelected relies on that.
     */
    private List<PackBean> titles;
    /**
     * Tab names in tab order, handed to SwitchPackDialog so that a position picked there selects
     * the same tab.
     */
    private ArrayList<String> packList = new ArrayList<>();

    /**
     * The next four fields are sent unchanged with each page request; only pack changes here, and
     * tab 0 sets it back to empty.
     */
    private String keyword = "";
    private String sort = "0";
    private String sortDirect = "0";
    private String pack = "";

    /**
     * nextPage is the page to request and currentPage the last page appended, where 0 means none
     * yet. After the first page they are 1 and 2.
     */
    private int nextPage = 1;
    private int currentPage = 0;

    private boolean isLoadNav = true;
    /**
     * Cleared when a request starts and set again by a reset or a non-empty page; after a failure
     * or the last page it stays false, so scrolling loads nothing until a refresh or a tab change.
     */
    private boolean readyToLoad = true;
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
     * Index into Constants.mModeImgRes; it flips between 0 and 1 along with the adapter's view
     * type.
     */
    private int mImgResIndex = 0;

    private boolean mHasLoadOnce;

    /**
     * Saved list and paging state per tab position; changeCouponData restores from it when an
     * entry exists.
     */
    private SparseArray<DataBean> dataMap;

    @Override
    protected int setContentView() {
        return R.layout.fragment_coupon;
    }

    @Override
    protected void findViewById(View v) {
        actionSearch = $(R.id.action_search, v);
        btnListMode = $(R.id.btn_list_mode, v);
        btnPullDown = $(R.id.btn_pull_down, v);
        recyclerView = $(R.id.recyclerView, v);
        swipeRefresh = $(R.id.swipeRefresh, v);
        nestedScrollView = $(R.id.nestedScrollView, v);
        emptyView = $(R.id.emptyView, v);
        tabLayout = $(R.id.tabLayout, v);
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

    @Override
    protected void getArgumentsData() {
        mContext = getContext();
        // The first entry is seeded before any server packs are appended, which makes the server
        // packs start at tab 1.
        titles = new ArrayList<>();
        PackBean packBean = new PackBean();
        packBean.setName("全部");
        titles.add(packBean);
        goodsList = new ArrayList<>();
        if (getActivity() != null) {
            activity = getActivity();
            activityWeakReference = new WeakReference<>(activity);
        }

        mCache = ACache.get(mContext);

        dataMap = new SparseArray<>();
    }

    @Override
    protected void setListener() {
        // 搜索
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
                // Switches the adapter between view types 1 and 2; notifyDataSetChanged rebinds
                // every row in the new type.
                goodsAdapter.setItemViewType(goodsAdapter.getItemViewType() == 1 ? 2 : 1);
                mImgResIndex = mImgResIndex != 0 ? 0 : 1;
                btnListMode.setImageResource(Constants.mModeImgRes[mImgResIndex]);
                goodsAdapter.notifyDataSetChanged();
            }
        });

        // 包分类
        btnPullDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangedPack();
            }
        });

        // 下拉刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging and empties the list before loading, so page 1 fills an empty
                // grid. The new request number also makes any reply still in flight be dropped.
                nextPage = 1;
                readyToLoad = true;
                currentPage = 0;
                goodsList.clear();
                goodsAdapter.notifyDataSetChanged();
                loadCouponData();
            }
        });

        // 滑到底部自动加载
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only at the exact bottom, where scrollY equals the child's height minus
                // the viewport's. A 3000 px child in a 1200 px viewport triggers at scrollY 1800.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() && readyToLoad) {
                    swipeRefresh.setRefreshing(true);
                    loadCouponData();
                }
            }
        });
    }

    // tab Layout init
    private void initTabLayout() {
        // Tabs and packList are filled in titles order. The listener is added afterwards, so the
        // first tab's selection during adding does not call onTabSelected, and page 1 of tab 0 is
        // already requested by initData.
        for (PackBean tab : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(tab.getName()));
            packList.add(tab.getName());
        }
        tabLayout.addOnTabSelectedListener(this);
    }

    // recyclerview
    private void initRecyclerView() {
        gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        goodsAdapter = new GoodsAdapter(activity, goodsList);
        recyclerView.setAdapter(goodsAdapter);
        // With nested scrolling off, the grid moves with the NestedScrollView, whose scroll
        // listener drives paging.
        recyclerView.setNestedScrollingEnabled(false);
        goodsAdapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Sends the collect broadcast before opening the detail screen with the bean as an
                // extra.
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

    // 更新UI
    private void updateUI(boolean hasData) {
        if (hasData) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    // show pack switch dialog below the pull-down button
    private void showChangedPack() {
        // The dialog's top is the button's bottom in window coordinates: a button at y 200 with
        // height 48 places it at 248.
        int[] position = new int[2];
        btnPullDown.getLocationInWindow(position);
        SwitchPackDialog dialog = SwitchPackDialog.newInstance(packList, position[1] + btnPullDown.getHeight());
        dialog.show(activityWeakReference.get().getFragmentManager(), "SwitchPackDialog");
        dialog.setOnItemSelectedListener(new SwitchPackDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position) {
                // The position indexes packList, which matches the tab order; selecting the tab
                // runs onTabSelected and loads that pack.
                tabLayout.getTabAt(position).select();
            }
        });
    }

    // 切换栏目数据
    private void changeCouponData() {
        // With a saved entry, the list and paging are restored without a request, so a saved
        // currentPage of 3 resumes at nextPage 4. Without one, paging resets and page 1 is loaded.
        DataBean dataBean = dataMap.get(currentIndex);
        if (dataBean == null) {
            currentPage = 0;
            nextPage = 1;
            readyToLoad = true;
            goodsList.clear();
            goodsAdapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(true);
            loadCouponData();
        } else {
            updateUI(true);
            currentPage = dataBean.getCurrentPage();
            readyToLoad = true;
            nextPage = currentPage + 1;
            goodsList.clear();
            goodsList.addAll(dataBean.getData());
            goodsAdapter.notifyDataSetChanged();
        }
    }

    // load coupon pack
    private void loadCouponNav() {
        // Requests the pack list (type 0, layer 1, empty parent) that becomes the tabs.
        ParameterFactory factory = new ParameterFactory("CouponPackList");
        factory.putParam("type", 0);
        factory.putParam("parent", "");
        factory.putParam("layer", 1);
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson resultJson = response.body();
                        if (resultJson.isSuccess()) {
                            // On success the packs are appended after entry 0 and the tabs are
                            // built. An empty array builds no tabs at all, not even the first
                            // entry.
                            isLoadNav = false;
                            JSONArray jsonArray = new JSONArray(resultJson.getDataJson());
                            if (jsonArray.length() > 0) {
                                titles.addAll(PackBean.arrayFromData(resultJson.getDataJson()));
                                initTabLayout();
                            }
                        } else {
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "" + e.toString());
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

    // load coupon data
    private void loadCouponData() {
        // readyToLoad is cleared first, so scroll events during the request cannot start a second
        // one.
        readyToLoad = false;
        swipeRefresh.setRefreshing(true);
        final int request = ++lastRequest;
        SearchGoodsClient.SearchCouponGoods(nextPage, keyword, sortDirect, pack, null, sort, 3, new DataResultCient() {

            @Override
            public void onSuccess(Object totalPage, List<Object> datas, int code) {
                if (request != lastRequest) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // An empty page comes without a page count: it counts as 0 pages.
                afterLoadData(totalPage == null ? 0 : (Integer) totalPage, datas);
            }

            @Override
            public <T> void onSuccessByT(Object totalPage, List<T> datas, int code) {

            }

            @Override
            public void onFailure(Object o, int code) {
                if (request != lastRequest) {
                    return;
                }
                // Only the spinner stops; readyToLoad stays false and paging is unchanged.
                netWorkException();
            }
        });
    }

    // net work exception
    private void netWorkException() {
        swipeRefresh.setRefreshing(false);
    }

    // after load data
    private void afterLoadData(int totalPage, List<Object> datas) {
        // Stops without appending on an empty page or when nextPage exceeds totalPage: with
        // totalPage 3, a request for page 4 ends here. The empty view shows only if nothing has
        // loaded yet.
        if (datas == null || datas.size() <= 0 || nextPage > totalPage) {
            if (currentPage == 0) {
                updateUI(false);
            }
            return;
        }
        readyToLoad = true;
        updateUI(true);
        // Advances the paging only after a page with data, so a failed or empty request asks for
        // the same page next time.
        currentPage = nextPage;
        nextPage = currentPage + 1;
        for (Object data : datas) {
            // Each item must be a CouponBean, or the cast throws.
            CouponBean bean = (CouponBean) data;
            goodsList.add(bean);
        }
        goodsAdapter.notifyDataSetChanged();
        mHasLoadOnce = true;
    }

    // TabLayout ==== start
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currentIndex = tab.getPosition();
        // Tab 0 sends an empty pack; the other tabs send the pack of the titles entry at the same
        // position.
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
    // TabLayout ==== end


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the spinner and drops the list and the saved tab state along with the view.
        swipeRefresh.setRefreshing(false);
        goodsList.clear();
        dataMap.clear();
        mCache = null;
    }
}
