/*
 * Android screen that searches coupons by keyword and shows the results page by page in a two-span
 * grid with pull-to-refresh. onCreate finds the views, builds the list and listeners, then
 * requests the first page before any keyword has been read. The search button and the swipe
 * gesture both reset paging and clear the list before asking again. Scrolling to the last item
 * while idle requests the following page, gated by isLoadNextPage and the refresh spinner. The
 * network callback owns the paging fields nextPage, currentPage and isLoadNextPage, and tapping an
 * item may post a collect request before opening the detail screen.
 */
package com.galverex.unicorn.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.GoodsAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.CouponBean;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.ShareManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchCouponActivity extends BaseActivity {

    private static final String TAG = "SearchCouponActivity";
    private Context mContext;
    private GridLayoutManager gridLayoutManager;

    /**
     * Page number sent as toPage; it moves forward only after a non-empty page arrives, so a
     * failed request retries the same page.
     */
    private int nextPage = 1;
    /**
     * Last page whose items were added; 0 means nothing is shown yet, which decides whether an
     * empty or refused reply swaps the list for the empty view.
     */
    private int currentPage = 0;
    /**
     * Refreshed on every scroll event and read once scrolling stops, to tell whether the bottom
     * has been reached.
     */
    private int lastVisibleItem = 0;

    /**
     * Gate for loading on scroll: set true after a page with items or a network error so the
     * bottom can retry, set false after an empty page or a parse error so scrolling stops
     * requesting.
     */
    private boolean isLoadNextPage = false;
    // The request whose reply the list takes; a reply to an earlier one is dropped
    private Call<ResultJson> couponCall;

    private EditText etKeyword;
    private ImageButton btnSearch;
    private String keyword;

    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    private GoodsAdapter goodsAdapter;
    private List<CouponBean> goodsList;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_coupon);
        initial();
        initView();
        initRecyclerView();
        initListener();
        // Runs after initRecyclerView because the callback writes into goodsList; keyword is still
        // null here, so the first request carries no search text.
        loadData();
    }

    private void initListener() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freshView();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                freshView();
            }
        });
    }

    /**
     * Takes the keyword as typed at this moment and restarts at page 1, clearing the list first so
     * new results are not appended to old ones. Turning the spinner on also blocks the scroll
     * listener from starting a second request, and the call made next replaces couponCall, so a
     * reply to any earlier request is ignored.
     */
    private void freshView() {
        keyword = etKeyword.getText().toString();
        nextPage = 1;
        currentPage = 0;
        goodsList.clear();
        goodsAdapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        loadCouponData();
    }

    private void initView() {
        etKeyword = findViewById(R.id.et_keyword);
        btnSearch = findViewById(R.id.btn_search);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
    }

    private void loadData() {
        loadCouponData();
    }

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

    private void initRecyclerView() {

        // Two spans: GoodsAdapter gives big-picture rows (type 1) both spans, so each row fills the width.
        gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        // findLastVisibleItemPosition in onScrolled is read from this same manager.
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));

        goodsList = new ArrayList<>();
        // The adapter holds goodsList itself, so every later change to that list needs a
        // notifyDataSetChanged call.
        goodsAdapter = new GoodsAdapter(mContext, goodsList);
        goodsAdapter.setItemViewType(GoodsAdapter.ITEM_BIG_PIC);
        recyclerView.setAdapter(goodsAdapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //newState0表示屏幕已停止并且lastVisibleItem+1表示已经到底部
                //adapter.getItemCount()，是获取adapter适配器中数据项总个数
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == goodsAdapter.getItemCount()
                        && isLoadNextPage
                        && !swipeRefresh.isRefreshing()) {
                    // Same guard as a manual refresh: the spinner stays on until the callback
                    // clears it, so further idle events at the bottom do nothing meanwhile.
                    swipeRefresh.setRefreshing(true);
                    loadCouponData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        });

        goodsAdapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                toDetailPager(position);
            }

            @Override
            public void onItemShare(View view, int position) {
                // The adapter position indexes goodsList directly because the adapter shows that
                // same list.
                ShareManager.toSharePager(goodsList.get(position), mContext);
            }
        });
    }

    /**
     * The collect request is posted first and does not hold up the detail screen, which receives
     * the chosen bean and the type "ali".
     */
    private void toDetailPager(int position) {
        postCollectCoupon(goodsList.get(position));
        Intent intent = new Intent(mContext, CouponDetailActivity.class);
        intent.putExtra("coupon_bean", goodsList.get(position));
        intent.putExtra("type", "ali");
        startActivity(intent);
    }

    /**
     * true shows the list and hides the empty view; false does the reverse.
     */
    private void updateUI(boolean flag) {
        if (flag) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds a SearchAlimama request for 10 items at nextPage with the current keyword, and stores
     * the call in couponCall before enqueueing so both callbacks can compare against it.
     */
    private void loadCouponData() {
        ParameterFactory params = new ParameterFactory("SearchAlimama");
        params.putParam("perPageSize", 10);
        params.putParam("toPage", nextPage);
        params.putParam("key", keyword);
        params.putParam("platform", null);
        couponCall = Api.getApiService().doPostApp(params.getParamMap());
        couponCall.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // A reply to a request that was replaced by a newer one is dropped, so it cannot
                // add stale items or change the paging state.
                if (call != couponCall) {
                    return;
                }
                // The spinner is cleared before any branch runs, which lets scroll loading or a
                // refresh start again.
                swipeRefresh.setRefreshing(false);
                try {
                    // An HTTP error keeps paging open, so reaching the bottom again retries the
                    // same nextPage.
                    if (!response.isSuccessful()) {
                        isLoadNextPage = true;
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        // Items are read only when the body exists and both isSuccess and isH
                        // hold; a null body changes nothing apart from the spinner.
                        if (json != null && json.isSuccess() && json.isH()) {
                            JSONArray jsonArray = new JSONArray(json.getDataJson());
                            if (jsonArray.length() > 0) {
                                updateUI(true);
                                isLoadNextPage = true;
                                // Example: after page 1 succeeds, currentPage becomes 1 and
                                // nextPage 2, so the next scroll asks for toPage 2.
                                currentPage = nextPage;
                                nextPage =  currentPage + 1;
                                goodsList.addAll(CouponBean.arrayFromData(jsonArray.toString()));
                                goodsAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page ends paging; if earlier pages are shown they stay
                                // visible.
                                isLoadNextPage = false;
                                // The empty view replaces the list only while no page has been
                                // loaded.
                                if (currentPage < 1) {
                                    updateUI(false);
                                }
                            }

                        } else if (json != null) {
                            // A body that fails the success checks closes paging. With nothing
                            // loaded the empty view appears, and status -82 shows the server
                            // message. On later pages only -82 reopens paging and shows the
                            // message.
                            isLoadNextPage = false;
                            if (currentPage < 1) {
                                updateUI(false);
                                if (json.getS() == -82) {
                                    ToastUtils.showCenter(json.getMsg());
                                }
                            } else {
                                if (json.getS() == -82) {
                                    isLoadNextPage = true;
                                    ToastUtils.showCenter(json.getMsg());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, such as unparsable data, closes paging and shows the
                    // empty view even if earlier pages were loaded.
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    isLoadNextPage = false;
                    ToastUtils.showCenter("抱歉，出现异常");
                    updateUI(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // Same stale-call check as in onResponse.
                if (call != couponCall) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // A transport failure leaves the page counters as they were and keeps paging open,
                // so the next scroll to the bottom repeats the same page.
                isLoadNextPage = true;
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * Only runs for a signed-in user, meaning User.session is non-empty. It posts the bean's
     * fields as a SetCollect2 request with type "2", and the reply is only logged.
     */
    private void postCollectCoupon(CouponBean bean) {
        if (TextUtils.isEmpty(User.session)) {
            return;
        }

        ParameterFactory params = new ParameterFactory(User.session, "SetCollect2");
        params.putParam("type", "2");
        params.putParam("name", bean.getName());
        params.putParam("origin", bean.getOrigin());
        params.putParam("sales", bean.getSales());
        params.putParam("couponType", bean.getType());
        params.putParam("price", bean.getPrice());
        params.putParam("amount", bean.getAmount());
        params.putParam("discount", bean.getDiscount());
        params.putParam("couponurl", bean.getCouponUrl());
        params.putParam("pictureurl", bean.getPictureUrl());
        params.putParam("shop", bean.getShop());
        params.putParam("id", bean.getId());
        params.putParam("detailurl", bean.getDetailUrl());
        params.putParam("validstart", bean.getValidstart());
        params.putParam("validend", bean.getValidEnd());
        params.putParam("commissionrate", bean.getCommissionRate());
        params.putParam("seller", bean.getSeller());
        params.putParam("shelfdtt", bean.getShelfdtt());

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                Log.e(TAG, "onResponse: " + response.body());
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                Log.e(TAG, "", t);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the list the adapter was built on when the screen is destroyed.
        goodsList.clear();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturn;
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow closes this screen; other items fall through to the default
            // handling.
            case android.R.id.home:
                finish();
                isReturn = true;
                break;
            default:
                isReturn = super.onOptionsItemSelected(item);
                break;
        }

        return isReturn;
    }
}
