/*
 * Builds a chain of canvas transformations for a sliding menu. Each zoom, rotate, translate or
 * concat call wraps the stored transformer in a new one, stores it and returns it. The new
 * transformer first runs the previous one, then applies its own operation, so the calls made on
 * one builder add up in call order. initBaseTransformer seeds the chain with a no-op so that the
 * first wrapper has something to call. For each operation, value = end + (start - end) * f, where
 * f is the interpolated percentOpen, so f = 0 gives the end value and f = 1 gives the start value.
 */
package com.elvavik.android.slidingmenu;

import android.graphics.Canvas;
import android.view.animation.Interpolator;

public class CanvasTransformerBuilder {

	/**
	 * Identity interpolator used by the overloads that take no interpolator, so f equals
	 * percentOpen.
	 */
	private static Interpolator linearInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float input) {
			return input;
		}
	};

	/**
	 * Current end of the chain. Each builder call replaces it, and returned transformers still
	 * hold their own predecessors.
	 */
	private SlidingMenu.CanvasTransformer transformer;

	/**
	 * Creates the no-op base only once, so earlier steps are kept across calls.
	 */
	private void initBaseTransformer() {
		if(transformer == null) {
			transformer = new SlidingMenu.CanvasTransformer() {
				@Override
				public void transformCanvas(Canvas canvas, float percentOpen) {
		        }
			};
		}
	}

	public SlidingMenu.CanvasTransformer zoom(final int startX, final int endX, final int startY, final int endY, final int pivotX, final int pivotY) {
		return zoom(startX, endX, startY, endY, pivotX, pivotY, linearInterpolator);
	}

	public SlidingMenu.CanvasTransformer zoom(final int startX, final int endX, final int startY, final int endY, final int pivotX, final int pivotY, final Interpolator interpolator) {
		initBaseTransformer();
		// the previous transformer is applied first, then this one
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				previous.transformCanvas(canvas, percentOpen);

				// Example: startX = 2, endX = 1, percentOpen 0.5 with the linear interpolator
				// gives 1 + (2 - 1) * 0.5 = 1.5 horizontally.
				float scale = interpolator.getInterpolation(percentOpen);
				canvas.scale(endX + (startX - endX) * scale,
						endY + (startY - endY) * scale,
						pivotX, pivotY);
			}
		};
		return transformer;
	}

	public SlidingMenu.CanvasTransformer rotate(final int startAngle, final int endAngle, final int pivotX, final int pivotY) {
		return rotate(startAngle, endAngle, pivotX, pivotY, linearInterpolator);
	}

	public SlidingMenu.CanvasTransformer rotate(final int startAngle, final int endAngle, final int pivotX, final int pivotY, final Interpolator interpolator) {
		initBaseTransformer();
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				previous.transformCanvas(canvas, percentOpen);

				float rotation = interpolator.getInterpolation(percentOpen);
				// Example: startAngle 90, endAngle 0, percentOpen 0.25 gives 0 + 0.25 * 90 = 22.5
				// degrees around the pivot.
				canvas.rotate(endAngle + rotation * (startAngle - endAngle), pivotX, pivotY);
			}
		};
		return transformer;
	}

	public SlidingMenu.CanvasTransformer translate(final int startX, final int endX, final int startY, final int endY) {
		return translate(startX, endX, startY, endY, linearInterpolator);
	}

	public SlidingMenu.CanvasTransformer translate(final int startX, final int endX, final int startY, final int endY, final Interpolator interpolator) {
		initBaseTransformer();
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				previous.transformCanvas(canvas, percentOpen);

				float translation = interpolator.getInterpolation(percentOpen);
				// Example: startX 100, endX 0 gives an offset of 100 when fully open and 0 when
				// closed.
				canvas.translate(endX + (startX - endX) * translation,
						endY + (startY - endY) * translation);
			}
		};
		return transformer;
	}

	/**
	 * Appends a transformer supplied by the caller, which runs after the whole chain built so far
	 * on every draw.
	 */
	public SlidingMenu.CanvasTransformer concatTransformer(final SlidingMenu.CanvasTransformer other) {
		initBaseTransformer();
		final SlidingMenu.CanvasTransformer previous = transformer;
		transformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				previous.transformCanvas(canvas, percentOpen);
				other.transformCanvas(canvas, percentOpen);
			}
		};
		return transformer;
	}
}
