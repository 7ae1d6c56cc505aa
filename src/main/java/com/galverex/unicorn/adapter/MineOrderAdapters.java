/*
 * Shows MineOrderBean items as icon-and-name cells built from item_mine_order_s. Each bind fills
 * the holder through setData and installs a click listener that reports the row's position at
 * click time. A listener set through setOnItemClickListener receives those taps, and one set to
 * null gets none.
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
import com.galverex.unicorn.model.MineOrderBean;

import java.util.ArrayList;

public class MineOrderAdapters extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied; after changing it, the caller must notify the adapter so the
     * count and the bound rows agree.
     */
    private ArrayList<MineOrderBean> mMineOrderList;
    /**
     * Serves as both the inflater context and the Glide context, so it must stay valid while rows
     * are bound.
     */
    private Context mContext;
    private static final String TAG = "MineOrderAdapter";

    public MineOrderAdapters(Context context, ArrayList<MineOrderBean> orderList) {
        this.mContext = context;
        this.mMineOrderList = orderList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the layout's size parameters and leaves
        // attaching to RecyclerView.
        return new MineOrderAdapters.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_order_s, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.setData(position, mMineOrderList, mContext);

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
    }


    @Override
    public int getItemCount() {
        return mMineOrderList.size();
    }

    /**
     * Static nested holder with no link to the adapter; binding goes through setData only.
     */
    static class ViewHolder extends RecyclerView.ViewHolder  {

        private ImageView ivOrder;
        private TextView tvOrder;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ivOrder = itemView.findViewById(R.id.iv_order);
            this.tvOrder = itemView.findViewById(R.id.tv_order);
        }


        public void setData(int position, ArrayList<MineOrderBean> mineOrderList, Context context) {
            // The position comes from onBindViewHolder and is valid for the list at that moment.
            MineOrderBean mineOrderBean = mineOrderList.get(position);

            Glide.with(context).load(mineOrderBean.getIcon()).into(ivOrder);


            tvOrder.setText(mineOrderBean.getName());
        }
    }


    /**
     * 自定义点击接口
     */
    private MineOrderAdapters.OnItemClickListener mOnItemClickListener;

    /**
     * Callbacks receive the tapped row view and its adapter position at click time; taps on a row
     * being removed are dropped before reaching here.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 设置接口回调
     */
    public void setOnItemClickListener(@Nullable MineOrderAdapters.OnItemClickListener onItemClickListener) {
        // Passing null turns off callbacks, because the bind-time listener checks for null on
        // every tap.
        mOnItemClickListener = onItemClickListener;
    }
}
