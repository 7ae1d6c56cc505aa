/*
 * Stand-in for a missing class of the Tencent self-update / report SDK (hlyyb), whose obfuscated
 * fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * Device and app facts put into each report, and the report thread.
 */
package com.tencent.hlyyb.common;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public final class a_2 {

    /** Report field B2: the app id given to the SDK (none here). */
    public static String b = "";
    /** Report field D3: the release channel (none here). */
    public static String d = "";

    private static Handler handler;

    /** The handler of the SDK's worker thread; reports are built and sent there. */
    public static synchronized Handler k() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("hlyyb-report");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /** Report field B1: SDK version. */
    public static String h() {
        return "standin-1.0";
    }

    /** Report field B30: process id. */
    public static int f() {
        return Process.myPid();
    }

    /** Report field B4: device id; the stand-in collects none. */
    public static String j() {
        return "";
    }

    /** Report field D1: device model. */
    public static String d() {
        return Build.MODEL;
    }

    /** Report field D2: Android API level. */
    public static int e() {
        return Build.VERSION.SDK_INT;
    }
}
