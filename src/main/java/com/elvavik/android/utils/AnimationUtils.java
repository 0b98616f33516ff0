/*
 * View and activity transition helpers. animateClickView plays a click tween and calls the
 * listener only when it ends, so the action follows the visual feedback. Each flip method chains
 * two 230 ms property-animation sets. The first turns the view passed as in edge-on while
 * shrinking it, then hides it and starts the second, which turns the view passed as out back from
 * edge-on and grows it. The activity helpers pick the enter or exit animation for the activity
 * change just requested.
 */
package com.elvavik.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.elvavik.android.R;

public class AnimationUtils {
	public interface ClickAnimation {
		public void onClick(View v);
	}

	public static void animateClickView(Context context, final View view, final ClickAnimation clickAnimation) {
		Animation anim;

		view.clearAnimation();
		anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.view_click);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The callback runs only after the tween ends; a null ClickAnimation just plays
				// the effect.
				view.clearAnimation();
				if (clickAnimation != null)
					clickAnimation.onClick(view);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		view.startAnimation(anim);
	}

	public static void animateFlipViewL2R(final View in, final View out) {
		AnimatorSet set;

		in.clearAnimation();
		out.clearAnimation();
		set = new AnimatorSet();
		// First half: in turns from 0 to 90 degrees about its vertical axis and shrinks to 70%, so
		// it is edge-on when this half ends.
		set.playTogether(
				ObjectAnimator.ofFloat(in, "rotationY", 0f, 90f),
				ObjectAnimator.ofFloat(in, "scaleY", 1f, 0.7f),
				ObjectAnimator.ofFloat(in, "scaleX", 1f, 0.7f)
		);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.setDuration(230);

		final AnimatorSet finalSet = set;
		
		final AnimatorSet nextSet = new AnimatorSet();

		// Second half: out starts edge-on at -90 degrees from the other side, turns to 0 and grows
		// from 70% to full size. The whole flip takes 460 ms.
		nextSet.playTogether(
				ObjectAnimator.ofFloat(out, "rotationY", -90f, 0f),
				ObjectAnimator.ofFloat(out, "scaleY", 0.7f, 1f),
				ObjectAnimator.ofFloat(out, "scaleX", 0.7f, 1f)
		);
		nextSet.setInterpolator(new AccelerateDecelerateInterpolator());
		nextSet.setDuration(230);

		finalSet.addListener(new AnimatorListenerAdapter() {
			@Override 
            public void onAnimationEnd(Animator animation) {
                in.setVisibility(View.GONE);
    			in.clearAnimation();
    			// nextSet is new on each call and this listener is added only after the first
    			// half, so each flip gives it exactly one listener before it starts.
    			nextSet.addListener(new AnimatorListenerAdapter() { 
    				@Override 
    	            public void onAnimationStart(Animator animation) { 
    					// out is made visible only as its half begins, while it is still edge-on
    					// at -90 degrees.
    					out.setVisibility(View.VISIBLE);
    	            }
    				
    				@Override 
    	            public void onAnimationEnd(Animator animation) { 
    					out.clearAnimation();
    	            }
    				
    	        });
    			nextSet.start();
            }
		});

		set.start();
	}

	/**
	 * Mirror of animateFlipViewL2R: in turns to -90 degrees and out comes back from +90, so the
	 * flip runs the other way.
	 */
	public static void animateFlipViewR2L(final View in, final View out) {
		AnimatorSet set;

		in.clearAnimation();
		out.clearAnimation();
		set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(in, "rotationY", 0f, -90f),
				ObjectAnimator.ofFloat(in, "scaleY", 1f, 0.7f),
				ObjectAnimator.ofFloat(in, "scaleX", 1f, 0.7f)
		);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.setDuration(230);

		final AnimatorSet finalSet = set;

		final AnimatorSet nextSet = new AnimatorSet();

		nextSet.playTogether(
				ObjectAnimator.ofFloat(out, "rotationY", 90f, 0f),
				ObjectAnimator.ofFloat(out, "scaleY", 0.7f, 1f),
				ObjectAnimator.ofFloat(out, "scaleX", 0.7f, 1f)
		);
		nextSet.setInterpolator(new AccelerateDecelerateInterpolator());
		nextSet.setDuration(230);

		finalSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				in.setVisibility(View.GONE);
				in.clearAnimation();
				nextSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						out.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						out.clearAnimation();
					}

				});
				nextSet.start();
			}
		});

		set.start();
	}

	public static void animateActivityFadeInFromBottom(Activity a) {
		// overridePendingTransition applies to the startActivity or finish just called;
		// R.anim.none keeps the current activity still while the new one enters.
		a.overridePendingTransition(R.anim.fade_in_from_bottom, R.anim.none);
	}

	public static void animateActivityFadeOutFromBottom(Activity a) {
		// An enter animation of 0 means none, so only the leaving activity animates.
		a.overridePendingTransition(0, R.anim.fade_out_from_bottom);
	}

	public static void animateActivityFadeInFromRight(Activity a) {
		a.overridePendingTransition(R.anim.fade_in_from_right, R.anim.none);
	}

	public static void animateActivityFadeOutFromRight(Activity a) {
		a.overridePendingTransition(0, R.anim.fade_out_from_right);
	}
}
