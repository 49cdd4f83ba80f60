/*
 * Pages of the gallery screen: one fragment per tab, in the order of the list it is given (the
 * dashboard's list pager adapter). The tab icons are set by the gallery screen, so the pages have
 * no titles.
 */
package com.belvanex.xyzprinthub.app.gallery.galleryAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belvanex.dashboard.fragment.dashboard.XyzFragmentPagerAdapter;

import java.util.List;

public class GalleryPageAdapter extends XyzFragmentPagerAdapter {

    public GalleryPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
