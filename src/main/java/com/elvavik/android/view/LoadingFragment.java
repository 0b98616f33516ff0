/*
 * A dialog fragment that shows a spinning LoadingView with a text message in a translucent dialog
 * with no title. The text travels in the arguments bundle set by newInstance, and onCreateDialog
 * reads it back. An optional dismiss listener is called after the fragment's own dismiss handling.
 */
package com.elvavik.android.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvavik.android.R;

/**
 * Loading标识
 */
public class LoadingFragment extends DialogFragment {

	private DialogInterface.OnDismissListener dismissListener;
	
	public static LoadingFragment newInstance(String loadingTxt) {
		LoadingFragment fragment = new LoadingFragment();

		Bundle args = new Bundle();
		args.putString("loadingTxt", loadingTxt);
		fragment.setArguments(args);

		return fragment;
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments() is set only by newInstance, so instances must be created through it.
		String loadingTxt = getArguments().getString("loadingTxt");
		
		Dialog dlg = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dlg.setContentView(R.layout.poploading);
		//点击外部可以取消
		dlg.setCanceledOnTouchOutside(true);
		
		startLoading(dlg, loadingTxt);
		
		return dlg;
	}
	private void startLoading(Dialog dlg, String loadingTxt) {
		// Requires the poploading layout to contain a LoadingView with id pop_loading.
		LoadingView loading = (LoadingView)dlg.findViewById(R.id.pop_loading);
		loading.setLoadingText(loadingTxt);
		loading.start();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}
}
