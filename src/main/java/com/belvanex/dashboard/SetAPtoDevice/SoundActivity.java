/*
 * Screen that stops printer discovery on creation and asks the shared printer object for a Wi-Fi
 * list, only logging the begin, error and finish callbacks. Retry sends the buzzer an ON command.
 * Yes closes this screen and opens SelectWifiActivity. Cancel, the back key and the toolbar up
 * arrow all go through onBackPressed, which shows a confirm dialog whose leave button is the only
 * path that closes the screen without moving on.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnQueryListener;
import com.belvanex.service.listener.OnReceiveListener;
import com.belvanex.service.task.BuzzerTask;

public class SoundActivity extends AppCompatActivity implements OnQueryListener {

    private BelvaNex mBelvaNex;
    private Button mButtonRetry;
    private Button mButtonYES;
    /**
     * Last buzzer state sent to the printer; it stays null until Retry is first pressed.
     */
    BuzzerTask.Buzzer buzzer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);

        initView();
        // The click listeners built in initView read mBelvaNex only when clicked, and no click
        // can arrive before onCreate returns, so assigning it after initView works.
        mBelvaNex = PrinterController.getInstance().getBelvaNex();
        // Discovery is stopped before the Wi-Fi list request is issued.
        mBelvaNex.stopDiscovery();
        mBelvaNex.getWifiList(new OnReceiveListener<String>() {
            @Override
            public void onBegin() {
                Log.d("Sound","start");

            }

            @Override
            public void onReceive(String s) {


            }

            @Override
            public void onError(Exception e) {
                Log.d("Sound","Error");

            }

            @Override
            public void onFinish() {
                Log.d("Sound","onFinish");
            }
        });

    }

    private void initView() {
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed so it gets the same confirm dialog instead of
                // finishing at once.
                onBackPressed();
            }
        });

        mButtonRetry = (Button) findViewById(R.id.button_Retry);
        mButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each press sends ON again; nothing in this screen ever sends another buzzer
                // state.
                buzzer = BuzzerTask.Buzzer.ON;
                mBelvaNex.setBuzzer(buzzer);
            }
        });

        mButtonYES = (Button) findViewById(R.id.button_yes);
        mButtonYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish runs before startActivity, so this screen leaves the back stack and back
                // from SelectWifiActivity does not return here.
                finish();
                startActivity(new Intent(getApplication(), SelectWifiActivity.class));
            }
        });
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onReceive(QueryResult object) {

        // Logs the result text of each query result delivered to this listener.
        Log.d("Sound",object.getResult());
    }


    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up navigation as handled, so the dialog in onBackPressed is the
        // only effect.
        onBackPressed();

        return true;
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so the back key alone never closes the activity.
        XyzDialogBuilder xyzDialogBuilder = new XyzDialogBuilder(SoundActivity.this);
        xyzDialogBuilder.buildCConfirmDialogTitle(getString(R.string.looking_for_device_dialog_Title),
                getString(R.string.looking_for_device_dialog_context),
                getString(R.string.leave_text),
                getString(R.string.continue_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leave closes this screen.
                        finish();

                    }
                }, new DialogInterface.OnClickListener() {
                    // Continue adds nothing of its own, so the user stays on this screen.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
}
