/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served by Maven Central.
 * Wraps one content view (its XML child). Pulling down when the content is at its top shows a
 * header and, released past the header's height, starts a refresh that calls the
 * OnRefreshListener; pulling up at the bottom does the same for load more (when enabled and a
 * listener is set). finishRefresh / finishLoadMore end them. A disabled layout (setEnabled(false))
 * takes no gestures. The library's animations, header styles and XML attributes are not included.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_REFRESH = 1;
    private static final int DRAG_LOAD = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView header;
    private final TextView footer;
    private final int headerHeight;
    private final int touchSlop;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private int state = STATE_NONE;
    private int drag = DRAG_NONE;
    private float downY;
    private int spinner;

    private final Runnable autoRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_NONE && enableRefresh) {
                startRefresh();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
        header = makeIndicator(context, "下拉刷新", Gravity.TOP);
        footer = makeIndicator(context, "上拉加载更多", Gravity.BOTTOM);
    }

    private TextView makeIndicator(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.GRAY);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(INVISIBLE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, gravity));
        return view;
    }

    /** The content is the child from XML (neither the header nor the footer). */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Header and footer go on top of the content in drawing order.
        header.bringToFront();
        footer.bringToFront();
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    @Override
    public boolean autoRefresh(int delayed) {
        if (state != STATE_NONE || !enableRefresh) {
            return false;
        }
        handler.removeCallbacks(autoRefreshTask);
        if (delayed > 0) {
            handler.postDelayed(autoRefreshTask, delayed);
        } else {
            autoRefreshTask.run();
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == STATE_REFRESHING) {
            state = STATE_NONE;
            header.setText("刷新完成");
            moveSpinner(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == STATE_LOADING) {
            state = STATE_NONE;
            footer.setText("加载完成");
            moveSpinner(0);
        }
        return this;
    }

    @NonNull
    @Override
    public ViewGroup getLayout() {
        return this;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        header.setText("正在刷新...");
        moveSpinner(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            // With no OnRefreshListener the refresh ends at once here, so the header goes straight
            // back; SmartRefreshLayout instead keeps refreshing and ends it by itself after a
            // delay.
            finishRefresh();
        }
    }

    private void startLoadMore() {
        state = STATE_LOADING;
        footer.setText("正在加载...");
        moveSpinner(-headerHeight);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        } else {
            finishLoadMore();
        }
    }

    /** Moves the content by offset px: down (header shown) when positive, up (footer) when negative. */
    private void moveSpinner(int offset) {
        spinner = offset;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        header.setTranslationY(offset - headerHeight);
        footer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        footer.setTranslationY(headerHeight + offset);
    }

    private boolean canPullDown() {
        View content = getContent();
        return enableRefresh && (content == null || !content.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        View content = getContent();
        return enableLoadMore && loadMoreListener != null
                && (content == null || !content.canScrollVertically(1));
    }

    /** Decides from a move of dy px whether a pull starts; true if it does. */
    private boolean startDrag(float dy) {
        if (dy > touchSlop && canPullDown()) {
            drag = DRAG_REFRESH;
        } else if (dy < -touchSlop && canPullUp()) {
            drag = DRAG_LOAD;
        }
        return drag != DRAG_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || state != STATE_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_NONE) {
                    startDrag(ev.getY() - downY);
                }
                break;
            default:
                break;
        }
        return drag != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || state != STATE_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (drag == DRAG_NONE && !startDrag(dy)) {
                    return true;
                }
                int offset = (int) (dy / 2);
                if (drag == DRAG_REFRESH) {
                    offset = Math.max(0, offset);
                    header.setText(offset >= headerHeight ? "释放立即刷新" : "下拉刷新");
                } else {
                    offset = Math.min(0, offset);
                    footer.setText(-offset >= headerHeight ? "释放立即加载" : "上拉加载更多");
                }
                moveSpinner(offset);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int dragged = drag;
                drag = DRAG_NONE;
                if (dragged == DRAG_REFRESH && spinner >= headerHeight) {
                    startRefresh();
                } else if (dragged == DRAG_LOAD && -spinner >= headerHeight) {
                    startLoadMore();
                } else {
                    moveSpinner(0);
                }
                return true;
            }
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoRefreshTask);
        super.onDetachedFromWindow();
    }
}
