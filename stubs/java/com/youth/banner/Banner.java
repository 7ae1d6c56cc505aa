/*
 * Stand-in for Banner 1.x (com.youth.banner), not served by Maven Central: an image carousel.
 * start() makes one page per image and shows it through the image loader, a page click reports
 * its index to the OnBannerListener, auto play turns the pages every delay time (wrapping round),
 * and a dot or "n/m" indicator follows the current page.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    private static final String TAG = "banner";

    private final ViewPager viewPager;
    private final LinearLayout circleIndicator;
    private final TextView numIndicator;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int bannerStyle = BannerConfig.CIRCLE_INDICATOR;
    private int indicatorGravity = BannerConfig.CENTER;
    private int delayTime = 2000;
    private boolean isAutoPlay = true;
    private boolean started;
    private final List<Object> imageUrls = new ArrayList<>();
    private final List<View> imageViews = new ArrayList<>();
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            int count = imageViews.size();
            if (count > 1 && isAutoPlay) {
                // Auto play here jumps from the last page straight back to page 0 without
                // animation; Banner 1.x pads the pager with copies of the first and last pages, so
                // its wrap-around slides on to a copy of page 0.
                int next = (viewPager.getCurrentItem() + 1) % count;
                viewPager.setCurrentItem(next, next != 0);
                handler.postDelayed(task, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes reach only FrameLayout; the banner's own XML attributes (delay time, auto
     * play, indicator sizes and drawables) are not read here, unlike Banner 1.x, which reads them
     * from its styleable set.
     */
    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.addOnPageChangeListener(this);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int margin = dp(8);
        circleIndicator = new LinearLayout(context);
        circleIndicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.setMargins(margin, margin, margin, margin);
        addView(circleIndicator, lp);

        numIndicator = new TextView(context);
        numIndicator.setTextColor(Color.WHITE);
        numIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        numIndicator.setPadding(dp(6), dp(2), dp(6), dp(2));
        GradientDrawable numBg = new GradientDrawable();
        numBg.setColor(0x66000000);
        numBg.setCornerRadius(dp(10));
        numIndicator.setBackground(numBg);
        LayoutParams nlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        nlp.setMargins(margin, margin, margin, margin);
        addView(numIndicator, nlp);
        numIndicator.setVisibility(GONE);
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setIndicatorGravity(int type) {
        this.indicatorGravity = type;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        this.imageUrls.clear();
        // A null list leaves the banner empty here, whereas Banner 1.x calls size() on the list it
        // is given.
        if (imageUrls != null) {
            this.imageUrls.addAll(imageUrls);
        }
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            viewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            Log.e(TAG, "Please set the PageTransformer class", e);
        }
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Builds the pages from the images set so far (each shown through the loader), shows the
     * indicator and starts auto play. Calling it again rebuilds the pages.
     */
    @SuppressWarnings("unchecked")
    public Banner start() {
        stopAutoPlay();
        imageViews.clear();
        for (int i = 0; i < imageUrls.size(); i++) {
            View view = imageLoader != null ? imageLoader.createImageView(getContext()) : null;
            if (view == null) {
                view = new ImageView(getContext());
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), imageUrls.get(i), view);
            } else {
                Log.e(TAG, "Please set images loader.");
            }
            imageViews.add(view);
        }
        viewPager.setAdapter(new BannerPagerAdapter());
        viewPager.setCurrentItem(0, false);
        buildIndicator();
        started = true;
        if (isAutoPlay) {
            startAutoPlay();
        }
        return this;
    }

    public void startAutoPlay() {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayTime);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(task);
    }

    /** Pauses auto play while the user touches the banner. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isAutoPlay && started) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                stopAutoPlay();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started && isAutoPlay) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private void buildIndicator() {
        circleIndicator.removeAllViews();
        int count = imageViews.size();
        boolean circles = bannerStyle == BannerConfig.CIRCLE_INDICATOR && count > 1;
        boolean number = bannerStyle == BannerConfig.NUM_INDICATOR && count > 1;
        circleIndicator.setVisibility(circles ? VISIBLE : GONE);
        numIndicator.setVisibility(number ? VISIBLE : GONE);
        if (circles) {
            int gravity;
            if (indicatorGravity == BannerConfig.LEFT) {
                gravity = Gravity.BOTTOM | Gravity.LEFT;
            } else if (indicatorGravity == BannerConfig.RIGHT) {
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
            } else {
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            ((LayoutParams) circleIndicator.getLayoutParams()).gravity = gravity;
            int size = dp(6);
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = size / 2;
                lp.rightMargin = size / 2;
                circleIndicator.addView(dot, lp);
            }
        }
        updateIndicator(viewPager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < circleIndicator.getChildCount(); i++) {
            // Dots are drawn as plain white ovals, full white for the current page and translucent
            // for the others, in place of the library's indicator drawables.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            circleIndicator.getChildAt(i).setBackground(dot);
        }
        numIndicator.setText((position + 1) + "/" + imageViews.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = imageViews.get(position);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
