/*
 * Implements a vertical slider on top of an ImageView: a knob drawable is drawn centred
 * horizontally at a height proportional to progress, and vertical drags on the knob change
 * progress. progressScale converts progress units to pixels along the track, and onSizeChanged,
 * setOffset and setProgressMax recompute it. onDraw places the knob and stores its rectangle in
 * the knob's bounds. onTouchEvent hit-tests against those bounds on touch down and maps each move
 * back to a progress value. A ProgressEvent listener is told when a drag starts, each time the
 * value changes, and when the drag ends.
 */
package com.elvavik.android.audioeffect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

import com.elvavik.android.R;

public class TTSeekBar extends ImageView {
	private static final int defaultKnobSize = 50;
	private static final int defaultProgressMax = 100;
	
	/**
	 * Reused on every onDraw to build the knob's on-screen rectangle; touch hit-tests later read
	 * it back through knob.getBounds().
	 */
	private final Rect knobBounds = new Rect();
	/**
	 * Knob size in pixels with its origin at 0,0; it is replaced by the bitmap size when the knob
	 * resolves to a bitmap, and is otherwise 50 by 50.
	 */
	private Rect knobSize = new Rect(0, 0, defaultKnobSize, defaultKnobSize);
	/**
	 * Pixel margin kept at the top and bottom of the track; progress 0 puts the knob centre this
	 * many pixels below the top.
	 */
	private int offset;
	
	private int progressMax = defaultProgressMax;
	private int progress;
	/**
	 * Pixels per progress unit, (height - 2 * offset) / progressMax; it stays 0 until
	 * onSizeChanged, setOffset or setProgressMax assigns it.
	 */
	private float progressScale;
	
	private Drawable knob;
	private ProgressEvent progressListener;
	
	public TTSeekBar(Context context) {
		super(context);
	}

	public TTSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TTSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Only attributes present in the XML are visited, so fields keep their defaults for any
		// attribute that is absent.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TTSeekBar, defStyle, 0);
		int count = typedArray.getIndexCount();
		
		for (int i = 0; i < count; ++i) {
            final int index = typedArray.getIndex(i);
            final int widgetIndex = index; 
            
            switch (widgetIndex) {
            case R.styleable.TTSeekBar_knob:
            	knob = typedArray.getDrawable(index);
            	break;
            case R.styleable.TTSeekBar_offset:
            	offset = typedArray.getDimensionPixelSize(index, 0);
            	break;
            case R.styleable.TTSeekBar_progress:
            	progress = typedArray.getInt(index, 0);
            	break;
            case R.styleable.TTSeekBar_progressMax:
            	progressMax = typedArray.getInt(index, defaultProgressMax);
            	break;
            }
		}
		
