/*
 * Pairs a page number with the goods loaded for a tab. The list reference is stored as given, so
 * later changes to that list show through getData.
 */
package com.galverex.unicorn.model;

import java.util.List;

/**
 * 一个分类标签页已加载的商品：当前页码和商品列表（PostageFragment / ClassifyFragment 按标签缓存）。
 * Local only, never parsed from JSON.
 */
public class DataBean {

    private int currentPage;
    private List<CouponBean> data;

    public DataBean(int currentPage, List<CouponBean> data) {
        this.currentPage = currentPage;
        this.data = data;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public List<CouponBean> getData() {
        return data;
    }
}
