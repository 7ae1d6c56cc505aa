/*
 * Fixed set of three actions: share, buy or shop.
 */
package com.galverex.unicorn.model;

public enum Action {
    TO_SHARE,
    TO_BUY,
    TO_SHOP
}
