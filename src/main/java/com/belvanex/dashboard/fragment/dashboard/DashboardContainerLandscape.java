/*
 * Hosts a landscape dashboard whose child fragments come from its layout, and clears the monitor,
 * status bar and info panes whenever the printer list fragment reports a printer change.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.R;
import com.belvanex.service.discovery.result.XyzPrinter;

public class DashboardContainerLandscape extends Fragment {


    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.container_dashboard_landscape, container, false);

        // Fragment Call Action
        initFragment();


        return mView;
    }

    private void initFragment() {

        // The panes are looked up by id in the child fragment manager, so they must be present in
        // container_dashboard_landscape, and the list fragment must be there too or setting its
        // listener fails.
        final PrinterMonitorFragment printerMonitorFragment = (PrinterMonitorFragment) getChildFragmentManager().findFragmentById(R.id.fragment_printer_monitor);
        final PrinterStatusBarFragment printerStatusFragment = (PrinterStatusBarFragment) getChildFragmentManager().findFragmentById(R.id.fragment_printer_status_bar);
        final PrinterInfoFragment printerInfoFragment = (PrinterInfoFragment) getChildFragmentManager().findFragmentById(R.id.fragment_printer_info);


        PrinterListFragment printerListFragment = (PrinterListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_printer_list);


        // The printer passed to onChange is not used here; each pane is only cleared, in monitor,
        // status, info order.
        printerListFragment.setChangePrinterListener(new PrinterListFragment.OnChangePrinterListener() {
            @Override
            public void onChange(XyzPrinter currentPrinter) {

                printerMonitorFragment.resetView(); // Reset UI View
                printerStatusFragment.resetView();  // Reset UI View
                printerInfoFragment.resetView();    // Reset UI View
            }
        });
    }


    /**
     * Defers to the base Fragment; no result is handled here.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

}
