/*
 * A FrameLayout tab wrapping a Button found by id after inflation, with its text and selected
 * state passed on to that Button.
 */
package com.elvavik.android.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvavik.android.R;

public class CarouselTab extends FrameLayout {
	private Button labelButton;

	public CarouselTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// labelButton stays null until inflation ends, so setLabel and setSelectedState must come
		// after it.
		labelButton = (Button) findViewById(R.id.channel_bbs_tab);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		setSelectedState(selected);		
	}
	
	public void setLabel(String label) {
		labelButton.setText(label);
	}
	
	public void setSelectedState(boolean state){
		labelButton.setSelected(state);
	}

	public TextView getLabel() {
		return labelButton;
	}
	
}