		typedArray.recycle();
		// The callback lets the knob request redraws of this view, and verifyDrawable accepts it
		// for that.
		if (knob != null) {
			knob.setCallback(this);
			Rect rect = resolveDrawableRect(knob);
			if (rect != null) {
				knobSize = rect;
			}
		}
	}
	
	public void setKnob(int resourceId) {
		Drawable newKnob = getResources().getDrawable(resourceId);
		if (newKnob != null && knob != newKnob) {
			if (knob != null) {
				knob.setCallback(null);
			}
			knob = newKnob;
			knob.setCallback(this);
			if (knob.isStateful()) {
				knob.setState(getDrawableState());
			}
			Rect rect = resolveDrawableRect(knob);
			if (rect != null) {
				knobSize = rect;
			}
			invalidate();
		}
	}
	
	/**
	 * Arguments are in dp and are converted with the screen density, so 30 at density 2 becomes 60
	 * pixels.
	 */
	public void setKnobSize(int width, int height) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density = metrics.density;
		int newWidth = (int) (width * density);
		int newHeight = (int) (height * density);
		if (knobSize.width() != newWidth || knobSize.height() != newHeight) {
			knobSize.set(0, 0, newWidth, newHeight);
		}
	}
	
	/**
	 * Takes dp and converts it to pixels; the scale is recomputed because the usable track shrinks
	 * by twice the offset.
	 */
	public void setOffset(int offset) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density = metrics.density;
		int newOffset = (int) (offset * density);
		if (this.offset != newOffset) {
			this.offset = newOffset;
			progressScale = (float)(getHeight() - this.offset - this.offset) / progressMax;
			invalidate();
		}
	}
	
	public void setProgressMax(int max) {
		// Non-positive values are ignored, which also keeps the scale's divisor above zero.
		if (max > 0) {
			progressMax = max;
			progressScale = (float)(getHeight() - offset - offset) / progressMax;
			invalidate();
		}
	}
	
	public void setProgress(int value) {
		// Negative values are ignored; values above progressMax are stored as given.
		if (value >= 0 && progress != value) {
			progress = value;
			invalidate();
		}
	}
	
	public void setProgressEvent(ProgressEvent progressEvent) {
		progressListener = progressEvent;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public int getProgressMax() {
		return progressMax;
	}
	
	@Override
	protected void drawableStateChanged() {
		Drawable drawableKnob = knob;
		if (drawableKnob != null && drawableKnob.isStateful()) {
			drawableKnob.setState(getDrawableState());
		}
		super.drawableStateChanged();
	}
	
	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == knob || super.verifyDrawable(who);
	}
	
	/**
	 * Returns a bitmap's pixel size, looking through a state list to its current drawable; any
	 * other drawable type gives null, so callers keep the current knobSize.
	 */
	private Rect resolveDrawableRect(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		} else 	if (drawable instanceof StateListDrawable) {
			StateListDrawable stateDrawable = (StateListDrawable) drawable;
			Drawable currentDrawable = stateDrawable.getCurrent();
			return resolveDrawableRect(currentDrawable);
		} else {
			return null;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With height 300, offset 25 and progressMax 100 the scale is 250 / 100 = 2.5 pixels per
		// unit.
		progressScale = (float)(h - offset - offset) / progressMax;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (knob != null) {
			// The knob is centred on the progress position: at scale 2.5 and offset 25, progress
			// 40 puts the centre at 125, so a 50-pixel knob's top is at 100.
			int kx = getWidth() / 2 - knobSize.width() / 2;
			int ky = (int) (offset + progress * progressScale) - knobSize.height() / 2;
			knobBounds.set(knobSize);
			knobBounds.offset(kx, ky);
			knob.setBounds(knobBounds);
			knob.draw(canvas);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		
		if (knob == null) {
			result = super.onTouchEvent(event);
		} else {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false for a touch outside the knob means this view receives no further
				// events of that gesture, so drags must begin on the knob.
				if (knob.getBounds().contains((int)event.getX(), (int)event.getY())) {
					setPressed(true);
					if (progressListener != null) {
						progressListener.onProgressStartEvent(this, progress);
					}
				} else {
					result = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				updateProgressFromTouch(event);
				ViewParent parentView = getParent();
				if (parentView != null) {
					// Keeps a scrolling parent from taking over the gesture while the knob is
					// being dragged.
					parentView.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (progressListener != null) {
					progressListener.onProgressEndEvent(this, progress);
				}
				break;
			}
		}
		
		return result;
	}
	
	private void updateProgressFromTouch(MotionEvent event) {
		// Inverts the drawing formula: with offset 25 and scale 2.5, y 175 gives 150 / 2.5 = 60;
		// touches above the track clamp to 0 and below it to progressMax.
		int y = (int)event.getY() - offset;
		y = (y < 0) ? 0 : y;
		int newProgress = (int) (y / progressScale);
		if (newProgress > progressMax) {
			newProgress = progressMax;
		}
		if (newProgress != progress) {
			progress = newProgress;
			if (progressListener != null) {
				progressListener.onProgressMoveEvent(this, progress);
			}
			postInvalidate();
		}
	}
	
	/**
	 * Start fires when a touch lands on the knob, move fires for each changed value, and end fires
	 * on release or cancel.
	 */
	public interface ProgressEvent {
		void onProgressStartEvent(TTSeekBar seekBar, int progress);
		void onProgressMoveEvent(TTSeekBar seekBar, int progress);
		void onProgressEndEvent(TTSeekBar seekBar, int progress);
	}
}
