/*
 * Static terms-of-use help page (menu row 0) that SupportActivity swaps into its container, in the same
 * way as the Support5 and Support6 pages: it only inflates fragment_support1.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.R;

public class Support1Fragment extends Fragment {

    public Support1Fragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support1, container, false);
    }
}
