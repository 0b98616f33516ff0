package android.support.v4.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

/**
     * LinearLayout that acts like the fragment layout parent: it saves and
     * restores only its own state, not that of its children.
     */
    public class FragmentLinearLayout extends LinearLayout {
        public FragmentLinearLayout(Context context) {
            super(context);
        }

        public FragmentLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FragmentLinearLayout(Context context, AttributeSet attrs,
                int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
            // Saves only this view's own entry in the container; children are not visited, so no
            // child state is written from here.
            dispatchFreezeSelfOnly(container);
        }

        @Override
        protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
            // Mirrors the save side: restores only this view's own entry and leaves every child
            // untouched.
            dispatchThawSelfOnly(container);
        }
    }
