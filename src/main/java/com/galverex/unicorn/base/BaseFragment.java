package com.galverex.unicorn.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类。The same hooks as LazyLoadFragment, but not lazy: the tabs of MainActivity are
 * switched with show()/hide() and never get setUserVisibleHint, so initData runs right after
 * initView, in onCreateView.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreateView. It is null before that.
     */
    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: arguments are read first (subclasses set their context and cache there),
        // then views are found, listeners set, views initialised and the first data load started.
        mRootView = inflater.inflate(setContentView(), container, false);
        getArgumentsData();
        findViewById(mRootView);
        setListener();
        initView();
        initData();
        return mRootView;
    }

    /**
     * 查找view
     *
     * @param viewId view id
     * @return
     */
    protected <T extends View> T $(int viewId, View view) {
        return view.findViewById(viewId);
    }

    protected abstract int setContentView();

    protected abstract void findViewById(View view);

    protected void setListener() {
    }

    protected abstract void initView();

    protected abstract void initData();

    protected void getArgumentsData() {

    }
}
