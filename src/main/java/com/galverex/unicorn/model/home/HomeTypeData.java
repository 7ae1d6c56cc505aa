/*
 * Wraps home-screen menu data as one row of a multi-type list: getItemType returns the type code
 * given at construction, which the adapter uses to pick a layout, and each row carries either one
 * MenuBean or a list of them.
 */
package com.galverex.unicorn.model.home;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galverex.unicorn.model.MenuBean;

import java.util.List;

public class HomeTypeData implements MultiItemEntity {
    public static final int ITEM_BANNER = 1;
    public static final int ITEM_CLASSIFY = 2;
    public static final int ITEM_SINGLE_IMG = 3;
    public static final int ITEM_FIVE_GRID = 4;

    private int itemType;
    private List<MenuBean> homeData;
    private MenuBean menuBean;

    /**
     * Sets only menuBean; homeData stays null, so rows built this way are read through
     * getMenuBean.
     */
    public HomeTypeData(MenuBean itemBean, int type){
        this.menuBean=itemBean;
        this.itemType=type;
    }

    public HomeTypeData(List<MenuBean> fiveGridData, int type){
        this.homeData=fiveGridData;
        this.itemType=type;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public List<MenuBean> getHomeData() {
        return homeData;
    }

    public void setHomeData(List<MenuBean> homeData) {
        this.homeData = homeData;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public MenuBean getMenuBean() {
        return menuBean;
    }

    public void setMenuBean(MenuBean menuBean) {
        this.menuBean = menuBean;
    }
}
