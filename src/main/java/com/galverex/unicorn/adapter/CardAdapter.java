/*
 * Feeds a RecyclerView gallery with one card per image entry of a ShareImgBean, loading each
 * entry's backurl into the card ImageView through GlideUtils. The item count and the binding both
 * read the list through getImgUrls, so a null bean or a null list gives zero cards.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.model.ShareImgBean;
import com.galverex.unicorn.util.GlideUtils;

import java.util.Collections;
import java.util.List;

/**
 * 分享页的卡片画廊：每张卡片是一张邀请海报背景图（ImgUrlsBean.backurl）。
 * The bean is kept by reference, so its card list must not change while it is shown.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    private Context mContext;
    private ShareImgBean mShareImgBean;
    /**
     * 卡片类型，0 为邀请海报（目前只有这一种）
     */
    private int type;

    public CardAdapter(Context context, ShareImgBean shareImgBean, int type) {
        this.mContext = context;
        this.mShareImgBean = shareImgBean;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes the same list getItemCount measured, e.g. three entries give positions
        // 0 to 2.
        ShareImgBean.ImgUrlsBean bean = getImgUrls().get(position);
        GlideUtils.load(mContext, bean.getBackurl(), holder.card);
    }

    @Override
    public int getItemCount() {
        return getImgUrls().size();
    }

    /**
     * A missing bean or card list counts as no cards.
     */
    private List<ShareImgBean.ImgUrlsBean> getImgUrls() {
        if (mShareImgBean == null || mShareImgBean.getImgUrls() == null) {
            // An empty list makes the count 0, so onBindViewHolder is never called.
            return Collections.emptyList();
        }
        return mShareImgBean.getImgUrls();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView card;

        private ViewHolder(View itemView) {
            super(itemView);
            // The holder caches the card view so binding skips the lookup.
            card = itemView.findViewById(R.id.iv_card);
        }
    }
}
