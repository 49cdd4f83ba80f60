/*
 * Shows gallery models as cards in a grid, followed by one extra full-width row that is either a
 * loading footer or a reload prompt. Data arrives through setModelList or addMoreItem.
 * onCreateViewHolder inflates a layout for each view type, and onBindViewHolder fills the card and
 * wires its like button. A like tap updates the card at once, then looks up the member's
 * collection and adds or removes the model on the server. isReady stays false until that chain of
 * replies ends. The footer and the reload row never show together, and getItemCount adds one row
 * while either is shown.
 */
package com.belvanex.xyzprinthub.app.filter;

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

public class ModelViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType. The span lookup gives TYPE_ITEM one column and
     * the other two the full row.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_RELOAD_BTN = 2;

    /**
     * True by default, so a new adapter with an empty list still reports one row, the footer.
     */
    private boolean isShowFooter = true;
    /**
     * enableShowFooter and enableShowReloader keep this and isShowFooter from both being true.
     */
    private boolean isShowReloader = false;
    /**
     * Set to false when a like button is tapped, and set back to true when the lookup fails or
     * the add or delete reply arrives.
     */
    private boolean isReady = true;

    private Context mContext;
    private List<GalleryModel> mModelList;
    /**
     * Must be a GridLayoutManager, because onCreateViewHolder casts it to one.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds only the most recently inflated row view and is overwritten on every holder creation.
     */
    private View mItemLayoutView;
    /**
     * Assigned in onCreateViewHolder, so it is non-null only after the first holder has been
     * created. The like handlers set up in onBindViewHolder rely on it.
     */
    private GalleryCollectService galleryCollectService;
    private View.OnClickListener mReloadListener;

    /**
     * Starts with an empty list, so the footer alone is shown until data is supplied.
     */
    public ModelViewAdapter(Context context, RecyclerView.LayoutManager layoutManager) {
        mContext = context;
        mLayoutManager = layoutManager;
        mModelList = new ArrayList<GalleryModel>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (getItemViewType(position) == TYPE_ITEM) ? 1 : ((GridLayoutManager) mLayoutManager).getSpanCount();
            }
        });

        // A new service replaces the previous one each time a holder is created.
        galleryCollectService = new GalleryCollectService(mContext);

        if (viewType == TYPE_ITEM) {
            //创建一个布局
            mItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_card, parent, false);
            LinearLayout ratingLinearLayout = (LinearLayout) mItemLayoutView.findViewById(R.id.layoutRating);
            ratingLinearLayout.setVisibility(View.VISIBLE);

            //创建一个ViewHolder
            ItemViewHolder itemViewHolder = new ItemViewHolder(mItemLayoutView);

            // Reads the adapter position at click time rather than at creation, so the tap follows
            // whatever item the holder currently shows. It logs the category event, then opens the
            // detail screen with the model id under "xyz-model-id".
            mItemLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = itemViewHolder.getAdapterPosition();
                    if (clickedPosition == RecyclerView.NO_POSITION)
                        return;
                    firebaseEvent(mModelList.get(clickedPosition).categoryId,
                                  mModelList.get(clickedPosition).modelId);
                    Intent intent = new Intent(mContext, ModelInfoActivity.class);
                    intent.putExtra("xyz-model-id", mModelList.get(clickedPosition).modelId);
                    mContext.startActivity(intent);
                }
            });
            return itemViewHolder;

        } else if (viewType == TYPE_FOOTER) {
            mItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_footer_view, parent, false);
            return new FooterViewHolder(mItemLayoutView);
        } else if (viewType == TYPE_RELOAD_BTN) {
            // The reload row reuses FooterViewHolder. Its button gets whatever mReloadListener
            // holds at the moment of inflation.
            mItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_reloader_view, parent, false);
            TextView textView = (TextView)mItemLayoutView.findViewById(R.id.reloadMessage);
            textView.setText(mContext.getString(R.string.message_network_io_error));
            mItemLayoutView.findViewById(R.id.reloadButton).setOnClickListener(mReloadListener);
            return new FooterViewHolder(mItemLayoutView);
        }

        // Reached only for codes other than the three constants, which getItemViewType never
        // returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Footer and reload holders have nothing to bind.
        if (viewHolder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            // Rounds to a whole number using the default locale, e.g. 3.4 gives "3".
            String averageRating = String.format("%.0f", mModelList.get(position).averageRating);
            // A one-element array so the click listener can change the captured count. A rebind
            // resets it from the model's collectionCount, which a successful reply updates.
            final int[] collectionCount = {mModelList.get(position).collectionCount};
            // US grouping, e.g. 12345 gives "12,345".
            String collectionCountToString = NumberFormat.getNumberInstance(Locale.US).format(collectionCount[0]);
            int collectionstatus = mModelList.get(position).collectionstatus;

            final String modelId = mModelList.get(position).modelId;
            final GalleryModel model = mModelList.get(position);
            // The tag records the shown state, and the click handler branches on the tag, not on
            // the model.
            if (collectionstatus == 0) {
                itemViewHolder.mCollectionView.setImageResource(R.drawable.btn_like_normal);
                itemViewHolder.mCollectionView.setTag("hnormal");
            } else {
                itemViewHolder.mCollectionView.setImageResource(R.drawable.btn_like_seletced);
                itemViewHolder.mCollectionView.setTag("hselected");
            }

            itemViewHolder.modelName.setText(mModelList.get(position).modelName);
            itemViewHolder.modelRating.setText(averageRating);
            itemViewHolder.modelReview.setText(showCountHandler(mModelList.get(position).viewedTimes));
            itemViewHolder.modelCollectionCount.setText(collectionCountToString);
            // Pairs the thumbnail view with a URL built from the model's member id and thumbnail
            // file name.
            new DownloadImageTask(
                    itemViewHolder.modelThumbnailImageView,
                    Configs.generateImageUrl(
                            mContext,
                            mModelList.get(position).memberId,
                            mModelList.get(position).thumbnailFileName));

            // Replaced on every bind. The reply callbacks write status back to the model captured
            // in this bind.
            itemViewHolder.mCollectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String status = String.valueOf(itemViewHolder.mCollectionView.getTag());
                    isReady = false;
                    // Optimistic path: the icon, count and tag change before any request is sent.
                    if (status.equals("hnormal")) {
                        itemViewHolder.mCollectionView.setImageResource(R.drawable.btn_like_seletced);
                        collectionCount[0] = collectionCount[0] + 1;
                        // Plain concatenation without grouping, so 1234 plus one shows "1235",
                        // while a fresh bind would show "1,235".
                        itemViewHolder.modelCollectionCount.setText(""+collectionCount[0]);
                        itemViewHolder.mCollectionView.setTag("hselected");
                        /*加入美好所*/
                        galleryCollectService.getMemberCollectionID(LoginHelper.getMemberID(), new BaseWebApi.ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse response) {
                                CollectFolderResult result = (CollectFolderResult) response;
                                if (result.succeed()) {
                                    MemberCollection memberCollection = new MemberCollection();
                                    memberCollection.setModelId(modelId);
                                    memberCollection.memberId = LoginHelper.getMemberID();
                                    // Uses the first collection in the member's list as the
                                    // target.
                                    memberCollection.collectionId = result.memberCollectionList.get(0).collectionId;
                                    galleryCollectService.addCollectionModel(memberCollection, new BaseWebApi.ResultListener() {
                                        @Override
                                        public void onResult(BaseJsonResponse response) {
                                            // Only a successful add reply marks the model
                                            // collected. Any reply re-enables isReady.
                                            if (response.succeed()) {
                                                model.collectionstatus = 1;
                                                model.collectionCount = collectionCount[0];
                                            } else {
                                                notifyDataSetChanged();
                                            }
                                            isReady = true;
                                        }
                                    });
                                } else {
                                    isReady = true;
                                    notifyDataSetChanged();
                                }

                            }
                        });
                    } else {
                        itemViewHolder.mCollectionView.setImageResource(R.drawable.btn_like_normal);
                        // Mirrors the add path, decrementing the displayed count immediately.
                        collectionCount[0] = collectionCount[0] - 1;
                        itemViewHolder.modelCollectionCount.setText(""+collectionCount[0]);
                        itemViewHolder.mCollectionView.setTag("hnormal");
                        /*移除美好所*/
                        galleryCollectService.getMemberCollectionID(LoginHelper.getMemberID(), new BaseWebApi.ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse response) {
                                CollectFolderResult result = (CollectFolderResult) response;
                                if (result.succeed()) {
                                    MemberCollection memberCollection = new MemberCollection();
                                    memberCollection.setModelId(modelId);
                                    memberCollection.memberId = LoginHelper.getMemberID();
                                    memberCollection.collectionId = result.memberCollectionList.get(0).collectionId;
                                    // The delete request takes only the member id and the model
                                    // id. The collectionId set above is not passed.
                                    galleryCollectService.deleteCollectionModel(memberCollection.memberId, modelId, new BaseWebApi.ResultListener() {
                                        @Override
                                        public void onResult(BaseJsonResponse response) {
                                            // Only a successful delete reply marks the model
                                            // uncollected. Any reply sets isReady back to true.
                                            if (response.succeed()) {
                                                model.collectionstatus = 0;
                                                model.collectionCount = collectionCount[0];
                                            } else {
                                                notifyDataSetChanged();
                                            }
                                            isReady = true;
                                        }
                                    });

                                } else {
                                    isReady = true;
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Counts of 10000 or more become truncated thousands, e.g. 15678 gives "15K". Smaller counts
     * are grouped, e.g. 9876 gives "9,876".
     */
    private String showCountHandler(int count) {
        DecimalFormat myFormatter = new DecimalFormat("#,###,###");

        if (count >= 10000)
            return count / 1000 + "K";

        return "" + myFormatter.format(count);
    }

    @Override
    public int getItemCount() {
        // One extra row for whichever of the footer or reload row is enabled.
        return (isShowFooter || isShowReloader) ? mModelList.size() + 1 : mModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The reload row is checked first and takes the last position. Every other position is a
        // model card.
        if (isShowReloader && position + 1 == getItemCount()) {
            return TYPE_RELOAD_BTN;
        } else if (isShowFooter && position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Appends to the current list and refreshes everything. A null list is ignored.
     */
    public void addMoreItem(List<GalleryModel> newDataList) {
        if (newDataList == null)
            return;

        mModelList.addAll(newDataList);
        notifyDataSetChanged();
    }

    /**
     * Lets callers see whether a like request chain is still waiting for its final reply.
     */
    public boolean isReady(){
        return isReady;
    }

    /**
     * Keeps the given list itself as the backing list, so addMoreItem later appends into the
     * caller's list. Null leaves the old list in place.
     */
    public void setModelList(List<GalleryModel> modelList) {
        if (modelList != null) {
            mModelList = modelList;
            notifyDataSetChanged();
        }
    }

    /**
     * Turning the footer on turns the reload row off. Turning it off leaves the reload row as it
     * was.
     */
    public void enableShowFooter(boolean enable) {
        isShowFooter = enable;
        isShowReloader = enable ? false : isShowReloader;
        notifyDataSetChanged();
    }

    /**
     * Turning the reload row on hides the footer. Turning it off does not bring the footer back.
     */
    public void enableShowReloader(boolean enable) {
        isShowReloader = enable;
        isShowFooter = enable ? false : isShowFooter;
        notifyDataSetChanged();
    }

    public boolean getIsShowReloader() { return isShowReloader; }

    /**
     * Looks up the card's child views once per holder, so binding only sets their values.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView modelName;
        public ImageView modelThumbnailImageView;
        public TextView modelRating;
        public TextView modelReview;
        public TextView modelCollectionCount;
        public ImageView mCollectionView;
        public ItemViewHolder(View view) {
            super(view);
            modelName = (TextView) view.findViewById(R.id.textView);
            modelThumbnailImageView = (ImageView) view.findViewById(R.id.imageModel);
            modelRating = (TextView) view.findViewById(R.id.ratingCount);
            modelReview = (TextView) view.findViewById(R.id.reviewCount);
            modelCollectionCount = (TextView) view.findViewById(R.id.collectionCount);
            mCollectionView = (ImageView) view.findViewById(R.id.collectionView);
        }
    }

    /**
     * Plain wrapper used for both the footer and the reload row.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Maps category ids to analytics event names, each carrying the model id. Ids not listed log
     * nothing.
     */
    private void firebaseEvent(int categoryId, String modelID) {
        Bundle c_bundle = new Bundle();
        c_bundle.putString("model_id", modelID);

        switch (categoryId) {
            case 1:
                XyzAnalyticsApplication.logEvent("select_cate_art_content", c_bundle);
                break;
            case 2:
                XyzAnalyticsApplication.logEvent("select_cate_fashion_content", c_bundle);
                break;
            case 3:
                XyzAnalyticsApplication.logEvent("select_cate_office_content", c_bundle);
                break;
            case 4:
                XyzAnalyticsApplication.logEvent("select_cate_gadgets_content", c_bundle);
                break;
            case 5:
                XyzAnalyticsApplication.logEvent("select_cate_house_content", c_bundle);
                break;
            case 6:
                XyzAnalyticsApplication.logEvent("select_cate_edu_content", c_bundle);
                break;
            case 7:
                XyzAnalyticsApplication.logEvent("select_cate_tool_content", c_bundle);
                break;
            case 8:
                XyzAnalyticsApplication.logEvent("select_cate_toy_content", c_bundle);
                break;
            case 9:
                XyzAnalyticsApplication.logEvent("select_cate_duo_content", c_bundle);
                break;
            case 52:
                XyzAnalyticsApplication.logEvent("select_cate_mix_content", c_bundle);
                break;
            case 53:
                XyzAnalyticsApplication.logEvent("select_cate_3d_pen_content", c_bundle);
                break;
        }
    }
}
