/*
 * Backs a GridView of filter labels from a list of strings, one text cell per entry. Cells are
 * inflated once and reused through a ViewHolder stored as the view tag, and each bind attaches a
 * fresh click listener to the label that reports the cell's position to the listener set with
 * setOnItemClickListener.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galverex.unicorn.R;

import java.util.List;

/**
 * 资金明细筛选项（GridView 的格子）。每个格子自己处理点击并回调位置，GridView 不需要设置 item 监听。
 */
public class FundSelectAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    private OnItemClickListener mOnItemClickListener;

    public FundSelectAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than entries when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled through their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fund_select, parent, false);
            holder.title = convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(getItem(position));
        // Set on every call, so a recycled cell reports its current position.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set or cleared after the grid is drawn
                // still takes effect; with no listener taps do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView title;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
