/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad), not served by Maven Central:
 * the item-type interface of BaseMultiItemQuickAdapter.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** The view type of this row; BaseMultiItemQuickAdapter inflates the layout registered for it. */
    int getItemType();
}
