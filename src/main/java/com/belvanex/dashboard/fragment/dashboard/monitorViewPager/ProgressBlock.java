/*
 * Displays the print task's completion percentage in one TextView, rewritten on every query result
 * that onReceive gets. The other query callbacks are empty.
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

public class ProgressBlock extends BaseQueryFragment {

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.block_printing_progress, container, false);
        return mView;
    }

    @Override
    public void onReceive(QueryResult result) {
        // A null result leaves the previous percentage on screen.
        if (result == null) {
            return;
        }
        // If reading the percentage throws a NullPointerException, the text falls back to 0%.
        // Otherwise the value is printed as it is, so 42 shows 42%.
        String progressText = "0%";
        try {
            progressText = result.getTaskPercentage() + "%";
        } catch (NullPointerException e){
            e.printStackTrace();
        }

        TextView progressInfo = (TextView) mView.findViewById(R.id.printProgressText);
        progressInfo.setText(progressText);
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
