/*
 * Shows one gallery category as a scrolling grid of models fetched from GalleryService, with
 * load-more on scroll, pull-to-refresh and a no-data or no-network panel. onCreateView reads the
 * category, filter and keyword from shared preferences and wires the grid and its listeners.
 * onResume, retry and swipe reload every page loaded so far in one request through the reQuery
 * methods, while reaching the end of the list fetches one more page through the newQuery methods.
 * A stored keyword picks the tag search (getModelByTag) over the plain category listing
 * (findModels). The paging counters, PAGE_ITEMS, isLoading and mTotalCounts are shared by these
 * callbacks, and some failed reloads end in a sign-out dialog.
 */
package com.belvanex.xyzprinthub.app.filter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.BaseFragment;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.gallery.ObjectUtils;
import com.belvanex.xyzprinthub.app.login.LoginActivity;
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

public class ModelListFragment extends BaseFragment {
    private View mView;
    /**
     * Page size sent with every request; starts at 50, and the reQuery methods overwrite it with
     * mPageHolder * 50 so one reload covers all pages fetched so far.
     */
    private int PAGE_ITEMS = 50;

    /**
     * Category id string read from "category_position" in onCreateView and parsed into mItem, the
     * category passed to every query.
     */
    private String keys;

    private static final String TAG = "ModelListFragment";

    private Handler mLayoutHandler;

    private boolean IS_PRINTABLE = false;
    /**
     * lastVisibleItem is a 1-based count of items up to the last visible cell; mTotalCounts is the
     * server total, 0 until a response succeeds; mCurrentPage is the page a reload asks for and
     * mPageHolder counts pages loaded so far.
     */
    private int lastVisibleItem,
            mNoOfRows,
            mNoOfColumns,
            mTotalCounts = 0,
            mCurrentPage,
            mItem,
            mPageHolder;

    /**
     * Value of "filterff" from the filter preferences, passed to the service as its printable
     * argument.
     */
    private String mFilterBy;

    private String modelCount;

    //flag for detecting "we are loading" cases (needed to debounce dupes)
    private boolean isLoading = true;
    /**
     * When true, the next newQuery call restarts paging at page 1 and then clears the flag.
     */
    private boolean isSort = false;
    private boolean isSharedNull = true;
    /**
     * Chooses the tag search over the category listing for every load; set in onCreateView from
     * whether "modelkeyword" exists.
     */
    private boolean isFiltered = true;
    /**
     * Once a scroll has triggered a page load, result handlers stop writing mCountText and leave
     * that label to the scroll listener.
     */
    private boolean isScrolled = false;
    private String filters = "";

    /**
     * Read for filterorderBy by every query, so it must be assigned before onResume or a scroll
     * load runs, or those calls throw NullPointerException.
     */
    public FilterActivity mFilterActivity;
    private ModelViewAdapter mRecyclerViewAdapter;
    private RecyclerView mRecyclerView;

    private TextView mCountText;
    private TextView mCountTotalText;

    private SharedPreferences.Editor mFilterEditor;
    private SharedPreferences mFilterPreference;
    private SwipeRefreshLayout mLaySwipe;

