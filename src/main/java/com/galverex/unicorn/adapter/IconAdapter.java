/*
 * Shows a list of image URLs, each with a check circle, and tracks which images are chosen in
 * single-select or multi-select mode. The mode and the single choice live in static fields, so
 * every IconAdapter instance shares them, while multi-select state lives per instance in
 * mSelectedPositions. On each bind, setQrCodeData installs a tap listener on the image; the
 * listener updates the selection, asks RecyclerView to rebind, and then calls the listener set
 * through setOnItemClickListener. Callers switch modes with setType and read the multi-select
 * result with getSelectedItem.
 */
package com.galverex.unicorn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galverex.unicorn.R;

import java.util.ArrayList;
import java.util.List;

public class IconAdapter extends RecyclerView.Adapter {

    private static final String TAG = "IconAdapter";
    private List<String> imgList;
    private Context mContext;
    /**
     * Position chosen in single-select mode, with -1 meaning nothing chosen yet; being static, it
     * outlives any one adapter and is shared between instances.
     */
    private static int index = -1;

    private boolean isCheck = false;

    /**
     * Overwritten on every bind, so it holds whichever holder was bound most recently.
     */
    private ImgViewHolder imageViewHolder;

    /**
     * Binding and taps take the single-select path only for the exact value "one"; any other
     * value, including "more", uses the multi-select path.
     */
    private static String type = "one";//默认单选
    /**
     * Multi-select state keyed by position; keys never put read as false, so a new adapter starts
     * with nothing checked here.
     */
    private SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
    private boolean mIsSelectable = false;


    public IconAdapter(Context context, List<String> imgList) {
        this.mContext = context;
        this.imgList = imgList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_img, parent, false);
        return new ImgViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //根据当前的 position 设置相关的参数
        imageViewHolder = (ImgViewHolder) holder;
        // Starts the image load and replaces the tap listener for this position before the checked
        // state is set below.
        imageViewHolder.setQrCodeData(mContext, imgList, position);

        if (type.equals("one")) {//单选
            // The circle is set in both branches because a recycled holder keeps the checked state
            // of the row it showed before.
            if (index != position) {
                imageViewHolder.iv_circle.setChecked(false);
            } else {
                imageViewHolder.iv_circle.setChecked(true);
            }
        } else {//多选
            imageViewHolder.iv_circle.setChecked(isItemChecked(position));
        }

        Log.d(TAG, "onBindViewHolder: more" + isItemChecked(position));

    }

    private void setItemChecked(int position, boolean isChecked) {
        mSelectedPositions.put(position, isChecked);
    }

    private boolean isItemChecked(int position) {
        // SparseBooleanArray.get returns false for a position that was never put.
        return mSelectedPositions.get(position);
    }

    /**
     * Walks positions 0 to size-1 and keeps the URLs whose entry is true, in list order; for
     * example, entries {0:true, 1:false, 2:true} over three URLs return the first and third. Only
     * mSelectedPositions is read, not the single-select index.
     */
    public ArrayList<String> getSelectedItem(){
        ArrayList<String> selectList = new ArrayList<>();
        for (int i=0; i< imgList.size(); i++) {
            if (isItemChecked(i)) {  // Call the method created above
                selectList.add(imgList.get(i));
            }
        }
        return selectList;
    }


    @Override
    public int getItemCount() {
        return imgList.size();
    }

    class ImgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iv_icon;
        CheckBox iv_circle,checkBox;
        private Bitmap mGoodsBitmap;
        String imgurl;
        Context mContext;


        public ImgViewHolder(View itemView) {
            super(itemView);
            //这里需要的是整个 item 的布局
            this.iv_icon = itemView.findViewById(R.id.iv_icon);
            this.iv_circle = itemView.findViewById(R.id.iv_circle_icon);
            this.checkBox = itemView.findViewById(R.id.checkbox);

            //itemView 的点击事件
            itemView.setOnClickListener(this);
        }

        /**
         * One target per holder, created along with it; when Glide delivers the bitmap, it is kept
         * in mGoodsBitmap and shown in iv_icon.
         */
        private SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                mGoodsBitmap = resource;
                iv_icon.setImageBitmap(mGoodsBitmap);
                Log.d(TAG, "onResourceReady: 111");
            }
        };

        private void setQrCodeData(Context context, List<String> imgList, int position) {
            // Loads the URL at this position as a Bitmap into the holder's own target rather than
            // straight into the view.
            Glide.with(context).asBitmap().load(imgList.get(position)).into(simpleTarget);

            // A new listener is set on each bind and captures the bound position, so a tap reports
            // the position this holder was last bound to.
            iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type.equals("one")) {//点击效果单选
                        // Tapping the image that is already chosen changes nothing, so in
                        // single-select mode a tap cannot clear the choice.
                        if (index != position) {
                            iv_circle.setChecked(true);
                            // With no earlier choice (-1), only this circle is checked directly.
                            // Otherwise the notify calls request a rebind, which runs on a later
                            // layout pass after index is updated below. For example, with index 2
                            // and a tap on 5, the rebind unchecks row 2 and keeps row 5 checked.
                            if (index != -1) {
                                notifyItemChanged(position, 0);
                                notifyDataSetChanged();
                            }
                            index = position;
                        }
                    } else {//点击效果多选
                        Log.d(TAG, "onItemClick: 1" + isItemChecked(position) + position);
                        // Toggles this position's entry, for example position 3 going from true to
                        // false, and then rebinds every row so the circles match the array.
                        if (isItemChecked(position)) {//当前已勾选
                            setItemChecked(position, false);//进行取消勾选
                        } else {
                            setItemChecked(position, true);
                        }
                        Log.d(TAG, "onItemClick: 2" + isItemChecked(position) + position);
                        notifyDataSetChanged();
                    }
                    Log.d(TAG, "onItemClick: 3" + type);

                    // Called in both modes after any selection change, and also when a
                    // single-select tap hits the current choice.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }

                }
            });
        }

        /**
         * A tap elsewhere on the row does nothing; selection changes only through the listener on
         * iv_icon.
         */
        @Override
        public void onClick(View v) {
            // 点击由 iv_icon 的监听处理
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Switching to "more" marks every current position checked, so all images start selected; any
     * other value resets the single choice to position 0. Nothing is rebound here, so the caller
     * must notify the adapter before visible rows show the change.
     */
    public void setType(String newType) {
        Log.d(TAG, "setType: ");
        type = newType;
        if (type.equals("more")) {//切换为多选时 默认全部勾选
            for (int i = 0; i < imgList.size(); i++) {
                setItemChecked(i, true);
            }
        } else {//切换为单选时 默认选择第一张
            index = 0;
        }
    }

    public String getType() {
        return type;
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Passing null only turns off the callback; taps still update the selection.
     */
    public void setOnItemClickListener(@Nullable IconAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
