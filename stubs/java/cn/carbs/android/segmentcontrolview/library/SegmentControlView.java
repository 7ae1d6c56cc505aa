/*
 * Stand-in for SegmentControlView (cn.carbs.android:SegmentControlView), not served by Maven
 * Central: a row of text segments in a rounded frame, one of them selected (filled). A tap on
 * another segment selects it and reports its index to the OnSegmentChangedListener;
 * setSelectedIndex selects without reporting. The library's slide animation (and so the colour
 * gradient that setGradient turns on during it) and its XML attributes are not included.
 */
package cn.carbs.android.segmentcontrolview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * onMeasure gives every segment the widest text's width plus 24dp, and onDraw splits the padded
 * width evenly among the texts, filling the selected segment and drawing its text white and the
 * others in SELECTED_COLOR. onTouchEvent maps an ACTION_UP inside the view to the index x divided
 * by the segment width, so with a padded width of 300px and three texts a lift at x = 210 selects
 * 2. The colour, the 4dp corners and the 14sp text are fixed here. setTexts keeps the selection
 * unless it falls past the new end, when it goes back to 0.
 */
public class SegmentControlView extends View {

    private static final int SELECTED_COLOR = 0xFFFF5A3C;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float corner;

    private String[] texts = new String[0];
    private int selectedIndex;
    private boolean gradient;
    private OnSegmentChangedListener listener;

    public SegmentControlView(Context context) {
        this(context, null);
    }

    public SegmentControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        corner = dp(4);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dp(1));
        framePaint.setColor(SELECTED_COLOR);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(SELECTED_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    public void setTexts(String[] texts) {
        this.texts = texts == null ? new String[0] : texts;
        if (selectedIndex >= this.texts.length) {
            selectedIndex = 0;
        }
        requestLayout();
        invalidate();
    }

    /** Kept for the library's API: the colour gradient belongs to the slide animation, which is not included. */
    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex >= 0 && selectedIndex < texts.length) {
            this.selectedIndex = selectedIndex;
            invalidate();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String text : texts) {
            widest = Math.max(widest, textPaint.measureText(text == null ? "" : text));
        }
        int segment = (int) (widest + dp(24));
        int width = getPaddingLeft() + getPaddingRight() + segment * Math.max(1, texts.length);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int height = (int) (fm.descent - fm.ascent + dp(12)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (texts.length == 0) {
            return;
        }
        float half = framePaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + half, top = getPaddingTop() + half;
        float right = getWidth() - getPaddingRight() - half, bottom = getHeight() - getPaddingBottom() - half;
        float segment = (right - left) / texts.length;

        // Selected segment: filled, with rounded outer corners at the ends.
        float sl = left + segment * selectedIndex, sr = sl + segment;
        float rl = selectedIndex == 0 ? corner : 0, rr = selectedIndex == texts.length - 1 ? corner : 0;
        Path path = new Path();
        rect.set(sl, top, sr, bottom);
        path.addRoundRect(rect, new float[]{rl, rl, rr, rr, rr, rr, rl, rl}, Path.Direction.CW);
        canvas.drawPath(path, fillPaint);

        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, corner, corner, framePaint);
        for (int i = 1; i < texts.length; i++) {
            float x = left + segment * i;
            canvas.drawLine(x, top, x, bottom, framePaint);
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < texts.length; i++) {
            textPaint.setColor(i == selectedIndex ? Color.WHITE : SELECTED_COLOR);
            canvas.drawText(texts[i] == null ? "" : texts[i], left + segment * i + segment / 2, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || texts.length == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            if (width > 0 && x >= 0 && x < width && event.getY() >= 0 && event.getY() < getHeight()) {
                int index = (int) (x / (width / texts.length));
                if (index != selectedIndex) {
                    selectedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onSegmentChanged(index);
                    }
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int newSelectedIndex);
    }
}
