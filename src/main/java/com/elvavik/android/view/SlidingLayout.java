/*
 * Reveals a side panel by sliding the main content sideways. Child 0 is the panel and child 1 the
 * main content, and only the main view's translationX changes, from 0 when closed to minus the
 * panel's measured width when open. onTouchEvent makes the main view follow a horizontal drag and,
 * on release, calls scrollToLeftLayout or scrollToRightLayout. Their 100 ms animations settle
 * through onLeftMenuOpened or onLeftMenuClosed, the only places that clear sliding and the
 * animation flags, set leftLayoutVisible and notify the listener.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SlidingLayout extends RelativeLayout{

	public static final int SCROLL_SPEED = 45;
	public static final int SNAP_VELOCITY = 100;
	private boolean leftLayoutVisible;
	/**
	 * Minimum travel in pixels before a move counts as a horizontal slide; it is also the most
	 * vertical drift allowed when a slide starts.
	 */
	private int touchSlop;
	private float downX;
	private float downY;
	private float moveX;
	private float moveY;
	/**
	 * Position of the move before the latest one; on release, the slide direction is judged
	 * against it rather than against the down point.
	 */
	private float previousMoveX;
	private float previousMoveY;
	private float upX;
	private float upY;
	private boolean sliding;
	private boolean goingToShowLeftLayout;//是否正要显示左边栏
	/**
	 * Translation targets for the main layout, set in onLayout: closedOffset is 0 and
	 * leftOpenOffset is the negative panel width.
	 */
	private int closedOffset = 0;
	private int leftOpenOffset = 0;
	private int screenWidth;
	private OnSlidingMenuStateChangeListener menuStateListener;
	
	private View leftLayout;
	private MarginLayoutParams leftLayoutParams;
	private View mainLayout;
	private MarginLayoutParams mainLayoutParams;
	private View panel;
	/**
	 * Each flag is set when its animation actually starts and cleared when it settles. While
	 * either is true, touches are swallowed and a repeated call in the same direction returns
	 * early.
	 */
	private boolean leftAnimating;
	private boolean rightAnimating;
	  
	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		//touchSlop是系统所能识别的最小滑动距离
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Animates the main layout to leftOpenOffset. Ending and cancelling both finish in
	 * onLeftMenuOpened, so an interrupted animation still lands in the open state.
	 */
	public void scrollToLeftLayout(){
		System.out.println("scrollToLeft");
		if(leftAnimating){
			return;
		}
		goingToShowLeftLayout = true;
		ViewPropertyAnimator.animate(mainLayout)
		.translationX(leftOpenOffset)
		.setDuration(100)
		.setInterpolator(new AccelerateDecelerateInterpolator())
		.setListener(new Animator.AnimatorListener() {
			

			@Override
			public void onAnimationStart(Animator arg0) {
				leftAnimating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				onLeftMenuOpened();	
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				onLeftMenuOpened();
			}
		}).start();
		
	}
	
	/**
	 * Mirrors scrollToLeftLayout, animating back to closedOffset and settling through
	 * onLeftMenuClosed.
	 */
	public void scrollToRightLayout(){
		System.out.println("scrollToRight");
		if(rightAnimating){
			return;
		}
		goingToShowLeftLayout = false;
		ViewPropertyAnimator.animate(mainLayout)
		.translationX(closedOffset)
		.setDuration(100)
		.setInterpolator(new AccelerateDecelerateInterpolator())
		.setListener(new Animator.AnimatorListener() {
			

			@Override
			public void onAnimationStart(Animator arg0) {
				rightAnimating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				onLeftMenuClosed();
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				onLeftMenuClosed();
			}
		}).start();
	}

	/**
	 * Snaps the translation exactly to the open offset, clears every in-progress flag, shows the
	 * panel, makes it clickable again and reports true to the listener.
	 */
	private void onLeftMenuOpened(){
		ViewHelper.setTranslationX(mainLayout, leftOpenOffset);
		leftAnimating = false;
		rightAnimating = false;
		leftLayoutVisible = true;
		goingToShowLeftLayout = false;
		sliding = false;
		leftLayout.setVisibility(leftLayoutVisible?VISIBLE:GONE);
		enableLeftLayout();
		if(menuStateListener!=null){
			menuStateListener.onStateChanged(leftLayoutVisible);
		}
	}
	

	/**
	 * Puts the main view back at 0, hides the panel with GONE and reports false to the listener.
	 */
	private void onLeftMenuClosed(){
		ViewHelper.setTranslationX(mainLayout, 0);
		rightAnimating = false;
		leftAnimating = false;
		leftLayoutVisible = false;
		goingToShowLeftLayout = false;
		sliding = false;
		leftLayout.setVisibility(leftLayoutVisible?VISIBLE:GONE);
		enableLeftLayout();
		if(menuStateListener!=null){
			menuStateListener.onStateChanged(leftLayoutVisible);
		}
	}
	
	public boolean isLeftLayoutVisible(){
		return leftLayoutVisible;
	}
	
	public boolean isGoingToShowLeftLayout(){
		return goingToShowLeftLayout;
	}
	
	public boolean isSliding(){
		return sliding;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs only on a changed layout. The panel is measured for its width, and the main view is
		// forced to the screen width minus its horizontal margins. Example: on a 1080-pixel screen
		// with no margins, the main view is 1080 wide, and a 300-pixel panel gives leftOpenOffset
		// -300.
		if(changed){
			leftLayout = getChildAt(0);
			leftLayout.setVisibility(GONE);
			leftLayout.measure(0, MeasureSpec.EXACTLY);
			leftLayoutParams = (MarginLayoutParams) leftLayout.getLayoutParams();
			mainLayout = getChildAt(1);
			mainLayoutParams = (MarginLayoutParams) mainLayout.getLayoutParams();
			mainLayoutParams.width = screenWidth-mainLayoutParams.leftMargin-mainLayoutParams.rightMargin;
			mainLayout.setLayoutParams(mainLayoutParams);//强制设置宽度匹配
			closedOffset = 0;
			leftOpenOffset = -leftLayout.getMeasuredWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The whole gesture is swallowed while an animation is running.
		if(leftAnimating||rightAnimating){
			return true;
		}
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			previousMoveX = moveX;
			previousMoveY = moveY;
			moveX = event.getRawX();
			moveY = event.getRawY();
			// xDistance is positive when the finger is left of the down point.
			int yDistance = (int) (moveY - downY);
			int xDistance = (int) (downX - moveX);
			// Opening requires the panel to be closed and the finger to have moved left by at
			// least touchSlop, with either a slide already under way or vertical drift within
			// touchSlop. The main view then follows the finger, clamped at leftOpenOffset; with a
			// 300-pixel panel, xDistance 350 gives -350, clamped to -300.
			if(!leftLayoutVisible&&xDistance>=touchSlop&&(sliding||Math.abs(yDistance) <= touchSlop)){//向左滑动
				if(leftLayout.getVisibility()!=VISIBLE){
					leftLayout.setVisibility(VISIBLE);
				}
				sliding = true;
				goingToShowLeftLayout = true;
				int trans = -xDistance;
				trans = trans<leftOpenOffset?leftOpenOffset:trans;
				ViewHelper.setTranslationX(mainLayout, trans);
			}
			// Closing requires the panel to be open and the finger to have moved right by at least
			// touchSlop. The translation starts from leftOpenOffset and is clamped at 0; for
			// example, -300 minus -100 gives -200.
			if(leftLayoutVisible&&-xDistance>=touchSlop){//向右滑动隐藏菜单
				sliding = true;
				goingToShowLeftLayout = false;
				int trans = leftOpenOffset - xDistance;
				trans = trans>closedOffset?closedOffset:trans;
				ViewHelper.setTranslationX(mainLayout, trans);
			}
			
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			upX = event.getRawX();
			upY = event.getRawY();
			int upDistanceX = (int) Math.abs(upX - downX);
			// A slide finishes in the direction of the last finger step: releasing left of the
			// previous move opens the panel, and anything else, including no movement, closes it.
			if (sliding) {
				if (upX < previousMoveX) {
					scrollToLeftLayout();
				} else{
					scrollToRightLayout();
				}
			}
			
			break;
		}
		// When disabled, the event is still reported as handled. Otherwise a slide or an open
		// panel consumes it, and the panel is made unclickable while sliding; only a closed, idle
		// layout passes the event to RelativeLayout.
		boolean result = true;
		if(isEnabled()){
			if (sliding) {
				result = true;
				disableLeftLayout();
			} else if (leftLayoutVisible) {
				result = true;
			} else {
				result = super.onTouchEvent(event);
			}
		}
		return result;
	}
	
	
	private void disableLeftLayout() {
		leftLayout.setClickable(false);
	}
	
	private void enableLeftLayout() {
		leftLayout.setClickable(true);
		leftLayout.clearFocus();
	}

	/**
	 * Replaces any earlier listener; null turns notification off.
	 */
	public void setOnSlidingMenuSateChangeListener(OnSlidingMenuStateChangeListener listener){
		menuStateListener = listener;
	}

	public interface OnSlidingMenuStateChangeListener{
		public void onStateChanged(boolean visible);
	}
}
