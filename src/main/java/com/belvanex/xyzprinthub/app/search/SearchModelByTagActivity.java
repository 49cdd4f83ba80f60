/*
 * Shows a grid of gallery models that carry the tag passed in the launching intent, fetched page
 * by page through GalleryService. onResume resets paging and calls queryModelSearchTag, which
 * replaces the adapter's list. Scrolling to the end or tapping the adapter's reload control calls
 * newQueryCategoryModels, which appends the next page. Both callbacks share isLoading,
 * mTotalCounts, pageHolder, currentPage and the two count labels. The tag is mirrored into default
 * SharedPreferences under "modelkeyword". Failure codes switch the screen to a no-data or
 * network-error panel, and some of them lead to a sign-out dialog.
 */
package com.belvanex.xyzprinthub.app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.BaseModelInfo;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.filter.FilterActivity;
import com.belvanex.xyzprinthub.app.gallery.ObjectUtils;
import com.belvanex.xyzprinthub.app.login.LoginActivity;
import com.belvanex.xyzprinthub.app.search.searchAdapter.SearchModelByTagAdapter;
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

/**
 * Activity holding the paging state that the two query methods, the scroll listener and the
 * pull-to-refresh listener read and update between them.
 */
public class SearchModelByTagActivity extends BaseModelInfo {
    private static final String TAG = "Tag Search";

