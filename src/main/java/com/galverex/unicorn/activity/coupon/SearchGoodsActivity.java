/*
 * Searches the goods of one of three stores by keyword and shows the results as a paged list. The
 * intent extras set the first store and keyword. onCreate builds the views, adapter and listeners
 * before loadData, because refreshData clears goodsList and notifies goodsAdapter. Every new
 * search (keyboard search, sort bar, store popup, pull to refresh) goes through refreshData, which
 * resets paging and empties the list, then getDataType calls the loader for searchType. Scrolling
 * to the last item while the list is idle calls getDataType again for nextPage. Each loader
 * callback ends in afterLoadData or showReasonError, which stop the refresh spinner and switch
 * between the list and the empty view.
 */
package com.galverex.unicorn.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.galverex.unicorn.customview.SortBarView;
import com.galverex.unicorn.dialog.SelectOriginPopup;
import com.galverex.unicorn.enums.Origin;
import com.galverex.unicorn.global.Constants;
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
 * 关键词搜索的商品列表（淘宝 / 拼多多 / 京东）
 * 由 SearchClassesActivity、ClipDataDialog、WebActivity 打开，意图参数 search_key（关键词）、
 * search_type（1 淘宝，2 拼多多，3 京东，见 SearchClassesActivity）。
 */
