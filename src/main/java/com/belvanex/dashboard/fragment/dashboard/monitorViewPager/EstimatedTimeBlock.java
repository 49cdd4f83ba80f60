/*
 * Displays the estimated time of the current print task in one TextView, rewritten on each query
 * result received through onReceive. The begin, finish and error callbacks do nothing.
 */
package com.belvanex.dashboard.fragment.dashboard.monitorViewPager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.service.exector.result.QueryResult;

public class EstimatedTimeBlock extends BaseQueryFragment {

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.block_estimated_time, container, false);
        return mView;
    }

    @Override
    public void onReceive(QueryResult result) {
        // A null result returns early and leaves the previous text on screen.
        if (result == null) {
            return;
        }
        String timeText = "--h:--m";
        try{
            // Only values up to 100000 that are not 0 are formatted. A value of 0, or anything
            // larger, shows the --h:--m placeholder, which also replaces text from an earlier
            // result.
            if (result.getTaskEstimatedTime() <= 100000 && result.getTaskEstimatedTime() != 0) {
                int totalEstimatedTime = result.getTaskEstimatedTime();
                // The value is treated as minutes, so 250 gives 4h:10m.
                int hours = totalEstimatedTime / 60;
                int minutes = totalEstimatedTime % 60;
                timeText = hours + "h:" + minutes + "m";
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        TextView timeInfo = (TextView) mView.findViewById(R.id.estimatedTimeText);
        timeInfo.setText(timeText);
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError(Exception e) {

    }
}
