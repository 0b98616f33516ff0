package com.elvavik.android.showcase;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a series of ShowcaseViews over an activity, one after another; the listener hears when
 * the last one has been dismissed.
 */
public class ShowcaseViews {
    private final List<ShowcaseView> mViews = new ArrayList<ShowcaseView>();
    private final Activity mActivity;
    private final int mShowcaseTemplateId;
    private final OnShowcaseAcknowledged mShowcaseAcknowledgedListener;

    /**
     * @param showcaseTemplateId layout whose root is a ShowcaseView
     */
    public ShowcaseViews(Activity activity, int showcaseTemplateId,
                         OnShowcaseAcknowledged acknowledgedListener) {
        mActivity = activity;
        mShowcaseTemplateId = showcaseTemplateId;
        mShowcaseAcknowledgedListener = acknowledgedListener;
    }

    /**
     * @param tipMargin gap in dp between the highlighted view and the tip image
     * @param tipImageRes drawable shown as the tip
     * @param tipAlign ShowcaseView.TIP_ALIGN_LEFT or ShowcaseView.TIP_ALIGN_RIGHT
     */
    public void addView(ItemViewProperties properties, int tipMargin, int tipImageRes, int tipAlign) {
        ShowcaseView showcaseView = (ShowcaseView) mActivity.getLayoutInflater().inflate(
                mShowcaseTemplateId, null);
        showcaseView.setShowcase(mActivity.findViewById(properties.id), properties.scale,
                mActivity.getString(properties.titleResId), mActivity.getString(properties.messageResId),
                tipImageRes, tipMargin, tipAlign);
        showcaseView.setOnShowcaseHideListener(new ShowcaseView.OnShowcaseHideListener() {
            @Override
            public void onShowcaseHide(ShowcaseView showcaseView) {
                mViews.remove(showcaseView);
                if (mViews.isEmpty()) {
                    if (mShowcaseAcknowledgedListener != null) {
                        mShowcaseAcknowledgedListener.onShowCaseAcknowledged(showcaseView);
                    }
                } else {
                    show();
                }
            }
        });
        mViews.add(showcaseView);
    }

    /**
     * Puts the first waiting showcase over the whole window.
     */
    public void show() {
        if (mViews.isEmpty()) {
            return;
        }
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mViews.get(0),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static class ItemViewProperties {
        protected final int id;
        protected final int titleResId;
        protected final int messageResId;
        protected final float scale;

        public ItemViewProperties(int id, int titleResId, int messageResId, float scale) {
            this.id = id;
            this.titleResId = titleResId;
            this.messageResId = messageResId;
            this.scale = scale;
        }
    }

    public interface OnShowcaseAcknowledged {
        public void onShowCaseAcknowledged(ShowcaseView showcaseView);
    }
}
