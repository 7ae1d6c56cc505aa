/*
 * Shows the app name and the installed version name under a titled toolbar.
 */
package com.galverex.unicorn.activity.user;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.base.ToolbarActivity;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutUsActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initToolbar("关于我们");
        TextView tvAppName = findViewById(R.id.tv_appName);
        TextView tvVersionName = findViewById(R.id.tv_versionName);
        tvAppName.setText(getString(R.string.app_name));
        tvVersionName.setText(String.format("版本 %s", getVersionName()));
    }

    /**
     * 获取版本信息
     */
    private String getVersionName() {
        // If the package lookup fails, this stays empty and the label shows only the "版本 " prefix.
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
