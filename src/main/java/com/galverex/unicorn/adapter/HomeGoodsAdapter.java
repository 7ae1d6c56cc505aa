/*
 * Shows CouponBean items as goods rows in a RecyclerView, filling title, price, monthly sales,
 * picture, coupon label and source label from each bean. The view type is fixed per adapter by the
 * constructor argument and returned for every position, so all rows of one adapter share a layout
 * and the same coupon-visibility rule. Row taps go through ViewHolder.onClick to the listener set
 * by setOnItemClickListener, which receives the tapped view and the adapter position read at click
 * time.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galverex.unicorn.R;
import com.galverex.unicorn.model.CouponBean;

import java.util.List;

public class HomeGoodsAdapter extends RecyclerView.Adapter<HomeGoodsAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, and read directly by getItemCount and onBindViewHolder, so a
     * caller that changes the list must notify the adapter.
     */
    private List<CouponBean> list;

    public static final int ITEM_VIEW_TYPE_HORIZONTAL = 1;
    public static final int ITEM_VIEW_TYPE_VERTICAL = 2;

    /**
     * Set once by a constructor and used for every row: getItemViewType returns it whatever the
     * position, and both onCreateViewHolder and onBindViewHolder branch on it.
     */
    private int itemViewType;
    /**
     * Only the three-argument constructor sets this; rows take their context from the parent and
     * from the icon view instead.
     */
    private Context mContext;

    public HomeGoodsAdapter(List<CouponBean> list, int itemViewType) {
        this.list = list;
        this.itemViewType = itemViewType;
    }

    /**
     * 自定义点击接口
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public HomeGoodsAdapter(Context context, List<CouponBean> list, int itemViewType) {
        this.mContext = context;
        this.list = list;
        this.itemViewType = itemViewType;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so RecyclerView keeps one pool of holders for this
        // adapter.
        return itemViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (ITEM_VIEW_TYPE_HORIZONTAL == itemViewType) {//横向滑动
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_horizontal, parent, false);
        } else if (ITEM_VIEW_TYPE_VERTICAL == itemViewType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_horizontal, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position lies in [0, list.size()) as long as the list has not changed since the last
        // notify, because getItemCount reports that size.
        CouponBean bean = list.get(position);
        holder.title.setText(bean.getName());
        holder.prePrice.setText(String.format("¥%s", bean.getPrePrice()));
        holder.monthlySales.setText(String.format("月销%s", bean.getSales()));
        // Glide takes its context from the icon view itself, so this works even when the adapter
        // was built without a context.
        Glide.with(holder.icon.getContext()).load(bean.getPictureUrl()).into(holder.icon);

        // Each branch sets visibility explicitly because holders are recycled: a row that showed a
        // coupon must hide it again when rebound to a horizontal-type row or a discount-type item.
        if (ITEM_VIEW_TYPE_HORIZONTAL == itemViewType) {//横向滑动
            holder.couponMoney.setVisibility(View.GONE);
        } else if ("优惠".equals(bean.getType())) {
            holder.couponMoney.setVisibility(View.GONE);
        } else {
            holder.couponMoney.setVisibility(View.VISIBLE);
            // The cast drops any fraction before formatting, so if the amount is fractional, for
            // example 5.9, the label reads "5元券".
            holder.couponMoney.setText(String.format("%s元券",(int)bean.getAmount()));
        }

        //JDCOM VIPCOM Tmall TaoBao
        if ("TaoBao".equals(bean.getOrigin())) {
            holder.sourceName.setText("淘宝");
        } else if ("Tmall".equals(bean.getOrigin())) {
            holder.sourceName.setText("天猫");
        } else if ("JDCOM".equals(bean.getOrigin())) {
            holder.sourceName.setText("京东");
        } else if ("VIPCOM".equals(bean.getOrigin())) {
            holder.sourceName.setText("唯品会");
        } else {
            // Reached for a null or unrecognised origin; each check calls equals on the literal,
            // so a null origin gets here without throwing and shows the same label as the first
            // code.
            holder.sourceName.setText("淘宝");
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up the row's views once per holder, and registers the click on the whole row so a tap
     * anywhere on it reaches onClick.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, prePrice, price, monthlySales, couponMoney, sourceName;
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            prePrice = itemView.findViewById(R.id.pre_price);
            monthlySales = itemView.findViewById(R.id.monthly_sales);
            couponMoney=itemView.findViewById(R.id.coupon_money);
            sourceName=itemView.findViewById(R.id.sourceName);
        }

        @Override
        public void onClick(View view) {
            //在这里为整条设置点击事件 接口回调
            if (mOnItemClickListener != null) {
                // The position is read at click time, so it reflects moves since binding; it is
                // RecyclerView.NO_POSITION (-1) while the row is being removed, and that value is
                // passed on as is, so listeners must be ready for it.
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * 设置接口回调
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        // Passing null turns off click callbacks, since onClick checks for null before calling.
        mOnItemClickListener = onItemClickListener;
    }
}
