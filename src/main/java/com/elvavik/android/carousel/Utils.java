/*
 * Static helpers that resolve a theme attribute to a resource id, give a view a black background
 * at a given opacity, clamp a float to a range, and run an action once after the next layout.
 */
package com.elvavik.android.carousel;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

public final class Utils {
    public static int getAttribute( Resources.Theme theme, int attributeId ) {
        TypedValue outValue = new TypedValue();
        // The true argument resolves through references, so the returned id is the final resource.
        theme.resolveAttribute( attributeId, outValue, true );
        return outValue.resourceId;
    }

    public static void setAlphaOnViewBackground(View view, float alpha) {
        if (view != null) {
            // Example: 0.5 gives 127 (0.5 × 255 truncated) and 2 is clamped to 255; the shift puts
            // it in the alpha byte with zero RGB, which is black.
            final int alphaInt = (int)(clamp(alpha, 0, 1) * 0xFF);
            // black background with the given alpha
            view.setBackgroundColor(alphaInt << 24);
        }
    }

    /**
     * Checks against min first, so no order between min and max is enforced.
     */
    public static float clamp(float value, float min, float max) {
        if(value < min) {
            return min;
        } else if(value > max) {
            return max;
        } else {
            return value;
        }
    }

    /**
     * The listener removes itself before running the action, so the action runs once, on the first
     * global layout after the call.
     */
    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void doAfterLayout(final View view, final Runnable action) {
        final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                action.run();
            }
        };

        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
}
