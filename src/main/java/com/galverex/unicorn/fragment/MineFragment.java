/*
 * Builds the account screen: a user header, balance and monthly income figures, and two
 * four-column grids of order and tool shortcuts whose entries come from a server menu list. Login
 * state lives in the static User fields and in SharedPref; when the view is created, a stored
 * token marks the user logged in, and otherwise a stored auto-login requests a new session by
 * password or by the "login_WeChat" mode. loadUserInfo is the hub: each successful login, account
 * switch, pull-to-refresh and onResume with a logged-in user ends in it. Its success fans out into
 * parallel Retrofit requests for the icon, role, funds, brand config, menus and IM key, and each
 * response updates its own views or User fields. A broadcast receiver, registered in onCreateView
 * and removed in onDestroy, lets other screens ask for most of the same loads, an icon reload, a
 * logout or a login, while most click handlers send guests to LoginActivity and route logged-in
 * users by the string keys of menu entries.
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
import com.galverex.unicorn.activity.team.MyDepositActivity;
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
import com.galverex.unicorn.activity.wallet.MyWalletActivitys;
import com.galverex.unicorn.activity.wallet.WithdrawActivity;
import com.galverex.unicorn.activity.wallet.WithdrawRecordActivity;
import com.galverex.unicorn.adapter.AccountAdapter;
import com.galverex.unicorn.adapter.MineOrderAdapter;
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

public class MineFragment extends Fragment {

    /**
     * Log tag used by every catch block and failure callback in this class.
     */
    private static final String TAG = "MineFragment";
    private View rootView;
    //-----------------------------------------------------------------------------
    private Activity activity;
    private Context mContext;
    /**
     * Only showSwitchAccountDialog reads this reference, as the context for its
     * AlertDialog.Builder; every other navigation uses the strong activity field set in onCreate.
     */
    private WeakReference<Activity> activityWeakReference;
    //-----------------------------------------------------------------------------
    private SwipeRefreshLayout swipeRefresh;
    private ImageView userIcon;
    private TextView tvUserPhone;
    private TextView tvUserLevel;
    private TextView actionChange;
    //-----------------------------------------------------------------------------
    private TextView thisMonthEstimate; //本月预估返利
    private TextView thisMonthIncome; //本月分成
    private TextView lastMonthIncome; //上月分成
    //-----------------------------------------------------------------------------
    private TextView expectedRebate;  //预期返利
    private TextView accumulativeRebate; //累计返利
    //-----------------------------------------------------------------------------
    private TextView tvSetting; //设置
    private TextView tvMessage; //消息
    //-----------------------------------------------------------------------------
    private RecyclerView mRecycleOrder;
    private RecyclerView mRecycleUtils;

    private ArrayList<MineUtilsBean> mUtilsList;
    private ArrayList<MineOrderBean> mOrderList;

    private MineOrderAdapter mOrderAdapter;
    private MineUtilsAdapter mUtilsAdapter;
    //-----------------------------------------------------------------------------
    private List<Integer> icons;
    private List<MenuBean> menuList;
    private ImageView ivUserLevel;
    private TextView tvUserNumber;
    private Button btnCash;
    private TextView tvCashAmount;
    private TextView allOrder;
    private TextView tvSettlementTips;
    /**
     * Set to true at the end of initListener, after the token check. Together with isLoad it gates
     * lazyLoad, so the menu and config requests are not sent from onHiddenChanged before the views
     * and adapters exist.
     */
    private boolean isPrepared = false;
    /**
     * True when a stored token was found at startup. handlerLoadMenuData sets it to false once a
     * menu list has been parsed, so later calls to lazyLoad send no repeat requests.
     */
    private boolean isLoad = true;
    /**
     * Plan letter that picks the member-grade screen in the tool menu. It comes from
     * UserInfo.getPlanSelect() in loadUserInfo or from User.planSelect on a refresh broadcast, and
     * stays "" until one of these arrives.
     */
    private String plan = "";
    private TextView actionHistory;
    private TextView actionFundDetail;
    private ImageView mImgToSuperMember;
    /**
     * Filled by loadBrandSchemeConfig from the "maxgrade" key. It keeps 0 until that response
     * arrives and is only passed on to MemberRankCActivity.
     */
    private int maxGrade = 0;

    public static MineFragments newInstance() {
        return new MineFragments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All lists are created here, before onCreateView runs, because initData hands mOrderList
        // and mUtilsList to the adapters and loadChildAccount fills accountBeans in place.
        icons = new ArrayList<>();
        menuList = new ArrayList<>();
        accountBeans = new ArrayList<>();
        mOrderList = new ArrayList<>();
        mUtilsList = new ArrayList<>();
        // Both the context and the activity are captured once here. Click handlers and the
        // receiver use these fields and not getActivity(), except in the order-grid handler.
        mContext = getContext();
        if (getActivity() != null) {
            activity = getActivity();
            activityWeakReference = new WeakReference<>(activity);
        }
    }

    /**
     * Last FundBean received in loadFundInfo. Each successful response replaces it.
     */
    private FundBean fund;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The order of the next calls matters: initView must find the views before initData
        // attaches adapters to the RecyclerViews, and initListener needs both adapters to set
        // their item listeners. The receiver is registered first; broadcasts registered without a
        // handler are delivered on the main thread, so none can reach the views before this method
        // returns.
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        registerRefreshUserBroadcast();
        initView();
        initData();
        initListener();
        return rootView;
    }

    /**
     * Sets up both shortcut grids with four columns each. The adapters receive the same list
     * objects that handlerLoadMenuData later clears and refills in place before it calls
     * notifyDataSetChanged, so these lists must never be swapped for new instances.
     */
    private void initData() {
        //网格布局，每行4个
        GridLayoutManager gridOrder = new GridLayoutManager(getContext(), 4);
        GridLayoutManager gridUtils = new GridLayoutManager(getContext(), 4);
        mRecycleOrder.setLayoutManager(gridOrder);
        mRecycleOrder.setHasFixedSize(true);
        mRecycleUtils.setLayoutManager(gridUtils);
        mRecycleUtils.setHasFixedSize(true);

        // Turning off nested scrolling leaves scrolling to the enclosing layout instead of the two
        // grids.
        mRecycleOrder.setNestedScrollingEnabled(false);
        mRecycleUtils.setNestedScrollingEnabled(false);

        mOrderAdapter = new MineOrderAdapter(mContext, mOrderList);
        mUtilsAdapter = new MineUtilsAdapter(mContext, mUtilsList);

        mRecycleUtils.setAdapter(mUtilsAdapter);
        mRecycleOrder.setAdapter(mOrderAdapter);
    }

    private void initView() {
        mImgToSuperMember = rootView.findViewById(R.id.mine_to_super_member);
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
        // Sizes the status-bar placeholder view through StatusBarUtils. refreshAllViews then sets
        // the first visibility of the super-member image from the current login state.
        StatusBarUtils.setStatusBarHeight(getActivity(), rootView.findViewById(R.id.status_bar));

        refreshAllViews();
    }

    /**
     * The super-member image shows only when User.isLogin is true and UserLevelUtils.isNormal()
     * returns true. The method runs again after each broadcast, each level-icon change and each
     * parsed menu, so the image follows login and level changes.
     */
    private void refreshAllViews() {
        if (User.isLogin && UserLevelUtils.isNormal()) mImgToSuperMember.setVisibility(View.VISIBLE);
        else mImgToSuperMember.setVisibility(View.GONE);
    }

    private void initListener() {
        // No login check is made here; the image is only visible while logged in (see
        // refreshAllViews), and the cast assumes the host activity is MainActivity.
        mImgToSuperMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showSuperMember();
            }
        });
        //下拉刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A guest has no session to refresh, so the spinner is stopped at once. Otherwise
            // loadUserInfo stops it in both of its callbacks.
            @Override
            public void onRefresh() {
                if (User.isLogin) loadUserInfo();
                else swipeRefresh.setRefreshing(false);
            }
        });
        // The avatar opens the settings screen for a logged-in user and the login screen for a
        // guest.
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.isLogin)
                    startActivity(new Intent(activity, UserSettingActivity.class));
                else startActivity(new Intent(activity, LoginActivity.class));
            }
        });
        //切换账号
        actionChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadChildAccount fetches the sub-account list and opens the switch dialog
                // itself, so this click does not start an activity for a logged-in user.
                if (User.isLogin)
                    loadChildAccount();
                else
                    startActivity(new Intent(activity, LoginActivity.class));
            }
        });
        //余额提现
        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal needs three checks in turn: a login, then a non-empty User.phone
                // (otherwise the user goes to BindPhoneActivity with action_type
                // "action_bind_phone"), then a bound card, which loadAlipayData checks before it
                // opens WithdrawActivity.
                if (!User.isLogin)
                    startActivity(new Intent(activity, LoginActivity.class));
                else if (User.phone == null || "".equals(User.phone)) {
                    ToastUtils.showCenter("请先去绑定手机号码");
                    Intent intent = new Intent(activity, BindPhoneActivity.class);
                    intent.putExtra("action_type", "action_bind_phone");
                    startActivity(intent);
                } else
                    loadAlipayData(); //加载支付宝账号
            }
        });
        //提现记录
        actionHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.isLogin) {
                    Intent intent = new Intent(activity, WithdrawRecordActivity.class);
                    startActivity(intent);
                } else
                    startActivity(new Intent(activity, LoginActivity.class));
            }
        });
        //资金明细
        actionFundDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.isLogin) {
                    Intent intent = new Intent(activity, FundDetailsActivity.class);
                    startActivity(intent);
                } else
                    startActivity(new Intent(activity, LoginActivity.class));
            }
        });
        //消息
        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!User.isLogin)
                    startActivity(new Intent(mContext, LoginActivity.class));
                else
                    startActivity(new Intent(activity, MessageActivity.class));
            }
        });
        //设置
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!User.isLogin)
                    startActivity(new Intent(mContext, LoginActivity.class));
                else
                    startActivity(new Intent(activity, UserSettingActivity.class));
            }
        });
        //--------------------------------------------------------------------------------
        mUtilsAdapter.setOnItemClickListener(new MineUtilsAdapter.OnItemClickListener() {
            // Handles taps in the tool grid. The position indexes mUtilsList, the same list the
            // adapter displays.
            @Override
            public void onItemClick(View view, int position) {
                //用户是否登录，未登录则跳转登陆页
                if (!User.isLogin) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Entries with type "1" open the built-in WebActivity with the entry's name as
                    // title and its url as address. Every other type treats the url field as an
                    // in-app action key for the switch below.
                    MineUtilsBean utilsBean = mUtilsList.get(position);
                    //打开内置浏览器
                    if ("1".equals(utilsBean.getType())) {
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("title", utilsBean.getName());
                        intent.putExtra("url", utilsBean.getUrl());
                        startActivity(intent);
                    }
                    //执行APP内部动作
                    else {
                        String strUtils = utilsBean.getUrl();
                        // Unknown keys reach the default branch, which shows a "not online yet"
                        // toast instead of failing.
                        switch (strUtils) {
                            case "menu_history": {
                                Intent intent = new Intent(activity, HistoryActivity.class);
                                startActivity(intent);
                            }
                            break;
                            case "menu_month_income": {
                                Intent intent = new Intent(activity, MonthlyIncomeActivity.class);
                                startActivity(intent);
                            }
                            break;
                            case "menu_find_order": {
                                Intent intent = new Intent(activity, FindOrderActivity.class);
                                startActivity(intent);
                            }
                            break;
                            case "menu_regist_alipay": {
                                Intent intent = new Intent(activity, BindAlipayActivity.class);
                                startActivity(intent);
                            }
                            break;
                            case "menu_withdraw_now": {
                                Intent intent = new Intent(activity, WithdrawActivity.class);
                                startActivity(intent);
                            }
                            break;
                            // The plan is matched in order. "A,B".contains(plan) is a substring
                            // test, so "A" and "B" both open MemberRankActivity; "C" also passes
                            // maxGrade; "D" opens the D variant; any other value opens nothing.
                            case "menu_member_grade": {
                                //A、B
                                if ("A,B".contains(plan)) {
                                    Intent intent = new Intent(activity, MemberRankActivity.class);
                                    startActivity(intent);
                                }
                                //C
                                else if ("C".equals(plan)) {
                                    Intent intent = new Intent(activity, MemberRankCActivity.class);
                                    intent.putExtra("maxGrade", maxGrade);
                                    startActivity(intent);
                                }
                                /*D*/
                                else if ("D".equals(plan)) {
                                    Intent intent = new Intent(activity, MemberRankDActivity.class);
                                    startActivity(intent);
                                }
                            }
                            break;
                            // Only plan "H" opens the team screen. Other plans fall through to the
                            // break and nothing happens.
                            case "menu_my_team": {
                                //H
                                if ("H".equals(plan)) {
                                    Intent intent = new Intent(activity, MyTeamHActivity.class);
                                    intent.putExtra("grade", "0"); // 全部成员（"1" 服务商、"2" 运营商）
                                    startActivity(intent);
                                }
                            }
                            break;
                            // The customer-service screen gets the nickname, the uid and
                            // MyConfig.IM_APP_KEY, which loadIMConfig fills in asynchronously. A
                            // tap before that response arrives passes whatever value the field
                            // held before.
                            case "menu_my_customer_service": {
                                Intent intent = new Intent(activity, MyCustomerServiceActivity.class);
                                intent.putExtra("nickName", User.nickName);
                                intent.putExtra("uid", User.uid);
                                intent.putExtra("appKey", MyConfig.IM_APP_KEY);
                                startActivity(intent);
                            }
                            break;
                            // Same phone rule as the withdraw button: without a bound phone the
                            // user goes to BindPhoneActivity, here without an action_type extra.
                            case "menu_business": {
                                if (User.phone == null || "".equals(User.phone)) {
                                    ToastUtils.showCenter("请先绑定手机");
                                    startActivity(new Intent(activity, BindPhoneActivity.class));
                                } else {
                                    Intent intent = new Intent(activity, BusinessActivity.class);
                                    startActivity(intent);
                                }
                            }
                            break;
                            // roleCode, set by loadRoleInfo, maps to the "type" extra:
                            // ProvinceAgent gives 0, CityAgent 1, CountyAgent 2, and any other
                            // value, including an empty one, falls back to 0. regionId 0 and
                            // isFirst true are always sent.
                            case "menu_business_team": {
                                Intent intent = new Intent(activity, BusinessTeamActivity.class);
                                if ("ProvinceAgent".equals(User.roleCode)) {
                                    intent.putExtra("type", 0);
                                } else if ("CityAgent".equals(User.roleCode)) {
                                    intent.putExtra("type", 1);
                                } else if ("CountyAgent".equals(User.roleCode)) {
                                    intent.putExtra("type", 2);
                                } else {
                                    intent.putExtra("type", 0);
                                }
                                intent.putExtra("regionId", 0);
                                intent.putExtra("isFirst", true);
                                startActivity(intent);
                            }
                            break;
                            // Both help entries open HelpActivity with the entry name as title;
                            // "menu_agentdescription" sends type 1 and "menu_description" type 0.
                            case "menu_agentdescription": {
                                Intent intent = new Intent(activity, HelpActivity.class);
                                intent.putExtra("title", utilsBean.getName());
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            }
                            break;
                            case "menu_description": {
                                Intent intent = new Intent(activity, HelpActivity.class);
                                intent.putExtra("title", utilsBean.getName());
                                intent.putExtra("type", 0);
                                startActivity(intent);
                            }
                            break;
                            case "menu_my_deposit": {
                                Intent intent = new Intent(activity, MyDepositActivity.class);
                                startActivity(intent);
                            }
                            break;
                            case "menu_commission_manage": {
                                Intent intent = new Intent(activity, CommissionsActivity.class);
                                startActivity(intent);
                            }
                            break;
                            case "menu_mycoterie": {
                                Intent intent = new Intent(activity, MyWalletActivitys.class);
                                startActivity(intent);
                            }
                            break;
                            case "menu_popularize": {
                                Intent intent = new Intent(activity, ShareAcitivity.class);
                                startActivity(intent);
                            }
                            break;
                            default:
                                Toast.makeText(activity, "暂未上线...", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }
            }
        });
        //--------------------------------------------------------------------------------
        mOrderAdapter.setOnItemClickListener(new MineOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //用户是否登录，未登录则跳转登陆页
                if (!User.isLogin) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The order grid is driven only by the url key. Five keys open OrderActivity
                    // with a different "action" label, "menu_find_order" opens the search screen,
                    // and any other key shows a toast.
                    MineOrderBean orderBean = mOrderList.get(position);
                    //执行APP内部动作
                    String strUtils = orderBean.getUrl();
                    switch (strUtils) {
                        case "menu_taobao_order": {
                            Intent intent = new Intent(getActivity(), OrderActivity.class);
                            intent.putExtra("action", "淘宝订单");
                            startActivity(intent);
                        }
                        break;
                        case "menu_jd_order": {
                            Intent intent = new Intent(getActivity(), OrderActivity.class);
                            intent.putExtra("action", "京券订单");
                            startActivity(intent);
                        }
                        break;
                        case "menu_pdd_order": {
                            Intent intent = new Intent(getActivity(), OrderActivity.class);
                            intent.putExtra("action", "拼团订单");
                            startActivity(intent);
                        }
                        break;
                        case "menu_find_order": {
                            Intent intent = new Intent(getActivity(), FindOrderActivity.class);
                            startActivity(intent);
                        }
                        break;
                        case "menu_daozhang_order": {
                            Intent intent = new Intent(getActivity(), OrderActivity.class);
                            intent.putExtra("action", "最近到账");
                            startActivity(intent);
                        }
                        break;
                        case "menu_xiadan_order": {
                            Intent intent = new Intent(getActivity(), OrderActivity.class);
                            intent.putExtra("action", "最近下单");
                            startActivity(intent);
                        }
                        break;
                        default:
                            ToastUtils.showCenter("此功能暂未上线哦！");
                            break;
                    }
                }
            }
        });
        //====================================================================================
        String token = SharedPref.get("token", "");
        if (!TextUtils.isEmpty(token)) {
            User.session = token;
            User.isLogin = true;
            isLoad = true;
        } else {
            isLoad = false;
            // Without a token, auto-login runs only if the "auto_login" flag was saved. The
            // login_mode value picks the openid/unionid login; any other value, including the
            // default "", falls back to the saved account and password.
            boolean auto_login = SharedPref.get("auto_login", false);
            if (auto_login) {
                String login_mode = SharedPref.get("login_mode", "");
                if ("login_WeChat".equals(login_mode)) {
                    doWxLogin();
                } else {
                    doLogin();
                }
            }
        }

        // Marks the fragment ready for lazyLoad. It is set after the token check so that isLoad
        // already holds its startup value.
        isPrepared = true;
        //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
        allOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户是否登录，未登录则跳转登陆页
                if (!User.isLogin) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                } else { //所有订单
                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    intent.putExtra("action", "我的订单");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Requests the monthly wallet figures through WalletClient. Only a SUCCESS status updates the
     * three income labels and the withdrawable amount; any other status in onSuccess is ignored.
     */
    private void loadFundInfo() {
        WalletClient.getMonthWallet(new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> elements, int status) {
                if (status == WalletClient.SUCCESS) {
                    fund = (FundBean) data;
                    // Each figure is shown as a yen sign before its raw value, so a value "12.50"
                    // appears as "¥12.50". The cash label shows the withdrawable amount without
                    // the sign.
                    thisMonthEstimate.setText(String.format("¥%s", fund.getThisMonthEstimate()));
                    thisMonthIncome.setText(String.format("¥%s", fund.getThisMonthIncome()));
                    lastMonthIncome.setText(String.format("¥%s", fund.getLastMonthIncome()));
                    tvCashAmount.setText(String.valueOf(fund.getWithdrawAmount()));

                    // This overwrites the User.amount that loadUserInfo set from
                    // UserInfo.getAmount(), because this response comes from a request sent after
                    // that assignment.
                    User.amount = fund.getWithdrawAmount();
                }
            }

            @Override
            public <T> void onSuccessByT(Object result, List<T> elements, int status) {

            }

            // Failure statuses are turned into a toast by showReasonError.
            @Override
            public void onFailure(Object reason, int status) {
                showReasonError((String) reason, status);
            }
        });
    }

    /**
     * Decides where the withdraw button leads by asking the server for the user's type-2 card
     * list. A non-empty list opens WithdrawActivity and an empty one sends the user to
     * BindAlipayActivity.
     */
    private void loadAlipayData() {
        ParameterFactory params = new ParameterFactory(User.session, "GetCard_list");
        params.putParam("type", 2);
        Api.getApiService().doPostCollect(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    // A missing or unsuccessful body returns without any toast, so the button
                    // seems to do nothing in that case.
                    if (resultJson == null || !resultJson.isSuccess()) {
                        return;
                    }
                    // A dataJson that is not a JSON array throws here, and the catch below shows a
                    // generic error toast.
                    JSONArray array = new JSONArray(resultJson.getDataJson());
                    if (array.length() > 0) {
                        startActivity(new Intent(activity, WithdrawActivity.class));
                    } else {
                        ToastUtils.showCenter("请先去绑定支付宝");
                        startActivity(new Intent(activity, BindAlipayActivity.class));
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
     * Maps WalletClient status codes to toasts: no network, data exception, or the server's own
     * reason text for ERROR. Any other status shows nothing.
     */
    private void showReasonError(String reason, int status) {
        if (status == WalletClient.NONETWORK) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (status == WalletClient.DATAEXCEPTION) {
            ToastUtils.showCenter("处理数据异常");
        } else if (status == WalletClient.ERROR) {
            ToastUtils.showCenter(reason);
        }
    }


    /**
     * 懒加载
     */
    private void lazyLoad() {
        // Runs the menu and config loads only when the view is ready and a token was present at
        // startup. Because handlerLoadMenuData clears isLoad, this sends its requests at most
        // until the first menu list has been parsed.
        if (isPrepared && isLoad) {
            loadBrandSchemeConfig();
            loadMenuConfig();
            loadIMConfig();
        }
    }

    /**
     * Called when a fragment transaction shows or hides this fragment; each time it becomes
     * visible, lazyLoad gets a chance to run.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            lazyLoad();
        }
    }

    /**
     * Each return to the foreground revalidates the session and reloads all user data, but only
     * when User.isLogin is already true.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (User.isLogin) {
            loadUserInfo();
        }
    }

    /**
     * Unregisters the receiver added in onCreateView and empties the lists shared with the
     * adapters.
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

    /**
     * Calls distroy on the LoadingDialog returned by newInstance() when the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoadingDialog.newInstance().distroy();
    }

    /**
     * Handles the app's user-state broadcasts. Each action is tested by its own if, not else-if,
     * and refreshAllViews runs after any action that reaches this receiver.
     */
    private BroadcastReceiver mRefreshUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_broadcast_refresh_user".equals(intent.getAction())) {
                // A refresh broadcast repeats the post-login loads of loadUserInfo from the
                // current User fields, without the session check and without loadIMConfig.
                plan = User.planSelect;
                refreshUserUI();
                loadUserIcon();
                loadRoleInfo();

                loadFundInfo();
                loadBrandSchemeConfig();
                loadMenuConfig();
            }
            if ("action_broadcast_refresh_user_icon".equals(intent.getAction())) {
                loadUserIcon();
            }
            // Logout resets the header labels and the avatar, clears User, and empties menuList.
            // mOrderList and mUtilsList are not cleared here.
            if ("action_broadcast_logout_user".equals(intent.getAction())) {

                tvUserPhone.setText("点击头像登录");
                userIcon.setImageResource(R.mipmap.ic_user_default);
                /*----------------------------------------------------*/
                User.clear();
                tvUserLevel.setText("");
                tvUserNumber.setText("");

                menuList.clear();
                // The token is saved from User.session as User.clear() left it. The login mode is
                // reset and auto-login is switched off, so the next startup's check in
                // initListener takes no auto-login branch unless a token is still found.
                SharedPref.put("token", User.session);
                SharedPref.put("login_mode", "login_default");
                SharedPref.put("wx_openid", "");
                SharedPref.put("auto_login", false);
            }
            // Lets another screen start the openid/unionid login, whose success then runs
            // loadUserInfo.
            if ("action_broadcast_wx_login".equals(intent.getAction())) {
                doWxLogin();
            }

            refreshAllViews();
        }
    };

    /**
     * Registers for five actions. Objects.requireNonNull throws a NullPointerException if onCreate
     * found no activity, so this must run after onCreate has set the activity field.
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

    //用户可切换的账号===================================
    private List<AccountBean> accountBeans;

    /**
     * Builds a bottom sheet-style dialog that lists accountBeans, which loadChildAccount has just
     * filled and marked. The local rootView here is the dialog layout and hides the fragment's
     * rootView field.
     */
    private void showSwitchAccountDialog() {
        View rootView = activity.getLayoutInflater()
                .inflate(R.layout.dialog_switch_account, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activityWeakReference.get(), R.style.myDialog1);
        builder.setView(rootView);
        builder.setCancelable(false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        ImageButton actionCancel = rootView.findViewById(R.id.action_cancel);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, 0));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        AccountAdapter adapter = new AccountAdapter(accountBeans);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        final AlertDialog dialog = builder.create();
        // With cancelable and canceled-on-touch-outside both false, only the close button or
        // picking an account dismisses the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogAnim1);//添加动画
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            // The window spans the full screen width and half its height; on a 1080×1920 display
            // that gives a 1080×960 window anchored to the bottom.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
            lp.width = width;
            lp.height = height;
            window.setAttributes(lp);
        }

        actionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog always closes on selection, but a login request is sent only if the chosen
        // entry is not already marked as the current account. Tapping the active account therefore
        // just closes the dialog.
        adapter.setOnItemSelectedListener(new AccountAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                dialog.dismiss();
                if (!accountBeans.get(position).isSelected())
                    doAccountLogin(accountBeans.get(position).getUnionid(), position);
            }
        });

        dialog.show();
    }


    /*===========================================================================
    刷新用户UI
    ===========================================================================*/
    private void refreshUserUI() {
        tvUserPhone.setText(User.nickName);
    }

    /**
     * Loads the avatar at url into the header image through GlideUtils.
     */
    private void refreshUserIcon(String url) {
        GlideUtils.loadUserAvatar(getActivity(), url, userIcon);
    }

    /**
     * Validates the stored session with "GetSession" and fills the User fields from the reply.
     * Login, account switch, resume and pull-to-refresh all end here, so it is the one place where
     * User.isLogin is set back to true after a check.
     */
    private void loadUserInfo() {
        ParameterFactory params = new ParameterFactory(User.session, "GetSession");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // The spinner is stopped first, so it stops on every response path, including the
                // early returns and the catch.
                swipeRefresh.setRefreshing(false);
                try {
                    if (!response.isSuccessful()) {
                        User.isLogin = false;
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson == null || !resultJson.isSuccess()) {
                        // Server code -81 starts a new login by the saved mode. That request is
                        // asynchronous, so User.isLogin is set to false just below before the new
                        // login's success sets it back to true and calls this method again.
                        if (resultJson != null && resultJson.getS() == -81) {
                            String login_mode = SharedPref.get("login_mode", "");
                            if ("login_WeChat".equals(login_mode)) {
                                doWxLogin();
                            } else {
                                doLogin();
                            }
                        }
                        User.isLogin = false;
                        return;
                    }

                    // The body's d object is turned back into JSON with Gson and parsed as
                    // UserInfo, so the field names must match what UserInfo.objectFromData
                    // expects.
                    String userJson = new Gson().toJson(resultJson.getD());
                    UserInfo userInfo = UserInfo.objectFromData(userJson);

                    User.isLogin = true;

                    User.isSetPayPwd = userInfo.isPayPassword();
                    User.nickName = userInfo.getNick();
                    // The sex code 0 maps to "男"; any other value, such as 1 or 2, maps to "女".
                    User.sex = userInfo.getSex() == 0 ? "男" : "女";
                    User.experience = userInfo.getExperience();
                    User.amount = userInfo.getAmount();
                    User.account = userInfo.getAccount();
                    User.inviteCode = userInfo.getInvitation();
                    User.uid = userInfo.getNumber();
                    User.phone = userInfo.getPhone();
                    User.IsAliBaiChuan = userInfo.getIsAliBaiChuan();
                    plan = userInfo.getPlanSelect();

                    // After the User fields are set, six requests start in parallel. Their
                    // responses arrive in no fixed order, and each one writes only its own views
                    // or User fields.
                    refreshUserUI();
                    loadUserIcon();
                    loadRoleInfo();

                    loadFundInfo();
                    loadBrandSchemeConfig();
                    loadMenuConfig();
                    loadIMConfig();
                } catch (Exception e) {
                    User.isLogin = false;
                    ToastUtils.showCenter("网络异常，请重试");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // A transport failure stops the spinner and marks the user logged out, so the next
                // onResume sends no session check until some login sets User.isLogin again.
                swipeRefresh.setRefreshing(false);
                User.isLogin = false;
                ToastUtils.showCenter("网络异常");
                Log.e(TAG, "", t);
            }
        });
    }

    /**
     * Password auto-login with the account and password saved in SharedPref. On success the new
     * session becomes the saved token and loadUserInfo reloads everything.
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
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson == null || !resultJson.isSuccess()) {
                        if (resultJson != null) {
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                        return;
                    }

                    // The session string from the login reply replaces User.session before
                    // loadUserInfo, because that request sends User.session to the server.
                    User.session = resultJson.getData();
                    User.isLogin = true;
                    SharedPref.put("token", User.session);

                    loadUserInfo();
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
     * 微信登录
     */
    private void doWxLogin() {
        // Same flow as doLogin, but it sends the saved openid and unionid instead of the account
        // and password.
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
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson == null || !resultJson.isSuccess()) {
                        if (resultJson != null) {
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                        return;
                    }
                    User.session = resultJson.getData();
                    User.isLogin = true;
                    SharedPref.put("token", User.session);

                    loadUserInfo();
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

    /*===========================================================================
    切换到子账号登录
    ===========================================================================*/
    public void doAccountLogin(String unionid, final int position) {
        // Logs in as the sub-account with the given unionid. position indexes accountBeans, so the
        // list must not change between the dialog tap and this response.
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
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson == null || !resultJson.isSuccess()) {
                        if (resultJson != null) {
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                        return;
                    }

                    // Marks the new account as selected. The flags are rebuilt from User.account
                    // the next time loadChildAccount runs, so an entry left marked from before
                    // does not last past that point.
                    accountBeans.get(position).setSelected(true);

                    User.session = resultJson.getData();
                    User.isLogin = true;
                    SharedPref.put("token", User.session);

                    loadUserInfo();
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
     * Fetches the avatar URL with "GetMemberPhoto2".
     */
    private void loadUserIcon() {
        ParameterFactory params = new ParameterFactory(User.session, "GetMemberPhoto2");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) return;
                    ResultJson resultJson = response.body();
                    if (resultJson != null && resultJson.isSuccess())
                        User.userIcon = resultJson.getData();
                    // refreshUserIcon runs even when the body is unsuccessful, so the header then
                    // shows the previous User.userIcon. A non-successful HTTP response returns
                    // before this line and changes nothing.
                    refreshUserIcon(User.userIcon);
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
     * Loads the sub-accounts linked to the session and opens the switch dialog. It needs the
     * success flag and isH() to be true; an empty list shows a toast instead of the dialog.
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
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson == null || !resultJson.isSuccess() || !resultJson.isH()) {
                        ToastUtils.showCenter(resultJson == null ? "系统异常" : resultJson.getMsg());
                        return;
                    }

                    // accountBeans is cleared and refilled in place, because
                    // showSwitchAccountDialog and doAccountLogin both read this same list.
                    accountBeans.clear();
                    accountBeans.addAll(AccountBean.arrayFromData(resultJson.getDataJson()));

                    if (accountBeans.size() < 1) {
                        ToastUtils.showCenter("您还没有子账号");
                        return;
                    }

                    // Every entry whose account equals User.account is marked selected, so tapping
                    // that entry in the dialog sends no login request.
                    for (int i = 0; i < accountBeans.size(); i++) {
                        if (accountBeans.get(i).getAccount().equals(User.account)) {
                            accountBeans.get(i).setSelected(true);
                        }
                    }
                    showSwitchAccountDialog();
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
     * Reads the role description with "GetRoleRemark". Only the first element of the data array is
     * used, and an empty array leaves the labels unchanged.
     */
    private void loadRoleInfo() {
        ParameterFactory params = new ParameterFactory(User.session, "GetRoleRemark");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson == null || !resultJson.isSuccess()) {
                        LoadingDialog.newInstance().dismiss();
                        return;
                    }

                    JSONArray array = new JSONArray(resultJson.getDataJson());
                    if (array.length() > 0) {
                        JSONObject object = array.getJSONObject(0);
                        // Missing keys fall back to defaults: the remark to "新用户" and the account
                        // to "网络异常".
                        tvUserLevel.setText(object.optString("remark", "新用户"));
                        // %S upper-cases its argument, so an account "ab12" is shown as "ID：AB12".
                        tvUserNumber.setText(String.format("ID：%S", object.optString("account", "网络异常")));
                        // User.level is read back from the label, so it holds the remark or its
                        // default.
                        User.level = tvUserLevel.getText().toString();
                        User.roleCode = object.optString("role", "");
                        int state = object.optInt("state");
                        // A state of 1 passes true; any other value, including a missing key
                        // (optInt gives 0), passes false. The level image and the super-member
                        // visibility both follow from this.
                        changeUserlevelImg(state == 1);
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
     * Picks the level badge. Normal or super users get the member badge whatever the flag is.
     * Service users get the service badge when the flag is true and the off variant when it is
     * false, and everyone else gets the operate badge or its off variant the same way. Example: a
     * service user with state 0 gets ic_level_service_off.
     */
    private void changeUserlevelImg(Boolean overdue) {
        int userLevelResourceId = UserLevelUtils.isNormalOrSuper() ? R.mipmap.ic_level_memeber :
                UserLevelUtils.isService() && overdue ? R.mipmap.ic_level_service :
                        UserLevelUtils.isService() && !overdue ? R.mipmap.ic_level_service_off :
                                overdue ? R.mipmap.ic_level_operate : R.mipmap.ic_level_operate_off;
        ivUserLevel.setImageResource(userLevelResourceId);
        refreshAllViews();
    }

    //===========================================================================

    private void loadMenuConfig() {
        // Fetches the menu list with "GetSysCfgListApp2". Parsing errors thrown by
        // handlerLoadMenuData, such as a missing myType key, are caught below and shown as a
        // generic error toast.
        ParameterFactory params = new ParameterFactory(User.session, "GetSysCfgListApp2");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson == null || !resultJson.isSuccess()) {
                        if (resultJson != null) {
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                        return;
                    }

                    // The raw data JSON goes to the parser, which rebuilds both grids.
                    handlerLoadMenuData(resultJson.getDataJson());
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

    /**
     * Rebuilds the menus from a JSON array in which each item has a myType and a JSON "value"
     * string. All four lists are cleared first, so each response replaces the previous menus
     * instead of adding to them.
     */
    private void handlerLoadMenuData(String dataJson) throws JSONException {
        // Clearing isLoad here stops lazyLoad from sending the menu and config requests again
        // after the first parse.
        isLoad = false;
        menuList.clear();
        mOrderList.clear();
        mUtilsList.clear();
        icons.clear();
        JSONArray array = new JSONArray(dataJson);
        if (array.length() > 0) {
            //myType 1 为订单菜单，2 为工具菜单
            for (int i = 0; i < array.length(); i++) {
                // getString throws JSONException when myType is missing. Types other than "1" and
                // "2" go to neither grid but are still added to menuList below.
                String myType = array.getJSONObject(i).getString("myType");
                if (myType.equals("1")) {
                    MineOrderBean orderBean = MineOrderBean.objectFromData(array.getJSONObject(i).optString("value"));
                    mOrderList.add(orderBean);
                } else if (myType.equals("2")) {
                    MineUtilsBean utilsBean = MineUtilsBean.objectFromData(array.getJSONObject(i).optString("value"));
                    // The "menu_funds_detail" entry does not become a grid tile; it only makes the
                    // fund-detail link in the header visible. Nothing in this method hides that
                    // link again.
                    if (TextUtils.equals(utilsBean.getUrl(), "menu_funds_detail")) {
                        actionFundDetail.setVisibility(View.VISIBLE);
                    } else
                        mUtilsList.add(utilsBean);
                }

                /*----------------------------------------------*/
                MenuBean menuBean = MenuBean.objectFromData(array.getJSONObject(i).optString("value"));
                // Every item, whatever its type, is also parsed as a MenuBean into menuList.
                menuList.add(menuBean);
                /*----------------------------------------------*/
            }
            // The adapters are notified only after the loop, so the grids change once per
            // response.
            mUtilsAdapter.notifyDataSetChanged();
            mOrderAdapter.notifyDataSetChanged();

            refreshAllViews();
        }
    }


    /**
     * Reads config type 7 for source "galverex" through doPostApp. This request carries no
     * session. Only maxgrade is used, and any failure leaves maxGrade as it was.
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
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson == null || !resultJson.isSuccess()) {
                        return;
                    }
                    //-------------------------------------------------------
                    JSONObject object = new JSONObject(resultJson.getDataJson());
                    // getInt throws when the key is missing, and the catch then just logs, leaving
                    // the old value.
                    maxGrade = object.getInt("maxgrade");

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

    //--------------------------加载IM 配置-----------------------------------------------
    private void loadIMConfig() {
        // Same endpoint as loadBrandSchemeConfig with a different type. The reply must also pass
        // isH(), and any failure leaves MyConfig.IM_APP_KEY unchanged without a toast.
        ParameterFactory params = new ParameterFactory("GetSystemSet");
        params.putParam("source", "galverex");
        params.putParam("type", 1); // IM 的 appKey（文本配置）；类型 7 是品牌方案 {maxgrade}
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) return;

                    ResultJson resultJson = response.body();
                    if (resultJson == null || !resultJson.isSuccess() || !resultJson.isH()) {
                        return;
                    }
                    // This static key is read later by the customer-service menu entry when it
                    // opens its screen.
                    MyConfig.IM_APP_KEY = resultJson.getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {

            }
        });
    }
}
