/*
 * Draws a line between the items of a linear RecyclerView in two steps: getItemOffsets reserves
 * mDividerHeight pixels after each item, and onDraw paints a line into that gap for each attached
 * child. The line is drawn with either the theme drawable mDivider or the solid mPaint, chosen
 * once in a constructor, and drawLine tries the drawable first. setOrientation must run before the
 * theme size is read, because orientation decides whether the drawable's height or its width gives
 * the thickness.
 */
package com.galverex.unicorn.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分割线。orientation 取 LinearLayoutManager 的常量：HORIZONTAL (0) 在行与行之间画横线，
 * 用于竖向列表；VERTICAL (1) 在列与列之间画竖线，用于横向列表。
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    /**
     * This array has a single attribute, so the divider drawable is read from index 0 of the
     * styled attributes.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Used when no theme divider can be drawn, and always for the 4-argument form.
     */
    private Paint mPaint;
    private Drawable mDivider;
    /**
     * Line thickness in pixels.
     */
    private int mDividerHeight = 1;
    private int mOrientation;

    /**
     * Draws the theme's listDivider. When the theme has none, or it has no intrinsic size, a 1px
     * light grey line is drawn instead.
     *
     * @param orientation LinearLayoutManager.HORIZONTAL or LinearLayoutManager.VERTICAL
     */
    public RecyclerViewDivider(Context context, int orientation) {
        // This is set first because the size check below reads mOrientation.
        setOrientation(orientation);
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        Drawable divider = a.getDrawable(0);
        // The TypedArray is recycled as soon as the drawable has been read out of it.
        a.recycle();
        // Row dividers take the drawable's height and column dividers take its width. Using -1 for
        // a missing drawable lets one size > 0 test cover both a missing drawable and a drawable
        // with no size.
        int size = divider == null ? -1 : (mOrientation == LinearLayoutManager.HORIZONTAL
                ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth());
        if (size > 0) {
            mDivider = divider;
            mDividerHeight = size;
        } else {
            // mDivider stays null on this branch, so drawLine falls through to the paint.
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(Color.parseColor("#E5E5E5"));
            mPaint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * @param orientation   LinearLayoutManager.HORIZONTAL or LinearLayoutManager.VERTICAL
     * @param dividerHeight 分割线宽度（px）
     * @param dividerColor  分割线颜色
     */
    public RecyclerViewDivider(Context context, int orientation, int dividerHeight, @ColorInt int dividerColor) {
        setOrientation(orientation);
        // The same value sets both the reserved gap and the line's thickness, so offsets and
        // drawing stay in step.
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void setOrientation(int orientation) {
        // Any other value fails here at construction, not later when drawing.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("orientation must be HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    /**
     * Every item gets the line's thickness below it (HORIZONTAL) or to its right (VERTICAL).
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // Only a bottom inset is set, and drawHorizontal puts each line in that gap, starting
            // at the child's bottom.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    // 在每一行下方画横线
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Every row's line spans the parent's width inside its padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the rounded translation makes the line follow an item while it animates. For
            // example, bottom 200, margin 8 and translationY 3.6 give top 212, and with thickness
            // 1 the bottom is 213.
            final int top = child.getBottom() + layoutParams.bottomMargin + Math.round(child.getTranslationY());
            final int bottom = top + mDividerHeight;
            drawLine(canvas, left, top, right, bottom);
        }
    }

    // 在每一列右侧画竖线
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Columns use the same rule along x. For example, right 300, margin 0 and translationX
            // -2.4 give left 298 and right 298 + mDividerHeight.
            final int left = child.getRight() + layoutParams.rightMargin + Math.round(child.getTranslationX());
            final int right = left + mDividerHeight;
            drawLine(canvas, left, top, right, bottom);
        }
    }

    private void drawLine(Canvas canvas, int left, int top, int right, int bottom) {
        // Each constructor sets exactly one of mDivider and mPaint, so exactly one of these
        // branches draws.
        if (mDivider != null) {
            // One drawable is shared by every line, so its bounds are reset before each draw.
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        } else if (mPaint != null) {
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
