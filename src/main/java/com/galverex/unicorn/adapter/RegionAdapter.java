package com.galverex.unicorn.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.RegionBean;
import com.galverex.unicorn.util.StringUtils;

import java.util.List;

/**
 * One row per RegionBean. The row and its apply button report clicks through separate callbacks.
 */
public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.ViewHolder> {

    private List<RegionBean> list;
    private OnItemClickListener mOnItemClickListener;

    public RegionAdapter(List<RegionBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RegionBean info = list.get(position);
        // Rows named 香港特别行政区 or 澳门特别行政区 bind no data: they show the row as the layout has it (no
        // title, the apply button shown and enabled), also in a holder recycled from another region.
        if ("香港特别行政区".equals(info.getName()) || "澳门特别行政区".equals(info.getName())) {
            //这两个地区不绑定数据
            holder.title.setText("");
            holder.btnApply.setClickable(true);
            holder.btnApply.setEnabled(true);
            holder.btnApply.setBackgroundResource(R.drawable.btn_selector_9);
            holder.btnApply.setVisibility(View.VISIBLE);
            holder.actionRegionExpand.setClickable(true);
            holder.actionRegionExpand.setEnabled(true);
        } else {
            holder.title.setText(info.getName());

            //申请状态
            if (info.isApply()) {
                holder.btnApply.setClickable(true);
                holder.btnApply.setEnabled(true);
                holder.btnApply.setBackgroundResource(R.drawable.btn_selector_9);
            } else {
                holder.btnApply.setClickable(false);
                holder.btnApply.setEnabled(false);
                holder.btnApply.setBackgroundResource(R.drawable.btn_selector_10);
            }
            //省、自治区、直辖市
            if (StringUtils.textContentCount(info.getName(), "省") > 0
                    || StringUtils.textContentCount(info.getName(), "自治区") > 0
                    || "北京市".equals(info.getName())
                    || "天津市".equals(info.getName())
                    || "上海市".equals(info.getName())
                    || "重庆市".equals(info.getName())) {

                // Top-level regions hide the apply button and enable the expand area. All other
                // names show the button and disable expanding.
                holder.btnApply.setVisibility(View.GONE);
                holder.actionRegionExpand.setClickable(true);
                holder.actionRegionExpand.setEnabled(true);
            } else {
                holder.btnApply.setVisibility(View.VISIBLE);
                holder.actionRegionExpand.setClickable(false);
                holder.actionRegionExpand.setEnabled(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The type View holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The Title.
         */
        TextView title;
        /**
         * The Btn apply.
         */
        Button btnApply;
        /**
         * The Action region expand.
         */
        RelativeLayout actionRegionExpand;

        private ViewHolder(View itemView) {
            super(itemView);
            // The row and btnApply share this listener, and onClick tells them apart by view id.
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
            btnApply = itemView.findViewById(R.id.btn_apply);
            actionRegionExpand = itemView.findViewById(R.id.action_region_expand);

            //申请代理监听
            btnApply.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A tap on btn_apply calls onApply. Any other tap, the row itself included, calls
            // onItemSelected, and both pass the bean at the current adapter position. A tap while
            // the list reloads (no position) is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (R.id.btn_apply == id){
                mOnItemClickListener.onApply(getAdapterPosition(), list.get(getAdapterPosition()));
            } else {
                mOnItemClickListener.onItemSelected(getAdapterPosition(), list.get(getAdapterPosition()));
            }
        }
    }

    /**
     * 点击事件监听器
     */
    public interface OnItemClickListener {
        /**
         * 申请代理商的监听
         *
         * @param position the position
         * @param info     the info
         */
        void onApply(int position, RegionBean info);

        /**
         * 选中地区的监听
         *
         * @param position the position
         * @param info     the info
         */
        void onItemSelected(int position, RegionBean info);
    }

    /**
     * Sets on item click listener.
     *
     * @param listener the listener
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
