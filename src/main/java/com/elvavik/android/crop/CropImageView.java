/*
 * Draws the HighlightView over the image. On touch-down it picks the edge or interior under the
 * finger, switches the highlight to grow or move mode, and feeds it each movement as a delta from
 * the previous event.
 */
package com.elvavik.android.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the image with its HighlightView on top, and moves or resizes the crop rectangle under
 * the finger.
 */
public class CropImageView extends ImageView {

	/**
	 * Set by CropImageActivity; while it is null, the view acts as a plain ImageView.
	 */
	HighlightView mHighlightView;

	private int mMotionEdge = HighlightView.NONE;

	private float mLastX;

	private float mLastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Layout refits the image to the view, so the crop rectangle is projected again.
		if (mHighlightView != null) {
			mHighlightView.imageMatrix.set(getImageMatrix());
			mHighlightView.updateDisplayRect();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHighlightView != null) {
			mHighlightView.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mHighlightView == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The edge hit at touch-down stays fixed for the whole gesture.
			mMotionEdge = mHighlightView.getEdgeAt(event.getX(), event.getY());
			if (mMotionEdge != HighlightView.NONE) {
				mHighlightView.setMode(mMotionEdge == HighlightView.MOVE ? HighlightView.CropMode.Move
						: HighlightView.CropMode.Grow);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta runs from the previous event, not from touch-down, so each move is applied
			// once.
			mHighlightView.adjustEdges(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMotionEdge = HighlightView.NONE;
			mHighlightView.setMode(HighlightView.CropMode.None);
			break;
		}
		// The last position is updated after every event, including down, so the first move
		// measures from the touch-down point.
		mLastX = event.getX();
		mLastY = event.getY();
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}
}
