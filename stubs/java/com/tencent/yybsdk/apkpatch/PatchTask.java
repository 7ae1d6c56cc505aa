/*
 * Stand-in for a missing class of the Tencent self-update SDK (tmselfupdatesdk / tmassistantbase /
 * yybsdk), whose fragments are in src/main/java/com/tencent; the SDK is not served anywhere.
 * One APK patch job and its outcome.
 */
package com.tencent.yybsdk.apkpatch;

public class PatchTask {

    public String oldApkPath;
    public String patchPath;
    public String newApkPath;
    /** 0 = patched, negative = failed (see message). */
    public int result = Integer.MIN_VALUE;
    public String message;

    public PatchTask(String oldApkPath, String patchPath, String newApkPath) {
        this.oldApkPath = oldApkPath;
        this.patchPath = patchPath;
        this.newApkPath = newApkPath;
    }
}
