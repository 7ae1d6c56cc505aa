/*
 * Fills the top of the view with one colour and ends it in a downward curve along the bottom. The
 * paint starts with a fixed default colour. setColor replaces that colour from a colour string and
 * redraws, and leaves it as it is for strings it cannot use. onDraw rebuilds the outline from the
 * current width and height on every draw, so the shape follows size changes without extra state.
 */
package com.galverex.unicorn.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 弧形背景：填满整个宽度，底边是一条向下凸出的弧线。分享页用它做卡片后面的背景色。
 */
public class ArcView extends View {

    /**
     * Parsed once when the class loads; the view keeps this colour until setColor gets a string it
     * can parse.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#FF4E3A");

    private Paint mPaint;
    private Path mPath;

    public ArcView(Context context) {
        super(context);
        init();
    }

    public ArcView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(DEFAULT_COLOR);
        mPath = new Path();
    }

    /**
     * 设置背景颜色
     *
     * @param color 服务端下发的颜色，如 "#RRGGBB"。null、空串或无法解析时保持当前颜色不变
     */
    public void setColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        String value = color.trim();
        // Values without '#' are accepted: "ff4e3a" becomes "#ff4e3a" before parsing.
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            mPaint.setColor(Color.parseColor(value));
        } catch (IllegalArgumentException e) {
            // Unknown colour strings keep the previous colour.
            return;
        }
        // Only a successful parse reaches this line, so a bad string causes no redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The straight sides end a fifth of the height above the bottom; the curve's lowest point
        // touches the bottom edge in the middle.
        float arcHeight = height / 5f;
        // The one Path is reused on every draw; reset drops the previous outline, otherwise each
        // frame would add another shape to it.
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(0, height - arcHeight);
        // For a height of 500, arcHeight is 100, the sides end at y 400 and the control point is
        // at y 600; the curve's midpoint is 0.25·400 + 0.5·600 + 0.25·400 = 500.
        mPath.quadTo(width / 2f, height + arcHeight, width, height - arcHeight);
        mPath.lineTo(width, 0);
        // close draws the top edge back to (0, 0), so the filled area is the whole region above
        // the curve.
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
