/*
 * Stand-in for a missing class of the Tencent self-update / report SDK (hlyyb), whose obfuscated
 * fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * The access addresses of one host under one network key, in the order to try them.
 */
package com.tencent.hlyyb.common.a;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c_2 {

    final String networkKey;
    /** Host name. */
    public String b;
    /** Extra data of the schedule entry. */
    public String d;
    private final List<a_2> records = new CopyOnWriteArrayList<>();

    public c_2(String networkKey) {
        this.networkKey = networkKey;
    }

    /** The addresses, in the order to try them. */
    public List<a_2> a() {
        return new ArrayList<>(records);
    }

    /** Adds an address at the end (once). */
    public void a(a_2 record) {
        if (!records.contains(record)) {
            records.add(record);
        }
    }

    /** An address failed: it moves to the end. */
    public void b(a_2 record) {
        if (records.remove(record)) {
            records.add(record);
        }
    }

    /** An address known to work: it goes first. */
    public void c(a_2 record) {
        records.remove(record);
        records.add(0, record);
    }

    @Override
    public String toString() {
        return "c_2{key=" + networkKey + ", host=" + b + ", d=" + d + ", records=" + records + "}";
    }
}
