/*
 * Lists every preset rather than only the handpicked ones; all other behaviour is inherited.
 */
package com.elvavik.android.audioeffect;

/**
 * 全部均衡器预设
 */
public class EqualizerAllFragment extends EqualizerHandpickFragment {

	@Override
	protected String[] getPresetNames() {
		return EqualizerPreset.getAllPresetNames();
	}
}
