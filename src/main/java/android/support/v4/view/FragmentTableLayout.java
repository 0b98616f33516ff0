package android.support.v4.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TableLayout;

/**
     * TableLayout that acts like the fragment layout parent: it saves and
     * restores only its own state, not that of its children.
     */
    public class FragmentTableLayout extends TableLayout {
        public FragmentTableLayout(Context context) {
            super(context);
        }

        public FragmentTableLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
            // Saves only this table's own entry; rows and cells are not visited, so none of their
            // state is written here.
            dispatchFreezeSelfOnly(container);
        }

        @Override
        protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
            // Mirrors the save side: restores only this table's own entry.
            dispatchThawSelfOnly(container);
        }
    }
