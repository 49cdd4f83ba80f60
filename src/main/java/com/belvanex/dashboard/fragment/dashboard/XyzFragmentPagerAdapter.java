/*
 * Pages through a given list of fragments, in list order.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class XyzFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept as given, not copied. getItem hands out the list's own instances, and a position at or
     * past the list size throws.
     */
    private final List<Fragment> mFragments;

    public XyzFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
