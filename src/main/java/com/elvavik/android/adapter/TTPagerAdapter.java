/*
 * Builds pager pages lazily from registered fragment class names and arguments. add records a page
 * and getItem creates a fresh fragment from it with Fragment.instantiate. instantiateItem keeps a
 * soft reference to the fragment actually attached at each position, so getFragment can return
 * that live instance. When none is held or it has been cleared, getFragment falls back to a new
 * one.
 */
package com.elvavik.android.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.elvavik.android.fragment.BaseFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class TTPagerAdapter extends FragmentPagerAdapter {

    /**
     * Soft references keyed by page position; each is cleared when its page is destroyed or
     * replaced.
     */
    private final SparseArray<SoftReference<BaseFragment>> fragmentRefs = new SparseArray<SoftReference<BaseFragment>>();

    private static final class PageInfo {
        String className;

        Bundle arguments;
    }

    /**
     * List order defines page positions.
     */
    private final List<PageInfo> pageInfos = new ArrayList<PageInfo>();

    private final FragmentActivity activity;
    private int currentPage;

    public TTPagerAdapter(FragmentActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    /**
     * Add page info at the end of the current list of pages.
     *
     * @param c    fragment class
     * @param args arguments
     */
    public void add(Class<? extends Fragment> c, Bundle args) {
        PageInfo info = new PageInfo();
        info.className = c.getName();
        info.arguments = args;
        // Inserting at the current size appends, so the first page added is position 0, the next
        // position 1.
        int currentItem = pageInfos.size();
        pageInfos.add(currentItem, info);
        notifyDataSetChanged();
    }

    public Fragment getFragment(int position) {
        SoftReference<BaseFragment> ref = fragmentRefs.get(position);
        // The fallback from getItem is a new fragment that is not attached to the FragmentManager,
        // so it differs from the page the pager shows.
        return ((ref != null && ref.get() != null) ? ref.get() : getItem(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment already held by the manager instead of calling
        // getItem; the cast requires every registered class to extend BaseFragment.
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        SoftReference<BaseFragment> ref = fragmentRefs.get(position);
        // The old reference is cleared before the new one replaces it at this position.
        if (ref != null) {
            ref.clear();
        }
        fragmentRefs.put(position, new SoftReference<BaseFragment>(fragment));
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        PageInfo info = pageInfos.get(position);
        return Fragment.instantiate(activity, info.className, info.arguments);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // After this, getFragment for the position creates a new instance until the page is
        // instantiated again.
        SoftReference<BaseFragment> fragmentRef = fragmentRefs.get(position);
        if (fragmentRef != null) {
            fragmentRef.clear();
        }
    }

    @Override
    public int getCount() {
        return pageInfos.size();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * currentPage is only a stored value; this class never reads it to change paging.
     */
    protected void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
