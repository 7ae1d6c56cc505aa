/*
 * Base activity that fixes screens to portrait, turns on a light status bar and reports resume and
 * pause to Umeng analytics. It also offers a typed view lookup and empty hook methods for
 * subclasses to override. onCreate runs none of the hooks, so a subclass that overrides one must
 * call it itself.
 */
package com.galverex.unicorn.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galverex.unicorn.R;
import com.galverex.unicorn.statusbar.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The orientation is set before super.onCreate, so the activity is created in portrait
        // from the start.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate because the window must exist before its status bar can
        // be styled.
        setStatusBarColor();
    }

    /**
     * 动态设置状态栏颜色
     */
    protected void setStatusBar() {
        // onCreate does not call this; a subclass that wants a solid white status bar calls it
        // itself.
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.white));
    }

    protected void setStatusBarColor() {
        StatusBarUtils.setStatusBarLightMode(getWindow(), true);

    }

    /**
     * 在super.onCreate之前的操作，由子类覆盖
     *
     * @param savedInstanceState 状态值
     */
    protected void beforeSuperOnCreate(Bundle savedInstanceState) {

    }

    /**
     * 在setContentView之前操作界面的权利利给子类，如子类可以在需要EventBus的界面setContentView"之前用它来注册EventBus
     */
    protected void beforeSetContentView(Bundle savedInstanceState) {

    }

    /**
     * 在"加载布局"和"添加监听器"之间的方法，比如在此方法中设置toolbar的属性
     */
    protected void afterContentBeforeInit(Bundle savedInstanceState) {

    }

    /*
     *初始化所有需要代码绑定组件
     */
    protected void findViewById() {

    }

    /**
     * 查找view
     *
     * @param viewId view id
     * @return
     */
    protected <T extends View> T $(int viewId) {
        // findViewById casts to T unchecked: a wrong T fails with ClassCastException at the call site, not here.
        return super.findViewById(viewId);
    }

    @Override
    protected void onResume() {
        // MobclickAgent.onResume and onPause are paired here in every activity, and that pairing
        // lets Umeng measure how long each screen stays open.
        super.onResume();        // 统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
