/*
 * Builds a preset label and BAND_COUNT vertical TTSeekBars that share one ProgressEvent. Releasing
 * any bar reads every bar back into millibel levels and passes them to the static setEqualizer.
 * setEqualizer stores the levels in the shared audio effect settings, saves them, and pushes them
 * to the service. EqualizerHandpickFragment also calls setEqualizer for whole presets. onResume
 * runs showEqualizer, which turns the saved levels back into bar positions.
 */
package com.elvavik.android.audioeffect;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.entity.AudioEffectParam;
import com.elvavik.android.fragment.BaseFragment;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.TTFMImageUtils;
import com.lansabex.android.ttpod.media.audiofx.TTEqualizer;

/**
 * 自定义均衡器
 * One vertical slider per band, from +12 dB at the top to -12 dB at the bottom in 1 dB steps.
 * Releasing a slider saves and sends all levels under CUSTOM_PRESET_NAME. The preset name shows
 * above the sliders, and the sliders show the saved preset when this page resumes.
 */
public class CustomEqualizerFragment extends BaseFragment {
	/** 每格代表的毫贝数 */
	private static final int LEVEL_STEP = 100;
	/**
	 * 24 steps of LEVEL_STEP span 2400 mB; progress 12, the midpoint, is 0 dB.
	 */
	private static final int PROGRESS_MAX = 24;
	private static final int SLIDER_HEIGHT_DIP = 220;
	private static final int KNOB_SIZE_DIP = 24;

	private TextView presetText = null;
	/**
	 * One bar per preset band, so the arrays built from the bars line up with EqualizerPreset
	 * data.
	 */
	private final TTSeekBar[] seekBars = new TTSeekBar[EqualizerPreset.BAND_COUNT];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int padding = TTFMImageUtils.Dp2Px(mContext, 10);
		LinearLayout rootView = new LinearLayout(mContext);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setPadding(padding, padding, padding, padding);

		presetText = new TextView(mContext);
		presetText.setGravity(Gravity.CENTER);
		presetText.setPadding(padding, padding, padding, padding);
		rootView.addView(presetText);

		TTSeekBar.ProgressEvent progressEvent = new TTSeekBar.ProgressEvent() {
			@Override
			public void onProgressStartEvent(TTSeekBar seekBar, int progress) {
			}

			@Override
			public void onProgressMoveEvent(TTSeekBar seekBar, int progress) {
			}

			@Override
			public void onProgressEndEvent(TTSeekBar seekBar, int progress) {
				// Progress counts down from the top, so progress 8 gives (12 - 8) * 100 = 400 mB
				// (+4 dB), and progress 24 gives -1200.
				short[] levels = new short[seekBars.length];
				for (int i = 0; i < seekBars.length; i++) {
					levels[i] = (short) ((PROGRESS_MAX / 2 - seekBars[i].getProgress()) * LEVEL_STEP);
				}
				setEqualizer(mContext, EqualizerPreset.CUSTOM_PRESET_NAME, levels);
				showPresetName(EqualizerPreset.CUSTOM_PRESET_NAME);
			}
		};
		LinearLayout bands = new LinearLayout(mContext);
		int sliderHeight = TTFMImageUtils.Dp2Px(mContext, SLIDER_HEIGHT_DIP);
		for (int i = 0; i < seekBars.length; i++) {
			seekBars[i] = new TTSeekBar(mContext);
			seekBars[i].setKnob(R.drawable.effect_circle_green_middle);
			seekBars[i].setKnobSize(KNOB_SIZE_DIP, KNOB_SIZE_DIP);
			seekBars[i].setOffset(KNOB_SIZE_DIP / 2);
			seekBars[i].setProgressMax(PROGRESS_MAX);
			seekBars[i].setProgressEvent(progressEvent);
			TextView bandText = new TextView(mContext);
			bandText.setGravity(Gravity.CENTER);
			bandText.setText(EqualizerPreset.BAND_NAMES[i]);
			LinearLayout column = new LinearLayout(mContext);
			column.setOrientation(LinearLayout.VERTICAL);
			// Every bar gets the same fixed pixel height, so the 25 positions line up across
			// bands.
			column.addView(seekBars[i], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sliderHeight));
			column.addView(bandText);
			bands.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		rootView.addView(bands);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		showEqualizer();
	}

	/**
	 * Settings without one level per band (none saved yet) show the default preset.
	 */
	private void showEqualizer() {
		AudioEffectParam param = ElvaVikBaseData.getAudioEffectParam();
		String name = param.getEqualizerName();
		// When the stored settings do not carry exactly one level per bar, the default preset's
		// name and levels are shown instead.
		short[] levels = new TTEqualizer.Settings(param.getEqualizer()).getBandLevels();
		if (levels.length != seekBars.length) {
			name = EqualizerPreset.getDefaultPresetName();
			levels = EqualizerPreset.getEqualizerData(name);
		}
		showPresetName(name);
		for (int i = 0; i < seekBars.length; i++) {
			// The inverse of the release mapping: a level of 400 gives 12 - 4 = 8. Integer
			// division drops any part of a level below 100 mB, so -150 becomes -1 and shows at 13.
			seekBars[i].setProgress(PROGRESS_MAX / 2 - levels[i] / LEVEL_STEP);
		}
	}

	private void showPresetName(String name) {
		presetText.setText("预设：" + name);
	}

	/**
	 * 保存并应用均衡器
	 * Stores the levels in the audio effect settings that TTFMService loads at start, and sends
	 * them to the running service.
	 */
	public static void setEqualizer(Context context, String name, short[] levels) {
		// The band count passed to Settings is simply the length of the given array.
		TTEqualizer.Settings settings = new TTEqualizer.Settings(name, (short) levels.length, levels);
		ElvaVikBaseData.getAudioEffectParam().setTTEqualizerSettings(settings);
		ElvaVikBaseData.saveAudioEffectParam();
		// The equalizer is switched on first, and the new settings are sent after it.
		TTFMServiceHelper.setEqualizerEnabled(context, true);
		TTFMServiceHelper.setEqualizer(context, settings);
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
