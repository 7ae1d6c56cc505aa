/*
 * Draws a sort bar from the custom_sort_bar layout with a plain default item and three sort
 * columns (sales, price, popularity), each a clickable container holding a label and an arrow
 * icon. Every tap goes through refresh, which updates the selected states and icons, tracks the
 * active column and direction in curSortType and curDirect, and then reports to the
 * OnItemClickListener. The listener is called without a null check, so setOnItemClickListener must
 * be given a non-null listener before the bar can be tapped.
 */
package com.galverex.unicorn.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverex.unicorn.R;

/**
 * 排序组件
 * 包括综合、销量、价格、受欢迎度四个排序控件
 */

public class SortBarView extends RelativeLayout {
    /**
     * 排序的顺序
     * 综合(默认)、销量、价格、受欢迎度
     */
    private TextView sortSynthesize;

    /**
     * Clickable container of the sales column; the label and icon below it are what change
     * appearance when the column is chosen.
     */
    private View sortSales;
    private TextView lblSales;
    private ImageView ivSales;

    private View sortPrice;
    private TextView lblPrice;
    private ImageView ivPrice;

    private View sortPopularity;
    private TextView lblPopularity;
    private ImageView ivPopularity;

    /**
     * 当前排序类型：1综合 2销量 3价格 4受欢迎度
     * 排序方向：1降序，2升序
     */
    private int curSortType = 1;
    /**
     * Reset to 1 whenever a different column becomes active, so direction flips only on repeated
     * taps of the same column.
     */
    private int curDirect = 1;

    /**
     * Receives one callback per column; each callback's argument is true for descending.
     */
    private OnItemClickListener mOnItemClickListener;

    public SortBarView(Context context) {
        super(context);
        init(context);
    }

    public SortBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SortBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SortBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflating with attachToRoot true adds the layout as children of this view, so the lookups
     * below search the bar itself.
     */
    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.custom_sort_bar, this, true);
        sortSynthesize = rootView.findViewById(R.id.sort_synthesize);
        sortSales = rootView.findViewById(R.id.sort_sales);
        lblSales = rootView.findViewById(R.id.lbl_sales);
        ivSales = rootView.findViewById(R.id.iv_sales);
        sortPrice = rootView.findViewById(R.id.sort_price);
        lblPrice = rootView.findViewById(R.id.lbl_price);
        ivPrice = rootView.findViewById(R.id.iv_price);
        sortPopularity = rootView.findViewById(R.id.sort_popularity);
        lblPopularity = rootView.findViewById(R.id.lbl_popularity);
        ivPopularity = rootView.findViewById(R.id.iv_popularity);

        // Matches the default curSortType of 1 at start; no listener call is made here, so the
        // host gets no callback for the initial sort.
        sortSynthesize.setSelected(true);

        sortSynthesize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already-active default item does nothing; otherwise the listener is
                // told first with true, and refresh then updates the state.
                if (curSortType != 1) {
                    mOnItemClickListener.onItem1Click(true);
                    refresh(1);
                }
            }
        });

        sortSales.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Column taps always go to refresh, even when the column is already active,
                // because a repeated tap is what flips the direction.
                refresh(2);
            }
        });

        sortPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(3);
            }
        });

        sortPopularity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(4);
            }
        });
    }

    /**
     * Switches the bar to a type of 1 to 4; any other value changes nothing. Example: from the
     * default, tapping sales gives curDirect 1, the desc icon and onItem2Click(true); a second tap
     * gives curDirect 2, the asc icon and onItem2Click(false); a third tap returns to 1 and desc.
     */
    private void refresh(int type) {
        // 综合
        if (type == 1) {
            // This branch sends no callback itself; the default item's click handler has already
            // notified the listener.
            curSortType = 1;
            curDirect = 1;
            sortSynthesize.setSelected(true);

            lblSales.setSelected(false);
            lblPrice.setSelected(false);
            lblPopularity.setSelected(false);

            ivSales.setImageResource(R.mipmap.ic_sort_default);
            ivPrice.setImageResource(R.mipmap.ic_sort_default);
            ivPopularity.setImageResource(R.mipmap.ic_sort_default);

        } else if (type == 2) {
            sortSynthesize.setSelected(false);

            lblSales.setSelected(true);
            lblPrice.setSelected(false);
            lblPopularity.setSelected(false);

            // Only the other two columns' icons are reset here; the icon of the active column is
            // chosen by the direction logic below.
            ivPrice.setImageResource(R.mipmap.ic_sort_default);
            ivPopularity.setImageResource(R.mipmap.ic_sort_default);

            // 点击之前未激活，第一次激活是降序
            if (curSortType != 2) {
                curDirect = 1;
                ivSales.setImageResource(R.mipmap.ic_sort_desc);
            } else {
                if (curDirect == 1) {
                    curDirect = 2;
                    ivSales.setImageResource(R.mipmap.ic_sort_asc);
                } else {
                    curDirect = 1;
                    ivSales.setImageResource(R.mipmap.ic_sort_desc);
                }
            }

            // Assigned only after the check above, because that check needs the previous type to
            // choose between resetting and flipping the direction.
            curSortType = 2;
            // desc is true when curDirect is 1 and false when it is 2.
            mOnItemClickListener.onItem2Click(curDirect == 1);

        } else if (type == 3) {
            // Same steps as the sales branch, with price as the active column.
            sortSynthesize.setSelected(false);

            lblSales.setSelected(false);
            lblPrice.setSelected(true);
            lblPopularity.setSelected(false);

            ivSales.setImageResource(R.mipmap.ic_sort_default);
            ivPopularity.setImageResource(R.mipmap.ic_sort_default);

            // 点击之前未激活，第一次激活是降序
            if (curSortType != 3) {
                curDirect = 1;
                ivPrice.setImageResource(R.mipmap.ic_sort_desc);
            } else {
                if (curDirect == 1) {
                    curDirect = 2;
                    ivPrice.setImageResource(R.mipmap.ic_sort_asc);
                } else {
                    curDirect = 1;
                    ivPrice.setImageResource(R.mipmap.ic_sort_desc);
                }
            }

            curSortType = 3;
            mOnItemClickListener.onItem3Click(curDirect == 1);

        } else if (type == 4) {
            // Same steps as the sales branch, with popularity as the active column.
            sortSynthesize.setSelected(false);

            lblSales.setSelected(false);
            lblPrice.setSelected(false);
            lblPopularity.setSelected(true);

            ivSales.setImageResource(R.mipmap.ic_sort_default);
            ivPrice.setImageResource(R.mipmap.ic_sort_default);

            // 点击之前未激活，第一次激活是降序
            if (curSortType != 4) {
                curDirect = 1;
                ivPopularity.setImageResource(R.mipmap.ic_sort_desc);
            } else {
                if (curDirect == 1) {
                    curDirect = 2;
                    ivPopularity.setImageResource(R.mipmap.ic_sort_asc);
                } else {
                    curDirect = 1;
                    ivPopularity.setImageResource(R.mipmap.ic_sort_desc);
                }
            }

            curSortType = 4;
            mOnItemClickListener.onItem4Click(curDirect == 1);
        }
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * onItem1Click always receives true, because the default item has no direction to flip.
     */
    public interface OnItemClickListener {
        void onItem1Click(boolean desc);

        void onItem2Click(boolean desc);

        void onItem3Click(boolean desc);

        void onItem4Click(boolean desc);
    }
}
