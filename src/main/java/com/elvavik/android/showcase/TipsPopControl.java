/*
 * Shows a full-screen guide popup inflated from a layout resource given by the caller. In mode 0
 * it steps through three panels with three indicator dots. `step` starts at 1, and each button
 * press raises it and calls setLayout, then setD, to show the matching panel and highlight its
 * dot; a press on the last step dismisses the popup. In any other mode the panel and dot lookups
 * are skipped, setLayout and setD return at once, and the first press dismisses. `step` lives on
 * the instance and is never reset, so calling tipsPopupWindow again on the same object resumes at
 * the step already reached.
 */
package com.elvavik.android.showcase;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvavik.android.R;

/**
 * 
 * @ClassName: TipsPopControl
 * @Description: 功能指引，说明
 * 
 */
public class TipsPopControl {

	private Context context = null;
	private PopupWindow popupWindow;

	private int mode = 0; // 0时显示三步指引，其他值点击按钮直接关闭

	/**
	 * Last step of the guide: a press at this step dismisses instead of advancing, so in mode 0
	 * `step` stays between 1 and 3.
	 */
	private final int maxStep = 3;
	private int step = 1;

	/**
	 * These dot and panel views stay null unless mode is 0, and setD and setLayout then do
	 * nothing.
	 */
	private ImageView dot1 = null;
	private ImageView dot2 = null;
	private ImageView dot3 = null;
	private View layout1 = null;
	private View layout2 = null;
	private View layout3 = null;
	private TextView nextButton = null;
	private int layoutRes;

	public TipsPopControl(Context contex, int mode, int layout) {
		this.context = contex;
		this.mode = mode;
		this.layoutRes = layout;
	}

	/**
	 * Inflates the view, wires the button, applies the current step, then builds and shows the
	 * popup.
	 */
	public void tipsPopupWindow() {
		popupWindow = null;
		View tipsView = LayoutInflater.from(context).inflate(layoutRes, null);
		if (mode == 0) {
			dot1 = (ImageView) tipsView.findViewById(R.id.tips_play_d_1);
			dot2 = (ImageView) tipsView.findViewById(R.id.tips_play_d_2);
			dot3 = (ImageView) tipsView.findViewById(R.id.tips_play_d_3);
			layout1 = tipsView.findViewById(R.id.layout_tips_play_1);
			layout2 = tipsView.findViewById(R.id.layout_tips_play_2);
			layout3 = tipsView.findViewById(R.id.layout_tips_play_3);

		}
		// Looked up in every mode and used at once, so the layout must contain tips_play_btn.
		nextButton = (TextView) tipsView.findViewById(R.id.tips_play_btn);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 0) {
					// Example: from step 1, two presses move to steps 2 and 3, and a third press
					// dismisses.
					if (step >= maxStep) {
						if (popupWindow != null) {
							popupWindow.dismiss();
							// Cleared so that further clicks, before the view goes away, find no
							// window and do nothing.
							popupWindow = null;
						}
					} else {
						step++;
						setLayout(step);
						setD(step);
					}
				} else {
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			}
		});

		// Applies the current step to the panels and dots before the window appears, so the first
		// panel is not shown with the wrong label.
		setLayout(step);
		setD(step);

		// Fills the screen, and the final true makes the window focusable.
		popupWindow = new PopupWindow(tipsView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// Alpha 0 gives a fully transparent background, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(tipsView, Gravity.CENTER, 0, 0);

	}

	// 根据当前步骤高亮对应的指示点
	public void setD(int step) {
		if (mode != 0) {
			return;
		}
		if (dot1 == null || dot2 == null || dot3 == null) {
			return;
		}
		// Any step outside 1..3 falls to default and looks the same as step 1.
		switch (step) {
		case 1:
			dot1.setImageResource(R.drawable.img_tips_pop_d_pressed);
			dot2.setImageResource(R.drawable.img_tips_pop_d_default);
			dot3.setImageResource(R.drawable.img_tips_pop_d_default);
			break;
		case 2:
			dot1.setImageResource(R.drawable.img_tips_pop_d_default);
			dot2.setImageResource(R.drawable.img_tips_pop_d_pressed);
			dot3.setImageResource(R.drawable.img_tips_pop_d_default);
			break;
		case 3:
			dot1.setImageResource(R.drawable.img_tips_pop_d_default);
			dot2.setImageResource(R.drawable.img_tips_pop_d_default);
			dot3.setImageResource(R.drawable.img_tips_pop_d_pressed);
			break;
		default:
			dot1.setImageResource(R.drawable.img_tips_pop_d_pressed);
			dot2.setImageResource(R.drawable.img_tips_pop_d_default);
			dot3.setImageResource(R.drawable.img_tips_pop_d_default);
			break;
		}
	}

	/**
	 * Shows exactly one of the three panels for the step. It uses the closing button label only on
	 * step 3, and the "next" label otherwise.
	 */
	public void setLayout(int step) {
		if (mode != 0) {
			return;
		}
		if (layout1 == null || layout2 == null || layout3 == null) {
			return;
		}
		switch (step) {
		case 1:
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
			if (nextButton != null) {
				nextButton.setText("下一个");
			}
			break;
		case 2:
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
			if (nextButton != null) {
				nextButton.setText("下一个");
			}
			break;
		case 3:
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.VISIBLE);
			if (nextButton != null) {
				nextButton.setText("我明白了");
			}
			break;
		default:
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
			if (nextButton != null) {
				nextButton.setText("下一个");
			}
			break;
		}
	}
}
