/*
 * Stand-in for Banner 1.x (com.youth.banner), not served by Maven Central: the ImageView loader
 * base that apps extend with displayImage.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
