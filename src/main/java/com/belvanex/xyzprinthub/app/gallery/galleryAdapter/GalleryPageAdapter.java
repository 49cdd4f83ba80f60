/*
 * Pages of the gallery screen: one fragment per tab, in the order of the list it is given. The tab
 * icons are set by the gallery screen, so the pages have no titles.
 */
package com.belvanex.xyzprinthub.app.gallery.galleryAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class GalleryPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList;

    public GalleryPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
