/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), not served by Maven Central. QQ sign-in and
 * share are a service that is not rebuilt here; the project only creates the instance.
 */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

    private static Tencent instance;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new Tencent(appId, context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }
}
