/*
 * Shows the privacy policy page bundled in the app's assets in a WebView with JavaScript enabled,
 * under the shared top bar whose back button finishes the activity.
 */
package com.elvavik.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvavik.android.R;

public class PrivacyPolicyActivity extends BaseActivity {
	private WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpview);
		mTopView = findViewById(R.id.base_top_bar);
		// The right button gets a label and is hidden on the next line; INVISIBLE keeps its space
		// in the bar, unlike GONE.
		showRightButton(R.string.user_playhistory_btn_empty);
		mRight_tx.setVisibility(View.INVISIBLE);
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		mLeft_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		mTopTitle_tx.setText(R.string.setting_about_privacypolicy);
		webView = (WebView) findViewById(R.id.help_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/PrivacyPolicy.html");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
