/*
 * Last screen of the printer Wi-Fi setup: the printer saved by ApToDeviceActivity is on the home
 * network. It tells the printer list that the setup is done (broadcast
 * "android.intent.action.DEVICE" with "Connecting" = "APFinish"); Done closes it.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;

public class ConnectedSuccessActivity extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_success);
        initToolBar(getString(R.string.ap_intro_title));

        TextView text = (TextView) findViewById(R.id.textContent);
        text.setText(getString(R.string.ap_success_content, PrinterController.getXyzPrinter().printerName));

        Intent intent = new Intent("android.intent.action.DEVICE").putExtra("Connecting", "APFinish");
        getApplicationContext().sendBroadcast(intent);

        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
