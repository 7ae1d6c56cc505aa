/*
 * Placeholder layout shown when a list has no content. Its picture, two text lines and action
 * buttons are chosen from a type string, set by the emptyType XML attribute or by setLayoutByType.
 * Taps on the two buttons and pull-to-refresh go to one OnItemClickListener. The static emptyUI
 * swaps this view and the content view on the UI thread.
 */
package com.galverex.unicorn.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverex.unicorn.R;

public class EmptyView extends RelativeLayout {

    /**
     * These values are the accepted types for the XML attribute and for setLayoutByType; any other
     * string changes nothing.
     */
    public static final String NETWORK = "network";
    public static final String Goods = "goods";
    public static final String ORDER = "order";
    public static final String FUND = "fund";
    public static final String REGION = "region";
    public static final String TEAM = "team";
    public static final String HISTORY = "history";
    public static final String CASH = "cash";

    private View rootView;
    private TextView emptyTitle1;
    private TextView emptyTitle2;
    private ImageView ivEmptyView;
    private TextView actionEmpty1;
    private TextView actionEmpty2;
    private SwipeRefreshLayout swipeRefresh;
    private Context context;
    /**
     * Null when the view is built in code, since only the constructors with attrs read it.
     */
    private String emptyType;
    /**
     * No default is set, so this must be set before any button tap or pull-to-refresh, which call
     * it without a null check.
     */
    private OnItemClickListener onItemClickListener;


