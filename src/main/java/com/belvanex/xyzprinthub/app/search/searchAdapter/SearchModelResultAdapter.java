/*
 * Backs the search result grid: a RecyclerView of model cards with one optional full-width last
 * row that is either a footer or a network-error reload button. The caller loads pages through
 * setModelList and addMoreItem and chooses the last row with enableShowFooter or
 * enableShowReloader; getItemCount and getItemViewType work out the extra position from those two
 * flags. A card tap logs an analytics event and then opens the model detail screen. A like tap
 * changes the card on screen immediately and then calls GalleryCollectService to add or remove the
 * model from the member's first collection folder, keeping isReady false until that reply comes
 * back.
 */
package com.belvanex.xyzprinthub.app.search.searchAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.belvanex.xyzprinthub.fcm.XyzAnalyticsApplication;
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
 * Requires a GridLayoutManager, since onCreateViewHolder casts the stored manager to set span
 * sizes.
 */
public class SearchModelResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<GalleryModel> mModelList;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds the view inflated by the most recent onCreateViewHolder call and is overwritten each
     * time.
     */
    private View mItemLayoutView;
    /**
     * Enabling either flag turns the other off; whichever is on adds a single row at the end.
     */
    private boolean isShowFooter = true;
    private boolean isShowReloader = false;
    /**
     * Cleared when a like icon is tapped and set again only inside the add or delete reply
     * callbacks.
     */
    private boolean isReady = true;
    /**
     * Recreated on every onCreateViewHolder call and shared by all like listeners, which use the
     * latest instance.
     */
    private GalleryCollectService galleryCollectService;

    /**
     * View types chosen by getItemViewType and used by onCreateViewHolder to pick a layout.
     */
    public final static int TYPE_ITEM = 0;
    public final static int TYPE_FOOTER = 1;
    public final static int TYPE_RELOAD_BTN = 2;
    private View.OnClickListener mReloadListener;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView modelName;
        public TextView modelRating;
        public TextView modelReview;
        public ImageView modelThumbnailImageView;
        public TextView modelCollectionCount;
        public ImageView mCollectionView;


        public ItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            this.modelName = (TextView) itemLayoutView.findViewById(R.id.textView);
            this.modelThumbnailImageView = (ImageView) itemLayoutView.findViewById(R.id.imageModel);
            this.modelRating = (TextView) itemLayoutView.findViewById(R.id.ratingCount);
            this.modelReview = (TextView) itemLayoutView.findViewById(R.id.reviewCount);
            this.modelCollectionCount = (TextView) itemLayoutView.findViewById(R.id.collectionCount);
            this.mCollectionView = (ImageView) itemLayoutView.findViewById(R.id.collectionView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemLayoutView) {
            super(itemLayoutView);
        }
    }

    /**
     * The list starts empty and the footer flag starts on, so the first draw has a single footer
     * row.
     */
    public SearchModelResultAdapter(Context context, RecyclerView.LayoutManager layoutManager) {
        mContext = context;
        mLayoutManager = layoutManager;
        mModelList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Cards take one column; the footer or reloader takes every column so it sits
                // alone on the last row, for example 3 columns with 7 cards puts the extra row at
                // position 7 spanning 3.
                return getItemViewType(position) == TYPE_ITEM ? 1 : ((GridLayoutManager) mLayoutManager).getSpanCount();
            }
        });
        // Built here so it is ready before any onBindViewHolder call wires a like listener.
        galleryCollectService = new GalleryCollectService(mContext);
        if (viewType == TYPE_ITEM) {
            mItemLayoutView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.model_card, viewGroup, false);

            LinearLayout layout = (LinearLayout) mItemLayoutView.findViewById(R.id.layoutRating);
            final ItemViewHolder itemViewHolder = new ItemViewHolder(mItemLayoutView);

            // Registered once per holder; at tap time getAdapterPosition picks the current model,
            // not the one first bound.
            mItemLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = itemViewHolder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) return;
                    Bundle params = new Bundle();
                    params.putString("model_id", mModelList.get(adapterPosition).modelId);
                    // The analytics event carries the tapped model's id under "model_id" and is
                    // sent before the detail screen starts.
                    XyzAnalyticsApplication.logEvent("select_content_search", params);

                    Intent intent = new Intent(mContext, ModelInfoActivity.class);
                    intent.putExtra("xyz-model-id", mModelList.get(adapterPosition).modelId);
                    // NEW_TASK lets the detail activity start even when mContext is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
            // The reloader row shows the network I/O error text, and its button gets the
            // mReloadListener value held when the row is built.
            TextView messageText = (TextView) mItemLayoutView.findViewById(R.id.reloadMessage);
            messageText.setText(mContext.getString(R.string.message_network_io_error));

            View button = mItemLayoutView.findViewById(R.id.reloadButton);
            button.setOnClickListener(mReloadListener);
            return new FooterViewHolder(mItemLayoutView);
        }

        // Reached only for a viewType other than the three declared ones, which getItemViewType
        // never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Only card holders are bound; footer and reloader rows have no data.
        if (viewHolder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;


            // "%.0f" rounds the average rating to a whole number, so 3.5 shows as "4".
            String ratingString = String.format("%.0f", mModelList.get(position).averageRating);
            // A one-element array lets the click listener below change the count after bind
            // returns; the first display uses US grouping, so 2500 reads "2,500".
            final int[] collectionCountView = {mModelList.get(position).collectionCount};

            String collectionCount = NumberFormat.getNumberInstance(Locale.US).format(collectionCountView[0]);
            final int collectionStatus = mModelList.get(position).collectionstatus;
            final String modelId = mModelList.get(position).modelId;
            final GalleryModel model = mModelList.get(position);

            // Icon and tag are set together because the click handler decides add or remove from
            // the tag alone.
            if (collectionStatus == 0) {
                ((ItemViewHolder) viewHolder).mCollectionView.setImageResource(R.drawable.btn_like_normal);
                ((ItemViewHolder) viewHolder).mCollectionView.setTag("hnormal");
            } else {
                ((ItemViewHolder) viewHolder).mCollectionView.setImageResource(R.drawable.btn_like_seletced);
                ((ItemViewHolder) viewHolder).mCollectionView.setTag("hselected");
            }
            itemViewHolder.modelName.setText(mModelList.get(position).modelName);
            itemViewHolder.modelRating.setText(ratingString);
            // Viewed times go into the review field after shortening by showCountHandler.
            itemViewHolder.modelReview.setText(showCountHandler(mModelList.get(position).viewedTimes));
            itemViewHolder.modelCollectionCount.setText(collectionCount);

            // The task receives the thumbnail view and an image URL that Configs builds from the
            // model owner's member id and thumbnail file name.
            DownloadImageTask downloadImageTask = new DownloadImageTask(itemViewHolder.modelThumbnailImageView, Configs.generateImageUrl(mContext, mModelList.get(position).memberId, mModelList.get(position).thumbnailFileName));

            ((ItemViewHolder) viewHolder).mCollectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag that was never set becomes the string "null" here and is handled as
                    // the remove case.
                    String tagStatus = String.valueOf(((ItemViewHolder) viewHolder).mCollectionView.getTag());
                    isReady = false;

                    // The card is updated first (selected icon, count + 1, tag) and the server
                    // calls follow; a count of 9 shows 10 right away.
                    if (tagStatus.equals("hnormal")) {
                        ((ItemViewHolder) viewHolder).mCollectionView.setImageResource(R.drawable.btn_like_seletced);
                        ((ItemViewHolder) viewHolder).modelCollectionCount.setText(++collectionCountView[0] + "");
                        model.collectionCount = collectionCountView[0];
                        ((ItemViewHolder) viewHolder).mCollectionView.setTag("hselected");

                        String memberId = LoginHelper.getMemberID();

                        // The member's collection folders are looked up first, and the add uses
                        // the id of the first folder returned.
                        galleryCollectService.getMemberCollectionID(memberId, new BaseWebApi.ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse baseJsonResponse) {
                                CollectFolderResult collectFolderResult = (CollectFolderResult) baseJsonResponse;

                                // On a failed folder lookup no add is sent and the tap is undone.
                                if (collectFolderResult.succeed()) {
                                    MemberCollection memberCollection = new MemberCollection();
                                    memberCollection.setModelId(modelId);
                                    memberCollection.memberId = LoginHelper.getMemberID();
                                    memberCollection.collectionId = collectFolderResult.memberCollectionList.get(0).collectionId;

                                    galleryCollectService.addCollectionModel(memberCollection, new BaseWebApi.ResultListener() {
                                        @Override
                                        public void onResult(BaseJsonResponse baseJsonResponse) {
                                            // Setting the status to 1 makes a later rebind of this
                                            // model draw the selected icon.
                                            model.collectionstatus = 1;
                                            isReady = true;
                                        }
                                    });
                                } else {
                                    model.collectionCount = --collectionCountView[0];
                                    isReady = true;
                                    SearchModelResultAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        ((ItemViewHolder) viewHolder).mCollectionView.setImageResource(R.drawable.btn_like_normal);
                        ((ItemViewHolder) viewHolder).modelCollectionCount.setText(--collectionCountView[0] + "");
                        model.collectionCount = collectionCountView[0];
                        ((ItemViewHolder) viewHolder).mCollectionView.setTag("hnormal");

                        String memberId = LoginHelper.getMemberID();
                        // Removal first runs the same folder lookup as adding.
                        galleryCollectService.getMemberCollectionID(memberId, new BaseWebApi.ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse baseJsonResponse) {
                                CollectFolderResult collectFolderResult = (CollectFolderResult) baseJsonResponse;

                                if (collectFolderResult.succeed()) {
                                    MemberCollection memberCollection = new MemberCollection();
                                    memberCollection.setModelId(modelId);
                                    memberCollection.memberId = LoginHelper.getMemberID();
                                    memberCollection.collectionId = collectFolderResult.memberCollectionList.get(0).collectionId;
                                    // Only the member id and model id are sent; the collection id
                                    // filled in above is not part of this call.
                                    galleryCollectService.deleteCollectionModel(memberCollection.memberId, modelId, new BaseWebApi.ResultListener() {
                                        @Override
                                        public void onResult(BaseJsonResponse baseJsonResponse) {
                                            // Status 0 lets a later rebind show the unselected
                                            // icon.
                                            model.collectionstatus = 0;
                                            isReady = true;
                                        }
                                    });
                                } else {
                                    model.collectionCount = ++collectionCountView[0];
                                    isReady = true;
                                    SearchModelResultAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Counts from 10,000 upward become whole thousands plus K through integer division, so 10,999
     * gives "10K"; below that the default locale's grouping applies, so 1234 reads "1,234" in a US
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
        // The footer or reloader takes one position after the models, so 12 models give 13 rows.
        if (isShowFooter || isShowReloader) {
            return mModelList.size() + 1;
        } else {
            return mModelList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The reloader is checked before the footer, and only the last position can match; with 12
        // models and the reloader on, position 12 is TYPE_RELOAD_BTN.
        if (isShowReloader && (position + 1 == getItemCount())) {
            return TYPE_RELOAD_BTN;
        } else if (isShowFooter && (position + 1 == getItemCount())) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * A null page is skipped; otherwise models are appended and the whole grid is redrawn.
     */
    public void addMoreItem(List<GalleryModel> modelList) {
        if (modelList == null) return;
        mModelList.addAll(modelList);
        this.notifyDataSetChanged();
    }

    /**
     * Takes the caller's list as the new backing list; a null argument keeps the old list in
     * place.
     */
    public void setModelList(List<GalleryModel> modelList) {
        if (modelList != null) {
            mModelList = modelList;
            this.notifyDataSetChanged();
        }
        this.notifyDataSetChanged();
    }

    public void enableShowFooter(boolean isShow) {
        isShowFooter = isShow;
        // Showing the footer always hides the reloader, while hiding the footer leaves the
        // reloader flag as it was.
        isShowReloader = isShow ? false : isShowReloader;
        this.notifyDataSetChanged();
    }

    public void enableShowReloader(boolean isShow) {
        isShowReloader = isShow;
        // Showing the reloader always hides the footer, so the last row becomes the reload button.
        isShowFooter = isShow ? false : isShowFooter;
        this.notifyDataSetChanged();
    }

    public boolean isReady() {
        return isReady;
    }

    public boolean getIsShowFooter() {
        return isShowFooter;
    }

    public boolean getIsShowReloader() {
        return isShowReloader;
    }

    /**
     * The listener is read only when a reloader row is created, so set it before enabling the
     * reloader.
     */
    public void setReloadListener(View.OnClickListener listener) {
        mReloadListener = listener;
        this.notifyDataSetChanged();
    }
}
