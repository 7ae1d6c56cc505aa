/*
 * Shows a wallet screen with the user's avatar, balance, monthly and daily earnings, refund
 * figures and team head counts, filled from two independent WalletClient requests started in
 * onCreate. getTeamInfo stores a MyCoterieBean and its three income snapshots in fields, then
 * showTeamView writes team counts and today's figures, and loadView writes currency-formatted
 * totals with a half-size symbol or unit. getMonthWallet fills the three month labels and the
 * balance from a FundBean. A three-way segment control switches four labels between today,
 * yesterday and the last seven days, using the stored snapshots. Taps open the team list, the fund
 * detail list or a rule dialog, and failures of either request go to one toast helper.
 */
package com.galverex.unicorn.activity.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.team.MyTeamHActivity;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.ExplainDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.WalletClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.FundBean;
import com.galverex.unicorn.model.MyCoterieBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.GlideUtils;
import com.galverex.unicorn.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

/**
 * One onClick serves all five views registered in initListener and dispatches on the view id.
 */
public class MyWalletActivitys extends BaseActivity implements View.OnClickListener{
    private RelativeLayout actionManager;//管理员
    private RelativeLayout actionService;//服务人员
    private TextView tvBack,membersCount,monthIncome;
    /**
     * tvCurMonthIncome is written by loadView from team data, while thisMonthIncome,
     * thisMonthEstimate and lastMonthIncome are written by loadFundInfo from the month wallet, so
     * similar labels come from different responses.
     */
    private TextView tvCurMonthIncome; private TextView thisMonthIncome,thisMonthEstimate,lastMonthIncome;
    private TextView tvLastMonthIncome,                             //上月收益
            currIncome, todayOrderCount,todayEstimate;//今日估算
    private TextView tvTodayOrderCount;
    private TextView tvTodayIncome;  //今日预估收益
    private TextView tvRefundNumber;
    private TextView tvRefundIncome;
    /**
     * Written by both responses: loadFundInfo sets the plain history amount and loadView sets it
     * through setBalance with a half-size ¥ prefix, so whichever callback runs later decides the
     * final text.
     */
    private TextView tvMoney;

    private ImageView applyExplain;//提现规则说明
    private TextView applyPeriod;//上期申请结算时间
    private TextView userLevel;//用户身份等级
    private TextView managerCount;
    private TextView serviceCount;
    private TextView memberCount;//下级人数
    private TextView memberAccount;//有效会员数

    private TextView superMemberAccount;//超级会员数
    private TextView addMemberAccount;//本周新增会员

    private CircleImageView userIcon;
    /**
     * Stays null until the first team response with status 1; the segment listener treats null as
     * meaning the three income fields are not set yet.
     */
    private MyCoterieBean myCoterieBean;
    private MyCoterieBean.MyIncome myIncome;
    private MyCoterieBean.MyIncome2 myIncome2;
    private MyCoterieBean.MyIncome7 myIncome7;
    private LinearLayout ll_income_detail;
    SegmentControlView segmentcontrolview;                //今日、昨日、及近七天切换
    /**
     * Assigned only on a status-1 month-wallet response and read only inside that same callback.
     */
    private FundBean fund;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because every findViewById there looks up ids in this layout.
        setContentView(R.layout.activity_my_wallets);

        initial();
        initView();
        // initListener has to follow initView, since it registers on fields that initView assigns;
        // calling it earlier would hit null views.
        initListener();

