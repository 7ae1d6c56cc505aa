/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served by Maven Central: the
 * refresh layout interface handed to the listeners.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Starts a refresh after delayed ms, as if the user had pulled; false if one cannot start now. */
    boolean autoRefresh(int delayed);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    @NonNull
    android.view.ViewGroup getLayout();
}