    private LinearLayout mNoNetwork;
    private RecyclerView mRecyclerView;
    private SearchModelByTagAdapter mRecyclerViewAdapter;
    private RecyclerView.LayoutManager mRecyclerViewLayoutManager;
    private Handler mLayoutHandler;
    private TextView mModelCountEnd;
    private TextView mModelCountInitial;
    private TextView mSearchName;
    /**
     * Read from the "tagName" intent extra in onCreate and sent as the tag filter in every
     * getModelByTag request.
     */
    public String mTagName = "";
    private LinearLayout mLoadProgress;
    private AlertDialog mSignUpDialog;
    private FrameLayout mNoData;
    private Context context;
    /**
     * Rows and columns of one screenful from ObjectUtils; their product seeds lastVisibleItem and
     * caps the count shown before any scrolling.
     */
    private int mRows;
    private int mColumns;
    private Button mRetry;
    private String filterFileFormat = "";
    /**
     * Taken from the toolbar title in onResume and written back under "modelkeyword".
     */
    private String mCurrentTag = "";
    /**
     * When true, the next newQueryCategoryModels call requests page 1 instead of advancing, then
     * clears the flag.
     */
    private boolean isSort = false;
    private SwipeRefreshLayout mLaySwipe;
    /**
     * Set by the first scroll-triggered load; from then on responses stop writing the visible
     * count, and only the scroll listener updates it.
     */
    private boolean isScrolled = false;
    /**
     * True while a request is in flight, and the scroll listener starts no load while it is set;
     * it starts true, so no scroll load runs before the first response.
     */
    private boolean isLoading =true;
    /**
     * Page size sent to the server; newQueryCategoryModels sends it unchanged, while
     * queryModelSearchTag first multiplies it by pageHolder.
     */
    public int pageItems = 20;
    /**
     * Page requested by queryModelSearchTag; reset to 1 in onResume and incremented after each
     * successful append.
     */
    public int currentPage;
    /**
     * Highest page appended so far; newQueryCategoryModels increments it before requesting, and a
     * reload sets it back to currentPage.
     */
    public int pageHolder;
    public int sortIndex = 0;
    /**
     * totalCount from the last successful response; scroll loads continue only while the adapter
     * holds fewer items than this.
     */
    private int mTotalCounts = 0;
    /**
     * One-based position of the last visible item, seeded with one screenful and recomputed on
     * every scroll state change.
     */
    private int lastVisibleItem =0;
    private boolean isAdding=false;
    /**
     * Kept so enableNoDataAvailableLayout can disable the filter item.
     */
    private Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);

        return true;
    }

    /**
     * Built during field initialisation, when sortIndex is still 0, so later changes to sortIndex
     * do not change this value.
     */
    private GalleryService.GalleryOrderBy orderBy = GalleryService.GalleryOrderBy.fromOrdinal(sortIndex);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_model_by_tag);
        mSearchName = (TextView) findViewById(R.id.gallery_toolbar_title);
        noWifi();
        if(!checkNetworkState()){
            noWifi();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops "modelkeyword" from the default preferences before leaving.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("modelkeyword").apply();
                onBackPressed();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
              // Any menu item opens FilterActivity; returning false still lets other handlers see
              // the click.
              Intent i= new Intent(getApplicationContext(), FilterActivity.class);
              startActivity(i);
              return false;
          }
        });
        mTagName = getIntent().getStringExtra("tagName");
        mSearchName.setText(mTagName);
        // Stores the tag so other screens reading "modelkeyword" see it; onResume rewrites it from
        // the title text.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("modelkeyword", mTagName).apply();
        // Both counters start at 1, so the first onResume asks for page 1 with 1 * 20 items.
        currentPage = 1;
        pageHolder = 1;
        context = getApplicationContext();
        mModelCountEnd=(TextView)findViewById(R.id.countTotal);
        mModelCountInitial =(TextView)findViewById(R.id.count);

        mLoadProgress = (LinearLayout) findViewById(R.id.reloadProgressBar);

        mRetry = (Button) findViewById(R.id.retryButton);

        mNoData = (FrameLayout) findViewById(R.id.noData);

        mNoNetwork = (LinearLayout) getWindow().getDecorView().findViewById(R.id.networkError);
        // Retry reruns the onResume reload, then hides the error panels.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResume();
                closeNoDataAvailableLayout();
            }
        });
        mColumns = ObjectUtils.calculateNoOfColumns(getApplicationContext());
        mRows = ObjectUtils.calculateNoOfRows(getApplicationContext());

        // Seeds the visible count with one screenful, e.g. 2 columns and 3 rows give 6, which the
        // first response shows until the user scrolls.
        lastVisibleItem = mColumns * mRows;
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_modeltags);
        mRecyclerViewLayoutManager = new GridLayoutManager(context, mColumns, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        mRecyclerViewAdapter = new SearchModelByTagAdapter(context, mRecyclerViewLayoutManager);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        // The adapter's reload control asks for the next page with the footer shown.
        mRecyclerViewAdapter.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerViewAdapter.enableShowFooter(true);
                newQueryCategoryModels(orderBy, filterFileFormat);
                mLaySwipe.setRefreshing(false);
            }
        });
        mLayoutHandler = new Handler();
        // Half the card spacing dimension; screens 405 to 415 dp wide use the card_space_5inch
        // dimension instead.
        int SpacingPixelRanking = (int) getResources().getDimension(R.dimen.card_space) / 2;

        DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
        int screenWidthDp = Math.round(displaymetrics.widthPixels / displaymetrics.density);

        if (screenWidthDp >= 405 && screenWidthDp <= 415) {
            SpacingPixelRanking = (int) getResources().getDimension(R.dimen.card_space_5inch) / 2;

        }
        // includeEdge is true, so outer edges get the same spacing as the gaps between cards.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(mColumns,
                SpacingPixelRanking, true));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // findLastVisibleItemPosition is zero-based; adding 1 turns it into the number of
                // items up to the last visible one.
                lastVisibleItem  = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition()+1;

                // Loads more only when scrolling has stopped with the last item visible, fewer
                // items are held than the total, no request is running and the reloader is hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem) == mRecyclerViewAdapter.getItemCount()) {
                    if (mRecyclerViewAdapter.getItemCount() < mTotalCounts && !isLoading && !mRecyclerViewAdapter.getIsShowReloader()) {
                        mRecyclerViewAdapter.enableShowFooter(true);
                        isScrolled = true;
                        isAdding = true;
                        newQueryCategoryModels(orderBy, filterFileFormat);
                    }
                }

                mModelCountInitial.setText(lastVisibleItem+"");
            }
        });
        mLayoutHandler = new Handler();
        mLaySwipe = (SwipeRefreshLayout) findViewById(R.id.laySwipe2);
        mLaySwipe.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // When the adapter is ready, the list is emptied and onResume reloads from
                        // page 1; otherwise only the page counter resets and the spinner stops.
                        if (mRecyclerViewAdapter.isReady()) {
                            mRecyclerViewAdapter.enableShowFooter(true);
                            currentPage=1;
                            mRecyclerViewAdapter.setModelList(new ArrayList<GalleryModel>());
                            onResume();
                            mLaySwipe.setRefreshing(false);
                        }else {
                            mRecyclerViewAdapter.enableShowFooter(true);
                            currentPage=1;
                            mLaySwipe.setRefreshing(false);
                        }

                    }
                }
        );

    }
    /**
     * Runs on every resume and is also called directly by retry and pull-to-refresh; it restarts
     * from page 1 and replaces the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        currentPage=1;
        mRecyclerViewAdapter.enableShowReloader(false);
        mCurrentTag=mSearchName.getText().toString();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("modelkeyword", mCurrentTag).apply();
        queryModelSearchTag(orderBy, filterFileFormat);
    }

    /**
     * Appends the next page: pageHolder is advanced first, so after an initial load with
     * pageHolder 1 this requests page 2 of pageItems items.
     */
    private void newQueryCategoryModels(
            GalleryService.GalleryOrderBy orderBy, String fileFormat) {

        isLoading=true;
        closeNoDataAvailableLayout();

        GalleryService service = new GalleryService(getApplicationContext());
        pageHolder++;
        if(isSort) {
            pageHolder = 1;
            isSort = false;

        }
        service.getModelByTag(pageHolder, pageItems, 0, orderBy, LocaleHelper.getWebApiV2Language(),mTagName , fileFormat, new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse response) {
                isLoading=false;
                // One screenful of items, used to cap the count shown before the user scrolls.
                int first4items =mColumns*mRows;
                GalleryModelList list = (GalleryModelList) response;
                if (list.succeed() &&
                        list.models != null)
                {

                    // Appends rather than replaces, so earlier pages stay in the grid.
                    mRecyclerViewAdapter.addMoreItem(list.models);
                    mTotalCounts = list.totalCount;
                    mModelCountEnd.setText(String.valueOf(mTotalCounts));
                    // Before any scroll-triggered load the label shows the smaller of total and
                    // screenful, e.g. total 4 with 6 slots shows 4, total 30 shows 6.
                    if (mTotalCounts < first4items  && !isScrolled) {
                        mModelCountInitial.setText(mTotalCounts + "");
                    } else if (mTotalCounts >= first4items  && !isScrolled) {
                        mModelCountInitial.setText(first4items+"");
                    }

                    currentPage++;
                    // The footer is hidden once the adapter's item count exceeds the reported
                    // total.
                    if (mRecyclerViewAdapter.getItemCount() > mTotalCounts ){
                        mRecyclerViewAdapter.enableShowFooter(false);
                        Log.i(TAG, "Remove footer of recycle view");
                    }

                } else {
                    pageHolder--;
                    // Failure keeps the footer; codes -1, 20303001 and anything above 1 switch
                    // panels, while 0, 1 and other negative codes leave the layout unchanged.
                    mRecyclerViewAdapter.enableShowFooter(true);
                    if (list.responseCode == -1) {
                        enableNoDataAvailableLayout(list.responseCode);
                    } else if (list.responseCode == 20303001) {
                        enableNoDataAvailableLayout(list.responseCode);
                    } else if (list.responseCode > 1) {
                        enableNoDataAvailableLayout(list.responseCode);
                    }

                }
            }

        });
    }

    /**
     * Reloads from currentPage and replaces the adapter's list with the response.
     */
    private void queryModelSearchTag(
            GalleryService.GalleryOrderBy orderBy, String fileFormat) {

        isLoading=true;
        closeNoDataAvailableLayout();

        GalleryService service = new GalleryService(SearchModelByTagActivity.this);
        // Requests every appended page at once: after pages 1 and 2 were loaded, pageHolder is 2,
        // so page 1 is fetched with 40 items.
        pageItems = (pageHolder * pageItems);
        service.getModelByTag(currentPage, pageItems, 0, orderBy, LocaleHelper.getWebApiV2Language(),mTagName, fileFormat, new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse response) {
                isLoading=false;
                GalleryModelList list = (GalleryModelList) response;
                List <GalleryModel> modelList = new ArrayList<GalleryModel>();
                if (list.succeed() &&
                        list.models != null)
                {
                    mRecyclerViewAdapter.addMoreItem(list.models);
                    mTotalCounts = list.totalCount;
                    mModelCountEnd.setText(String.valueOf(mTotalCounts));

                    // Same capping as in newQueryCategoryModels, but against lastVisibleItem
                    // instead of a fixed screenful.
                    if (mTotalCounts < lastVisibleItem && !isScrolled) {
                        mModelCountInitial.setText(mTotalCounts + "");
                    } else if (mTotalCounts >= lastVisibleItem && !isScrolled) {
                        mModelCountInitial.setText(lastVisibleItem+"");
                    }
                    if(list.succeed()){
                        for (GalleryModel model : list.models) {
                            modelList.add(model);
                        }
                        // Hands the adapter a new list holding exactly this response's models and
                        // hides the footer.
                        mRecyclerViewAdapter.setModelList(modelList);
                        mRecyclerViewAdapter.enableShowFooter(false);
                    }
                    // Brings pageHolder back to the reloaded page, so the next scroll load asks
                    // for the page after it.
                    pageHolder = currentPage;
                    if (mRecyclerViewAdapter.getItemCount() > mTotalCounts ) {
                        mRecyclerViewAdapter.enableShowFooter(false);
                        Log.i(TAG, "Remove footer of recycle view");
                    }
                } else {
                    mRecyclerViewAdapter.enableShowFooter(true);
                    if (list.responseCode == -1) {
                        enableNoDataAvailableLayout(list.responseCode);
                    } else if (list.responseCode == 20303001) {
                        enableNoDataAvailableLayout(list.responseCode);

                    } else if (list.responseCode > 1) {
                        enableNoDataAvailableLayout(list.responseCode);
                        if (!MainActivity.isShowingDialog) {
                            onSignOut(true);
                        }
                    }
                }
            }

        });
    }

    /**
     * Splits spacing across each row so all columns get the same width; with 2 columns and spacing
     * 10, column 0 gets left 10 and right 5, column 1 gets left 5 and right 10, giving 10 on the
     * edges and 5 + 5 between them.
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
            int position = parent.getChildAdapterPosition(view); // item position
            // Assumes every item takes exactly one span, so the column is the position modulo the
            // span count.
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every item gets bottom spacing, so rows end
                // up one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same example gives column 0 left 0 and right 5, and column 1
                // left 5 and right 0, and only rows after the first get top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Code 20303001 shows the no-data panel with its image and message and disables the filter
     * item; any other code shows the network-error panel instead.
     */
    private void enableNoDataAvailableLayout(int ResponseCode) {
        if(ResponseCode==20303001){
            mNoData.setVisibility(View.VISIBLE);
            findViewById(R.id.recycler_view_modeltags).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.imageModel)).setImageResource(R.drawable.imgoops);
            ((ImageView) findViewById(R.id.collectionView)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textView)).setText(R.string.no_model);
            ((TextView) findViewById(R.id.textView)).setMaxLines(2);
            findViewById(R.id.layoutRating).setVisibility(View.GONE);
            menu.findItem(R.id.menu_filter).setEnabled(false);
        }else {

            mNoData.setVisibility(View.GONE);
            findViewById(R.id.recycler_view_modeltags).setVisibility(View.GONE);
            mNoNetwork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the grid and hides both error panels; called at the start of every query and by
     * retry.
     */
    private void closeNoDataAvailableLayout() {
        mNoData.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mNoNetwork.setVisibility(View.GONE);
    }
    /**
     * With true, shows a confirm dialog whose button signs out; with false, signs out at once.
     */
    public void onSignOut(Boolean isSignOut) {
        if(isSignOut){
            if (getApplicationContext() == null) {
                return;
            }
            mSignUpDialog = new XyzDialogBuilder(this)
                    .buildConfirmDialog(
                            getString(R.string.message_server_token_expired),
                            getString(R.string.message_login_again),
                            getString(R.string.ok),
                            null,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SignOut();
                                    mSignUpDialog.dismiss();
                                }
                            }
                    );
            mSignUpDialog.show();
            // Marks the shared flag so later failures skip opening another sign-out dialog.
            MainActivity.isShowingDialog = true;
        }else {
            SignOut();
        }
    }

    /**
     * Removes the stored token through LoginHelper, opens LoginActivity and finishes this screen.
     */
    protected void  SignOut() {
        new LoginHelper(getApplicationContext());
        LoginHelper.removeToken();
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }
    /**
     * If the sign-out dialog is still open, it is dismissed and the shared flag cleared, so later
     * failures can still show the dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSignUpDialog != null && mSignUpDialog.isShowing()) {

            MainActivity.isShowingDialog = false;
            MainActivity.isShowingDialog = false;
            mSignUpDialog.dismiss();
        }
    }

}
