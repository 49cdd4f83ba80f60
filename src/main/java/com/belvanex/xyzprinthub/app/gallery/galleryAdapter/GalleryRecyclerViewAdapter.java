/*
 * Backs a grid of gallery model cards in a RecyclerView. It can also show one trailing row, either
 * a loading footer or a reload button, after the model cards. Model rows come from a list that
 * callers replace with setModelList or extend with addMoreItem. Each card opens ModelInfoActivity
 * when tapped. Its like icon adds the model to the member's collection, or removes it, through
 * GalleryCollectService. The change is shown on screen at once, and isReady stays false until the
 * web request's final callback comes back.
 */
package com.belvanex.xyzprinthub.app.gallery.galleryAdapter;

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

public class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Only one trailing row is ever reserved, and the reloader wins if both flags are set.
     * enableShowFooter(true) and enableShowReloader(true) each clear the other flag.
     */
    private boolean isShowFooter = true;
    private boolean isShowReloader = false;
    /**
     * View types returned by getItemViewType. Only TYPE_ITEM rows take a single grid cell; the
     * other two span the full row.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_RELOAD_BTN = 2;
    private View mItemLayoutView;
    private String ViewName;
    private View.OnClickListener mReloadListener;

    /**
     * Replaced on every onCreateViewHolder call. The like-button listeners read this field when
     * clicked, so they use whichever instance was created last.
     */
    private GalleryCollectService galleryCollectService;

    /**
     * Holds the caller's list itself when set through setModelList, not a copy. Its size is the
     * number of model cards.
     */
    private List<GalleryModel> mModelList;

    /**
     * Set to false as soon as a like icon is clicked. It goes back to true inside the add or
     * delete callback, or when the collection-id lookup fails.
     */
    private boolean isReady = true;

    /**
     * The layout manager must be a GridLayoutManager, because onCreateViewHolder casts it to
     * install the span lookup.
     */
    public GalleryRecyclerViewAdapter(Context context, RecyclerView.LayoutManager layoutManager) {
        mContext = context;
        mLayoutManager = layoutManager;
        mModelList = new ArrayList<>();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView modelName;
        public ImageView modelThumbnailImageView;
        public TextView modelRating;
        public TextView modelReview;
        public TextView modelCollectionCount;
        public ImageView mCollectionView;

        public ItemViewHolder(View view) {
            super(view);
            modelName = view.findViewById(R.id.textView);
            modelThumbnailImageView = view.findViewById(R.id.imageModel);
            modelRating = view.findViewById(R.id.ratingCount);
            modelReview = view.findViewById(R.id.reviewCount);
            modelCollectionCount = view.findViewById(R.id.collectionCount);
            mCollectionView = view.findViewById(R.id.collectionView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Installs the span lookup first, so each footer or reload row fills a whole grid row. It then
     * inflates the layout for the requested view type.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        ((GridLayoutManager) mLayoutManager)
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // For example, with a span count of 2, a card takes 1 cell, while the
                        // footer or reloader takes 2 cells and sits alone on its row.
                        return ((getItemViewType(position) == TYPE_ITEM) ? 1
                                : (((GridLayoutManager) mLayoutManager).getSpanCount()));
                    }
                });
        galleryCollectService = new GalleryCollectService(mContext);

        if (viewType == TYPE_ITEM) {
            mItemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.model_card, parent, false);

            LinearLayout mLinearLayout = mItemLayoutView.findViewById(R.id.layoutRating);
            // The holder is captured by the click listener below, so the tap is resolved at click
            // time instead of at creation time.
            final ItemViewHolder itemViewHolder = new ItemViewHolder(mItemLayoutView);
            mItemLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, ModelInfoActivity.class);
                    // getAdapterPosition gives the row's current index, so a holder that was
                    // rebound after recycling still opens the model it now shows.
                    int adapterPosition = itemViewHolder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    intent.putExtra("xyz-model-id", mModelList.get(adapterPosition).modelId);
                    mContext.startActivity(intent);

                }
            });
            return itemViewHolder;
        } else if (viewType == TYPE_FOOTER) {
            mItemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recycler_footer_view, parent, false);
            return new FooterViewHolder(mItemLayoutView);
        } else if (viewType == TYPE_RELOAD_BTN) {
            mItemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recycler_reloader_view, parent, false);
            ((TextView) (mItemLayoutView.findViewById(R.id.reloadMessage)))
                    .setText(mContext.getString(R.string.message_network_io_error));
            // The reload listener is attached only when this row is inflated, so setReloadListener
            // has to be called before the reloader row is created.
            mItemLayoutView.findViewById(R.id.reloadButton).setOnClickListener(mReloadListener);
            return new FooterViewHolder(mItemLayoutView);
        }
        // Reached only for a view type other than the three constants above.
        return null;
    }

    /**
     * Fills a model card from mModelList at this position and wires its like button. Footer and
     * reloader holders need no binding and are left as they are.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String rating;
        // A one-element array lets the anonymous listener change the count, since it may only
        // capture final locals. Each bind starts the count again from the model's collectionCount.
        final int[] count;
        String colloct;
        int colloctstatus = 0;
        final String modelId;
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Rounds the average to a whole number with the default locale, for example 3.6
            // becomes "4".
            rating = String.format("%.0f", mModelList.get(position).averageRating);
            count = new int[1];
            count[0] = mModelList.get(position).collectionCount;
            final GalleryModel model = mModelList.get(position);
            // Uses US grouping regardless of device locale, for example 12345 is shown as
            // "12,345".
            colloct = NumberFormat.getNumberInstance(Locale.US).format(count[0]);
            colloctstatus = mModelList.get(position).collectionstatus;
            modelId = mModelList.get(position).modelId;
            // The view tag mirrors collectionstatus. The click handler reads the tag, not the
            // model, to decide whether to add or remove.
            if (colloctstatus == 0) {
                itemViewHolder.mCollectionView.setImageResource(R.drawable.btn_like_normal);
                itemViewHolder.mCollectionView.setTag("hnormal");
            } else {
                itemViewHolder.mCollectionView.setImageResource(R.drawable.btn_like_seletced);
                itemViewHolder.mCollectionView.setTag("hselected");
            }

            itemViewHolder.modelName.setText(mModelList.get(position).modelName);
            itemViewHolder.modelRating.setText(rating);
            itemViewHolder.modelReview.setText(showCountHandler(mModelList.get(position).viewedTimes));
            itemViewHolder.modelCollectionCount.setText(colloct);
            // Only the constructor is called here. It gets the thumbnail view and a URL built from
            // the model's member id and thumbnail file name.
            new DownloadImageTask(itemViewHolder.modelThumbnailImageView
                    , Configs.generateImageUrl(mContext, mModelList.get(position).memberId, mModelList.get(position)
                    .thumbnailFileName));
            itemViewHolder.mCollectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String tag = String.valueOf(itemViewHolder.mCollectionView.getTag());
                    isReady = false;
                    // Tag, icon and counter are flipped before any request is sent, so the card
                    // reacts at once. The callbacks below reapply the icon and record the new
                    // status and count on the model, or redraw the rows if a request fails.
                    if (tag.equals("hnormal")) {  //not collected yet
                        //add to collection
                        itemViewHolder.mCollectionView.setTag("hselected");
                        itemViewHolder.mCollectionView.setImageResource(R.drawable.btn_like_seletced);
                        itemViewHolder.modelCollectionCount.setText("" + (++count[0]));
                        galleryCollectService.getMemberCollectionID(LoginHelper.getMemberID(), new BaseWebApi.ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse response) {
                                CollectFolderResult collectFolderResult = (CollectFolderResult) response;
                                if (collectFolderResult.succeed()) {
                                    MemberCollection mc = new MemberCollection();
                                    mc.setModelId(modelId);
                                    mc.memberId = LoginHelper.getMemberID();
                                    // The model is always added to the first collection the lookup
                                    // returns.
                                    mc.collectionId = collectFolderResult.memberCollectionList.get(0).collectionId;
                                    galleryCollectService.addCollectionModel(mc, new BaseWebApi.ResultListener() {
                                        @Override
                                        public void onResult(BaseJsonResponse response) {
                                            if (response.succeed()) {
                                                itemViewHolder.mCollectionView
                                                        .setImageResource(R.drawable.btn_like_seletced);
                                                // Writes the status and count back to the model, so
                                                // the next bind shows the icon as collected. The model
                                                // used is the one captured when the row was bound.
                                                model.collectionstatus = 1;
                                                model.collectionCount = count[0];
                                            } else {
                                                notifyDataSetChanged();
                                            }
                                            isReady = true;
                                        }
                                    });
                                } else {
                                    notifyDataSetChanged();
                                    isReady = true;
                                }
                            }
                        });

                    } else { //already collected
                        //remove from collection
                        itemViewHolder.mCollectionView.setTag("hnormal");
                        itemViewHolder.mCollectionView.setImageResource(R.drawable.btn_like_normal);
                        itemViewHolder.modelCollectionCount.setText("" + (--count[0]));
                        galleryCollectService.getMemberCollectionID(LoginHelper.getMemberID(), new BaseWebApi.ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse response) {
                                CollectFolderResult collectFolderResult = (CollectFolderResult) response;

                                if (collectFolderResult.succeed()) {
                                    MemberCollection mc = new MemberCollection();
                                    mc.setModelId(modelId);
                                    mc.memberId = LoginHelper.getMemberID();
                                    mc.collectionId = collectFolderResult.memberCollectionList.get(0).collectionId;
                                    // Removal is requested by member id and model id. Only a
                                    // successful lookup reaches this call.
                                    galleryCollectService.deleteCollectionModel(mc.memberId, modelId, new BaseWebApi.ResultListener() {
                                        @Override
                                        public void onResult(BaseJsonResponse response) {
                                            if (response.succeed()) {
                                                itemViewHolder.mCollectionView
                                                        .setImageResource(R.drawable.btn_like_normal);
                                                model.collectionstatus = 0;
                                                model.collectionCount = count[0];
                                            } else {
                                                notifyDataSetChanged();
                                            }
                                            isReady = true;
                                        }
                                    });
                                } else {
                                    notifyDataSetChanged();
                                    isReady = true;
                                }
                            }
                        });
                    }
                }

            });
        }
    }

    /**
     * Counts of 10000 or more are cut to whole thousands, for example 12345 becomes "12K" and
     * 99999 becomes "99K". Smaller counts use grouped digits, for example 9999 becomes "9,999"
     * under a locale that groups with commas.
     */
    private String showCountHandler(int count) {
        DecimalFormat myFormatter = new DecimalFormat("#,###,###");
        if (count >= 10000) {
            return count / 1000 + "K";
        } else {
            return "" + myFormatter.format(count);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot after the models for the trailing row whenever either flag is on.
        return isShowFooter || isShowReloader ? mModelList.size() + 1 : mModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be a non-item row. For example, with 5 models and the footer
        // on, there are 6 rows, and position 5 is TYPE_FOOTER.
        return isShowReloader && (position + 1 == getItemCount()) ? TYPE_RELOAD_BTN
                : isShowFooter && (position + 1 == getItemCount()) ? TYPE_FOOTER
                : TYPE_ITEM;
    }

    public void addMoreItem(List<GalleryModel> models) {
        if (models == null) {
            return;
        }
        // A null list is ignored. Otherwise the models are appended after the current ones, and
        // the whole list is redrawn.
        mModelList.addAll(models);
        notifyDataSetChanged();
    }

    public void setModelList(List<GalleryModel> models) {
        if (models != null) {
            // A null list keeps the current models, but the views are still refreshed.
            mModelList = models;
            notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }

    public void enableShowFooter(boolean isEnable) {
        isShowFooter = isEnable;
        // Enabling the footer turns the reloader off. Disabling it leaves the reloader flag as it
        // was.
        isShowReloader = isEnable ? !isEnable : isShowReloader;
        notifyDataSetChanged();
    }

    public void enableShowReloader(boolean isEnable) {
        isShowReloader = isEnable;
        // Enabling the reloader turns the footer off. Disabling it leaves the footer flag as it
        // was.
        isShowFooter = isEnable ? !isEnable : isShowFooter;
        notifyDataSetChanged();
    }

    /**
     * Callers can poll this to see whether the last like or unlike request has finished.
     */
    public boolean isReady() {
        return this.isReady;
    }

    public void setViewName(String viewName) {
        this.ViewName = viewName;
    }

    public boolean getIsShowFooter() {
        return isShowFooter;
    }

    public boolean getIsShowReloader() {
        return isShowReloader;
    }

    public void setReloadListener(View.OnClickListener listener) {
        mReloadListener = listener;
        notifyDataSetChanged();
    }
}
