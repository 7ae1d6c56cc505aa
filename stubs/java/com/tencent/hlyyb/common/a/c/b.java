/*
 * Stand-in for a missing class of the Tencent self-update / report SDK (hlyyb), whose obfuscated
 * fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * The access entry of a host: host (a), extra data (b) and its addresses in order (c).
 */
package com.tencent.hlyyb.common.a.c;

import com.tencent.hlyyb.common.a.a_2;

import java.util.ArrayList;
import java.util.List;

public class b {

    public String a;
    public String b;
    public List<a_2> c = new ArrayList<>();

    public b(String host, String data) {
        this.a = host;
        this.b = data;
    }

    @Override
    public String toString() {
        return "b{host=" + a + ", data=" + b + ", addresses=" + c + "}";
    }
}
