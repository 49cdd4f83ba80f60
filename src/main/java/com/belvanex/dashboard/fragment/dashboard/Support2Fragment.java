/*
 * Static "cannot find my printer" help page (menu row 1) that SupportActivity swaps into its container, in the same
 * way as the Support5 and Support6 pages: it only inflates fragment_support2.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.R;

public class Support2Fragment extends Fragment {

    public Support2Fragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support2, container, false);
    }
}
