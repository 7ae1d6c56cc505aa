/*
 * Stand-in for a missing class of the Tencent self-update / report SDK (hlyyb), whose obfuscated
 * fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * Report field B5: the network the report goes out on.
 */
package com.tencent.hlyyb.common.d;

public final class j {
    public static String a() {
        return com.tencent.hlyyb.common.a.f.b();
    }
}
