/*
 * Stand-in for a missing class of the Tencent self-update SDK (tmselfupdatesdk / tmassistantbase /
 * yybsdk), whose fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * A patch task's settings key, in two parts.
 */
package com.tencent.tmselfupdatesdk.task;

public class TaskInfo {

    public String keyPrefix;
    public String keySuffix;

    public TaskInfo(String keyPrefix, String keySuffix) {
        this.keyPrefix = keyPrefix;
        this.keySuffix = keySuffix;
    }
}
