/*
 * Toggles a network-error layout in the activity's content view according to the connectivity that
 * NetworkManager reports, and returns whether a connection exists.
 */
package com.belvanex.xyzprinthub.app;

import android.widget.LinearLayout;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.NetworkManager;

public class BaseModelInfo extends BaseToolBarActivity {
    protected LinearLayout noWifiLayout;

    protected boolean checkNetworkState() {
        NetworkManager networkManager = new NetworkManager(this);
        boolean isConnected = networkManager.isConnected();
        if(isConnected == false)
            enableNetworkErrorLayout(true);
        else
            enableNetworkErrorLayout(false);

        return isConnected;
    }

    /**
     * Must run after the content view is set and before checkNetworkState, since
     * enableNetworkErrorLayout dereferences the field assigned here.
     */
    protected void noWifi(){
        noWifiLayout = (LinearLayout) findViewById(R.id.networkError);
    }

    protected void enableNetworkErrorLayout(boolean enable) {
        if (enable) {
            noWifiLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            noWifiLayout.setVisibility(LinearLayout.GONE);
        }
    }
}
