/*
 * Plays a staggered entrance animation over a set of views, either scaling each one from 0.4 to
 * 0.9 or moving its translationY from 1 to 0. getInstance keeps one shared player, records the
 * chosen type and rebuilds the static animator array for that type. play then wraps that array in
 * a new AnimatorSet and starts every per-view set together, and each set's own start delay (index
 * times 25 ms) makes them begin one after another. The instance and arrays are static, so a later
 * getInstance call replaces the animators an earlier caller was about to play.
 */
package com.telbenix.wec.ui.customview.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class AnimatorPlayer extends AnimatorListenerAdapter {

    // 单次动画时长
    private static final int ANIM_DURATION = 300;
    // 每次动画间隔
    private static final int INTERVAL = 25;

    /**
     * Shared by every caller; created lazily on the first getInstance call and never cleared.
     */
    private static AnimatorPlayer player = null;
    public static final int ANIM_SCALE_IN = 0;
    public final int ANIM_SLIDE_IN = 1;
    private int type = ANIM_SCALE_IN;
    /**
     * One AnimatorSet per view, in the order of the views array; written by the create methods and
     * read by animate.
     */
    private static AnimatorSet[] animatorsScale;
    private static AnimatorSet[] animatorsSlide;

    /**
     * The instance is created once and reused. Every call stores the type and rebuilds the shared
     * animators of that type from the given views, replacing those built for the previous caller.
     */
    public static AnimatorPlayer getInstance(View[] views, int type) {
        if (player == null) {
            player = new AnimatorPlayer();
        }

        setViewsAndType(views, type);

        return player;
    }

    private static void setViewsAndType(View[] views, int type) {
        player.type = type;
        switch (type) {
            case ANIM_SCALE_IN:
                AnimatorPlayer.createScaleAnimator(views);
                break;
            // Matches the slide type's value of 1; any other type builds nothing and leaves the
            // arrays from earlier calls in place.
            case 1:
                AnimatorPlayer.createSlideAnimator(views);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    public void play() {
        animate();
    }

    public void stop() {
    }

    private void animate() {
        // A fresh outer set is made on each play call, so playTogether starts all per-view sets at
        // once and only their own delays stagger them.
        AnimatorSet set = new AnimatorSet();

        switch (type) {
            case ANIM_SCALE_IN:
                set.playTogether(animatorsScale);
                break;
            case ANIM_SLIDE_IN:
                set.playTogether(animatorsSlide);
                break;
            default:
                break;
        }

        // Registers this player, so onAnimationEnd is called when the whole group finishes.
        set.addListener(this);
        set.start();
    }

    public static AnimatorSet[] createScaleAnimator(View[] views) {
        animatorsScale = new AnimatorSet[views.length];
        for (int i = 0; i < views.length; i++) {
            AnimatorSet animSet = new AnimatorSet();
            Animator scaleX = ObjectAnimator
                    .ofFloat(views[i], "scaleX", 0.4f, 0.9f);
            Animator scaleY = ObjectAnimator
                    .ofFloat(views[i], "scaleY", 0.4f, 0.9f);

            animSet.setDuration(ANIM_DURATION);
            // The delay grows with the index: the third view (i = 2) waits 50 ms.
            animSet.setStartDelay(i * INTERVAL);
            // OvershootInterpolator runs past the end value before settling, so the scale briefly
            // goes above 0.9.
            animSet.setInterpolator(new OvershootInterpolator());
            animSet.play(scaleX).with(scaleY);
            animatorsScale[i] = animSet;
        }
        return animatorsScale;
    }

    public static AnimatorSet[] createSlideAnimator(View[] views) {
        animatorsSlide = new AnimatorSet[views.length];
        for (int i = 0; i < views.length; i++) {
            AnimatorSet animSet = new AnimatorSet();
            Animator transY = ObjectAnimator.ofFloat(views[i], "translationY",
                    1f, 0f);

            animSet.setDuration(ANIM_DURATION);
            animSet.setStartDelay(i * INTERVAL);
            animSet.setInterpolator(new OvershootInterpolator());
            animSet.play(transY);
            animatorsSlide[i] = animSet;
        }
        return animatorsSlide;
    }

    /**
     * Measures the view with no size limit in either direction and returns its natural height;
     * this also updates the view's measured size.
     */
    private int getHeight(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        int height = v.getMeasuredHeight();
        v.getMeasuredWidth();
        return height;
    }

}
