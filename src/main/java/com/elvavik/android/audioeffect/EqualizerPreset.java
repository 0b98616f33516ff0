package com.elvavik.android.audioeffect;

import java.util.Arrays;

/**
 * 均衡器预设
 * Each preset has ten band levels in millibels (100 = 1 dB), for the bands named in BAND_NAMES.
 * The first HANDPICK_COUNT presets are the handpicked ones.
 */
public class EqualizerPreset {

	public static final int BAND_COUNT = 10;
	public static final String[] BAND_NAMES = { "31", "62", "125", "250", "500", "1K", "2K", "4K", "8K", "16K" };
	/** 用户拖动频段后的名称 */
	public static final String CUSTOM_PRESET_NAME = "自定义";

	private static final int HANDPICK_COUNT = 6;
	private static final String[] PRESET_NAMES = { "默认", "流行", "摇滚", "人声", "重低音", "古典",
			"爵士", "舞曲", "蓝调", "乡村", "电子", "金属" };
	private static final short[][] PRESET_DATA = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ -100, 0, 200, 400, 500, 400, 200, 0, -100, -100 },
			{ 500, 400, 300, 100, -100, -100, 200, 400, 500, 600 },
			{ -200, -100, 0, 200, 400, 500, 400, 200, 0, -100 },
			{ 800, 700, 500, 300, 100, 0, 0, 0, 0, 0 },
			{ 400, 300, 200, 100, 0, 0, 0, 100, 300, 400 },
			{ 400, 300, 100, 200, -200, -200, 0, 200, 300, 400 },
			{ 600, 500, 300, 0, 0, -100, 100, 300, 400, 300 },
			{ 300, 200, 100, 0, -100, 0, 100, 200, 300, 200 },
			{ 200, 100, 0, 100, 200, 300, 300, 200, 100, 0 },
			{ 500, 400, 100, 0, -200, 200, 100, 200, 500, 600 },
			{ 600, 500, 400, 0, -100, 0, 300, 500, 600, 700 } };

	public static String getDefaultPresetName() {
		return PRESET_NAMES[0];
	}

	/**
	 * Returns a copy of the named preset's levels, or null for a name that is not a preset (such
	 * as CUSTOM_PRESET_NAME).
	 */
	public static short[] getEqualizerData(String name) {
		for (int i = 0; i < PRESET_NAMES.length; i++) {
			if (PRESET_NAMES[i].equals(name)) {
				return PRESET_DATA[i].clone();
			}
		}
		return null;
	}

	/** 精选预设 */
	public static String[] getHandpickPresetNames() {
		return Arrays.copyOf(PRESET_NAMES, HANDPICK_COUNT);
	}

	/** 全部预设 */
	public static String[] getAllPresetNames() {
		return PRESET_NAMES.clone();
	}
}
