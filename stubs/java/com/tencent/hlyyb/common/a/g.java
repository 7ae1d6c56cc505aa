/*
 * Stand-in for a missing class of the Tencent self-update / report SDK (hlyyb), whose obfuscated
 * fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * Listener told when the network changes.
 */
package com.tencent.hlyyb.common.a;

public interface g {
    void a(String networkKey);
}
