/*
 * Clips the image view's drawing to a rounded rectangle. init converts the default radius from dp
 * to pixels at construction, and setRadius replaces it with a pixel value and redraws. onDraw
 * rebuilds the clip path from the view's current size on every draw.
 */
package com.galverex.unicorn.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆角图片：按 mRadius 裁出圆角后再画图片（分享海报的商品图）。
 */
public class RoundImageView extends AppCompatImageView {

    /**
     * Corner radius in dp.
     */
    private static final float DEFAULT_RADIUS_DP = 8;

    private float mRadius;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // For example, on a density-3 screen 8 dp becomes 24 px.
        mRadius = DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    /**
     * @param radius 圆角半径（px）
     */
    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip also applies when the view is drawn into a bitmap for the share poster.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // Restoring to this saved count undoes exactly this clip, so anything drawn after the
        // image is not clipped.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
