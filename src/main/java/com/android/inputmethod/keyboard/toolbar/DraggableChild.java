/*
 * Holds one toolbar child's grid coordinates, position, view id and its two swap animators;
 * endExistingAnimation jumps any running swap to its end values, while cancelExistingAnimation
 * stops it where it is, and a null animator is skipped.
 */
package com.android.inputmethod.keyboard.toolbar;

import android.animation.ValueAnimator;

/**
 * Tracks a child's coordinates and its swap animations.
 */
public class DraggableChild {
    public int coorX;
    public int coorY;

    public int position;
    public int childViewId;

    public ValueAnimator swapAnimationX;
    public ValueAnimator swapAnimationY;

    public void endExistingAnimation() {
        if (swapAnimationX != null) {
            swapAnimationX.end();
        }
        if(swapAnimationY != null){
            swapAnimationY.end();
        }
    }

    public void cancelExistingAnimation() {
        if (swapAnimationX != null) {
            swapAnimationX.cancel();
        }
        if( swapAnimationY != null){
            swapAnimationY.cancel();
        }
    }
}
