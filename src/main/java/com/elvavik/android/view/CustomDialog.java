package com.elvavik.android.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog showing the given layout in the given theme; callers look the buttons up with
 * findViewById after show().
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
    }
}
