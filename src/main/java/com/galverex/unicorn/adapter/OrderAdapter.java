/*
 * Lists OrderBean orders, one item_order row each. Each row shows the title, pay amount, order
 * time, quantity, order number, status and optional close time, plus a source glyph chosen from
 * the order's origin and a product image. onBindViewHolder resets every state a recycled holder
 * may carry: close-time visibility, glyph font, status clickability and image. Only the status
 * text is wired for clicks. ViewHolder.onClick takes the order at the current adapter position and
 * hands it to the listener's onGoTaobao. The constructor's Context serves string resources, the
 * glyph font and Glide loads.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.customview.FontIconView;
import com.galverex.unicorn.global.GlideApp;
import com.galverex.unicorn.model.OrderBean;

import java.util.List;
import java.util.Locale;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    /**
     * The caller's list, kept by reference; both binding and status taps index into it.
     */
    private List<OrderBean> list;
    private OnItemClickListener mOnItemClickListener;
    private Context context;

    public OrderAdapter(List<OrderBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderBean info = list.get(position);

        holder.title.setText(info.getTitle());
        // %2.2f rounds to two decimals with a minimum width of two. A pay amount of 9.5 shows as
        // 实付：￥9.50. SIMPLIFIED_CHINESE fixes '.' as the decimal separator whatever the device
        // locale.
        holder.payAmount.setText(String.format(Locale.SIMPLIFIED_CHINESE, "实付：￥%2.2f", info.getPayAmount()));

        holder.time.setText(String.format("下单时间：%s", info.getOrderTime()));
        // A quantity of 3 shows as x3.
        holder.num.setText(String.format("x%s", info.getNum()));
        holder.orderNumber.setText(String.format("订单编号：%s", info.getOrderNumber()));
        holder.status.setText(info.getStatus());

        // isEmpty is true for null as well as "", so orders without a close time hide that line.
        // The else branch sets VISIBLE again because a recycled holder may have been hidden by an
        // earlier order.
        if (TextUtils.isEmpty(info.getCloseTime())) {
            holder.closeTime.setVisibility(View.GONE);
        } else {
            holder.closeTime.setVisibility(View.VISIBLE);
            holder.closeTime.setText(String.format("结算时间：%s", info.getCloseTime()));
        }

        // setTTFTaobao runs on every bind before the origin branches, so only the JDCOM and
        // fallback branches end up with setTTF applied, even in a recycled holder.
        holder.sourceIcon.setTTFTaobao(context);
        // Likewise a holder last used for a JDCOM or PinDuoDuo row must not stay non-clickable.
        holder.status.setClickable(true);

        //获取来源样式
        if ("TaoBao".equals(info.getOrigin())) {

            holder.sourceIcon.setText(context.getResources().getString(R.string.ic_taobao));
        } else if ("JDCOM".equals(info.getOrigin())) {

            holder.sourceIcon.setTTF(context);
            holder.sourceIcon.setText(context.getResources().getString(R.string.ic_jdcom));
            // A non-clickable status view no longer delivers taps to onClick, so JDCOM orders
            // never trigger onGoTaobao.
            holder.status.setClickable(false);
        } else if ("VIPCOM".equals(info.getOrigin())) {

            // VIPCOM orders reuse the same ic_taobao glyph as TaoBao orders.
            holder.sourceIcon.setText(context.getResources().getString(R.string.ic_taobao));
        } else if ("Tmall".equals(info.getOrigin())) {

            holder.sourceIcon.setText(context.getResources().getString(R.string.ic_tmall));
        } else {

            // Origins are matched exactly and case-sensitively. Any origin other than the four
            // named, null included, lands here, so it gets the ic_pdd glyph and a non-clickable
            // status.
            holder.sourceIcon.setTTF(context);
            holder.sourceIcon.setText(context.getResources().getString(R.string.ic_pdd));
            holder.status.setClickable(false);
        }
        // Set after the branches, so every origin shares the same glyph colour.
        holder.sourceIcon.setTextColor(Color.RED);

        //加载图片
        if (TextUtils.isEmpty(info.getPictureUrl())) {
            // Every bind starts an image load, from the launcher icon when there is no picture
            // URL, so a recycled row never keeps the previous order's image.
            GlideApp.with(context)
                    .load(R.mipmap.ic_launcher)
                    .into(holder.icon);
        } else {
            GlideApp.with(context)
                    .load(info.getPictureUrl())
                    .into(holder.icon);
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
         * The Icon.
         */
        ImageView icon;
        /**
         * The Price.
         */
        TextView price;
        /**
         * The Time.
         */
        TextView time;
        /**
         * The Num.
         */
        TextView num;
        /**
         * The Source icon.
         */
        FontIconView sourceIcon;
        /**
         * The Source name.
         */
        TextView sourceName;
        /**
         * The Order number.
         */
        TextView orderNumber;
        /**
         * The Status.
         */
        TextView status;
        /**
         * The Pay amount.
         */
        TextView payAmount;
        /**
         * The Close time.
         */
        TextView closeTime;

        private ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on each rebind.
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            price = itemView.findViewById(R.id.price);
            time = itemView.findViewById(R.id.time);
            num = itemView.findViewById(R.id.num);
            sourceIcon = itemView.findViewById(R.id.sourceIcon);
            sourceName = itemView.findViewById(R.id.sourceName);
            orderNumber = itemView.findViewById(R.id.tv_orderNumber);
            status = itemView.findViewById(R.id.tv_status);
            payAmount = itemView.findViewById(R.id.tv_payAmount);
            closeTime = itemView.findViewById(R.id.tv_close_time);

            //监听
            status.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The order is read from the list at the holder's current adapter position when the
            // tap happens; a tap while the list reloads (no position) is ignored.
            if (R.id.tv_status == id && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The bean passed is the list entry at the same index given as the position
                // argument.
                mOnItemClickListener.onGoTaobao(getAdapterPosition(), list.get(getAdapterPosition()));
            }
        }
    }

    /**
     * 点击事件监听器
     */
    public interface OnItemClickListener {
        /**
         * 跳转淘宝APP的监听
         *
         * @param position the position
         * @param info     the info
         */
        void onGoTaobao(int position, OrderBean info);
    }

    /**
     * Sets on item click listener.
     *
     * @param listener the listener
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        // Replaces any earlier listener; it is called only from status taps.
        this.mOnItemClickListener = listener;
    }
}
