/*
 * Hosts the maintenance list in landscape. The list is declared in the layout, and the tasks
 * chosen from it are opened into the container_maintain_landscape view.
 */
package com.belvanex.dashboard.fragment.maintenance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.BaseTransFragment;

public class MaintainContainerLandscape extends BaseTransFragment {
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.container_maintain_landscape, container, false);
        // The list is taken from the inflated layout, not created here. Passing false makes it
        // open tasks with defaultTransFragment. If the layout lacks the fragment, the cast yields
        // null and the next call throws.
        MaintainListFragment maintainListFragment = (MaintainListFragment)
                getChildFragmentManager().findFragmentById(R.id.fragment_maintain_list_landscape);
        maintainListFragment.setTransContainer(R.id.container_maintain_landscape, false);
        return mView;
    }
}
