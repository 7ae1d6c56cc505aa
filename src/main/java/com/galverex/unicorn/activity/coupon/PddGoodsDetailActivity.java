/*
 * Shows one PinDuoDuo goods item that arrives as a serialized CouponBean under "coupon_bean".
 * onCreate sets up the toolbar, finds the views and attaches the click handlers. It then calls
 * initialData, which reads the bean, starts loading the banner images, posts a "SetCollect2"
 * record with type 2 and fills the title, shop, price, sales and coupon fields. The copy and
 * collect buttons each ask GoodsClient.createPddShotUrl for a link (type 2 and 1) and open it in
 * WebActivity. The share button requests a share link with type 3, keeps it in shareUrl and passes
 * it to CreatShareActivity. Each of the three buttons sends users who are not logged in to
 * LoginActivity.
 */
package com.galverex.unicorn.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.FontIconView;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.GoodsClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.CouponBean;
import com.galverex.unicorn.tool.MyGlideImageLoader;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PddGoodsDetailActivity extends BaseActivity {

    private Banner banner;//商品banner
    private CouponBean bean;
    public static final String COUPON_BEAN = "coupon_bean";

    private Context mContext;
    private FontIconView tvTitle,tvShop;
    private TextView tvCouponToken;
    private TextView tvPrePrice;
    private TextView tvCouponMoney;
    private TextView tvMonthlySales;

    private TextView btnCopy,btnCollect;
    private LinearLayout btnShare;

    /**
     * Filled from the image-list callback, one String per result, before initBanner hands it to
     * the banner.
     */
    private List<String> urlList;
    /**
     * Stays empty until the first share request succeeds; later taps on share reuse it without
     * another request.
     */
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_goods_detail);
        initial();
        initView();
        // The click handlers read bean, which is only assigned later in initialData, but they read
        // it when clicked and not while being registered.
        initLisenter();
        initialData();
    }

    private void initView() {
        banner = findViewById(R.id.banner);
        tvTitle = findViewById(R.id.title);
        tvPrePrice = findViewById(R.id.pre_price);
        tvMonthlySales = findViewById(R.id.monthly_sales);
        tvCouponMoney = findViewById(R.id.coupon_money);
        tvCouponToken = findViewById(R.id.couponToken);

        btnCopy = findViewById(R.id.btn_copy);
        btnCollect = findViewById(R.id.btn_collect);
        btnShare = findViewById(R.id.btn_share);
        tvShop = findViewById(R.id.tv_shop);
    }

    private void initLisenter() {
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!User.isLogin){
                    startActivity(new Intent(mContext,LoginActivity.class));
                }else{
                    // With no cached link, postShareCoupon fetches one and then opens the share
                    // screen itself; otherwise the share screen opens straight away.
                    if(TextUtils.isEmpty(shareUrl)){
                        postShareCoupon(bean);
                    }else{
                        goToCreateShare();
                    }
                }
            }
        });

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!User.isLogin){
                    startActivity(new Intent(mContext,LoginActivity.class));
                }else{
                    // Only an item with a non-empty id can be turned into a link; type 2 is used
                    // here and type 1 for the collect button.
                    if(!TextUtils.isEmpty(bean.getId())){
                        postPddCollectCoupon( 2);
                    }
                }
            }
        });

        btnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!User.isLogin){
                    startActivity(new Intent(mContext,LoginActivity.class));
                }else{
                    if(!TextUtils.isEmpty(bean.getId())){
                        postPddCollectCoupon(1);
                    }
                }
            }
        });
    }

    private void initialData() {
        urlList = new ArrayList<>();
        // The extra is read under the same key HistoryActivity uses when it opens this screen.
        bean = (CouponBean)getIntent().getSerializableExtra(COUPON_BEAN);
        // The request runs asynchronously, so the banner starts in its callback, after loadView
        // has filled the text fields.
        getProductImgList();
        //通过bean传递过来的id、name、type
        //浏览商品的详情数据时　调用设置为2
        postCollectCoupon(bean,2);

        // Runs right after the two requests are queued and does not wait for either of them.
        loadView();
    }

    private void loadView(){
        if(bean != null){
            setGoodsTitle();
            setGoodsCoupon();

            //如果券口令为空，后面点击购买，就不显示口令
            if (TextUtils.isEmpty(bean.getCouponToken())){
                // INVISIBLE keeps the token view's space in the layout. Both branches set
                // couponUrl to the bean's shareUrl, so with no token the type makes no difference.
                tvCouponToken.setVisibility(View.INVISIBLE);
                if("优惠".equals(bean.getType())){
                    bean.setCouponUrl(bean.getShareUrl());
                }else{
                    bean.setCouponUrl(bean.getShareUrl());
                }
            }

            // These run after setGoodsCoupon, so they replace any "立即购买" text it set on
            // btnCollect.
            btnCopy.setText(getResources().getString(R.string.btn_web));
            btnCollect.setText(getResources().getString(R.string.btn_app));
        }
    }

    /**
     * A "优惠" type, or an amount of 0, hides the coupon amount. Otherwise the amount is shown as
     * its integer part, e.g. 5.8 is shown as "5".
     */
    private void setGoodsCoupon(){
        if("优惠".equals(bean.getType())){//设置券标签
            tvCouponMoney.setVisibility(View.GONE);
            btnCollect.setText("立即购买");
        }else{
            //后期数据处理，获得优惠券金额和优惠券链接，处理无券商品
            if (bean.getAmount()==0){
                tvCouponMoney.setVisibility(View.GONE);
                btnCollect.setText("立即购买");
            }else{
                tvCouponMoney.setVisibility(View.VISIBLE);
                tvCouponMoney.setText(String.format("%s",(int) bean.getAmount()));
            }
        }
    }

    /**
     * The red span covers only index 0, the first character of the ic_pdd prefix, which the TTF
     * font set on the view draws with the name following it.
     */
    private void setGoodsTitle(){
        tvTitle.setTTF(getBaseContext());
        ForegroundColorSpan colorRed = new ForegroundColorSpan(Color.RED);
        SpannableString spString = new SpannableString(getResources().getString(R.string.ic_pdd) + bean.getName());
        spString.setSpan(colorRed, 0,1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTitle.setText(spString);

        SpannableString spnShop=new SpannableString(getResources().getString(R.string.ic_shop)+bean.getShop());
        tvShop.setText(spnShop);

        tvPrePrice.setText(String.format("券后价￥%s",bean.getPrePrice()));
        tvMonthlySales.setText(String.format("月销%s",bean.getSales()));
    }

    private void initBanner() {
        if(urlList!=null){
            // Shows a circle indicator centred under the images, auto-plays every 5000 ms with a
            // zoom-out slide, and calls start last, after all other settings.
            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);//设置banner样式
            banner.setImageLoader(new MyGlideImageLoader());//设置图片加载器
            banner.setImages(urlList);//设置图片集合
            banner.isAutoPlay(true);
            banner.setDelayTime(5000);
            banner.setIndicatorGravity(BannerConfig.CENTER);
            banner.setBannerAnimation(Transformer.ZoomOutSlide);
            banner.start();//banner设置方法全部调用完毕时最后调用
        }
    }

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);// 状态栏颜色
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");//设置标题
        setSupportActionBar(toolbar);// 设置Toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);//设置返回按钮
    }

    /**
     * Passes "pdd" as the flag, the cached share link and the whole bean to CreatShareActivity in
     * one Bundle.
     */
    private void goToCreateShare(){
        Intent intent = new Intent(mContext,CreatShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flag", "pdd");
        bundle.putString("share_url", shareUrl);
        bundle.putSerializable("CouponData", bean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void postPddCollectCoupon(int type){
        // false asks for a link to open here, while postShareCoupon passes true. The type chosen
        // by the button goes along with it.
        GoodsClient.createPddShotUrl(bean.getId(), false, type, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> results, int status) {
                // The status is not checked; data is cast to String and opened in WebActivity.
                GoWEB((String)data);
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> results, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                // Only ERROR and DATAEXCEPTION produce a toast; any other failure status passes
                // silently.
                if (status == GoodsClient.ERROR) {
                    ToastUtils.showCenter("服务器异常");
                } else if (status == GoodsClient.DATAEXCEPTION) {
                    ToastUtils.showCenter("处理网络数据异常");
                }
            }
        });
    }

    //获取图片集合
    private void getProductImgList() {
        GoodsClient.getGetProductImgList("PinDuoDuo", bean.getId(), 2, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> results, int status) {
                // Only a SUCCESS status adds URLs and starts the banner, so other statuses leave
                // the banner empty.
                if (status == GoodsClient.SUCCESS) {
                    for(Object url:results){
                        urlList.add((String)url);
                    }
                    initBanner();
                }
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> results, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                if (status == GoodsClient.ERROR) {
                    ToastUtils.showCenter("服务器异常");
                } else if (status == GoodsClient.DATAEXCEPTION) {
                    ToastUtils.showCenter("处理网络数据异常");
                }
            }
        });
    }

    /**
     * Sends every field of the bean together with the given type; type 2 marks a viewed item,
     * which is what the history list requests. Both callbacks are empty, so this screen does not
     * depend on the outcome.
     */
    private void postCollectCoupon(CouponBean bean,int type){
        ParameterFactory params = new ParameterFactory(User.session, "SetCollect2");

        params.putParam("type", type);
        params.putParam("name",bean.getName());
        params.putParam("origin",bean.getOrigin());
        params.putParam("sales",bean.getSales());
        params.putParam("couponType",bean.getType());
        params.putParam("price",bean.getPrice());
        params.putParam("amount",bean.getAmount());
        params.putParam("discount",bean.getDiscount());
        params.putParam("couponurl",bean.getCouponUrl());
        params.putParam("pictureurl",bean.getPictureUrl());
        params.putParam("shop",bean.getShop());
        params.putParam("id",bean.getId());
        params.putParam("detailurl",bean.getDetailUrl());
        params.putParam("validstart",bean.getValidstart());
        params.putParam("validend",bean.getValidEnd());
        params.putParam("commissionrate",bean.getCommissionRate());
        params.putParam("seller",bean.getSeller());
        params.putParam("shelfdtt",bean.getShelfdtt());//拼多多的字段

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
            }
            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
            }
        });
    }

    private void GoWEB(String couponUrl) {
        Intent intent = new Intent(this, WebActivity.class);
        // Type 0 and the link are passed as extras to WebActivity.
        intent.putExtra("type", 0);
        intent.putExtra("url", couponUrl);
        startActivity(intent);
    }

    private void postShareCoupon(CouponBean bean){
        // true and type 3 ask for a share link. On success it is stored in shareUrl so that later
        // taps on share skip this request.
        GoodsClient.createPddShotUrl(bean.getId(), true, 3, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> results, int status) {
                shareUrl = (String)data;
                goToCreateShare();
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> results, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                if (status == GoodsClient.ERROR) {
                    ToastUtils.showCenter("服务器异常");
                } else if (status == GoodsClient.DATAEXCEPTION) {
                    ToastUtils.showCenter("处理网络数据异常");
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * 退出页面时
         */
        AlibcTradeSDK.destory();
    }


    // 点击返回到最上一层页面
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes this screen and returns true to mark the item as
        // handled.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
