/*
 * Shows a flat list of MonthlyIncomeBean items as group header rows and detail rows, and each
 * bean's getItemType decides which kind it is. RecyclerView passes that type from getItemViewType
 * to onCreateViewHolder, which inflates item_time for headers or item_monthly_income_detail for
 * details. onBindViewHolder fills a header's title, or a detail row's title, money and time. Taps
 * on detail rows go to the optional listener with the row's adapter position; header rows have no
 * click handler.
 */
package com.galverex.unicorn.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.MonthlyIncomeBean;

import java.util.List;

public class MonthlyIncomeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Row type codes. getItemType on every bean must return one of these two values, because
     * onCreateViewHolder creates holders only for them.
     */
    public static final int ITEM_VIEW_TYPE_GROUP = 1;
    public static final int ITEM_VIEW_TYPE_CHILD = 2;
    /**
     * The caller's list, held by reference and read on every count, type and bind call, so edits
     * to it appear after RecyclerView is notified.
     */
    private List<MonthlyIncomeBean> list;
    private OnItemClickListener mOnItemClickListener;

    public MonthlyIncomeDetailAdapter(List<MonthlyIncomeBean> list) {
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder itemHolder = null;

        if (ITEM_VIEW_TYPE_GROUP == viewType) {//分组
            // Group headers here inflate item_time, not the item_time2 layout used by the monthly
            // list.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time, parent, false);
            itemHolder = new GroupViewHolder(itemView);
        } else if (ITEM_VIEW_TYPE_CHILD == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_monthly_income_detail, parent, false);
            itemHolder = new ChildViewHolder(itemView);
        }

        return itemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MonthlyIncomeBean info = list.get(position);

        // The holder's own type picks the cast, so it always matches the holder created for it.
        if (ITEM_VIEW_TYPE_GROUP == holder.getItemViewType()) {//分组
            ((GroupViewHolder) holder).title.setText(info.getTitle());

        } else if (ITEM_VIEW_TYPE_CHILD == holder.getItemViewType()) {
            ((ChildViewHolder) holder).title.setText(info.getTitle());
            ((ChildViewHolder) holder).money.setText(info.getMoney());
            ((ChildViewHolder) holder).time.setText(info.getTime());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder{
        TextView title;

        private GroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);

        }
    }

    class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView money;
        TextView time;

        private ChildViewHolder(View itemView) {
            super(itemView);
            // The holder listens on its whole row view, so a tap anywhere on a detail row reaches
            // onClick.
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
            money = itemView.findViewById(R.id.tv_money);
            time = itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View v) {

            // With no listener set, taps on detail rows are simply dropped.
            if (mOnItemClickListener != null) {
                // The position is read when the tap happens, so it reflects the row's current
                // place in the list.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * 点击事件监听器
     */
    public interface OnItemClickListener {
        /**
         * item整体点击监听
         *
         * @param view
         * @param position
         */
        void onItemClick(View view, int position);
    }

    /**
     * Replaces any earlier listener; null is accepted and turns detail-row taps into no-ops.
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
