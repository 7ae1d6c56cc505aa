/*
 * Lists fund records in a RecyclerView, where each bean's type field picks the row kind: type 1 is
 * a month header row and any other value is an order detail row. getItemViewType passes that type
 * to onCreateViewHolder, which inflates the matching layout. onBindViewHolder checks the same
 * field again to decide which views to fill. update() swaps in a new list and refreshes every row.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.FundDetailBean;
import com.galverex.unicorn.util.StringUtils;

import java.util.List;

public class FundDetailsAdapter extends RecyclerView.Adapter<FundDetailsAdapter.ViewHolder> {

    private Context context;
    private List<FundDetailBean> list;

    public FundDetailsAdapter(Context context, List<FundDetailBean> list) {
        this.context = context;
        this.list = list;
    }

    // 刷新
    public void update(List<FundDetailBean> list) {
        // Replaces the reference rather than copying it; notifyDataSetChanged redraws every row
        // because no per-item change is known.
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Only viewType 1 uses the header layout.
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time, parent, false);
        } else {
            // Header rows inflate with the parent's context, and detail rows with the
            // constructor's context.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_fund_detail, parent, false);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FundDetailBean bean = list.get(position);
        if (bean.getType() == 1) {  // 月份
            holder.tvPeriodMonth.setText(bean.getDatetime());
            // The month info text is filled and then hidden, so header rows show only the period
            // text.
            holder.monthInfo.setText(String.format("收入：" + bean.getIncome() + " 退款：%s ", bean.getRefund()));
            holder.monthInfo.setVisibility(View.GONE);
        } else {
            holder.tv_order_num.setText(String.format("订单号：" + bean.getOrdernum() + " (%s)", bean.getOrderTypeName()));
            holder.tv_order_user.setText(String.format("下单人：%s (%s) ", StringUtils.hideKeyword(bean.getNick(), 8), bean.getBuyer()));
            holder.tv_order_period.setText(bean.getDtt());
            holder.tv_order_account.setText(bean.getAmount());
            holder.tv_order_status.setText(bean.getStateName());
            // Status text turns red only for one exact state name and black otherwise; both
            // branches are needed because a recycled holder keeps the color from its last row.
            if ("退款".equals(bean.getStateName())) {
                holder.tv_order_status.setTextColor(Color.RED);
            } else {
                holder.tv_order_status.setTextColor(Color.BLACK);
            }
            // Two origin codes pick their own icons; every other origin, including null, gets the
            // remaining icon, because equals is called on the literal.
            int res = "PinDuoDuo".equals(bean.getOrigin()) ? R.mipmap.icon_fund_pdd :
                    ("JDCOM".equals(bean.getOrigin()) ? R.mipmap.icon_fund_jd : R.mipmap.icon_fund_taobao);
            holder.originIcon.setImageResource(res);
        }
        holder.layoutWithdrawMonth.setTag("SUCCESS");
    }

    @Override
    public int getItemCount() {
        // A null list, possible after update(null), counts as zero rows.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutWithdrawMonth;
        private TextView tvPeriodMonth;
        private TextView monthInfo;

        private TextView tv_order_num;
        private TextView tv_order_user;
        private TextView tv_order_period;
        private TextView tv_order_account;
        private TextView tv_order_status;
        private ImageView originIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutWithdrawMonth = itemView.findViewById(R.id.layout_withdraw_month);
            tvPeriodMonth = itemView.findViewById(R.id.tv_period_month);
            monthInfo = itemView.findViewById(R.id.tv_month_info);

            tv_order_num = itemView.findViewById(R.id.tv_order_num);
            tv_order_user = itemView.findViewById(R.id.tv_order_user);
            tv_order_period = itemView.findViewById(R.id.tv_order_period);
            tv_order_account = itemView.findViewById(R.id.tv_order_account);
            tv_order_status = itemView.findViewById(R.id.tv_order_status);
            originIcon = itemView.findViewById(R.id.iv_origin);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String month, String info, int type);
    }
}
