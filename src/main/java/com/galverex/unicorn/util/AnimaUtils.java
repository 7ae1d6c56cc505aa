/*
 * Starts view animations: an XML slide-up for entering content, and two Y-axis flips built on the
 * private Rotate3DAnimation. The flip helpers set a start angle and a sweep, then start the
 * animation on the view. When the framework calls initialize before the first frame, it resets the
 * duration to 300 ms and the interpolator. applyTransformation then turns the view about its
 * centre on each frame. RightRotate3D can report the end of its flip through AnimaStatusListener.
 */
package com.galverex.unicorn.util;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.galverex.unicorn.R;

/**
 * 动画工具类
 */

public class AnimaUtils {

    /**
     * 页面加载动画 : 底部向上移动
     */
    public static void BtnMove(View view, Context context) {
        Animation anima = AnimationUtils.loadAnimation(context, R.anim.anim_view_up);
        // The 800 ms duration replaces whatever duration the XML resource declares.
        anima.setDuration(800);
        view.startAnimation(anima);
    }

    /**
     * 向左翻转动画
     */
    public static void leftRotate3D(View view) {
        Rotate3DAnimation rotate3DAnimation = new Rotate3DAnimation();
        rotate3DAnimation.setFillAfter(true);
        rotate3DAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Sweeps from 270° to 360°, so the view starts edge-on and turns to face the viewer;
        // fillAfter keeps the final pose.
        rotate3DAnimation.setInitDegree(270);
        rotate3DAnimation.setDegree(90);
        view.startAnimation(rotate3DAnimation);
    }

    public static void RightRotate3D(final View view, final AnimaStatusListener listener) {
        Rotate3DAnimation rotate3DAnimation = new Rotate3DAnimation();
        rotate3DAnimation.setFillAfter(true);
        rotate3DAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Sweeps from 0° to 90° and ends edge-on; because of fillAfter the view stays edge-on
        // after the animation finishes.
        rotate3DAnimation.setInitDegree(0);
        rotate3DAnimation.setDegree(90);

        // With a null listener no callback is attached and the flip runs without notifying anyone.
        if (listener != null) {
            rotate3DAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only the end event is forwarded; start and repeat are ignored.
                    listener.onAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        view.startAnimation(rotate3DAnimation);
    }

    public interface AnimaStatusListener {
        void onAnimationEnd();
    }

    private static class Rotate3DAnimation extends Animation {
        private float mCenterX;
        private float mCenterY;
        private Camera mCamera;
        /**
         * initDegree is the starting angle and degree is the sweep added over the run; the
         * defaults match leftRotate3D.
         */
        private int degree = 90;
        private int initDegree = 270;

        public Rotate3DAnimation() {
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Stores the full width and height; applyTransformation halves them, so the pivot is
            // the view's centre.
            mCenterX = width;
            mCenterY = height;
            mCamera = new Camera();
            // These override any interpolator or duration set before start, so every flip lasts
            // 300 ms.
            setInterpolator(new AccelerateDecelerateInterpolator());
            setDuration(300);
        }

        public void setDegree(int degree) {
            this.degree = degree;
        }

        public void setInitDegree(int degree) {
            this.initDegree = degree;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            // save and restore keep each frame's rotation from building on the previous frame's.
            mCamera.save();
            // The angle grows with interpolated time: with initDegree 270 and degree 90,
            // interpolatedTime 0.5 gives 315°.
            mCamera.rotateY(initDegree + degree * interpolatedTime);
            mCamera.getMatrix(matrix);
            mCamera.restore();
            // Moving the centre to the origin before the rotation and back after it makes the view
            // turn about its middle rather than its top-left corner.
            matrix.preTranslate(-mCenterX / 2, -mCenterY / 2);
            matrix.postTranslate(mCenterX / 2, mCenterY / 2);
        }
    }
}
