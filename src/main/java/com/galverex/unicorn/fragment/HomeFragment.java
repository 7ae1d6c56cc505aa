/*
 * Builds the home screen from a banner and a list of section rows taken from the menu
 * configuration. initData first shows the banner and rows cached by ACache. Then autoRefresh runs
 * onRefresh, which asks GoodsClient.loadMenuConfig for fresh data. On success, homeDataRebuild
 * sorts the MenuBeans by sign into groups, rebuilds the rows for HomeMultiAdapter and writes both
 * back to the cache. loadCacheData uses mAdapter, so initRecyclerView has to run first. Banner
 * autoplay follows resume, pause and show/hide.
 */
package com.galverex.unicorn.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.SearchClassesActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.activity.user.MessageActivity;
import com.galverex.unicorn.adapter.home.HomeMultiAdapter;
import com.galverex.unicorn.base.BaseFragment;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.GoodsClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.MenuBean;
import com.galverex.unicorn.model.home.HomeTypeData;
import com.galverex.unicorn.statusbar.StatusBarUtils;
import com.galverex.unicorn.tool.ACache;
import com.galverex.unicorn.tool.MyGlideImageLoader;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.ObjectUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 首页
 */

public class HomeFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    public static final int SEARCH_TYPE_TIANMAO     = 1, SEARCH_TYPE_TAOBAO = 2, SEARCH_TYPE_PINDUODUO = 3,
            SEARCH_TYPE_JINGDONG = 4, SEARCH_TYPE_OTHER = 5;
    public static final String SEARCH_TYPE = "search_type";

    private RecyclerView    mRecyclerView;
    private LinearLayout    mSearchLayout;

    private CardView        mCdBanner;
    private Banner          mBanner;

    /**
     * Rows handed to the adapter; null until the cache or a reply fills it, and the adapter is
     * created with that value.
     */
    private List<HomeTypeData>      mData;

    private HomeMultiAdapter        mAdapter;

    /**
     * Holds the banner and row lists as JSON under two keys, which homeDataRebuild writes and
     * loadCacheData reads.
     */
    private ACache          mCache;

    private TextView        mTvTitle;
    private ImageView       mBtnMessage;
    private SmartRefreshLayout  mRefreshLayout;

    @Override
    protected int setContentView() {
        return R.layout.fragment_home;
    }

    @Override
    protected void findViewById(View view) {
        mTvTitle        = $(R.id.home_title, view);
        mRecyclerView   = $(R.id.recyclerView, view);
        mRefreshLayout  = $(R.id.smart_refresh_layout, view);
        mSearchLayout   = $(R.id.home_search_layout, view);
        mBtnMessage     = $(R.id.btn_message, view);
        mBanner         = $(R.id.banner, view);
        mCdBanner       = $(R.id.cardView, view);
        StatusBarUtils.setStatusBarHeight(getActivity(), $(R.id.status_bar, view));
    }

    @Override
    protected void setListener() {
        mSearchLayout.setOnClickListener(this);
        mBtnMessage.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        initRecyclerView();
        mRefreshLayout.setOnRefreshListener(this);
        // The home data comes from one request without pages, so only pull-to-refresh is enabled.
        mRefreshLayout.setEnableLoadMore(false);
    }

    @Override
    protected void initData() {
        mCache = ACache.get(getActivity());

        loadCacheData();

        // Starts a refresh after 1000 ms, which calls onRefresh; until the reply arrives the
        // cached content stays on screen.
        mRefreshLayout.autoRefresh(1000);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getHomeData();
    }

    /*
    Adapter & RecyclerView
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new HomeMultiAdapter(mData, getActivity());
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
    }

    /*
    banner
     */
    private void initBanner(final List<MenuBean> banner) {
        // The banner card is shown only once some banner data, cached or fresh, is present.
        mCdBanner.setVisibility(View.VISIBLE);
        List<String> coverList = new ArrayList<>();
        // The banner reports a position among the shown images, so shown keeps their entries.
        final List<MenuBean> shown = new ArrayList<>();
        // An entry without an icon is skipped in both lists: for A without an icon, then B and C,
        // position 0 maps to B.
        for(MenuBean menuBean : banner) {
            if(ObjectUtils.isEmpty(menuBean.getIcon())) {
                continue;
            }
            coverList.add(menuBean.getIcon());
            shown.add(menuBean);
        }
        // Switches images every 3000 ms.
        mBanner.setImageLoader(new MyGlideImageLoader())
                .setBannerStyle(1)
                .setIndicatorGravity(6)
                .setImages(coverList)
                .isAutoPlay(true)
                .setDelayTime(3000)
                .start();
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Opening a banner target needs a logged-in user; without one the login screen
                // opens.
                if(!User.isLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                mAdapter.clickIntent(shown.get(position));
            }
        });
    }

    /*
    load cache local data
     */
    private void loadCacheData() {
        // Both strings are empty or absent until a successful rebuild has cached them.
        String homeDataString = mCache.getAsString("home_local_data");
        String bannerDataString = mCache.getAsString("home_banner_data");

        if(!TextUtils.isEmpty(bannerDataString)) {
            Gson gson = new Gson();
            List<MenuBean> banner = gson.fromJson(bannerDataString, new TypeToken<List<MenuBean>>(){}.getType());
            if(banner.size()>0) {
                initBanner(banner);
            }
        }

        if(!TextUtils.isEmpty(homeDataString)) {
            if(mData == null) {
                mData = new ArrayList<>();
            }
            Gson gson = new Gson();
            // Replaces mData with the cached rows; the adapter gets them only if the list is
            // non-empty.
            mData = gson.fromJson(homeDataString, new TypeToken<List<HomeTypeData>>(){}.getType());
            if(!ObjectUtils.isEmpty(mData)) {
                mAdapter.setNewData(mData);
            }
        }
    }

    /*
    get home data
     */

    private void getHomeData() {
        GoodsClient.loadMenuConfig(new DataResultCient() {
            @Override
            public void onSuccess(Object totalPage, List<Object> datas, int code) {
                onRequestSuccess(totalPage, datas, code);
            }

            @Override
            public <T> void onSuccessByT(Object totalPage, List<T> datas, int code) {

            }

            @Override
            public void onFailure(Object o, int code) {
                onRequestError((String)o, code);
            }
        });
    }

    /*
    request error
     */
    private void onRequestError(String message, int code) {
        // The refresh ends first, so the spinner stops for every code.
        mRefreshLayout.finishRefresh();

        // Each code shows its own toast, with ERROR showing the message passed in. Any other code
        // only ends the refresh.
        if(code==GoodsClient.NONETWORK) {
            ToastUtils.showCenter("\u670d\u52a1\u5668\u6216\u8005\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
        } else if(code==GoodsClient.DATAEXCEPTION) {
            ToastUtils.showCenter("\u5904\u7406\u6570\u636e\u5f02\u5e38");
        } else if (code==GoodsClient.ERROR) {
            ToastUtils.showCenter(message);
        }

    }

    /*
    request success
     */
    private void onRequestSuccess(Object totalPage, List<Object> datas, int code) {
        mRefreshLayout.finishRefresh();

        homeDataRebuild(datas);
    }

    /*
    rebuild home datas
     */
    private void homeDataRebuild(List<Object> homeDatas) {
        // The same list is cleared and refilled when it already exists, and the adapter then gets
        // it again through setNewData.
        if(mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }

        List<MenuBean> banner = new ArrayList<>(), classify = new ArrayList<>(), single = new ArrayList<>(), five = new ArrayList<>();

        // 分类
        for(Object bean : homeDatas) {
            MenuBean menuBean = (MenuBean) bean;
            // Signs 1 to 4 pick a group; an item with any other sign is dropped.
            switch (menuBean.getSign()) {
                case 1:
                    banner.add(menuBean);
                    break;
                case 2:
                    classify.add(menuBean);
                    break;
                case 3:
                    single.add(menuBean);
                    break;
                case 4:
                    five.add(menuBean);
                    break;

            }
        }

        if(banner.size() > 0) {
            initBanner(banner);
        }

        // Rows go in a fixed order: classify, first single, five, second single. Signs 2, 3, 3, 4
        // give exactly those four rows, and a third single is never shown.
        if(classify.size() > 0) {
            mData.add(new HomeTypeData(classify, 2));
        }

        if(single.size() > 0) {
            mData.add(new HomeTypeData(single.get(0), 3));
        }

        if(five.size() > 0) {
            mData.add(new HomeTypeData(five, 4));
        }

        if(single.size() > 1) {
            mData.add(new HomeTypeData(single.get(1), 3));
        }

        mAdapter.setNewData(mData);

        // Both entries last 7*24*60*60 = 604800 seconds, a week. The banner is cached even when
        // empty, and loadCacheData then skips it.
        mCache.put("home_banner_data", new Gson().toJson(banner), 7*24*60*60);

        mCache.put("home_local_data", new Gson().toJson(mData), 7*24*60*60);
    }

    /*
    click
     */
    @Override
    public void onClick(View v) {
        // Messages need a logged-in user; search opens for anyone.
        switch (v.getId()) {
            case R.id.btn_message:
                if(!User.isLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.home_search_layout:
                startActivity(new Intent(getActivity(), SearchClassesActivity.class));
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Autoplay runs only while the fragment is visible: it starts on resume and stops on
        // pause.
        setBannerScroll(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        setBannerScroll(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // show/hide calls no pause or resume, so the banner is started or stopped here instead.
        setBannerScroll(!hidden);
    }

    public void setBannerScroll(boolean isAuto){
        // Does nothing while mBanner is still null.
        if(mBanner != null) {
            if(isAuto) {
                mBanner.startAutoPlay();
            } else {
                mBanner.stopAutoPlay();
            }
        }

    }

    public void xposed() {
        // Opens the same search screen as the search bar.
        startActivity(new Intent(getActivity(), SearchClassesActivity.class));
    }
}
