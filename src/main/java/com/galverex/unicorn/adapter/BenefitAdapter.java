/*
 * Shows menu icons, each loaded from MenuBean.getIcon() into an ImageView whose width is fixed by
 * the constructor's width argument. updateData swaps the whole list, and a null list counts as
 * zero items. One view type, set through setItemViewType, applies to every position. Taps on an
 * icon report its adapter position to the listener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.global.GlideApp;
import com.galverex.unicorn.model.MenuBean;

import java.util.List;

/**
 * 首页图标按钮
 */
public class BenefitAdapter extends RecyclerView.Adapter<BenefitAdapter.ViewHolder> {

    public static final int NOMAL_TYPE = 0x1;
    public static final int SPECIAL_TYPE = 0x2;

    /**
     * A single type for the whole adapter; getItemViewType returns it for every position and
     * ignores the position.
     */
    private int itemViewType = NOMAL_TYPE;
    private int width;
    private List<MenuBean> list;
    private Context context;
    private OnItemSelectedListener mOnItemSelectedListener;


    public BenefitAdapter(List<MenuBean> list, Context context, int width) {
        this.list = list;
        this.context = context;
        this.width = width;
    }

    /**
     * Replaces the list reference rather than its contents and redraws every row. Passing null
     * leaves no rows.
     */
    public void updateData(List<MenuBean> cache) {
        clear();
        this.list = cache;
        notifyDataSetChanged();
    }

    /**
     * Only drops the reference. Rows already on screen do not change until a later
     * notifyDataSetChanged.
     */
    public void clear() {
        this.list = null;
    }

    public void setItemViewType(int type) {
        this.itemViewType = type;
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        //根据类型创建不同的视图
        if (viewType == NOMAL_TYPE) {
            //普通模式
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_img_menu, parent, false);
        } else {
            //普通模式
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_img_menu, parent, false);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows are only bound while getItemCount is above zero, so list is non-null here.
        GlideApp.with(context)
                .load(list.get(position).getIcon())
                .into(holder.img);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout layoutMenu;
        private TextView title;
        private ImageView imgTitle, img;

        private ViewHolder(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img);
            ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
            // Every holder gets the same width when it is created, so all icons share one width
            // whatever image is loaded.
            layoutParams.width = width;
            img.setLayoutParams(layoutParams);

            // The listener sits on the image only, so taps elsewhere in the row do nothing.
            img.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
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
