/*
 * Shows the detail screen for one coupon item passed in the launching Intent, fills the title,
 * price, sales and coupon views, and starts several independent network requests. Those requests
 * fetch shop info, banner images, description images, the visit count and a share token, and each
 * callback updates views or fields of bean. Buy, shop and share clicks require login and go
 * through TBKCovert, which refreshes bean's links from GoodsClient.getTBConvert and then either
 * records the click with postCollectCoupon or opens the shop page directly; postCollectCoupon's
 * callback then opens the store page or the share screen. A main-thread Handler puts the fetched
 * description list into the RecyclerView and handles the scroll-to-top action, while the
 * AppBarLayout collapse listener can refetch descriptions a limited number of times. The bottom
 * buttons depend on User.isLogin and the user level, and a broadcast registered while logged out
 * refreshes the role and relabels them.
 */
package com.galverex.unicorn.activity.coupon;

import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.SuperMemberActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.adapter.GoodsDescAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.AppBarStateChangeListener;
import com.galverex.unicorn.customview.FontIconView;
import com.galverex.unicorn.dialog.ConfirmDialog;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.MyConfig;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.GoodsClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.Action;
import com.galverex.unicorn.model.CouponBean;
import com.galverex.unicorn.model.GoodsDescBean;
import com.galverex.unicorn.model.GoodsInfoBean;
import com.galverex.unicorn.tool.MyGlideImageLoader;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.AlibcAuthorizeManager;
import com.galverex.unicorn.util.GlideUtils;
import com.galverex.unicorn.util.UserLevelUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most methods dereference bean without a null check, so the screen relies on the COUPON_BEAN
 * extra being present before initView, reLoadBottomButton and the request methods run.
 */
