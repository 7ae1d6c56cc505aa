package com.galverex.unicorn.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 腾讯 X5 内核 WebView，构造时打开网页需要的设置（JavaScript、DOM Storage、自适应屏幕）。
 */
public class X5WebView extends WebView {

    /**
     * attributeSet may be null: WebActivity builds the view in code.
     */
    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebViewSettings();
    }

    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        // Taobao/JD/PDD pages and the authorize page run scripts and keep state in localStorage.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(false);
        webSetting.setDefaultTextEncodingName("utf-8");
    }
}
