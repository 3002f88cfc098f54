package com.normerex.karepmu.adapter;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;

import java.util.List;

/**
 * Serves pages from the given list. Page count and order follow the list as passed.
 */
public class FragmentListPagerAdapter extends p {

    private List<g> fragments;

    public FragmentListPagerAdapter(l fm, List<g> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public g a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}
