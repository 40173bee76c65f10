/*
 * Offers static helpers that animate a View in two ways: view animations started with
 * startAnimation, which move only the drawing and can be cancelled by stopAnimation, and
 * ObjectAnimator runs that change translationY itself. The AnimationTop2Bottom-style factories
 * only build and return an AnimationSet, and the caller must start it. Every helper that takes a
 * view returns quietly when the view is null.
 */
package com.android.sensu.medical.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具类
 *
 */
public class AnimationUtils {

    /**
     * 动画入场时间
     */
    public static final int ANIMATION_IN_TIME = 500;

    /**
     * 动画离场时间
     */
    public static final int ANIMATION_OUT_TIME = 500;





    /**
     * View 闪烁  透明度在1与0.1之间往复
     *
     */

    public static void startFlick(View view) {
        if (null == view) {
            return;
        }
        // Alpha goes from 1 to 0.1 over 1000 ms, then REVERSE plays it back from 0.1 to 1, so one
        // blink cycle takes 2000 ms and INFINITE repeats it until stopAnimation clears it.
        Animation alphaAnimation = new AlphaAnimation(1, 0.1f); //设置渐变度
        alphaAnimation.setDuration(1000);//设置动画持续时间
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    public static void startTranslateY(View view, float fromYDelta, float toYDelta) {
        if (null == view) {
            return;
        }
        // Only the Y delta moves, in pixels from the view's own position, for one 1000 ms run with
        // no fill-after, so the view jumps back to its layout spot when it ends; with 0 and 100 it
        // slides 100 px down, then snaps back.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
        translateAnimation.setDuration(1000);
        view.startAnimation(translateAnimation);
    }

    public static void startTranslateX(View view, float fromXDelta, float toXDelta) {
        if (null == view) {
            return;
        }
        // Same ping-pong as startFlick but along X: from fromXDelta to toXDelta and back forever,
        // each leg 1000 ms, until stopAnimation.
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }


    /**
     * view 停止动画
     *
     */
    public static void stopAnimation(View view) {
        if (null == view) {
            return;
        }
        // clearAnimation cancels only animations started with startAnimation; an ObjectAnimator
        // from objectAnimatorTranslateY keeps running.
        view.clearAnimation();
    }

    /**
     * 沿Y轴平移
     *
     */
    public static void objectAnimatorTranslateY(View view, float... values) {
        if (null == view) {
            return;
        }

        // values are keyframes for translationY; a single value animates from the current
        // translationY to it, so 0f, 200f moves the view 200 px down over ANIMATION_IN_TIME, and
        // unlike TranslateAnimation the change persists after the run.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", values);

        anim.setDuration(ANIMATION_IN_TIME);
        anim.start();
    }

    /**
     * 沿Y轴平移，指定时长(毫秒)
     *
     */
    public static void objectAnimatorTranslateY(View view, int duaring, float... values) {
        if (null == view) {
            return;
        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", values);

        // duaring is in milliseconds; a negative value makes setDuration throw
        // IllegalArgumentException.
        anim.setDuration(duaring);
        anim.start();
    }


    /**
     * 动画效果设置  上到下
     */
    public static Animation AnimationTop2Bottom(Context context, int height) {
        // setFillAfter on the set keeps the view at its end offset and alpha once the 500 ms run
        // ends.
        AnimationSet set = new AnimationSet(context, null);
        set.setFillAfter(true);
        /**  向下移动 **/
        TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, height, Animation.ABSOLUTE, 0);
        translate.setDuration(ANIMATION_IN_TIME);
        // ABSOLUTE means pixels: Y starts at height and ends at 0, so height 300 begins 300 px
        // below the layout position and rises to it, while a negative height begins above and
        // moves down; the alpha fades in from 0 to 1 over the same 500 ms.
        set.addAnimation(translate);


        /**  低--高  **/
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(ANIMATION_IN_TIME);
        set.addAnimation(alpha);

        return set;
    }


    /**
     * 动画效果设置  下到上
     */
    public static Animation AnimationBottom2Top(Context context, int height) {
        AnimationSet set = new AnimationSet(context, null);
        set.setFillAfter(true);
        /**  向上移动 **/
        TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, height);
        // This is the reverse of AnimationTop2Bottom: Y goes from 0 to height while alpha drops to
        // 0 over ANIMATION_OUT_TIME, and fill-after leaves the view offset and invisible until its
        // animation is cleared.
        translate.setDuration(ANIMATION_OUT_TIME);
        set.addAnimation(translate);


        /**  高--低  **/
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(ANIMATION_OUT_TIME);
        set.addAnimation(alpha);

        return set;
    }


    /**
     * 动画效果设置  透明度变化
     */
    public static Animation AnimationAlphaToLarger(Context context) {
        // Context is used only to build the AnimationSet; the set holds a single 0 to 1 fade, and
        // fill-after keeps the view fully opaque afterward.
        AnimationSet set = new AnimationSet(context, null);
        set.setFillAfter(true);


        /**  低--高  **/
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(ANIMATION_IN_TIME);
        set.addAnimation(alpha);

        return set;
    }

    /**
     * Mirror of AnimationAlphaToLarger: it fades from 1 to 0 over ANIMATION_OUT_TIME and, through
     * fill-after, stays transparent afterward.
     */
    public static Animation AnimationAlphaToLow(Context context) {
        AnimationSet set = new AnimationSet(context, null);
        set.setFillAfter(true);


        /**  高--低  **/
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(ANIMATION_OUT_TIME);
        set.addAnimation(alpha);

        return set;
    }


}
