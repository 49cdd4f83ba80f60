/*
 * Feeds a RecyclerView with one image cell per URL string. Each bound cell passes its ImageView
 * and its URL to DownloadImageTask. Clicks on an image go to the listener set on the adapter
 * that created the cell.
 */
package com.belvanex.xyzprinthub.app.modelDetail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.download.DownloadImageTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the recycler view that shows the images in carousel mode.
 */
public class CarouselRecyclerAdapter extends RecyclerView.Adapter<CarouselRecyclerAdapter.ImageViewHolder> {
    private List<String> mImageUrlList;

    public static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView modelName;
        public ImageView modelThumbnailImageView;
        private CarouselRecyclerAdapter mAdapter;

        public ImageViewHolder(View v) {
            super(v);
            this.modelThumbnailImageView = (ImageView) v.findViewById(R.id.image_view);
            this.modelThumbnailImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the item's current adapter position; the listener must
            // already be set when an image is clicked.
            mAdapter.itemClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public CarouselRecyclerAdapter(List<String> imageUrlList) {
        // A null list becomes an empty one, so getItemCount returns 0 and nothing is bound.
        this.mImageUrlList = imageUrlList != null ? imageUrlList : new ArrayList<String>();
    }

    @Override
    public CarouselRecyclerAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_model_image, parent, false);
        ImageViewHolder mListTaskViewHolder = new ImageViewHolder(v);
        mListTaskViewHolder.mAdapter = this;

        return mListTaskViewHolder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // A new task is created on every bind, including when a recycled holder is bound to a
        // different position.
        new DownloadImageTask(holder.modelThumbnailImageView, mImageUrlList.get(position));
    }

    @Override
    public int getItemCount() {
        return mImageUrlList.size();
    }

    /**
     * Per instance, so setting it replaces the listener only for holders of this adapter.
     */
    private MyClickListener itemClickListener;

    public void setOnItemClickListener(MyClickListener clickListener) {
        this.itemClickListener = clickListener;
    }
}
