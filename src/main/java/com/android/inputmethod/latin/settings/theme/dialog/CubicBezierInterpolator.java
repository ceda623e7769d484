package com.android.inputmethod.latin.settings.theme.dialog;

import android.view.animation.Interpolator;

/**
 * Cubic Bezier easing from (0,0) to (1,1) with control points (x1,y1) and (x2,y2): for a time t it
 * finds the curve parameter s with x(s) = t and returns y(s).
 */
public class CubicBezierInterpolator implements Interpolator {
    private static final float EPSILON = 1e-5f;

    private final float mX1;
    private final float mY1;
    private final float mX2;
    private final float mY2;

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
    }

    private static float bezier(float s, float p1, float p2) {
        final float u = 1 - s;
        return 3 * u * u * s * p1 + 3 * u * s * s * p2 + s * s * s;
    }

    @Override
    public float getInterpolation(float t) {
        if (t <= 0) return 0;
        if (t >= 1) return 1;
        // x(s) rises monotonically on [0,1] for control x values in [0,1], so bisection finds s.
        float low = 0;
        float high = 1;
        float s = t;
        while (high - low > EPSILON) {
            s = (low + high) / 2;
            if (bezier(s, mX1, mX2) < t) {
                low = s;
            } else {
                high = s;
            }
        }
        return bezier(s, mY1, mY2);
    }
}
