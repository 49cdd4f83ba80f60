/*
 * Pages of the model detail tabs: fragments added one by one with the title their tab shows.
 */
package com.belvanex.xyzprinthub.app.modelDetail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPageAdapter extends FragmentPagerAdapter {
    /**
     * The two lists run in parallel: index i holds page i's fragment and its tab title, and
     * addFragment keeps them the same length.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mTitleList = new ArrayList<>();

    public ViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Pages appear in the order of the calls. Duplicate fragments or titles are not checked.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager passes a position from 0 to getCount()-1. Outside that range, List.get throws
        // IndexOutOfBoundsException.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position);
    }
}
