/*
 * Runnable that passes its stored PatchTask to ApkPatcher.access$3800 on whatever thread runs it.
 */
package com.tencent.yybsdk.apkpatch;

class ApkPatchRunnable implements Runnable {
    final ApkPatcher patcher;
    private PatchTask patchTask;

    ApkPatchRunnable(ApkPatcher patcher, PatchTask patchTask) {
        this.patcher = patcher;
        this.patchTask = patchTask;
    }

    @Override
    public void run() {
        // Any Exception is only printed, so the caller gets no failure signal.
        try {
            ApkPatcher.access$3800(this.patcher, this.patchTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
