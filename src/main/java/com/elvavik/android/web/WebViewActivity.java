/*
 * Shows a web page in an embedded WebView with back, forward, refresh and share buttons and a
 * progress indicator. onCreate takes the URL from the launching intent's data, loads it only when
 * its scheme is http or https, and otherwise loads GlobalEnv.TTFMMainWebsite. The WebViewClient
 * callbacks drive the shared button state: a page start shows the progress view, a finish or error
 * hides it, and a finish also retitles the screen and refreshes back/forward through iniBarView. A
 * touch listener turns two-finger distance changes into zoom steps, and downloads go to another
 * app through an ACTION_VIEW intent.
 */
package com.elvavik.android.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.activity.BaseActivity;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView = null;
	/**
	 * Launch URL from the intent; stays null when the intent carries no data, which makes onCreate
	 * fall back to the main website and the share button do nothing.
	 */
	private Uri dataUri = null;

	private ImageView backButton = null;
	private ImageView forwardButton = null;
	private ImageView refreshButton = null;
	private ImageView shareButton = null;
	private View progressView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If reading the intent data throws, the exception is dropped and dataUri keeps its
			// null value.
			dataUri = getIntent().getData();
		} catch (Exception e) {
		}
		
		
		super.setContentView(R.layout.activity_webview);
		super.showLeftImageButton(R.drawable.btn_back);
		super.showRightImageButton(R.drawable.btn_back, View.INVISIBLE);
		super.setTitle("");

		backButton = (ImageView) findViewById(R.id.webview_back);
		backButton.setOnClickListener(this);
		forwardButton = (ImageView) findViewById(R.id.webview_forward);
		forwardButton.setOnClickListener(this);
		refreshButton = (ImageView) findViewById(R.id.webview_refresh);
		refreshButton.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.webview_share);
		shareButton.setOnClickListener(this);
		
		progressView = findViewById(R.id.webview_progressbar);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);// 设置显示缩放按钮
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.setDownloadListener(new MyWebViewDownLoadListener(this));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// title改变
				setTitle(view.getTitle());
				// Back/forward availability is only known once the page has entered the history,
				// so the bar is refreshed here.
				iniBarView();
				loadingView(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingView(true);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadingView(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView and true is returned, so navigation
				// stays inside the activity; the progress view is shown at once.
				view.loadUrl(url);
				loadingView(true);
				return true;
			}

		});
		
		webView.setOnTouchListener(new View.OnTouchListener() {
			// The last* fields hold the two pointer positions from the previous event and the
			// pointer* fields hold the current ones; both persist across calls.
			float lastPointerX0 = 0;
			float lastPointerX1 = 0;
			float lastPointerY0 = 0;
			float lastPointerY1 = 0;
			float pointerX0 = 0;
			float pointerX1 = 0;
			float pointerY0 = 0;
			float pointerY1 = 0;
			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (event.getPointerCount() == 2) {
						for (int i = 0; i < event.getPointerCount(); i++) {
							if (i == 0) {
								pointerX0 = event.getX(i);
								pointerY0 = event.getY(i);
							} else if (i == 1) {
								pointerX1 = event.getX(i);
								pointerY1 = event.getY(i);
							}
						}
						// Pinch distances are compared per event: lastDist 100 and dist 70 give 30
						// >= 25, so zoomOut; dist 110 gives only 10, so nothing happens.
						float lastDist = (float) Math.sqrt(Math.pow(
								lastPointerX1 - lastPointerX0, 2)
								+ Math.pow(lastPointerY1 - lastPointerY0, 2));
						float dist = (float) Math.sqrt(Math.pow(pointerX1 - pointerX0,
								2) + Math.pow(pointerY1 - pointerY0, 2));
						if (lastDist - dist >= 25) {
							// 缩小
							webView.zoomOut();
						} else if (dist - lastDist >= 25) {
							// 放大
							webView.zoomIn();
						}
						// Current positions become the baseline, so each move is measured against
						// the previous move, not the gesture start; slow pinches under 25 per
						// event never zoom.
						lastPointerX0 = pointerX0;
						lastPointerX1 = pointerX1;
						lastPointerY0 = pointerY0;
						lastPointerY1 = pointerY1;
					}
					break;
				// This action code seeds the last* positions when two pointers are down, so the
				// first move compares against real coordinates instead of leftovers.
				case 0x105:
					// 多点触摸
					if(event.getPointerCount() == 2){
						for (int i = 0; i < event.getPointerCount(); i++) {
							if (i == 0) {
								lastPointerX0 = event.getX(i);
								lastPointerY0 = event.getY(i);
							} else if (i == 1) {
								lastPointerX1 = event.getX(i);
								lastPointerY1 = event.getY(i);
							}
						}
					}
					break;
				default:
					break;
				}
				// Returning false lets the WebView still handle the touch itself, for scrolling
				// and built-in zoom.
				return false;
			}
		});
		webView.setClickable(true);
		webView.setLongClickable(true);
		webView.setFocusable(true);
		webView.requestFocus();
		if (dataUri != null && isWebUri(dataUri)) {
			webView.loadUrl(dataUri.toString());
		} else {
			webView.loadUrl(GlobalEnv.TTFMMainWebsite);
		}
		iniBarView();
		loadingView(true);
	}

	/**
	 * Case-insensitive scheme test; a URI without a scheme gives null, which equalsIgnoreCase
	 * treats as no match, so the result is false.
	 */
	private static boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	@Override
	public void leftButtonOnClick() {
		super.leftButtonOnClick();

	}

	@Override
	public void rightButtonOnClick() {
		super.rightButtonOnClick();
	}

	@Override
	public void leftImageButtonOnClick() {
		super.leftImageButtonOnClick();
		this.finish();
	}

	@Override
	public void rightImageButtonOnClick() {
		super.rightImageButtonOnClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// All four bar buttons are gated by FastDoubleClick; a click it reports as too fast is
		// ignored.
		if (!FastDoubleClick.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.webview_back:
				webView.goBack();
				break;
			case R.id.webview_forward:
				webView.goForward();
				break;
			case R.id.webview_refresh:
				webView.reload();
				break;
			case R.id.webview_share:
				// Opens the launch URL in an external browser, not the page currently shown.
				if (dataUri!=null) {
					TTFMUtils.openUrlByBrowser(mContext, dataUri.toString());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Disabled buttons get a null listener as well as the "un" drawable, so taps on them do
	 * nothing; onCreate re-adds the listeners here when history allows.
	 */
	public void iniBarView() {
		if (webView != null) {
			if (webView.canGoBack()) {
				backButton.setOnClickListener(this);
				backButton.setImageResource(R.drawable.btn_webview_back);
			} else {
				backButton.setOnClickListener(null);
				backButton
						.setImageResource(R.drawable.btn_webview_unback);
			}
			if (webView.canGoForward()) {
				forwardButton.setOnClickListener(this);
				forwardButton
						.setImageResource(R.drawable.btn_webview_forward);
			} else {
				forwardButton.setOnClickListener(null);
				forwardButton
						.setImageResource(R.drawable.btn_webview_unforward);
			}
		}
	}

	/**
	 * Progress view and refresh button swap places, so exactly one of them is visible at a time.
	 */
	public void loadingView(boolean onOff) {
		if (onOff) {
			progressView.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 启动手机自动下载
	 */
	public class MyWebViewDownLoadListener implements DownloadListener {
		private Context context = null;

		public MyWebViewDownLoadListener(Context context) {
			this.context = context;
		}

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Only the URL is used; it is handed to whichever app handles ACTION_VIEW, started
			// from the activity passed in onCreate.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}
}
