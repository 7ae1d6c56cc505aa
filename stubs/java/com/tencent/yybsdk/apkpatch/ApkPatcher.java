/*
 * Stand-in for a missing class of the Tencent self-update SDK (tmselfupdatesdk / tmassistantbase /
 * yybsdk), whose fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * The patch engine (a native diff tool in the SDK) is not available: a task ends failed with a
 * message saying why.
 */
package com.tencent.yybsdk.apkpatch;

import java.io.File;

public class ApkPatcher {

    void patch(PatchTask task) {
        if (task.patchPath == null || !new File(task.patchPath).isFile()) {
            task.result = -1;
            task.message = "patch file not found: " + task.patchPath;
        } else {
            task.result = -2;
            task.message = "APK patching is not available in this build";
        }
    }

    static void access$3800(ApkPatcher patcher, PatchTask task) {
        patcher.patch(task);
    }
}