    private SharedPreferences mSharedPreferences;
    private String mKeyword;
    private AlertDialog mSignUpDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_model_list, container, false);
        noWifi(mView);

        if(!checkNetworkState()) {
            noWifi(mView);
        }

        // Both start at 1, so the first reload from onResume asks for page 1 with PAGE_ITEMS = 1 *
        // 50.
        mCurrentPage = 1;
        mPageHolder = 1;
        mFilterPreference = getActivity().getSharedPreferences("filter_pref_category", Context.MODE_PRIVATE);
        mFilterEditor = mFilterPreference.edit();
        mFilterBy = mFilterPreference.getString("filterff","");

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        mKeyword = mSharedPreferences.getString("modelkeyword", "");

        // Only the key's presence counts, not its value: a stored empty keyword still selects the
        // tag search.
        if(mSharedPreferences.contains("modelkeyword")) {
            isFiltered = true;
        }
        else {
            isFiltered = false;
        }

        // initial count
        mCountText = (TextView) mView.findViewById(R.id.count);
        mCountTotalText = (TextView) mView.findViewById(R.id.countTotal);


        mNoOfColumns = ObjectUtils.calculateNoOfColumns(getActivity());
        mNoOfRows = ObjectUtils.calculateNoOfRows(getActivity());
        // Seeded with a full screen of cells so the count label has a value before any scroll; for
        // 3 columns by 4 rows it is 12, and a server total of 8 then shows 8 instead.
        lastVisibleItem = mNoOfColumns * mNoOfRows;

        // Tap RecyclerView
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);

        // Tap LayoutManager
        final RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), mNoOfColumns, LinearLayoutManager.VERTICAL, false);

        // RecyclerView Layout Manager
        mRecyclerView.setLayoutManager(mLayoutManager);

        // RecyclerView initial model list
        mRecyclerViewAdapter = new ModelViewAdapter(getContext(), mRecyclerView.getLayoutManager());

        // RecyclerView set adapter
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        // Half of the card spacing dimension; screens from 405 to 415 dp wide use the 5-inch
        // dimension instead, e.g. 1080 px at density 2.625 gives 411 dp.
        int mLayoutLeftCardSpace = (int) getResources().getDimension(R.dimen.card_space)/2;
        DisplayMetrics mMetrics = this.getActivity().getResources().getDisplayMetrics();
        int mWidthMetrics = Math.round(mMetrics.widthPixels / mMetrics.density);
        if(mWidthMetrics >= 405 && mWidthMetrics <= 415) {
            mLayoutLeftCardSpace = (int) getResources().getDimension(R.dimen.card_space_5inch)/2;
        }

        // includeEdge is true, so the outer left, right and top edges get the full spacing as well
        // as the gaps between cards.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(mNoOfColumns, mLayoutLeftCardSpace, true));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // findLastVisibleItemPosition is 0-based, so adding 1 makes it comparable to
                // getItemCount: with 50 items and position 49 visible both are 50.
                lastVisibleItem = ((GridLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1;
                Log.wtf("Last mItem ", "" + lastVisibleItem);

                // A next page loads only when scrolling has stopped at the last item, fewer items
                // are held than the server total, no request is in flight and no reloader is
                // shown; isLoading starts true and is cleared only in result callbacks, so no
                // scroll load runs before the first response.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(lastVisibleItem == mRecyclerViewAdapter.getItemCount()
                            && mRecyclerViewAdapter.getItemCount() < mTotalCounts
                            && !isLoading
                            && !mRecyclerViewAdapter.getIsShowReloader()) {
                        // load the next page
                        mRecyclerViewAdapter.enableShowFooter(true);
                        // Set before the request so its result handler leaves mCountText to this
                        // listener.
                        isScrolled = true;
                        if (isFiltered){
                            newQueryFilteredModels(mItem, mFilterActivity.filterorderBy, mFilterBy);
                        }else {
                            newQueryCategoryModels(mItem, mFilterActivity.filterorderBy, mFilterBy);
                        }
                    }
                }
                // After every scroll state change the label shows how many items are scrolled
                // through so far.
                mCountText.setText(lastVisibleItem + "");
            }
        });

        mLayoutHandler = new Handler();

        //get the model category
        String temp1 = mFilterPreference.getString("category_position", null);
        // A missing "category_position" leaves keys null, and Integer.parseInt below then throws
        // NumberFormatException.
        if(temp1 != null){
            keys = temp1;
        }

        // modelCount keeps the stored count; the total label shows mTotalCounts, which is still 0
        // until a response arrives.
        String temp2 = mFilterPreference.getString("fcategorycount", null);
        if(temp2 != null){
            modelCount = temp2;

            mCountTotalText.setText(Integer.toString(mTotalCounts));
        }

        mItem = Integer.parseInt(keys);

        mView.findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns onResume, which restarts at page 1 and reloads; it does nothing
                // while the network check fails.
                if(checkNetworkState()){
                    onResume();
                }
            }
        });

        // swipe refresh
        mLaySwipe = (SwipeRefreshLayout) mView.findViewById(R.id.laySwipe2);
        mLaySwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A ready adapter is emptied and reloaded from page 1; otherwise only the page
                // counter is reset for the next reload. Either way the spinner stops at once
                // rather than when the response arrives.
                if (mRecyclerViewAdapter.isReady()) {
                    // reset
                    mRecyclerViewAdapter.enableShowFooter(true);
                    mCurrentPage = 1;
                    mRecyclerViewAdapter.setModelList(new ArrayList<GalleryModel>());

                    // reload
                    if (isFiltered) {
                        reQueryFilteredModels(mItem, mFilterActivity.filterorderBy, mFilterBy);
                    } else {
                        reQueryCategoryModels(mItem, mFilterActivity.filterorderBy, mFilterBy);
                    }

                    // swipe end
                    mLaySwipe.setRefreshing(false);

                } else {
                    // reset
                    mRecyclerViewAdapter.enableShowFooter(true);
                    mCurrentPage = 1;

                    // swipe end
                    mLaySwipe.setRefreshing(false);
                }
            }
        });


        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts at page 1 and asks for all mPageHolder pages in one request,
        // replacing the list instead of appending to it.
        mCurrentPage = 1;
        mRecyclerViewAdapter.enableShowReloader(false);
        if (isFiltered){
            reQueryFilteredModels(mItem, mFilterActivity.filterorderBy, mFilterBy);
        }else {
            reQueryCategoryModels(mItem, mFilterActivity.filterorderBy, mFilterBy);
        }
    }

    /**
     * Fetches the next page after a scroll: mPageHolder is incremented first, so after an initial
     * reload (mPageHolder 1) this asks for page 2 of PAGE_ITEMS items. The callback appends the
     * models, updates the total and both labels, and advances mCurrentPage.
     */
    private void newQueryCategoryModels(int modelCategory, GalleryService.GalleryOrderBy filterOrdering, String isPrintable) {
        // flag enable
        isLoading = true;
        closeNoDataAvailableLayout();

        // get models
        GalleryService mCategoryQueryService = new GalleryService(getActivity());
        mPageHolder++;

        if (isSort) {
            mPageHolder = 1;
            isSort = false;
        }

        mCategoryQueryService.findModels(mPageHolder, PAGE_ITEMS, modelCategory, filterOrdering, LocaleHelper.getWebApiV2Language(), isPrintable, new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse response) {
                // flag disable
                isLoading = false;

                GalleryModelList categoryModels = (GalleryModelList) response;

                if (categoryModels.succeed() && categoryModels.models != null) {

                    mRecyclerViewAdapter.addMoreItem(categoryModels.models);
                    mTotalCounts = categoryModels.totalCount;
                    mCountTotalText.setText(Integer.toString(mTotalCounts));
                    if (mTotalCounts < lastVisibleItem && !isScrolled){
                        mCountText.setText(mTotalCounts + "");
                    }else if(mTotalCounts >= lastVisibleItem && !isScrolled){
                        mCountText.setText(lastVisibleItem + "");
                    }
                    mCurrentPage++;

                    // Remove footer of recycle view
                    if (mRecyclerViewAdapter.getItemCount() > mTotalCounts) {
                        mRecyclerViewAdapter.enableShowFooter(false);
                        Log.i(TAG, "Remove footer of recycle view");
                    }
                } else {
                    mRecyclerViewAdapter.enableShowFooter(true);
                    // Codes -1, 20303001 and anything above 1 all open the panel, which shows the
                    // no-model view only for 20303001 and the network view otherwise; codes 0 and
                    // 1 leave just the footer showing.
                    if(categoryModels.responseCode == -1) {
                        enableNoDataAvailableLayout(categoryModels.responseCode);
                    } else if (categoryModels.responseCode == 20303001) {
                        enableNoDataAvailableLayout(categoryModels.responseCode);
                    } else if (categoryModels.responseCode > 1) {
                        enableNoDataAvailableLayout(categoryModels.responseCode);
                    }
                }
            }
        });

    }

    /**
     * Reloads in one request everything paged in so far: page mCurrentPage (1 after a reset) with
     * mPageHolder * 50 items. After three pages, mPageHolder is 3 and page 1 is requested with 150
     * items.
     */
    private void reQueryCategoryModels(int modelCategory, GalleryService.GalleryOrderBy filterOrdering, String isPrintable) {
        // flag enable
        isLoading = true;
        closeNoDataAvailableLayout();

        // get models
        GalleryService mCategoryQueryService = new GalleryService(getActivity());
        // reload all
        PAGE_ITEMS = mPageHolder * 50;

        mCategoryQueryService.findModels(mCurrentPage, PAGE_ITEMS, modelCategory, filterOrdering, LocaleHelper.getWebApiV2Language(), isPrintable, new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse response) {
                // flag disable
                isLoading = false;

                GalleryModelList categoryModels = (GalleryModelList) response;

                List<GalleryModel> modelList = new ArrayList<>();

                if (categoryModels.succeed() && categoryModels.models != null) {

                    mRecyclerViewAdapter.addMoreItem(categoryModels.models);
                    mTotalCounts = categoryModels.totalCount;
                    mCountTotalText.setText(Integer.toString(mTotalCounts));
                    if (mTotalCounts < lastVisibleItem && !isScrolled){
                        mCountText.setText(mTotalCounts + "");
                    }else if(mTotalCounts >= lastVisibleItem && !isScrolled){
                        mCountText.setText(lastVisibleItem + "");
                    }

                    // The models are then copied into a new list that is set on the adapter, and
                    // the footer is hidden.
                    if (categoryModels.succeed()) {
                        for (GalleryModel model : categoryModels.models) {
                            modelList.add(model);
                        }
                        mRecyclerViewAdapter.setModelList(modelList);
                        mRecyclerViewAdapter.enableShowFooter(false);
                    }

                    // mPageHolder is set to the number of 50-item pages now loaded and PAGE_ITEMS
                    // goes back to 50, so the next scroll load's increment asks for the page after them.
                    mPageHolder = PAGE_ITEMS / 50;
                    PAGE_ITEMS = 50;

                    // Remove footer of recycle view
                    if (mRecyclerViewAdapter.getItemCount() > mTotalCounts) {
                        mRecyclerViewAdapter.enableShowFooter(false);
                        Log.i(TAG, "Remove footer of recycle view");
                    }
                } else {
                    mRecyclerViewAdapter.enableShowFooter(true);
                    if(categoryModels.responseCode == -1) {
                        enableNoDataAvailableLayout(categoryModels.responseCode);
                    } else if (categoryModels.responseCode == 20303001) {
                        enableNoDataAvailableLayout(categoryModels.responseCode);
                    }
                    else if (categoryModels.responseCode > 1) {
                        // Other codes above 1 lead to the sign-out dialog; the static
                        // MainActivity.isShowingDialog flag keeps a second failing response from
                        // opening another one.
                        if (!MainActivity.isShowingDialog) {
                            onSignOut(true);
                        }
                    }
                }
            }
        });

    }

    /**
     * Same paging as newQueryCategoryModels, but searches by mKeyword through getModelByTag; the
     * scroll listener passes mFilterBy here as the printable argument.
     */
    private void newQueryFilteredModels(int modelCategory, GalleryService.GalleryOrderBy filterOrdering, String isPrintable) {
        // flag enable
        isLoading = true;
        closeNoDataAvailableLayout();

        // get models
        GalleryService mService = new GalleryService(getActivity());
        mPageHolder++;

        if (isSort) {
            mPageHolder = 1;
            isSort = false;
        }

        mService.getModelByTag(mPageHolder, PAGE_ITEMS, modelCategory, filterOrdering, LocaleHelper.getWebApiV2Language(),
                mKeyword, isPrintable, new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse response) {
                // flag disable
                isLoading = false;

                GalleryModelList categoryModels = (GalleryModelList) response;

                if (categoryModels.succeed() && categoryModels.models != null) {

                    mRecyclerViewAdapter.addMoreItem(categoryModels.models);
                    mTotalCounts = categoryModels.totalCount;
                    mCountTotalText.setText(Integer.toString(mTotalCounts));
                    if (mTotalCounts < lastVisibleItem && !isScrolled){
                        mCountText.setText(mTotalCounts + "");
                    }else if(mTotalCounts >= lastVisibleItem && !isScrolled){
                        mCountText.setText(lastVisibleItem + "");
                    }
                    mCurrentPage++;

                    // Remove footer of recycle view
                    if (mRecyclerViewAdapter.getItemCount() > mTotalCounts) {
                        mRecyclerViewAdapter.enableShowFooter(false);
                    }
                } else {
                    mRecyclerViewAdapter.enableShowFooter(true);
                    if(categoryModels.responseCode == -1) {
                        enableNoDataAvailableLayout(categoryModels.responseCode);
                    } else if (categoryModels.responseCode == 20303001) {
                        enableNoDataAvailableLayout(categoryModels.responseCode);
                    } else if (categoryModels.responseCode > 1) {
                        enableNoDataAvailableLayout(categoryModels.responseCode);
                    }
                }
            }
        });

    }

    /**
     * Same single-request reload as reQueryCategoryModels, through the keyword search; on codes
     * above 1 it opens the panel and then offers sign-out.
     */
    private void reQueryFilteredModels(int modelCategory, GalleryService.GalleryOrderBy filterOrdering, String isPrintable) {
        // flag enable
        isLoading = true;
        closeNoDataAvailableLayout();

        // get models
        GalleryService mService = new GalleryService(getActivity());
        // reload all
        PAGE_ITEMS = mPageHolder * 50;

        mService.getModelByTag(mCurrentPage, PAGE_ITEMS, modelCategory, filterOrdering, LocaleHelper.getWebApiV2Language()
                , mKeyword, isPrintable, new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse response) {
                // flag disable
                isLoading = false;

                GalleryModelList categoryModels = (GalleryModelList) response;
                List<GalleryModel> modelList = new ArrayList<>();

                if (categoryModels.succeed() && categoryModels.models != null) {

                    mRecyclerViewAdapter.addMoreItem(categoryModels.models);
                    mTotalCounts = categoryModels.totalCount;
                    mCountTotalText.setText(Integer.toString(mTotalCounts));
                    if (mTotalCounts < lastVisibleItem && !isScrolled){
                        mCountText.setText(mTotalCounts + "");
                    }else if(mTotalCounts >= lastVisibleItem && !isScrolled){
                        mCountText.setText(lastVisibleItem + "");
                    }

                    if (categoryModels.succeed()) {
                        for (GalleryModel model : categoryModels.models) {
                            modelList.add(model);
                        }
                        mRecyclerViewAdapter.setModelList(modelList);
                        mRecyclerViewAdapter.enableShowFooter(false);
                    }

                    // Keep the loaded page count so the next scroll load continues after it.
                    mPageHolder = PAGE_ITEMS / 50;
                    PAGE_ITEMS = 50;

                    // Remove footer of recycle view
                    if (mRecyclerViewAdapter.getItemCount() > mTotalCounts) {
                        mRecyclerViewAdapter.enableShowFooter(false);
                    }
                } else {
                    mRecyclerViewAdapter.enableShowFooter(true);
                    if(categoryModels.responseCode == -1) {
                        enableNoDataAvailableLayout(categoryModels.responseCode);
                    } else if (categoryModels.responseCode == 20303001) {
                        enableNoDataAvailableLayout(categoryModels.responseCode);
                    }
                    else if (categoryModels.responseCode > 1) {
                        enableNoDataAvailableLayout(categoryModels.responseCode);
                        if (!MainActivity.isShowingDialog) {
                            onSignOut(true);
                        }
                    }
                }
            }
        });

    }


    /**
     * Run at the start of every request so the panel left by an earlier failure does not cover the
     * grid while new data loads.
     */
    private void closeNoDataAvailableLayout(){
        mView.findViewById(R.id.noData).setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        noWifiLayout.setVisibility(View.GONE);
    }

    private void enableNoDataAvailableLayout(int responseCode){
        // 20303001 shows the no-model panel with a total of 0 and hides the collection and rating
        // views; every other code hides the grid and shows the network panel.
        if(responseCode == 20303001) {
            mCountTotalText.setText("0");
            mView.findViewById(R.id.noData).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.recycler_view).setVisibility(View.GONE);
            ((ImageView) mView.findViewById(R.id.imageModel)).setImageResource(R.drawable.imgoops);
            ((ImageView) mView.findViewById(R.id.collectionView)).setVisibility(View.GONE);
            ((TextView) mView.findViewById(R.id.textView)).setText(R.string.no_model);
            ((TextView) mView.findViewById(R.id.textView)).setMaxLines(2);

            mView.findViewById(R.id.layoutRating).setVisibility(View.GONE);
        } else{
            mView.findViewById(R.id.noData).setVisibility(View.GONE);
            mView.findViewById(R.id.recycler_view).setVisibility(View.GONE);
            noWifi(mView);
            noWifiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With isShowDialog, returns early if the fragment is detached, else shows an expired-session
     * confirmation whose OK button signs out and sets the shared flag that blocks further dialogs;
     * without it, signs out at once.
     */
    public void onSignOut(Boolean isShowDialog) {
        if(isShowDialog) {
            if (getActivity() == null) return;
            mSignUpDialog = new XyzDialogBuilder(getActivity())
                    .buildConfirmDialog(getString(R.string.message_server_token_expired),
                            getString(R.string.message_login_again),
                            getString(R.string.ok), null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SignOut();
                                    mSignUpDialog.dismiss();
                                }
                            });
            mSignUpDialog.show();
            MainActivity.isShowingDialog = true;
        }else{
            SignOut();
        }
    }

    /**
     * Removes the stored token, opens LoginActivity and finishes the host activity; it calls
     * getActivity() directly, so the fragment must still be attached.
     */
    protected void SignOut() {
        LoginHelper mSignedUser = new LoginHelper(getActivity());
        mSignedUser.removeToken();

        final Intent signOutIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(signOutIntent);
        getActivity().finish();
        return;
    }

    /**
     * Splits the spacing between the cells of each row so every column ends up the same width
     * while the gaps stay equal.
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
            // Column comes from the adapter position, which assumes every item takes a single
            // span.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spacing 8 and 3 columns: column 0 gets left 8, right 2; column 1
                // gets left 6, right 5; column 2 gets left 3, right 8. Neighbouring right and left
                // add up to 8, and integer division moves at most a pixel.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; each item has bottom spacing, so rows are
                // exactly one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing 8 and 3 columns gives left 0, 2, 5 and right 6, 3, 0: the
                // outer edges stay flush and each gap still adds up to 8.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Every row after the first gets top spacing, leaving no space above the first row
                // or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
