/*
 * Both steps go through StatusBarUtils for the given activity: first the colour, read from the
 * colorPrimaryDark resource with ContextCompat, then light mode set to false on its window.
 */
package com.galverex.unicorn.tool;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.galverex.unicorn.R;
import com.galverex.unicorn.statusbar.StatusBarUtils;

/**
 * 状态栏着色：把状态栏设为应用主色（colorPrimaryDark），图标为浅色。Needs API 21; older systems keep
 * their status bar.
 */
public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity) {
        StatusBarUtils.setColor(activity, ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        StatusBarUtils.setStatusBarLightMode(activity.getWindow(), false);
    }
}
