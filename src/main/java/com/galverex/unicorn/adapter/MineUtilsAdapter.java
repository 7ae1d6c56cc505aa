/*
 * Shows MineUtilsBean items as icon-and-title cells built from item_mine_utils, and reports taps
 * to the listener set through setOnItemClickListener. Each bind first installs a row click
 * listener that reads the position at click time, then has the holder's setData load the icon with
 * Glide and set the title.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galverex.unicorn.R;
import com.galverex.unicorn.model.MineUtilsBean;

import java.util.ArrayList;

public class MineUtilsAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference; the caller must notify the adapter after changing it so getItemCount and
     * binding see the same contents.
     */
    private ArrayList<MineUtilsBean> mUtilsList;
    /**
     * Used to inflate rows and as Glide's context for the icons.
     */
    private Context mContext;
    private static final String TAG = "MineUtilsAdapter";

    public MineUtilsAdapter(Context context, ArrayList<MineUtilsBean> utilsList) {
        this.mContext = context;
        this.mUtilsList = utilsList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so the layout's size parameters are kept and RecyclerView
        // attaches the view.
        return new MineUtilsAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_utils, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // Replaced on every bind. It reads the position at click time instead of capturing the
        // bound one, so it stays correct after moves; a tap while the list reloads is ignored.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        // Filling the views after setting the listener makes no difference to behavior, because
        // the listener reads nothing until a tap.
        viewHolder.setData(position, mContext, mUtilsList);
    }

    @Override
    public int getItemCount() {
        return mUtilsList.size();
    }


        /**
         * Static, so it keeps no adapter reference; it looks up its two views once and receives
         * data through setData.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {

            ImageView ivUtil;
            TextView tvTitle;

            public ViewHolder(View itemView) {
                super(itemView);
                ivUtil = itemView.findViewById(R.id.iv_util);
                tvTitle = itemView.findViewById(R.id.tv_title);
            }

            public void setData(int position, Context context, ArrayList<MineUtilsBean> utilsList) {
                // The index comes from the bind call and is inside the list at that moment.
                MineUtilsBean mineUtilsBean = utilsList.get(position);
                Glide.with(context).load(mineUtilsBean.getIcon()).into(ivUtil);
                tvTitle.setText(mineUtilsBean.getName());
            }
        }



    /**
     * 自定义点击接口
     */
    private MineUtilsAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * Receives the tapped row view and its adapter position at click time; the bind-time listener
     * never passes NO_POSITION.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 设置接口回调
     */
    public void setOnItemClickListener(@Nullable MineUtilsAdapter.OnItemClickListener onItemClickListener) {
        // Passing null turns off callbacks, since the row listener checks for null before each
        // call.
        mOnItemClickListener = onItemClickListener;
    }
}
