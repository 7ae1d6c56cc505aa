/*
 * Stand-in for Banner 1.x (com.youth.banner), not served by Maven Central: the page animations
 * that setBannerAnimation takes (only the one the project uses).
 */
package com.youth.banner;

import android.support.v4.view.ViewPager.PageTransformer;

import com.youth.banner.transformer.ZoomOutSlideTransformer;

public class Transformer {
    public static Class<? extends PageTransformer> ZoomOutSlide = ZoomOutSlideTransformer.class;
}
