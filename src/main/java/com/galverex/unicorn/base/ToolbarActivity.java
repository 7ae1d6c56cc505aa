/*
 * Gives screens a toolbar with a back arrow: initToolbar applies StatusBarCompat's status-bar
 * colour, sets the title on R.id.toolbar and installs it as the action bar, and pressing the arrow
 * finishes the screen.
 */
package com.galverex.unicorn.base;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.galverex.unicorn.R;
import com.galverex.unicorn.tool.StatusBarCompat;

/**
 * 带返回键 Toolbar（R.id.toolbar）的界面：设置状态栏、标题，点返回键关闭界面
 */
public abstract class ToolbarActivity extends BaseActivity {

    /**
     * 在 setContentView 之后调用
     */
    protected void initToolbar(String title) {
        StatusBarCompat.setStatusBarColor(this);
        // The layout must contain R.id.toolbar; otherwise findViewById gives null and setTitle
        // throws.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and is consumed here; every other item goes to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
