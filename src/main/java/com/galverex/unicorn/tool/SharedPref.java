/*
 * Static read and write helpers over the default SharedPreferences of MyApplication.getInstance(),
 * looked up afresh on each call; writes use apply(), so they reach memory at once and disk in the
 * background.
 */
package com.galverex.unicorn.tool;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galverex.unicorn.global.MyApplication;

/**
 * 应用的 SharedPreferences（默认文件）读写。Keys in use: token, auto_login, login_mode, account, pwd,
 * wx_openid, wx_unionid, jpush_alia, isUpdate.
 */
public class SharedPref {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    }

    /**
     * A missing key returns defValue; a key stored as a boolean makes getString throw
     * ClassCastException.
     */
    public static String get(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void put(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
