/*
 * Plain value object built in code rather than parsed from JSON. The constructor sets all four
 * fields and there are no setters, so a row cannot change after it is made.
 */
package com.galverex.unicorn.model;

/**
 * 月收入列表的一行（本地生成）：itemType 1 = 分组标题（年），2 = 子项（月收入 / 收入明细）。money is the
 * text shown, e.g. "¥10838.8".
 */
public class MonthlyIncomeBean {

    private int itemType;
    private String title;
    private String money;
    private String time;

    public MonthlyIncomeBean(int itemType, String title, String money, String time) {
        this.itemType = itemType;
        this.title = title;
        this.money = money;
        this.time = time;
    }

    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }
}
