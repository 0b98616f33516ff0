/*
 * Shows a paged guide; the launch action decides what happens when the pager signals the end. With
 * the action "com.ttfm.android.Guide_Splash", onToStarApp opens FragmentChangeActivity before
 * finishing, and Back and Home key presses are consumed; with any other action, it only finishes.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elvavik.android.R;
import com.elvavik.android.view.Pager;
import com.elvavik.android.view.Pager.OnScrollListener;

public class GuideActivity extends BaseActivity {
	private Pager pager = null;
	private String action = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// A missing action becomes "", so the equals checks below can't hit null.
		action = getIntent().getAction() != null ? getIntent().getAction() : "";
		setContentView(R.layout.activity_guide);
		initPager();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
    }
	
	private void initPager(){
		pager = (Pager) findViewById(R.id.view_pager);
		pager.addOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onViewScrollFinished(int currentPage) {
			}
			
			@Override
			public void onToStarApp() {
				// Only a splash launch opens the main screen; otherwise closing returns to
				// whatever was underneath.
				if (action.equals("com.ttfm.android.Guide_Splash")) {
					startActivity(new Intent(getApplicationContext(), FragmentChangeActivity.class));
				}
				finish();
			}
			
			@Override
			public void onScroll(int scrollX) {
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the splash launch consumes the key, so the guide can only be left by
		// reaching its end.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			if (action.equals("com.ttfm.android.Guide_Splash"))
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
