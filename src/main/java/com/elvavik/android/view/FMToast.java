/*
 * Builds a toast whose only view is a styled TextView. makeText creates it, setText changes the
 * message through the kept TextView, and show displays the toast.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast with a warning icon before the message on a rounded dark background.
 */
public class FMToast {
    private Toast mToast;
    private TextView mTextView;

    private FMToast(Context context, CharSequence text, int duration) {
        // The sizes below are dp values multiplied by density: an 8 dp icon gap, 12 dp padding and
        // a 6 dp corner radius.
        float density = context.getResources().getDisplayMetrics().density;
        mTextView = new TextView(context);
        mTextView.setText(text);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        mTextView.setCompoundDrawablePadding((int) (8 * density));
        int padding = (int) (12 * density);
        mTextView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // The 0xcc alpha byte makes the black background partly see-through.
        background.setColor(0xcc000000);
        background.setCornerRadius(6 * density);
        mTextView.setBackgroundDrawable(background);

        // A Toast built with its constructor has no default view, so setView must come before
        // show.
        mToast = new Toast(context);
        mToast.setView(mTextView);
        mToast.setDuration(duration);
    }

    public static FMToast makeText(Context context, CharSequence text, int duration) {
        return new FMToast(context, text, duration);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public void show() {
        mToast.show();
    }
}
