/*
 * Shows a list of member records, one row each with name, avatar, time, remark, role label and six
 * counts, and lets the user edit a row's remark. A tap on the remark text opens an input dialog;
 * confirming sends the new remark to the server, and a successful reply writes it into the list
 * and rebinds that row. The tapped position, account and entered text are kept in fields between
 * the tap, the dialog and the asynchronous reply. Taps elsewhere on a row go to an optional
 * OnItemClickListener.
 */
package com.galverex.unicorn.adapter.home;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.dialog.SingleInputDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.MemberBean;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.GlideUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberAdapters extends RecyclerView.Adapter<MemberAdapters.ViewHolder> {

    private List<MemberBean> list;
    /**
     * Optional; row taps are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;
    private int type = 0;
    private Activity activity;
    SingleInputDialog dialog;
    /**
     * Set by a remark tap and by dialog confirm, and read when the reply arrives; a newer tap
     * before that reply replaces them, so the reply updates the newest selected row.
     */
    private String remark, account;
    private int select;

    public MemberAdapters(List<MemberBean> list, int type, Activity activity) {
        this.list = list;
        this.type = type;
        this.activity = activity;
    }

    @Override
    public MemberAdapters.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_s, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberAdapters.ViewHolder holder, int position) {

        final MemberBean bean = list.get(position);
        // The nick is shown when set, otherwise the title.
        if (TextUtils.isEmpty(bean.getNick())) {
            holder.title.setText(bean.getTitle());
        } else {
            holder.title.setText(bean.getNick());
        }
        holder.time.setText(bean.getTime());
        // The heart icon shows only when getParentState() is false.
        if (bean.getParentState()) {
            holder.heart.setVisibility(View.GONE);
        } else {
            holder.heart.setVisibility(View.VISIBLE);
        }
        holder.remarks.setText(bean.getRemark());

        // replace removes every ".0" in the count text, so "12.0" shows as "12"; each count getter
        // must return non-null or replace throws.
        holder.tv_MemberCount.setText(String.format("注册会员   %s", bean.getMemberCount().replace(".0", "")));
        holder.tv_SeniorMemberCount.setText(String.format("超级会员   %s", bean.getSeniorMemberCount().replace(".0", "")));
        holder.tv_ProviderCount.setText(String.format("服务商   %s", bean.getProviderCount().replace(".0", "")));
        holder.tv_ValidMemberCount.setText(String.format("有效会员   %s", bean.getValidMemberCount().replace(".0", "")));
        holder.tv_WeekMemberCount.setText(String.format("本周新增   %s", bean.getWeekMemberCount().replace(".0", "")));
        holder.tv_OperatorCount.setText(String.format("运营商   %s", bean.getOperatorCount().replace(".0", "")));

        // Both counts are hidden first on every bind so a recycled row does not keep the
        // visibility of a previous role; the switch below reveals them per role.
        holder.tv_ProviderCount.setVisibility(View.INVISIBLE);
        holder.tv_OperatorCount.setVisibility(View.INVISIBLE);

        // Role must be non-null, since switching on a null String throws NullPointerException.
        // Unlisted roles show no role label and keep both counts hidden.
        switch (bean.getRole()) {
            case "Provider":
                holder.type.setText("服务商");
                holder.tv_ProviderCount.setVisibility(View.VISIBLE);
                holder.tv_OperatorCount.setVisibility(View.VISIBLE);
                break;
            case "SeniorProvider":
                holder.type.setText("超级服务商");
                holder.tv_OperatorCount.setVisibility(View.VISIBLE);
                break;
            case "Operator":
                holder.type.setText("运营商");
                holder.tv_OperatorCount.setVisibility(View.VISIBLE);
                break;
            case "SeniorOperator":
                holder.type.setText("运营中心");
                break;
            default:
                holder.type.setText("");
                break;
        }

        GlideUtils.loadUserAvatar(holder.icon.getContext(), bean.getPhoto(), holder.icon);

        // The row position at bind time is stored as the tag and read back on click.
        holder.remarks.setTag(position);
        holder.remarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = (int) view.getTag();

                // The account sent to the server is the title, even when a nick is displayed.
                account = list.get(select).getTitle();
                showNickNameDialog();
            }
        });


    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOItemClickListener(@Nullable OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, MemberBean bean);
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, time, type, remarks;
        ImageView icon, heart;
        TextView tv_MemberCount;
        TextView tv_SeniorMemberCount;
        TextView tv_ProviderCount;
        TextView tv_ValidMemberCount;
        TextView tv_WeekMemberCount;
        TextView tv_OperatorCount;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            icon = itemView.findViewById(R.id.iv_icon);
            type = itemView.findViewById(R.id.tv_type);
            heart = itemView.findViewById(R.id.iv_heart);
            remarks = itemView.findViewById(R.id.tv_remarks);
            tv_MemberCount = itemView.findViewById(R.id.tv_MemberCount);
            tv_SeniorMemberCount = itemView.findViewById(R.id.tv_SeniorMemberCount);
            tv_ProviderCount = itemView.findViewById(R.id.tv_ProviderCount);
            tv_ValidMemberCount = itemView.findViewById(R.id.tv_ValidMemberCount);
            tv_WeekMemberCount = itemView.findViewById(R.id.tv_WeekMemberCount);
            tv_OperatorCount = itemView.findViewById(R.id.tv_OperatorCount);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while a row is being removed or before layout, so such taps are
            // dropped.
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(getAdapterPosition(), list.get(getAdapterPosition()));
            }
        }

    }

    /**
     * The dialog is kept in a field so the reply can dismiss it. SingleInputDialog already closes
     * itself on confirm, so that dismiss is a harmless repeat; after a failure the user reopens it.
     */
    private void showNickNameDialog() {
        dialog = SingleInputDialog.newInstance("修改备注", "请输入备注");
        dialog.show(activity.getFragmentManager(), "SingleInputDialog");
        dialog.setOnClickListener(new SingleInputDialog.OnConfirmListener() {
            @Override
            public void OnConfirmClick(View view, String text) {
                remark = text;
                reviseRemarks(text, account);
            }
        });
    }


    /**
     * Sends a RemarkUpdate request with the session, remark and account through Retrofit's
     * enqueue; the callbacks run later, so select and remark are read from the fields at that
     * time.
     */
    private void reviseRemarks(String remark, String account) {
        final ParameterFactory parameterFactory = new ParameterFactory(User.session, "RemarkUpdate");
        parameterFactory.putParam("remark", remark);
        parameterFactory.putParam("account", account);
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    // A non-2xx HTTP response shows a network toast and leaves the list unchanged.
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    resultJson.getDataJson();
                    if (resultJson.isSuccess()) {
                        // The field remark, not the parameter, is written into the selected row;
                        // both hold the same text unless another confirm came in between.
                        // notifyItemChanged then rebinds only that row.
                        list.get(select).setRemark(MemberAdapters.this.remark);
                        ToastUtils.showCenter("修改备注成功");
                        notifyItemChanged(select);
                        dialog.dismiss();
                    } else {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply, such as a null body, ends in a
                    // generic toast instead of a crash.
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                // Transport failures such as no connection or a timeout show the same toast as a
                // bad HTTP status.
                ToastUtils.showCenter("网络异常，请重试");
            }

        });
    }


}
