/*
 * Runnable that compares a daily value with the string saved in SettingsStore under a key that
 * PatchManager.access$3900 builds from the task's prefix and suffix, and on a mismatch saves the
 * new value and reports a patchDailyUsed event.
 */
package com.tencent.tmselfupdatesdk.task;

import com.tencent.tmassistantbase.common.SettingsStore;
import com.tencent.tmselfupdatesdk.util.StatReporter;

class DailyPatchUsageTask implements Runnable {
    final PatchManager manager;
    final String dailyValue;
    final TaskInfo task;
    final String reportKey;

    DailyPatchUsageTask(PatchManager manager, String value, TaskInfo task, String key) {
        this.manager = manager;
        this.dailyValue = value;
        this.task = task;
        this.reportKey = key;
    }

    @Override
    public void run() {
        // Store and report the value only when it differs from the one already saved
        if (!this.dailyValue
                .equals(SettingsStore.getInstance().getString(PatchManager.access$3900(this.manager, this.task.keyPrefix, this.task.keySuffix), ""))) {
            // The key is rebuilt for each of its three uses, so every call must return the same
            // key for the saved value and the report to agree.
            SettingsStore.getInstance().setString(PatchManager.access$3900(this.manager, this.task.keyPrefix, this.task.keySuffix), this.dailyValue);
            StatReporter.report("patchDailyUsed", true,
                    new String[]{PatchManager.access$3900(this.manager, this.task.keyPrefix, this.task.keySuffix), this.reportKey});
        }
    }
}
