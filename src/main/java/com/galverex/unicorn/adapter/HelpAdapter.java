/*
 * Lists help entries by title in a RecyclerView and reports taps by adapter position through a
 * single listener. Each holder registers itself as the click listener of its whole row once, at
 * creation, and looks the position up only when a tap arrives, so a recycled row reports the entry
 * it currently shows.
 */
package com.galverex.unicorn.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.HelpBean;

import java.util.List;

/**
 * 帮助/说明列表，每行显示一个标题。The list is kept by reference, so changes the caller makes
 * show only after a notify call.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ViewHolder> {

    private List<HelpBean> list;
    /**
     * Null until setOnItemClickListener is called, and may be set back to null; taps are then
     * ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemSelected(int position);
    }

    public HelpAdapter(List<HelpBean> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HelpBean bean = list.get(position);
        // The row shows only the bean's title; the listener receives a position, which the caller
        // maps back to its own list.
        holder.title.setText(bean.getTitle());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time; a tap while it is NO_POSITION (-1, during a
            // layout update) is ignored.
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemSelected(getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
