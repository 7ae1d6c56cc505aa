/*
 * Lists MemberRank entries, showing each rank's remark and whether it is paid, with the status
 * text colored by that flag. Rows have no click handling.
 */
package com.galverex.unicorn.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.MemberRank;

import java.util.List;

public class MemberRankAdapter extends RecyclerView.Adapter<MemberRankAdapter.ViewHolder> {
    private List<MemberRank> list;

    public MemberRankAdapter(List<MemberRank> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //主要进行的是View 控件的加载 所以这里不需要区分
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_rank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MemberRank bean = list.get(position);
        holder.rankName.setText(bean.getRemark());
        holder.rankStatus.setText(bean.isIspaid() ? "已加盟" : "未加盟");

        // Both branches set a text color because holders are recycled: without it, a holder that
        // showed an unpaid rank would keep the highlight when rebound to a paid one.
        if (bean.isIspaid()) {
            holder.rankStatus.setText("已加盟");
            // The color resource is resolved through ContextCompat with the row view's context,
            // since the adapter keeps no context of its own.
            holder.rankStatus.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_dark));
        } else {
            holder.rankStatus.setText("未加盟");
            // Only unpaid ranks get the highlight color; paid ones get the layout's color back.
            holder.rankStatus.setTextColor(Color.parseColor("#FF4081"));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up the two text views once per holder so binding only sets their text and color.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView rankName, rankStatus;

        private ViewHolder(View itemView) {
            super(itemView);
            rankName = itemView.findViewById(R.id.rankName);
            rankStatus = itemView.findViewById(R.id.rankStatus);
        }
    }
}
