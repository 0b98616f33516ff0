/*
 * Wraps one scrollable child, an AdapterView or ScrollView, between an inflated header and footer
 * so that pulling past either end starts a refresh or a load. Every drag, in either direction,
 * changes only the header's top margin. The margin rests at -headerHeight with the header above
 * view, reaches 0 to show the header, and is held at -(headerHeight+footerHeight) while the footer
 * loads. onInterceptTouchEvent asks shouldInterceptPull whether the child is at the matching edge,
 * which also sets pullDirection. onTouchEvent then moves the margin through moveHeader and, on
 * release, either starts a refresh or snaps back.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.utils.DateUtil;

public class PullToRefreshView extends LinearLayout {


	/**
	 * pullDirection takes the first two values; headerState and footerState take the last three.
	 */
	private static final int DIRECTION_FOOTER = 0;
	private static final int DIRECTION_HEADER = 1;
	private static final int STATE_PULL = 2;
	private static final int STATE_RELEASE = 3;
	private static final int STATE_REFRESHING = 4;

	private LayoutInflater inflater;
	/**
	 * Raw screen y of the last handled touch. It is set on ACTION_DOWN in onInterceptTouchEvent
	 * and advanced on each move only in onTouchEvent, so interception measures total travel from
	 * the down point while onTouchEvent measures travel per event.
	 */
	private int lastY;
	
	/**
	 * The header and footer arrows share these two animations. flip turns an arrow by -180 degrees
	 * about its centre and reverse turns it back; fill-after keeps the arrow turned between the
	 * two.
	 */
	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;
	
	private ScrollView scrollView;
	private AdapterView<?> adapterView;
	
	private View headerView;
	private ImageView headerArrow; 
	private ProgressBar headerProgress;
	private TextView headerHintText, headerLastUpdated; 
	
	private View footerView;
	private ImageView footerArrow; 
	private ProgressBar footerProgress; 
	private TextView footerHintText;
	
	/**
	 * pullDirection is written only by shouldInterceptPull and is kept until the next intercepted
	 * drag.
	 */
	private int headerState;
	private int footerState;
	private int pullDirection;
	 
	/**
	 * These heights are measured once during setup. They fix the rest margin (-headerHeight) and
	 * the footer release threshold (headerHeight+footerHeight).
	 */
	private int headerHeight;
	private int footerHeight;
	
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;

	private OnHeaderRefreshListener headerListener;

	
	/**
	 * This only hides or shows the header; the flag itself stops shouldInterceptPull from starting
	 * downward pulls and stops onTouchEvent from moving or refreshing the header.
	 */
	public void setPullRefreshEnable(boolean pullRefreshEnable) {
		this.pullRefreshEnable = pullRefreshEnable;
		if(!this.pullRefreshEnable){
			headerView.setVisibility(View.GONE);
		}else{
			headerView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * footerView is created in onFinishInflate, so this must be called after inflation has
	 * finished.
	 */
	public void setPullLoadEnable(boolean pullLoadEnable) {
		this.pullLoadEnable = pullLoadEnable;
		if(!this.pullLoadEnable){
			footerView.setVisibility(View.GONE);
		}else{
			footerView.setVisibility(View.VISIBLE);
		}
	}
	
	public PullToRefreshView(Context context) {
		super(context);
		init();
	}
	private OnFooterRefreshListener footerListener;  
    public PullToRefreshView(Context context, AttributeSet attrs){
        super(context,attrs);
        init();
    }
    
    /**
     * Both constructors run this, so the header becomes child 0 before any XML children are added.
     */
    private void init(){  
    	setOrientation(LinearLayout.VERTICAL);
    	
    	flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);
		reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250);
		reverseFlipAnimation.setFillAfter(true);
		inflater = LayoutInflater.from(getContext());
		
		initHeader();
    }  
    

    private void initHeader(){
    	 // The view is inflated with attachToRoot false so it can be added below with explicit
    	 // params. Its natural height is measured by hand because no layout pass has run yet.
    	 headerView = inflater.inflate(R.layout.refresh_header, this,false); 
    	 headerArrow = (ImageView)headerView.findViewById(R.id.pull_to_refresh_image);
    	 headerHintText = (TextView)headerView.findViewById(R.id.pull_to_refresh_text);
    	 headerLastUpdated = (TextView)headerView.findViewById(R.id.pull_to_refresh_updated_at);
		 headerProgress = (ProgressBar)headerView.findViewById(R.id.pull_to_refresh_progress);
    	 measureView(headerView);
    	 headerHeight = headerView.getMeasuredHeight();
    	 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
    	            ViewGroup.LayoutParams.MATCH_PARENT, headerHeight); 
    	 // A negative top margin equal to the header's own height pushes it fully above the top
    	 // edge; every reset returns to this position.
    	 params.topMargin = -headerHeight;
    	 addView(headerView,params);
    	 headerLastUpdated.setText(DateUtil.getDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
    }
    
    private void initFooter(){
    	 footerView = inflater.inflate(R.layout.refresh_footer, this,false);
    	 footerArrow = (ImageView)footerView.findViewById(R.id.pull_to_load_image);
    	 footerHintText = (TextView)footerView.findViewById(R.id.pull_to_load_text);
		 footerProgress = (ProgressBar)footerView.findViewById(R.id.pull_to_load_progress);
    	
    	 measureView(footerView);
    	 footerHeight = footerView.getMeasuredHeight();
    	 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
    	            ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);   
    	 
    
    	 // The footer is appended after the XML children, so it is the last child, and
    	 // findScrollChild relies on that when it skips the final index.
    	 addView(footerView,params);
    }
    
	
    /**
     * This runs once the XML children exist. The footer must be appended before findScrollChild,
     * which counts the footer among the three required children and leaves the last index out of
     * its search.
     */
    @Override  
    protected void onFinishInflate() {//重写该方法，在加载xml时可以被调用
    	super.onFinishInflate();
		initFooter();
        // 初始化ScrollView对象  
        findScrollChild();  
    }
    

    /**  
     * 初始化ScrollView对象  
     */  
    private void findScrollChild() {  
        // Header, content child and footer make three. Example: with one ListView between them,
        // childCount is 3 and the loop checks indices 0 and 1. If more than one child qualifies,
        // the later one is kept.
        int childCount = getChildCount();  
        if (childCount < 3) {
            throw new IllegalArgumentException("This layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }  
        
        for (int i = 0; i < childCount-1; ++i) {
            View childView = getChildAt(i);  
            if (childView instanceof AdapterView<?>) {  
                adapterView = (AdapterView<?>) childView;  
            }  
            // 如果是ScrollView则保存  
            if (childView instanceof ScrollView) {  
                scrollView = (ScrollView) childView;  
            }  
        }  
        if (adapterView == null && scrollView == null) {  
            throw new IllegalArgumentException(  
                    "must contain a AdapterView or ScrollView in this layout!");  
        }  
    } 
    

    /**
     * Measures a view that has not been laid out to learn its natural height. Width uses
     * getChildMeasureSpec against a zero parent spec. Height is EXACTLY the layout-param height
     * when that is positive, otherwise UNSPECIFIED so the content decides. Missing params default
     * to MATCH_PARENT by WRAP_CONTENT.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();  
        if (p == null) {  
            p = new ViewGroup.LayoutParams(  
                    ViewGroup.LayoutParams.MATCH_PARENT,  
                    ViewGroup.LayoutParams.WRAP_CONTENT);  
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0 + 0, p.width);  
        int lpHeight = p.height;  
        int childHeightSpec;  
        if (lpHeight > 0) {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,MeasureSpec.EXACTLY);  
        } else {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
        }  
        child.measure(childWidthSpec, childHeightSpec);  
    }  
    
    
    /**
     * Down and up events are never intercepted. On a move, returning true takes the rest of the
     * gesture away from the child and hands it to onTouchEvent.
     */
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent e){  
	        int y = (int) e.getRawY();   
	        switch (e.getAction()){  
	        case MotionEvent.ACTION_DOWN:  
	            lastY = y;  
	            break;  
	        case MotionEvent.ACTION_UP:  
	            break;  
	        case MotionEvent.ACTION_MOVE:  
            	if(shouldInterceptPull(y-lastY)){
            		return true;
            	}
	        }  
	        return false;  
 	}

    
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
	        int y = (int) event.getRawY();  
	        switch (event.getAction()) {  
	        case MotionEvent.ACTION_DOWN:  
	            break;  
	        // The final margin decides the release. A header pull refreshes only at margin 0 or
	        // above; a footer pull loads only at -(headerHeight+footerHeight) or below; anything
	        // else returns to -headerHeight. Example: with headerHeight 60 and footerHeight 50,
	        // releasing a footer pull at -100 snaps back, while -115 starts loading.
	        case MotionEvent.ACTION_UP:   
	        case MotionEvent.ACTION_CANCEL: {   
	        	int h = getHeaderTopMargin();
	        	if(pullDirection == DIRECTION_HEADER) { 
	        		if (h >= 0&&pullRefreshEnable) {  
	        			startHeaderRefresh();
	                } else {  
	                	setHeaderTopMargin(-headerHeight);
	                }  
	        	}else if(pullDirection == DIRECTION_FOOTER) {  
	        		if (Math.abs(h) >= headerHeight+footerHeight&&pullLoadEnable) {  
	        			startFooterRefresh();
	                } else {  
	                	setHeaderTopMargin(-headerHeight);
	                }  
	        	}
    			break;
	        }  
            case MotionEvent.ACTION_MOVE: { 
            	int deltaY = y - lastY;  
            	// A move is applied only while the side chosen at interception is still enabled.
            	if(pullDirection == DIRECTION_HEADER&&pullRefreshEnable) { 
            		updateHeaderState(deltaY);
            	}else if(pullDirection == DIRECTION_FOOTER&&pullLoadEnable){
            		updateFooterState(deltaY);
            	}
	            lastY = y;  
	            break;  
            }  
            default:break;
	        }  
		return super.onTouchEvent(event);
    }  

    /**
     * Decides whether the drag becomes a pull and, as a side effect, sets pullDirection. A
     * positive delta (finger moving down) tests the top of the content and a negative one tests
     * the bottom; a zero delta never intercepts.
     */
    private boolean shouldInterceptPull(int deltaY){
		boolean shouldInterceptPull = false;//是否应该拦截此次拖动
		// No new pull starts while either side is refreshing, even a pull toward the other side.
		if(headerState == STATE_REFRESHING || footerState == STATE_REFRESHING){
			return false;
		}
		if(adapterView != null){
			if(deltaY > 0){
				//向下拉
				View firstView = adapterView.getChildAt(0);
				if(firstView == null){
					return false;
				}
				if(!pullRefreshEnable){
					return false;
				}
				// The top counts as reached when item 0 is first visible and its top is at 0, or
				// within 3 pixels of the list's top padding. Example: a top of 10 with padding 8
				// still counts.
				if(adapterView.getFirstVisiblePosition() == 0&&firstView.getTop()==0){
					pullDirection = DIRECTION_HEADER;
					shouldInterceptPull = true;
					return shouldInterceptPull;
				}
				// 如果首个元素的上边缘，距离父布局值为负,就说明没有完全显示出来  
				int top = firstView.getTop();
				int padding = adapterView.getPaddingTop();
				if (adapterView.getFirstVisiblePosition() == 0&&Math.abs(top - padding) <= 3) {  
					pullDirection = DIRECTION_HEADER;
					shouldInterceptPull = true;
					return shouldInterceptPull;
                }  
				
			}else if(deltaY < 0){
				// The last child on screen must be the adapter's final item, and its bottom must
				// not extend below this layout's height.
				View lastView = adapterView.getChildAt(adapterView.getChildCount()-1);
				if(lastView == null){
					return false;
				}
				if(!pullLoadEnable){
					return false;
				}
				// 最后一个子view的Bottom小于父View的高度说明item的高度没有填满整个屏幕   
				if(lastView.getBottom() <= getHeight()&&adapterView.getLastVisiblePosition() == adapterView.getCount() - 1){
					 pullDirection = DIRECTION_FOOTER;
					 shouldInterceptPull = true;
					 return shouldInterceptPull;
				} 
			}
		}
		// This check also runs when an AdapterView exists but did not match. The top means scrollY
		// 0. The bottom is reached when the content's measured height is at most this layout's
		// height plus scrollY; for example, content 1500 with height 1000 and scrollY 500
		// qualifies.
		if(scrollView != null){
			View child = scrollView.getChildAt(0);
			if(deltaY > 0 && scrollView.getScrollY() == 0&&pullRefreshEnable){  
                    pullDirection = DIRECTION_HEADER;  
                    shouldInterceptPull = true;
                    return shouldInterceptPull;
			}else if ( deltaY < 0 && child.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()&&pullLoadEnable) {  
                    pullDirection = DIRECTION_FOOTER;  
                    shouldInterceptPull = true;
                    return shouldInterceptPull;
			}
		}
		return shouldInterceptPull;
    }
    
    

    
	/**
	 * The release state is entered once per crossing because of the state check; the pull branch
	 * reverses the flip when the header comes back from the release state.
	 */
	private void updateHeaderState(int deltaY) {
		int h = moveHeader(deltaY);
		// h >= 0 means the header is fully shown. A margin at or below -headerHeight leaves the
		// state unchanged.
		if (h >= 0 && headerState != STATE_RELEASE) {  
		      headerHintText.setText(R.string.pull_to_refresh_release_label);  
		      headerLastUpdated.setVisibility(View.VISIBLE);
    		  headerArrow.clearAnimation();  
   			  headerArrow.startAnimation(flipAnimation);
		      headerState = STATE_RELEASE;  
		} else if (h < 0 && h > -headerHeight) { 
			 if (headerState == STATE_RELEASE) {
			 	 headerArrow.clearAnimation(); 
			 	 headerArrow.startAnimation(reverseFlipAnimation);
			 }
		 	 headerHintText.setText(R.string.pull_to_refresh_pull_label);  
             headerState = STATE_PULL;  
        }  
	}
	
    private void updateFooterState(int deltaY) {
    	int h = moveHeader(deltaY);
    	// The footer is judged by the same header margin. Its magnitude must cover the hidden
    	// header plus the whole footer before a release would load.
    	if (Math.abs(h) >= headerHeight+footerHeight && footerState != STATE_RELEASE) {  
		      footerHintText.setText(R.string.pull_to_refresh_footer_release_label);  
    		  footerArrow.clearAnimation();  
   			  footerArrow.startAnimation(flipAnimation);
    		  footerState = STATE_RELEASE;
		} else if (Math.abs(h) < headerHeight+footerHeight) { 
			 if (footerState == STATE_RELEASE) {
			 	 footerArrow.clearAnimation(); 
			 	 footerArrow.startAnimation(reverseFlipAnimation);
			 }
		 	 footerHintText.setText(R.string.pull_to_refresh_footer_pull_label);  
		 	 footerState = STATE_PULL;  
        }  
	}
    
    
    /**
     * Adds 30% of the finger travel to the header's top margin and returns the result; the int
     * cast truncates toward zero. Example: margin -60 and delta 100 give -60+30 = -30, so pulling
     * about 200 pixels reveals a 60-pixel header.
     */
    private int moveHeader(int deltaY){
    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();  
        float sc = lp.topMargin + (0.3f*deltaY); 
        // During a footer pull, a downward step is ignored once the margin's magnitude is at most
        // headerHeight. During a header pull, an upward step is ignored once the magnitude is at
        // least headerHeight. In both cases the current margin is returned unchanged.
        if (deltaY > 0&&pullDirection == DIRECTION_FOOTER&&Math.abs(lp.topMargin)<=headerHeight) {  
        	return lp.topMargin;
        }
        if (deltaY < 0&&pullDirection == DIRECTION_HEADER&&Math.abs(lp.topMargin)>=headerHeight) {  
        	return lp.topMargin;
        }  
        lp.topMargin = (int) sc;  
        headerView.setLayoutParams(lp);  
        invalidate();  
        return lp.topMargin; 

    }
    
    
    
    /** 
     * 开始刷新和加载 
     */  
    private void startHeaderRefresh() {  
    	// The refreshing state blocks all further interception until onHeaderRefreshComplete runs.
    	// That method must also restore the arrow image, which is cleared here.
    	headerState = STATE_REFRESHING;  
        setHeaderTopMargin(0);
        headerArrow.setVisibility(View.GONE);  
        headerArrow.clearAnimation();  
        headerArrow.setImageDrawable(null);  
        headerProgress.setVisibility(View.VISIBLE);  
        headerHintText.setText(R.string.pull_to_refresh_refreshing_label);
        if (headerListener != null) {  
        	headerListener.onHeaderRefresh(this);  
        }  
    }
    
    private void startFooterRefresh() {  
    	footerState = STATE_REFRESHING;
    	// Holds the header hidden and the footer fully in view until onFooterRefreshComplete
    	// resets the margin.
    	setHeaderTopMargin(-(headerHeight+footerHeight));
    	footerArrow.setVisibility(View.GONE);  
        footerArrow.clearAnimation();  
        footerArrow.setImageDrawable(null);  
        footerProgress.setVisibility(View.VISIBLE);  
        footerHintText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        if (footerListener != null) {  
        	footerListener.onFooterRefresh(this);  
        }  
    }
    
    /**
     * Sets an absolute margin, unlike moveHeader, which adds to it; used for the resting,
     * refreshing and loading positions.
     */
    private void setHeaderTopMargin(int topMargin) {
    	 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();  
         lp.topMargin = topMargin;  
         headerView.setLayoutParams(lp);  
         invalidate();  
    }
    
    /**
     * Reverses startHeaderRefresh: it hides the header again, restores the arrow image and pull
     * hint, stamps the current time and returns to the pull state so pulls can be intercepted
     * again.
     */
    public void onHeaderRefreshComplete(){  
    	setHeaderTopMargin(-headerHeight);  
    	headerArrow.setVisibility(View.VISIBLE);
    	headerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
    	headerHintText.setText(R.string.pull_to_refresh_pull_label);  
    	headerProgress.setVisibility(View.GONE);  
    	headerLastUpdated.setText(DateUtil.getDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
    	headerState = STATE_PULL;  
    }  
 
      
    /**
     * The given text replaces the time stamp that was just set; null hides the label instead.
     */
    public void onHeaderRefreshComplete(CharSequence lastUpdated){  
    	onHeaderRefreshComplete();  
    	setLastUpdated(lastUpdated);  
    }  
    
    /**
     * The reset goes through the header margin because the footer was revealed through it. This
     * also restamps the header's last-updated label.
     */
    public void onFooterRefreshComplete(){  
    	setHeaderTopMargin(-headerHeight);
    	footerArrow.setVisibility(View.VISIBLE);
    	footerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
    	footerHintText.setText(R.string.pull_to_refresh_footer_pull_label);  
    	footerProgress.setVisibility(View.GONE);
    	
    	headerLastUpdated.setText(DateUtil.getDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
    	
    	footerState = STATE_PULL;  
    }  

    
    public void setLastUpdated(CharSequence lastUpdated) {  
        if (lastUpdated != null) {  
        	headerLastUpdated.setVisibility(View.VISIBLE);  
        	headerLastUpdated.setText(lastUpdated);  
        } else {  
        	headerLastUpdated.setVisibility(View.GONE);  
        }  
    }  

    private int getHeaderTopMargin() {  
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();  
        return lp.topMargin;
    } 
    
    public interface OnHeaderRefreshListener{  
        public void onHeaderRefresh(PullToRefreshView view);  
    }  
  
    public interface OnFooterRefreshListener{  
        public void onFooterRefresh(PullToRefreshView view);  
    } 
  
    /**
     * Null is allowed; refreshes then start without a callback.
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener) {

    	this.headerListener=headerListener;  
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener){
    	this.footerListener=footerListener;  
    }

}
