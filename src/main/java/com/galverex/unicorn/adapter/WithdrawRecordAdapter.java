/*
 * Shows withdrawal records for display only: each row gets the receiving account, the amount in
 * yuan with two decimals, the request time and the status text. Rows have no click handling. The
 * list is kept by reference and its size is read directly in getItemCount.
 */
package com.galverex.unicorn.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.WithdrawRecordBean;

import java.util.List;
import java.util.Locale;

/**
 * 提现记录：收款账号、金额、申请时间和处理状态，只做展示。
 */
public class WithdrawRecordAdapter extends RecyclerView.Adapter<WithdrawRecordAdapter.ViewHolder> {

    private List<WithdrawRecordBean> list;

    public WithdrawRecordAdapter(List<WithdrawRecordBean> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_withdraw_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WithdrawRecordBean bean = list.get(position);
        // %s prints a missing account as "null".
        holder.title.setText(String.format("提现到支付宝 %s", bean.getCard()));
        // The fixed locale keeps a '.' decimal separator, e.g. 12.5 gives "¥12.50".
        holder.amount.setText(String.format(Locale.SIMPLIFIED_CHINESE, "¥%2.2f", bean.getAmount()));
        // The time string is shown as the bean gives it, with no parsing or formatting here.
        holder.time.setText(bean.getTime());
        // The status label comes ready-made from the bean; no status code is mapped to text in
        // this adapter.
        holder.status.setText(bean.getStatusName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, amount, time, status;

        private ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            amount = itemView.findViewById(R.id.tv_amount);
            time = itemView.findViewById(R.id.tv_time);
            status = itemView.findViewById(R.id.tv_status);
        }
    }
}
