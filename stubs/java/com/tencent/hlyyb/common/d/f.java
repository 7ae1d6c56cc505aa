/*
 * Stand-in for a missing class of the Tencent self-update / report SDK (hlyyb), whose obfuscated
 * fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * The schedule config holding the access list of hosts. There is no schedule server here: the list
 * is what was last delivered with deliver() (empty by default, so every host is reached by its own
 * name), read again on each reload.
 */
package com.tencent.hlyyb.common.d;

import com.tencent.hlyyb.common.a.c.b;

import java.util.ArrayList;
import java.util.List;

public final class f {

    private static final f INSTANCE = new f();

    private static volatile List<b> delivered = new ArrayList<>();

    private volatile Config config = new Config(new ArrayList<b>());

    public static f d() {
        return INSTANCE;
    }

    /** What the schedule server would send: the access list that the next reload reads. */
    public static void deliver(List<b> accessList) {
        delivered = accessList == null ? new ArrayList<b>() : new ArrayList<>(accessList);
    }

    /** Reloads the config and returns it. */
    public Config f() {
        config = new Config(new ArrayList<>(delivered));
        return config;
    }

    public static final class Config {
        private final List<b> accessList;

        Config(List<b> accessList) {
            this.accessList = accessList;
        }

        /** The access entries of the scheduled hosts. */
        public List<b> a() {
            return accessList;
        }
    }
}
