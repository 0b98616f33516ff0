/*
 * Builds, in code, three knob columns for bass, treble and surround, read from the saved audio
 * effect settings. Each column stacks a MiddleRotatePic and a RadialProgress in one FrameLayout,
 * with a value label below. When the ring's value changes, the picture, the label and the service
 * all follow. Lifting the finger persists the settings. Array index 0, 1 and 2 stand for the same
 * effect in KNOB_NAMES, strengths, valueTexts and setStrength.
 */
package com.elvavik.android.audioeffect;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.entity.AudioEffectParam;
import com.elvavik.android.fragment.BaseFragment;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.TTFMImageUtils;

/**
 * 音效增强：低音、高音、环绕三个旋钮
 * Knob values run 0 to 100 and are sent as strengths of value * 10 (0 to 1000). Each change goes
 * to the service at once; the settings are saved when the finger is lifted.
 */
public class BoostFragment extends BaseFragment {
	private static final String[] KNOB_NAMES = { "低音", "高音", "环绕" };
	private static final int KNOB_SIZE_DIP = 96;
	private static final int STRENGTH_SCALE = 10;

	private final TextView[] valueTexts = new TextView[KNOB_NAMES.length];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AudioEffectParam param = ElvaVikBaseData.getAudioEffectParam();
		// The order must match KNOB_NAMES and the cases in setStrength, because the loop index
		// picks the effect in each of them.
		int[] strengths = { param.getBass(), param.getTreble(), param.getVirtualizer() };
		int knobSize = TTFMImageUtils.Dp2Px(mContext, KNOB_SIZE_DIP);

		LinearLayout rootView = new LinearLayout(mContext);
		rootView.setGravity(Gravity.CENTER);
		for (int i = 0; i < KNOB_NAMES.length; i++) {
			// The listeners below outlive the loop, so they capture this final copy of i.
			final int index = i;
			final MiddleRotatePic rotatePic = new MiddleRotatePic(mContext, null);
			RadialProgress radialProgress = new RadialProgress(mContext);
			FrameLayout knob = new FrameLayout(mContext);
			knob.addView(rotatePic, new FrameLayout.LayoutParams(knobSize, knobSize));
			// The ring is added last, so it is drawn over the picture and gets touches first.
			knob.addView(radialProgress, new FrameLayout.LayoutParams(knobSize, knobSize));

			valueTexts[i] = new TextView(mContext);
			valueTexts[i].setGravity(Gravity.CENTER);
			LinearLayout column = new LinearLayout(mContext);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setGravity(Gravity.CENTER_HORIZONTAL);
			column.addView(knob);
			column.addView(valueTexts[i]);
			// A width of 0 with weight 1 gives each of the three columns an equal share of the
			// row.
			rootView.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			// A stored bass strength of 650 becomes knob value 65, shown as "低音 65%".
			// setCurrentValue does not fire the listener, so this first display does not send
			// anything back to the service.
			int value = strengths[i] / STRENGTH_SCALE;
			radialProgress.setCurrentValue(value);
			rotatePic.setValue(value);
			showValue(i, value);
			radialProgress.setOnRadialViewValueChanged(new RadialProgressWidget.OnRadialViewValueChanged() {
				@Override
				public void onValueChanged(int value) {
					rotatePic.setValue(value);
					showValue(index, value);
					// The ring gives 0..100, so knob value 65 is sent as strength 650.
					setStrength(index, value * STRENGTH_SCALE);
				}
			});
			radialProgress.setOnRadialViewMotionListener(new RadialProgressWidget.OnRadialViewMotionListener() {
				@Override
				public void motionDown() {
				}

				@Override
				public void motionMove() {
				}

				@Override
				public void motionUp() {
					// Persists the whole settings object once per gesture rather than on every
					// value step.
					ElvaVikBaseData.saveAudioEffectParam();
				}
			});
		}
		return rootView;
	}

	private void showValue(int index, int value) {
		valueTexts[index].setText(KNOB_NAMES[index] + " " + value + "%");
	}

	/**
	 * A strength of 0 switches the effect off, as TTFMService does when it loads the settings.
	 */
	private void setStrength(int index, int strength) {
		AudioEffectParam param = ElvaVikBaseData.getAudioEffectParam();
		switch (index) {
		case 0:
			param.setBass(strength);
			TTFMServiceHelper.setBassBoostEnabled(mContext, strength > 0);
			TTFMServiceHelper.setBassBoost(mContext, strength);
			break;
		case 1:
			param.setTreble(strength);
			TTFMServiceHelper.setTrebleBoostEnabled(mContext, strength > 0);
			TTFMServiceHelper.setTrebleBoost(mContext, strength);
			break;
		// Index 2, the last knob, is the surround (virtualizer) one.
		default:
			param.setVirtualizer(strength);
			TTFMServiceHelper.setVirtualizerEnabled(mContext, strength > 0);
			TTFMServiceHelper.setVirtualizer(mContext, strength);
			break;
		}
	}

	@Override
	public void iniTopNavigationView(View rooView) {
	}

	@Override
	public void leftOnClick() {
	}

	@Override
	public void rightOnClick() {
	}
}
