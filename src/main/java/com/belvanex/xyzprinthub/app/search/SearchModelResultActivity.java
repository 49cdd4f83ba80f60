/*
 * Shows a grid of gallery models that match a search keyword passed in the launching intent,
 * loaded page by page from GalleryService. onResume, the retry button and swipe-to-refresh all
 * reload from page 1 through reQueryModels, which asks for every page loaded so far in one
 * request. Scrolling to the end of the grid calls newQueryModels to fetch the next page and append
 * it. Both paths share the paging counters, the isLoading guard and the count labels. On failure a
 * placeholder or network-error layout replaces the grid, and some server codes lead to sign-out.
 */
package com.belvanex.xyzprinthub.app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.BaseModelInfo;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.filter.FilterActivity;
import com.belvanex.xyzprinthub.app.gallery.ObjectUtils;
import com.belvanex.xyzprinthub.app.login.LoginActivity;
import com.belvanex.xyzprinthub.app.search.searchAdapter.SearchModelResultAdapter;
import com.belvanex.xyzprinthub.control.dialog.XyzDialogBuilder;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.unit.LocaleHelper;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.gallery.GalleryModel;
import com.belvanex.xyzprinthub.webapi.json.gallery.GalleryModelList;
import com.belvanex.xyzprinthub.webapi.webservice.GalleryService;

import java.util.ArrayList;
import java.util.List;

public class SearchModelResultActivity extends BaseModelInfo {

    private RecyclerView mRecyclerView;
    private SearchModelResultAdapter mSearchModelAdapter;
    private String mKeyword;
    /**
     * Passed by onResume to reQueryModels; no shown code assigns it after this.
     */
    private String filterBy = "";
    /**
     * Filter string passed by the scroll and swipe paths; no shown code assigns it after this.
     */
    private String filters = "";
    /**
     * Page number reQueryModels requests; every reload path resets it to 1 before calling.
     */
    private int mCurrentPage;
    /**
     * Highest page loaded so far; newQueryModels increments it before each request, and
     * reQueryModels uses it to size its request.
     */
    private int mPageHolder;
    /**
     * Starts true so the scroll listener can't fetch another page before the first response has
     * arrived.
     */
    private boolean isLoading = true;
    private boolean isSort = false;
    private boolean isFiltered = false;
    /**
     * Set by the first scroll-triggered load; from then on only the scroll listener writes
     * mCountText, and the query callbacks leave it alone.
     */
    private boolean isScrolled = false;
    private boolean isAdding;
    private int mTotalCounts = 0;
    /**
     * Page size sent to the server; reQueryModels overwrites it, and later newQueryModels calls
     * keep the new size.
     */
    private int PAGE_ITEMS = 50;
    public int mSortSelectIndex = 1;
    private int sortIndex = 0;
    private int lastVisibleItem;
    private int mNoOfColumns, mNoOfRows;
    /**
     * Computed once at field initialization, from sortIndex's starting 0; assigning sortIndex in
     * onCreate does not change it.
     */
    private GalleryService.GalleryOrderBy orderBy = GalleryService.GalleryOrderBy.fromOrdinal(sortIndex);
    private TextView mSearchText, mCountText, mCountTotalText;
    private SharedPreferences mPreferences;
    private BottomSheetDialog bottomSheetDialog;
    private SharedPreferences.Editor mEditor;
    private Menu menu;
    private FrameLayout mNoData;
    private RelativeLayout mToolbar;
    private AlertDialog mSignUpDialog;
    private SwipeRefreshLayout mLaySwipe;
    private LinearLayout mNoWifiLayout;



