/*
 * Binds ChildOrderBean entries to item_child_order rows: the estimated amount as a yuan price, the
 * order and close times, a masked order number and the status. Rows are display only, since the
 * holder registers no click handler. The list is held by reference, and callers notify the adapter
 * after changing it.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.ChildOrderBean;
import com.galverex.unicorn.model.OrderBean;
import com.galverex.unicorn.util.StringUtils;

import java.util.List;
import java.util.Locale;

/**
 * description ：常规宝贝订单
 */
public class ChildOrderAdapter extends RecyclerView.Adapter<ChildOrderAdapter.ViewHolder> {

    private List<ChildOrderBean> list;
    private Context context;
    private OnItemClickListener mOnItemClickListener;

    public ChildOrderAdapter(List<ChildOrderBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_order, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChildOrderBean orderBean = list.get(position);
        // %2.2f gives two decimals, so 3.5 becomes "¥3.50". The fixed Chinese locale keeps a
        // decimal point whatever the device locale is.
        holder.estimate.setText(String.format(Locale.SIMPLIFIED_CHINESE, "¥%2.2f", orderBean.getEstimate()));
        holder.time.setText(orderBean.getOrderTime());
        holder.closeTime.setText(orderBean.getCloseTime());
        // The row shows the order number as returned by StringUtils.hideOrderNumber5, not the raw
        // value.
        holder.orderNumber.setText(StringUtils.hideOrderNumber5(orderBean.getOrderNumber()));
        holder.status.setText(orderBean.getStatus());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView time, orderNumber, status, closeTime, estimate;

        private ViewHolder(View itemView) {
            super(itemView);
            this.time = itemView.findViewById(R.id.time);
            this.orderNumber = itemView.findViewById(R.id.tv_orderNumber);
            this.status = itemView.findViewById(R.id.tv_status);
            this.closeTime = itemView.findViewById(R.id.tv_close_time);
            this.estimate = itemView.findViewById(R.id.tv_estimate);
        }
    }

    public interface OnItemClickListener {
        /**
         * 前往淘宝查看订单
         */
        void onGoTaobao(int position, OrderBean orderBean);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
