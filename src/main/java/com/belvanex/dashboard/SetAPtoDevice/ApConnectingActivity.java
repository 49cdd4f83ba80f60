/*
 * Joins the printer's own access point named by the "ssid" extra, then repeatedly runs printer
 * discovery until a printer answers. The first printer found is saved, connected and queried, and
 * its Wi-Fi list is fetched, parsed and saved before SoundActivity opens. A Timer re-registers a
 * fresh discovery listener on every tick, while the runTime field counts rounds across those
 * listeners. After four empty rounds it broadcasts a failure and opens ConnectErrorActivity with
 * this activity's tag as the Title extra. The isShowingDialog flag holds off a found printer while
 * the leave dialog is open, and the static active flag lets onPause finish the activity once the
 * Wi-Fi list has been handled.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvanex.BelvaNex;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.service.discovery.PrinterDiscoverer;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnQueryListener;
import com.belvanex.service.listener.OnReceiveListener;
import com.belvanex.service.wifi.WifiSetting;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ApConnectingActivity extends AppCompatActivity {
    private BelvaNex mBelvaNex;
    private FragmentTransaction fragmentTransaction;
    private WifiSetting mWifisetting;
    private String ssid;
    /**
     * True only while the leave dialog from onBackPressed is open; discovery results are ignored
     * until "continue" clears it.
     */
    private Boolean isShowingDialog = false;
    private static String TAG = "ApConnectingActivity";
    private String Tag = "ApConnectingActivity";
    /**
     * Static, so it is shared by every instance and keeps its value after this activity finishes;
     * onCreate clears it, it is set once the Wi-Fi list arrives and read in onPause.
     */
    static boolean active;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    final Handler ErrorPageHandler = new Handler();

    /**
     * Counts discovery rounds started, across every listener the timer installs; onFinish gives up
     * when it reaches 4.
     */
    private int runTime = 0;

    private boolean wifiListRequested = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_connecting);
        // The BelvaNex instance comes from the PrinterController singleton, so discovery and
        // query state are shared with the other activities in this flow.
        mBelvaNex = PrinterController.getInstance().getBelvaNex();
        MoveConnectingFragment moveConnectingFragment = new MoveConnectingFragment();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.framelayout_wifi_move, moveConnectingFragment, "MoveConnectFragment");
        fragmentTransaction.commit();
        mWifisetting = new WifiSetting(this.getApplicationContext());
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed, so it shows the same confirm dialog as the
                // back key.
                onBackPressed();
            }
        });
        active = false;
        startAPConnect();
    }


    private void startAPConnect() {
        // The target network comes only from the "ssid" extra; connectToAP is given an empty
        // password string.
        ssid = getIntent().getStringExtra("ssid");


        int netID = mWifisetting.connectToAP(ssid, "");
        // Both branches make the same two calls, so the returned network id does not change what
        // happens next.
        if (netID == -1) {
            mWifisetting.connectToKnownWifi(ssid);

            mBelvaNex.startDiscovery();
        } else {
            mWifisetting.connectToKnownWifi(ssid);

            mBelvaNex.startDiscovery();
        }
        // The first run comes after 5000 ms and later runs every 10000 ms on the Timer's own
        // thread; each run replaces the discovery listener, while runTime keeps counting across
        // them.
        checkConnectedTimer.schedule(
                new TimerTask() {
                    public void run() {

                        Log.d(TAG, "start  discovery");

                        mBelvaNex.setOnDiscoveryListener(new PrinterDiscoverer.OnDiscoveryListener() {
                            @Override
                            public void onStart() {
                                // Incremented once per discovery round, so a round's onFinish can
                                // tell how many rounds have run.
                                runTime++;
                            }

                            @Override
                            public void onReceive(List<XyzPrinter> list) {
                                // Only the first printer in the list is used; an empty list, or a
                                // list that arrives while the dialog is open, is skipped and
                                // discovery goes on.
                                if (list.size() > 0 && !isShowingDialog) {
                                    // Saved before connecting, so PrinterController already holds
                                    // this printer if anything later throws.
                                    PrinterController.saveXyzPrinter(list.get(0));
                                    Log.d("AP_xyzprinter ", list.get(0).printerName + list.get(0).ip + list.get(0).printerType);
                                    // Any exception from stopping, connecting or cancelling is
                                    // swallowed; if one is thrown before cancel, the timer keeps
                                    // scheduling discovery.
                                    try {
                                        mBelvaNex.stopDiscovery();
                                        connectPrinter(list.get(0));
                                        // Cancelling stops further ticks, so no new listener
                                        // replaces the one that found the printer.
                                        checkConnectedTimer.cancel();
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {
                                Log.d("checkOpen","running"+ String.valueOf(runTime));
                                // The check is exact equality and runs in onFinish, so the give-up
                                // path fires when the round ending now is the fourth one counted
                                // by onStart.
                                if(runTime == 4) {
                                    checkConnectedTimer.cancel();
                                    finish();
                                    mBelvaNex.stopDiscovery();
                                    // An ACTION_MAIN broadcast whose "some_msg" extra reports the
                                    // failed join; it goes out before the error screen starts.
                                    Intent apError = new Intent(Intent.ACTION_MAIN)
                                            .putExtra("some_msg", "APmode_AP_connect_fail");
                                    getApplicationContext().sendBroadcast(apError);
                                    Intent intent=new Intent(ApConnectingActivity.this.getApplicationContext(), ConnectErrorActivity.class);
                                    Bundle bundle=new Bundle();
                                    // The Title is TAG, "ApConnectingActivity", and
                                    // ConnectErrorActivity compares it with that literal to choose
                                    // the access-point error image and text.
                                    bundle.putString("Title",ApConnectingActivity.this.TAG);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }, 5000, 10000);
    }



    private void connectPrinter(final XyzPrinter mPrinter){
        // The query starts 1500 ms after connectPrinter, so the connection has that much time to
        // form before it is polled.
        mBelvaNex.connectPrinter(mPrinter);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "start  connect printer");
                mBelvaNex.startQuery();
                mBelvaNex.setOnQueryListener(new OnQueryListener() {
                    @Override
                    public void onBegin() {
                        Log.d(Tag, "onBegin");
                    }

                    @Override
                    public void onReceive(QueryResult queryResult) {
                        Log.d(Tag, "onReceive");
                        // The first non-null query result starts the getWifiList request; later
                        // or null results do nothing.
                        if(queryResult != null && !wifiListRequested) {
                                wifiListRequested = true;
                                mBelvaNex.getWifiList(new OnReceiveListener<String>() {
                                    @Override
                                    public void onBegin() {

                                    }

                                    @Override
                                    public void onReceive(String result) {
                                        // Removes any pending samRun posts on ErrorPageHandler
                                        // before moving on.
                                        ErrorPageHandler.removeCallbacks(samRun);
                                        // Keeps only the text after the last "W:" marker; for
                                        // example "OK W:[{...}]" becomes "[{...}]". If there is no
                                        // marker, lastIndexOf gives -1, and the +2 starts the
                                        // substring at index 1.
                                        String fixedresult =  result.substring(result.lastIndexOf("W:")+2,result.length());
                                        // A TypeToken carries the full generic type
                                        // List<Map<String, String>>, which Gson needs because
                                        // erasure hides it at runtime.
                                        Type type = new TypeToken<List<Map<String, String>>>() {}.getType();
                                        List<Map<String, String>> list = new Gson().fromJson(fixedresult, type);
                                        // The parsed networks are stored in PrinterController for
                                        // the next screens to read.
                                        PrinterController.saveWifiList(list);
                                        Log.d("My App", "get");
                                        Log.d("checkOpen","ap close");
                                        // Set before SoundActivity starts, so the onPause that
                                        // follows cancels the timer and finishes this activity.
                                        active = true;
                                        Intent intent = new Intent(getApplication(),SoundActivity.class);
                                        startActivity(intent);

                                    }

                                    @Override
                                    public void onError(Exception result) {
                                        Intent intent=new Intent(ApConnectingActivity.this.getApplicationContext(), ConnectErrorActivity.class);
                                        Bundle bundle=new Bundle();
                                        bundle.putString("Title",ApConnectingActivity.this.TAG);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onFinish() {
                                        // The query is stopped whenever the Wi-Fi list request
                                        // finishes, whether or not it succeeded.
                                        mBelvaNex.stopQuery();
                                    }
                                });
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d(Tag, "onError");
                        mBelvaNex.stopQuery();
                    }

                    @Override
                    public void onFinish() {
                        Log.d(Tag, "onFinish");

                    }
                });
            }
        }, 1500);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(active){
            // Only after the Wi-Fi list has been handled; any other pause leaves the timer and
            // discovery running.
            checkConnectedTimer.cancel();
            finish();
        }
    }

    /**
     * Created once with the activity; after cancel() a java.util.Timer cannot schedule new tasks.
     */
    final Timer checkConnectedTimer = new Timer();

    Runnable samRun;

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; the dialog's buttons
        // decide what happens.
        isShowingDialog = true;
        XyzDialogBuilder xyzDialogBuilder = new XyzDialogBuilder(this);
        xyzDialogBuilder.buildCConfirmDialogTitle(getString(R.string.looking_for_device_dialog_Title),
                getString(R.string.looking_for_device_dialog_context),
                getString(R.string.leave_text),
                getString(R.string.continue_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leave stops the timer and discovery, finishes the activity and removes
                        // pending samRun posts.
                        checkConnectedTimer.cancel();
                        mBelvaNex.stopDiscovery();
                        ApConnectingActivity.this.finish();
                        ErrorPageHandler.removeCallbacks(samRun);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continue clears the flag, so the next discovery result is acted on
                        // again.
                        isShowingDialog = false;
                    }
                })
                .show();
    }



}
