/*
 * Shows a four-page gallery in which a TabLayout is bound to a ViewPager of GalleryListFragment
 * pages for models, collections, history and uploads. Header buttons open search, open the filter
 * screen after dropping the saved tag search keyword, or leave the screen. onCreate looks up the
 * views and wires the listeners, and only then builds the pages. Tab icons are swapped by hand on
 * every selection so that just one tab shows a selected drawable.
 */
package com.belvanex.xyzprinthub.app.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.filter.FilterActivity;
import com.belvanex.xyzprinthub.app.gallery.galleryAdapter.GalleryPageAdapter;
import com.belvanex.xyzprinthub.app.search.SearchModelActivity;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabItem mModels;
    private TabItem mCollections;
    private TabItem mHistory;
    private TabItem mDesigns;
    private ImageView mBackButton;
    private ImageView mSearchButton;
    private ImageView mFilterButton;

    /**
     * Holds the pages in tab order and is filled once by initTabsFragment. Index i must be the
     * page the listener's case i styles.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // 默认选中第一个 Tab
        mTabLayout.getTabAt(0).select();
        mModels = (TabItem) findViewById(R.id.tab_item_models);
        mCollections = (TabItem) findViewById(R.id.tab_item_collections);
        mHistory = (TabItem) findViewById(R.id.tab_item_history);
        mDesigns = (TabItem) findViewById(R.id.tab_item_designs);
        mViewPager = (ViewPager) findViewById(R.id.gallery_viewPager);

        mBackButton = (ImageView) findViewById(R.id.back_button);
        mSearchButton = (ImageView) findViewById(R.id.gallery_search);
        mFilterButton = (ImageView) findViewById(R.id.gallery_filer);


        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchModelActivity.class);
                startActivity(intent);
            }
        });
        mFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the tag search keyword from the default preferences, so the filtered list
                // that the filter screen opens lists by category.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("modelkeyword").apply();
                Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                startActivity(intent);
            }
        });

        // Only onTabSelected acts. Each case gives the chosen tab its selected icon and resets the
        // other three, so selecting position 2 shows history selected and tabs 0, 1 and 3 normal.
        // The cases assume exactly four tabs, because getTabAt returns null for a missing index
        // and setIcon would then throw.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        tab.setIcon(R.drawable.icon_main_menu_selected);
                        mTabLayout.getTabAt(1).setIcon(R.drawable.icon_my_collections_normal);
                        mTabLayout.getTabAt(2).setIcon(R.drawable.icon_history_normal);
                        // Position 3 has no separate normal drawable; its unselected icon is
                        // icon_my_design in every case.
                        mTabLayout.getTabAt(3).setIcon(R.drawable.icon_my_design);
                        break;
                    case 1:
                        tab.setIcon(R.drawable.icon_my_collections_selected);
                        mTabLayout.getTabAt(0).setIcon(R.drawable.icon_main_menu_normal);
                        mTabLayout.getTabAt(2).setIcon(R.drawable.icon_history_normal);
                        mTabLayout.getTabAt(3).setIcon(R.drawable.icon_my_design);
                        break;
                    case 2:
                        tab.setIcon(R.drawable.icon_history_selected);
                        mTabLayout.getTabAt(1).setIcon(R.drawable.icon_my_collections_normal);
                        mTabLayout.getTabAt(0).setIcon(R.drawable.icon_main_menu_normal);
                        mTabLayout.getTabAt(3).setIcon(R.drawable.icon_my_design);
                        break;
                    case 3:
                        tab.setIcon(R.drawable.icon_my_design_seleted);
                        mTabLayout.getTabAt(1).setIcon(R.drawable.icon_my_collections_normal);
                        mTabLayout.getTabAt(2).setIcon(R.drawable.icon_history_normal);
                        mTabLayout.getTabAt(0).setIcon(R.drawable.icon_main_menu_normal);
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs last because it needs mTabLayout already assigned, and it sets the initial icons
        // itself.
        initTabsFragment();
    }

    @Override
    public void onBackPressed() {
        // -1 is the value of Activity.RESULT_OK, so the caller always sees success. This happens
        // whether the header back button or system back was used, since both end up here.
        setResult(-1);
        finish();
    }

    private void initTabsFragment() {
        // This setArguments takes a GallerySet and returns the fragment, so each page is
        // configured and added in one step. The order of these adds fixes each set's tab position.
        fragmentList.add(new GalleryListFragment().setArguments(GalleryListFragment.GallerySet.MODELS));
        fragmentList.add(new GalleryListFragment().setArguments(GalleryListFragment.GallerySet.COLLECTION));
        fragmentList.add(new GalleryListFragment().setArguments(GalleryListFragment.GallerySet.HISTORY));
        fragmentList.add(new GalleryListFragment().setArguments(GalleryListFragment.GallerySet.MY_UPLOAD));
        mViewPager = (ViewPager) findViewById(R.id.gallery_viewPager);
        // The adapter receives the list as built, so adding a page means adding it here and adding
        // a matching case in the tab listener.
        mViewPager.setAdapter(new GalleryPageAdapter(getSupportFragmentManager(), fragmentList));
        //viewpager和tab关联
        mTabLayout.setupWithViewPager(mViewPager);
        // Icons are applied after setupWithViewPager, because the tabs it builds from the adapter
        // carry no icons. The values match case 0 of the listener, since the pager starts on page
        // 0.
        mTabLayout.getTabAt(0).setIcon(R.drawable.icon_main_menu_selected);
        mTabLayout.getTabAt(1).setIcon(R.drawable.icon_my_collections_normal);
        mTabLayout.getTabAt(2).setIcon(R.drawable.icon_history_normal);
        mTabLayout.getTabAt(3).setIcon(R.drawable.icon_my_design);

    }
}
