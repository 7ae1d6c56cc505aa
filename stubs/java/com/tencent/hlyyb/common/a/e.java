/*
 * Stand-in for a missing class of the Tencent self-update / report SDK (hlyyb), whose obfuscated
 * fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * Report tracking and sending: series ids, sampling, config values, and the sender. There is no
 * report server here: a sent report is logged (tag "hlyyb") and kept in a short history
 * (sentReports()). As the network-change listener it reloads the access IPs.
 */
package com.tencent.hlyyb.common.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class e implements g {

    private static final int HISTORY = 50;
    private static final AtomicInteger series = new AtomicInteger();
    private static final Map<String, Integer> config = new ConcurrentHashMap<>();
    private static final LinkedList<String> sent = new LinkedList<>();

    public e() {
    }

    /** Gives a tracked report its series id. */
    public static int a(String eventId, int category, int resultCode, Map params) {
        return series.incrementAndGet();
    }

    /** Whether a series id / sampling threshold is accepted: the stand-in samples every report. */
    public static boolean a(int value) {
        return value > 0;
    }

    /** A config value in [min, max], or def when none is set (no config server here). */
    public static int a(String key, int min, int max, int def) {
        Integer value = config.get(key);
        return value != null && value >= min && value <= max ? value : def;
    }

    /** Sends a report: logs it and keeps it in the history. */
    @SuppressWarnings("unchecked")
    public static void a(String eventId, boolean success, Map params, boolean realTime, boolean immediate) {
        String line = eventId + (success ? " ok " : " failed ")
                + (params == null ? "{}" : new TreeMap<Object, Object>(params).toString());
        Log.i("hlyyb", line);
        synchronized (sent) {
            sent.add(line);
            while (sent.size() > HISTORY) {
                sent.removeFirst();
            }
        }
    }

    /** The latest reports sent, oldest first. */
    public static List<String> sentReports() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    @Override
    public void a(String networkKey) {
        b_2.a();
    }
}
