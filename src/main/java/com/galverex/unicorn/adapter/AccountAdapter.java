/*
 * Binds AccountBean entries to item_account rows: a masked nick, the role text, an avatar loaded
 * through GlideUtils, and a status icon shown only for beans marked selected. A tap anywhere on a
 * row reports its adapter position to the listener. The list is held by reference, so callers
 * change it, including each bean's selected flag, and then notify the adapter themselves.
 */
package com.galverex.unicorn.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.AccountBean;
import com.galverex.unicorn.util.GlideUtils;
import com.galverex.unicorn.util.StringUtils;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {

    private List<AccountBean> list;
    private OnItemSelectedListener mOnItemSelectedListener;

    public AccountAdapter(List<AccountBean> list) {
        this.list = list;
    }

    @Override
    public AccountAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false);
        return new AccountAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AccountAdapter.ViewHolder holder, int position) {

        AccountBean accountBean = list.get(position);
        holder.nick.setText(accountBean.getNick());
        // The row ends up showing the nick as returned by StringUtils.hideKeyword with 5 as its
        // second argument.
        holder.nick.setText(StringUtils.hideKeyword(accountBean.getNick(),5));
        holder.role.setText(accountBean.getRole());
        if(accountBean.isSelected()){
            holder.status.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected rows
            // have the same layout.
            holder.status.setVisibility(View.INVISIBLE);
        }

        GlideUtils.loadUserAvatar(holder.icon.getContext(), accountBean.getIcon(), holder.icon);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nick;
        TextView role;
        ImageView status,icon;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.nick = itemView.findViewById(R.id.tv_nick);
            this.role = itemView.findViewById(R.id.tv_role);
            this.icon = itemView.findViewById(R.id.iv_icon);
            this.status = itemView.findViewById(R.id.iv_status);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position. The listener is called on every tap,
            // so one must be set before rows can be clicked.
            mOnItemSelectedListener.onItemSelected(this.getAdapterPosition());
        }
    }
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

}
