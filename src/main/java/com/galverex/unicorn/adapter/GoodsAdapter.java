/*
 * Lists coupon goods in a RecyclerView in one of three display modes held in a single field: big
 * picture, single column or two columns. Every position reports that same mode as its view type,
 * so onCreateViewHolder, the grid span lookup and the bind code all branch on the field. Changing
 * the mode needs a refresh by the caller, since setItemViewType issues no notify. Each bind loads
 * the picture, fills texts through showListData and wires the share button. Row taps and share
 * taps go to one optional listener with the holder's current adapter position, and recycled rows
 * have their image request cleared.
 */
package com.galverex.unicorn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galverex.unicorn.R;
import com.galverex.unicorn.customview.FontIconView;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.CouponBean;
import com.galverex.unicorn.util.GlideUtils;
import com.galverex.unicorn.util.StringUtils;
import com.galverex.unicorn.util.UserLevelUtils;

import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.ViewHolder> {

    private List<CouponBean> list;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    // 1-item为大图、2-item为单列、3-item为两列
    public static final int ITEM_BIG_PIC = 1;
    public static final int ITEM_SINGLE_COLUMN_PIC = 2;
    public static final int ITEM_TWO_COLUMN_PIC = 3;
    /**
     * Defaults to the single-column mode.
     */
    private int itemViewType = ITEM_SINGLE_COLUMN_PIC;

    public int getItemViewType() {
        return itemViewType;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    public GoodsAdapter(Context context, List<CouponBean> list) {
        this.list = list;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = 0;
        // Switches on the field rather than the viewType argument; the two are equal because
        // getItemViewType returns the field. Big-picture and two-column modes share one layout.
        switch (itemViewType) {
            case ITEM_TWO_COLUMN_PIC:
            case ITEM_BIG_PIC:
                layoutId = R.layout.item_two_line_goods;
                break;
            case ITEM_SINGLE_COLUMN_PIC:
                layoutId = R.layout.item_one_line_goods;
                break;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Span sizes are set only when the list uses a grid; other layout managers keep their own
        // sizing.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Two-column items take 1 span and every other mode takes 2, so on a two-span
                    // grid the two-column mode puts two items per row and the others put one.
                    int spanSize = 2;
                    switch (itemViewType) {
                        case ITEM_TWO_COLUMN_PIC:
                            spanSize = 1;
                            break;
                        case ITEM_BIG_PIC:
                            spanSize = 2;
                            break;
                    }
                    return spanSize;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (position >= 0) {
            final CouponBean bean = list.get(position);
            Glide.with(mContext).load(bean.getPictureUrl()).into(holder.icon);
            showListData(holder, bean);
            initListener(holder, position, bean);
        }
    }

    /**
     * Acts only in big-picture mode, giving the row full width and content height.
     */
    private void initItemViewLayout(int layoutPosition, View itemView) {
        if (itemViewType == ITEM_BIG_PIC) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(linearParams);
        }
    }

    private void showListData(ViewHolder holder, CouponBean dataBean) {
        GlideUtils.load(mContext, dataBean.getPictureUrl(), holder.icon);
        // Two origin codes use one icon font with their own glyphs. Every other origin gets the
        // other font: one code picks its glyph, and any remaining value, null included, gets the
        // last glyph.
        if ("TaoBao".equals(dataBean.getOrigin()) || "Tmall".equals(dataBean.getOrigin())) {
            holder.origin.setTTFTaobao(mContext);
            holder.origin.setText("TaoBao".equals(dataBean.getOrigin()) ?
                    mContext.getResources().getString(R.string.ic_taobao) :
                    mContext.getResources().getString(R.string.ic_tmall));
        } else {
            holder.origin.setTTF(mContext);
            holder.origin.setText("PinDuoDuo".equals(dataBean.getOrigin()) ?
                    mContext.getResources().getString(R.string.ic_pdd) :
                    mContext.getResources().getString(R.string.ic_jdcom));
        }

        holder.goodsTitle.setText(String.format("     %s", dataBean.getName()));

        // 代理设置返利/分享
        UserLevelUtils.setRebateLabel(mContext, holder.tvIncome, holder.tvShare, dataBean);

        // 原始数据暂无预估金额
        if (dataBean.getEstimateCommission() == null) {
            // Runs after setRebateLabel, so it hides both labels whatever that call set.
            holder.tvIncome.setVisibility(View.GONE);
            holder.tvShare.setVisibility(View.GONE);
        }

        // 省级代理-分享隐藏
        if ("ProvinceAgent".equals(User.roleCode)) {
            holder.tvShare.setVisibility(View.GONE);
        }

        holder.price.setText(dataBean.getCurrentPrice());

        // Picks the coupon background by the digit count of the whole-number amount: 50.8 becomes
        // 50, two digits, so the small background; 120 has three digits, so the wide one.
        holder.couponMoney.setBackgroundResource(
                (String.valueOf((int) dataBean.getAmount()).length() < 3 ?
                        R.mipmap.icon_coupon_two_digit : R.mipmap.icon_coupon_four_digit)
        );
        // Set here by mode, then replaced with the plain sign below when no coupon is shown.
        holder.priceLogo.setText(itemViewType == ITEM_SINGLE_COLUMN_PIC ? "¥" : "券后价¥");

        // A coupon shows only when the amount is non-zero and the type differs from the one
        // literal. Big-picture mode shows an icon instead of the amount, clearing the text and
        // replacing the background chosen above. Other modes show the amount as a whole number,
        // e.g. 30.9 as ¥30.
        if (dataBean.getAmount() != 0 && !"优惠".equals(dataBean.getType())) {
            if (ITEM_BIG_PIC == itemViewType) {
                holder.couponMoney.setText("");
                holder.couponMoney.setBackgroundResource(R.mipmap.icon_coupon);
                holder.couponMoney.setVisibility(View.VISIBLE);
            } else {
                holder.couponMoney.setVisibility(View.VISIBLE);
                holder.couponMoney.setText(String.format("¥%s", (int) dataBean.getAmount()));
            }
        } else {
            holder.couponMoney.setVisibility(View.GONE);
            holder.priceLogo.setText("¥");
        }

        if (itemViewType == ITEM_SINGLE_COLUMN_PIC) {
            holder.shop.setText(StringUtils.hideKeyword(dataBean.getShop(), 12));
        } else {
            holder.shop.setText(StringUtils.hideKeyword(dataBean.getShop(), 7));
        }
        holder.monthlySales.setText(String.format("月销%s", dataBean.getSalesString()));
    }

    private void initListener(final ViewHolder holder, final int position, final CouponBean bean) {
        // 分享按钮 → onItemShare
        holder.toShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the adapter position at click time instead of the bound position, which
                // may be stale after inserts or removals; clicks on a row with no position are
                // dropped.
                if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemShare(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView imageView = holder.icon;
        if (imageView != null) {
            // Cancels the image request tied to this view, so a late load from the previous row
            // does not land in the reused view.
            Glide.with(mContext).clear(imageView);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        FontIconView origin;
        TextView goodsTitle;
        TextView tvIncome;
        TextView tvShare;
        TextView priceLogo;
        TextView price;
        TextView couponMoney;
        TextView shop;
        TextView monthlySales;
        ImageView toShare;

        public ViewHolder(View itemView) {
            super(itemView);
            // Makes the whole row clickable and routes taps to onClick below; the share icon gets
            // its own handler at bind time.
            itemView.setOnClickListener(this);
            icon = itemView.findViewById(R.id.icon);
            origin = itemView.findViewById(R.id.fiv_origin);
            goodsTitle = itemView.findViewById(R.id.title);
            tvIncome = itemView.findViewById(R.id.tv_income);  // 预计收入
            tvShare = itemView.findViewById(R.id.tv_share);   // 预计分享
            priceLogo = itemView.findViewById(R.id.tv_price_logo);
            price = itemView.findViewById(R.id.tv_price);
            couponMoney = itemView.findViewById(R.id.coupon_money);
            shop = itemView.findViewById(R.id.tv_shop);
            monthlySales = itemView.findViewById(R.id.monthly_sales);
            toShare = itemView.findViewById(R.id.tv_to_share);
        }

        @Override
        public void onClick(View v) {
            // Ignored with no listener set, or while the row has no position (NO_POSITION, -1,
            // during removal or a reload).
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);  // 点击

        void onItemShare(View view, int position);  // 分享
    }

    /**
     * Passing null turns off both row and share callbacks, since one listener serves both.
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
