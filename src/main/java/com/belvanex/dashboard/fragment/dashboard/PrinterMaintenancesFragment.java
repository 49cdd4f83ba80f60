/*
 * The dashboard's maintenance tab: inflates the maintenance layout and opens the maintenance
 * screen (MaintenanceActivity, request 11 like the printer card, so home reloads on return); the
 * four query callbacks inherited from BaseQueryFragment are all empty, so query results change
 * nothing here.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.MaintenanceActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.service.exector.result.QueryResult;

public class PrinterMaintenancesFragment extends BaseQueryFragment {
    /**
     * Holds the inflated layout, the same view handed back from onCreateView.
     */
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_printer_maintenances, container, false);
        // Only a view made for a tap on the tab opens the screen; a view restored from saved
        // state does not open it again unasked.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(getActivity(), MaintenanceActivity.class), 11);
        }
        return mView;
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onReceive(QueryResult queryResult) {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onFinish() {

    }
}
