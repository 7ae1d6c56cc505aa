/*
 * Declaration order sets the ordinals: TB is 0, JD is 1 and PDD is 2.
 */
package com.galverex.unicorn.enums;

/**
 * 商城来源：淘宝、京东、拼多多（SelectOriginPopup）。
 */
public enum Origin {
    TB, JD, PDD
}
