/*
 * Shows a web page whose title and URL come from the TAG_TITLE and TAG_URL extras of the launching
 * Intent, with JavaScript turned on in the WebView. The right title button is set up and then
 * hidden, and the left one closes the screen.
 */
package com.elvavik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvavik.android.R;

@SuppressLint("SetJavaScriptEnabled")
public class HtmlShowActivity extends BaseActivity {
	public static final String TAG_TITLE = "title";
	public static final String TAG_URL = "url";
	private WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.helpview);

		mTopView = findViewById(R.id.base_top_bar);
		this.showRightButton(R.string.user_playhistory_btn_empty);
		// The right button is created with text and then hidden at once, so only the back button
		// can be used.
		mRight_tx.setVisibility(View.INVISIBLE);
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		mLeft_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		loadContent(getIntent());

	}
	
	private void loadContent(Intent it) {
		// A missing extra gives null for the title or the URL, and that value is passed on to
		// setText or loadUrl.
		String title = it.getStringExtra(TAG_TITLE);
		String url = it.getStringExtra(TAG_URL);
		this.mTopTitle_tx = (TextView)findViewById(R.id.title_text_center);
		this.mTopTitle_tx.setText(title);
		
		webView = (WebView) findViewById(R.id.help_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
