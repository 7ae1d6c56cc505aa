/*
 * Stand-in for a missing class of the Tencent self-update / report SDK (hlyyb), whose obfuscated
 * fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * Remembers, per network key and host, the last address that worked.
 */
package com.tencent.hlyyb.common.d.b.a;

import com.tencent.hlyyb.common.a.a_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class e {

    private final Map<String, a_2> records = new ConcurrentHashMap<>();

    public e() {
    }

    /** Forgets every remembered address. */
    public void a() {
        records.clear();
    }

    public void a(String networkKey, String host, a_2 record) {
        if (networkKey != null && host != null && record != null) {
            records.put(networkKey + "|" + host, record);
        }
    }

    public a_2 a(String networkKey, String host) {
        if (networkKey == null || host == null) {
            return null;
        }
        return records.get(networkKey + "|" + host);
    }
}
