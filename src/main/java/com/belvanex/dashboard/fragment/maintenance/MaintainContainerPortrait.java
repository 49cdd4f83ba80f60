/*
 * Hosts the maintenance list in portrait, where the list and the task screens it opens share one
 * container.
 */
package com.belvanex.dashboard.fragment.maintenance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.BaseTransFragment;

public class MaintainContainerPortrait extends BaseTransFragment {
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.container_maintain_portrait, container, false);
        // A new list is built on each onCreateView and placed in the portrait container. Its true
        // flag makes later task choices use moveTransFragment into that same container.
        MaintainListFragment maintainListFragment = new MaintainListFragment();
        maintainListFragment.setTransContainer(R.id.container_maintain_portrait, true);
        defaultTransFragment(R.id.container_maintain_portrait, maintainListFragment,
                maintainListFragment.getClass().getName(), false);
        return mView;
    }
}
