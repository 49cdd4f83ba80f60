/*
 * Embeds a rotating strip of cycle banners in a layout, one per banner group, sorted by
 * bannerOrder and advanced every five seconds. The attribute constructor reads optional size
 * limits, inflates the layout, finds its views and then runs init. init builds the display list
 * and starts the rotation, or collapses the view when there are no banners. A tap reports a view
 * and opens the link of the banner at indexOfBanner. The close button hides the strip and stops
 * the handler. onMeasure caps the space the view accepts from its parent.
 */
package com.belvanex.xyzprinthub.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.storage.SoftwareBannerManager;
import com.belvanex.xyzprinthub.unit.FileHelper;
import com.belvanex.xyzprinthub.unit.LocaleHelper;
import com.belvanex.xyzprinthub.webapi.json.banner.SoftwareBanner;
import com.belvanex.xyzprinthub.webapi.webservice.SoftwareBannerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CycleBannerView extends RelativeLayout {
    private final String TAG = "CycleBanner";
    /**
     * Maximum width in pixels from the BannerView attributes; 0 means no limit is applied in
     * onMeasure.
     */
    final private int mMaxWidth;
    final private int mMaxHeight;
    private ImageButton mImageButtonClose;
    private ImageButton mImageButtonCycleBanner;
    private RelativeLayout mLayout;
    private Handler handler = new Handler();
    private int indexOfBanner = 0;
    private int displaycount = 0;
    private List<SoftwareBanner> mDisplayBanners;
    private Context mContext;

    public CycleBannerView(Context context) {
        // This constructor leaves both maxima at zero and does not inflate the layout or call
        // init, so the view fields stay unset.
        super(context);
        this.mContext = context;
        mMaxWidth = 0;
        mMaxHeight = 0;
    }

    public CycleBannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;

        // BannerView attribute indices: 1 is the maximum width, 0 the maximum height
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.BannerView);
        mMaxWidth = typedArray.getDimensionPixelSize(1, 0);
        mMaxHeight = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.content_cyclebanner, this);

        this.mLayout = (RelativeLayout) findViewById(R.id.cyclebanner);
        mImageButtonClose = (ImageButton) findViewById(R.id.imageButtonClose);
        mImageButtonCycleBanner = (ImageButton) findViewById(R.id.imageButtonCycleBanner);

        mImageButtonClose.setVisibility(View.INVISIBLE);

        // Must come after the findViewById calls, because init attaches listeners to those
        // buttons.
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending rotation when the view leaves its window, so the handler stops
        // redrawing it.
        handler.removeCallbacks(runnable);
    }

    private void readyToClosed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mImageButtonClose.setVisibility(View.VISIBLE);
            }
        }, 10000);
    }

    private void readyToShow() {
        // post defers the visibility change to a later pass of the main loop instead of applying
        // it during construction.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void init() {
        mImageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE keeps the strip's space in the layout. Removing the callback stops
                // rotation, and nothing in this class shows the strip again.
                mLayout.setVisibility(View.INVISIBLE);
                handler.removeCallbacks(runnable);
            }
        });

        mImageButtonCycleBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current index is read at tap time, so the banner reported and opened is the
                // one on screen.
                SoftwareBanner banner = mDisplayBanners.get(indexOfBanner);
                SoftwareBannerService softwareBannerService = new SoftwareBannerService(mContext);
                // The view is reported before the link check, so a banner without a link still
                // counts as viewed.
                softwareBannerService.viewBanner("software", LocaleHelper.getSoftwareBannerWebApiRegion(mContext), banner.imageGroup, null);

                if (banner.imageLink != null) {
                    String url = banner.imageLink.trim();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Ends are trimmed and inner spaces become %20 before parsing, so "a b"
                    // becomes "a%20b".
                    intent.setData(Uri.parse(url.replace(" ", "%20")));
                    mContext.startActivity(intent);
                }
            }
        });

        mDisplayBanners = new ArrayList<SoftwareBanner>();
        SoftwareBannerManager.load(this.getContext());
        List<List<SoftwareBanner>> cycleBannerList = SoftwareBannerManager.getCycleBannerList();

        if ((SoftwareBannerManager.getCycleBannerList() != null) && (SoftwareBannerManager.getCycleBannerList().size() > 0)) {
            Map<Integer, SoftwareBanner> sortSoftwareBanners = new TreeMap<>();
            for (int i = 0; i < cycleBannerList.size(); i++) {
                // The first banner of each group is keyed by bannerOrder; the TreeMap yields them
                // in ascending order, and a duplicate order keeps only the later group's banner.
                SoftwareBanner banner = cycleBannerList.get(i).get(0);
                sortSoftwareBanners.put(banner.bannerOrder, banner);
            }

            for(Map.Entry<Integer, SoftwareBanner> entry: sortSoftwareBanners.entrySet()) {
                mDisplayBanners.add(entry.getValue());
            }

            readyToShow();
            readyToClosed();
            // The first banner is shown at once and the next one after 5000 ms.
            showBanner(FileHelper.getBannerImageFilePath(this.getContext(), TAG, mDisplayBanners.get(indexOfBanner).imageFileUrl), mDisplayBanners.get(indexOfBanner));
            handler.postDelayed(runnable, 5000);

        } else {
            // GONE takes no layout space, so an empty banner list leaves no blank area.
            mLayout.setVisibility(View.GONE);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if ((mDisplayBanners != null) && (mDisplayBanners.size() > 0)) {
                indexOfBanner++;
                if (indexOfBanner >= mDisplayBanners.size()) {
                    // Wraps to the first banner after the last, so three banners cycle 0, 1, 2, 0.
                    indexOfBanner = 0;
                }

                SoftwareBanner banner = mDisplayBanners.get(indexOfBanner);
                String bannerImageFilePath = FileHelper.getBannerImageFilePath(getContext(), TAG, banner.imageFileUrl);
                showBanner(bannerImageFilePath, banner);

                // Reposts itself every 5000 ms while the list is non-empty.
                handler.postDelayed(this, 5000);
            }
        }
    };

    private void showBanner(String filePath, SoftwareBanner banner) {
        Log.d(TAG, "Path: " + filePath);
        Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
        mImageButtonCycleBanner.setImageBitmap(myBitmap);
        // FIT_CENTER scales the whole image to fit inside the button and keeps its aspect ratio.
        mImageButtonCycleBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Rotation starts at index 0 and moves in order, so only the first pass reports each
        // banner's display once. With four banners, the fifth and later showings send nothing.
        if (displaycount >= mDisplayBanners.size()) return;

        displaycount++;
        SoftwareBannerService softwareBannerService = new SoftwareBannerService(mContext);
        softwareBannerService.displayBanner("software", LocaleHelper.getSoftwareBannerWebApiRegion(mContext), banner.imageGroup, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clamp the width to the configured maximum, keeping the measure mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: with a 300 px maximum, an offer of 500 px becomes 300 px in the same mode,
        // while an offer of 200 px is left alone.
        if (mMaxWidth > 0 && mMaxWidth < width) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        // Clamp the height to the configured maximum, keeping the measure mode.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mMaxHeight > 0 && mMaxHeight < height) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
