/*
 * Error screen for the access-point setup flow. The "Title" extra holds the tag of the activity
 * that failed, and it chooses the image, the message and a status string that is broadcast as
 * "some_msg". Retry starts the search again from LookingForDeviceActivity. Cancel and back both
 * ask for confirmation before the screen closes.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;

public class ConnectErrorActivity extends AppCompatActivity {
    private ImageView mImg;
    private TextView mText;
    private String mTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_error);
        init();

    }

    /**
     * super is not called; only the Leave button closes this screen.
     */
    @Override
    public void onBackPressed() {
        XyzDialogBuilder xyzDialogBuilder = new XyzDialogBuilder(this);
        xyzDialogBuilder.buildCConfirmDialogTitle(getString(R.string.looking_for_device_dialog_Title),
                        getString(R.string.looking_for_device_dialog_context),
                        getString(R.string.leave_text),
                        getString(R.string.continue_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConnectErrorActivity.this.finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    /**
     * Must run after setContentView, because it looks up views in that layout.
     */
    private void init(){
        mImg = (ImageView) findViewById(R.id.imageViewError);
        mText = (TextView) findViewById(R.id.textContent);
        // Title must be present: a null value throws at equals. Any value other than the two tags
        // keeps the layout's default image and text, and nothing is broadcast.
        mTitle = getIntent().getStringExtra("Title");
        if(mTitle.equals("ApToDeviceActivity")) {
            // For the printer-side failure this screen is the only place that broadcasts.
            Intent error = new Intent(Intent.ACTION_MAIN)
                    .putExtra("some_msg", "APmode_printer_error");
            getApplicationContext().sendBroadcast(error);
            // getDrawable(int) on a Context requires API level 21 or higher.
            mImg.setImageDrawable(getDrawable(R.drawable.error_printer));
            mText.setText(R.string.error_printer_connect_content);
        }else if (mTitle.equals("ApConnectingActivity")){
            // For the access-point path ApConnectingActivity has already broadcast its own failure
            // message, so two broadcasts go out for that failure.
            Intent error = new Intent(Intent.ACTION_MAIN).putExtra("some_msg","APmode_network_or_password_fail");
            getApplicationContext().sendBroadcast(error);
            mImg.setImageDrawable(getDrawable(R.drawable.ap_error));
            mText.setText(R.string.error_ap_connect_content);
        }
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does not return to the activity that failed, which has already finished
                // itself; it starts the device search over.
                ConnectErrorActivity.this.finish();
                Intent apDeviceIntent = new Intent(ConnectErrorActivity.this.getApplication(), LookingForDeviceActivity.class);
                startActivity(apDeviceIntent);
            }
        });
    }
}