    /**
     * Without attrs, emptyType stays null, so the layout keeps its XML defaults until
     * setLayoutByType is called.
     */
    public EmptyView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The attributes are read before the layout is inflated because initView applies emptyType
        // right away.
        initViewParams(attrs);
        initLayout();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViewParams(attrs);
        initLayout();
    }

    /**
     * 得到参数的值
     *
     * @param attrs
     */
    private void initViewParams(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
        // Index 0 is the first attribute in the EmptyView styleable; getString returns null when
        // the XML does not set it.
        this.emptyType = typedArray.getString(0);
        typedArray.recycle();
    }


    private void initLayout() {
        // The view_empty_data layout is added as a child of this view, so rootView is this view
        // and the lookups below search the added layout.
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.view_empty_data, this, true);
        initView();
        initListener();
    }

    private void initView() {
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        ivEmptyView = rootView.findViewById(R.id.iv_empty_view);
        emptyTitle1 = rootView.findViewById(R.id.empty_title_1);
        emptyTitle2 = rootView.findViewById(R.id.empty_title_2);
        actionEmpty1 = rootView.findViewById(R.id.action_empty_1);
        actionEmpty2 = rootView.findViewById(R.id.action_empty_2);
        // Every view field is assigned above, so this call is the first point where the type can
        // be applied.
        setLayoutByType(this.emptyType);
    }

    /**
     * 按类型设置空布局的图片、文字和按钮
     *
     * @param emptyType 空布局类型，如 NETWORK、Goods、ORDER 等
     */
    public void setLayoutByType(String emptyType) {
        // Types are compared with constant.equals, so a null type matches nothing. NETWORK is the
        // only type that shows the two action buttons, for a retry; all other types hide them.
        if (NETWORK.equals(emptyType)) {
            ivEmptyView.setImageResource(R.mipmap.icon_no_network);
            emptyTitle1.setText(getResources().getString(R.string.empty_no_work_1));
            emptyTitle2.setText(getResources().getString(R.string.empty_no_work_2));
            actionEmpty1.setVisibility(VISIBLE);
            actionEmpty2.setVisibility(VISIBLE);

        } else if (Goods.equals(emptyType)) {
            ivEmptyView.setImageResource(R.mipmap.icon_empty_goods);
            emptyTitle1.setText(getResources().getString(R.string.empty_no_goods_1));
            emptyTitle2.setText(getResources().getString(R.string.empty_no_goods_2));

            actionEmpty1.setVisibility(View.GONE);
            actionEmpty2.setVisibility(View.GONE);

        } else if (ORDER.equals(emptyType)) {
            ivEmptyView.setImageResource(R.mipmap.icon_empty_order);
            emptyTitle1.setText(getResources().getString(R.string.empty_no_order_1));
            emptyTitle2.setText(getResources().getString(R.string.empty_no_order_2));

            actionEmpty1.setVisibility(View.GONE);
            actionEmpty2.setVisibility(View.GONE);

        } else if (FUND.equals(emptyType)) {

            ivEmptyView.setImageResource(R.mipmap.icon_empty_fund);
            emptyTitle1.setText(getResources().getString(R.string.empty_no_fund_1));
            emptyTitle2.setText(getResources().getString(R.string.empty_no_fund_2));

            actionEmpty1.setVisibility(View.GONE);
            actionEmpty2.setVisibility(View.GONE);

        } else if (TEAM.equals(emptyType)) {

            ivEmptyView.setImageResource(R.mipmap.icon_empty_team);
            emptyTitle1.setText(getResources().getString(R.string.empty_no_team_1));
            emptyTitle2.setText(getResources().getString(R.string.empty_no_team_2));

            actionEmpty1.setVisibility(View.GONE);
            actionEmpty2.setVisibility(View.GONE);

        } else if (HISTORY.equals(emptyType)) {
            ivEmptyView.setImageResource(R.mipmap.icon_empty_history);
            emptyTitle1.setText(getResources().getString(R.string.empty_no_history_1));
            emptyTitle2.setText(getResources().getString(R.string.empty_no_history_2));

            actionEmpty1.setVisibility(View.GONE);
            actionEmpty2.setVisibility(View.GONE);

        } else if (CASH.equals(emptyType)) {
            ivEmptyView.setImageResource(R.mipmap.icon_empty_enchashment);
            emptyTitle1.setText(getResources().getString(R.string.empty_no_cash_1));
            emptyTitle2.setText(getResources().getString(R.string.empty_no_cash_2));
            actionEmpty1.setVisibility(View.GONE);
            actionEmpty2.setVisibility(View.GONE);
        } else if (REGION.equals(emptyType)) {
            // REGION uses the fund picture but its own texts.
            ivEmptyView.setImageResource(R.mipmap.icon_empty_fund);
            emptyTitle1.setText(getResources().getString(R.string.empty_no_region1));
            emptyTitle2.setText(getResources().getString(R.string.empty_no_region2));
            actionEmpty1.setVisibility(View.GONE);
            actionEmpty2.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        // Button 1 goes to onItem1Click; button 2 and pull-to-refresh both go to onItem2Click.
        actionEmpty1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItem1Click();
            }
        });
        actionEmpty2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItem2Click();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh is handled the same as a tap on the second button, so one
                // handler covers both; it does not stop the spinner.
                onItemClickListener.onItem2Click();
            }
        });


    }

    /**
     * Replaces the texts set by type; a later setLayoutByType call with a known type writes over
     * them again.
     */
    public void setTitle(String title, String content) {
        emptyTitle1.setText(title);
        emptyTitle2.setText(content);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 刷新控制
     *
     * @param refresh true 正在刷新  false 停止刷新
     */
    public void setSwipeRefresh(boolean refresh) {
        // The spinner stays on after a pull until the caller passes false here or calls emptyUI.
        swipeRefresh.setRefreshing(refresh);
    }


    /**
     * Can be called from any thread. The switch runs on the UI thread and always stops the refresh
     * indicator. activity must not be null, since runOnUiThread is called on it at once.
     */
    public static void emptyUI(final boolean isEmpty, final EmptyView emptyView, final View noEmptyView, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both branches stop the refresh spinner; isEmpty only decides which of the two
                // views is visible.
                if (isEmpty) {
                    emptyView.setSwipeRefresh(false);
                    noEmptyView.setVisibility(GONE);
                    emptyView.setVisibility(VISIBLE);
                } else {
                    emptyView.setSwipeRefresh(false);
                    noEmptyView.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Callback for the two actions; onItem2Click also receives pull-to-refresh.
     */
    public interface OnItemClickListener {
        /**
         * 点击第一个事件
         */
        void onItem1Click();

        /**
         * 点击第二个事件
         */
        void onItem2Click();
    }

}
