/*
 * Lets the banner widget load its images through GlideUtils; each path object is cast to String,
 * so non-String paths throw.
 */
package com.galverex.unicorn.tool;

import android.content.Context;
import android.widget.ImageView;

import com.galverex.unicorn.util.GlideUtils;
import com.youth.banner.loader.ImageLoader;

public class MyGlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        GlideUtils.load(context,(String)path,imageView);
    }
}
