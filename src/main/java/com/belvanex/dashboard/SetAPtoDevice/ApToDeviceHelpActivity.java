/*
 * Shows the help layout for moving a printer onto a network, under a cancel toolbar titled with
 * the help string and built by BaseToolBarActivity's initCancelToolBar.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;

public class ApToDeviceHelpActivity extends BaseToolBarActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_to_device_help);
        toolbar = initCancelToolBar(getString(R.string.title_help));
    }
}
