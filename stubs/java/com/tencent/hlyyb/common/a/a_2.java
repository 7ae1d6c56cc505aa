/*
 * Stand-in for a missing class of the Tencent self-update / report SDK (hlyyb), whose obfuscated
 * fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * One access address of a host: host or IP, port (-1 = default) and where it came from
 * (1 = schedule list, 2 = remembered as working, 3 = the host name itself).
 */
package com.tencent.hlyyb.common.a;

public class a_2 {

    public final String a;
    public final int b;
    public byte c;

    public a_2(String host, int port) {
        this.a = host;
        this.b = port;
    }

    public void a(byte source) {
        this.c = source;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof a_2)) {
            return false;
        }
        a_2 other = (a_2) o;
        return b == other.b && (a == null ? other.a == null : a.equals(other.a));
    }

    @Override
    public int hashCode() {
        return (a == null ? 0 : a.hashCode()) * 31 + b;
    }

    @Override
    public String toString() {
        return a + ":" + b + "(" + c + ")";
    }
}
