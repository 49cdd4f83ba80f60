/*
 * Inflates the container_select_printer layout and keeps its root view in mView; it has no other
 * behaviour.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.R;

public class SelectPrinterPortrait extends Fragment {

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.container_select_printer, container, false);
        return mView;
    }
}
