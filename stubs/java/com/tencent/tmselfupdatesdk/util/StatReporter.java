/*
 * Stand-in for a missing class of the Tencent self-update SDK (tmselfupdatesdk / tmassistantbase /
 * yybsdk), whose fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * Event statistics: there is no statistics server here, so an event is logged (tag "StatReporter").
 */
package com.tencent.tmselfupdatesdk.util;

import android.util.Log;

import java.util.Arrays;

public class StatReporter {
    public static void report(String event, boolean success, String[] params) {
        Log.i("StatReporter", event + (success ? " ok " : " failed ") + Arrays.toString(params));
    }
}
