/*
 * Shows a wallet screen of earnings and team counts, fetched once from WalletClient.getTeamInfo
 * when the activity is created. onCreate finds the views and attaches click listeners before
 * loadData starts the request, so the asynchronous callback has views to write into. A code-1
 * response stores the bean and its income part in fields, then showTeamView and loadView fill the
 * team counts and the formatted money values. Each money setter shrinks the leading currency sign
 * to half size, and each count setter shrinks the trailing unit character. Taps on the operator
 * and service rows read the stored bean to decide whether to open MyTeamHActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.team.MyTeamHActivity;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.ExplainDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.WalletClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.MyCoterieBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.GlideUtils;
import com.galverex.unicorn.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBack;

    private TextView tvCurMonthIncome; // 本月预估收益
    private TextView tvLastMonthIncome; // 上月实际收益
    private TextView tvTodayOrderCount; // 今日订单数
    private TextView tvTodayIncome; // 今日预估收益
    private TextView tvRefundIncome; // 退款金额
    private TextView tvRefundNumber; // 退款笔数

    private TextView currIncome;// 本月累计收益
    private TextView tvMoney;// 可提现余额

    private ImageView applyExplain; // 申请周期的问号
    private RelativeLayout actionManager; // 运营商
    private RelativeLayout actionService; // 服务商

    private TextView applyPeriod; // 申请周期

    private TextView userLevel; // 用户等级
    private TextView managerCount; // 运营商
    private TextView serviceCount; // 服务商
    private TextView memberCount; // 会员数

    private TextView memberAccount; // 有效会员
    private TextView superMemberAccount; // 超级会员
    private TextView addMemberAccount; // 新增会员

    private CircleImageView userIcon; // 用户头像

    /**
     * Both stay null until a code-1 response arrives, and myIncome is always taken from this bean,
     * so the two are set together.
     */
    private MyCoterieBean myCoterieBean;
    private MyCoterieBean.MyIncome myIncome;

    /**
     * The order matters: initListener needs the views found by initView, and loadData writes the
     * avatar and later the response into those same views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initial();
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        tvBack = findViewById(R.id.tv_back);
        tvMoney = findViewById(R.id.tv_money);
        tvCurMonthIncome = findViewById(R.id.tv_cur_month_income);
        tvLastMonthIncome = findViewById(R.id.tv_last_month_income);
        currIncome = findViewById(R.id.tv_curr_income);
        tvTodayOrderCount = findViewById(R.id.tv_today_order);
        tvTodayIncome = findViewById(R.id.tv_today_income);
        tvRefundIncome = findViewById(R.id.tv_back_income);
        tvRefundNumber = findViewById(R.id.tv_back_order);

        applyExplain = findViewById(R.id.iv_apply_explain);
        actionManager = findViewById(R.id.action_manager);
        actionService = findViewById(R.id.action_service);

        applyPeriod = findViewById(R.id.tv_apply_period);
        userLevel = findViewById(R.id.tv_user_level);
        managerCount = findViewById(R.id.tv_manager_count);
        serviceCount = findViewById(R.id.tv_service_count);
        memberCount = findViewById(R.id.tv_member_count);

        memberAccount = findViewById(R.id.tv_member_account);
        superMemberAccount = findViewById(R.id.tv_super_member_account);
        addMemberAccount = findViewById(R.id.tv_add_member_account);

        userIcon = findViewById(R.id.iv_userIcon);
    }

    private void initListener() {
        tvBack.setOnClickListener(this);
        applyExplain.setOnClickListener(this);
        actionManager.setOnClickListener(this);
        actionService.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Turns on the up arrow; its android.R.id.home item is handled in onOptionsItemSelected by
     * finishing the activity.
     */
    private void initial() {
        StatusBarCompat.setStatusBarColor(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Returns true after finishing for the home item; any other item takes the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Starts the request and, without waiting for it, loads the avatar from the static
     * User.userIcon.
     */
    private void loadData() {
        getHttpData();
        GlideUtils.loadUserAvatar(this, User.userIcon, userIcon);
    }

    /**
     * 通过网络请求数据
     */
    private void getHttpData() {
        // onSuccess acts only on code 1; any other success code leaves the fields null and the
        // screen unfilled. showTeamView runs before loadView, and both read the bean stored just
        // before them.
        WalletClient.getTeamInfo(new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> obj, int code) {
                if (code == 1) {
                    myCoterieBean = (MyCoterieBean) data;
                    myIncome = myCoterieBean.getMyIncome();
                    showTeamView();
                    loadView();
                }
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> obj, int code) {

            }

            @Override
            public void onFailure(Object data, int code) {
                // The failure payload is cast to String and passed with the code, which decides
                // the toast.
                showReasonError((String) data, code);
            }
        });
    }

    /**
     * 根据网络请求结果做相应提示
     */
    private void showReasonError(String data, int reason) {
        // Code 0 gets a fixed network or server toast and -2 a fixed data-handling toast. -1 shows
        // data itself as the toast text, and any other code shows nothing.
        if (reason == 0) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (reason == -2) {
            ToastUtils.showCenter("处理数据异常");
        } else if (reason == -1) {
            ToastUtils.showCenter(data);
        }
    }

    /**
     * Team counts are written as the bean returns them. The three member labels pass a caption
     * ending in two line breaks, the count, a 1.5f size and the colours white and black to
     * StringUtils.changeTextSizeAndColor.
     */
    private void showTeamView() {
        applyPeriod.setText(myCoterieBean.getDate());
        userLevel.setText(myCoterieBean.getRoleName());
        managerCount.setText(myCoterieBean.getMyTeamMates().getOperatorCount());
        serviceCount.setText(myCoterieBean.getMyTeamMates().getProviderCount());
        memberCount.setText(myCoterieBean.getMyTeamMates().getMemberCount());
        memberAccount.setText(StringUtils.changeTextSizeAndColor("有效会员数\n\n",
                myCoterieBean.getMyTeamMates().getValidMemberCount(), 1.5f, Color.WHITE, Color.BLACK));
        superMemberAccount.setText(StringUtils.changeTextSizeAndColor("超级会员数\n\n",
                myCoterieBean.getMyTeamMates().getSeniorMemberCount(), 1.5f, Color.WHITE, Color.BLACK));
        addMemberAccount.setText(StringUtils.changeTextSizeAndColor("本周新增会员数\n\n",
                myCoterieBean.getMyTeamMates().getWeekMemberCount(), 1.5f, Color.WHITE, Color.BLACK));
        // The question-mark icon is hidden unless applyState is exactly 1. Nothing in this class
        // makes it visible again, so once hidden it stays hidden for the life of the activity.
        if(!(myCoterieBean.getApplyState() == 1)){
            applyExplain.setVisibility(View.GONE);
        }
    }

    /**
     * 加载页面数据
     */
    private void loadView() {
        // %2.2f always prints two decimals, so 3.5 becomes ¥3.50. The width of 2 is shorter than
        // any such result and adds no padding. The fixed locale keeps the format from following
        // the device locale.
        setCurMonthMoney(String.format(Locale.SIMPLIFIED_CHINESE, "¥%2.2f",myIncome.getThisMonthEstimate()));
        setLastMonthMoney(String.format(Locale.SIMPLIFIED_CHINESE, "¥%2.2f",myIncome.getLastMonthIncome()));
        setTodayIncome(String.format(Locale.SIMPLIFIED_CHINESE, "¥%2.2f",myIncome.getTodayEstimate()));
        // Counts use %s, so a count of 5 becomes 5笔. The count setters rely on the unit being the
        // last character.
        setTodayOrderCount(String.format(Locale.SIMPLIFIED_CHINESE, "%s笔",myIncome.getTodayOrderCount()));
        setRefundNumber(String.format(Locale.SIMPLIFIED_CHINESE, "%s笔",myIncome.getRefundCount()));
        setBackIncome(String.format(Locale.SIMPLIFIED_CHINESE, "¥%2.2f",myIncome.getRefundAmount()));
        setCurrIncome(String.format(Locale.SIMPLIFIED_CHINESE, "¥%2.2f",myIncome.getThisAllEstimate()));
        // The history amount is first stored in the static User.amount, and the balance text is
        // then formatted from that stored value.
        User.amount = myIncome.getHistoryAmount();
        setBalance(String.format(Locale.SIMPLIFIED_CHINESE,"¥%2.2f",User.amount));
    }

    /**
     * 设置可提现的账户余额
     */
    private void setBalance(String money) {
        // The span covers index 0 up to 1, which is the ¥ added by loadView, so for ¥3.50 only ¥
        // is drawn at half size and the digits keep full size.
        SpannableString spannableString = new SpannableString(money);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMoney.setText(spannableString);
    }

    /**
     * 设置本月预估收益
     */
    private void setCurMonthMoney(String money) {
        // Same half-size leading ¥ as setBalance, applied to the current month estimate.
        SpannableString spannableString = new SpannableString(money);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvCurMonthIncome.setText(spannableString);
    }

    /**
     * 设置上月实际收益
     */
    private void setLastMonthMoney(String money) {
        // Same leading-¥ treatment, for last month's income.
        SpannableString spannableString = new SpannableString(money);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvLastMonthIncome.setText(spannableString);
    }

    /**
     * 设置今日订单数
     */
    private void setTodayOrderCount(String orderCount) {
        SpannableString spannableString = new SpannableString(orderCount);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        // The span covers only the last character, so for 5笔 the digits keep full size and 笔 is
        // halved. loadView always appends 笔, so the string is never empty here.
        spannableString.setSpan(sizeSpan, orderCount.length() - 1, orderCount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTodayOrderCount.setText(spannableString);
    }

    /**
     * 设置退款笔数
     */
    private void setRefundNumber(String refundNumber) {
        SpannableString spannableString = new SpannableString(refundNumber);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        // Same span as setTodayOrderCount but with EXCLUSIVE_EXCLUSIVE flags. The text is not
        // edited after the span is set, so this flag difference does not change what is shown.
        spannableString.setSpan(sizeSpan, refundNumber.length() - 1, refundNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRefundNumber.setText(spannableString);
    }

    /**
     * 设置今日预估收益
     */
    private void setTodayIncome(String todayIncome) {
        // Leading ¥ at half size, for today's estimate.
        SpannableString spannableString = new SpannableString(todayIncome);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTodayIncome.setText(spannableString);
    }

    /**
     * 设置退款金额
     */
    private void setBackIncome(String backIncome) {
        // Leading ¥ at half size, for the refund amount.
        SpannableString spannableString = new SpannableString(backIncome);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvRefundIncome.setText(spannableString);
    }

    /**
     * 设置本月累计预估收益
     */
    private void setCurrIncome(String income) {
        // Leading ¥ at half size, for the month's total estimate.
        SpannableString spannableString = new SpannableString(income);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        currIncome.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built for every click, but only the two team-row cases start it.
        Intent intent = new Intent(this, MyTeamHActivity.class);
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_apply_explain:
                ExplainDialog dialog = new ExplainDialog();
                // The string is the fragment tag under which the dialog is added.
                dialog.show(getFragmentManager(), "MyWalletActivity");
                break;
            case R.id.action_manager:
                // myCoterieBean is set only by a successful getTeamInfo response with code 1; until
                // then a tap does nothing. A zero count shows a toast and skips opening the team
                // screen.
                if (myCoterieBean == null) {
                    break;
                }
                // The operator count comes back as text and is parsed here. Zero shows a toast;
                // any other value opens the team screen.
                if (Integer.valueOf(myCoterieBean.getMyTeamMates().getOperatorCount()) == 0) {
                    ToastUtils.showCenter("抱歉， 没有您推荐的运营商");
                    break;
                }
                // The operator row sends grade "2" and the service row grade "1", both as string
                // extras.
                intent.putExtra("grade", "2");
                startActivity(intent);
                break;
            case R.id.action_service:
                if (myCoterieBean == null) {
                    break;
                }
                // Mirrors the operator case for the provider count, with its own toast text.
                if (Integer.valueOf(myCoterieBean.getMyTeamMates().getProviderCount()) == 0) {
                    ToastUtils.showCenter("抱歉， 没有您推荐的服务商");
                    break;
                }
                intent.putExtra("grade", "1");
                startActivity(intent);
                break;
        }
    }
}
