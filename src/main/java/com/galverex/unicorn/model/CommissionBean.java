/*
 * An immutable pair built in code, not parsed, with both values kept as the given strings, so any
 * formatting is up to the caller.
 */
package com.galverex.unicorn.model;

/**
 * 佣金比例设置的一行：代理级别和比例（CommissionsActivity 由 CommissionSetList 的 levels 生成）。
 */
public class CommissionBean {

    private String level;
    private String percentage;

    public CommissionBean(String level, String percentage) {
        this.level = level;
        this.percentage = percentage;
    }

    public String getLevel() {
        return level;
    }

    public String getPercentage() {
        return percentage;
    }
}
