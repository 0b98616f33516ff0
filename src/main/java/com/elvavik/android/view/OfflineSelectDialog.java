/*
 * Builds a two-row menu in code and docks it at the bottom of the screen. Both rows share this
 * dialog as their click listener, and onClick tells them apart by comparing against the kept first
 * row.
 */
package com.elvavik.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.R;

/**
 * Bottom menu offering to switch to offline mode, with a cancel item.
 */
public class OfflineSelectDialog extends Dialog implements View.OnClickListener {
    private OnOfflineModeSelectListener mOfflineModeSelectListener;
    private TextView mSelectView;

    public OfflineSelectDialog(Activity activity) {
        super(activity, R.style.customDialog);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        mSelectView = addItem(layout, R.string.btn_turnon_offline_mode);
        addItem(layout, R.string.btn_cancle);
        setContentView(layout);
        getWindow().setGravity(Gravity.BOTTOM);
        // Full width, with the height wrapping the rows, so the menu spans the bottom edge.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private TextView addItem(LinearLayout layout, int textRes) {
        float density = getContext().getResources().getDisplayMetrics().density;
        TextView item = new TextView(getContext());
        item.setText(textRes);
        item.setTextColor(Color.BLACK);
        // The int overload takes the size as 16 sp.
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(this);
        // Each row is 50 dp high, converted to pixels with the screen density.
        layout.addView(item, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * density)));
        return item;
    }

    public void setOfflineModeSelectListener(OnOfflineModeSelectListener listener) {
        mOfflineModeSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any click closes the dialog first. Only the first row also calls the listener, so the
        // cancel row needs no handler of its own.
        dismiss();
        if (v == mSelectView && mOfflineModeSelectListener != null) {
            mOfflineModeSelectListener.onOfflineModeSelect();
        }
    }

    public interface OnOfflineModeSelectListener {
        public void onOfflineModeSelect();
    }
}
