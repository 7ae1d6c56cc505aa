/*
 * Shows deposit records in a RecyclerView, one inflated row per list entry with its type, amount
 * and status name. The adapter reads the list it was given by reference, so the caller changes
 * rows by editing that list and notifying the adapter. A row tap goes through the holder's click
 * handler to the optional listener, which receives the row's current adapter position.
 */
package com.galverex.unicorn.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.DepositBean;

import java.util.List;
import java.util.Locale;

public class DepositAdapter extends RecyclerView.Adapter<DepositAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor; every bind reads rows from it, and its size is the
     * item count.
     */
    private List<DepositBean> list;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemSelected(int pos);
    }

    public DepositAdapter(List<DepositBean> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deposit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DepositBean bean = list.get(position);
        holder.title.setText(bean.getType());
        // Uses a fixed locale and two decimals, so 12.5 shows as ¥12.50 whatever the device locale
        // is.
        holder.amount.setText(String.format(Locale.SIMPLIFIED_CHINESE, "¥%2.2f", bean.getAmount()));
        holder.status.setText(bean.getStatusName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView amount;
        TextView status;

        private ViewHolder(View itemView) {
            super(itemView);
            // Makes the whole row clickable; the holder itself receives the click and forwards it.
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
            amount = itemView.findViewById(R.id.tv_amount);
            status = itemView.findViewById(R.id.tv_status);
        }

        @Override
        public void onClick(View v) {
            // Ignored with no listener set, or while the row has no position (NO_POSITION, -1,
            // while it is being removed or the list reloads).
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemSelected(getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
