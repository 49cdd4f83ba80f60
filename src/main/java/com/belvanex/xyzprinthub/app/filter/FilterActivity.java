/*
 * Android screen where the user picks a sort order, a file format and a gallery category as chip
 * selections. Each pick is written at once to the private "filter_pref_category" preferences. On
 * creation, checkUse either restores the earlier picks or writes defaults, and those indexes
 * preselect the sort and format chips built from resource arrays. Category chips are built only
 * after GalleryCategoryService returns its list asynchronously. The Done button marks first use as
 * over and replaces this screen with ModelListActivity. The sort choice is also kept in the public
 * static filterorderBy.
 */
package com.belvanex.xyzprinthub.app.filter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.fcm.XyzAnalyticsApplication;
import com.belvanex.xyzprinthub.unit.Configs;
import com.belvanex.xyzprinthub.unit.LocaleHelper;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.category.GalleryCategory;
import com.belvanex.xyzprinthub.webapi.json.category.GalleryCategoryList;
import com.belvanex.xyzprinthub.webapi.webservice.GalleryCategoryService;
import com.belvanex.xyzprinthub.webapi.webservice.GalleryService;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends AppCompatActivity {
    private ChipCloud mChipSortby, mChipFileFormat, mChipCategory;
    private ImageView mClose, mDone;
    /**
     * Chip indexes preselected when the clouds are built; checkUse fills them, so it must run
     * before any setSelectedChip call.
     */
    private int mSortby, mFileformat, mCategory;
    private String mCategoryTitle = "All";
    /**
     * Category id as a string; "0" together with the "All" title means no category filter.
     */
    private String mCategoryPosition = "0";
    private String mCategoryCount = "0";
    private GalleryCategoryList mCategoryNavigation;
    private SharedPreferences mFilterPreference;
    private SharedPreferences.Editor mFilterEditor;
    private Boolean mFirstTimeUse;
    /**
     * Static initializers run in textual order and sortIndex is declared below without an
     * initializer. It therefore reads as 0 here, so this is fromOrdinal(0) until a sort chip
     * listener reassigns the field.
     */
    public static GalleryService.GalleryOrderBy filterorderBy = GalleryService.GalleryOrderBy.fromOrdinal(FilterActivity.sortIndex);
    private String filterfileformat = "";
    /**
     * Filled in step with mCategoryNavigation.categories, so index n holds the model count of
     * category n.
     */
    private List<Integer> modelCount = new ArrayList<>();
    private static int sortIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        mClose = (ImageView) findViewById(R.id.filter_back_button);
        mDone = (ImageView) findViewById(R.id.filter_done_button);

        //check First time
        mChipCategory = (ChipCloud) findViewById(R.id.filter_chip_category);
        mCategoryNavigation = Configs.getGalleryCategoryList();

        mFilterPreference = getApplication().getSharedPreferences("filter_pref_category", Context.MODE_PRIVATE);
        mFilterEditor = mFilterPreference.edit();
        // Stays true until onFilter stores false under the same key, so the defaults branch of
        // checkUse runs on every open until Done is pressed once.
        mFirstTimeUse = mFilterPreference.getBoolean("mFirstTimeUse", true);
        checkUse();

        // Default Sort By Cloud
        mChipSortby = (ChipCloud) findViewById(R.id.filter_chip_sortby);
        String[] sort = getResources().getStringArray(R.array.sort_by_array);
        mChipSortby.addChips(sort);
        mChipSortby.setSelectedChip(mSortby);

        // Default File Format Cloud
        mChipFileFormat = (ChipCloud) findViewById(R.id.filter_chip_fileformat);
        String[] format = getResources().getStringArray(R.array.file_format_array);
        mChipFileFormat.addChips(format);
        mChipFileFormat.setSelectedChip(mFileformat);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilter();
            }
        });

        // Maps chip index 0 to 4 onto the order enum. Any other index leaves filterorderBy
        // unchanged, but the raw index is still saved as "fsortby".
        mChipSortby.setChipListener(new ChipListener() {
            @Override
            public void chipSelected(int index) {
                if (index == 0) {
                    filterorderBy = GalleryService.GalleryOrderBy.ORDERBY_CREATE_DATE;
                } else if (index == 1) {
                    filterorderBy = GalleryService.GalleryOrderBy.ORDERBY_RATING;
                } else if (index == 2) {
                    filterorderBy = GalleryService.GalleryOrderBy.ORDERBY_DOWNLOAD;
                } else if (index == 3) {
                    filterorderBy = GalleryService.GalleryOrderBy.ORDERBY_WATCHED;
                } else if (index == 4) {
                    filterorderBy = GalleryService.GalleryOrderBy.ORDERBY_COLLECTION_TIMES;
                }

                saveFilterInt("fsortby", index);
            }

            @Override
            public void chipDeselected(int index) {
            }
        });

        mChipFileFormat.setChipListener(new ChipListener() {
            @Override
            public void chipSelected(int index) {
                // Stays 0 when the index is 3 or more, because none of the branches below match.
                int fileFormat = 0;

                // Each of the three branches either stores its key as true or removes it. For
                // index 0 to 2, exactly one of "all", "stl" and "3w" is left in the preferences,
                // and for any other index none is.
                if (index == 0) {
                    fileFormat = GalleryService.GalleryFileFormat.EXTENSION_NONE.getValue();
                    saveChecked("all", true);
                } else {
                    clearChecked("all");
                }

                if (index == 1) {
                    fileFormat = GalleryService.GalleryFileFormat.EXTENSION_STL.getValue();
                    saveChecked("stl", true);
                } else {
                    clearChecked("stl");
                }
                if (index == 2) {
                    fileFormat = GalleryService.GalleryFileFormat.EXTENSION_3W.getValue();
                    saveChecked("3w", true);
                } else {
                    clearChecked("3w");
                }

                saveFilterInt("ffileformat", index);
                // The format is saved both as a chip index, which restores the selection, and as a
                // derived filter string under "filterff".
                filterfileformat = GalleryService.GalleryFileFormat.getFilterString(fileFormat);
                saveFilterString("filterff", filterfileformat);
            }

            @Override
            public void chipDeselected(int index) {
            }
        });

        initGalleryCategoryList();
    }

    private void initGalleryCategoryList() {
        GalleryCategoryService galleryCategoryService = new GalleryCategoryService(getApplicationContext());
        // The result arrives in a callback, so the category cloud stays empty and mCategory is
        // applied only once a successful response comes back.
        galleryCategoryService.getCategories(LocaleHelper.getWebApiV2Language(), new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse response) {
                mCategoryNavigation = (GalleryCategoryList) response;
                // On failure the callback returns before any chip is added and before the Done
                // button is made visible below.
                if (!mCategoryNavigation.succeed()) {
                    return;
                }

                // Caches the fresh list in Configs so later readers of getGalleryCategoryList see
                // it.
                Configs.setGalleryCategoryList(mCategoryNavigation);
                List<String> categoryArray = new ArrayList<>();

                for (GalleryCategory c : mCategoryNavigation.categories) {
                    categoryArray.add(c.getCategoryName());
                    modelCount.add(c.getModelCount());
                }

                // Copies the names into an array because addChips is given an array here.
                String[] mCategoryArray = new String[categoryArray.size()];
                for (int i = 0; i < categoryArray.size(); i++) {
                    mCategoryArray[i] = categoryArray.get(i);
                }

                // "All" goes first, so every category chip sits one index after its entry in
                // categories.
                mChipCategory.addChip(getResources().getString(R.string.filter_by_all));
                mChipCategory.addChips(mCategoryArray);
                // mCategory is the raw chip index saved under "fcategorypos", which counts the
                // "All" chip, so restoring it selects the same chip.
                mChipCategory.setSelectedChip(mCategory);
                mDone.setVisibility(View.VISIBLE);

                mChipCategory.setChipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int i) {
                        // Undoes the shift from the leading "All" chip. For example, chip 3 reads
                        // categories.get(2), and chip 0 gives -1, which means "All".
                        int index = i - 1;
                        if (index < 0) {
                            mCategoryTitle = getResources().getString(R.string.filter_by_all);
                            mCategoryPosition = "0";
                            mCategoryCount = "0";
                        } else {
                            // Passes the category's server id, not its list position, so the
                            // analytics event follows the id.
                            firebaseEvent(mCategoryNavigation.categories.get(index).id);

                            Integer position = mCategoryNavigation.categories.get(index).id;
                            mCategoryTitle = mCategoryNavigation.categories.get(index).getCategoryName();
                            mCategoryPosition = position.toString();
                            mCategoryCount = modelCount.get(index).toString();
                        }
                        // Saves the chip index for restoring the selection. The id, title and
                        // count strings are what other readers of these preferences get.
                        saveFilterInt("fcategorypos", i);
                        saveFilterString("category_position", mCategoryPosition);
                        saveFilterString("category_title", mCategoryTitle);
                        saveFilterString("fcategorycount", mCategoryCount);
                    }

                    @Override
                    public void chipDeselected(int i) {

                    }
                });
            }
        });
    }

    public void onFilter() {
        // The flag is a boolean, so it goes through saveChecked even though it is not a format
        // key.
        saveChecked("mFirstTimeUse", false);
        Intent intent = new Intent(getApplicationContext(), ModelListActivity.class);
        // Finishing before starting the list keeps this screen off the back stack.
        finish();
        startActivity(intent);
    }

    /**
     * On first use, writes default category and format strings so readers of these preferences
     * find keys before any chip is touched. It does not write the int keys, which are read below
     * with a default of 0.
     */
    public void checkUse() {
        if (mFirstTimeUse) {
            mSortby = 0;
            mFileformat = 0;
            mCategory = 0;

            mCategoryTitle = getResources().getString(R.string.filter_by_all);
            // These values are the field initializers, "0" and "0", plus the empty
            // filterfileformat.
            saveFilterString("category_position", mCategoryPosition);
            saveFilterString("category_title", mCategoryTitle);
            saveFilterString("fcategorycount", mCategoryCount);
            saveFilterString("filterff", filterfileformat);
        } else {
            mSortby = mFilterPreference.getInt("fsortby", 0);
            mFileformat = mFilterPreference.getInt("ffileformat", 0);
            mCategory = mFilterPreference.getInt("fcategorypos", 0);
            filterfileformat = mFilterPreference.getString("filterff", "");
            // Title falls back to an empty string here, unlike the localized "All" used on first
            // use.
            mCategoryTitle = mFilterPreference.getString("category_title", "");
            mCategoryPosition = mFilterPreference.getString("category_position", "0");
            mCategoryCount = mFilterPreference.getString("fcategorycount", "0");
        }
    }

    private void saveChecked(String key, boolean value) {
        mFilterEditor.putBoolean(key, value);
        // commit writes synchronously, and it runs once for every single value saved.
        mFilterEditor.commit();
    }

    private void saveFilterString(String key, String value) {
        mFilterEditor.putString(key, value);
        mFilterEditor.commit();
    }

    private void saveFilterInt(String key, int value) {
        mFilterEditor.putInt(key, value);
        mFilterEditor.commit();
    }

    private void clearChecked(String key) {
        // Replaces the shared editor field with a fresh editor on the same file. Later save calls
        // use this new editor.
        mFilterEditor = mFilterPreference.edit();
        mFilterEditor.remove(key);
        mFilterEditor.commit();
    }

    /**
     * Logs one analytics event per known category id with an empty bundle. Ids outside the listed
     * cases log nothing.
     */
    private void firebaseEvent(int position) {
        Bundle bundle = new Bundle();

        switch (position) {
            case 1:
                XyzAnalyticsApplication.logEvent("select_cate_art", bundle);
                break;

            case 2:
                XyzAnalyticsApplication.logEvent("select_cate_fashion", bundle);
                break;

            case 3:
                XyzAnalyticsApplication.logEvent("select_cate_office", bundle);
                break;

            case 4:
                XyzAnalyticsApplication.logEvent("select_cate_gadgets", bundle);
                break;

            case 5:
                XyzAnalyticsApplication.logEvent("select_cate_house", bundle);
                break;

            case 6:
                XyzAnalyticsApplication.logEvent("select_cate_edu", bundle);
                break;

            case 7:
                XyzAnalyticsApplication.logEvent("select_cate_tool", bundle);
                break;

            case 8:
                XyzAnalyticsApplication.logEvent("select_cate_toy", bundle);
                break;

            case 9:
                XyzAnalyticsApplication.logEvent("select_cate_duo", bundle);
                break;

            case 52:
                XyzAnalyticsApplication.logEvent("select_cate_mix", bundle);
                break;

            case 53:
                XyzAnalyticsApplication.logEvent("select_cate_3d_pen", bundle);
                break;
        }

    }
}
