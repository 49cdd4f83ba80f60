/*
 * Fills a grid RecyclerView with model cards for a tag search, followed by one extra full-width
 * last row that is either a footer or a network-error reload button. The owner supplies models
 * through setModelList or addMoreItem and picks the last row with enableShowFooter and
 * enableShowReloader, which never leave both flags on. getItemCount and getItemViewType both
 * derive that extra position from the two flags. Tapping a card opens the model detail screen, and
 * tapping its like icon updates the card at once, then adds or removes the model in the member's
 * collection through GalleryCollectService. isReady stays false until the server's add or delete
 * reply arrives.
 */
package com.belvanex.xyzprinthub.app.search.searchAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.modelDetail.ModelInfoActivity;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.unit.Configs;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.download.DownloadImageTask;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.collection.CollectFolderResult;
import com.belvanex.xyzprinthub.webapi.json.collection.MemberCollection;
import com.belvanex.xyzprinthub.webapi.json.gallery.GalleryModel;
import com.belvanex.xyzprinthub.webapi.webservice.GalleryCollectService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The layout manager passed in must be a GridLayoutManager, because onCreateViewHolder casts it to
 * install the span lookup.
 */
public class SearchModelByTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<GalleryModel> mModelList;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Scratch reference to whichever view onCreateViewHolder inflated last; it is reassigned on
     * every call.
     */
    private View mItemLayoutView;
    /**
     * At most one of these two flags is true after any enable call; each one that is on adds one
     * row to getItemCount.
     */
    private boolean isShowFooter = true;
    private boolean isShowReloader = false;
    /**
     * False from a like-icon tap until the add or delete callback runs; it is only reset in those
     * callbacks.
     */
    private boolean isReady = true;
    /**
     * Rebuilt each time a holder is created, so every like listener uses the instance current when
     * it fires.
     */
    private GalleryCollectService galleryCollectService;

    /**
     * Values returned by getItemViewType and matched in onCreateViewHolder to choose the row
     * layout.
     */
    public final static int TYPE_ITEM = 0;
    public final static int TYPE_FOOTER = 1;
    public final static int TYPE_RELOAD_BTN = 2;
    private View.OnClickListener mReloadListener;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView collectionCount;
        public TextView rate;
        public TextView review;
        public ImageView pic;
        public ImageView collectionView;

        public ItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            this.name = (TextView) itemLayoutView.findViewById(R.id.textView);
            this.review = (TextView) itemLayoutView.findViewById(R.id.reviewCount);
            this.rate = (TextView) itemLayoutView.findViewById(R.id.ratingCount);
            this.pic = (ImageView) itemLayoutView.findViewById(R.id.imageModel);
            this.collectionCount = (TextView) itemLayoutView.findViewById(R.id.collectionCount);
            this.collectionView = (ImageView) itemLayoutView.findViewById(R.id.collectionView);

        }
    }
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemLayoutView) {
            super(itemLayoutView);

        }
    }

    /**
     * Starts with an empty list, so before any data arrives the grid shows only the footer,
     * because isShowFooter starts true.
     */
    public SearchModelByTagAdapter(Context context, RecyclerView.LayoutManager layoutManager) {
        mContext = context;
        mLayoutManager = layoutManager;
        mModelList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Creating the service here means it exists before any bind, since onBindViewHolder always
        // runs after at least one holder has been created.
        galleryCollectService = new GalleryCollectService(mContext);

        ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A card takes one grid column, while the footer or reloader takes the full span
                // count and so fills its own row; with 2 columns and 5 models, the extra row at
                // position 5 spans 2.
                return getItemViewType(position) == TYPE_ITEM ? 1 : ((GridLayoutManager) mLayoutManager).getSpanCount();
            }
        });

        if (viewType == TYPE_ITEM) {
            mItemLayoutView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.model_card, viewGroup, false);
            LinearLayout layout = (LinearLayout) mItemLayoutView.findViewById(R.id.layoutRating);
            // The rating block on the card layout is made visible for tag results.
            layout.setVisibility(View.VISIBLE);
            final ItemViewHolder itemViewHolder = new ItemViewHolder(mItemLayoutView);

            // The listener is set once per holder, not per bind, so it reads the holder's current
            // adapter position when tapped instead of a bound index.
            mItemLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = itemViewHolder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent(mContext, ModelInfoActivity.class);
                    // NEW_TASK lets startActivity succeed when mContext is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("xyz-model-id", mModelList.get(adapterPosition).modelId);
                    mContext.startActivity(intent);
                }
            });
            return itemViewHolder;
        } else if (viewType == TYPE_FOOTER) {
            mItemLayoutView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_recycler_footer_view, viewGroup, false);
            return new FooterViewHolder(mItemLayoutView);
        } else if (viewType == TYPE_RELOAD_BTN) {
            mItemLayoutView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_recycler_reloader_view, viewGroup, false);
            // The reloader row shows the network error message and wires its button to whatever
            // mReloadListener holds at the moment the row is created.
            TextView messageText = (TextView) mItemLayoutView.findViewById(R.id.reloadMessage);
            messageText.setText(mContext.getString(R.string.message_network_io_error));

            View button = mItemLayoutView.findViewById(R.id.reloadButton);
            button.setOnClickListener(mReloadListener);
            return new FooterViewHolder(mItemLayoutView);
        }

        // getItemViewType only ever returns the three types above, so this return is reached only
        // for another viewType.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Footer and reloader holders need no binding; only cards are filled in.
        if (viewHolder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

            // The average rating is rounded to a whole number, so 4.6 shows as "5".
            String ratingString = String.format("%.0f", mModelList.get(position).averageRating);
            // The count is held in a one-element array so the anonymous click listener below can
            // change it after binding; 1234 first shows as "1,234" through the US number format.
            final int[] collectionCountView = {mModelList.get(position).collectionCount};
            final GalleryModel model = mModelList.get(position);
            String collectionCount = NumberFormat.getNumberInstance(Locale.US).format(collectionCountView[0]);
            final int collectionStatus = mModelList.get(position).collectionstatus;
            final String modelId = mModelList.get(position).modelId;

            // The tag mirrors the icon and is the state the click handler reads, so icon and tag
            // are always set together.
            if (collectionStatus == 0) {
                ((ItemViewHolder) viewHolder).collectionView.setImageResource(R.drawable.btn_like_normal);
                ((ItemViewHolder) viewHolder).collectionView.setTag("hnormal");
            } else {
                ((ItemViewHolder) viewHolder).collectionView.setImageResource(R.drawable.btn_like_seletced);
                ((ItemViewHolder) viewHolder).collectionView.setTag("hselected");
            }

            itemViewHolder.name.setText(mModelList.get(position).modelName);
            itemViewHolder.rate.setText(ratingString);
            // Viewed times, not a review count, are shown in the review field, shortened by
            // showCountHandler.
            itemViewHolder.review.setText(showCountHandler(mModelList.get(position).viewedTimes));
            itemViewHolder.collectionCount.setText(collectionCount);
            // The task is given the card's image view and an image URL that Configs builds from
            // the model's member id and thumbnail file name.
            DownloadImageTask downloadImageTask = new DownloadImageTask(itemViewHolder.pic, Configs.generateImageUrl(mContext, mModelList.get(position).memberId, mModelList.get(position).thumbnailFileName));

            ((ItemViewHolder) viewHolder).collectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getTag returns the string set in this bind or by an earlier tap;
                    // String.valueOf turns a missing tag into "null", which takes the remove
                    // branch.
                    String tagStatus = String.valueOf(((ItemViewHolder) viewHolder).collectionView.getTag());
                    isReady = false;

                    // The card changes at once (icon, count + 1 and tag) before any request is
                    // made; for example a count of 41 shows 42 immediately.
                    if (tagStatus.equals("hnormal")) {
                        ((ItemViewHolder) viewHolder).collectionView.setImageResource(R.drawable.btn_like_seletced);
                        ((ItemViewHolder) viewHolder).collectionCount.setText(++collectionCountView[0] + "");
                        model.collectionCount = collectionCountView[0];
                        ((ItemViewHolder) viewHolder).collectionView.setTag("hselected");

                        String memberId = LoginHelper.getMemberID();

                        // Two chained requests: first the member's collection folders are fetched,
                        // then the model is added to the first folder returned.
                        galleryCollectService.getMemberCollectionID(memberId, new BaseWebApi.ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse baseJsonResponse) {
                                CollectFolderResult collectFolderResult = (CollectFolderResult) baseJsonResponse;

                                // When the folder lookup does not succeed, nothing further is sent
                                // and the tap is undone.
                                if (collectFolderResult.succeed()) {
                                    MemberCollection memberCollection = new MemberCollection();
                                    memberCollection.setModelId(modelId);
                                    memberCollection.memberId = LoginHelper.getMemberID();
                                    memberCollection.collectionId = collectFolderResult.memberCollectionList.get(0).collectionId;

                                    galleryCollectService.addCollectionModel(memberCollection, new BaseWebApi.ResultListener() {
                                        @Override
                                        public void onResult(BaseJsonResponse baseJsonResponse) {
                                            // Marking the model as collected means a later rebind
                                            // of this position draws the selected icon instead of
                                            // reverting to the old state.
                                            model.collectionstatus = 1;
                                            isReady = true;
                                        }
                                    });
                                } else {
                                    model.collectionCount = --collectionCountView[0];
                                    isReady = true;
                                    SearchModelByTagAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        ((ItemViewHolder) viewHolder).collectionView.setImageResource(R.drawable.btn_like_normal);
                        ((ItemViewHolder) viewHolder).collectionCount.setText(--collectionCountView[0] + "");
                        model.collectionCount = collectionCountView[0];
                        ((ItemViewHolder) viewHolder).collectionView.setTag("hnormal");

                        String memberId = LoginHelper.getMemberID();
                        // Removal runs through the same folder lookup before the delete call.
                        galleryCollectService.getMemberCollectionID(memberId, new BaseWebApi.ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse baseJsonResponse) {
                                CollectFolderResult collectFolderResult = (CollectFolderResult) baseJsonResponse;

                                if (collectFolderResult.succeed()) {
                                    MemberCollection memberCollection = new MemberCollection();
                                    memberCollection.setModelId(modelId);
                                    memberCollection.memberId = LoginHelper.getMemberID();
                                    memberCollection.collectionId = collectFolderResult.memberCollectionList.get(0).collectionId;
                                    // The delete request is given only the member id and model id;
                                    // the collection id set just above is not passed.
                                    galleryCollectService.deleteCollectionModel(memberCollection.memberId, modelId, new BaseWebApi.ResultListener() {
                                        @Override
                                        public void onResult(BaseJsonResponse baseJsonResponse) {
                                            // Resetting the status to 0 keeps a later rebind
                                            // consistent with the removal.
                                            model.collectionstatus = 0;
                                            isReady = true;
                                        }
                                    });
                                } else {
                                    model.collectionCount = ++collectionCountView[0];
                                    isReady = true;
                                    SearchModelByTagAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }


            });
        }
    }

    /**
     * Counts of 10,000 or more are cut to whole thousands with a K, so 12,345 shows "12K"; smaller
     * counts keep grouping separators from the default locale, so 9,999 shows "9,999" in a US
     * locale.
     */
    private String showCountHandler(int count) {
        String temp = "";
        DecimalFormat countFormat = new DecimalFormat("#,###,###");
        if (count >= 10000) {
            temp = count / 1000 + "K";
        } else {
            temp = countFormat.format(count) + "";
        }

        return temp;
    }

    @Override
    public int getItemCount() {
        // One extra position is added for the footer or reloader; 20 models with the footer on
        // gives 21.
        if (isShowFooter || isShowReloader) {
            return mModelList.size() + 1;
        } else {
            return mModelList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the extra row, and the reloader is checked first; with 20
        // models and the footer on, position 20 is TYPE_FOOTER and positions 0 to 19 are cards.
        if (isShowReloader && (position + 1 == getItemCount()) ) {
            return TYPE_RELOAD_BTN;
        } else if (isShowFooter && (position + 1 == getItemCount())) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * A null page is ignored; otherwise the new models go after the existing ones and the whole
     * list is redrawn.
     */
    public void addMoreItem(List<GalleryModel> modelList) {
        if (modelList == null) return;
        mModelList.addAll(modelList);
        this.notifyDataSetChanged();
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Replaces the list reference with the caller's list; a null argument leaves the current list
     * and display as they are.
     */
    public void setModelList(List<GalleryModel> modelList) {
        if (modelList != null) {
            mModelList = modelList;
            this.notifyDataSetChanged();
        }
    }

    public void enableShowFooter(boolean isShow) {
        isShowFooter = isShow;
        // Turning the footer on forces the reloader off, while turning it off leaves the reloader
        // flag unchanged.
        isShowReloader = isShow ? false : isShowReloader;
        this.notifyDataSetChanged();
    }

    /**
     * Turning the reloader on forces the footer off, so the last row switches from footer to
     * reload button.
     */
    public void enableShowReloader(boolean isShow) {
        isShowReloader = isShow;
        isShowFooter = isShow ? false : isShowFooter;
        this.notifyDataSetChanged();
    }

    public boolean getIsShowReloader() {
        return isShowReloader;
    }

    /**
     * The listener is only attached when a reloader row is created, so it should be set before
     * enableShowReloader shows that row.
     */
    public void setReloadListener(View.OnClickListener listener) {
        mReloadListener = listener;
        this.notifyDataSetChanged();
    }
}
