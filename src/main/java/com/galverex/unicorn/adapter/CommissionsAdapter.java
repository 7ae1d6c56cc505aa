/*
 * Lists reward tiers as item_commissions rows, each showing the bean's level as the title and its
 * percentage. A tap on a row passes the tapped view and its adapter position to the listener. The
 * list is held by reference.
 */
package com.galverex.unicorn.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.CommissionBean;

import java.util.List;

/**
 * description ：我的奖励
 */
public class CommissionsAdapter extends RecyclerView.Adapter<CommissionsAdapter.ViewHolder> {

    private List<CommissionBean> list;
    /**
     * Package-private, unlike the list, so same-package code can read or replace it directly as
     * well as through the setter.
     */
    OnItemClickListener mOnItemClickListener;

    public CommissionsAdapter(List<CommissionBean> list) {
        this.list = list;
    }

    @Override
    public CommissionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commissions, parent, false);
        return new CommissionsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CommissionsAdapter.ViewHolder holder, int position) {
        CommissionBean commissionBean = list.get(position);

        // Both values go to setText with no added text or formatting.
        holder.title.setText(commissionBean.getLevel());
        holder.percentage.setText(commissionBean.getPercentage());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title, percentage;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.title = itemView.findViewById(R.id.title);
            this.percentage = itemView.findViewById(R.id.percentage);
        }

        @Override
        public void onClick(View v) {
            // A tap while the list reloads (no position) is ignored.
            if (this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The listener is called on every tap that has a valid position, so one must be
                // set before rows can be clicked.
                mOnItemClickListener.onItemClick(v, this.getAdapterPosition());
            }
        }
    }
    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
