/*
 * Shows paged product search results for a keyword passed in the Intent, and fetches them from one
 * of three search loaders chosen by the "search_type" extra. onCreate binds the views, builds the
 * list and its listeners, then reads the extras and starts the first load. Sort-bar clicks and
 * pull-to-refresh go through refreshData, which resets paging and clears the list before loading
 * again. Scrolling to the last item loads the next page. Every load shares nextPage/currentPage,
 * the goodsList that the adapter displays, and the swipeRefresh refreshing flag, which doubles as
 * the "load in progress" guard.
 */
package com.galverex.unicorn.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.bean.KeplerGlobalParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.adapter.GoodsAdapter;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.GridDividerItemDecoration;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.customview.SortBarView;
import com.galverex.unicorn.global.Constants;
import com.galverex.unicorn.global.MyConfig;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.GoodsClient;
import com.galverex.unicorn.httpclient.SearchGoodsClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.CouponBean;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.ShareManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版搜索的商品列表
 */
public class SearchCoupon2Activity extends BaseActivity implements View.OnClickListener{

    /**
     * Assigned in initial(), so it is null until onCreate has run that step; used as the context
     * for intents, the adapter and the dividers.
     */
    private Context mContext;
    private TextView etKeyword; // 输入框
    private ImageButton btnListMode; //商品列表模式
    private SortBarView sortBarView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private GoodsAdapter goodsAdapter;
    private List<CouponBean> goodsList;
    private TextView tvSearch;

    /**
     * Sort direction for the coupon search, sent as a string: 0 when the sort item reports isDown,
     * otherwise 1.
     */
    private int sortDirect = 0; // 排序方向
    /**
     * Sort code for loadCouponPddData: 0 default, 5/6 sales, 3/4 price, 2/1 the fourth item
     * (down/up).
     */
    private int sortDirect_pdd = 0;//拼多多
    /**
     * Sort key for the coupon search only: "0" default, "3" sales, "1" price, "4" the fourth
     * sort-bar item.
     */
    private String sort = "0";
    private String sortName = "";// 京东
    private String sortJD = "";

    private GridLayoutManager gridLayoutManager;
    private RecyclerViewDivider lineDivider;
    private GridDividerItemDecoration gridDivider;//Grid分隔线

    /**
     * Page number the next request asks for; afterLoadData sets it to currentPage + 1 after each
     * non-empty page.
     */
    private int nextPage = 1;
    /**
     * Last page appended to goodsList; 0 means nothing is shown yet, which afterLoadData uses to
     * decide whether to show the empty view.
     */
    private int currentPage = 0;
    /**
     * Refreshed on every scroll from gridLayoutManager and read when scrolling stops, to detect
     * that the final item is visible.
     */
    private int lastVisibleItem = 0;// 最后一个可视item

