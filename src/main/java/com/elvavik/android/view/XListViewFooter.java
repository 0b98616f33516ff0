/*
 * Builds a load-more footer in code: a padded, centred content row holding a spinner and a hint
 * text. setState picks the hint text and shows the spinner only while loading. setBottomMargin and
 * getBottomMargin move the content's bottom margin, and hide and show switch the content between
 * zero height and its natural height.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavik.android.R;

/**
 * Load-more footer of XListView and SubscribeListView. Pulling up grows the bottom margin of its
 * content; hide() collapses it to nothing.
 */
public class XListViewFooter extends LinearLayout {
    /**
     * These are the states setState accepts; any value other than STATE_READY or STATE_LOADING
     * shows the same pull hint as STATE_NORMAL.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    private LinearLayout mContentView;
    private ProgressBar mProgressBar;
    private TextView mHintView;

    public XListViewFooter(Context context) {
        this(context, null);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes below are in dp times density: on a density of 2 the padding of 10 becomes 20 px
        // and the spinner 60 x 60 px.
        float density = getResources().getDisplayMetrics().density;
        mContentView = new LinearLayout(context);
        mContentView.setGravity(Gravity.CENTER);
        int padding = (int) (10 * density);
        mContentView.setPadding(padding, padding, padding, padding);
        // The content is added with LinearLayout params, which is why setBottomMargin,
        // getBottomMargin, hide and show can cast its params to LayoutParams.
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mProgressBar = new ProgressBar(context);
        // The spinner stays hidden until setState(STATE_LOADING).
        mProgressBar.setVisibility(View.GONE);
        mContentView.addView(mProgressBar, new LayoutParams((int) (30 * density), (int) (30 * density)));
        mHintView = new TextView(context);
        mHintView.setText(R.string.pull_to_refresh_footer_pull_label);
        mContentView.addView(mHintView);
    }

    public void setState(int state) {
        // The spinner's visibility is set on every call, so leaving STATE_LOADING hides it again.
        mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_LOADING) {
            mHintView.setText(R.string.pull_to_refresh_footer_refreshing_label);
        } else if (state == STATE_READY) {
            mHintView.setText(R.string.pull_to_refresh_footer_release_label);
        } else {
            mHintView.setText(R.string.pull_to_refresh_footer_pull_label);
        }
    }

    public void setBottomMargin(int height) {
        // A negative height is ignored and the previous margin is kept, so the margin never goes
        // below 0.
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        // Returns the margin last set through setBottomMargin, or 0 before any call.
        return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
    }

    /**
     * Collapses the footer to zero height; it stays in the list.
     */
    public void hide() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        // hide and show each change both the height and the visibility, so show undoes hide; the
        // bottom margin is kept as it was in both.
        lp.height = 0;
        mContentView.setLayoutParams(lp);
        mContentView.setVisibility(View.GONE);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
        mContentView.setVisibility(View.VISIBLE);
    }
}
