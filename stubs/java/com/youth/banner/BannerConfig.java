/*
 * Stand-in for Banner 1.x (com.youth.banner), not served by Maven Central: indicator style and
 * gravity constants, with the library's values.
 */
package com.youth.banner;

public class BannerConfig {
    /** Indicator styles (setBannerStyle). */
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    public static final int NUM_INDICATOR = 2;

    /** Indicator gravity (setIndicatorGravity). */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
