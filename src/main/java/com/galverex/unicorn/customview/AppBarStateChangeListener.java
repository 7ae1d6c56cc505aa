/*
 * Turns AppBarLayout's per-pixel offset callbacks into three states and calls onStateChanged only
 * when the new state differs from the last one seen.
 */
package com.galverex.unicorn.customview;

import android.support.design.widget.AppBarLayout;

/**
 * AppBarLayout 展开/折叠状态监听。onStateChanged 只在状态变化时回调一次，而不是每次偏移都回调。
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,   // 完全展开
        COLLAPSED,  // 完全折叠
        IDLE        // 中间状态
    }

    /**
     * Starts as IDLE, so a first offset of 0 reports EXPANDED, while a first offset in the middle
     * reports nothing.
     */
    private State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when fully expanded and -totalScrollRange when fully collapsed.
        if (verticalOffset == 0) {
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            // Assigned whether or not a callback fired, so the next offset is compared with the
            // newest state.
            mCurrentState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (mCurrentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            mCurrentState = State.COLLAPSED;
        } else {
            // Any offset strictly between the two ends lands here, e.g. -150 with a scroll range
            // of 300, while -300 would be COLLAPSED.
            if (mCurrentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            mCurrentState = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
