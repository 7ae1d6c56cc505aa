/*
 * Fragment that builds its view in onCreateView but calls initData only when the view exists and
 * the fragment is visible to the user. The two flags can be set in either order:
 * setUserVisibleHint may run before or after onCreateView, and whichever comes second starts the
 * load. Subclasses supply the layout, view lookup, initView and initData, and may override
 * setListener and getArgumentsData.
 */
package com.galverex.unicorn.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment懒加载
 */
public abstract class LazyLoadFragment extends Fragment {

    /**
     * Holds the layout inflated in onCreateView; subclasses use it to look up views.
     */
    protected View mRootView;
    /**
     * True from the end of onCreateView until initData has run.
     */
    private boolean mIsInitView = false;
    /**
     * Set by setUserVisibleHint(true); cleared when the fragment is hidden or after a load.
     */
    private boolean mIsVisible = false;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The order is fixed: arguments are read before views are found, and listeners and
        // initView run before the flag is set, so initData always sees a built view.
        mRootView = inflater.inflate(setContentView(), container, false);
        getArgumentsData();
        findViewById(mRootView);
        setListener();
        initView();
        mIsInitView = true;

        //避免有些初始化很快的情形，onCreateView之前已经调用了setUserVisibleHint
        isCanLoadData();
        return mRootView;
    }

    //数据加载只在onCreateView和setUserVisibleHint都执行了之后才进行
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mIsVisible = true;
            isCanLoadData();
        } else {
            mIsVisible = false;
        }
    }

    /**
     * Both flags are cleared after a load, so initData runs at most once for each onCreateView.
     * Hiding and showing the fragment again does not reload it until the view is created again.
     */
    private void isCanLoadData() {
        //所以这里进行双重标记判断,必须确保onCreateView加载完毕且为显示状态才去加载数据
        if (mIsInitView && mIsVisible) {
            initData();
            //数据加载完毕,恢复标记,防止重复加载
            mIsInitView = false;
            mIsVisible = false;
        }
    }

    /**
     * 查找view
     *
     * @param viewId view id
     * @return
     */
    protected <T extends View> T $(int viewId, View view) {
        // findViewById casts to T unchecked, as in BaseActivity.$.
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

    /**
     * Both overrides only pass the call to Fragment.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent i, int requestCode) {
        super.startActivityForResult(i, requestCode);
    }
}
