package com.galverex.unicorn.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

/**
 * 图标字体 TextView：平台/店铺图标（R.string.ic_taobao、ic_tmall、ic_pdd、ic_jdcom、ic_shop）是字体里的字形，
 * 由 setTTF / setTTFTaobao 设置 assets 中的字体后显示。
 * Both methods read the one icon font in assets (ICON_FONT); the Taobao/Tmall glyphs and the
 * other platforms' glyphs live in the same file. The typeface is loaded once per process.
 */
public class FontIconView extends AppCompatTextView {

    private static final String TAG = "FontIconView";
    /**
     * File name under src/main/assets.
     */
    public static final String ICON_FONT = "iconfont.ttf";

    private static Typeface sIconTypeface;

    public FontIconView(Context context) {
        super(context);
    }

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 拼多多、京东、店铺等图标
     */
    public void setTTF(Context context) {
        setTypeface(getIconTypeface(context));
    }

    /**
     * 淘宝、天猫图标
     */
    public void setTTFTaobao(Context context) {
        setTypeface(getIconTypeface(context));
    }

    /**
     * A font that cannot be read leaves the default typeface, so the text still shows.
     */
    private static synchronized Typeface getIconTypeface(Context context) {
        if (sIconTypeface == null) {
            try {
                sIconTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), ICON_FONT);
            } catch (RuntimeException e) {
                Log.w(TAG, "icon font not readable: " + ICON_FONT, e);
                return Typeface.DEFAULT;
            }
        }
        return sIconTypeface;
    }
}
