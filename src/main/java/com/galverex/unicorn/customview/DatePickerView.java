package com.galverex.unicorn.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器（年、月）。
 * The wheel loops: the selected item always sits at the middle index of the list, and dragging
 * moves the list's last item to its head (drag down) or its head to its tail (drag up). So a list
 * that should open on a given value is rotated by the caller or by setSelected.
 */
public class DatePickerView extends View {

    /**
     * Distance between two rows, as a multiple of the smallest text size.
     */
    private static final float MARGIN_ALPHA = 2.8f;
    private static final long SETTLE_DURATION = 200;

    private List<String> mDataList = new ArrayList<>();
    /**
     * Index of the selected item; kept at the middle of the list once data is set.
     */
    private int mCurrentSelected;
    private Paint mPaint;

    private float mMaxTextSize;
    private float mMinTextSize;
    private float mMaxTextAlpha = 255;
    private float mMinTextAlpha = 100;
    private int mColorText = Color.parseColor("#333333");

    private int mViewHeight;
    private int mViewWidth;
    private float mLastDownY;
    /**
     * How far the rows are dragged from their resting place, in pixels (positive is downwards).
     */
    private float mMoveLen = 0;
    private boolean isInit = false;
    private OnSelectListener mSelectListener;
    private ValueAnimator mSettleAnimator;

    public DatePickerView(Context context) {
        super(context);
        init();
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mColorText);
    }

    public interface OnSelectListener {
        void onSelect(String text);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * The list is copied; the middle item becomes the selection.
     */
    public void setData(List<String> datas) {
        mDataList = datas == null ? new ArrayList<String>() : new ArrayList<>(datas);
        mCurrentSelected = mDataList.size() / 2;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * Selects the item at index selected of the list last given to setData, by rotating the list
     * until that item is in the middle. An index outside the list (e.g. -1 for a value that is
     * not in the list) is not an error: the list is still rotated and some item ends up selected.
     */
    public void setSelected(int selected) {
        if (mDataList.isEmpty()) {
            return;
        }
        mCurrentSelected = selected;
        int distance = mDataList.size() / 2 - mCurrentSelected;
        if (distance < 0) {
            for (int i = 0; i < -distance; i++) {
                moveHeadToTail();
                mCurrentSelected--;
            }
        } else if (distance > 0) {
            for (int i = 0; i < distance; i++) {
                moveTailToHead();
                mCurrentSelected++;
            }
        }
        invalidate();
    }

    /**
     * Stops a running settle animation and drops any half-finished drag. The data and the
     * selection stay.
     */
    public void clear() {
        if (mSettleAnimator != null) {
            mSettleAnimator.removeAllListeners();
            mSettleAnimator.cancel();
            mSettleAnimator = null;
        }
        mMoveLen = 0;
        invalidate();
    }

    private void moveHeadToTail() {
        String head = mDataList.get(0);
        mDataList.remove(0);
        mDataList.add(head);
    }

    private void moveTailToHead() {
        String tail = mDataList.get(mDataList.size() - 1);
        mDataList.remove(mDataList.size() - 1);
        mDataList.add(0, tail);
    }

    private void performSelect() {
        if (mSelectListener != null && !mDataList.isEmpty()) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewHeight = h;
        mViewWidth = w;
        // About five rows fit the height.
        mMaxTextSize = mViewHeight / 7.0f;
        mMinTextSize = mMaxTextSize / 2.2f;
        isInit = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInit && !mDataList.isEmpty()) {
            drawData(canvas);
        }
    }

    private void drawData(Canvas canvas) {
        // The selected row: the nearer the middle, the larger and more opaque.
        float scale = parabola(mViewHeight / 4.0f, mMoveLen);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
        float x = mViewWidth / 2.0f;
        float y = mViewHeight / 2.0f + mMoveLen;
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        float baseline = y - (fmi.bottom / 2.0f + fmi.top / 2.0f);
        canvas.drawText(mDataList.get(mCurrentSelected), x, baseline, mPaint);

        // 上方
        for (int i = 1; mCurrentSelected - i >= 0; i++) {
            drawOtherText(canvas, i, -1);
        }
        // 下方
        for (int i = 1; mCurrentSelected + i < mDataList.size(); i++) {
            drawOtherText(canvas, i, 1);
        }
    }

    /**
     * @param position 距离选中项的行数
     * @param type     1 画在下方，-1 画在上方
     */
    private void drawOtherText(Canvas canvas, int position, int type) {
        float d = MARGIN_ALPHA * mMinTextSize * position + type * mMoveLen;
        float scale = parabola(mViewHeight / 4.0f, d);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
        float y = mViewHeight / 2.0f + type * d;
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        float baseline = y - (fmi.bottom / 2.0f + fmi.top / 2.0f);
        canvas.drawText(mDataList.get(mCurrentSelected + type * position), mViewWidth / 2.0f, baseline, mPaint);
    }

    /**
     * 1 at x = 0, falling to 0 at x = ±zero and staying 0 beyond.
     */
    private float parabola(float zero, float x) {
        if (zero <= 0) {
            return 0;
        }
        float f = (float) (1 - Math.pow(x / zero, 2));
        return f < 0 ? 0 : f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mSettleAnimator != null) {
                    mSettleAnimator.removeAllListeners();
                    mSettleAnimator.cancel();
                    mSettleAnimator = null;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                doMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                doUp();
                break;
            default:
                break;
        }
        return true;
    }

    private void doMove(MotionEvent event) {
        mMoveLen += (event.getY() - mLastDownY);
        float rowHeight = MARGIN_ALPHA * mMinTextSize;
        if (rowHeight > 0) {
            // Past half a row, the next item becomes the middle one.
            while (mMoveLen > rowHeight / 2) {
                moveTailToHead();
                mMoveLen -= rowHeight;
            }
            while (mMoveLen < -rowHeight / 2) {
                moveHeadToTail();
                mMoveLen += rowHeight;
            }
        }
        mLastDownY = event.getY();
        invalidate();
    }

    /**
     * Lets the rows slide back to their resting place, then reports the selection.
     */
    private void doUp() {
        if (Math.abs(mMoveLen) < 0.0001f) {
            mMoveLen = 0;
            performSelect();
            return;
        }
        mSettleAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
        mSettleAnimator.setDuration(SETTLE_DURATION);
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSettleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mMoveLen = 0;
                mSettleAnimator = null;
                invalidate();
                performSelect();
            }
        });
        mSettleAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSettleAnimator != null) {
            mSettleAnimator.removeAllListeners();
            mSettleAnimator.cancel();
            mSettleAnimator = null;
        }
    }
}
