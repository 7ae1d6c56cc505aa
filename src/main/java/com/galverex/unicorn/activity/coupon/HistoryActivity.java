/*
 * Shows a paged list of previously viewed goods from the "CollectList" endpoint (type "2") in a
 * pull-to-refresh RecyclerView. onCreate sets up the toolbar and refresh listener, then
 * initRecyclerView creates the list and adapter and makes the first request behind a loading
 * dialog. loadCouponData appends each returned page to mList and sets nextPage from the server's
 * currentPage. Scrolling to the last row while idle asks for the next page only while currentPage
 * < countPage and no refresh is running. Pull-to-refresh resets the paging counters and clears the
 * list before reloading, and tapping a row reopens that goods item in a detail screen chosen by
 * its origin.
 */
package com.galverex.unicorn.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.GoodsAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.DataJson;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.CouponBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryActivity extends BaseActivity {

    private static final String TAG = "HistoryActivity";

    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    RecyclerView recyclerView;
    GoodsAdapter adapter;

    List<CouponBean> mList;
    /**
     * nextPage is the page sent in the next request; currentPage and countPage come from the last
     * non-empty response. Because countPage starts at 0, the scroll check (currentPage <
     * countPage) blocks loading more until a first page has arrived.
     */
    private int nextPage=1;
    private int currentPage=0;
    private int countPage=0;
    private int lastVisibleItem = 0;

    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        initial();

        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);

        // The listener uses mList and adapter, which are only created by initRecyclerView at the
        // end of onCreate.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新时需要初始化
                nextPage=1; currentPage=0; countPage=0;
                // loadCouponData appends with addAll, so the list must be emptied here or the
                // refreshed first page would be added after the old rows.
                mList.clear();
                adapter.notifyDataSetChanged();
                loadCouponData();
            }
        });

        initRecyclerView();
    }

    private void initial(){
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);// 状态栏颜色
        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle("浏览记录");
        setSupportActionBar(toolbar);// 设置Toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);//返回按钮
    }


    /**
     * Creates mList and the adapter that share it, so every later addAll or clear on mList only
     * has to be followed by notifyDataSetChanged.
     */
    void initRecyclerView(){
        mList = new ArrayList<>();
        //初始化布局管理器
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true); //如果Item够简单，高度是确定的，打开FixSize将提高性能
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));  //添加分割线
        recyclerView.setItemAnimator(new DefaultItemAnimator());  //设置Item默认动画，加也行，不加也行

        //设置适配器
        adapter = new GoodsAdapter(mContext, mList);
        recyclerView.setAdapter(adapter);

        //刷新加载监听 RecyclerView.OnScrollListener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                /*
                 * newState有3个状态,SCROLL_STATE_IDLE，SCROLL_STATE_DRAGGING,SCROLL_STATE_SETTING
                 *
                 * SCROLL_STATE_IDLE是当屏幕停止滚动时为0；
                 * SCROLL_STATE_DRAGGING是当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；
                 * SCROLL_STATE_SETTLING是由于用户的操作，屏幕产生惯性滑动时为2* */
                // 当不滚动时 ,判断是否滚动到底部
                if ( newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()
                        && currentPage < countPage
                        && !swipeRefresh.isRefreshing() ) {
                    // At the bottom the last visible position is itemCount - 1. For example, with
                    // 10 rows, lastVisibleItem 9, currentPage 1 and countPage 3, page 2 is
                    // requested. Turning refreshing on first makes the isRefreshing check reject
                    // further loads until the response turns it off.
                    swipeRefresh.setRefreshing(true);
                    loadCouponData();
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Keeps lastVisibleItem current on every scroll so the idle check in
                // onScrollStateChanged sees the final position.
                super.onScrolled(recyclerView, dx, dy);
                //找到最后一个可见项目
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });



        // 添加点击监听
        adapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 重新打开浏览过的商品：拼多多 → PddGoodsDetailActivity，淘宝/天猫 → CouponDetailActivity
                CouponBean bean = mList.get(position);
                Intent intent = new Intent(mContext, "PinDuoDuo".equals(bean.getOrigin())
                        ? PddGoodsDetailActivity.class : CouponDetailActivity.class);
                // The key matches PddGoodsDetailActivity.COUPON_BEAN, which reads the bean back as
                // a Serializable extra.
                intent.putExtra("coupon_bean", bean);
                startActivity(intent);
            }
            @Override
            public void onItemShare(View view, int position) {
            }
        });

        // Both response callbacks in loadCouponData dismiss this dialog, whatever the outcome.
        LoadingDialog.newInstance().show(mContext);//开启加载动画
        loadCouponData();

    }

    /**
     * true shows the list and hides the empty view; false does the reverse. The change is posted
     * to the UI thread.
     */
    private void updateUI(final boolean flag){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(flag){
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE) ;
                }
            }
        });
    }

    /**
     * Requests page nextPage with 10 items per page. A page with items updates currentPage,
     * countPage and nextPage, then appends; e.g. a response with currentPage 2 and countPage 3
     * sets nextPage to 3.
     */
    private void loadCouponData(){
        ParameterFactory params = new ParameterFactory(User.session, "CollectList");
        params.putParam("pageSize", 10);
        params.putParam("currentPage", nextPage);
        params.putParam("type", "2");

        Api.getApiService().doPostCollect(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Clearing the refresh state in both callbacks is what lets the scroll listener
                // request the next page again.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.newInstance().dismiss();

                try{
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    }else {
                        //请求返回成功
                        ResultJson result = response.body();
                        if (result.isSuccess()) {
                            DataJson data = DataJson.objectFromData(result.getDataJson());
                            if(data.getLength()>0){
                                updateUI(true);
                                currentPage=data.getCurrentPage();
                                countPage=data.getCountPage();
                                nextPage= currentPage+1;

                                mList.addAll(CouponBean.arrayFromData(data.getDataJson()));
                                adapter.notifyDataSetChanged();
                            }else{
                                // An empty page shows the empty view only when it is the first
                                // page. An empty later page leaves the rows already loaded on
                                // screen.
                                if(data.getCurrentPage()<=1){
                                    updateUI(false);
                                }
                            }
                        }else{
                            ToastUtils.showCenter(result.getMsg());
                        }
                    }
                }catch (Exception e){
                    // Any exception while reading the body or parsing the data ends up here; mList
                    // and the paging counters keep their previous values.
                    Log.e(TAG,e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }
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
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the animation set held by the shared LoadingDialog instance when the screen
        // closes.
        LoadingDialog.newInstance().distroy();//清除旋转动画集合
        mList.clear();
    }


}
