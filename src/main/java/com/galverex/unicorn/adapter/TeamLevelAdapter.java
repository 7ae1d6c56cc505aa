/*
 * Lists plain strings, one per row, and passes only the tapped row's index to
 * OnItemSelectedListener. The caller looks up the text in its own list. Rows are inflated with the
 * Context given to the constructor rather than the parent's.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.R;

import java.util.List;

/**
 * 单行文字列表（团队等级、栏目名），点一行回调它的位置。
 */
public class TeamLevelAdapter extends RecyclerView.Adapter<TeamLevelAdapter.ViewHolder> {

    private List<String> list;
    private Context context;
    private OnItemSelectedListener mOnItemSelectedListener;

    public TeamLevelAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the parent's layout params apply while RecyclerView attaches
        // the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_team_level, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never calls onBindViewHolder and
        // list.get is not reached.
        return list == null ? 0 : list.size();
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
            // With no listener set, taps do nothing; passing null to setOnItemSelectedListener
            // removes a listener again.
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(getAdapterPosition());
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }
}
