/*
 * Shows carousel images full-screen in a swipeable pager, starting at the image the user tapped.
 * The URL list and start position come from the intent extras that ModelInfoActivity sets; the
 * close icon finishes the activity.
 */
package com.belvanex.xyzprinthub.app.modelDetail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.BaseModelInfo;

import java.util.List;

/**
 * Display image that previewed from click events when browser it to the much bigger size.
 */
public class ThumbnailPreview extends BaseModelInfo{
    private ViewPager mViewPager;
    private List<String> imageUrlList;
    private int mPosition;
    private ImageView mCloseThumbnail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thumbnail_preview);
        noWifi();
        mCloseThumbnail = (ImageView) findViewById(R.id.imageView_close_thumbnail);
        mViewPager = (ViewPager) findViewById(R.id.viewPager_thumnail);
        // If no position is passed, the preview starts at the first image.
        mPosition = getIntent().getIntExtra("thumbnail_position",0);
        imageUrlList = getIntent().getStringArrayListExtra("thumbnail_url");
        ThumbnailPreviewAdapter adapter = new ThumbnailPreviewAdapter(this,imageUrlList);
        mViewPager.setAdapter(adapter);
        // Jumps to the tapped image once the adapter is set, because the pager needs its pages
        // before it can select one.
        mViewPager.setCurrentItem(mPosition);
        mCloseThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
