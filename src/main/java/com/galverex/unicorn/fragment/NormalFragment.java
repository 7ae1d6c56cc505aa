/*
 * Lazy-loading fragment that only supplies the fragment_normal layout; its view, data and binding
 * hooks do nothing.
 */
package com.galverex.unicorn.fragment;

import android.view.View;

import com.galverex.unicorn.R;
import com.galverex.unicorn.base.LazyLoadFragment;

public class NormalFragment extends LazyLoadFragment {

    @Override
    protected int setContentView() {
        return R.layout.fragment_normal;
    }

    @Override
    protected void findViewById(View view) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