        // Both requests start after the views exist because their callbacks write straight into
        // them; neither waits for the other.
        loadData();
        loadFundInfo();                 //加载资金信息
    }

    private void initView() {
         tvBack = findViewById(R.id.tv_back);
        tvMoney = findViewById(R.id.tv_money);
        tvCurMonthIncome = findViewById(R.id.tv_cur_month_income);
        tvLastMonthIncome = findViewById(R.id.tv_last_month_income);
        currIncome = findViewById(R.id.tv_curr_income);
        tvTodayOrderCount = findViewById(R.id.tv_today_order);
        tvTodayIncome = findViewById(R.id.tv_today_income);//今日预估
        tvRefundIncome = findViewById(R.id.tv_back_income);
        tvRefundNumber = findViewById(R.id.tv_back_order);

        applyExplain = findViewById(R.id.iv_apply_explain);
        actionManager = findViewById(R.id.action_manager);
        actionService = findViewById(R.id.action_service);
        applyPeriod = findViewById(R.id.tv_apply_period);
        userLevel = findViewById(R.id.tv_user_level);//身份等级
        managerCount = findViewById(R.id.tv_manager_count);//管理人员
        serviceCount = findViewById(R.id.tv_service_count);//服务人员
        memberCount = findViewById(R.id.tv_member_count);//下级人数
        memberAccount = findViewById(R.id.tv_member_account);//有效会员数
        superMemberAccount = findViewById(R.id.tv_super_member_account);//超级会员数
        addMemberAccount = findViewById(R.id.tv_add_member_account);//本周新增会员数

        userIcon = findViewById(R.id.iv_userIcon);                    //用户头像

        thisMonthEstimate = findViewById(R.id.tv_thisMonthEstimate);         //本月预估收益
        thisMonthIncome = findViewById(R.id.tv_thisMonthIncome);             //本月结算收益
        lastMonthIncome = findViewById(R.id.tv_lastMonthIncome);             //上月结算收益
        todayOrderCount = findViewById(R.id.today_order_count);              //今日订单数量
        todayEstimate = findViewById(R.id.today_estimate);                   //今日预估
        membersCount = findViewById(R.id.menber_count);//人数
        monthIncome = findViewById(R.id.this_month_income);//本月结算收益

        segmentcontrolview = findViewById(R.id.segmentcontrolview);//收益切换控件
        ll_income_detail = findViewById(R.id.ll_income_detail);
        segmentcontrolview.setGradient(true);
        // The array order fixes the segment indices 0, 1 and 2 that the switch in onSegmentChanged
        // relies on.
        String[] labels = {"今日","昨日","近7日"};
        segmentcontrolview.setTexts(labels);
        segmentcontrolview.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {

            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // Case order must match the labels set above: 0 reads myIncome (today), 1 reads
                // myIncome2 (yesterday), 2 reads myIncome7 (last 7 days). All three are only
                // assigned after getTeamInfo succeeds with status 1; until then the selection
                // stays on today, which showTeamView fills in.
                if (myCoterieBean == null) {
                    segmentcontrolview.setSelectedIndex(0);
                    return;
                }
                switch (newSelectedIndex){
                    case 0:
                        todayOrderCount.setText(myIncome.getTodayOrderCount()+"");
                        todayEstimate.setText( "\u00A5" +myIncome.getTodayEstimate()+"");
                        membersCount.setText(myIncome.getMembersCount()+"");
                        monthIncome.setText("\u00A5"  +myIncome.getThisMonthIncome()+"");
                        break;
                    case 1:
                        todayOrderCount.setText(myIncome2.getTodayOrderCount2()+"");
                        todayEstimate.setText("\u00A5"  +myIncome2.getTodayEstimate2()+"");
                        membersCount.setText(myIncome2.getMembersCount2()+"");
                        monthIncome.setText("\u00A5" +myIncome2.getThisMonthIncome2()+"");
                        break;
                    case 2:
                        todayOrderCount.setText(myIncome7.getTodayOrderCount7()+"");
                        todayEstimate.setText("\u00A5"  +myIncome7.getTodayEstimate7()+"");
                        membersCount.setText(myIncome7.getMembersCount7()+"");
                        monthIncome.setText("\u00A5"  +myIncome7.getThisMonthIncome7()+"");
                        break;
                }
            }
        });
        // Starts on today, which matches the four labels that showTeamView fills after loading.
        segmentcontrolview.setSelectedIndex(0);//设置默认选中

    }
    private void initListener() {
        tvBack.setOnClickListener(this);
        applyExplain.setOnClickListener(this);
        actionManager.setOnClickListener(this);
        actionService.setOnClickListener(this);
        ll_income_detail.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        // Nothing is reloaded here; data is fetched once in onCreate, so coming back from another
        // screen keeps the earlier figures.
        super.onResume();
    }
    private void initial(){
        //StatusBar
        StatusBarCompat.setStatusBarColor(this);

        //ActionBar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // only enabled when one exists; its tap is handled in onOptionsItemSelected.
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow (android.R.id.home) closes the screen and reports the event as handled with
        // true; every other item is passed to the superclass and its answer is returned.
        boolean retValue = true;
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    private void loadData(){
        getHttpData();

        // The avatar comes from the static User.userIcon, so it loads alongside the request and
        // does not depend on its response.
        GlideUtils.loadUserAvatar(this, User.userIcon, userIcon);
    }

    /**
     * 请求用户资金月账户信息
     */
    private void loadFundInfo() {
        WalletClient.getMonthWallet(new DataResultCient() {
            @Override
            public void onSuccess(Object result, List<Object> lists, int status) {
                // Only status 1 updates the labels; any other success status leaves them as they
                // were.
                if (status == 1) {
                    fund = (FundBean) result;
                    //当月预估收益\月结算收益\上月结算收益
                    thisMonthEstimate.setText("\u00A5" +fund.getThisMonthEstimate()+"");
                    thisMonthIncome.setText("\u00A5"  +fund.getThisMonthIncome()  +"");
                    lastMonthIncome.setText("\u00A5" +fund.getLastMonthIncome()+"");
                    // Written without a currency sign and without the half-size span that
                    // setBalance adds.
                    tvMoney.setText(String.valueOf(fund.getHistoryAmount()));//历史结算总资产
                }
            }

            @Override
            public <T> void onSuccessByT(Object result, List<T> data, int status) {
                // 没有数据可解析, 忽略此callback
            }

            @Override
            public void onFailure(Object message, int status) {
                // The failure message is cast to String for showReasonError, so the client is
                // expected to pass text here.
                showReasonError((String) message, status);
            }
        });
    }

    /**
     * 错误提示
     * @param message
     * @param status
     */
    private void showReasonError(String message, int status) {
        // Status 0 means a network or server failure, -2 a data-handling failure, and -1 a server
        // message shown as given; any other status shows no toast.
        if (status == 0) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (status == -2) {
            ToastUtils.showCenter("处理数据异常");
        } else if (status == -1) {
            ToastUtils.showCenter(message);
        }
    }

    private void getHttpData(){
        WalletClient.getTeamInfo(new DataResultCient() {
            @Override
            public void onSuccess(Object result, List<Object> data, int status) {
                if (status == 1){
                    // All three snapshot fields are set before showTeamView and loadView, which
                    // both dereference myIncome, and setting myCoterieBean also lets the segment
                    // listener leave its early-return guard.
                    myCoterieBean = (MyCoterieBean)result;
                    myIncome = myCoterieBean.getMyIncome();
                    myIncome2 = myCoterieBean.getMyIncome2();
                    myIncome7 = myCoterieBean.getMyIncome7();
                    showTeamView();
                    loadView();
                }
            }

            @Override
            public <T> void onSuccessByT(Object result, List<T> data, int status) {

            }

            @Override
            public void onFailure(Object message, int status) {
                showReasonError((String) message, status);
            }
        });
    }

    private void showTeamView(){
        // Needs myCoterieBean and myIncome to be non-null, which holds because it is only called
        // from the successful team callback.
        applyPeriod.setText(myCoterieBean.getDate());//申请结算日期
        userLevel.setText(myCoterieBean.getRoleName());//用户身份等级
        managerCount.setText(myCoterieBean.getMyTeamMates().getOperatorCount());//管理人员总数
        serviceCount.setText(myCoterieBean.getMyTeamMates().getProviderCount());//服务人员总数
        memberCount.setText(myCoterieBean.getMyTeamMates().getMemberCount());//下级人数
        // These four lines write the same values as segment case 0, keeping the labels consistent
        // with the default today selection.
        todayOrderCount.setText(myIncome.getTodayOrderCount()+"");//今日订单数
        todayEstimate.setText("\u00A5" +myIncome.getTodayEstimate()+"");//今日预估
        membersCount.setText(myIncome.getMembersCount()+"");//人数
        monthIncome.setText("\u00A5" +myIncome.getThisMonthIncome()+"");//本月结算收益

        // Each of the three labels is built by StringUtils.changeTextSizeAndColor from a caption
        // ending in two line breaks, the count, a 1.5 factor and two colours, so the caption sits
        // above the count.
        memberAccount.setText(StringUtils.changeTextSizeAndColor("有效会员数\n\n", myCoterieBean.getMyTeamMates().getValidMemberCount(), 1.5f, Color.WHITE, Color.BLACK));//有效会员数
        superMemberAccount.setText(StringUtils.changeTextSizeAndColor("超级会员数\n\n",myCoterieBean.getMyTeamMates().getSeniorMemberCount(), 1.5f, Color.WHITE, Color.BLACK)); //超级会员数
        addMemberAccount.setText(StringUtils.changeTextSizeAndColor("本周新增会员数\n\n",myCoterieBean.getMyTeamMates().getWeekMemberCount(), 1.5f, Color.WHITE, Color.BLACK));//本周新增会员数
    }

    private void loadView(){
        // %2.2f gives two decimals with a minimum width of 2, which never pads because even 0
        // prints as 0.00; for example 12.345 becomes ¥12.35 under the formatter's half-up
        // rounding. The fixed locale keeps a dot as the decimal separator whatever the device
        // locale is.
        setCurMonthMoney(String.format(Locale.SIMPLIFIED_CHINESE, "¥%2.2f",myIncome.getThisMonthEstimate()));
        setLastMonthMoney(String.format(Locale.SIMPLIFIED_CHINESE,"¥%2.2f",myIncome.getLastMonthIncome()));
        setTodayIncome(String.format(Locale.SIMPLIFIED_CHINESE,"¥%2.2f",myIncome.getTodayEstimate()));
        // %s appends the count followed by the unit character, which setTodayOrderCount then
        // shrinks as the last character.
        setTodayOrderCount(String.format(Locale.SIMPLIFIED_CHINESE,"%s笔",myIncome.getTodayOrderCount()));
        setRefundNumber(String.format(Locale.SIMPLIFIED_CHINESE,"%s笔",myIncome.getRefundCount()));
        setBackIncome(String.format(Locale.SIMPLIFIED_CHINESE,"¥%2.2f",myIncome.getRefundAmount()));
        setCurrIncome(String.format(Locale.SIMPLIFIED_CHINESE,"¥%2.2f",myIncome.getThisAllEstimate()));
        // Stores the history amount in the global User.amount before setBalance formats that same
        // value, so other screens reading User.amount see the figure shown here.
        User.amount = myIncome.getHistoryAmount();
        setBalance(String.format(Locale.SIMPLIFIED_CHINESE,"¥%2.2f",User.amount));

    }

    private void setBalance(String money){
        // The span covers index 0 to 1, the leading ¥ from loadView's format, so ¥12.35 shows a
        // half-size symbol with full-size digits; the string must not be empty.
        SpannableString spannableString = new SpannableString(money);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMoney.setText(spannableString);
    }
    private void setCurMonthMoney(String money){
        SpannableString spannableString = new SpannableString(money);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvCurMonthIncome.setText(spannableString);
    }
    private void setLastMonthMoney(String money){
        SpannableString spannableString = new SpannableString(money);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvLastMonthIncome.setText(spannableString);
    }
    private void setTodayOrderCount(String orderCount){
        SpannableString spannableString = new SpannableString(orderCount);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        // The span covers the last character, the unit added by %s笔; for 5笔 the length is 2, so
        // the span runs from 1 to 2 and shrinks only the unit.
        spannableString.setSpan(sizeSpan, orderCount.length()-1, orderCount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTodayOrderCount.setText(spannableString);
    }
    private void setRefundNumber(String refundNumber){
        SpannableString spannableString = new SpannableString(refundNumber);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        // Same last-character shrink as setTodayOrderCount, but with an exclusive start, so text
        // inserted right before the unit would not take the smaller size.
        spannableString.setSpan(sizeSpan, refundNumber.length()-1, refundNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRefundNumber.setText(spannableString);
    }

    private void setTodayIncome(String todayIncome){
        SpannableString spannableString = new SpannableString(todayIncome);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        // Like the other money setters, this shrinks only the leading currency symbol at index 0.
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTodayIncome.setText(spannableString);
    }
    private void setBackIncome(String backIncome){
        SpannableString spannableString = new SpannableString(backIncome);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvRefundIncome.setText(spannableString);
    }
    private void setCurrIncome(String income){
        SpannableString spannableString = new SpannableString(income);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        currIncome.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // The team intent is built on every click but is only started by the manager and service
        // cases.
        Intent intent = new Intent(MyWalletActivitys.this,MyTeamHActivity.class);
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_apply_explain:
                // Uses the framework fragment manager with a fixed tag to show the withdrawal rule
                // explanation.
                ExplainDialog dialog = new ExplainDialog();
                dialog.show(getFragmentManager(), "MyWalletActivity");
                break;
            case R.id.action_manager://管理人员
                // Managers open the team list with grade "2" and service staff with grade "1",
                // both passed as strings.
                intent.putExtra("grade","2");
                startActivity(intent);
                break;
            case R.id.action_service://服务人员
                intent.putExtra("grade","1");
                startActivity(intent);
                break;
            case R.id.ll_income_detail://资金明细
                // The fund detail screen opens without extras, so it does not receive any of the
                // figures shown here.
                Intent fundIntent = new Intent(this, FundDetailsActivity.class);
                startActivity(fundIntent);
                break;
        }
    }
}
