/*
 * Stand-in for a missing class of the Tencent self-update SDK (tmselfupdatesdk / tmassistantbase /
 * yybsdk), whose fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * Only what the daily-usage task asks of it: the settings key of a task.
 */
package com.tencent.tmselfupdatesdk.task;

public class PatchManager {

    /** The settings key: prefix and suffix joined by "_". */
    String settingsKey(String keyPrefix, String keySuffix) {
        return (keyPrefix == null ? "" : keyPrefix) + "_" + (keySuffix == null ? "" : keySuffix);
    }

    static String access$3900(PatchManager manager, String keyPrefix, String keySuffix) {
        return manager.settingsKey(keyPrefix, keySuffix);
    }
}
