package com.galverex.unicorn.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项间距：每项下方留 space 像素，第一项上方也留 space，列表两端与各项之间的间距一致。
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    /**
     * @param space 间距（px）
     */
    public MyItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = 0;
        outRect.right = 0;
        outRect.bottom = space;
        // Only the first item gets a top gap; the others already have the previous item's bottom
        // gap above them.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? space : 0;
    }
}
