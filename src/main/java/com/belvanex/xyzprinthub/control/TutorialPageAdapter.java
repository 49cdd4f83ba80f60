/*
 * Pages through four fixed tutorial fragments. Each is created once in the constructor, and
 * getItem always returns that same instance. A page leaving the pager is hidden rather than
 * removed, and a page coming back is shown again, so every fragment keeps its view and state while
 * the adapter lives. Show and hide each run in their own committed transaction through the stored
 * FragmentManager.
 */
package com.belvanex.xyzprinthub.control;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvanex.xyzprinthub.app.login.Tutorial1Fragment;
import com.belvanex.xyzprinthub.app.login.Tutorial2Fragment;
import com.belvanex.xyzprinthub.app.login.Tutorial3Fragment;
import com.belvanex.xyzprinthub.app.login.Tutorial4Fragment;

import java.util.ArrayList;
import java.util.List;

public class TutorialPageAdapter extends FragmentPagerAdapter {

    /**
     * List order sets page positions 0 to 3; fragments from addFrag go after them.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private FragmentManager fragmentManager;
    LayoutInflater inflater = null;

    public TutorialPageAdapter(FragmentManager fm) {
        super(fm);
        mFragmentList.add(new Tutorial1Fragment());
        mFragmentList.add(new Tutorial2Fragment());
        mFragmentList.add(new Tutorial3Fragment());
        mFragmentList.add(new Tutorial4Fragment());

        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }


    public PagerAdapter addFrag(Fragment fragment, String title) {

        // getCount reads this list's size, so an added fragment becomes a new last page.
        mFragmentList.add(fragment);
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass adds the fragment or reattaches the one the manager already holds. It is
        // then shown explicitly, because destroyItem may have hidden it.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentManager.beginTransaction().show(fragment).commit();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
       // The fragment is taken from the object argument, not looked up by position. The superclass
       // is not called, so the fragment stays attached and is only hidden.
       Fragment fragment = (Fragment) object;
       fragmentManager.beginTransaction().hide(fragment).commit();
    }


}
