/*
 * Stand-in for a missing class of the Tencent self-update / report SDK (hlyyb), whose obfuscated
 * fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * Date formatting for report fields.
 */
package com.tencent.hlyyb.common.f;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class c {
    public static String a(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }
}