    /**
     * Keeps the menu reference and inflates the search menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_model_result);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Any menu item opens FilterActivity; returning false leaves the item unconsumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                startActivity(intent);
                return false;
            }
        });

        mSearchText = (TextView) findViewById(R.id.gallery_toolbar_title);
        mNoWifiLayout = (LinearLayout) getWindow().getDecorView().findViewById(R.id.networkError);
        mCountText = (TextView) findViewById(R.id.search_count);
        mCountTotalText = (TextView) findViewById(R.id.search_countTotal);
        mNoData = (FrameLayout) findViewById(R.id.noData);
        mToolbar = (RelativeLayout) findViewById(R.id.search_toolbar);
        // Paging starts at page 1, with one page counted as loaded.
        mCurrentPage = 1;
        mPageHolder = 1;
        sortIndex = getSortSelectIndex();
        mPreferences = this.getApplicationContext()
                .getSharedPreferences("filter_search_result",
                        Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        mNoOfColumns = ObjectUtils.calculateNoOfColumns(getApplicationContext());
        mNoOfRows = ObjectUtils.calculateNoOfRows(getApplicationContext());
        // Starts the visible-count estimate at one screenful of cells, for example 3 columns × 4
        // rows = 12, until the first scroll updates it.
        lastVisibleItem = (mNoOfColumns * mNoOfRows);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_modelsearch);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),
                mNoOfColumns, GridLayoutManager.VERTICAL, false));

        mSearchModelAdapter = new SearchModelResultAdapter(getApplicationContext(),
                mRecyclerView.getLayoutManager());
        mRecyclerView.setAdapter(mSearchModelAdapter);

        // Half the card spacing is passed to the decoration, which splits it across each cell's
        // edges. Screens 405 to 415 dp wide use the card_space_5inch dimension instead.
        int spacingCard = (int) getResources().getDimension(R.dimen.card_space) / 2;
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int dpWidth = Math.round(metrics.widthPixels / metrics.density);
        if(dpWidth >= 405 && dpWidth <= 415) {
            spacingCard = (int) getResources().getDimension(R.dimen.card_space_5inch) /2;
        }

        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(mNoOfColumns, spacingCard, true));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Adds 1 to the last visible adapter position to get the count of items shown up
                // to the screen bottom.
                lastVisibleItem =  ((GridLayoutManager)mRecyclerView.getLayoutManager()).
                        findLastVisibleItemPosition() + 1;


                // Fetches the next page only when scrolling has stopped, the last item is visible,
                // fewer items are loaded than the server total, no request is running and the
                // reloader isn't shown. Example: 50 loaded, total 120, last visible position 49
                // gives 50, which equals the item count, so page 2 is requested.
                if(newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem == mSearchModelAdapter.getItemCount() &&
                        (mSearchModelAdapter.getItemCount()) < mTotalCounts && !isLoading &&
                        !mSearchModelAdapter.getIsShowReloader()){

                    mSearchModelAdapter.enableShowFooter(true);
                    isScrolled = true;
                    isAdding = true;
                    newQueryModels(orderBy, filters);
                }

                // Runs on every scroll-state change, so the "shown" label tracks the scroll
                // position even when no page is fetched.
                mCountText.setText(""+lastVisibleItem);
            }
        });

        View mRetryBtn = findViewById(R.id.retryButton);
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls onResume directly to reload from page 1, then hides the error layouts.
                onResume();
                closeNoDataAvailableLayout();
            }
        });

        mLaySwipe = (SwipeRefreshLayout) findViewById(R.id.laySwipe2);
        mLaySwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When the adapter is ready, the list is emptied and reloaded from page 1.
                // Otherwise only the page counter is reset and the spinner is stopped, with no
                // request.
                if(mSearchModelAdapter.isReady()){
                    mSearchModelAdapter.enableShowFooter(true);
                    mCurrentPage = 1;
                    mSearchModelAdapter.setModelList(new ArrayList<GalleryModel>());
                    reQueryModels(orderBy, filters);
                    mLaySwipe.setRefreshing(false);
                } else{
                    mSearchModelAdapter.enableShowFooter(true);
                    mCurrentPage = 1;
                    mLaySwipe.setRefreshing(false);
                }
            }
        });


        // The keyword must be present before onResume runs, because every query sends it.
        mKeyword = getIntent().getStringExtra("keyword");
        mSearchText.setText(mKeyword);
    }

    /**
     * Dismisses the bottom sheet dialog once its sheet is swiped fully hidden.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetDialog.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Each return to the screen reloads from page 1 and hides the reloader before querying.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mCurrentPage = 1;
        mSearchModelAdapter.enableShowReloader(false);
        reQueryModels(orderBy, filterBy);
    }

    /**
     * Click handler that closes the bottom sheet dialog.
     */
    private View.OnClickListener backSearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bottomSheetDialog.dismiss();
        }
    };

    /**
     * Appends the next page to the adapter. The page number advances before the request, so pages
     * 2, 3 and so on follow in turn; isSort resets it to 1.
     */
    private void newQueryModels(GalleryService.GalleryOrderBy order, String filterBy){
        isLoading = true;
        closeNoDataAvailableLayout();
        GalleryService keywordService = new GalleryService(getApplicationContext());
        mPageHolder = mPageHolder + 1;
        if(isSort){
            mPageHolder = 1;
            isSort = false;
        }
        keywordService.getModelByTag(mPageHolder, PAGE_ITEMS, 0, order, LocaleHelper.getWebApiV2Language(),
                mKeyword, filterBy, new BaseWebApi.ResultListener() {
                    @Override
                    public void onResult(BaseJsonResponse response) {
                        isLoading = false;
                        // Number of cells on one screen; it caps the "shown" label before the user
                        // scrolls. Example: 12 cells with total 7 shows "7", and with total 40
                        // shows "12".
                        int cacheValue = mNoOfColumns * mNoOfRows;
                        GalleryModelList models = (GalleryModelList) response;

                        if (models.succeed() && models.models != null) {
                            mSearchModelAdapter.addMoreItem(models.models);
                            mTotalCounts = models.totalCount;
                            mCountTotalText.setText(Integer.toString(mTotalCounts));

                            if(mTotalCounts < cacheValue && !isScrolled){
                                mCountText.setText(""+mTotalCounts);
                            } else if (mTotalCounts >=  cacheValue && !isScrolled){
                                mCountText.setText(""+cacheValue);
                            }
                            // Counts the pages this path has loaded; the page requested comes from
                            // mPageHolder.
                            mCurrentPage++;

                            // Hides the footer once the adapter holds more entries than the server
                            // total.
                            if(mSearchModelAdapter.getItemCount() > mTotalCounts){
                                mSearchModelAdapter.enableShowFooter(false);
                            }
                        }else{
                            // The page counter steps back so the next scroll asks for the same
                            // page again.
                            mPageHolder = mPageHolder - 1;
                            // A failed or empty response leaves the footer shown. Codes -1,
                            // 20303001 and anything above 1 switch to an error layout, while codes
                            // 0 and 1 change nothing else.
                            mSearchModelAdapter.enableShowFooter(true);
                            if(models.responseCode == -1){
                                enableNoDataAvailableLayout(models.responseCode);
                            } else if(models.responseCode == 20303001){
                                enableNoDataAvailableLayout(models.responseCode);
                            } else if(models.responseCode > 1){
                                enableNoDataAvailableLayout(models.responseCode);
                            }
                        }
                    }
                });
    }

    /**
     * Shows the grid again and hides both the no-data and network-error layouts; each query calls
     * it before its request.
     */
    private void closeNoDataAvailableLayout(){
        mNoData.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mNoWifiLayout.setVisibility(View.GONE);
    }

    /**
     * Code 20303001 shows the no-model placeholder with a total of 0 and hides the collection icon
     * and rating row. Every other code hides the grid and shows the network-error layout.
     */
    private void enableNoDataAvailableLayout(int responseCode){
        if(responseCode == 20303001){
            mCountTotalText.setText("0");
            mNoData.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.imageModel)).setImageResource(R.drawable.imgoops);
            ((ImageView) findViewById(R.id.collectionView)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textView)).setText(R.string.no_model);
            ((TextView) findViewById(R.id.textView)).setMaxLines(2);
            findViewById(R.id.layoutRating).setVisibility(View.GONE);
        } else{
            mNoData.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mNoWifiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads everything loaded so far in one request. Example: after pages 1–3, mPageHolder is 3,
     * so page mCurrentPage (1) is requested with 150 items.
     */
    private void reQueryModels(GalleryService.GalleryOrderBy order, String filterBy){
        isLoading = true;
        closeNoDataAvailableLayout();
        GalleryService keywordService = new GalleryService(getApplicationContext());
        PAGE_ITEMS = mPageHolder * PAGE_ITEMS;
        keywordService.getModelByTag(mCurrentPage, PAGE_ITEMS, 0, order, LocaleHelper.getWebApiV2Language(),
                mKeyword, filterBy, new BaseWebApi.ResultListener() {
                    @Override
                    public void onResult(BaseJsonResponse response) {
                        isLoading = false;
                        GalleryModelList models = (GalleryModelList) response;
                        List<GalleryModel> modelList = new ArrayList<>();

                        if (models.succeed() && models.models != null) {
                            mSearchModelAdapter.addMoreItem(models.models);
                            mTotalCounts = models.totalCount;
                            mCountTotalText.setText(Integer.toString(mTotalCounts));

                            // Same capping as newQueryModels, but against lastVisibleItem, which
                            // the scroll listener may have raised beyond one screenful.
                            if(mTotalCounts < lastVisibleItem && !isScrolled){
                                mCountText.setText(""+mTotalCounts);
                            } else if (mTotalCounts >=  lastVisibleItem && !isScrolled){
                               mCountText.setText(""+lastVisibleItem);
                            }

                            // Copies the returned models into a new list for setModelList; the
                            // model list was already passed to addMoreItem above.
                            if(models.succeed()){
                                for(GalleryModel model:models.models){
                                    modelList.add(model);
                                }
                                mSearchModelAdapter.setModelList(modelList);
                                mSearchModelAdapter.enableShowFooter(false);
                            }

                            // Paging restarts from the requested page, so the next scroll load
                            // asks for the page after it.
                            mPageHolder = mCurrentPage;

                            if(mSearchModelAdapter.getItemCount() > mTotalCounts){
                                mSearchModelAdapter.enableShowFooter(false);
                            }
                        }else{
                            mSearchModelAdapter.enableShowFooter(true);
                            if(models.responseCode == -1){
                                enableNoDataAvailableLayout(models.responseCode);
                            } else if(models.responseCode == 20303001){
                                enableNoDataAvailableLayout(models.responseCode);
                            } else if(models.responseCode > 1){
                                enableNoDataAvailableLayout(models.responseCode);
                                // Other codes above 1 also prompt sign-out, but only when no such
                                // dialog is showing; onSignOut sets the flag so repeat failures
                                // don't stack dialogs.
                                if (!MainActivity.isShowingDialog) {
                                    onSignOut(true);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Splits spacing so that every column ends up the same width and neighbouring cells are
     * separated by the full spacing value.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Column index in the grid, from the adapter position modulo the number of columns.
            int column = position % spanCount;

            if (includeEdge) {
                // Edge mode example, 3 columns and spacing 12: column 0 gets left 12 and right 4,
                // column 1 gets 8 and 8, column 2 gets 4 and 12, so each inner gap is 4 + 8 = 12
                // and the outer margins are 12.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets a top inset; every row gets a bottom inset, so rows stay
                // one spacing apart.
                if (position < spanCount) {
                    outRect.top = spacing;
                }

                outRect.bottom = spacing;
            }  else {
                // Without edges, the same example gives column 0 left 0 and right 8, column 1 gets
                // 4 and 4, column 2 gets 8 and 0, and rows after the first get a top inset.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;

                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * True shows a token-expired confirmation dialog whose OK button signs out; false signs out at
     * once.
     */
    public void onSignOut(Boolean aBoolean) {

        if(aBoolean)
        {
            // Returns early without a dialog when the application context is null.
            if (getApplicationContext() == null) {
                return;
            }
            mSignUpDialog = new XyzDialogBuilder(this).buildConfirmDialog(
                    getString(R.string.message_server_token_expired),
                    getString(R.string.message_login_again),
                    getString(R.string.ok),
                    null,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SignOut();
                            mSignUpDialog.dismiss();
                        }
                    });
            mSignUpDialog.show();
            // Set after show so that reQueryModels skips further sign-out prompts while this
            // dialog is up.
            MainActivity.isShowingDialog = true;
        }
        else
        {
            SignOut();
        }
    }

    /**
     * Builds a LoginHelper before the static removeToken call; the instance is not kept. Then
     * opens LoginActivity and finishes this screen, so Back does not return to the results.
     */
    protected void SignOut() {
        new LoginHelper(getApplicationContext());
        LoginHelper.removeToken();
        Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * onCreate reads this into sortIndex.
     */
    public int getSortSelectIndex() {
        return mSortSelectIndex;
    }


}
