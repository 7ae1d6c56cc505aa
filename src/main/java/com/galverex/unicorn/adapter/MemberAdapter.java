/*
 * Lists MemberBean entries with a name, time, purchase count, member count and avatar, and reports
 * each row tap with both the position and the tapped bean. The type given to the constructor
 * decides whether the two count fields are hidden. Each holder registers its click once in its
 * constructor and, at click time, looks the bean up in the same list the adapter binds from.
 */
package com.galverex.unicorn.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.MemberBean;
import com.galverex.unicorn.util.GlideUtils;

import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {
    /**
     * Held by reference and read by both binding and onClick, so the caller must notify the
     * adapter after changing it to keep positions and beans in step.
     */
    private List<MemberBean> list;

    /**
     * Only a type of 1 changes rendering, by hiding both count fields; any other value leaves them
     * as the layout defines them.
     */
    public MemberAdapter(List<MemberBean> list, int type) {
        this.list = list;
        this.type = type;
    }

    /**
     * type=1 时隐藏购买数和人数
     */
    private int type = 0;

    /**
     * 自定义点击接口
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int layoutPosition, MemberBean memberBean);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //主要进行的是View 控件的加载 所以这里不需要区分
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MemberBean bean = list.get(position);

        // Uses the nickname, falling back to the title when the nickname is null or empty, as
        // TextUtils.isEmpty tests it.
        if (TextUtils.isEmpty(bean.getNick())) {
            holder.title.setText(bean.getTitle());
        } else {
            holder.title.setText(bean.getNick());
        }

        holder.time.setText(bean.getTime());
        holder.num.setText(String.format("购：%s",bean.getNum()));
        holder.childNum.setText(String.format("人数：%s",bean.getChildNum()));

        // The type is fixed per adapter, so every bind of one adapter takes the same branch, and a
        // recycled holder never has a hidden field that needs showing again.
        if (type == 1) {
            holder.num.setVisibility(View.GONE);
            holder.childNum.setVisibility(View.GONE);
        }

        // Avatar loading is handed to GlideUtils.loadUserAvatar with the icon view's own context.
        GlideUtils.loadUserAvatar(holder.icon.getContext(), bean.getPhoto(), holder.icon);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Registers the click on the whole row once per holder; the position, and so the bean, is
     * looked up only when the tap happens.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, time, num, childNum;
        ImageView icon;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            num = itemView.findViewById(R.id.tv_num);
            icon = itemView.findViewById(R.id.iv_icon);
            childNum = itemView.findViewById(R.id.tv_childNum);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Hands the listener both the click-time position and the bean at that position. A
                // tap while the row has no position (being removed, or the list reloading) is ignored.
                mOnItemClickListener.onItemClick(getAdapterPosition(), list.get(getAdapterPosition()));
            }
        }
    }

    /**
     * 设置接口回调
     */
    public void setOItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        // Passing null turns off click callbacks, since onClick checks for null first.
        mOnItemClickListener = onItemClickListener;
    }
}