public class CouponDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which the launching screen puts a Serializable CouponBean;
     * initialData reads it back with getSerializableExtra.
     */
    public static final String COUPON_BEAN = "coupon_bean";
    private ImageView toolbarLeft;
    private RelativeLayout toolBar;
    private FontIconView tvTitle;
    private ImageView ivIcon;
    private Banner banner;
    /**
     * Banner image URLs, appended by getProductImgList's success callback and handed to the banner
     * in initBanner; created in initialData and cleared in onDestroy.
     */
    private List<String> urlList;
    private TextView tvCurrentPrice;
    private TextView tvOriginalPrice;
    private TextView tvMonthlySales;
    private TextView tvCouponMoney;
    private TextView tvCouponToken;
    private RelativeLayout btnToSuper, btnShare;
    private TextView tvBuy, tvToSuper, tvVisits, tvShop;
    private RelativeLayout rlShopInfo;
    private ImageView imgShopIcon;
    private Button btnGoToShop;
    private RelativeLayout btnBuy;
    private CouponBean bean;
    /**
     * Shop click URL taken from the conversion result in TBKCovert and passed to goTaoBaoShop for
     * the TO_SHOP action.
     */
    private String mClickUrl;
    private AppBarLayout appBarLayout;
    /**
     * Static so that the static smoothMoveTop runnable can reach it; it holds whichever view
     * findViewById assigned last.
     */
    private static NestedScrollView nestedScrollView;
    private TextView actionStick;
    private TextView goodsDetailTitle;
    /**
     * Non-null only when registerRefreshUserBroadcast ran, which onDestroy uses to decide whether
     * to unregister.
     */
    private BroadcastReceiver mRefreshUserReceiver;
    private Context mContext;
    private RecyclerView recyclerView;
    private List<GoodsDescBean> goodsDescBeans;
    private GoodsDescAdapter goodsDescAdapter;

    /**
     * Share text from the conversion result; goToCreateShare adds it to the share bundle only when
     * it is not empty.
     */
    private String mSharewrite;


    /**
     * Becomes true once the handler has installed the first fetched description list; until then,
     * collapsing the app bar does not refetch.
     */
    private boolean isLoad = false;
    /**
     * Counts successful description fetches and caps refetches triggered by collapsing the app
     * bar.
     */
    private int loadCount = 0;

    /**
     * Two-element buffer that getLocationOnScreen fills with the RecyclerView's x and y on screen.
     */
    private int[] recyclerViewParams;

    /**
     * Scrolls the static nestedScrollView to its top; it is run from the handler's message 2, so
     * it only works after findViewById has assigned that view.
     */
    static Runnable smoothMoveTop = new Runnable() {
        @Override
        public void run() {
            nestedScrollView.fullScroll(NestedScrollView.FOCUS_UP);
        }
    };

    /**
     * Listens for the refresh-user action so that, after a login elsewhere, getRoleInfo reloads
     * the role and relabels the bottom buttons.
     */
    private void registerRefreshUserBroadcast() {
        mRefreshUserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action_broadcast_refresh_user".equals(intent.getAction())) {
                    getRoleInfo();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_broadcast_refresh_user");
        registerReceiver(mRefreshUserReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        mContext = this;
        recyclerViewParams = new int[2];
        // The receiver is needed only when the screen opens logged out, since a logged-in user's
        // role is already known for reLoadBottomButton.
        if (!User.isLogin) {
            registerRefreshUserBroadcast();
        }
        // Order matters: views must be found before listeners and the list are set up,
        // initRecyclerView creates goodsDescBeans before any fetch result replaces it, and
        // initialData sets bean before initView and reLoadBottomButton read it.
        findViewById();
        initRecyclerView();
        initListener();
        initialData();
        initView();
        reLoadBottomButton();
    }

    /**
     * 视图加载数据
     */
    private void initView() {
        // Fills the static views from bean; images and network-backed fields arrive later through
        // callbacks.
        if (bean != null) {
            // The origin picks which icon-font string precedes the name; for "Tmall" the single
            // ivIcon image is shown instead of the banner, while other origins keep the banner.
            if ("TaoBao".equals(bean.getOrigin())) {
                tvTitle.setText(String.format(mContext.getResources().getString(R.string.ic_taobao) + "%s", bean.getName()));
            } else if ("Tmall".equals(bean.getOrigin())) {
                tvTitle.setText(String.format(mContext.getResources().getString(R.string.ic_tmall) + "%s", bean.getName()));
                ivIcon.setVisibility(View.VISIBLE);
                banner.setVisibility(View.GONE);
            } else {
                tvTitle.setText(String.format(mContext.getResources().getString(R.string.ic_taobao) + "%s", bean.getName()));
            }

            // Colours only the character at index 0, the first character of the icon string placed
            // before the name, red; the rest of the title keeps the view's colour.
            SpannableString spannableString = new SpannableString(tvTitle.getText());
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            spannableString.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvTitle.setText(spannableString);
            // The "¥" sign at index 0 is drawn at 70% of the text size so the digits stand out.
            SpannableString spanPrice = new SpannableString("¥".concat(bean.getPrePrice()));
            spanPrice.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCurrentPrice.setText(spanPrice);
            tvOriginalPrice.setText("¥".concat(String.valueOf(bean.getPrice())));
            tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //字体中间画一条横线
            tvShop.setText(String.format(getResources().getString(R.string.ic_shop) + "%s", bean.getShop()));
            if ("优惠".equals(bean.getType())) {
                tvCouponMoney.setVisibility(View.GONE);
            } else {
                // An amount of 0 hides the coupon label; otherwise the amount is cast to int, so
                // 5.9 is shown as "¥5".
                if (bean.getAmount() == 0) {
                    tvCouponMoney.setVisibility(View.GONE);
                } else {
                    tvCouponMoney.setVisibility(View.VISIBLE);
                    tvCouponMoney.setText(String.format("¥%s", (int) bean.getAmount()));
                }
            }
            tvMonthlySales.setText(String.format("月销%s件", bean.getSales()));
            // Loads the picture as a Bitmap into simpleTarget, which puts it into ivIcon when
            // ready.
            Glide.with(mContext).asBitmap().load(bean.getPictureUrl()).into(simpleTarget);
        }
    }

    /**
     * Glide target that copies the loaded bitmap into ivIcon; it is a field so the same target
     * serves the load in initView.
     */
    private SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            ivIcon.setImageBitmap(resource);
        }
    };

    /**
     * 相关控件ID
     */
    @Override
    protected void findViewById() {
        appBarLayout = findViewById(R.id.appbarLayout);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        goodsDetailTitle = findViewById(R.id.tv_goods_detail_title);
        toolbarLeft = findViewById(R.id.toolbar_left);
        toolBar = findViewById(R.id.tool_bar);
        tvTitle = findViewById(R.id.title);
        ivIcon = findViewById(R.id.icon);
        banner = findViewById(R.id.banner);
        tvCurrentPrice = findViewById(R.id.current_price);
        tvOriginalPrice = findViewById(R.id.original_price);
        tvMonthlySales = findViewById(R.id.monthly_sales);
        tvCouponMoney = findViewById(R.id.coupon_money);
        tvCouponToken = findViewById(R.id.couponToken);
        btnToSuper = findViewById(R.id.btn_to_super);
        btnBuy = findViewById(R.id.btn_buy);
        btnShare = findViewById(R.id.btn_share);
        tvBuy = findViewById(R.id.text_buy);
        tvToSuper = findViewById(R.id.text_to_super);
        tvVisits = findViewById(R.id.tv_visit_accumulation);
        rlShopInfo = findViewById(R.id.shop_info);
        imgShopIcon = findViewById(R.id.shop_icon);
        btnGoToShop = findViewById(R.id.btn_gotoShop);
        tvShop = findViewById(R.id.tv_shop);
        actionStick = findViewById(R.id.action_stick);
        recyclerView = findViewById(R.id.recyclerView10);
    }

    /**
     * AppbarLayout 事件监听
     */
    private void initListener() {
        // An empty StateListAnimator replaces the default one, so the app bar gets no state-driven
        // elevation changes.
        appBarLayout.setStateListAnimator(new StateListAnimator());
        appBarLayout.setExpanded(true);
        AppBarStateChangeListener appBarStateChangeListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.COLLAPSED) {
                    actionStick.setVisibility(View.VISIBLE);
                    goodsDetailTitle.setVisibility(View.VISIBLE);
                    toolBar.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                    // Refetch only after a first load has been shown: the initial fetch makes
                    // loadCount 1, then each collapse that loads again adds 1, so at most two
                    // refetches happen before loadCount reaches 3 and collapsing stops fetching.
                    if (isLoad && loadCount < 3) {
                        getGoodsDescInfo();
                    }
                } else {
                    actionStick.setVisibility(View.GONE);
                    goodsDetailTitle.setVisibility(View.GONE);
                    toolBar.setBackgroundColor(Color.parseColor("#00000000"));
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(appBarStateChangeListener);
        toolbarLeft.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnToSuper.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        actionStick.setOnClickListener(this);
        btnGoToShop.setOnClickListener(this);
    }


    /**
     * Asks the server for the user's role with the session and, when data comes back, stores the
     * level and role code in User and relabels the bottom buttons.
     */
    private void getRoleInfo() {
        ParameterFactory params = new ParameterFactory(User.session, "GetRoleRemark");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        if (json != null && json.isSuccess()) {
                            JSONArray array = new JSONArray(json.getDataJson());
                            // Only the first array element is read; an empty array leaves User
                            // unchanged and the buttons as they were.
                            if (array.length() > 0) {
                                JSONObject obj = array.getJSONObject(0);
                                User.level = obj.optString("remark");
                                User.roleCode = obj.optString("role", "");
                                reLoadBottomButton();
                            }
                        } else {
                            // Dismisses the shared loading dialog on error paths, since a caller
                            // may have shown it.
                            LoadingDialog.newInstance().dismiss();
                        }
                    }
                } catch (Exception e) {
                    LoadingDialog.newInstance().dismiss();
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * Sets the bottom button texts and visibility from bean's coupon URL and the user's login
     * state and level; it runs in onCreate and again after getRoleInfo.
     */
    private void reLoadBottomButton() {
        if (TextUtils.isEmpty(bean.getCouponUrl())) {
            tvBuy.setText(getResources().getString(R.string.btn_buy_right_now));
        } else {
            tvBuy.setText(getResources().getString(R.string.btn_go_tao_bao));
        }
        // Normal users get the upgrade label; super users lose the upgrade button; any other level
        // loses the separate share button and btnToSuper becomes a share button showing the
        // commission.
        if (User.isLogin) {
            if (UserLevelUtils.isNormal()) {
                tvToSuper.setText("领取超级会员");
            } else if (UserLevelUtils.isSuper()) {
                btnToSuper.setVisibility(View.GONE);
            } else {
                btnShare.setVisibility(View.GONE);
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_share_1);
                //这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvToSuper.setCompoundDrawables(drawable, null, null, null);
                tvToSuper.setText(String.format("分享赚￥%s", bean.getShareCommission()));
            }
        } else {
            tvToSuper.setText("领取超级会员");
        }
    }

    @Override
    public void onClick(View v) {
        // The back-to-top and back actions work without login, so they return before the login
        // gate.
        switch (v.getId()) {
            case R.id.action_stick:
                appBarLayout.setExpanded(true);
                nestedScrollView.fullScroll(NestedScrollView.FOCUS_UP);
                // Besides the direct fullScroll, message 2 queues smoothMoveTop to scroll again
                // once the looper has processed work already pending, such as the app bar
                // expansion.
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
                return;
            case R.id.toolbar_left:
                finish();
                return;
            default:
        }
        // Every other click needs a logged-in user; otherwise the login screen opens and the
        // action is dropped.
        if (!User.isLogin) {
            startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            switch (v.getId()) {
                case R.id.btn_buy:
                    TBKCovert(Action.TO_BUY);
                    break;
                case R.id.btn_gotoShop:
                    TBKCovert(Action.TO_SHOP);
                    break;
                case R.id.btn_share:
                    TBKCovert(Action.TO_SHARE);
                    break;
                case R.id.btn_to_super:
                    // Mirrors reLoadBottomButton: normal users go to the membership screen, super
                    // users get no action, and other levels use this button to share.
                    if (UserLevelUtils.isNormal()) {
                        startActivity(new Intent(mContext, SuperMemberActivity.class));
                    } else if (UserLevelUtils.isSuper()) {
                    } else {
                        TBKCovert(Action.TO_SHARE);
                    }
                    break;
                default:
            }
        }
    }


    /**
     * Reads bean from the Intent first, since every request below uses it; the requests run in
     * parallel and their callbacks may finish in any order.
     */
    private void initialData() {
        urlList = new ArrayList<>();
        bean = (CouponBean) getIntent().getSerializableExtra(COUPON_BEAN);
        getShopInfo();
        getProductImgList();
        getGoodsDescInfo();
        // Type 2 records a view and returns the click count shown in tvVisits.
        postCollectCoupon(2);
        createGoodsToken();
    }

    /**
     * Sets up the banner with urlList; it is called on each successful image list response, and
     * nothing appears until start() runs.
     */
    private void initBanner() {
        if (urlList != null) {
            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);//设置指示器样式
            banner.setImageLoader(new MyGlideImageLoader());//设置图片加载器
            banner.setImages(urlList);//设置图片集合
            banner.isAutoPlay(true);//设置自动轮播
            banner.setDelayTime(5000);//设置轮播时间
            banner.setIndicatorGravity(BannerConfig.CENTER);//设置指示器位置
            banner.setBannerAnimation(Transformer.ZoomOutSlide);//设置banner动画效果
            //调用start()方法后才会显示效果
            banner.start();
        }
    }

    /**
     * 获取商品图片详情
     */
    private void getGoodsDescInfo() {
        // Fetches the description images for bean's id; results arrive through onSuccessByT and
        // are passed to the main thread through handler message 1.
        GoodsClient.getGoodsDescInfo(bean.getId(), new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> objects, int status) {

            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> datas, int status) {
                // The cast relies on GoodsClient delivering an ArrayList of GoodsDescBean; the
                // field then points at the new list and the handler builds a fresh adapter for it.
                goodsDescBeans = (ArrayList<GoodsDescBean>) datas;
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
                // Counted after the message is sent, so the collapse check in initListener sees
                // the new count only once this callback returns.
                loadCount++;
            }

            @Override
            public void onFailure(Object data, int status) {
                showReasonError((String) data, status);
            }
        });
    }

    /**
     * 提示错误原因
     */
    private void showReasonError(String data, int status) {
        // Maps a failure status to a toast; for ERROR the server's message in data is shown as is,
        // and any other status shows nothing.
        if (status == MyConfig.NONETWORK) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (status == MyConfig.DATAEXCEPTION) {
            ToastUtils.showCenter("处理数据异常");
        } else if (status == MyConfig.ERROR) {
            ToastUtils.showCenter(data);
        }
    }

    /**
     * Nested scrolling is turned off because the NestedScrollView does the scrolling, so the list
     * lays out at full height inside it.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // Starts with an empty list so the RecyclerView has an adapter before the first fetch
        // finishes.
        goodsDescBeans = new ArrayList<>();
        GoodsDescAdapter goodsDescAdapter = new GoodsDescAdapter(mContext, goodsDescBeans);
        recyclerView.setAdapter(goodsDescAdapter);
        // Called before the first layout pass, so recyclerViewParams holds whatever position the
        // view has at that moment.
        recyclerView.getLocationOnScreen(recyclerViewParams);
    }

    /**
     * 弹出框
     */
    private void showConfirmDialog(String hint) {
        // Asks for confirmation and calls startApp only when the user presses the confirm button.
        ConfirmDialog dialog = ConfirmDialog.newInstance("是否要打开手机淘宝", hint, "打开", mContext);
        dialog.show(getFragmentManager(), "ConfirmDialog");
        dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                startApp();
            }
        });
    }

    /**
     * 打开淘宝App
     */
    private void startApp() {
        String startPackageName = "com.taobao.taobao";
        // getLaunchIntentForPackage returns null when the package is not installed, which leads to
        // the not-installed toast.
        Intent intent = getPackageManager().getLaunchIntentForPackage(startPackageName);
        if (intent != null) {
            startActivity(intent);
        } else {
            ToastUtils.showCenter("未安装淘宝");
        }
    }

    /**
     * 打开第三方淘宝app
     */
    private void goTaoBaoApp() {
        Map<String, String> exParams = new HashMap<>();
        exParams.put("tid", User.uid);
        // Prefers the coupon link set by TBKCovert or createGoodsToken; with no coupon URL it
        // falls back to the item's detail page.
        String url = bean.getCouponUrl();
        if (TextUtils.isEmpty(bean.getCouponUrl())) {
            url = bean.getDetailUrl();//优惠券地址为空时使用商品详情地址
        }
        AlibcPage alibcPage = new AlibcPage(url);
        // OpenType.Native asks the trade SDK to open the page in the installed store app; its
        // failure callback shows the possibly-not-installed toast.
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        AlibcTrade.show(this, alibcPage, alibcShowParams, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showCenter("你可能未安装淘宝");
            }

            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                ToastUtils.showCenter("淘宝登录成功");
            }
        });
    }

    /**
     * 获取商品图片
     */
    private void getProductImgList() {
        // Requests the item's image list by origin and id; only a response with
        // GoodsClient.SUCCESS fills urlList and starts the banner, and failures are ignored.
        GoodsClient.getGetProductImgList(bean.getOrigin(), bean.getId(), 2, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> objects, int status) {
                if (status == GoodsClient.SUCCESS) {
                    // Each returned object is cast to String, so the client is expected to deliver
                    // URL strings.
                    for (Object url : objects) {
                        urlList.add((String) url);
                    }
                    initBanner();
                }
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> datas, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {

            }
        });
    }

    /**
     * 提交用户的点击记录
     */
    private void postCollectCoupon(final int type) {
        // Records a click of the given type for bean and then acts by type; every callback
        // dismisses the loading dialog that TBKCovert may have shown.
        GoodsClient.collectGoods(bean, type, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> objects, int status) {
                try {
                    // Type 3 follows a buy click and opens the store page, type 4 follows a share
                    // click and opens the share screen with the returned URL, and type 2 shows the
                    // visit count.
                    if (type == 3) {
                        goTaoBaoApp();
                    } else if (type == 4) {
                        if (data != null) {
                            shareUrl = String.valueOf(data);
                            // Strips quotes only when the text both starts and ends with one, e.g.
                            // "\"abc\"" becomes abc; all quote characters are removed, not just
                            // the outer two.
                            if (shareUrl.indexOf("\"") == 0 && shareUrl.lastIndexOf("\"") == shareUrl.length() - 1) {
                                shareUrl = shareUrl.replace("\"", "");
                            }
                            goToCreateShare();
                        }
                    } else if (type == 2) {//加载浏览量
                        // A failure in parsing or reading clickNumber is caught below, leaving the
                        // visit text unchanged while the dialog is still dismissed.
                        JSONObject object = new JSONObject((String) data);
                        if (object != null) {
                            tvVisits.setText(String.format("浏览量 %s", object.getInt("clickNumber")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoadingDialog.newInstance().dismiss();
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> datas, int status) {
                LoadingDialog.newInstance().dismiss();
            }

            @Override
            public void onFailure(Object data, int status) {
                LoadingDialog.newInstance().dismiss();
            }
        });
    }

    /**
     * 淘宝客转换
     */
    private void TBKCovert(final Action action) {
        // The dialog stays open for share and buy until postCollectCoupon's callback dismisses it;
        // the shop branch dismisses it itself.
        LoadingDialog.newInstance().show(mContext);
        GoodsClient.getTBConvert(bean, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> objects, int status) {
                GoodsInfoBean goodsInfoBean = (GoodsInfoBean) data;
                GoodsInfoBean.ShopBean shop = goodsInfoBean.getShop();
                if (shop != null) {
                    mClickUrl = shop.getClickUrl();
                }
                // Copies the converted token, coupon URL, short URL and share text into bean so
                // goTaoBaoApp and the share screen use the converted links.
                bean.setCouponToken(goodsInfoBean.getTpwd());
                bean.setCouponUrl(goodsInfoBean.getCoupon_url());
                bean.setShortUrl(goodsInfoBean.getShort_url());
                mSharewrite = goodsInfoBean.getSharewrite();
                bean.setSharewrite(mSharewrite);
                // Share and buy go through postCollectCoupon with types 4 and 3, whose callback
                // continues the action; shop needs no record and opens directly.
                switch (action) {
                    case TO_SHARE:
                        postCollectCoupon(4);
                        break;
                    case TO_BUY:
                        postCollectCoupon(3);
                        break;
                    case TO_SHOP:
                        LoadingDialog.newInstance().dismiss();
                        goTaoBaoShop(mClickUrl);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> datas, int status) {
                LoadingDialog.newInstance().dismiss();
                if (status == 1) {//需要重新授权
                    // After the login succeeds, the authorization page opens in WebActivity; a
                    // failed login does nothing, so the user must click again.
                    AlibcLogin alibcLogin = AlibcLogin.getInstance();
                    alibcLogin.showLogin(CouponDetailActivity.this, new AlibcLoginCallback() {
                        @Override
                        public void onSuccess() {
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("url", AlibcAuthorizeManager.AUTHORIZE_URL);
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Object data, int status) {
                // Uses MyConfig's version of the error toast rather than this class's
                // showReasonError.
                MyConfig.showReasonError(String.valueOf(data), status);
                LoadingDialog.newInstance().dismiss();
            }
        });
    }

    /**
     * Built on the looper of the thread that creates the activity, so list and scroll updates
     * posted from callbacks run on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {

                // Builds a new adapter rather than updating the one from initRecyclerView, because
                // goodsDescBeans now points at the fetched list.
                goodsDescAdapter = new GoodsDescAdapter(mContext, goodsDescBeans);
                recyclerView.setAdapter(goodsDescAdapter);
                isLoad = true;
            } else if (msg.what == 2) {
                // Returning false lets the handler's own handleMessage run after this callback.
                smoothMoveTop.run();
            }
            return false;
        }
    });

    /**
     * Share link returned by the type-4 click record, passed to the share screen as "share_url".
     */
    private String shareUrl;

    /**
     * 生成商品口令
     */
    private void createGoodsToken() {
        // The token view stays hidden; the response only writes a token and URL into bean,
        // replacing any values TBKCovert set if it finishes later.
        tvCouponToken.setVisibility(View.GONE);
        ParameterFactory params = new ParameterFactory("Tpwd2");
        params.putParam("id", bean.getId());
        params.putParam("pictureurl", bean.getPictureUrl());
        params.putParam("couponname", bean.getName());
        // An empty account is sent as null instead of an empty string.
        params.putParam("account", TextUtils.isEmpty(User.account) ? null : User.account);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                    } else {
                        ResultJson json = response.body();
                        // Fields are taken only when the body is present and both isSuccess and
                        // isH hold; a missing "token" or "url" key throws and is caught, leaving
                        // bean unchanged.
                        if (json != null && json.isSuccess() && json.isH()) {
                            JSONObject jsonObj = new JSONObject(json.getDataJson());
                            bean.setCouponToken(jsonObj.getString("token"));
                            bean.setCouponUrl(jsonObj.getString("url"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
            }
        });
    }


    /**
     * 获取店铺信息
     */
    private void getShopInfo() {
        // Skipped when bean has no shop name, which leaves the shop row as the layout defines it.
        if (bean != null && !TextUtils.isEmpty(bean.getShop())) {
            ParameterFactory params = new ParameterFactory("TbkItemShop");
            params.putParam("shopname", bean.getShop());
            Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
                @Override
                public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                    ResultJson resultJson = response.body();
                    if (resultJson != null && resultJson.isSuccess()) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                            GlideUtils.load(mContext, jsonObject.getString("PictUrl"), imgShopIcon);
                            String shopTitle = jsonObject.getString("ShopTitle");
                            bean.setShopid(jsonObject.getDouble("UserId"));
                            // Titles over 10 characters are cut to their first 10, e.g. a
                            // 14-character title keeps characters 0 to 9 with no ellipsis.
                            if (shopTitle.length() > 10) {
                                tvShop.setText(shopTitle.substring(0, 10));
                            } else {
                                tvShop.setText(shopTitle);
                            }
                            rlShopInfo.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null body or unsuccessful result hides the whole shop row.
                        rlShopInfo.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultJson> call, Throwable t) {
                    rlShopInfo.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 打开第三方淘宝app
     *
     * @param clickUrl //链接
     */
    private void goTaoBaoShop(String clickUrl) {
        // Same SDK call as goTaoBaoApp but opens the shop click URL from the conversion; if that
        // URL was never set, null is passed to AlibcPage.
        Map<String, String> exParams = new HashMap<>();
        exParams.put("tid", User.uid);
        AlibcPage alibcPage = new AlibcPage(clickUrl);
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        AlibcTrade.show(this, alibcPage, alibcShowParams, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showCenter("你可能未安装淘宝");
            }

            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                ToastUtils.showCenter("淘宝登录成功");
            }
        });
    }

    /**
     * 跳转到分享页面
     */
    private void goToCreateShare() {
        // Opens the share screen with the "other" flag, the share URL and the whole bean; the
        // share text is added only when one was received.
        Intent intent = new Intent(mContext, CreatShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flag", "other");
        bundle.putString("share_url", shareUrl);
        bundle.putSerializable("CouponData", bean);
        if (!TextUtils.isEmpty(mSharewrite))
            bundle.putString("shareContent", mSharewrite);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet;
        // The toolbar home item closes the screen; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            bRet = true;
        } else {
            bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when the receiver was registered in onCreate, and nulls it so it is not
        // unregistered twice.
        if (mRefreshUserReceiver != null) {
            unregisterReceiver(mRefreshUserReceiver);
            mRefreshUserReceiver = null;
        }
        // Releases the trade SDK when the screen is destroyed.
        AlibcTradeSDK.destory();
        // Both lists are created before onDestroy can run: urlList in initialData and
        // goodsDescBeans in initRecyclerView.
        urlList.clear();
        goodsDescBeans.clear();
    }
}
