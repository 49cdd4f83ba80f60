/*
 * The phone's own Wi-Fi, as the printer set-up screens use it: the scan of nearby access points a
 * printer may open, the network the phone is on, and joining a network by name (an open one when
 * the password is empty). Built on Android's WifiManager.
 */
package com.belvanex.service.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiSetting {

    private static final String TAG = "WifiSetting";

    /**
     * Last list read by the caller from getAPListNearby; each entry holds "name" and "ssid".
     */
    public List<HashMap<String, String>> APList;

    private WifiManager mWifiManager;

    public WifiSetting(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean checkWifiEnable() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * Asks for a new scan; its results show up in later getAPListNearby calls.
     */
    public void wifiRescan() {
        mWifiManager.startScan();
    }

    /**
     * Open networks of the last scan, strongest first and each name once. A printer in access
     * point mode opens such a network; networks that need a password are left out.
     */
    public List<HashMap<String, String>> getAPListNearby() {
        List<ScanResult> results = new ArrayList<>();
        // Null before the first scan on some devices.
        if (mWifiManager.getScanResults() != null) {
            results.addAll(mWifiManager.getScanResults());
        }
        Collections.sort(results, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                return b.level - a.level;
            }
        });
        List<HashMap<String, String>> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ScanResult result : results) {
            if (result.SSID == null || result.SSID.isEmpty() || !isOpen(result.capabilities) || !seen.add(result.SSID)) {
                continue;
            }
            HashMap<String, String> ap = new HashMap<>();
            ap.put("name", result.SSID);
            ap.put("ssid", result.SSID);
            list.add(ap);
        }
        return list;
    }

    /**
     * SSID of the network the phone is on, in quotes (for example "\"Home\""), or
     * "<unknown ssid>" when it is on none.
     */
    public String getConnectedWifi() {
        return mWifiManager.getConnectionInfo().getSSID();
    }

    /**
     * Adds the network and switches to it. Returns its network id, or -1 when the network could
     * not be added.
     */
    public int connectToAP(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(ssid);
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = quote(password);
        }
        int netId = mWifiManager.addNetwork(config);
        Log.d(TAG, "connectToAP " + ssid + " -> " + netId);
        if (netId == -1) {
            return -1;
        }
        mWifiManager.disconnect();
        mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
        return netId;
    }

    /**
     * Switches to a network the phone already knows by that name. Returns false when there is none.
     */
    public boolean connectToKnownWifi(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null) {
            return false;
        }
        for (WifiConfiguration config : configs) {
            if (quote(ssid).equals(config.SSID)) {
                mWifiManager.disconnect();
                mWifiManager.enableNetwork(config.networkId, true);
                return mWifiManager.reconnect();
            }
        }
        return false;
    }

    private static boolean isOpen(String capabilities) {
        return capabilities == null || !(capabilities.contains("WEP") || capabilities.contains("PSK")
                || capabilities.contains("EAP") || capabilities.contains("SAE"));
    }

    private static String quote(String s) {
        return "\"" + s + "\"";
    }
}
