/*
 * Stand-in for Banner 1.x (com.youth.banner), not served by Maven Central: the zoom-out slide page
 * animation (neighbouring pages shrink to 85% and fade).
 */
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        float height = page.getHeight();
        float width = page.getWidth();
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = height * (1 - scaleFactor) / 2;
        float horzMargin = width * (1 - scaleFactor) / 2;
        page.setPivotY(0.5f * height);
        page.setPivotX(0.5f * width);
        if (position < 0) {
            page.setTranslationX(horzMargin - vertMargin / 2);
        } else {
            page.setTranslationX(-horzMargin + vertMargin / 2);
        }
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
