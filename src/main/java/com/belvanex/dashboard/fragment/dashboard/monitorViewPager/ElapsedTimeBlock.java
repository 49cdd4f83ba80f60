/*
 * Displays the elapsed time of the current print task in one TextView, rewritten whenever a query
 * result arrives through onReceive. The begin, finish and error callbacks do nothing.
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

public class ElapsedTimeBlock extends BaseQueryFragment {
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.block_elapsed_time, container, false);
        return mView;
    }

    @Override
    public void onReceive(QueryResult result) {
        // A null result returns early and leaves the previous text on screen.
        if (result == null) {
            return;
        }
        // The placeholder stays if reading the time throws a NullPointerException.
        String timeText = "--h:--m";
        try{
            int totalUsedTime = result.getTaskElapsedTime();
            // The value is split as minutes: 135 gives 2 hours and 15 minutes, shown as 2h:15m.
            // Minutes are not zero-padded, so 62 shows 1h:2m.
            int hours = totalUsedTime / 60;
            int minutes = totalUsedTime % 60;
            timeText = hours + "h:" + minutes + "m";
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        TextView timeInfo = (TextView) mView.findViewById(R.id.elapsedTimeText);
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
