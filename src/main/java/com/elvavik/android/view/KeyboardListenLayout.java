package com.elvavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout that reports the soft keyboard opening or closing from its own height change: the
 * window shrinks it when the keyboard opens (adjustResize) and restores it when it closes.
 */
public class KeyboardListenLayout extends LinearLayout {
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    private IOnKeyboardStateChangedListener mOnKeyboardStateChangedListener;

    public KeyboardListenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
        mOnKeyboardStateChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) and width-only changes are not keyboard changes.
        if (oldh == 0 || h == oldh || mOnKeyboardStateChangedListener == null) {
            return;
        }
        // Posted, so that views the listener shows or hides are laid out after this layout pass.
        final int state = h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
        post(new Runnable() {
            @Override
            public void run() {
                mOnKeyboardStateChangedListener.onKeyboardStateChanged(state);
            }
        });
    }

    public interface IOnKeyboardStateChangedListener {
        public void onKeyboardStateChanged(int state);
    }
}