public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These alias the SearchClassesActivity constants, so the search_type extra sent by callers
     * compares directly with searchType.
     */
    public static final int SEARCH_TAOBAO = SearchClassesActivity.SEARCH_TAOBAO;
    public static final int SEARCH_PDD = SearchClassesActivity.SEARCH_PDD;
    public static final int SEARCH_JDCOM = SearchClassesActivity.SEARCH_JDCOM;

    private Context mContext;
    private TextView tvOrigin; // 商城选择
    private EditText etKeyword; // 输入框
    private ImageButton btnListMode; //商品列表模式
    private SortBarView sortBarView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private GoodsAdapter goodsAdapter;
    private List<CouponBean> goodsList;
    SwipeRefreshLayout swipeRefresh;

    /**
     * sortBy sets all four sort fields together, and each loader reads only its own store's
     * fields. The empty strings and 0 are the values the first sort item passes.
     */
    private String sortTB = ""; // 淘宝排序：total_sales_des、price_asc 等
    private int sortPdd = 0; // 拼多多排序
    private String sortName = ""; // 京东排序字段
    private String sortJD = ""; // 京东排序方向

    private GridLayoutManager gridLayoutManager;

    /**
     * nextPage is the page number sent with the next request. currentPage is the last page that
     * returned items, with 0 meaning none yet. refreshData resets them to 1 and 0, and only
     * afterLoadData advances them.
     */
    private int nextPage = 1;
    private int currentPage = 0;
    /**
     * onScrolled updates this, and the idle-state check in the scroll listener reads it to decide
     * whether to load more.
     */
    private int lastVisibleItem = 0;// 最后一个可视item

    private int searchType = SEARCH_TAOBAO;  //搜索类型
    private String keyword;
    /**
     * This single instance is passed to every web page the SDK opens from this screen.
     */
    private KeplerAttachParameter mKeplerAttachParameter = new KeplerAttachParameter();
    /**
     * This indexes Constants.mModeImgRes and only toggles between 0 and 1. changeListMode flips it
     * together with the adapter's view type, so each icon stays paired with one layout.
     */
    private int mImgResIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);
        // The order matters: initial sets mContext, which initRecyclerView hands to the adapter,
        // and initRecyclerView must create goodsList and goodsAdapter before loadData's
        // refreshData touches them.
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
        tvOrigin = findViewById(R.id.tv_origin);
        etKeyword = findViewById(R.id.et_keyword);
        btnListMode = findViewById(R.id.btn_list_mode);
        sortBarView = findViewById(R.id.sortBarView);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        btnListMode.setImageResource(Constants.mModeImgRes[mImgResIndex]);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Without the extra the store falls back to SEARCH_TAOBAO. A missing keyword leaves
        // keyword null, so refreshData shows the empty view and sends no request.
        searchType = getIntent().getIntExtra(SearchClassesActivity.SEARCH_TYPE, SEARCH_TAOBAO);
        keyword = getIntent().getStringExtra(SearchClassesActivity.SEARCH_KEY);
        etKeyword.setText(keyword);
        showOrigin();
        refreshData();
    }

    /**
     * 显示当前商城
     */
    private void showOrigin() {
        // Any type other than SEARCH_PDD and SEARCH_JDCOM gets the third label, the same fallback
        // getDataType uses.
        tvOrigin.setText(searchType == SEARCH_PDD ? "拼多多" : searchType == SEARCH_JDCOM ? "京东" : "淘宝");
    }

    /**
     * 初始化一些点击监听事件
     */
    private void initListener() {
        tvOrigin.setOnClickListener(this);
        btnListMode.setOnClickListener(this);
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is read only on the search action, so typing alone does not
                    // change what is searched. Trimming makes an all-space entry count as empty in
                    // refreshData.
                    keyword = etKeyword.getText().toString().trim();
                    refreshData();
                    // Returning true consumes the search action. Other editor actions return false
                    // and keep their default handling.
                    return true;
                }
                return false;
            }
        });

        sortBarView.setOnItemClickListener(new SortBarView.OnItemClickListener() {
            @Override
            public void onItem1Click(boolean desc) {
                // 综合排序
                sortBy("", 0, "", "");
            }

            // For example, desc true sends "total_sales_des", 6, "inOrderCount30Days" and "desc",
            // while desc false sends the "_asc" key, 5 and "asc".
            @Override
            public void onItem2Click(boolean desc) {
                // 销量排序
                sortBy(desc ? "total_sales_des" : "total_sales_asc", desc ? 6 : 5, "inOrderCount30Days", desc ? "desc" : "asc");
            }

            @Override
            public void onItem3Click(boolean desc) {
                // 价格排序
                sortBy(desc ? "price_des" : "price_asc", desc ? 4 : 3, "price", desc ? "desc" : "asc");
            }

            // Empty sort name and order mean a store-3 search started from this item uses default
            // order, while the other two stores get a rate sort.
            @Override
            public void onItem4Click(boolean desc) {
                // 人气（佣金）排序；京东无此字段，按综合
                sortBy(desc ? "tk_rate_des" : "tk_rate_asc", desc ? 2 : 1, "", "");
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
        switch (v.getId()) {
            case R.id.tv_origin:
                selectOrigin();
                break;
            case R.id.btn_list_mode:
                changeListMode();
                break;
        }
    }

    /**
     * 按各商城的排序参数重新搜索
     */
    private void sortBy(String taobao, int pdd, String jdName, String jdOrder) {
        // All four fields are stored whatever the current store is, so a sort chosen here still
        // applies after the user switches stores in the popup.
        sortTB = taobao;
        sortPdd = pdd;
        sortName = jdName;
        sortJD = jdOrder;
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // The popup is released before super.onDestroy, while mContext still refers to a live
        // activity.
        SelectOriginPopup.release(mContext);
        super.onDestroy();
    }

    /**
     * 选择商城：淘宝、京东、拼多多
     */
    private void selectOrigin() {
        // The popup is anchored to tvOrigin. A selection sets searchType, relabels it and restarts
        // the search from page 1.
        SelectOriginPopup popup = SelectOriginPopup.show(mContext, tvOrigin);
        popup.setOnItemClickListener(new SelectOriginPopup.onItemClickListener() {
            @Override
            public void onItemClick(Origin origin) {
                switch (origin) {
                    case PDD:
                        searchType = SEARCH_PDD;
                        break;
                    case JD:
                        searchType = SEARCH_JDCOM;
                        break;
                    default:
                        searchType = SEARCH_TAOBAO;
                        break;
                }
                showOrigin();
                refreshData();
            }
        });
    }

    /**
     * 改变列表
     */
    private void changeListMode() {
        // The adapter flips between the two view types. notifyDataSetChanged rebinds every visible
        // row so all of them switch layout at once.
        goodsAdapter.setItemViewType(goodsAdapter.getItemViewType() == GoodsAdapter.ITEM_SINGLE_COLUMN_PIC ? GoodsAdapter.ITEM_TWO_COLUMN_PIC : GoodsAdapter.ITEM_SINGLE_COLUMN_PIC);
        mImgResIndex = mImgResIndex == 0 ? 1 : 0;
        btnListMode.setImageResource(Constants.mModeImgRes[mImgResIndex]);
        goodsAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新
     */
    private void refreshData() {
        // Paging is reset and the list cleared before the keyword check, so an empty keyword also
        // wipes the old results.
        nextPage = 1;
        currentPage = 0;
        goodsList.clear();
        goodsAdapter.notifyDataSetChanged();
        if (TextUtils.isEmpty(keyword)) {
            // 没有关键词不搜索
            swipeRefresh.setRefreshing(false);
            updateUI(false);
            return;
        }
        // The spinner is turned on before the request. Every callback path turns it off, and the
        // load-more check skips while it is on, so only one page request runs at a time.
        swipeRefresh.setRefreshing(true);
        getDataType();
    }

    /**
     * 按商城加载
     */
    private void getDataType() {
        if (searchType == SEARCH_PDD) {
            loadPddData();
        } else if (searchType == SEARCH_JDCOM) {
            loadJDData();
        } else {
            loadTaobaoData();
        }
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        // The grid always has two spans. The column look comes from the adapter's view type, not
        // from changing the span count.
        gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        goodsList = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(mContext, goodsList);
        goodsAdapter.setItemViewType(GoodsAdapter.ITEM_SINGLE_COLUMN_PIC);
        recyclerView.setAdapter(goodsAdapter);

        // 最后一个可见item实现上拉加载监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // More loads only when scrolling has stopped, the last visible position is the
                // adapter's last row, and no request is running. For example, with 20 items and
                // lastVisibleItem 19, 19 + 1 == 20 triggers a request for nextPage.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == goodsAdapter.getItemCount()
                        && !swipeRefresh.isRefreshing()) {
                    // 加载更多
                    swipeRefresh.setRefreshing(true);
                    getDataType();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This is refreshed on every scroll step, so the idle check sees the final
                // position.
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        });
        // 商品item点击监听
        goodsAdapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is used directly as a goodsList index, which relies on the adapter
                // showing exactly one row per list entry.
                toDetailPager(goodsList.get(position));
            }

            @Override
            public void onItemShare(View view, int position) {
                ShareManager.toSharePager(goodsList.get(position), mContext);
            }
        });
    }

    /**
     * 打开该商城的商品详情
     */
    private void toDetailPager(CouponBean bean) {
        // The detail screen is chosen by the current searchType. This matches the listed items
        // because changing the store always clears the list through refreshData.
        switch (searchType) {
            case SEARCH_PDD:
                Intent pdd = new Intent(mContext, PddGoodsDetailActivity.class);
                pdd.putExtra("coupon_bean", bean);
                startActivity(pdd);
                break;
            case SEARCH_JDCOM:
                // 京东：商品链接在 couponUrl，优惠券链接在 detailUrl（同 SearchCoupon2Activity）
                getJDCOMCouponUrl(bean.getDetailUrl(), bean.getCouponUrl());
                break;
            default:
                Intent intent = new Intent(mContext, CouponDetailActivity.class);
                intent.putExtra("coupon_bean", bean);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取京东优惠券网址
     */
    private void getJDCOMCouponUrl(final String url, final String noCouponUrl) {
        // When not logged in, this opens the login screen and sends no request. The user has to
        // tap the item again after logging in.
        if (!User.isLogin) {
            startActivity(new Intent(mContext, LoginActivity.class));
            return;
        }
        // The pull-to-refresh spinner doubles as a progress indicator here. toJDCOMWeb or
        // showReasonError turns it off.
        swipeRefresh.setRefreshing(true);
        GoodsClient.createJDshotUrl(noCouponUrl, url, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int status) {
                // A non-empty string result is the link to open. A null or empty result shows a
                // toast and opens noCouponUrl, the plain item link, instead.
                if (data != null && !"".equals(data)) {
                    toJDCOMWeb((String) data);
                } else {
                    ToastUtils.showCenter("无优惠券，请直接购买");
                    toJDCOMWeb(noCouponUrl);
                }
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> list, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                showReasonError((String) data, status);
            }
        });
    }

    /**
     * 打开京东网页
     */
    private void toJDCOMWeb(String url) {
        swipeRefresh.setRefreshing(false);
        // A fixed address is set as the go-back ignored URL on the SDK's global singleton before
        // each page open.
        KeplerGlobalParameter.getSingleton().setGoBackIgnoredUrl(new String[]{"https://www.linkstars.com/click.php"});
        try {
            // The overflow exception is only printed. The spinner is already off, so the screen
            // stays usable.
            KeplerApiManager.getWebViewService().openJDUrlWebViewPage(url, mKeplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * 淘宝关键词搜索
     */
    private void loadTaobaoData() {
        // Only nextPage, keyword and sortTB vary between calls. The zeros and false are fixed
        // arguments.
        SearchGoodsClient.loadTaobaoGoodsByKeyWord(nextPage, keyword, 0, 0, sortTB, false, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int status) {
                afterLoadData(list);
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> list, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                showReasonError((String) data, status);
            }
        });
    }

    /**
     * 拼多多关键词搜索
     */
    private void loadPddData() {
        SearchGoodsClient.loadPddGoodsByKeyword(nextPage, sortPdd, keyword, false, 0, 0, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int status) {
                // A success callback whose status is not SUCCESS is reported as NODATA, so the
                // user sees the network-error toast.
                if (status != SearchGoodsClient.SUCCESS) {
                    // 网络异常
                    showReasonError(null, SearchGoodsClient.NODATA);
                } else {
                    afterLoadData(list);
                }
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> list, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                showReasonError((String) data, status);
            }
        });
    }

    /**
     * 京东关键词搜索
     */
    private void loadJDData() {
        SearchGoodsClient.loadJDGoodsByKeyWord(nextPage, keyword, 0, 0, 1, sortName, sortJD, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int status) {
                // data 为商品总数，已全部显示时不再追加
                if (data != null && goodsList.size() >= (int) data) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    afterLoadData(list);
                }
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> list, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                showReasonError((String) data, status);
            }
        });
    }

    /**
     * 显示原因出错
     */
    private void showReasonError(String data, int status) {
        // The empty view is shown only when no page has loaded yet, so a failed load-more keeps
        // the items already shown. Statuses other than the three checked show no toast.
        swipeRefresh.setRefreshing(false);
        if (currentPage == 0) {
            updateUI(false);
        }
        if (status == SearchGoodsClient.NODATA) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (status == SearchGoodsClient.DATAEXCEPTION) {
            ToastUtils.showCenter("处理数据异常");
        } else if (status == SearchGoodsClient.ERROR) {
            ToastUtils.showCenter(data);
        }
    }

    /**
     * 更新UI显示
     */
    private void updateUI(boolean flag) {
        // true shows the list and hides the empty view; false does the reverse.
        if (flag) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载好后更新UI
     */
    private void afterLoadData(List<Object> list) {
        swipeRefresh.setRefreshing(false);
        // Paging advances only when items arrive. For example, after page 1 returns items,
        // currentPage is 1 and nextPage is 2. An empty later page leaves both unchanged, so the
        // next scroll to the bottom asks for the same page again.
        if (list != null && list.size() > 0) {
            updateUI(true);
            currentPage = nextPage;
            nextPage = currentPage + 1;// 下一页 = 当前页 + 1
            for (Object object : list) {
                goodsList.add((CouponBean) object);
            }
            goodsAdapter.notifyDataSetChanged();
        } else if (currentPage == 0) { // 第一页时无数据，显示空页面
            updateUI(false);
        }
    }

    /**
     * 工具条返回按钮监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
