/*
 * Shows MessageBean rows in a RecyclerView and reports row taps to one optional listener.
 * onBindViewHolder copies title, time and content into the row and shows the unread dot only while
 * isRead() is false. A tap first flips an unread bean to read in the shared list and rebinds that
 * row, so the dot is gone before the listener runs. The adapter keeps the caller's list by
 * reference, so later changes to it show only after a notify call.
 */
package com.galverex.unicorn.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.MessageBean;

import java.util.List;

/**
 * 消息中心列表：标题、时间和内容摘要，未读消息带圆点；点整行打开消息详情（打开即为已读）。
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private List<MessageBean> list;
    private OnItemClickListener mOnItemClickListener;

    public MessageAdapter(List<MessageBean> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageBean bean = list.get(position);
        holder.title.setText(bean.getTitle());
        holder.time.setText(bean.getTime());
        holder.content.setText(bean.getContent());
        holder.unread.setVisibility(bean.isRead() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, time, content;
        View unread;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            content = itemView.findViewById(R.id.tv_content);
            unread = itemView.findViewById(R.id.v_unread);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION while the row is being removed
            // or the data is changing, and both steps below skip that case.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && !list.get(position).isRead()) {
                // 详情页 MessageGetContent 会把消息标为已读
                list.get(position).setRead(true);
                notifyItemChanged(position);
            }
            // The listener runs for messages that were already read too, and gets the same
            // position that may just have been marked.
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
