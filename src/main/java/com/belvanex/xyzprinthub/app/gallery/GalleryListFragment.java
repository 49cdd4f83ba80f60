/*
 * Shows a grid of gallery models from one of four sources chosen by GallerySet: public models, the
 * member's collection, locally stored history, or the member's own uploads. setArguments picks the
 * source before the fragment is shown, onSaveInstanceState and onActivityCreated carry it across
 * recreation, and onResume starts the matching load. Each web load sets isLoading and shows the
 * adapter footer. Its callback then fills the adapter, records the server total and clears
 * isLoading, or shows the no-data layout, or opens a token-expired dialog that leads to
 * LoginActivity. The scroll listener and swipe refresh reuse these loads, using isLoading, the
 * page counters and mTotalCounts to decide whether another request may start.
 */
package com.belvanex.xyzprinthub.app.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.gallery.galleryAdapter.GalleryRecyclerViewAdapter;
import com.belvanex.xyzprinthub.app.login.LoginActivity;
import com.belvanex.xyzprinthub.control.dialog.XyzDialogBuilder;
import com.belvanex.xyzprinthub.storage.HistoryRecordsManager;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.unit.LocaleHelper;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.collection.CollectFolderResult;
import com.belvanex.xyzprinthub.webapi.json.collection.CollectModel;
import com.belvanex.xyzprinthub.webapi.json.collection.CollectModelList;
import com.belvanex.xyzprinthub.webapi.json.gallery.GalleryModel;
import com.belvanex.xyzprinthub.webapi.json.gallery.GalleryModelList;
import com.belvanex.xyzprinthub.webapi.webservice.GalleryCollectService;
import com.belvanex.xyzprinthub.webapi.webservice.GalleryService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GalleryListFragment extends Fragment {

    /**
     * Used only as the tag for log output.
     */
    private static final String TAG = "MyModelListFragment";
    /**
     * Request code that SignOut passes when it starts LoginActivity for a result.
     */
    private static final int REQ_CODE = 26;
    private SwipeRefreshLayout mLaySwipe;
    private RecyclerView mRecyclerView;
    private GalleryRecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * Must be set before onResume runs, because the switch there and the equals calls in the
     * scroll listener dereference it.
     */
    private GalleryListFragment.GallerySet mModelSet;
    /**
     * Kept across onCreateView calls so the layout is inflated and wired only once, then reused.
     */
    private View mView;
    /**
     * 1-based page number for the models and collection requests. The collection callback advances
     * it after each successful page, and swipe refresh resets it to 1.
     */
    private int mCurrentPage = 1;
    /**
     * Advanced only after a successful uploads page. onResume requests uploads only while it is
     * still 1.
     */
    private int mCurrentPageUpload = 1;  // for UPLOADs
    /**
     * Extension filter string for the public models query, built once in onCreateView.
     */
    private String filters;
    private int CATEGORY_ID = 0;           // no category by default
    /**
     * Page size sent with every web request.
     */
    private int PAGE_ITEMS = 50;           // page items we got from server one time
    /**
     * Starts true, so scroll paging and swipe refresh cannot start a request until the first
     * load's callback clears it.
     */
    private boolean isLoading = true;
    private AlertDialog mSignUpDialog;
    private Toast mToast;
    /**
     * Decides whether enableNoDataAvailableLayout also shows the network error toast. Each failure
     * branch sets it just before that call.
     */
    private Boolean isShow = true;
    /**
     * Total item count reported by the server, compared with the adapter's item count to decide
     * whether more pages exist. It stays 0 until a collection or upload page arrives.
     */
    private int mTotalCounts = 0;

    /**
     * Stored in the saved-state Bundle with putSerializable under the "GALLERYSET" key.
     */
    public enum GallerySet implements Serializable {
        MODELS,
        COLLECTION,
        HISTORY,
        MY_UPLOAD
    }
    /**
     * Overloads Fragment.setArguments(Bundle) but only stores the set in a field, so it survives
     * recreation only through onSaveInstanceState. Returning this lets a caller chain it onto the
     * constructor.
     */
    public GalleryListFragment setArguments(GalleryListFragment.GallerySet modelSet) {
        Log.i(TAG, "setArguments ==> " + modelSet);
        mModelSet = modelSet;

        // return this for builder pattern ( easy writing caller code )
        return this;
    }

    /**
     * On later calls the cached mView is detached from its old parent before being returned,
     * because Android refuses to add a view that already has a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if ( mView == null ) {
            Log.i(TAG, "==> onCreateView");
            // The same column count drives both the grid layout and the spacing decoration, so the
            // item offsets line up with the columns.
            int numberOfColumns = ObjectUtils.calculateNoOfColumns(getActivity());
            mView = inflater.inflate(R.layout.fragment_gallery_list, container, false);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);

            // Vertical grid, not reversed; the adapter receives this layout manager in its
            // constructor.
            GridLayoutManager m = new GridLayoutManager(getContext(), numberOfColumns, GridLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(m);
            mRecyclerViewAdapter = new GalleryRecyclerViewAdapter(getContext(), mRecyclerView.getLayoutManager());
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
            closeNoDataAvailableLayout();
            // The public models query is filtered with the EXTENSION_NONE format value.
            filters = GalleryService.GalleryFileFormat.getFilterString(GalleryService.GalleryFileFormat.EXTENSION_NONE.getValue());

            // Half of the card_space dimension, in pixels, is used as the spacing between cards.
            int gridSpacingPixels = (int) getResources().getDimension(R.dimen.card_space)/2;
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            // Screen width converted to dp. For example, 1080 px at density 2.625 gives
            // round(411.4) = 411 dp, which falls in the 405–415 band below.
            int dp = Math.round(metrics.widthPixels / metrics.density);
            // screens about 410dp wide use the 5-inch card spacing
            if (dp>=405 && dp<=415 ) {
                gridSpacingPixels = (int) getResources().getDimension(R.dimen.card_space_5inch)/2;
            }
            // The reload control refetches the current set by calling onResume directly, with the
            // footer shown again first.
            mRecyclerViewAdapter.setReloadListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        mRecyclerViewAdapter.enableShowFooter(true);
                        onResume();
                        mLaySwipe.setRefreshing(false);
                }
            });
            // includeEdge is true, so outer edges get the same spacing as the gaps between cards.
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(numberOfColumns, gridSpacingPixels, true));
            mLaySwipe = (SwipeRefreshLayout)mView.findViewById(R.id.laySwipe);
            // Pull to refresh clears the list and restarts from page 1. It refetches only when no
            // request is running and the adapter's reloader is hidden, so two loads never overlap;
            // otherwise it just resets the page and stops the spinner.
            mLaySwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if(mRecyclerViewAdapter.isReady()){
                        mRecyclerViewAdapter.enableShowFooter(true);
                        mCurrentPage = 1;
                        mCurrentPageUpload = 1;
                        List<GalleryModel> item = new ArrayList<GalleryModel>();
                        mRecyclerViewAdapter.setModelList(item);
                        if(isLoading == false && mRecyclerViewAdapter.getIsShowReloader() == false) {
                            onResume();
                        }
                        mLaySwipe.setRefreshing(false);
                    }else{
                        mRecyclerViewAdapter.enableShowFooter(true);
                        mCurrentPage = 1;
                        mLaySwipe.setRefreshing(false);
                    }
                }
            });
        } else {
            // Detaching here is what allows the cached view to be attached to the new container.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }

        // load the next page when scrolled to the last item
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Paging is checked only when scrolling stops, not on every scroll step.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Last visible position plus one is the number of items up to the bottom of the
                // screen. With 50 items and item 49 visible this gives 50, which equals the
                // adapter count, so the list is at its end.
                int totalItemCount = ((GridLayoutManager) mRecyclerView.getLayoutManager()).
                            findLastVisibleItemPosition()+1;
                // State 0 is RecyclerView.SCROLL_STATE_IDLE.
                if (newState == 0 && totalItemCount == mRecyclerViewAdapter.getItemCount()) {
                    // A further page is requested only while fewer items are shown than the server
                    // total and no load or reloader is active.
                    if(mRecyclerViewAdapter.getItemCount() < mTotalCounts
                        && isLoading == false && mRecyclerViewAdapter.getIsShowReloader() == false){
                        mRecyclerViewAdapter.enableShowFooter(true);
                        closeNoDataAvailableLayout();

                        // HISTORY has no branch here because it is read locally in one piece.
                        if (mModelSet.equals(GalleryListFragment.GallerySet.COLLECTION)) {
                            newQueryMyCollectionModelsTask();
                        } else if ( mModelSet.equals(GalleryListFragment.GallerySet.MY_UPLOAD) ) {
                            // by default ordered by NEWEST
                            newQueryMyUploadModelsTask(GalleryService.MyUploadOrderBy.ORDERBY_NEWEST);
                        } else if ( mModelSet.equals(GalleryListFragment.GallerySet.MODELS) ) {
                            galleryQueryModelsTask( GalleryService.GalleryOrderBy.ORDERBY_CREATE_DATE, filters);
                        }
                    }
                }
            }
        });
        return mView;
    }

    /**
     * Returns early when the fragment is detached, since getResources would throw without an
     * attached activity.
     */
    private void enableNoDataAvailableLayout() {
        if (getActivity() == null) {
            return;
        }
        // Shows the empty-state panel in place of the grid, with the no-models image and message.
        mView.findViewById(R.id.noData).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.recycler_view).setVisibility(View.GONE);
        ((ImageView) mView.findViewById(R.id.imageModel)).setImageResource(R.drawable.pic_no_models);
        ((ImageView) mView.findViewById(R.id.img_oops)).setVisibility(View.VISIBLE);
        ((ImageView) mView.findViewById(R.id.collectionView)).setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.textView)).setText(getResources().getString(R.string.no_model));
        ((TextView) mView.findViewById(R.id.textView)).setMaxLines(2);
        mView.findViewById(R.id.layoutRating).setVisibility(View.GONE);
        // The network error toast appears only for failures that set isShow to true.
        if (isShow == true) {
            showAToast(getResources().getString(R.string.message_network_io_error));
        }
    }
    /**
     * Reverses enableNoDataAvailableLayout; each load calls it first so an old empty state does
     * not cover fresh results.
     */
    private void closeNoDataAvailableLayout() {
        mView.findViewById(R.id.noData).setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
        // The key must match the one read back in onActivityCreated.
        outState.putSerializable("GALLERYSET", mModelSet);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );

        // With no saved bundle, the value from setArguments is kept.
        if (null != savedInstanceState) {
            mModelSet = (GalleryListFragment.GallerySet) savedInstanceState.getSerializable("GALLERYSET");
        }
    }

    @Override
    public void onDestroy() {
        // dismiss the sign-in dialog if it is still showing
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the fragment's window.
        if (mSignUpDialog != null && mSignUpDialog.isShowing()) {
            mSignUpDialog.dismiss();
        }
    }

    /**
     * Every return to the fragment reloads its set. HISTORY is read synchronously, while the other
     * sets start web requests.
     */
    @Override
    public void onResume() {
        super.onResume();

        switch (mModelSet) {
            case MODELS:
                mRecyclerViewAdapter.setViewName("MODELS");
                mCurrentPage = 1;
                galleryQueryModelsTask(GalleryService.GalleryOrderBy.ORDERBY_CREATE_DATE, filters);
                break;
            case COLLECTION:
                mRecyclerViewAdapter.setViewName("COLLECTION");
                // Collection data is fetched only while mCurrentPage is still 1, so returning
                // after pages have loaded does not append the first page again.
                mRecyclerView.refreshDrawableState();

                closeNoDataAvailableLayout();
                if ( mCurrentPage==1 ) {
                    newQueryMyCollectionModelsTask();
                }
                break;

            case HISTORY:
                // History records are loaded for the current member before getRecords is read.
                HistoryRecordsManager.load(LoginHelper.getMemberID(), getActivity());

                List<GalleryModel> models = HistoryRecordsManager.getRecords();

                // A null or empty history shows the no-data layout together with the toast.
                if (null == models || models.size() == 0 ) {
                    isShow = true;
                    enableNoDataAvailableLayout();
                } else {
                    mRecyclerViewAdapter.setModelList(models);
                    closeNoDataAvailableLayout();
                }
                mRecyclerViewAdapter.setModelList(models);
                // History has no further pages, so the loading footer is hidden.
                mRecyclerViewAdapter.enableShowFooter(false);
                break;
            case MY_UPLOAD:
                mRecyclerViewAdapter.setViewName("DESIGNS");
                if ( mCurrentPageUpload==1 ) {
                    newQueryMyUploadModelsTask(GalleryService.MyUploadOrderBy.ORDERBY_NEWEST);
                }
                break;
        }
    }

    /**
     * Unlike the uploads and collection loads, success on page 1 replaces the adapter list with
     * setModelList; later pages are appended.
     */
    private void galleryQueryModelsTask(GalleryService.GalleryOrderBy order, String extension) {
        // fetch 50 models each time
        isLoading = true;
        mRecyclerViewAdapter.enableShowFooter(true);   // enabling show footer each time
        closeNoDataAvailableLayout();

        GalleryService galleryService = new GalleryService(getActivity());
        galleryService.findModels(mCurrentPage, PAGE_ITEMS, CATEGORY_ID, order, LocaleHelper.getWebApiV2Language(), extension,
                new BaseWebApi.ResultListener() {
                    @Override
                    public void onResult(BaseJsonResponse response) {
                        // The listener assumes findModels always delivers a GalleryModelList.
                        GalleryModelList list = (GalleryModelList) response;
                        List<GalleryModel> modelList = new ArrayList<>();
                        if (list.succeed()) {
                            for (GalleryModel m : list.models) {
                                modelList.add(m);
                            }

                            if (mCurrentPage == 1) {
                                mRecyclerViewAdapter.setModelList(modelList);
                            } else {
                                mRecyclerViewAdapter.addMoreItem(modelList);
                            }
                            mCurrentPage++;
                            mTotalCounts = list.totalCount;
                            isLoading = false;
                            mRecyclerViewAdapter.enableShowFooter(false);

                        } else {
                            Log.e(TAG, "Code: " + Integer.toString(list.responseCode) + " , msg: " + list.responseMessage );
                            // Codes -1 and 1 show the no-data layout with the toast and end the
                            // load.
                            if ( list.responseCode == -1 || list.responseCode == 1 ) {
                                isShow = true;
                                enableNoDataAvailableLayout();
                                isLoading = false;
                                mRecyclerViewAdapter.enableShowFooter(false);
                            } else if (list.responseCode == 20303001) {
                                isShow=true;
                                enableNoDataAvailableLayout();
                                isLoading = false;
                                mRecyclerViewAdapter.enableShowFooter(false);
                            } else if (list.responseCode > 1) {
                                if (getActivity() == null) {
                                    return;
                                }
                                showAToast(getResources().getString(R.string.message_access_denied));
                                // The static MainActivity flag keeps a second expired-token dialog
                                // from opening while one is already showing.
                                if (!MainActivity.isShowingDialog) {
                                    onSignOut(true);
                                }
                            }
                        }


                    }
                });
    }

    /**
     * Appends each page with addMoreItem. The page counter advances only on success, so a failed
     * page is requested again next time.
     */
    public void newQueryMyUploadModelsTask(GalleryService.MyUploadOrderBy order) {
        // fetch 50 models each time
        isLoading = true;
        mRecyclerViewAdapter.enableShowFooter(true);   // enabling show footer each time
        closeNoDataAvailableLayout();
        GalleryService galleryService = new GalleryService(getActivity());
        galleryService.getMyUploadModels(mCurrentPageUpload, PAGE_ITEMS, CATEGORY_ID, order, LocaleHelper.getWebApiV2Language(),
                new BaseWebApi.ResultListener() {
                    @Override
                    public void onResult(BaseJsonResponse response) {
                        GalleryModelList list = (GalleryModelList) response;
                        List<GalleryModel> modelList = new ArrayList<>();

                        if (list.succeed()) {
                            mCurrentPageUpload++;
                            for (GalleryModel m : list.models) {
                                modelList.add(m);
                            }
                            isLoading = false;
                            mRecyclerViewAdapter.enableShowFooter(false);
                            // Stored so the scroll listener can tell when every upload has been
                            // loaded.
                            mTotalCounts = list.totalCount;
                            mRecyclerViewAdapter.addMoreItem(modelList);
                            mRecyclerViewAdapter.enableShowFooter(false);

                        } else {
                            // else on failed
                            if (list.responseCode == -1) {
                                // Code -1 shows the no-data layout with the network toast.
                                isShow = true;
                                enableNoDataAvailableLayout();
                                mRecyclerViewAdapter.enableShowFooter(false);
                                isLoading = false;
                            }else if (list.responseCode == 20303001) {
                                // Code 20303001 shows the no-data layout without the toast.
                                isShow = false;
                                enableNoDataAvailableLayout();
                                mRecyclerViewAdapter.enableShowFooter(false);
                                isLoading = false;
                            } else if ( list.responseCode > 1 ) {
                                if (!MainActivity.isShowingDialog) {
                                    onSignOut(true);
                                }
                            }
                        }
                    }
                });
    }

    // query the member's collection list
    private void newQueryMyCollectionModelsTask() {
        // Declared final so the nested list callback can fill it; it is created anew for each
        // call.
        final List<GalleryModel> modelList = new ArrayList<>();
        // fetch 50 models each time
        isLoading = true;
        mRecyclerViewAdapter.enableShowFooter(true);   // enabling show footer each time
        closeNoDataAvailableLayout();
        String memberID = LoginHelper.getMemberID();
        final GalleryCollectService galleryCollectService = new GalleryCollectService(getActivity());
        // get the member's collection folder first, then its models
        galleryCollectService.getMemberCollectionID(memberID, new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse response) {
                // The first request only resolves the member's collection folder. Its collectionId
                // is needed for the second request, which returns the models.
                CollectFolderResult result = (CollectFolderResult) response;
                if (result.succeed()) {
                    // The models are read from the first folder in memberCollectionList.
                    galleryCollectService.getMemberCollectionList(LoginHelper.getMemberID(), result.memberCollectionList.get(0).collectionId,
                            mCurrentPage, PAGE_ITEMS, CATEGORY_ID, GalleryCollectService.CollectOrderBy.ORDERBY_NEWEST, LocaleHelper.getWebApiV2Language(),
                            new BaseWebApi.ResultListener() {
                                @Override
                                public void onResult(BaseJsonResponse response) {
                                    CollectModelList list = (CollectModelList) response;
                                    if (list.succeed()) {
                                        // The page advances only after a successful list response.
                                        mCurrentPage++;
                                        for (CollectModel m : list.modelList) {
                                            // Each CollectModel is copied into a GalleryModel so
                                            // the shared adapter can display it. The cast
                                            // truncates averageScore, so 4.7 becomes a rating of
                                            // 4.
                                            GalleryModel item = new GalleryModel();
                                            item.memberId = m.memberId;
                                            item.modelId = m.modelId;
                                            item.thumbnailFileName = m.thumbnailFileName;
                                            item.modelName = m.modelName;
                                            item.viewedTimes = m.viewedTimes;
                                            item.averageRating =  (int)m.averageScore;
                                            item.authorName = m.model_author;
                                            item.collectionCount = m.collectionCount;
                                            item.download = m.download;
                                            // Everything in this list comes from the member's
                                            // collection, so each item is marked with status 1.
                                            item.collectionstatus = 1;
                                            modelList.add(item);
                                        }
                                        isLoading = false;
                                        mRecyclerViewAdapter.enableShowFooter(false);
                                        mTotalCounts = list.totalCount;
                                        mRecyclerViewAdapter.addMoreItem(modelList);
                                        mRecyclerViewAdapter.enableShowFooter(false);
                                    } else {
                                        // Code 20303001 shows the no-data layout without the
                                        // toast.
                                        if (list.responseCode == 20303001) {
                                            isShow = false;
                                            enableNoDataAvailableLayout();
                                            mRecyclerViewAdapter.enableShowFooter(false);
                                            isLoading = false;
                                        } else {
                                            isShow = true;
                                            enableNoDataAvailableLayout();
                                            mRecyclerViewAdapter.enableShowFooter(false);
                                            isLoading = false;
                                        }

                                    }
                                }
                            });
                } else {
                    // A folder lookup that fails with -1 shows the no-data layout with the network
                    // toast.
                    if (result.responseCode == -1) {
                        isShow = true;
                        enableNoDataAvailableLayout();
                        mRecyclerViewAdapter.enableShowFooter(false);
                        isLoading = false;
                    } else {
                        isShow = true;
                        enableNoDataAvailableLayout();
                        mRecyclerViewAdapter.enableShowFooter(false);
                        isLoading = false;
                    }
                }
            }
        });
    }

    /**
     * With true it shows a confirm dialog and signs out when OK is pressed; with false it goes
     * straight to SignOut. It does nothing when the fragment is detached.
     */
    public void  onSignOut(Boolean mIsExpired) {
        if (mIsExpired) {
            if (getActivity() == null) {
                return;
            }
            mSignUpDialog = new XyzDialogBuilder(getActivity()).buildConfirmDialog(
                    getString(R.string.message_server_token_expired),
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
            // Set right after show so the load callbacks skip opening another dialog.
            MainActivity.isShowingDialog = true;
            // when showing the dialog, mark parent isShowingDialog to true, to avoid showing dialog twice
        } else {
            SignOut();
        }

    }

    /**
     * Starts LoginActivity with the "Parent" extra set to "Gallery", expecting a result under
     * REQ_CODE.
     */
    protected void SignOut() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Parent", "Gallery");
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE);
    }

    /**
     * Cancels the previous toast so a new message replaces it at once instead of queuing behind
     * it.
     */
    public void showAToast(String toastContent){
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getContext(), toastContent, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Gives each grid cell offsets so the columns have equal spacing between them. Column is the
     * adapter position modulo spanCount, and the first row is any position below spanCount.
     */
    private class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;
        public GridSpacingItemDecoration(int spanCount,int spacing, boolean includeEdge){
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            if (includeEdge) {
                // With spacing 8 and 3 columns, columns 0, 1 and 2 get left/right offsets of 8/2,
                // 6/5 and 3/8. Every inner gap adds up to 8 (2+6, 5+3), and both outer edges are
                // 8.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing; later rows are separated by the bottom
                // spacing of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom

            } else {
                // Without edges, the same example gives 0/6, 2/3 and 5/0. The inner gaps still
                // total 8, and the outer edges are 0.
                outRect.left = column * spacing /  spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Rows after the first get top spacing, which separates them from the row above.
                if (position >= spanCount){
                    outRect.top = spacing;
                }
            }
        }
    }
}
