/*
 * Supplies the tab fragments to a ViewPager through FragmentStatePagerAdapter, creating a new one
 * per page index on demand. It also keeps a weak reference to each page the pager instantiates,
 * keyed by position. getCachedFragment can then reach the live fragment without keeping it alive
 * once the pager drops it.
 */
package com.normerex.karepmu.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.normerex.karepmu.fragment.CategoryFragment;
import com.normerex.karepmu.fragment.LatestFragment;
import com.normerex.karepmu.fragment.PopularFragment;
import com.normerex.karepmu.fragment.RandomFragment;

import java.lang.ref.WeakReference;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count given by the caller and returned unchanged from getCount.
     */
    int count;

    private final SparseArray<WeakReference<Fragment>> fragments = new SparseArray<>();

    public TabsPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                // Category fragment
                return new CategoryFragment();
            case 1:
                // Latest fragment
                return new LatestFragment();
            case 2:
                // Popular fragment
                return new PopularFragment();
            case 3:
                // Random fragment
                return new RandomFragment();
        }

        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a restored fragment instead of calling getItem, so the
        // cache is filled here, where both cases pass.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, new WeakReference<Fragment>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass destroys the page, so getCachedFragment returns null for
        // it.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    /**
     * Returns null when the page was never instantiated, was destroyed, or its fragment has been
     * garbage collected.
     */
    public Fragment getCachedFragment(int position) {
        WeakReference<Fragment> weakReference = fragments.get(position);
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }
}
