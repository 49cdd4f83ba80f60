/*
 * Feeds a ViewPager one page per image URL. Each page is inflated from the preview layout, and its
 * ImageView and URL are passed to a DownloadImageTask. The page view itself is returned as the
 * page key. destroyItem removes that same view, and isViewFromObject matches by identity, so the
 * key and the view are always the same object.
 */
package com.belvanex.xyzprinthub.app.modelDetail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.download.DownloadImageTask;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailPreviewAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Never null after construction: a null list passed in is replaced by an empty one, so
     * getCount returns 0 instead of failing.
     */
    private List<String> mImageUrlList = null;
    private LayoutInflater mLayoutInflater;

    public ThumbnailPreviewAdapter(Context context, List<String> imageUrlList) {
        mContext = context;

        if (imageUrlList != null) {
            mImageUrlList = imageUrlList;
        } else {
            mImageUrlList = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return mImageUrlList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.model_preview, null);
        ImageView modelImage = (ImageView) view.findViewById(R.id.imgPreview);
        // The task is constructed with the view and the URL at this position and is not stored by
        // the adapter.
        new DownloadImageTask(modelImage, mImageUrlList.get(position));
        ((ViewPager) container).addView(view, 0);
        // Returning the view as the key lets isViewFromObject compare with == and lets destroyItem
        // cast the key back to View.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
