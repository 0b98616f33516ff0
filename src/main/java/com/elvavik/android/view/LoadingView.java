/*
 * A horizontal, centered bar with a spinning image and a text label, inflated from the loading
 * layout into itself. The rotation is built once in the constructor. It is then started or stopped
 * either directly or automatically as the window becomes visible or hidden.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.R;

public class LoadingView extends LinearLayout {

    private Context context = null;
    private TextView loadingText = null;
    private ImageView loadingImage = null;
    private Animation rotateAnimation = null;
    
    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.loading, this, true);

        this.context = context;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        loadingText = (TextView) findViewById(R.id.loadingtext);
        loadingImage = (ImageView) findViewById(R.id.loading);
        // Must run after loadingImage is looked up, since animation() attaches the rotation to it.
        animation();
    }

    public void animation() {
        // One full turn about the image centre at constant speed, taking 650 ms per turn.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(650);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(-1);
        loadingImage.setAnimation(rotateAnimation);
    }

    public void setLoadingText(String loadingText) {
        this.loadingText.setText(loadingText);
    }
    
    public void setLoadingImage(int resId) {
        loadingImage.setImageResource(resId);
    }

    public void start() {
    	loadingImage.setVisibility(View.VISIBLE);
        // Clearing first restarts the rotation from zero degrees even if it was already running.
        loadingImage.clearAnimation();
        loadingImage.startAnimation(rotateAnimation);
    }
    
    public void stop() {
        loadingImage.clearAnimation();
        // Stopping also resets the image to img_progress_rotation, replacing any image set with
        // setLoadingImage.
        loadingImage.setImageResource(R.drawable.img_progress_rotation);
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Keeps the spinner running only while the window is visible; any other visibility stops
        // it.
        if(visibility == View.VISIBLE) {
            start();
        }else {
            stop();
        }
    }
}
