package com.elvavik.android.audioeffect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.fragment.BaseFragment;

import java.util.Arrays;

/**
 * 精选均衡器预设
 * A single-choice list of presets with the saved one checked. Tapping a preset saves and applies
 * it.
 */
public class EqualizerHandpickFragment extends BaseFragment {

	private ListView listView = null;
	private String[] presetNames = null;

	protected String[] getPresetNames() {
		return EqualizerPreset.getHandpickPresetNames();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		presetNames = getPresetNames();
		listView = new ListView(mContext);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, presetNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = presetNames[position];
				CustomEqualizerFragment.setEqualizer(mContext, name, EqualizerPreset.getEqualizerData(name));
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		showChecked();
	}

	/**
	 * Both preset pages are alive side by side, so the check is refreshed whenever a page comes
	 * into view.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && listView != null) {
			showChecked();
		}
	}

	/**
	 * A saved name missing from this list (a custom setting) leaves nothing checked.
	 */
	private void showChecked() {
		int position = Arrays.asList(presetNames).indexOf(ElvaVikBaseData.getAudioEffectParam().getEqualizerName());
		if (position >= 0) {
			listView.setItemChecked(position, true);
		} else {
			listView.clearChoices();
			listView.requestLayout();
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
