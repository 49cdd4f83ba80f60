/*
 * Shows the Wi-Fi networks the connected printer reports and passes the chosen ssid and channel to
 * its listener. onCreateView first fills the list from PrinterController's cached list, then
 * starts a Timer that calls getWifiListFromDevice at once and every 10 seconds. Each reply is
 * parsed on the printer callback and posted with UPDATWIFILIST, so the handler puts it in
 * mWifiList and pushes it into the adapter on the UI thread; onFinish posts UPDATWIFILIST too.
 * Polling stops when an item is picked, in onPause, or through stropWifiList.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvanex.BelvaNex;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.control.wifiListAdapter;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnReceiveListener;
import com.belvanex.service.wifi.WifiSetting;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SelectWirelessFragment extends BaseQueryFragment {


    private View mView;
    private RecyclerView mRecyclesettingwifi;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnItemClickListenr mListener;
    private wifiListAdapter mwifiListAdapter;
    private WifiSetting mWifiSetting;
    private List<Map<String, String>> mWifiList;
    private BelvaNex mBelvaNex;
    private Timer getWifiListTimer;
    private String SerNumber;
    private static final int UPDATWIFILIST = 1;
    /**
     * mWifiList and the adapter are updated only here, on the UI thread. The timer thread and the
     * printer callbacks only post this message, carrying the new list when there is one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATWIFILIST://Show Wi-Fi List
                    if (msg.obj != null) {
                        mWifiList = (List<Map<String, String>>) msg.obj;
                    }
                    mwifiListAdapter.setmData(mWifiList);
                    mwifiListAdapter.notifyDataSetChanged();
                    break;


            }
        }
    };

    public SelectWirelessFragment() {
    }

    /**
     * The returned fragment carries an empty Bundle. onCreate therefore finds arguments, but both
     * keys are absent, so mParam1 and mParam2 end up null.
     */
    public static SelectWirelessFragment newInstance(String param1, String param2) {
        SelectWirelessFragment fragment = new SelectWirelessFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    public void stropWifiList() {

        getWifiListTimer.cancel();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_select_wireless, container, false);
        TextView title = (TextView) mView.findViewById(R.id.textContent);
        XyzPrinter xyzPrinter = PrinterController.getXyzPrinter();
        // Puts the printer's name in place of the "XXXXXXX" token in the header text.
        title.setText(getString(R.string.select_wireless_content).replace("XXXXXXX", xyzPrinter.printerName));
        this.mWifiSetting = new WifiSetting(this.getContext());
        mWifiList = PrinterController.getWifiList();

        Log.d("wifi", "get");
        mBelvaNex = PrinterController.getInstance().getBelvaNex();

        getWifiListTimer = new Timer();

        // Delay 0 and period 10000 ms: the first request goes out immediately, and the next ones
        // go out every 10 seconds on the Timer's own thread.
        getWifiListTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                getWifiListFromDevice();
            }

        }, 0, 10000);


        mwifiListAdapter = new wifiListAdapter(mWifiList);
        mRecyclesettingwifi = (RecyclerView) mView.findViewById(R.id.recyclerview_wifilist);
        mRecyclesettingwifi.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclesettingwifi.setAdapter(mwifiListAdapter);
        mRecyclesettingwifi.addItemDecoration(new DividerItemDecoration(inflater.getContext(), 1));
        mwifiListAdapter.setOnItemClickListenr(new wifiListAdapter.OnItemClickListenr() {

            @Override
            public void onItemClick(int position) {

                // Entries are maps keyed "ssid" and "channel". mListener must have been set by the
                // host before a tap. Polling is cancelled after a pick so the list stops changing
                // under the next step.
                mListener.onItemClick(mWifiList.get(position).get("ssid"), mWifiList.get(position).get("channel"));
                getWifiListTimer.cancel();

            }

        });
        return mView;

    }

    private List<Map<String, String>> getWifiListFromDevice() {
        // Stops any running query and discovery on the shared BelvaNex before asking the
        // printer for its Wi-Fi list.
        mBelvaNex.stopQuery();
        mBelvaNex.stopDiscovery();
        mBelvaNex.getWifiList(new OnReceiveListener<String>() {
            @Override
            public void onReceive(String S) {
                Log.d("Sound", S);
                try {
                    // The JSON follows the last "W:" in the reply. For example,
                    // "...W:[{"ssid":"Home","channel":"6"}]" yields
                    // "[{"ssid":"Home","channel":"6"}]". If "W:" is absent, lastIndexOf gives -1
                    // and the substring starts at index 1.
                    String JS = S.substring(S.lastIndexOf("W:") + 2, S.length());
                    Type typeOfT = new TypeToken<List<Map<String, String>>>() {
                    }.getType();
                    List<Map<String, String>> mm = (List<Map<String, String>>) new Gson().fromJson(JS, typeOfT);
                    Log.d("My App", "get");
                    // A reply that fails to parse is dropped by the empty catch, so mWifiList
                    // keeps its previous contents.
                    mHandler.obtainMessage(UPDATWIFILIST, mm).sendToTarget();


                } catch (Exception e) {

                }
            }

            @Override
            public void onBegin() {

            }

            @Override
            public void onFinish() {
                // Posted even after a failed parse, so the adapter then shows the last
                // successfully parsed list.
                mHandler.sendEmptyMessage(UPDATWIFILIST);
            }

            @Override
            public void onError(Exception e) {
                Log.d("wiless",e.toString());

            }
        });

        // Always null. The list is delivered through mWifiList and the handler instead.
        return null;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling whenever the fragment leaves the foreground. Polling only starts again if
        // onCreateView runs again.
        getWifiListTimer.cancel();
    }


    @Override
    public void onBegin() {

    }

    @Override
    public void onReceive(QueryResult result) {
        // Only the query's serial number is logged; the other BaseQueryFragment callbacks do
        // nothing.
        Log.e("SN", result.getSerialNumber());
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError(Exception ex) {

    }


    public void setOnItemClickListenr(OnItemClickListenr lisenter) {
        this.mListener = lisenter;
    }

    /**
     * The host receives the picked ssid and channel through onItemClick. onFragmentInteraction is
     * fired only by onButtonPressed.
     */
    public interface OnItemClickListenr {
        void onFragmentInteraction(Uri uri);

        void onItemClick(String str, String chanle);

    }
}
