/*
 * Turns raw touch events into four-direction fling callbacks. A host forwards each MotionEvent to
 * onTouchEvent, which feeds a platform GestureDetector. The only callback here that acts is
 * onFling: it picks the dominant axis, checks the distance and speed thresholds, and notifies the
 * listener set through setFlingListener. The listener may be null, and a fling that passes the
 * thresholds is still reported as handled.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 支持Fling的手势
 */
public class FlingGestureDetector {
	private GestureDetector gestureDetector;
	private OnGestureFlingListener listener;
	
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		
		// Thresholds in pixels and pixels per second; a fling must exceed both on its dominant
		// axis.
		private static final int MIN_DISTANCE = 120;  
	    private static final int MIN_VELOCITY = 200;
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        // dx and dy are start minus end, so they are positive when the finger moved left or
	        // up. For example, a drag from x 400 to x 200 gives dx 200, which is above 120; with
	        // |velocityX| over 200 this calls onFlingLeft(200, velocityX). Equal |dx| and |dy|
	        // fall into the vertical branch.
	        if (e1 != null && e2 != null) {  
	            // 根据两个Event的坐标点，计算出 X Y 轴上的移动距离  
	            float dx = e1.getX() - e2.getX();  
	            float dy = e1.getY() - e2.getY();  
	  
	            // 判断用户是左右滑动还是上下滑动  
	            if (Math.abs(dx) > Math.abs(dy)) {  
	                // 左右滑动  
	                // 判断用户左右滑动的有效移动距离和移动速度是否超过限定值  
	                if (Math.abs(dx) > MIN_DISTANCE && Math.abs(velocityX) > MIN_VELOCITY) {  
	                    if (dx > 0) {  
	                    	System.out.println("fling...left");
	                    	if (listener != null) {
	                    		listener.onFlingLeft(dx, velocityX);
							}
	                    } else {  
	                    	System.out.println("fling...right");
	                    	if (listener != null) {
	                    		listener.onFlingRight(dx, velocityX);
							}
	                    }  
	                    return true;  
	                }  
	            } else {  
	                // 上下滑动  
	                // 判断用户上下滑动的有效移动距离和移动速度是否超过限定值  
	                if (Math.abs(dy) > MIN_DISTANCE && Math.abs(velocityY) > MIN_VELOCITY) {  
	                    if (dy > 0) {  
	                    	System.out.println("fling...up");
	                    	if (listener != null) {
	                    		listener.onFlingUp(dy, velocityY);
							}
	                    } else {  
	                    	System.out.println("fling...down");
	                    	if (listener != null) {
	                    		listener.onFlingDown(dy, velocityY);
							}
	                    }  
	                    return true;  
	                }  
	            }  
	        }  
			// Reached for null events or movement below the thresholds, so the gesture is reported
			// as not handled.
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning false here makes GestureDetector report the down event as unhandled from
			// onTouchEvent.
			return false;
		}
	};
	
	public FlingGestureDetector(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
	}
	
	public void setFlingListener(OnGestureFlingListener l) {
		listener = l;
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		return gestureDetector.onTouchEvent(ev);
	}
	
	public interface OnGestureFlingListener
	{
		public void onFlingLeft(float distance, float velocity);
		public void onFlingRight(float distance, float velocity);
		public void onFlingUp(float distance, float velocity);
		public void onFlingDown(float distance, float velocity);
	}
}
