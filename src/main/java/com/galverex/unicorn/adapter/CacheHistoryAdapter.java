/*
 * Shows saved history strings newest first by reading the list from back to front. Each row has a
 * text to pick the entry and a delete icon to remove it. Both taps go to one listener with the
 * row's display position. updateData swaps in a new list reference and redraws, and a null list
 * shows no rows.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.unicorn.R;

import java.util.List;

public class CacheHistoryAdapter extends RecyclerView.Adapter<CacheHistoryAdapter.ViewHolder> {

    private List<String> list;
    private Context context;

    private OnItemSelectedListener mOnItemSelectedListener;

    public CacheHistoryAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * 刷新数据
     */
    public void updateData(List<String> cache) {
        // Reference swap: later changes to the passed list appear only after another notify call.
        clear();
        list = cache;
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {
        // getItemCount treats this null as zero rows.
        list = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_history_title, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reverse index: with ["a","b","c"], position 0 shows "c" and position 2 shows "a".
        holder.historyInfo.setText(list.get(list.size() - position - 1));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView historyInfo;
        private ImageView delete;

        private ViewHolder(View itemView) {
            super(itemView);

            historyInfo = itemView.findViewById(R.id.history_info);
            delete = itemView.findViewById(R.id.iv_delete);

            // Only the text and the delete icon are clickable; the switch in onClick tells them
            // apart by view id.
            historyInfo.setOnClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap while the list reloads (no position) is ignored.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                case R.id.history_info:
                    // Both callbacks receive the display position, which maps to list index size -
                    // 1 - position. For example, position 0 of three entries is index 2.
                    mOnItemSelectedListener.onItemSelected(this.getAdapterPosition());
                    break;
                case R.id.iv_delete:
                    mOnItemSelectedListener.onItemDelete(this.getAdapterPosition());
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
        void onItemDelete(int position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
    }
}
