/*
 * Loads images into ImageViews with Glide: network URLs with a centre crop or rounded corners,
 * user avatars with a default fallback, and local drawable resources at a fixed size. Each method
 * builds one request from a placeholder, an error image, a cache policy and a priority, then hands
 * it to the view. The plain and rounded loads use the generated GlideApp API; the others use Glide
 * with RequestOptions.
 */
package com.galverex.unicorn.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.galverex.unicorn.R;
import com.galverex.unicorn.global.GlideApp;

/**
 * 使用Glide加载图片
 */
public class GlideUtils {

    // 普通加载图片
    public static void load(Context context, String imgUrl, ImageView imageView) {
        // Shows a white placeholder while loading and the launcher icon on failure.
        // DiskCacheStrategy.ALL caches both the source image and the cropped result, and the
        // cross-fade animates the change from the placeholder.
        GlideApp.with(context)
                .load(imgUrl)
                .placeholder(R.color.white)
                .error(R.mipmap.ic_launcher)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.NORMAL)
                .into(imageView);
    }

    // 圆角图片
    public static void load(Context context, String imgUrl, int radius, ImageView imageView) {
        // Same request as the plain load, plus a CornersTransform built with the given radius. The
        // centre crop and the corners are one transformation: a later centerCrop() would replace it.
        GlideApp.with(context)
                .load(imgUrl)
                .placeholder(R.color.white)
                .transform(new MultiTransformation<>(new CenterCrop(), new CornersTransform(context, radius)))
                .error(R.mipmap.ic_launcher)
                .transition(DrawableTransitionOptions.withCrossFade())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.NORMAL)
                .into(imageView);
    }

    // 加载用户头像，地址为空时显示默认头像
    public static void loadUserAvatar(Context context, String imgUrl, ImageView imageView) {
        // A null or empty URL sets the default avatar directly without starting a request; a
        // failed load shows the same default through error().
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setImageResource(R.mipmap.ic_user_default);
        } else {
            // dontAnimate makes the avatar appear without a cross-fade, and HIGH priority
            // schedules it ahead of NORMAL loads.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.white)
                    .error(R.mipmap.ic_user_default)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .dontAnimate()
                    .priority(Priority.HIGH);

            Glide.with(context)
                    .load(imgUrl)
                    .apply(options)
                    .into(imageView);
        }
    }


    /*
     * 加载本地分享图片
     */
    public static void loadLocalShareImg(Context context, int resId, int width, int height,
                                         ImageView imageView) {
        // override decodes the resource at exactly width × height pixels instead of at the view's
        // size.
        RequestOptions options = new RequestOptions()
                .override(width, height) // 分享图片的宽度和高度由参数指定
                .placeholder(R.color.white)
                .error(R.mipmap.ic_launcher)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.NORMAL);

        Glide.with(context)
                .load(resId)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(imageView);
    }

}
