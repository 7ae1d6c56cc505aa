/*
 * Stand-in for a missing class of the Tencent self-update SDK (tmselfupdatesdk / tmassistantbase /
 * yybsdk), whose fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * The SDK's key-value settings, kept in memory for the life of the process.
 */
package com.tencent.tmassistantbase.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsStore {

    private static final SettingsStore INSTANCE = new SettingsStore();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String def) {
        String value = key == null ? null : values.get(key);
        return value != null ? value : def;
    }

    public void setString(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
