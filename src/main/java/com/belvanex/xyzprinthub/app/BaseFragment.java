/*
 * Gives fragments a shared way to show or hide a network-error layout according to the
 * connectivity that NetworkManager reports. noWifi must be called with the fragment's root view
 * before any check runs, because enableNetworkErrorLayout uses the layout field that noWifi
 * assigns.
 */
package com.belvanex.xyzprinthub.app;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.NetworkManager;

public class BaseFragment extends Fragment {

    protected LinearLayout noWifiLayout;

    protected boolean checkNetworkState() {
        NetworkManager networkManager = new NetworkManager(getActivity().getApplicationContext());
        boolean isConnected = networkManager.isConnected();
        if(isConnected == false)
            enableNetworkErrorLayout(true);
        else
            enableNetworkErrorLayout(false);

        return isConnected;
    }

    protected void noWifi(View view){
        noWifiLayout = (LinearLayout) view.findViewById(R.id.networkError);
    }

    protected void enableNetworkErrorLayout(boolean enable) {
        if (enable) {
            noWifiLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            noWifiLayout.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Always shows the error layout and returns true, without asking any server.
     */
    protected boolean checkServerState() {
        enableNetworkErrorLayout(true);
        return true;
    }
}
