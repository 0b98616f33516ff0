/*
 * A ListView that reports a height large enough for all of its items, instead of one limited by
 * the height its parent offers.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ReplyListView extends ListView{  

	public ReplyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ReplyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ReplyListView(Context context) {
		super(context);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE>>2 fits the 30-bit size field of a MeasureSpec, and AT_MOST lets the
		// list grow to its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
		 
		super.onMeasure(widthMeasureSpec, expandSpec);
	}


}
