/*
 * Item decoration for a two-column RecyclerView grid that spaces the items and paints the gaps in
 * one color. getItemOffsets picks each item's spacing by the parity of its layout position. onDraw
 * paints side strips and bottom strips by the parity of each child's index among attached
 * children. A gap of dividerHeight is split into two halves, one on each side of the column
 * boundary.
 */
package com.galverex.unicorn.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item分割线
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Context mContext;
    private Paint mColorPaint;

    /**
     * Height of the space below each item and total width of the gap between the columns, in
     * pixels.
     */
    private int mDividerHeight;

    public GridDividerItemDecoration(Context context, int dividerHeight, @ColorInt int dividerColor) {
        this.mContext = context;
        this.mDividerHeight = dividerHeight;
        this.mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mColorPaint.setColor(dividerColor);
        this.mColorPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The constructor always creates the paint, so the else branch is the one taken.
        if (mColorPaint == null) {
            outRect.set(0, 0, 0, 0);
        } else {
            // Even positions are the left column: with dividerHeight 10 they get 5 on the right
            // and 10 below, and odd positions get 5 on the left. The halves add up to a 10-pixel
            // gap between the columns. For an odd dividerHeight such as 5, integer division gives
            // 2 + 2 = 4.
            int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            if (itemPosition % 2 == 0) {
                //Indicator the offset of the item
                outRect.set(0, 0, mDividerHeight / 2, mDividerHeight);
            } else {
                //Indicator the offset of the item
                outRect.set(mDividerHeight / 2, 0, 0, mDividerHeight);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Parity comes from the child index, not the adapter position, so it matches the
            // column only when the first attached child is in the left column.
            if (i % 2 == 0) {
                drawRightLine(c, parent.getChildAt(i));
                drawBottomLine(c, parent.getChildAt(i));
            } else {
                drawLeftLine(c, parent.getChildAt(i));
                drawBottomLine(c, parent.getChildAt(i));
            }
        }
    }


    /**
     * Paints a half-width strip just left of the child's left margin; with left 100, no margin and
     * dividerHeight 10, it spans x 95 to 100.
     */
    private void drawLeftLine(Canvas canvas, View childView) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
        final int top = childView.getTop() - params.topMargin;
        final int bottom = childView.getBottom() + params.bottomMargin;
        final int right = childView.getLeft() - params.leftMargin;

        final int left = right - mDividerHeight / 2;
        if (mColorPaint != null) {
            canvas.drawRect(left, top, right, bottom, mColorPaint);
        }

    }

    /**
     * Mirror of drawLeftLine: with right 200, no margin and dividerHeight 10, it spans x 200 to
     * 205.
     */
    private void drawRightLine(Canvas canvas, View childView) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
        final int top = childView.getTop() - params.topMargin;
        final int bottom = childView.getBottom() + params.bottomMargin;
        final int left = childView.getRight() + params.rightMargin;

        final int right = left + mDividerHeight / 2;
        if (mColorPaint != null) {
            canvas.drawRect(left, top, right, bottom, mColorPaint);
        }

    }

    /**
     * The strip runs dividerHeight past both sides of the child so it also covers the corners
     * where the gaps cross. For a child from x 0 to 200 with bottom 300 and dividerHeight 10, it
     * covers x -10 to 210 and y 300 to 310.
     */
    private void drawBottomLine(Canvas canvas, View childView) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
        int reduceLeft = -mDividerHeight;
        int addRight = mDividerHeight;
        final int left = childView.getLeft() - params.leftMargin + reduceLeft;
        final int right = childView.getRight() + params.rightMargin + addRight ;
        final int top = childView.getBottom() + params.bottomMargin;
        final int bottom = top + mDividerHeight;
        if (mColorPaint != null) {
            canvas.drawRect(left, top, right, bottom, mColorPaint);
        }
    }


}
