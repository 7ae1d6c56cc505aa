/*
 * Renders a product description as a vertical list in which each GoodsDescBean row shows its
 * image, its text, or both, hiding whichever part is empty. Images are loaded by URL through
 * GlideUtils into the row's ImageView, and text is set directly.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.GoodsDescBean;
import com.galverex.unicorn.util.GlideUtils;

import java.util.List;

/**
 * 商品详情图文：每一项是一张整宽图片或一段文字，空的那一部分隐藏。
 */
public class GoodsDescAdapter extends RecyclerView.Adapter<GoodsDescAdapter.ViewHolder> {

    private Context mContext;
    private List<GoodsDescBean> list;

    public GoodsDescAdapter(Context context, List<GoodsDescBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_desc, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // TextUtils.isEmpty treats both null and "" as missing.
        GoodsDescBean bean = list.get(position);
        // Both parts set their visibility on every bind, so a recycled holder never keeps the
        // previous row's image or text.
        if (TextUtils.isEmpty(bean.getImageUrl())) {
            holder.image.setVisibility(View.GONE);
            // Removing the drawable as well means the hidden view holds no image from an earlier
            // bind.
            holder.image.setImageDrawable(null);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // When an item has both an image URL and text, both parts are shown.
            GlideUtils.load(mContext, bean.getImageUrl(), holder.image);
        }
        if (TextUtils.isEmpty(bean.getTxt())) {
            holder.text.setVisibility(View.GONE);
        } else {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(bean.getTxt());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no items.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text;

        private ViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused on every bind.
            image = itemView.findViewById(R.id.iv_desc);
            text = itemView.findViewById(R.id.tv_desc);
        }
    }
}
