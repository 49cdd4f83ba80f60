/*
 * First screen of the printer Wi-Fi setup: tells the user to switch the printer to access point
 * mode, reports the start of the setup as "APmode_setup_start", and Next opens
 * LookingForDeviceActivity.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;

public class IntroAPActivity extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_ap);
        initCancelToolBar(getString(R.string.ap_intro_title));

        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("some_msg", "APmode_setup_start");
        getApplicationContext().sendBroadcast(intent);

        findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(IntroAPActivity.this, LookingForDeviceActivity.class));
            }
        });
    }
}
