/*
 * Shows cover banners in a modal dialog, one per banner group, ordered by bannerOrder and rotated
 * every five seconds on a main-thread handler. For the first five seconds the dialog cannot be
 * cancelled and the close button stays hidden while a text counts down; after that both become
 * available. Tapping the image reports a view for the current banner's group and opens that
 * banner's link. indexOfBanner is shared by the rotation runnable and the click listener, so a tap
 * always acts on the banner on screen. displaycount limits display reports to one pass through the
 * list.
 */
package com.belvanex.xyzprinthub.control;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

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

public class CoverBannerDialogFragment extends DialogFragment {

    private final String TAG = "CoverBanner";
    private ImageButton mImageButtonClose;
    private ImageButton mImageButtonCoverBanner;
    private TextView mTextView;
    private Handler handler = new Handler();
    private Handler handlerCountdown = new Handler();
    /**
     * Position in mDisplayCoverBanners of the banner on screen; only the rotation runnable
     * advances it.
     */
    private int indexOfBanner = 0;
    /**
     * Count of display reports sent so far; it stops growing once it equals the list size.
     */
    private int displaycount = 0;
    private List<SoftwareBanner> mDisplayCoverBanners;
    /**
     * Seconds left before the dialog can be closed; the countdown in readyToClosed decrements it
     * once per second.
     */
    private int countdown = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_cover_banner, container);
        mImageButtonClose = (ImageButton) view.findViewById(R.id.imageButtonClose);
        mImageButtonCoverBanner = (ImageButton) view.findViewById(R.id.imageButtonCoverBanner);
        mImageButtonClose.setVisibility(View.INVISIBLE);
        mTextView = (TextView) view.findViewById(R.id.textViewCountdown);

        view.findViewById(R.id.imageButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mImageButtonCoverBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftwareBanner banner = mDisplayCoverBanners.get(indexOfBanner);
                SoftwareBannerService softwareBannerService = new SoftwareBannerService(getActivity());

                // The view is reported on every tap and before the link check, so a banner without
                // a link is still counted.
                softwareBannerService.viewBanner("software", LocaleHelper.getSoftwareBannerWebApiRegion(getActivity()), banner.imageGroup, null);
                
                if (banner.imageLink != null) {
                    String url = banner.imageLink.trim();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Surrounding whitespace is trimmed and inner spaces become %20 before
                    // parsing, so "a b" becomes "a%20b".
                    intent.setData(Uri.parse(url.replace(" ", "%20")));
                    startActivity(intent);
                }
            }
        });

        mDisplayCoverBanners = new ArrayList<SoftwareBanner>();
        SoftwareBannerManager.load(getContext());
        List<List<SoftwareBanner>> coverBannerList = SoftwareBannerManager.getCoverBannerList();

        if ((SoftwareBannerManager.getCoverBannerList() != null) && (SoftwareBannerManager.getCoverBannerList().size() > 0)) {
            Map<Integer, SoftwareBanner> sortSoftwareBanners = new TreeMap<>();
            for (int i = 0; i < coverBannerList.size(); i++) {
                // Only the first banner of each group is used. TreeMap keys are ascending, so
                // orders 3, 1, 2 display as 1, 2, 3. A later group with the same bannerOrder
                // replaces the earlier one.
                SoftwareBanner banner = coverBannerList.get(i).get(0);
                sortSoftwareBanners.put(banner.bannerOrder, banner);
            }

            for(Map.Entry<Integer, SoftwareBanner> entry: sortSoftwareBanners.entrySet()) {
                mDisplayCoverBanners.add(entry.getValue());
            }

            // The first banner appears at once and the runnable switches to the next one after
            // 5000 ms. With no groups nothing is shown and no rotation starts.
            showBanner(FileHelper.getBannerImageFilePath(getContext(), TAG, mDisplayCoverBanners.get(indexOfBanner).imageFileUrl), mDisplayCoverBanners.get(indexOfBanner));
            handler.postDelayed(runnable, 5000);
        }

        // Back presses and outside touches are ignored until readyToClosed turns cancelling back
        // on.
        setCancelable(false);

        readyToClosed();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the rotation so the runnable no longer reposts itself once the fragment is
        // destroyed.
        handler.removeCallbacks(runnable);
    }

    private void readyToClosed() {
        // This fires at 5000 ms, the same moment the countdown below reaches zero.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mImageButtonClose.setVisibility(View.VISIBLE);
                setCancelable(true);
            }
        }, 5000);

        handlerCountdown.postDelayed(new Runnable() {
            @Override
            public void run() {
            // Trace: at 1 s it drops to 4 and shows "4s", then "3s", "2s", "1s". At 5 s it drops
            // to 0 and the text is hidden.
            countdown--;
            mTextView.setText(countdown + "s");

            if (countdown>0){
                handlerCountdown.postDelayed(this, 1000);
            }
            else {
                mTextView.setVisibility(View.INVISIBLE);
            }
            }
        }, 1000);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if ((mDisplayCoverBanners != null) && (mDisplayCoverBanners.size() > 0)) {
                indexOfBanner++;
                // Wraps around, so three banners cycle through indexes 0, 1, 2, 0, and so on.
                if (indexOfBanner >= mDisplayCoverBanners.size()) {
                    indexOfBanner = 0;
                }

                SoftwareBanner banner = mDisplayCoverBanners.get(indexOfBanner);
                String bannerImageFilePath = FileHelper.getBannerImageFilePath(getContext(), TAG, banner.imageFileUrl);
                showBanner(bannerImageFilePath, banner);

                // Reposts itself every 5000 ms. An empty list skips the repost and ends the cycle.
                handler.postDelayed(this, 5000);
            }
        }
    };

    private void showBanner(String filePath, SoftwareBanner banner) {
        Log.d(TAG, "Path: " + filePath);
        Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
        mImageButtonCoverBanner.setImageBitmap(myBitmap);

        // Rotation visits banners in order from index 0, so the first N showings cover each banner
        // once. With three banners, showings one to three are reported and later ones are not.
        if (displaycount >= mDisplayCoverBanners.size()) return;
        displaycount++;
        SoftwareBannerService softwareBannerService = new SoftwareBannerService(getActivity());
        softwareBannerService.displayBanner("software", LocaleHelper.getSoftwareBannerWebApiRegion(getActivity()), banner.imageGroup, null);
    }
}
