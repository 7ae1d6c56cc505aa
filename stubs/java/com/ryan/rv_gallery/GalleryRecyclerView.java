/*
 * Stand-in for rv_gallery (com.ryan.rv_gallery:rv-gallery), not served by Maven Central: a
 * horizontal RecyclerView that shows one card at a time in the middle with a slice of its
 * neighbours visible, snaps to a card after a swipe (fling speed capped by initFlingSpeed), shrinks
 * the side cards by the anim factor, remembers the card it came to rest on (getScrolledPosition)
 * and can turn the cards by itself (autoPlay / intervalTime). The library's XML attributes and its
 * top-to-bottom animation variant are not included (both anim types scale around the centre).
 */
package com.ryan.rv_gallery;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class GalleryRecyclerView extends RecyclerView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();

    private int flingSpeed = 1000;
    private int pageMargin;
    private int leftPageVisibleWidth = 50;
    private float animFactor = 0.2f;
    private int animType;
    private boolean autoPlay;
    private int intervalTime = 1000;
    private int initPosition;
    private int scrolledPosition;
    private boolean decorated;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
            if (autoPlay && count > 1) {
                smoothScrollToPosition((scrolledPosition + 1) % count);
                handler.postDelayed(this, intervalTime);
            }
        }
    };

    private final ItemDecoration pageDecoration = new ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            int position = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
            int edge = dp(leftPageVisibleWidth + 2 * pageMargin);
            outRect.left = position == 0 ? edge : dp(pageMargin);
            outRect.right = position == count - 1 ? edge : dp(pageMargin);
            if (parent.getWidth() > 0) {
                // The card is as wide as the list less the visible slices of both neighbours.
                view.getLayoutParams().width = parent.getWidth() - dp(4 * pageMargin + 2 * leftPageVisibleWidth);
            }
        }
    };

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    updateScrolledPosition();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateScales();
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public GalleryRecyclerView initFlingSpeed(int speed) {
        this.flingSpeed = speed;
        return this;
    }

    /** Both in dp: the gap between cards and the visible width of the neighbouring cards. */
    public GalleryRecyclerView initPageParams(int pageMargin, int leftPageVisibleWidth) {
        this.pageMargin = pageMargin;
        this.leftPageVisibleWidth = leftPageVisibleWidth;
        return this;
    }

    public GalleryRecyclerView setAnimFactor(float factor) {
        this.animFactor = factor;
        return this;
    }

    public GalleryRecyclerView setAnimType(int type) {
        this.animType = type;
        return this;
    }

    public GalleryRecyclerView autoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
        return this;
    }

    public GalleryRecyclerView intervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
        return this;
    }

    public GalleryRecyclerView initPosition(int position) {
        this.initPosition = position;
        return this;
    }

    /** Applies the settings: page layout, snapping, the start card and auto play. */
    public GalleryRecyclerView setUp() {
        if (!decorated) {
            addItemDecoration(pageDecoration);
            decorated = true;
        }
        snapHelper.attachToRecyclerView(this);
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (count > 0) {
            int position = Math.max(0, Math.min(initPosition, count - 1));
            scrolledPosition = position;
            scrollToPosition(position);
        }
        handler.removeCallbacks(autoPlayTask);
        if (autoPlay) {
            handler.postDelayed(autoPlayTask, intervalTime);
        }
        return this;
    }

    /** The card the gallery last came to rest on (the start card before any scroll). */
    public int getScrolledPosition() {
        return scrolledPosition;
    }

    public void release() {
        handler.removeCallbacks(autoPlayTask);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX = Math.max(-flingSpeed, Math.min(flingSpeed, velocityX));
        velocityY = Math.max(-flingSpeed, Math.min(flingSpeed, velocityY));
        return super.fling(velocityX, velocityY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateScales();
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    private void updateScrolledPosition() {
        if (getLayoutManager() == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(getLayoutManager());
        if (snapView != null) {
            int position = getChildAdapterPosition(snapView);
            if (position != NO_POSITION) {
                scrolledPosition = position;
            }
        }
    }

    /** Cards shrink by up to animFactor as they move one card width away from the centre. */
    private void updateScales() {
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float width = child.getWidth();
            if (width <= 0) {
                continue;
            }
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            float fraction = Math.min(1f, Math.abs(childCenter - center) / width);
            float scale = 1f - animFactor * fraction;
            child.setPivotX(width / 2f);
            child.setPivotY(child.getHeight() / 2f);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
