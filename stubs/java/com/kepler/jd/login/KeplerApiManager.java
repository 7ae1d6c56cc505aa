/*
 * Stand-in for the JD Kepler SDK (com.kepler.jd), not served by Maven Central. JD's in-app web
 * service is not rebuilt here: openJDUrlWebViewPage checks its parameters like the SDK, logs the
 * page it would open and opens nothing.
 */
package com.kepler.jd.login;

import android.util.Log;

import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

public class KeplerApiManager {

    private static final String TAG = "KeplerApiManager";
    /** Longest URL the SDK passes on. */
    private static final int MAX_URL_LENGTH = 8 * 1024;
    private static final KeplerApiManager WEB_VIEW_SERVICE = new KeplerApiManager();

    public static KeplerApiManager getWebViewService() {
        return WEB_VIEW_SERVICE;
    }

    public void openJDUrlWebViewPage(String url, KeplerAttachParameter parameter) throws KeplerBufferOverflowException {
        if (url != null && url.length() > MAX_URL_LENGTH) {
            throw new KeplerBufferOverflowException("url longer than " + MAX_URL_LENGTH);
        }
        Log.w(TAG, "JD Kepler stand-in: the JD page service is not available, not opened: " + url + " " + parameter);
    }
}
