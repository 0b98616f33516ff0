/*
 * Base activity for sliding-menu screens that puts the shared title-bar and toast helpers in one
 * place and ties each screen into app-wide tracking. onCreate registers the activity with the
 * application's activity manager and onDestroy removes it, so the two must stay paired. onPause
 * and onResume forward to MobclickAgent after calling super. The title-bar helpers switch each
 * side between a text button and an image button, and setTitle writes only to whatever title view
 * a subclass has assigned.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.slidingmenu.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {
    /**
     * Assigned by the show* helpers below, so it holds whichever left view was shown last, or null
     * until one is called.
     */
    protected ImageButton     mLeft_btn     = null;
    protected ImageButton     mRight_btn    = null;
    protected TextView        mTopTitle_tx  = null;
    protected Toast           mToast        = null;
    protected String          mMsg          = "";
    protected Button          mLeft_tx      = null;
    protected Button          mRight_tx     = null;

    protected int mTitleRes;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	   // super.onCreate runs first so the activity is set up before the Toast is built with it
    	   // as context.
    	   super.onCreate(savedInstanceState);
    	   
    	   // One Toast is reused, so a new message replaces the text of the toast on screen
    	   // instead of queueing a second one.
    	   mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    	   ((ElvaVikApp) getApplication()).getActivityManager().pushActivity(this);
    }
    
    @Override
    public void setTitle(CharSequence title) {
    	// The title is dropped when a subclass has not assigned mTopTitle_tx yet.
    	if (mTopTitle_tx != null)
    		mTopTitle_tx.setText(title);
    }
    
    @Override
    public void setTitle(int titleId) {
    	if (mTopTitle_tx != null)
    		mTopTitle_tx.setText(titleId);
    }
    
    	@Override
    	public void setTitleColor(int textColor) {
    	}  
        
	/**
	 * Looks up both left views on each call and needs a content view that has both title ids,
	 * because findViewById returns null otherwise. It hides the image button and shows the text
	 * button with the given string.
	 */
	public void showLeftButton(int stringRes) {
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		mLeft_btn.setVisibility(View.GONE);
		mLeft_tx = (Button) findViewById(R.id.title_tx_left);
		mLeft_tx.setText(stringRes);
		mLeft_tx.setVisibility(View.VISIBLE);
	}
	public void showRightButton(int stringRes) {
		mRight_btn = (ImageButton) findViewById(R.id.title_btn_right);
		mRight_btn.setVisibility(View.GONE);
		mRight_tx = (Button) findViewById(R.id.title_tx_right);
		mRight_tx.setText(stringRes);
		mRight_tx.setVisibility(View.VISIBLE);
	}
    /**
     * The mirror of showLeftButton: hides the text button and shows the image button with the
     * given drawable.
     */
    public void showLeftImageButton(int resId){
    	mLeft_tx = (Button) findViewById(R.id.title_tx_left);
    	mLeft_tx.setVisibility(View.GONE);
    	mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);    	
    	mLeft_btn.setImageResource(resId);
    	mLeft_btn.setVisibility(View.VISIBLE);
    }
    public void showRightImageButton(int resId){
    	mRight_tx = (Button) findViewById(R.id.title_tx_right);
    	mRight_tx.setVisibility(View.GONE);
    	mRight_btn = (ImageButton) findViewById(R.id.title_btn_right);    	
    	mRight_btn.setImageResource(resId);
    	mRight_btn.setVisibility(View.VISIBLE);
    }
	protected void showToast(int stringRes){
		  mToast.setText(stringRes);
		  mToast.show();
	}
	protected void showToast(CharSequence text){
		  mToast.setText(text);
		  mToast.show();
	}
    @Override
    public void onDestroy() {
    	// Balances the pushActivity in onCreate, so the manager does not keep a finished activity.
    	super.onDestroy();
    	((ElvaVikApp) getApplication()).getActivityManager().popActivity(this);
    }
    @Override
    public void startActivity(Intent intent){
    	super.startActivity(intent);
    }
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
   }
    
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}    
}
