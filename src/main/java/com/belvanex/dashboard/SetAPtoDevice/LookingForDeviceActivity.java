/*
 * Searches for printers in access point mode: asks for the location permission that Wi-Fi scan
 * results need, starts a scan, shows the connecting animation for SEARCH_TIME ms and then opens
 * SearchApResultActivity, which lists what the scan found. Back asks before leaving the setup.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.dashboard.util.PermissionUtil;
import com.belvanex.service.wifi.WifiSetting;

public class LookingForDeviceActivity extends BaseToolBarActivity {

    /**
     * Fixed wait of 5 s between starting the scan and opening SearchApResultActivity; the timer
     * does not wait for the scan to finish, so the result screen opens after this delay in every
     * case.
     */
    private static final int SEARCH_TIME = 5000;
    /**
     * Matched in onRequestPermissionsResult; a result with any other request code only goes to
     * super.
     */
    private static final int REQUEST_FOR_PERMISSION = 300;
    private final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Created while the activity is built on the main thread, so mShowResult runs on the UI
     * thread. It is also what onDestroy uses to cancel a result still pending.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mShowResult = new Runnable() {
        @Override
        public void run() {
            // Finishing before starting the next screen keeps this searching screen off the back
            // stack, so Back from the results does not return to a finished search.
            finish();
            startActivity(new Intent(LookingForDeviceActivity.this, SearchApResultActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_looking_for_device);
        initCancelToolBar(getString(R.string.ap_looking_title));
        // replace rather than add, so the container holds a single animation fragment even when
        // onCreate runs again after the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.framelayout_wifi_move, new MoveConnectingFragment(), "MoveConnectFragment").commit();
        // If any permission is missing, the search waits for the user's answer and starts in
        // onRequestPermissionsResult; otherwise it starts at once.
        if (PermissionUtil.shouldAsk(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_FOR_PERMISSION);
        } else {
            startSearch();
        }
    }

    /**
     * Without the permission the scan finds nothing, and the result screen says so.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not looked at, so the scan and its timer start once the dialog closes,
        // whether the permission was granted, denied or the request interrupted.
        if (requestCode == REQUEST_FOR_PERMISSION) {
            startSearch();
        }
    }

    private void startSearch() {
        // A fresh WifiSetting on the application context, so the scan request is not tied to this
        // activity.
        new WifiSetting(getApplicationContext()).wifiRescan();
        mHandler.postDelayed(mShowResult, SEARCH_TIME);
    }

    @Override
    public void onBackPressed() {
        // Leave (the first listener) finishes the screen, and onDestroy then cancels the pending
        // result. Continue has an empty listener, so the search and its timer go on.
        new XyzDialogBuilder(this).buildCConfirmDialogTitle(getString(R.string.looking_for_device_dialog_Title),
                getString(R.string.looking_for_device_dialog_context),
                getString(R.string.leave_text),
                getString(R.string.continue_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Without this the posted runnable would still fire after the user left and open
        // SearchApResultActivity on its own.
        mHandler.removeCallbacks(mShowResult);
        super.onDestroy();
    }
}
