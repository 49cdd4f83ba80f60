/*
 * Sends one UDP broadcast datagram carrying a marker to the Wi-Fi subnet's broadcast address, then
 * reads replies on the same socket and hands each one to the registered listener as a string.
 * startBroadcast blocks its caller until mDiscoverStop is set, either by stopBroadcast from
 * another thread or by itself after a receive waits 5 seconds with no reply.
 */
package com.belvanex.service.discovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class UdpClient {

    private static String TAG = "UdpClient";
    private static final int SOCKET_TIMEOUT = 5000;//ms
    private volatile boolean mDiscoverStop = false;
    private Context mContext;
    private UdpClient.OnReceiveListener mOnReceiveListener;

    public UdpClient(Context context) {
        this.mContext = context;
    }

    public void startBroadcast(int port, String marker) throws IOException {
        Log.i(TAG, "==> START to Broadcast!!!");
        // Reset here so a client that was stopped before can broadcast again.
        mDiscoverStop = false;

        DatagramSocket udpSocket = new DatagramSocket();
        try {
        udpSocket.setBroadcast(true);
        udpSocket.setSoTimeout(SOCKET_TIMEOUT);
        InetAddress bCastAddress = getBroadcastAddress();
        DatagramPacket dp = new DatagramPacket(marker.getBytes(), marker.length(), bCastAddress, port);
        udpSocket.send(dp);
        // A reply longer than 1024 bytes is cut off at the buffer size.
        byte[] buf = new byte[1024];
        DatagramPacket receive = new DatagramPacket(buf, buf.length);
        while (!mDiscoverStop) {
            try {
                udpSocket.receive(receive);
                String result = new String(receive.getData(), 0, receive.getLength());
                Log.d(TAG, "[" + bCastAddress.toString() + ":" + String.valueOf(port) + "] ==> " + result.replace("\n", ", "));
                if (mOnReceiveListener != null) mOnReceiveListener.onReceive(result);
            } catch (SocketTimeoutException e) {
                // Each receive waits up to 5 s, so the loop ends 5 s after the last reply.
                stopBroadcast();
            }
        }
        } finally {
            udpSocket.close();
        }
    }

    public void stopBroadcast() {
        if (mDiscoverStop) return;
        Log.i(TAG, "==> Stop to Broadcast!!!");
        mDiscoverStop = true;
    }

    public void setOnReceivePacketListener(OnReceiveListener onReceiveListener) {
        this.mOnReceiveListener = onReceiveListener;
    }

    public interface OnReceiveListener {
        void onReceive(String result);
    }

    private InetAddress getBroadcastAddress() throws IOException {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm.getDhcpInfo();

        int bCastAsInt = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((bCastAsInt >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }
}
