/*
 * Renders shared-item posts in a RecyclerView; each row shows content text, a commission figure, a
 * share count, an image grid and an icon chosen from the item's origin code. The adapter hands its
 * context and list to the holder's setData, which does all the binding. Only the share button
 * reports clicks, through a listener kept in a static field and so shared by every instance of
 * this adapter. After clear() empties the list and drops the listener and context, the item count
 * is 0.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.galverex.unicorn.R;
import com.galverex.unicorn.model.ShareTopBean;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ExtensionAdapter extends RecyclerView.Adapter {

    /**
     * Origin codes that each bean's origin is compared against to choose the row icon; the static
     * block sets them once.
     */
    private static String origin_taobao;
    private static String origin_tmall;
    private static String origin_pdd;
    private static String origin_jdcom;

    static {
        origin_taobao = "TaoBao";
        origin_tmall = "Tmall";
        origin_jdcom = "JDCOM";
        origin_pdd = "Pdd";
    }

    private List<ShareTopBean.DataBean> list;
    private Context mContext;
    /**
     * Holds the holder most recently bound and is overwritten on every bind.
     */
    private ViewHolder viewHolder;
    /**
     * Static, so setting a listener on one adapter replaces it for all instances, and clear() on
     * any instance removes it for all.
     */
    private static OnItemShareClickListener mOnItemClickListener;

    public ExtensionAdapter(Context context, List<ShareTopBean.DataBean> list) {
        mContext = context;
        this.list = list;
    }

    // 点击接口
    public interface OnItemShareClickListener {
        void onItemClick(View view, int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_share, parent, false);
        return new ViewHolder(root);
    }

    /**
     * 销毁、清空
     */
    public void clear() {
        // Clears the same list object the caller passed in, not a copy; no notify call follows, so
        // the caller has to refresh the view.
        list.clear();
        mOnItemClickListener = null;
        mContext = null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        viewHolder = (ViewHolder) holder;
        viewHolder.setData(mContext, list, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return list != null ? list.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView circle_icon;
        TextView tvNumber;
        TextView tvMoney;
        ExpandableTextView expandTextView;
        NineGridView nineGridView;
        ImageView ivIcon;
        Button btnShare;

        public ViewHolder(View itemView) {
            super(itemView);
            circle_icon = itemView.findViewById(R.id.circle_icon);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvMoney = itemView.findViewById(R.id.tv_money);
            expandTextView = itemView.findViewById(R.id.expand_text_view);
            nineGridView = itemView.findViewById(R.id.ninegridview);
            ivIcon = itemView.findViewById(R.id.iv_type_icon);
            btnShare = itemView.findViewById(R.id.btn_share);
        }

        public void setData(Context context, List<ShareTopBean.DataBean> list, final int position) {
            ShareTopBean.DataBean bean = list.get(position);
            expandTextView.setText(bean.getContent());
            tvMoney.setText("¥" + bean.getCommission());
            tvNumber.setText(String.valueOf(bean.getShareamount()));

            String origin = bean.getOrigin();

            // Each picture URL serves as both thumbnail and full image; a null picture list gives
            // an empty grid.
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            List<String> imageDetails = bean.getPictureurl();
            if (imageDetails != null) {
                for (String imageDetail: imageDetails) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(imageDetail);
                    info.setBigImageUrl(imageDetail);
                    imageInfo.add(info);
                }
            }
            nineGridView.setAdapter(new NineGridViewClickAdapter(context, imageInfo));

            // Three origin codes map to their own icons; any other value, not just the fourth
            // code, falls through to the last icon.
            if (origin.equals(origin_taobao)) {
                ivIcon.setImageResource(R.mipmap.ic_taobao);
            } else if (origin.equals(origin_jdcom)) {
                ivIcon.setImageResource(R.mipmap.icon_clip_jdcom);
            } else if (origin.equals(origin_tmall)) {
                ivIcon.setImageResource(R.mipmap.goods_type_tmall);
            } else {  // PDD
                ivIcon.setImageResource(R.mipmap.icon_clip_pdd);
            }

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Reports the position captured when the row was bound, not the holder's
                        // current adapter position.
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    public void setOnItemShareClickListener(@Nullable OnItemShareClickListener listener) {
        mOnItemClickListener = listener;
    }
}
