/*
 * Stand-in for NineGridView (com.lzy.widget:ninegridview), not served by Maven Central: shows up
 * to nine images of its adapter in a grid (one image large, four as 2x2, otherwise three columns)
 * and hands cell clicks to the adapter. Images are shown through the static ImageLoader; when the
 * app sets none (this app sets none), Glide loads them. No images hides the grid.
 */
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class NineGridView extends ViewGroup {

    private static final int MAX_SIZE = 9;

    private static ImageLoader mImageLoader;

    private final int gridSpacing;
    private final int singleImageSize;
    private int columnCount;
    private int rowCount;
    private int gridWidth;
    private int gridHeight;
    private NineGridViewAdapter mAdapter;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridSpacing = dp(3);
        singleImageSize = dp(250);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        final List<ImageInfo> imageInfo = adapter == null ? null : adapter.getImageInfo();
        if (imageInfo == null || imageInfo.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Images past the ninth are dropped here without any mark; the library overlays the ninth
        // cell with the number of hidden images.
        int imageCount = Math.min(imageInfo.size(), MAX_SIZE);
        if (imageCount == 4) {
            rowCount = 2;
            columnCount = 2;
        } else {
            columnCount = imageCount == 1 ? 1 : 3;
            rowCount = (imageCount + columnCount - 1) / columnCount;
        }
        for (int i = 0; i < imageCount; i++) {
            final int index = i;
            ImageView imageView = adapter.generateImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.onImageItemClick(getContext(), NineGridView.this, index, mAdapter.getImageInfo());
                }
            });
            addView(imageView, generateDefaultLayoutParams());
            getImageLoader().onDisplayImage(getContext(), imageView, imageInfo.get(i).getThumbnailUrl());
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int totalWidth = width - getPaddingLeft() - getPaddingRight();
        if (getChildCount() > 0 && totalWidth > 0) {
            if (getChildCount() == 1) {
                gridWidth = Math.min(singleImageSize, totalWidth);
            } else {
                gridWidth = (totalWidth - gridSpacing * 2) / 3;
            }
            gridHeight = gridWidth;
            width = gridWidth * columnCount + gridSpacing * (columnCount - 1) + getPaddingLeft() + getPaddingRight();
            height = gridHeight * rowCount + gridSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / columnCount;
            int column = i % columnCount;
            int left = (gridWidth + gridSpacing) * column + getPaddingLeft();
            int top = (gridHeight + gridSpacing) * row + getPaddingTop();
            getChildAt(i).layout(left, top, left + gridWidth, top + gridHeight);
        }
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public static ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader() {
                @Override
                public void onDisplayImage(Context context, ImageView imageView, String url) {
                    Glide.with(context).load(url).into(imageView);
                }

                @Override
                public Bitmap getCacheImage(String url) {
                    return null;
                }
            };
        }
        return mImageLoader;
    }

    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        Bitmap getCacheImage(String url);
    }
}
