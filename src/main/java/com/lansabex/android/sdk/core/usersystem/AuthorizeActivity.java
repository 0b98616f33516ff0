/*
 * Shows an Authorize sign-in page in a WebView and returns its UserResult as the activity result.
 * The type comes from the intent extra. onStart calls execute, and the resulting onStart callback
 * loads the URL into the web view. The page calls setUserInfo through the "UserSystem" JavaScript
 * interface, and onFinished then sets RESULT_OK and finishes. A progress dialog is shown on every
 * resume and dismissed on the first draw after a page has finished loading. onStop cancels any
 * pending request.
 */
package com.lansabex.android.sdk.core.usersystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**授权
 * */
public class AuthorizeActivity extends Activity {

	/**
	 * When this extra is missing, TYPE_NONE is used, and the Authorize constructor throws
	 * IllegalArgumentException.
	 */
	public static final String AUTHORIZE_TYPE_KEY = "Authorize_Key";
	private static final int INIT_SCALE_NUM = 100;
	private LocalWebView mWebView;
	private ProgressDialog mProgressDialog;
	private Authorize mAuthorize;
	private boolean mIsPageFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mViewPresentListener is a field initializer, so it is already set here; LocalWebView
		// throws if given null.
		mWebView = new LocalWebView(this, mViewPresentListener);
		setContentView(mWebView);
		mAuthorize = new Authorize(getIntent().getIntExtra(AUTHORIZE_TYPE_KEY, Authorize.TYPE_NONE), mCallback);
		mWebView.setInitialScale(INIT_SCALE_NUM);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSavePassword(true);
		
		// Page script reaches mAuthorize by this name, which is how setUserInfo delivers the
		// result.
		mWebView.addJavascriptInterface(mAuthorize, "UserSystem");
		mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the estimated size whenever storage exceeds its quota.
				quotaUpdater.updateQuota(estimatedSize * 2);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				final String LOGIN_URL = "which=Login";
				// Rewrites which=ConfirmPage to which=Login and loads that URL. replaceAll treats
				// the first argument as a regex, which this literal text matches as is.
				String newUrl = url.replaceAll("which=ConfirmPage", LOGIN_URL);
				view.loadUrl(newUrl);
				return super.onJsConfirm(view, newUrl, message, result);
			}
			
			
		});
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every navigation inside this web view rather than handing it to another
				// app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Lets the draw listener dismiss the dialog once a page has loaded.
				mIsPageFinished = true;
			}
			
		});
		mProgressDialog = new ProgressDialog(this);
	}
	
	/**只接受一次回调<br>
	 * 调用<code>authorize.login(String)</code>
	 * @see Authorize#login(String)
	 */
	private Authorize.Callback mCallback = new Authorize.Callback() {
		public void onStart(String url) {
			mWebView.loadUrl(url);
		}

		public void onFinished(UserResult result) {
			// The cast requires UserResult to be Parcelable. A null result from onFailure still
			// casts, leaving a null extra.
			setResult(RESULT_OK, new Intent().putExtra(Authorize.AUTHORIZE_RESULT_KEY, (Parcelable)result));
			finish();
		}
	};

    @Override
    protected void onResume() {
        super.onResume();
        mProgressDialog.setMessage("loading...");
        mProgressDialog.show();
    }

	@Override
	protected void onStart() {
		super.onStart();
		// execute throws if Authorize is still busy; onStop's cancel clears the flag, so a
		// stop-and-start cycle can run it again.
		mAuthorize.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the busy flag so the next onStart can call execute without throwing.
		mAuthorize.cancel();
	}
	
	private LocalWebView.OnViewPresentListener mViewPresentListener = new LocalWebView.OnViewPresentListener(){

		@Override
		public void onViewPresented() {
			// onDraw fires on every frame, including before loading ends, so the dialog is
			// dismissed only after onPageFinished has set the flag.
			if(mIsPageFinished){
				mProgressDialog.dismiss();
			}
		}
		
	};

	/**
	 * Reports every onDraw call to the listener, which the activity uses to detect that content is
	 * visible.
	 */
	private static class LocalWebView extends WebView {
		private OnViewPresentListener mViewPresentListener;

		public LocalWebView(Context context, OnViewPresentListener listener) {
			super(context);
			if(listener != null){
				mViewPresentListener = listener;
			}else{
				throw new IllegalArgumentException("listener must not be null");
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			mViewPresentListener.onViewPresented();
		}
		
		interface OnViewPresentListener{
			void onViewPresented();
		}
		
	}
}