    /**
     * The initial 1 is always overwritten in getIntentData, which falls back to 2 when the extra
     * is missing.
     */
    private int searchType = 1;  //搜索类型
    SwipeRefreshLayout swipeRefresh;
    private String keyword;
    /**
     * pack and channel go only to the coupon search and may stay null when the Intent lacks them.
     */
    private String pack = null;
    private String channel = null;
    private KeplerAttachParameter mKeplerAttachParameter = new KeplerAttachParameter();
    /**
     * Index into Constants.mModeImgRes, toggled between 0 and 1 together with the adapter's view
     * type; 0 pairs with the single-column mode set at startup.
     */
    private int mImgResIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_coupon2);
        // The order matters: initView must find recyclerView before initRecyclerView uses it, and
        // goodsList/goodsAdapter must exist before loadData's callbacks append to them.
        initial();

        initView();
        initRecyclerView();
        initListener();
        loadData();
    }

    /**
     * 初始化一些参数
     */
    private void initial() {
        mContext = this;
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 初始化布局控件
     */
    private void initView() {
        etKeyword = findViewById(R.id.et_keyword);
        btnListMode = findViewById(R.id.btn_list_mode);
        sortBarView = findViewById(R.id.sortBarView);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        tvSearch = findViewById(R.id.tv_search);
        // Index 0 matches the single-column mode that initRecyclerView sets on the adapter.
        btnListMode.setImageResource(Constants.mModeImgRes[mImgResIndex]);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Reading the extras first is required because getDataType dispatches on searchType and
        // the loaders read keyword, pack and channel.
        getIntentData();
        getDataType();
    }

    /**
     * 获取意图数据
     */
    private void getIntentData() {
        searchType = getIntent().getIntExtra("search_type",2);
        keyword = getIntent().getStringExtra("keyword");
        pack = getIntent().getStringExtra("pack");
        channel = getIntent().getStringExtra("channel");
    }

    /**
     * 获取数据类型
     */
    private void getDataType(){
        // The flag is raised before the request so the scroll listener won't start a second load
        // meanwhile; search types other than 1 to 5 start no loader.
        swipeRefresh.setRefreshing(true);
        if (searchType == 2 || searchType == 1 || searchType == 5) {
            loadCouponData();
        } else if (searchType == 3) {
            loadCouponPddData();
        }else if (searchType == 4) {//京东
            // The button that opens the mobile web search is shown only for type 4.
            tvSearch.setVisibility(View.VISIBLE);
            loadCouponJDData();
        }
    }

    /**
     * 初始化一些点击监听事件
     */
    private void initListener() {
        etKeyword.setOnClickListener(this);
        btnListMode.setOnClickListener(this);
        tvSearch.setOnClickListener(this);

        // Each sort item sets the parameters of all three loaders at once, so whichever loader
        // searchType picks sorts the same way; each then reloads from page 1 via refreshData.
        sortBarView.setOnItemClickListener(new SortBarView.OnItemClickListener() {
            @Override
            public void onItem1Click(boolean isDown) {
                // 默认排序
                sort = "0";
                sortDirect = 0;
                sortDirect_pdd = 0;
                sortName = "";
                sortJD = "";
                refreshData();
            }

            @Override
            public void onItem2Click(boolean isDown) {
                // 销量排序
                sort = "3";
                // For example, a downward sales sort gives sortDirect 0, sortDirect_pdd 5, sortJD
                // "asc" and sort "3".
                sortDirect = isDown ? 0 : 1;
                sortDirect_pdd = isDown ? 5 : 6;
                sortJD = isDown ? "asc" : "desc"; // asc:正序 ，desc:倒序
                sortName = "inOrderCount30Days"; // 商品sku字段，inOrderCount30Days:销售数量
                refreshData();
            }

            @Override
            public void onItem3Click(boolean isDown) {
                // 价格排序
                sort = "1";
                sortDirect = isDown ? 0 : 1;
                sortDirect_pdd = isDown ? 3 : 4;
                sortJD = isDown ? "asc" : "desc";
                sortName = "price";
                refreshData();
            }

            @Override
            public void onItem4Click(boolean isDown) {
                sort = "4";
                sortDirect = isDown ? 0 : 1;
                sortDirect_pdd = isDown ? 2 : 1;
                sortJD = isDown ? "asc" : "desc";
                refreshData();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click handled here, including tapping the keyword box, first sends a logged-out
        // user to LoginActivity.
        if(!User.isLogin){
            startActivity(new Intent(mContext, LoginActivity.class));
        }else {
            switch (v.getId()) {
                case R.id.et_keyword:
                    startActivity(new Intent(getBaseContext(), SearchClassesActivity.class));
                    // Closing this screen means backing out of the new search page does not return
                    // to these old results.
                    finish();
                    break;
                case R.id.btn_list_mode:
                    changeListMode();
                    break;
                case R.id.tv_search:
                    goToJDCOM();
                    break;

            }
        }

    }

    /**
     * 改变列表
     */
    private void changeListMode() {
        // 在两种列表样式之间切换
        goodsAdapter.setItemViewType(goodsAdapter.getItemViewType() == GoodsAdapter.ITEM_SINGLE_COLUMN_PIC ? GoodsAdapter.ITEM_TWO_COLUMN_PIC : GoodsAdapter.ITEM_SINGLE_COLUMN_PIC);
        // 分隔线随模式切换：网格用 gridDivider，列表用 lineDivider
        recyclerView.removeItemDecoration(goodsAdapter.getItemViewType() == GoodsAdapter.ITEM_TWO_COLUMN_PIC ? lineDivider : gridDivider);
        recyclerView.addItemDecoration(goodsAdapter.getItemViewType() == GoodsAdapter.ITEM_TWO_COLUMN_PIC ? gridDivider : lineDivider);
        // The icon index is flipped alongside the view type so the button keeps showing the image
        // that belongs to the current mode.
        mImgResIndex = mImgResIndex == 0 ? 1 : 0;
        btnListMode.setImageResource(Constants.mModeImgRes[mImgResIndex]);
        // A full rebind is needed because every item's view type has changed.
        goodsAdapter.notifyDataSetChanged();
    }
    /**
     * 去往京东搜索
     */
    private void goToJDCOM() {
        String jdUrl = "https://m.jd.com/ware/search.action?keyword=";
        // The current keyword is appended; with none, the search page opens empty.
        String url = jdUrl + (keyword == null ? "" : keyword);
        // Unlike item clicks for type 4, this opens the page in the app's own WebActivity via the
        // "url" extra.
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);

    }

    /**
     * 刷新
     */
    private void refreshData(){
        // Counters are reset before the list is cleared, so an empty first page afterwards sees
        // currentPage 0 and shows the empty view.
        nextPage = 1;
        currentPage = 0;
        goodsList.clear();
        // Notifying right after clear keeps the adapter from binding positions that no longer
        // exist while the reload is pending.
        goodsAdapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        getDataType();
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        // A two-span grid manager serves both modes; findLastVisibleItemPosition on it drives the
        // load-more check.
        gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        // 初始化列表分隔线
        gridDivider = new GridDividerItemDecoration(mContext, 20, Color.parseColor("#FAFAFA"));
        lineDivider = new RecyclerViewDivider(mContext,
                LinearLayoutManager.HORIZONTAL, 1, Color.parseColor("#BDBDBD"));
        // The adapter holds this same list, so later code appends to it and clears it in place and
        // then notifies, instead of replacing it.
        goodsList = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(mContext, goodsList);
        goodsAdapter.setItemViewType(GoodsAdapter.ITEM_SINGLE_COLUMN_PIC);
        recyclerView.setAdapter(goodsAdapter);
        // The line divider matches the single-column mode set just above; changeListMode swaps it
        // for gridDivider and back.
        recyclerView.addItemDecoration(lineDivider);

        // 最后一个可见item实现上拉加载监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped, the final item is visible
                // and no load is running. Example: with 20 items, lastVisibleItem 19 gives 19 + 1
                // == 20, so page nextPage is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == goodsAdapter.getItemCount()
                        && !swipeRefresh.isRefreshing()
                        && !swipeRefresh.isRefreshing()) {
                    // 加载更多
                    swipeRefresh.setRefreshing(true);
                    getDataType();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取最后一个可见的ItemPosition
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        });
        // 商品item点击监听
        goodsAdapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                toDetailPager(position);
            }

            @Override
            public void onItemShare(View view, int position) {
                // Shares the bean at the tapped position of the shared list.
                ShareManager.toSharePager(goodsList.get(position), mContext);
            }
        });
    }

    private void  toDetailPager(int position) {
        Intent intent = new Intent();
        switch (searchType) {
            // Types 1, 2 and 5 (all loaded by the coupon search) open the same detail page.
            case 1:
                intent.setClass(mContext, CouponDetailActivity.class);
                intent.putExtra("coupon_bean", goodsList.get(position));
                startActivity(intent);
                break;
            case 5:
            case 2:
                intent.setClass(mContext, CouponDetailActivity.class);
                intent.putExtra("coupon_bean", goodsList.get(position));
                startActivity(intent);
                break;
            case 3:
                Intent intent1 = new Intent(mContext, PddGoodsDetailActivity.class);
                intent1.putExtra("coupon_bean", goodsList.get(position));
                startActivity(intent1);
                break;
            case 4:
                // Opens no page directly: the detail URL and the coupon URL go to
                // getJDCOMCouponUrl, where the coupon URL becomes the fallback noCouponUrl.
                String url = goodsList.get(position).getDetailUrl();
                getJDCOMCouponUrl(url,goodsList.get(position).getCouponUrl());
                break;
        }
    }

    /**
     * 获取京东优惠券网址
     */
    private void getJDCOMCouponUrl(final String url,final String noCouponUrl) {
        // The login check repeats here because item clicks do not pass through onClick.
        if(!User.isLogin){
            startActivity(new Intent(mContext, LoginActivity.class));
        }else {
            // The spinner stays up during the link request; toJDCOMWeb or showReasonError lowers
            // it again.
            swipeRefresh.setRefreshing(true);
            GoodsClient.createJDshotUrl(noCouponUrl,url, new DataResultCient() {
                @Override
                public void onSuccess(Object data, List<Object> list, int status) {
                    // A non-empty string result is opened as the link; null or "" shows a toast
                    // and opens noCouponUrl instead.
                    if(data != null && !"".equals(data)){
                        toJDCOMWeb((String) data);

                    }else{
                        ToastUtils.showCenter("无优惠券，请直接购买");
                        toJDCOMWeb(noCouponUrl);
                    }
                }

                @Override
                public <T> void onSuccessByT(Object data, List<T> list, int status) {

                }

                @Override
                public void onFailure(Object data, int status) {
                    showReasonError((String) data,status);
                }
            });
        }

    }

    /**
     * 打开京东网页
     */
    private void toJDCOMWeb(String url) {
        swipeRefresh.setRefreshing(false);
        // The ignored back URLs are set on the global singleton before every page opens.
        KeplerGlobalParameter.getSingleton().setGoBackIgnoredUrl(new String[]{"https://www.linkstars.com/click.php", "https://www.linkstars.com/click.php"});
        try {
            KeplerApiManager.getWebViewService().openJDUrlWebViewPage(url, mKeplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新UI显示
     */
    private void updateUI(final boolean flag){
        // Posted to the UI thread so the callbacks can call it from any thread; exactly one of the
        // list and the empty view ends up visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(flag){
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 拼多多获取商品
     */
    private void loadCouponPddData(){
        // Requests page nextPage sorted by sortDirect_pdd. A non-success status hides the list
        // through updateUI(false), whatever page was being loaded.
        SearchGoodsClient.loadPddGoodsByKeyword(nextPage, sortDirect_pdd, keyword, false, 0, 0, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int status) {
                swipeRefresh.setRefreshing(false);
                if (status != SearchGoodsClient.SUCCESS) {
                    updateUI(false);
                }else {
                    afterLoadData(list);
                }
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> list, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                netWorkException();
            }
        });
    }

    /**
     * 加载获取优惠券商品
     */
    private void loadCouponData() {
        // Sends the shared paging and sort state plus pack, channel and searchType; the spinner is
        // lowered before the result is checked.
        SearchGoodsClient.SearchCouponGoods(nextPage, keyword, String.valueOf(sortDirect), pack, channel, sort, searchType, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int status) {
                swipeRefresh.setRefreshing(false);
                if (data != null) {
                    // data is the page count (countPage). A page is appended only while the pages
                    // shown are fewer than that.
                    if (currentPage < (int) data) {
                        // Example: data 3 with currentPage 3 drops the returned list, so paging
                        // stops at page 3.
                        afterLoadData(list);
                    }
                } else {
                    afterLoadData(list);
                }

            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> list, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                netWorkException();
            }
        });
    }

    /**
     * 加载获取京东商品
     */
    private void loadCouponJDData(){
        // Here data is compared with the number of items already held, not with pages. Example:
        // data 45 with 40 items shown appends the page; with 45 shown only the spinner is lowered.
        SearchGoodsClient.loadJDGoodsByKeyWord(nextPage, keyword, 0, 0, 1, sortName, sortJD, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int status) {

                if (data != null) {
                    if (goodsList.size() < (int) data) {
                        afterLoadData(list);
                    }else {
                        swipeRefresh.setRefreshing(false);
                    }
                } else {
                    afterLoadData(list);
                }

            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> list, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                // Unlike the other two loaders, a failure here also shows a toast chosen by
                // status.
                showReasonError((String) data,status);
            }
        });
    }

    /**
     * 显示原因出错
     */
    private void showReasonError(String data,int status){
        // The spinner is lowered first; statuses other than the three checked show no toast.
        netWorkException();
        if (status == MyConfig.NONETWORK) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (status == MyConfig.DATAEXCEPTION) {
            ToastUtils.showCenter("处理数据异常");
        } else if (status == MyConfig.ERROR) {
            ToastUtils.showCenter(data);
        }
    }

    /**
     * 网络出错
     */
    private void netWorkException(){
        swipeRefresh.setRefreshing(false);
    }

    /**
     * 加载好后更新UI
     */
    private void afterLoadData(List<Object> list){
        swipeRefresh.setRefreshing(false);
        // Paging advances only on a non-empty page, so an empty result keeps nextPage and the next
        // scroll to the end asks for the same page again. Example: nextPage 2 with 10 items sets
        // currentPage 2 and nextPage 3.
        if (list != null && list.size() > 0) {
            updateUI(true);
            currentPage = nextPage;
            nextPage = currentPage + 1;// 下一页 = 当前页 + 1
            for (Object object : list) {
                // Each element is cast to CouponBean, so every loader must deliver lists of that
                // type.
                goodsList.add((CouponBean) object);
            }
            goodsAdapter.notifyDataSetChanged();
        } else {
            // An empty later page leaves the list already shown in place.
            if (currentPage == 0) { // 第一页时无数据，显示空页面
                updateUI(false);
            }
        }
    }


    /**
     * 工具条返回按钮监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in initial(), just closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 销毁操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
