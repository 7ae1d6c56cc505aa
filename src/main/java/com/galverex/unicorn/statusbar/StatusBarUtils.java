/*
 * Static helpers that change the window's status bar: its colour, its icon tint, drawing content
 * under it, and sizing a view to its height. setTranslucentForImageViewInFragment and
 * setStatusBarHeight both use getStatusBarHeight, so a layout that draws under the bar can push
 * content or a spacer view down by the same amount. Each call edits the window or view it is given
 * and keeps no state.
 */
package com.galverex.unicorn.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：颜色、浅色模式（深色图标）、沉浸式（内容延伸到状态栏下）和状态栏占位高度。
 * Colours need API 21, light mode API 23; on older systems these calls do nothing.
 */
public class StatusBarUtils {

    /**
     * 设置状态栏颜色
     */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor only shows when the translucent flag is cleared and the
            // draw-backgrounds flag is set, so both steps come first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * 状态栏浅色模式：dark = true 时状态栏文字和图标为深色。Other system UI flags are kept.
     */
    public static void setStatusBarLightMode(Window window, boolean dark) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = window.getDecorView();
        // Starting from the current flags means a call made after
        // setTranslucentForImageViewInFragment keeps its fullscreen layout flags.
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * 透明状态栏，内容（如 Fragment 顶部的图片）延伸到状态栏下。Each fragment pads itself with its own
     * status_bar view (setStatusBarHeight). A non-null needOffsetView gets a top margin of the status
     * bar height instead.
     */
    public static void setTranslucentForImageViewInFragment(Activity activity, View needOffsetView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content start at the top of the screen under the bar, and
        // LAYOUT_STABLE keeps the insets steady when system bars show or hide.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The margin is set only when the view's params support margins; otherwise the view is
        // left where it is.
        if (needOffsetView != null
                && needOffsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            lp.topMargin = getStatusBarHeight(activity);
            needOffsetView.setLayoutParams(lp);
        }
    }

    /**
     * 把占位 view 的高度设为状态栏高度。A null view is ignored.
     */
    public static void setStatusBarHeight(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int height = getStatusBarHeight(activity);
        // A view without params, for example one not yet added to a parent, gets new ones with
        // full width and the status bar height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /**
     * 状态栏高度：the framework's status_bar_height, or 24dp when the system has none.
     */
    private static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        // Converts 24dp to pixels and rounds: at density 2.75, 24 × 2.75 + 0.5 = 66.5, which
        // truncates to 66.
        return (int) (24 * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
