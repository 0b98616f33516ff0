/*
 * Builds a pull-down header in code, where an outer layout holds a container whose height is the
 * only thing setVisiableHeight changes. The container holds a fixed 60 dp content area with a
 * centred row: a square in which the arrow and the spinner are stacked, and a column with the hint
 * and a smaller time text. setState switches the arrow, spinner and hint and remembers the state
 * in mState, so repeating a state does nothing. The time text is kept only in a local, so it can
 * be reached only through its id.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavik.android.R;

/**
 * Pull-down header of XListView and SubscribeListView. The content (arrow or progress, hint and
 * last refresh time) sits at the bottom of a container whose height is the pulled distance.
 */
public class XListViewHeader extends LinearLayout {
    /**
     * Any state other than STATE_REFRESHING and STATE_READY is drawn like STATE_NORMAL.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private ImageView mArrowImageView;
    private ProgressBar mProgressBar;
    private TextView mHintTextView;
    /**
     * The views built below already show the normal appearance, so starting at STATE_NORMAL keeps
     * mState in step with what is on screen.
     */
    private int mState = STATE_NORMAL;

    public XListViewHeader(Context context) {
        this(context, null);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // With bottom gravity on both the header and the container, the content stays at the
        // bottom as the container grows, so while the height is under 60 dp its top part is the
        // part cut off.
        setGravity(Gravity.BOTTOM);

        // The container starts at height 0, so the header is hidden until pulled.
        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.BOTTOM);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        RelativeLayout content = new RelativeLayout(context);
        // The id lets code holding the header find the content area with findViewById.
        content.setId(R.id.xlistview_header_content);
        // The content keeps this fixed height whatever the container's height; on a density of 1.5
        // it is 90 px.
        mContainer.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * density)));

        // Arrow (or progress) on the left of the hint and time texts, centred in the content.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(row, rowParams);

        // The arrow and the spinner share this 30 dp square; setState hides one with INVISIBLE
        // rather than GONE, so the square keeps its size and the texts do not shift.
        FrameLayout icon = new FrameLayout(context);
        LayoutParams iconParams = new LayoutParams((int) (30 * density), (int) (30 * density));
        iconParams.rightMargin = (int) (20 * density);
        row.addView(icon, iconParams);
        mArrowImageView = new ImageView(context);
        mArrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
        icon.addView(mArrowImageView);
        mProgressBar = new ProgressBar(context);
        // The spinner stays hidden until setState(STATE_REFRESHING).
        mProgressBar.setVisibility(View.INVISIBLE);
        icon.addView(mProgressBar);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        row.addView(texts);
        mHintTextView = new TextView(context);
        mHintTextView.setText(R.string.pull_to_refresh_pull_label);
        texts.addView(mHintTextView);
        TextView timeTextView = new TextView(context);
        // The id is the only handle to the time text outside this constructor.
        timeTextView.setId(R.id.xlistview_header_time);
        timeTextView.setTextSize(12);
        texts.addView(timeTextView);
    }

    public void setState(int state) {
        // Repeating the current state changes nothing, so the arrow and the hint are not reset on
        // every call.
        if (state == mState) {
            return;
        }
        if (state == STATE_REFRESHING) {
            // While refreshing, the spinner takes the arrow's place in the shared square.
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mHintTextView.setText(R.string.pull_to_refresh_refreshing_label);
        } else {
            mArrowImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            // The arrow points down while pulling and turns up once release would refresh.
            mArrowImageView.setRotation(state == STATE_READY ? 180 : 0);
            mHintTextView.setText(state == STATE_READY ? R.string.pull_to_refresh_release_label
                    : R.string.pull_to_refresh_pull_label);
        }
        // The state is stored only after the views are updated, so the check above compares
        // against what is shown.
        mState = state;
    }

    public void setVisiableHeight(int height) {
        // Unlike the footer, which ignores a negative value, a negative height is clamped:
        // setVisiableHeight(-20) sets 0 and hides the header completely.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the height last set in the params, not a measured height; it is 0 until
        // setVisiableHeight is called with a larger value.
        return mContainer.getLayoutParams().height;
    }
}
