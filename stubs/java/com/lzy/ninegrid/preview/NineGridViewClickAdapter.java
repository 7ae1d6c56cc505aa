/*
 * Stand-in for NineGridView (com.lzy.widget:ninegridview), not served by Maven Central: the adapter
 * whose cell click previews the big image. The library's swipeable preview activity is replaced by
 * a full-screen dialog showing the clicked image; a tap closes it.
 */
package com.lzy.ninegrid.preview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.List;

public class NineGridViewClickAdapter extends NineGridViewAdapter {

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        ImageInfo info = imageInfo.get(index);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        String url = info.getBigImageUrl() != null ? info.getBigImageUrl() : info.getThumbnailUrl();
        NineGridView.getImageLoader().onDisplayImage(context, imageView, url);
        dialog.show();
    }
}
