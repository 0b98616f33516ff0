/*
 * A Gallery whose fling moves the selection by exactly one item instead of scrolling with
 * momentum. onFling replaces the superclass behavior and replays the fling as a D-pad key press.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class FocusGallery extends Gallery {

	public FocusGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isToRight(MotionEvent e1, MotionEvent e2) {
		float x1 = e1.getX();
		float x2 = e2.getX();
		return x2 > x1;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {	
		int keyCode;

		// A finger moving right steps to the previous item, as the left D-pad key does; the key
		// event argument is null.
		if (isToRight(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}

		onKeyDown(keyCode, null);
        return true;  
	}
	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}
	@Override
	public int getSelectedItemPosition() {
		return super.getSelectedItemPosition();
	}
}
