/*
 * Stand-in for a missing class of the Tencent self-update / report SDK (hlyyb), whose obfuscated
 * fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * Reachability check before a report. The stand-in sends no ping: reachable when a network is
 * available.
 */
package com.tencent.hlyyb.common.a;

public final class n {
    public static boolean a() {
        return f.i();
    }
}
