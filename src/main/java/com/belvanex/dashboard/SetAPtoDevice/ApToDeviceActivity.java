/*
 * Moves a printer from its own access point onto the network chosen earlier, taken from the
 * "ssid", "password" and "channel" extras. While the phone is still on the printer's access point,
 * it polls the printer every 15 s for its serial number. After 30 s it stops polling and, if a
 * serial was read, sends the network settings with setDeviceMode. 15 s later it rejoins the chosen
 * network, trying up to six times, then runs discovery and matches the printer by serial number.
 * On the first query reply from that printer it records the printer as connected in
 * PrinterController and opens ConnectedSuccessActivity. Any failed step ends in showErrorPage.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.service.discovery.PrinterDiscoverer;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnQueryListener;
import com.belvanex.service.wifi.WifiSetting;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApToDeviceActivity extends AppCompatActivity {
    private static final String TAG = "ApToDeviceActivity";
    private BelvaNex mBelvaNex;
    private PrinterController mPrinterController;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private WifiSetting mWifisetting;
    private String mChannel;
    private String mPassword;
    private String mSSID;
    /**
     * Filled by the first non-null query reply; it is checked after 30 s and then used to pick the
     * printer out of discovery results.
     */
    private String mPrinterSN;
    private XyzPrinter mPrinter;
    private boolean waitTo30 = true;
    /**
     * Counts onBegin calls from the query after connecting; on exactly the fifth call the error
     * page is shown.
     */
    private  int waitTime =0;
    /**
     * The flow's waits run on this thread's looper, so their pauses don't block the screen;
     * quitting it in onDestroy drops the steps still waiting.
     */
    private final HandlerThread mWaits = new HandlerThread(TAG);
    private Handler mHandler;
    private final Timer getSNTimer = new Timer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_to_device);
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBelvaNex = PrinterController.getInstance().getBelvaNex();
        mPrinterController = PrinterController.getInstance();
        mWifisetting = new WifiSetting(this.getApplicationContext());
        Intent intent = getIntent();
        mSSID = intent.getStringExtra("ssid");
        mPassword = intent.getStringExtra("password");
        // The channel is later parsed with Integer.valueOf, so this extra must be a decimal number
        // string; a null or non-numeric value throws there.
        mChannel = intent.getStringExtra("channel");
        new Thread(new Runnable() {

            @Override
            public void run() {
                wifiMoveFragment wifiMoveFragment = new wifiMoveFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout_wifi_move, wifiMoveFragment, "WifiMoveFragment");
                fragmentTransaction.commit();
            }
        }).start();
        // Querying starts immediately; the timer below only attaches the listener that reads the
        // serial.
        mBelvaNex.startQuery();
        // Runs at once and then every 15000 ms, installing a new listener each time, until a
        // non-null reply cancels the timer.
        getSNTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mBelvaNex.setOnQueryListener(new OnQueryListener() {
                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onReceive(QueryResult queryResult) {
                        if(queryResult != null) {
                            // The serial read while the phone is still on the printer's access
                            // point; it is the only link to the same printer once both are on the
                            // new network.
                            mPrinterSN = queryResult.getSerialNumber();
                            Log.d("XXX", mPrinterSN);
                            getSNTimer.cancel();
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        },0,15000);
        // Runs 30000 ms later on mWaits, off the main thread. It stops querying and the current
        // task, then waits another 5000 ms before checking the serial.
        mWaits.start();
        mHandler = new Handler(mWaits.getLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBelvaNex.stopQuery();
                mBelvaNex.cancelCurrentExecuteTask();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isFinishing()) {
                    return;
                }
                // Without a serial the printer could not be recognised later, so the flow ends
                // here and setDeviceMode is never sent.
                if (mPrinterSN == null || mPrinterSN.isEmpty())
                {
                    showErrorPage();
                }
                else {
                    Log.d("ApToDeviceActivity", "do setDeviceMode");
                    // Sends the chosen network's SSID, password and numeric channel to the
                    // printer.
                    mBelvaNex.setDeviceMode(mSSID, mPassword, Integer.valueOf(mChannel));
                    Log.d("ApToDeviceActivity", "done setDeviceMode");
                    // Waits 15000 ms after setDeviceMode before checking which network the phone
                    // is on.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int time = 0;
                            String nowSSID =  mWifisetting.getConnectedWifi();
                            // Drops the first and last characters, for example "\"Home\"" becomes
                            // "Home" and "<unknown ssid>" becomes "unknown ssid".
                            nowSSID = nowSSID.substring(1,nowSSID.length()-1);
                            Log.d("ApToDeviceActivity","choice SSID: "+mSSID+" now SSID : "+nowSSID);
                            // The loop runs until the trimmed SSID equals the chosen one; a blank
                            // value or "unknown ssid" also keeps it going.
                            while (nowSSID == null || nowSSID.trim().isEmpty() ||  nowSSID.trim().equals("unknown ssid")||!nowSSID.equals(mSSID)) {
                                try {
                                    // Tries to join with the password first and falls back to the
                                    // saved network configuration when connectToAP returns -1.
                                    int netID = mWifisetting.connectToAP(mSSID, mPassword);
                                    if (netID == -1) {
                                        mWifisetting.connectToKnownWifi(mSSID);
                                    }
                                    Thread.sleep(5000);
                                    if (isFinishing()) {
                                        return;
                                    }
                                    nowSSID =  mWifisetting.getConnectedWifi();
                                    nowSSID = nowSSID.substring(1,nowSSID.length()-1);
                                    Log.d("ApToDeviceActivity","get time from now wifi ssid :"+String.valueOf(time));
                                    time++;
                                    // time is incremented after each attempt, so the sixth attempt
                                    // takes it from 5 to 6, which breaks the loop. Forcing nowSSID
                                    // to "" makes the check below fail and show the error page.
                                    if(time > 5) {
                                        nowSSID = "";
                                        break;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Discovery starts only when the phone is confirmed to be on the
                            // chosen network.
                            if(nowSSID.equals(mSSID)) {
                                startConnectPrinter();
                            }else {
                                showErrorPage();
                            }
                        }
                    }, 15000);
                }
            }
        }, 30000);
    }

    void startConnectPrinter(){
        // Waits 8000 ms on the network before starting discovery.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            mBelvaNex.startDiscovery();
            mBelvaNex.setOnDiscoveryListener(new PrinterDiscoverer.OnDiscoveryListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onReceive(List<XyzPrinter> list) {
                    for (XyzPrinter xyzPrinter : list) {
                        Log.d("SerNumber","choice:"+mPrinterSN+"  current:"+xyzPrinter.serialNumber);
                        // Without a stored serial no printer can be matched, so the rest of the
                        // list is skipped.
                        if(mPrinterSN == null){
                            break;
                        }
                        // The stored serial is trimmed before the comparison, so surrounding
                        // whitespace in the queried value does not block a match.
                        if (xyzPrinter.serialNumber.equals(mPrinterSN.trim())) {
                            mPrinter = xyzPrinter;
                            mBelvaNex.stopDiscovery();
                            // Stops discovery, connects, and begins querying 1500 ms later.
                            mBelvaNex.connectPrinter(mPrinter);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mBelvaNex.startQuery();
                                    mBelvaNex.setOnQueryListener(new OnQueryListener() {
                                        @Override
                                        public void onBegin() {
                                            Log.d(TAG, "Done onBegin  wait 30: "+String.valueOf(waitTo30));
                                            // Shows the error page on the fifth query start; later
                                            // starts do not show it again.
                                            waitTime++;
                                            if(waitTime == 5)
                                            {
                                                ApToDeviceActivity.this.showErrorPage();
                                            }
                                        }

                                        @Override
                                        public void onReceive(QueryResult queryResult) {
                                            Log.d(TAG, "Done queryResult  wait 30: "+String.valueOf(waitTo30));
                                            if(queryResult != null) {
                                                // Removes any earlier entry with the same serial, so
                                                // the saved list holds one entry per printer. The
                                                // break right after remove leaves the for-each loop,
                                                // which would otherwise throw
                                                // ConcurrentModificationException.
                                                List<XyzPrinter> mPrinterList = PrinterController.getXyzXyzPrinterList();
                                                for (XyzPrinter xyzPrinter2 : mPrinterList) {
                                                    if (xyzPrinter2.serialNumber.equals(mPrinter.serialNumber)) {
                                                        mPrinterList.remove(xyzPrinter2);
                                                        break;
                                                    }
                                                }
                                                // The printer is marked connected before it is added
                                                // to the list and saved.
                                                mPrinter.conntcted = true;
                                                mPrinterList.add(mPrinter);
                                                PrinterController.saveXyzPrinterList(mPrinterList);
                                                PrinterController.saveXyzPrinter(mPrinter);
                                                mBelvaNex.stopQuery();
                                                Log.d(TAG, "Done wait 30: "+String.valueOf(waitTo30));
                                                // This activity finishes before
                                                // ConnectedSuccessActivity is started with request
                                                // code 21.
                                                ApToDeviceActivity.this.finish();
                                                Intent intent2 = new Intent(getApplication(),ConnectedSuccessActivity.class);
                                                startActivityForResult(intent2,21);

                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            Log.d(TAG, "Done Error new 30: "+String.valueOf(waitTo30));
                                        }

                                        @Override
                                        public void onFinish() {
                                            Log.d(TAG, "Done wait new 30: "+String.valueOf(waitTo30));
                                        }


                                    });
                                }
                            }, 1500);
                        }

                    }

                }

                @Override
                public void onFinish() {

                }
            });
            }
        }, 8000);
    }

    /**
     * super is not called; Leave finishes the activity, while Continue only closes the dialog and
     * the timers and handlers keep going.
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
                                ApToDeviceActivity.this.finish();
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
     * Leaving drops the steps still waiting, and stops the serial polling and the query that the
     * 30 s step would have stopped.
     */
    @Override
    protected void onDestroy() {
        getSNTimer.cancel();
        mBelvaNex.stopQuery();
        mWaits.quit();
        super.onDestroy();
    }

    /**
     * Finishes this activity and opens the error screen.
     */
    private void showErrorPage(){
        ApToDeviceActivity.this.finish();
        Intent intent=new Intent(ApToDeviceActivity.this.getApplicationContext(),ConnectErrorActivity.class);
        Bundle bundle=new Bundle();
        // Title is TAG, "ApToDeviceActivity", which ConnectErrorActivity matches to show the
        // printer error.
        bundle.putString("Title",ApToDeviceActivity.this.TAG);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
