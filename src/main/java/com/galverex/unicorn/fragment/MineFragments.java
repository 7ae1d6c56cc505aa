/*
 * Drives the account page: a header with nickname, avatar, role label and level badge, a row of
 * earnings figures, and two four-column grids of order and tool shortcuts whose entries come from
 * the server. Setup in onCreateView runs in a fixed order: register the receiver, find the views,
 * build the adapters, then attach the listeners, and each step uses fields filled by the one
 * before. Login state lives in the static User holder and the stored token. loadUserInfo is the
 * hub that, once a session checks out, starts the avatar, role, fund, brand-scheme and menu
 * requests. A broadcast receiver lets other screens trigger the same refreshes, a logout reset or
 * a wx login, and every shortcut tap first sends logged-out users to LoginActivity.
 */
package com.galverex.unicorn.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.m7.imkfsdk.MyCustomerServiceActivity;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.coupon.HistoryActivity;
import com.galverex.unicorn.activity.coupon.WebActivity;
import com.galverex.unicorn.activity.order.FindOrderActivity;
import com.galverex.unicorn.activity.order.OrderActivity;
import com.galverex.unicorn.activity.team.BusinessActivity;
import com.galverex.unicorn.activity.team.BusinessTeamActivity;
import com.galverex.unicorn.activity.team.CommissionsActivity;
import com.galverex.unicorn.activity.team.HelpActivity;
import com.galverex.unicorn.activity.team.MyTeamHActivity;
import com.galverex.unicorn.activity.team.ShareAcitivity;
import com.galverex.unicorn.activity.user.BindPhoneActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.activity.user.MemberRankActivity;
import com.galverex.unicorn.activity.user.MemberRankCActivity;
import com.galverex.unicorn.activity.user.MemberRankDActivity;
import com.galverex.unicorn.activity.user.MessageActivity;
import com.galverex.unicorn.activity.user.UserSettingActivity;
import com.galverex.unicorn.activity.wallet.BindAlipayActivity;
import com.galverex.unicorn.activity.wallet.FundDetailsActivity;
import com.galverex.unicorn.activity.wallet.MonthlyIncomeActivity;
import com.galverex.unicorn.activity.wallet.MyWalletActivity;
import com.galverex.unicorn.activity.wallet.WithdrawActivity;
import com.galverex.unicorn.activity.wallet.WithdrawRecordActivity;
import com.galverex.unicorn.adapter.AccountAdapter;
import com.galverex.unicorn.adapter.MineOrderAdapters;
import com.galverex.unicorn.adapter.MineUtilsAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.MyConfig;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.WalletClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.AccountBean;
import com.galverex.unicorn.model.FundBean;
import com.galverex.unicorn.model.MenuBean;
import com.galverex.unicorn.model.MineOrderBean;
import com.galverex.unicorn.model.MineUtilsBean;
import com.galverex.unicorn.model.UserInfo;
import com.galverex.unicorn.statusbar.StatusBarUtils;
import com.galverex.unicorn.tool.SharedPref;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.GlideUtils;
import com.galverex.unicorn.util.UserLevelUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragments extends Fragment {


    private SwipeRefreshLayout swipeRefresh;
    private ImageView userIcon, ivUserLevel,mImgToSuperMember;
    private TextView tvUserPhone, tvUserLevel, tvUserNumber, actionChange,
            actionFundDetail, accumulativeRebate, expectedRebate, thisMonthEstimate,
            thisMonthIncome, lastMonthIncome, tvMessage, tvSetting, actionHistory, tvCashAmount,
            tvSettlementTips, allOrder;
    private Button btnCash;
    private List<Integer> icons;
    /**
     * Gets one MenuBean per server menu entry of any myType in handlerLoadMenuData; cleared on
     * logout and in onDestroy.
     */
    private List<MenuBean> menuList;
    /**
     * Sub-accounts filled by loadChildAccount. The switch-account dialog adapter shows this same
     * list, and doAccountLogin indexes into it with the position the dialog reports.
     */
    private List<AccountBean> accountBeans;
    private RecyclerView mRecycleOrder, mRecycleUtils;

    /**
     * Backing list for the order grid, holding only entries of myType 1; click positions from
     * MineOrderAdapters index into it.
     */
    private ArrayList<MineOrderBean> mOrderList;
    private MineOrderAdapters mOrderAdapter;
    /**
     * Backing list for the tool grid, holding entries of myType 2 except the funds-detail entry;
     * click positions from MineUtilsAdapter index into it.
     */
    private ArrayList<MineUtilsBean> mUtilsList;
    private MineUtilsAdapter mUtilsAdapter;

    private Context mContext;
    /**
     * Captured once in onCreate; listeners, dialogs and receiver registration use this field
     * instead of calling getActivity again.
     */
    private Activity activity;

    private static final String TAG = "MineFragment";
    private View rootView;
    /**
     * Set to true only at the end of initListener; until then lazyLoad returns at once.
     */
    private boolean isPrepared = false;
    /**
     * Set in initListener to true when a stored token exists and false otherwise, and cleared by
     * handlerLoadMenuData, so lazyLoad requests menus only until one menu response has been
     * handled.
     */
    private boolean isLoad = true;
    /**
     * Plan code taken from the last user info, or from User.planSelect on a refresh broadcast; the
     * member-grade and team items pick their screens by it. Empty until one of those runs.
     */
    private String plan = "";
    /**
     * Last month-wallet result; only a successful loadFundInfo writes it.
     */
    private FundBean fund;
    private WeakReference<Activity> activityWeakReference;
    /**
     * The maxgrade value from the type 7 system setting. Stays 0 until loadBrandSchemeConfig
     * succeeds, and is passed on to MemberRankCActivity.
     */
    private int maxGrade = 0;

    /**
     * Takes no arguments; all state comes later from User, SharedPref and network calls.
     */
    public static MineFragments newInstance() {
        return new MineFragments();
    }

    /**
     * Allocates the lists before any view exists, because onCreateView hands them to adapters. The
     * activity field and its weak reference stay null if getActivity returns null here, and
     * registerRefreshUserBroadcast then throws through requireNonNull.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        icons = new ArrayList<>();
        menuList = new ArrayList<>();
        accountBeans = new ArrayList<>();
        mOrderList = new ArrayList<>();
        mUtilsList = new ArrayList<>();

        mContext = getContext();
        if (getActivity() != null) {
            this.activity = this.getActivity();
            activityWeakReference = new WeakReference<>(activity);
        }

    }

    /**
     * initView must run before initData, which needs the RecyclerViews it finds, and initData
     * before initListener, which attaches click listeners to the adapters initData creates. The
     * receiver registered first is delivered on the main thread after this method returns, so the
     * view fields it touches are set by then.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine_s, container, false);
        registerRefreshUserBroadcast();
        initView();
        initData();
        initListener();
        return rootView;
    }

    private void initData() {
        // Both grids are four columns wide. Nested scrolling is off so the outer page scrolls them
        // as one block. The adapters wrap the live lists, so later clears and adds show up after
        // notifyDataSetChanged.
        GridLayoutManager orderLayoutManager = new GridLayoutManager(getContext(), 4);
        GridLayoutManager utilsLayoutManager = new GridLayoutManager(getContext(), 4);
        mRecycleOrder.setLayoutManager(orderLayoutManager);
        mRecycleOrder.setHasFixedSize(true);
        mRecycleUtils.setLayoutManager(utilsLayoutManager);
        mRecycleUtils.setHasFixedSize(true);
        mRecycleOrder.setNestedScrollingEnabled(false);
        mRecycleUtils.setNestedScrollingEnabled(false);
        mOrderAdapter = new MineOrderAdapters(mContext, mOrderList);
        mUtilsAdapter = new MineUtilsAdapter(mContext, mUtilsList);
        mRecycleUtils.setAdapter(mUtilsAdapter);
        mRecycleOrder.setAdapter(mOrderAdapter);


    }

    /**
     * Every view looked up here must exist in fragment_mine_s, or later calls hit null. The
     * closing refreshAllViews sets the super-member entry for the login state known at this
     * moment, which can change once user info loads.
     */
    private void initView() {
        mImgToSuperMember=rootView.findViewById(R.id.mine_to_super_member);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        userIcon = rootView.findViewById(R.id.user_icon);
        tvUserPhone = rootView.findViewById(R.id.user_phone);
        tvUserLevel = rootView.findViewById(R.id.user_level);
        ivUserLevel = rootView.findViewById(R.id.iv_user_level);
        tvUserNumber = rootView.findViewById(R.id.user_reference_number);
        actionChange = rootView.findViewById(R.id.action_change);
        btnCash = rootView.findViewById(R.id.btn_cash);
        tvCashAmount = rootView.findViewById(R.id.tv_cash);
        actionHistory = rootView.findViewById(R.id.action_history);
        actionFundDetail = rootView.findViewById(R.id.action_funds_details);
        thisMonthEstimate = rootView.findViewById(R.id.tv_thisMonthEstimate);
        thisMonthIncome = rootView.findViewById(R.id.tv_thisMonthIncome);
        lastMonthIncome = rootView.findViewById(R.id.tv_lastMonthIncome);
        tvMessage = rootView.findViewById(R.id.tv_message);
        tvSetting = rootView.findViewById(R.id.tv_setting);
        mRecycleOrder = rootView.findViewById(R.id.recycle_order);
        mRecycleUtils = rootView.findViewById(R.id.recycle_utils);
        tvSettlementTips = rootView.findViewById(R.id.mine_settlement_tips);
        allOrder = rootView.findViewById(R.id.all_order);
        StatusBarUtils.setStatusBarHeight(getActivity(), rootView.findViewById(R.id.status_bar));
        refreshAllViews();
    }
    /*根据用户等级设置控件可见性*/
    private void refreshAllViews(){
        // Visible only for a logged-in user whom UserLevelUtils reports as normal; logged-out
        // users and every other level get GONE, which also frees its layout space.
        if(User.isLogin&& UserLevelUtils.isNormal()){
            mImgToSuperMember.setVisibility(View.VISIBLE);
        }else{
            mImgToSuperMember.setVisibility(View.GONE);
        }

    }

    /**
     * Attaches every click and refresh listener, then restores the session from SharedPref and
     * finally sets isPrepared. The adapter listeners here need the adapters built in initData.
     */
    private void initListener() {
        // The cast expects the host to be MainActivity, which provides showSuperMember.
        mImgToSuperMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)MineFragments.this.getActivity()).showSuperMember();
            }
        });
        // Pull-to-refresh only re-fetches user info when logged in. loadUserInfo stops the spinner
        // in both of its callbacks, and the else branch stops it at once because nothing else
        // would.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (User.isLogin) {
                    loadUserInfo();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // The avatar doubles as the login entry: the settings screen when logged in, LoginActivity
        // otherwise.
        userIcon.setOnClickListener(v -> {
            if (User.isLogin) {
                startActivity(new Intent(activity, UserSettingActivity.class));
            } else {
                startActivity(new Intent(activity, LoginActivity.class));
            }
        });

        // Switching accounts needs a session, since loadChildAccount sends User.session.
        actionChange.setOnClickListener(v -> {
            if (User.isLogin) {
                loadChildAccount();
            } else {
                startActivity(new Intent(activity, LoginActivity.class));
            }
        });

        // Withdrawal passes two local gates before any request: login, then a non-empty bound
        // phone. Only then does loadAlipayData check for a bound card and choose the next screen.
        // The phone-binding intent carries an action_type extra.
        btnCash.setOnClickListener(v -> {
            if (!User.isLogin) {
                startActivity(new Intent(activity, LoginActivity.class));
            } else {
                if (User.phone == null || "".equals(User.phone)) {
                    ToastUtils.showCenter("请先去绑定手机号码");
                    Intent intent = new Intent(activity, BindPhoneActivity.class);
                    intent.putExtra("action_type", "action_bind_phone");
                    startActivity(intent);
                } else {
                    loadAlipayData();
                }
            }
        });

        this.actionHistory.setOnClickListener(v -> {
            if (User.isLogin) {
                Intent intent = new Intent(activity, WithdrawRecordActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(activity, LoginActivity.class));
            }
        });

        // Same login gate as the history link; the message and setting links below repeat it,
        // using mContext for the login intent.
        this.actionFundDetail.setOnClickListener(v -> {
            if (User.isLogin) {
                Intent intent = new Intent(activity, FundDetailsActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(activity, LoginActivity.class));
            }

        });

        this.tvMessage.setOnClickListener(v -> {
            if (!User.isLogin) {
                startActivity(new Intent(mContext, LoginActivity.class));
            } else {
                startActivity(new Intent(activity, MessageActivity.class));
            }
        });

        this.tvSetting.setOnClickListener(v -> {
            if (!User.isLogin) {
                startActivity(new Intent(mContext, LoginActivity.class));
            } else {
                startActivity(new Intent(activity, UserSettingActivity.class));
            }
        });

        //利润统计菜单
        mUtilsAdapter.setOnItemClickListener(new MineUtilsAdapter.OnItemClickListener() {
            // Tool items of type 1 are web links opened in WebActivity with the item name as
            // title. Any other type uses the url field as a route key for the switch below, and
            // keys not listed reach the default toast. The position indexes mUtilsList in server
            // order, without the funds-detail entry.
            @Override
            public void onItemClick(View view, int position) {
                if (!User.isLogin) {
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    Intent intent;
                    MineUtilsBean utilsBean = mUtilsList.get(position);
                    if ("1".equals(utilsBean.getType())) {
                        intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("title", utilsBean.getName());
                        intent.putExtra("url", utilsBean.getUrl());
                        startActivity(intent);
                    } else {
                        switch (utilsBean.getUrl()) {
                            case "menu_history":
                                intent = new Intent(activity, HistoryActivity.class);
                                startActivity(intent);
                                break;
                            case "menu_month_income":
                                intent = new Intent(activity, MonthlyIncomeActivity.class);
                                startActivity(intent);
                                break;
                            case "menu_find_order":
                                intent = new Intent(activity, FindOrderActivity.class);
                                startActivity(intent);
                                break;
                            case "menu_regist_alipay":
                                intent = new Intent(activity, BindAlipayActivity.class);
                                startActivity(intent);
                                break;
                            // The customer-service screen gets nickname and uid from User and the
                            // app key that loadIMConfig stores; until that request succeeds the
                            // key is whatever MyConfig already holds.
                            case "menu_my_customer_service":
                                intent = new Intent(activity, MyCustomerServiceActivity.class);
                                intent.putExtra("nickName", User.nickName);
                                intent.putExtra("uid",User.uid);
                                intent.putExtra("appKey", MyConfig.IM_APP_KEY);
                                startActivity(intent);
                                break;
                            case "menu_withdraw_now":
                                intent = new Intent(activity, WithdrawActivity.class);
                                startActivity(intent);
                                break;
                            // Chooses the rank screen by plan. The C screen also receives
                            // maxGrade, which is still 0 if loadBrandSchemeConfig has not yet
                            // succeeded. A plan that matches no branch starts nothing.
                            case "menu_member_grade":
                                if ("A,B".contains(plan)) {
                                    intent = new Intent(activity, MemberRankActivity.class);
                                    startActivity(intent);
                                } else if ("C".equals(plan)) {
                                    intent = new Intent(activity, MemberRankCActivity.class);
                                    intent.putExtra("maxGrade", maxGrade);
                                    startActivity(intent);
                                } else if ("D".equals(plan)) {
                                    intent = new Intent(activity, MemberRankDActivity.class);
                                    startActivity(intent);
                                }
                                break;
                            // Only plan H has a team screen here; for other plans the tap has no
                            // effect.
                            case "menu_my_team":
                                if ("H".equals(plan)) {
                                    intent = new Intent(activity, MyTeamHActivity.class);
                                    intent.putExtra("grade", "0"); // 全部成员（"1" 服务商、"2" 运营商）
                                    startActivity(intent);
                                }
                                break;
                            // Same phone rule as the cash button: without a non-empty phone the
                            // user is sent to BindPhoneActivity, this time without the action_type
                            // extra.
                            case "menu_business":
                                if (User.phone != null && !("".equals(User.phone))) {
                                    intent = new Intent(activity, BusinessActivity.class);
                                    startActivity(intent);
                                } else {
                                    ToastUtils.showCenter("请先绑定手机");
                                    startActivity(new Intent(activity, BindPhoneActivity.class));
                                }
                                break;
                            // Maps User.roleCode to the type extra: ProvinceAgent 0, CityAgent 1,
                            // CountyAgent 2, and any other or null code also 0. From this entry
                            // point regionId is always 0 and isFirst always true.
                            case "menu_business_team":
                                intent = new Intent(activity, BusinessTeamActivity.class);
                                if ("ProvinceAgent".equals(User.roleCode)) {
                                    //省级
                                    intent.putExtra("type", 0);
                                } else if ("CityAgent".equals(User.roleCode)) {
                                    //市级
                                    intent.putExtra("type", 1);
                                } else if ("CountyAgent".equals(User.roleCode)) {
                                    //县级
                                    intent.putExtra("type", 2);
                                } else {
                                    intent.putExtra("type", 0);
                                }
                                intent.putExtra("regionId", 0);
                                intent.putExtra("isFirst", true);
                                startActivity(intent);
                                break;
                            // Both help entries open HelpActivity with the item name as title;
                            // they differ only in the type extra, 1 here and 0 for
                            // menu_description.
                            case "menu_agentdescription":
                                intent = new Intent(activity, HelpActivity.class);
                                intent.putExtra("title", utilsBean.getName());
                                intent.putExtra("type", 1);
                                startActivity(intent);
                                break;
                            case "menu_description":
                                intent = new Intent(activity, HelpActivity.class);
                                intent.putExtra("title", utilsBean.getName());
                                intent.putExtra("type", 0);
                                startActivity(intent);
                                break;
                            case "menu_mycoterie"://我的钱包
                                intent = new Intent(activity, MyWalletActivity.class);
                                startActivity(intent);
                                break;
                            case "menu_popularize":
                                intent = new Intent(activity, ShareAcitivity.class);
                                startActivity(intent);
                                break;
                            case "menu_commission_manage":
                                intent = new Intent(activity, CommissionsActivity.class);
                                startActivity(intent);
                                break;
                            default: //提示暂未上线
                                Toast.makeText(activity, "暂未上线...", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }
            }
        });

        //我的订单 菜单
        mOrderAdapter.setOnItemClickListener(new MineOrderAdapters.OnItemClickListener() {
            // Order items route on their url key. Five keys open OrderActivity with a different
            // action label, menu_find_order opens the same search screen as the tool grid, and
            // unknown keys show a toast.
            @Override
            public void onItemClick(View view, int position) {
                if (!User.isLogin) {
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    MineOrderBean orderBean = mOrderList.get(position);
                    switch (orderBean.getUrl()) {
                        case "menu_taobao_order":
                            Intent intent=new Intent(getActivity(), OrderActivity.class);
                            intent.putExtra("action","淘宝订单");
                            startActivity(intent);
                            break;
                        case "menu_jd_order":
                            intent=new Intent(getActivity(), OrderActivity.class);
                            intent.putExtra("action","京券订单");
                            startActivity(intent);
                            break;
                        case "menu_pdd_order":
                            intent=new Intent(getActivity(), OrderActivity.class);
                            intent.putExtra("action","拼团订单");
                            startActivity(intent);
                            break;
                        case "menu_xiadan_order":
                                intent=new Intent(getActivity(), OrderActivity.class);
                                intent.putExtra("action","最近下单");
                                startActivity(intent);
                            break;
                        case "menu_daozhang_order":
                            intent=new Intent(getActivity(), OrderActivity.class);
                            intent.putExtra("action","最近到账");
                            startActivity(intent);
                            break;
                        case "menu_find_order":
                            intent=new Intent(getActivity(), FindOrderActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            ToastUtils.showCenter("此功能暂未上线哦！");
                            break;
                    }
                }
            }
        });
        // A non-empty stored token becomes User.session and the user counts as logged in at once,
        // with no server check here. onResume then calls loadUserInfo, whose status -81 branch
        // re-runs the stored login.
        String token = SharedPref.get("token", "");
        if (!TextUtils.isEmpty(token)) {
            User.session = token;
            User.isLogin = true;
            isLoad = true;
        } else {
            isLoad = false;
            if (SharedPref.get("auto_login", false)) {
                String loginMode = SharedPref.get("login_mode", "");
                if ("login_WeChat".equals(loginMode)) {
                    doWxLogin();
                } else {//普通登录
                    doLogin();
                }
            }
        }
        // From here on lazyLoad may run, provided isLoad is also set.
        isPrepared = true;
        //查看全部订单入口
        allOrder.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login gate as the grid items; a logged-in tap opens OrderActivity with the
                // label for all orders.
                if (!User.isLogin) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    Intent intent=new Intent(getActivity(), OrderActivity.class);
                    intent.putExtra("action","我的订单");
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 获取 本月预估 本月收入 上月收入 提现金额
     */
    private void loadFundInfo(){
        // Only status SUCCESS updates the screen. Three figures get a ¥ prefix, so a
        // thisMonthIncome of 12.5 shows as ¥12.5. The withdrawable amount is shown bare and copied
        // to User.amount, replacing the value loadUserInfo set from the profile.
        WalletClient.getMonthWallet(new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int status) {
                if (status == WalletClient.SUCCESS) {
                    fund = (FundBean) data;
                    thisMonthEstimate.setText("¥" + fund.getThisMonthEstimate());
                    thisMonthIncome.setText("¥" + fund.getThisMonthIncome());
                    lastMonthIncome.setText("¥" + fund.getLastMonthIncome());
                    tvCashAmount.setText(String.valueOf(fund.getWithdrawAmount()));
                    User.amount = fund.getWithdrawAmount();
                }
            }

            @Override
            public <T> void onSuccessByT(Object o, List<T> list, int i) {
            }

            @Override
            public void onFailure(Object data, int errorCode) {
                // data is cast to String, which showReasonError only displays for the ERROR code.
                showReasonError((String) data, errorCode);
            }
        });


    }

    /**
     * Asks for the session's cards of type 2 and routes the cash button: a non-empty list opens
     * WithdrawActivity, an empty one shows a toast and opens BindAlipayActivity. A null body or an
     * unsuccessful result shows nothing. If the data is not a JSON array, the catch shows a
     * generic error toast.
     */
    private void loadAlipayData() {

        ParameterFactory params = new ParameterFactory(User.session, "GetCard_list");
        params.putParam("type",2);
        Api.getApiService().doPostCollect(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        if (json != null) {
                            if (json.isSuccess()) {
                                JSONArray jsonArray = new JSONArray(json.getDataJson());
                                if (jsonArray.length() > 0) {
                                    Intent intent = new Intent(activity, WithdrawActivity.class);
                                    startActivity(intent);
                                } else {
                                    ToastUtils.showCenter("请先去绑定支付宝");
                                    Intent intent = new Intent(activity, BindAlipayActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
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
     * Maps WalletClient error codes to toasts. Only ERROR shows the text passed in data, and any
     * code other than these three stays silent.
     */
    private void showReasonError(String data,int errorCode){
        if(errorCode==WalletClient.NONETWORK){
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        }else if(errorCode==WalletClient.DATAEXCEPTION){
            ToastUtils.showCenter("处理数据异常");
        }else if(errorCode==WalletClient.ERROR){
            ToastUtils.showCenter(data);
        }
    }
    /**
     * Runs only after initListener has finished and while isLoad is set, that is with a stored
     * token and before any menu response was handled. It is the only caller of loadIMConfig, so
     * the IM key is fetched only on this path.
     */
    private void lazyLoad() {
        if (!isPrepared || !isLoad) {
            return;
        }
        loadBrandSchemeConfig();
        loadMenuConfig();
        loadIMConfig();
    }

    /**
     * Called when the host shows or hides this fragment through a transaction; becoming visible is
     * the only trigger for lazyLoad.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            lazyLoad();

    }

    /**
     * Re-checks the session each time the page resumes, which through loadUserInfo also refreshes
     * every header figure and the menus.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (User.isLogin)
            loadUserInfo();
    }

    /**
     * Unregisters the receiver through the same activity field used to register it. The lists are
     * cleared without notifying the adapters, since onDestroyView has already run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(mRefreshUserReceiver);
        mUtilsList.clear();
        mOrderList.clear();
        menuList.clear();
        icons.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoadingDialog.newInstance().distroy();
    }

    /**
     * Subscribes to five actions. action_broadcast_collect_coupon has no branch of its own in the
     * receiver and only reaches its closing refreshAllViews. requireNonNull throws if onCreate
     * found no activity.
     */
    private void registerRefreshUserBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_broadcast_refresh_user");
        filter.addAction("action_broadcast_refresh_user_icon");
        filter.addAction("action_broadcast_logout_user");
        filter.addAction("action_broadcast_collect_coupon");
        filter.addAction("action_broadcast_wx_login");
        Objects.requireNonNull(activity).registerReceiver(mRefreshUserReceiver, filter);
    }

    /**
     * Builds a non-cancellable bottom dialog listing accountBeans, full screen width and half the
     * screen height. For example, a 1080 by 2340 screen gives a 1080 by 1170 window, and the int
     * cast drops any fraction. Only the cancel button or picking an account closes it.
     */
    private void showSwitchAccountDialog() {
        View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_switch_account, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activityWeakReference.get(), R.style.myDialog1);
        builder.setView(rootView);
        builder.setCancelable(false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        ImageButton actionCancel = rootView.findViewById(R.id.action_cancel);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        AccountAdapter adapter = new AccountAdapter(accountBeans);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogAnim1);
            WindowManager.LayoutParams p = window.getAttributes();
            p.x = 0;
            p.y = 0;
            p.width = getResources().getDisplayMetrics().widthPixels;
            p.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
            window.setAttributes(p);
        }
        //实现监听
        actionCancel.setOnClickListener(v -> dialog.dismiss());
        adapter.setOnItemSelectedListener(new AccountAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                dialog.dismiss();
                if (!accountBeans.get(position).isSelected()) {
                    doAccountLogin(accountBeans.get(position).getUnionid(), position);
                }
            }
        });

        dialog.show();
    }

    /**
     * Only the nickname comes from User here; the level label and ID are drawn by loadRoleInfo.
     */
    private void refreshUserUI() {
        tvUserPhone.setText(User.nickName);
    }

    private void refreshUserIcon(String url) {
        GlideUtils.loadUserAvatar(getActivity(), url, userIcon);
    }

    /**
     * Checks User.session with GetSession. On success it copies the profile into User and plan,
     * redraws the name, then starts five independent requests (avatar, role, funds, brand scheme,
     * menus) whose answers arrive in any order. Every failure path clears User.isLogin; HTTP
     * errors, exceptions and transport failures also show a toast.
     */
    private void loadUserInfo() {
        ParameterFactory params = new ParameterFactory(User.session, "GetSession");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // Stops the pull-to-refresh spinner whatever the outcome, also when the call did
                // not come from a pull.
                swipeRefresh.setRefreshing(false);
                try {
                    if (!response.isSuccessful()) {
                        User.isLogin = false;
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        if (json != null && json.isSuccess()) {
                            // The d payload is turned back into JSON with Gson and parsed by
                            // UserInfo. A sex of 0 is stored as male and any other value as
                            // female.
                            UserInfo userInfo = UserInfo.objectFromData(new Gson().toJson(json.getD()));
                            User.isLogin = true;
                            User.isSetPayPwd = userInfo.isPayPassword();
                            User.nickName = userInfo.getNick();
                            User.sex = userInfo.getSex() == 0 ? "男" : "女";
                            User.experience = userInfo.getExperience();
                            User.amount = userInfo.getAmount();
                            User.account = userInfo.getAccount();
                            User.inviteCode = userInfo.getInvitation();
                            User.uid = userInfo.getNumber();
                            User.phone = userInfo.getPhone();
                            User.IsAliBaiChuan = userInfo.getIsAliBaiChuan();
                            plan = userInfo.getPlanSelect();
                            refreshUserUI();
                            loadUserIcon();
                            loadRoleInfo();
                            loadFundInfo();
                            loadBrandSchemeConfig();
                            loadMenuConfig();
                        } else {
                            // Status -81 starts an automatic re-login in the stored mode. isLogin
                            // is still set false right after; the login callback sets it true
                            // again on success and calls back into loadUserInfo.
                            if (json != null && json.getS() == -81) {
                                String loginMode = SharedPref.get("login_mode", "");
                                if ("login_WeChat".equals(loginMode)) {
                                    doWxLogin();
                                } else {
                                    doLogin();
                                }
                            }
                            User.isLogin = false;
                        }
                    }
                } catch (Exception e) {
                    User.isLogin = false;
                    ToastUtils.showCenter("网络异常，请重试");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                swipeRefresh.setRefreshing(false);
                User.isLogin = false;
                ToastUtils.showCenter("网络异常");
                Log.e(TAG, "", t);
            }
        });
    }

    /**
     * Logs in with the account and password saved in SharedPref, type 0 and client 5. On success
     * it stores the returned session as the token and calls loadUserInfo, so the whole header
     * reloads. A rejected login shows the server message; HTTP errors, exceptions and transport
     * failures show a generic failure toast.
     */
    private void doLogin() {
        ParameterFactory params = new ParameterFactory("Login2");
        params.putParam("account", SharedPref.get("account", ""));
        params.putParam("password", SharedPref.get("pwd", ""));
        params.putParam("type", 0);
        params.putParam("client", 5);
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("自动登录失败");
                    } else {
                        ResultJson json = response.body();
                        // A null body with a successful HTTP status matches neither branch and
                        // shows nothing.
                        if (json != null && !json.isSuccess()) {
                            ToastUtils.showCenter(json.getMsg());
                        } else if (json != null) {
                            User.session = json.getData();
                            User.isLogin = true;
                            SharedPref.put("token", User.session);
                            loadUserInfo();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showCenter("自动登录失败");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                ToastUtils.showCenter("自动登录失败");
            }
        });
    }

    /**
     * Same flow as doLogin, but sends the stored wx openid and unionid to OAuthLogin2 instead of
     * account and password.
     */
    private void doWxLogin() {
        ParameterFactory params = new ParameterFactory("OAuthLogin2");
        params.putParam("openid", SharedPref.get("wx_openid", ""));
        params.putParam("unionid", SharedPref.get("wx_unionid", ""));
        params.putParam("client", 5);
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("自动登录失败");
                    } else {
                        ResultJson json = response.body();
                        if (json != null && !json.isSuccess()) {
                            ToastUtils.showCenter(json.getMsg());
                        } else if (json != null) {
                            User.session = json.getData();
                            User.isLogin = true;
                            SharedPref.put("token", User.session);
                            loadUserInfo();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showCenter("自动登录失败");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                ToastUtils.showCenter("自动登录失败");
            }
        });
    }

    /**
     * Shows the loading dialog and asks ChangeAccountLogin for a session for the given unionid. On
     * success it marks that list entry selected, saves the new token and reloads everything
     * through loadUserInfo. position must still index accountBeans when the answer arrives.
     */
    public void doAccountLogin(String unionid, int position) {
        LoadingDialog.newInstance().show(activity);
        ParameterFactory params = new ParameterFactory("ChangeAccountLogin");
        params.putParam("unionid", unionid);
        params.putParam("client", 5);
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常");
                    } else {
                        ResultJson json = response.body();
                        if (json != null && !json.isSuccess()) {
                            ToastUtils.showCenter(json.getMsg());
                        } else if (json != null) {
                            accountBeans.get(position).setSelected(true);
                            User.session = json.getData();
                            User.isLogin = true;
                            SharedPref.put("token", User.session);
                            loadUserInfo();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showCenter("账号切换失败");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("账号切换失败");
            }
        });
    }

    /**
     * Fetches the avatar URL. On any HTTP success it redraws the avatar, using the new URL when
     * the result succeeded and the previous User.userIcon otherwise. Transport failures are
     * ignored.
     */
    private void loadUserIcon() {
        ParameterFactory params = new ParameterFactory(User.session, "GetMemberPhoto2");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (response.isSuccessful()) {
                        ResultJson json = response.body();
                        if (json != null) {
                            if (json.isSuccess()) {
                                User.userIcon = json.getData();
                            }
                        }
                        refreshUserIcon(User.userIcon);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Lists sub-accounts for the session, requiring isSuccess and isH together. Then accountBeans
     * is replaced: an empty list shows a toast, otherwise the entry whose account equals
     * User.account is pre-selected before the dialog opens. Any other result shows the server
     * message, or a fixed text for a null body.
     */
    private void loadChildAccount() {
        LoadingDialog.newInstance().show(activity);
        ParameterFactory params = new ParameterFactory(User.session, "GetMemberList");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常");
                    } else {
                        ResultJson json = response.body();
                        if (json != null && json.isSuccess() && json.isH()) {
                            accountBeans.clear();
                            accountBeans.addAll(AccountBean.arrayFromData(json.getDataJson()));
                            if (accountBeans.size() < 1) {
                                ToastUtils.showCenter("您还没有子账号");
                            } else {
                                for (int i = 0; i < accountBeans.size(); i++) {
                                    if (accountBeans.get(i).getAccount().equals(User.account)) {
                                        accountBeans.get(i).setSelected(true);
                                    }
                                }
                                showSwitchAccountDialog();
                            }
                        } else {//获取失败
                            ToastUtils.showCenter(json == null ? "系统异常" : json.getMsg());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    /**
     * Reads only the first element of the returned array. remark becomes the level label and
     * User.level, with a default when absent; account is shown as the ID, role goes to
     * User.roleCode, and a state of 1 marks the role active for changeUserlevelImg. An empty array
     * changes nothing.
     */
    private void loadRoleInfo() {
        ParameterFactory params = new ParameterFactory(User.session, "GetRoleRemark");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                boolean mState = true;
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        if (json != null && json.isSuccess()) {
                            JSONArray jsonArray = new JSONArray(json.getDataJson());
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                tvUserLevel.setText(jsonObject.optString("remark", "新用户"));
                                // %S upper-cases its argument, so an account ab12 shows as
                                // ID：AB12.
                                tvUserNumber.setText(String.format("ID：%S", jsonObject.optString("account", "网络异常")));
                                User.level = tvUserLevel.getText().toString();
                                User.roleCode = jsonObject.optString("role", "");
                                // optInt gives 0 for a missing state, so a missing state counts as
                                // inactive.
                                mState = jsonObject.optInt("state") == 1;
                                changeUserlevelImg(mState);
                            }
                        } else {
                            LoadingDialog.newInstance().dismiss();
                        }
                    }
                } catch (Exception e) {
                    LoadingDialog.newInstance().dismiss();
                    Log.e(TAG, e.toString());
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
     * Picks the badge in this order: normal or super users get the member badge whatever the
     * state, service level gets the service badge or its off variant, and every other level gets
     * the operate badge or its off variant. For example, a service user with state 0 gets
     * ic_level_service_off. It ends by re-running refreshAllViews after each role update.
     */
    private void changeUserlevelImg(Boolean mState) {
        ivUserLevel.setImageResource(UserLevelUtils.isNormalOrSuper() ? R.mipmap.ic_level_memeber :
                (UserLevelUtils.isService() && mState) ? R.mipmap.ic_level_service :
                        (UserLevelUtils.isService() && !mState) ? R.mipmap.ic_level_service_off :
                                (mState) ? R.mipmap.ic_level_operate : R.mipmap.ic_level_operate_off);
        refreshAllViews();
    }

    /**
     * Fetches the server menu list for the session and passes the raw data JSON to
     * handlerLoadMenuData. A JSONException thrown there lands in this catch and shows the generic
     * error toast.
     */
    private void loadMenuConfig() {
        ParameterFactory params = new ParameterFactory(User.session, "GetSysCfgListApp2");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        if (json != null) {
                            if (json.isSuccess()) {
                                String dataStr = json.getDataJson();
                                handlerLoadMenuData(dataStr);
                            } else {
                                ToastUtils.showCenter(json.getMsg());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    private void handlerLoadMenuData(String json) throws JSONException {
        // isLoad is cleared before parsing, so once any menu response reaches here lazyLoad stops
        // requesting, even if parsing then throws. All lists are emptied first, so each response
        // replaces the previous menus instead of adding to them.
        isLoad = false;
        menuList.clear();
        mOrderList.clear();
        mUtilsList.clear();
        icons.clear();

        JSONArray jsonArray = new JSONArray(json);
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString throws when an entry has no myType, which ends the whole parse;
                // entries of any other type go only to menuList.
                String myType = jsonArray.getJSONObject(i).getString("myType");

                if (myType.equals("1")) {//菜单
                    MineOrderBean orderBean = MineOrderBean.objectFromData(jsonArray.getJSONObject(i).optString("value"));
                    mOrderList.add(orderBean);
                } else if (myType.equals("2")) {//利润统计/工具
                    MineUtilsBean utilsBean = MineUtilsBean.objectFromData(jsonArray.getJSONObject(i).optString("value"));
                    // The funds-detail entry is not a grid cell. It only makes the separate
                    // funds-detail link visible, and nothing here hides that link again.
                    if(TextUtils.equals(utilsBean.getUrl(),"menu_funds_detail")){
                        actionFundDetail.setVisibility(View.VISIBLE);
                    }else {
                        mUtilsList.add(utilsBean);
                    }
                }
                // Every entry, whatever its myType, is also parsed as a MenuBean into menuList.
                MenuBean bean = MenuBean.objectFromData(jsonArray.getJSONObject(i).optString("value"));
                menuList.add(bean);
            }
            mUtilsAdapter.notifyDataSetChanged();
            mOrderAdapter.notifyDataSetChanged();
            refreshAllViews();
        }
    }


    /**
     * Sends no session. Reads the integer maxgrade from the type 7 system setting into maxGrade. A
     * missing key throws inside the try and leaves maxGrade unchanged, and transport failures are
     * silent.
     */
    private void loadBrandSchemeConfig() {
        ParameterFactory params = new ParameterFactory("GetSystemSet");
        params.putParam("source", "galverex");
        params.putParam("type", 7);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        if (json != null) {
                            if (json.isSuccess()) {
                                JSONObject jsonObject = new JSONObject(json.getDataJson());
                                maxGrade = jsonObject.getInt("maxgrade");
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Stores the returned data string in the static MyConfig.IM_APP_KEY only when the result
     * succeeded and isH is set; every other outcome is silent and keeps the previous key.
     */
    private void loadIMConfig() {
        ParameterFactory params = new ParameterFactory("GetSystemSet");
        params.putParam("source", "galverex");
        params.putParam("type", 1); // IM 的 appKey（文本配置）；类型 7 是品牌方案 {maxgrade}
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (response.isSuccessful()) {
                        ResultJson json = response.body();
                        if (json != null && json.isSuccess() && json.isH()) {
                            MyConfig.IM_APP_KEY = json.getData();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Each action is checked by a separate if, and every delivery, including actions with no
     * branch, ends with refreshAllViews.
     */
    private BroadcastReceiver mRefreshUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does not call GetSession: it takes plan from User.planSelect and reloads the five
            // dependent parts with the current session.
            if ("action_broadcast_refresh_user".equals(intent.getAction())) {//刷新用户
                plan = User.planSelect;
                refreshUserUI();
                loadUserIcon();
                loadRoleInfo();
                loadFundInfo();
                loadBrandSchemeConfig();
                loadMenuConfig();
            }
            if ("action_broadcast_refresh_user_icon".equals(intent.getAction())) {//刷新用户图标
                loadUserIcon();
            }
            // Resets the header and clears User, then rewrites the stored login settings: the
            // token gets whatever User.session holds after User.clear, the mode is set to
            // login_default, the wx openid is emptied and auto-login is turned off, so the next
            // start does not log in by itself.
            if ("action_broadcast_logout_user".equals(intent.getAction())) {//退出登录
                tvUserPhone.setText("点击头像登录");
                userIcon.setImageResource(R.mipmap.ic_user_default);
                User.clear();
                tvUserLevel.setText("");
                tvUserNumber.setText("");
                menuList.clear();
                SharedPref.put("token", User.session);
                SharedPref.put("login_mode", "login_default");
                SharedPref.put("wx_openid", "");
                SharedPref.put("auto_login", false);
            }

            // Starts the wx login with the openid and unionid currently stored in SharedPref;
            // success leads into loadUserInfo as usual.
            if ("action_broadcast_wx_login".equals(intent.getAction())) {
                doWxLogin();
            }
            refreshAllViews();
        }
    };
}
