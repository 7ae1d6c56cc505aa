/*
 * Lists team members as item_business_team rows with nick, name, time and avatar, plus two count
 * lines. The wording of those lines depends on the agentType fixed at construction. Avatars come
 * from photoUrl through GlideApp, with a default picture as fallback. A tap hands the row's
 * BusinessTeamBean, not its position, to the listener. The list is held by reference, so callers
 * change it and notify the adapter.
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
import com.galverex.unicorn.global.GlideApp;
import com.galverex.unicorn.model.BusinessTeamBean;

import java.util.List;

public class BusinessTeamAdapter extends RecyclerView.Adapter<BusinessTeamAdapter.ViewHolder> {

    private List<BusinessTeamBean> list;
    /**
     * Chooses the count labels: 0 shows agent and vacancy counts, 1 shows partner and valid-member
     * counts, and 2 shows only the valid-member count. Any other value sets neither line, so both
     * keep the layout's own text.
     */
    private int agentType;
    private OnItemClickListener mOnItemClickListener;

    public BusinessTeamAdapter(List<BusinessTeamBean> list,int agentType) {
        this.list = list;
        this.agentType = agentType;
    }

    @Override
    public BusinessTeamAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_team, parent, false);
        return new BusinessTeamAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BusinessTeamAdapter.ViewHolder holder, int position) {

        BusinessTeamBean businessTeamBean = list.get(position);
        holder.nick.setText(businessTeamBean.getNick());
        holder.role.setText(businessTeamBean.getName());
        holder.time.setText(businessTeamBean.getTime());

        // TextUtils.isEmpty treats null and "" alike, and either one sets the default image at
        // once. A URL that fails to load falls back to the same image through error(). Both
        // branches replace whatever a recycled holder was showing.
        if(!TextUtils.isEmpty(businessTeamBean.getPhotoUrl())){
            GlideApp.with(holder.itemView)
                    .load(businessTeamBean.getPhotoUrl())
                    .error(R.mipmap.ic_user_default)
                    .into(holder.icon);
        }else{
            holder.icon.setImageResource(R.mipmap.ic_user_default);
        }
        // Example: agentType 1 with a partner count of 3 gives num1 "合伙人：3". %s formats whatever
        // type the getters return, and a null prints as "null".
        if(0 == agentType){
            holder.num1.setText(String.format("代理：%s", businessTeamBean.getAgentNum()));
            holder.num2.setText(String.format("空缺：%s",businessTeamBean.getVacancyNum()));
        }else if(1 == agentType){
            holder.num1.setText(String.format("合伙人：%s", businessTeamBean.getPartnerNum()));
            holder.num2.setText(String.format("有效会员：%s",businessTeamBean.getMemberNum()));
        }else if(2 == agentType){
            // Type 2 blanks the first line so it shows nothing instead of the layout's text.
            holder.num1.setText("");
            holder.num2.setText(String.format("有效会员：%s",businessTeamBean.getMemberNum()));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nick;
        TextView role;
        TextView time;
        TextView num1,num2;
        ImageView icon;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.nick = itemView.findViewById(R.id.tv_nick);
            this.role = itemView.findViewById(R.id.tv_role);
            this.icon = itemView.findViewById(R.id.iv_icon);
            this.time = itemView.findViewById(R.id.tv_time);
            this.num1 = itemView.findViewById(R.id.tv_num1);
            this.num2 = itemView.findViewById(R.id.tv_num2);
        }

        @Override
        public void onClick(View view) {
            // Looks up the bean by the holder's current adapter position, so the callback gets the
            // bean of the row that was tapped even after earlier rows moved. A tap while the list
            // reloads (no position) is ignored.
            if (this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(list.get(this.getAdapterPosition()));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BusinessTeamBean teamBean);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
