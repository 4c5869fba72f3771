/*
 * Only six techniques exist in this stub; the library's enum has many more, each tied to its own
 * animator class.
 */
package com.daimajia.androidanimations.library;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

/**
 * Small working replacement of AndroidViewAnimations: the techniques the app plays, each a set of
 * property animators on the view.
 */
public enum Techniques {
    FadeIn {
        @Override
        Animator[] animators(View target) {
            return new Animator[]{ObjectAnimator.ofFloat(target, "alpha", 0, 1)};
        }
    },
    FadeInUp {
        @Override
        Animator[] animators(View target) {
            return new Animator[]{ObjectAnimator.ofFloat(target, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(target, "translationY", target.getHeight() / 4f, 0)};
        }
    },
    FadeOutDown {
        @Override
        Animator[] animators(View target) {
            return new Animator[]{ObjectAnimator.ofFloat(target, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(target, "translationY", 0, target.getHeight() / 4f)};
        }
    },
    BounceInDown {
        @Override
        Animator[] animators(View target) {
            ObjectAnimator drop = ObjectAnimator.ofFloat(target, "translationY", -target.getHeight(), 0);
            drop.setInterpolator(new BounceInterpolator());
            return new Animator[]{ObjectAnimator.ofFloat(target, "alpha", 0, 1), drop};
        }
    },
    FlipInX {
        @Override
        Animator[] animators(View target) {
            return new Animator[]{ObjectAnimator.ofFloat(target, "rotationX", 90, 0),
                    ObjectAnimator.ofFloat(target, "alpha", 0, 1)};
        }
    },
    SlideInRight {
        @Override
        Animator[] animators(View target) {
            float fromX = target.getResources().getDisplayMetrics().widthPixels - target.getLeft();
            return new Animator[]{ObjectAnimator.ofFloat(target, "translationX", fromX, 0)};
        }
    };

    abstract Animator[] animators(View target);
}
