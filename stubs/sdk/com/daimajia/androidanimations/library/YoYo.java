package com.daimajia.androidanimations.library;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * Small working replacement of AndroidViewAnimations: YoYo.with(technique).duration(ms).playOn(view)
 * plays the technique's animators together on the view.
 */
public class YoYo {

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique);
    }

    public static class AnimationComposer {
        private final Techniques mTechnique;
        private long mDuration = 1000;

        private AnimationComposer(Techniques technique) {
            mTechnique = technique;
        }

        public AnimationComposer duration(long duration) {
            mDuration = duration;
            return this;
        }

        /**
         * In this stub, playOn returns nothing and has no delay, repeat or listener; the library's
         * playOn returns a handle that can stop the animation.
         */
        public void playOn(View target) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(mTechnique.animators(target));
            set.setDuration(mDuration);
            set.start();
        }
    }
}
