/*
 * Runs a request-reply exchange with a printer over a plain TCP socket. connect opens the socket
 * and keeps its streams, send writes one Base64-encoded command ended by a '$' terminator and
 * polls for the reply, and close releases everything. connect must be called before send, because
 * the streams are null until then. send closes the connection itself on timeout or on an I/O
 * failure while polling, so the caller must connect again before sending anything else.
 */
package com.belvanex.xyzprinthub.webapi.socket;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Base64;

public class TcpClientSocket {

    private static final String TAG = "xyz-socket";

    /**
     * Read timeout in milliseconds, which connect applies through setSoTimeout. It limits blocking
     * reads, not the available() polling in send.
     */
    private static final int SOCKET_TIMEOUT = 10000;
    /**
     * Maximum number of polls in send. Because the check is count > TIMEOUT_COUNT, the exception
     * comes after 1501 sleeps of 10 ms, roughly 15 seconds.
     */
    private static final int TIMEOUT_COUNT = 1500;

    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private String mPrinterIP;
    private int mPrintPort;
    private Socket mSocket;
    private String mHost;
    private String mDefaultCharset = "UTF-8";

    public TcpClientSocket(String ip, int port) {
        mPrinterIP = ip;
        mPrintPort = port;

        mHost = ip + ":" + port;
    }

    public void connect() throws IOException, IllegalAccessException {
        mSocket = new Socket(mPrinterIP, mPrintPort);
        mSocket.setSoTimeout(SOCKET_TIMEOUT);

        mOutputStream = mSocket.getOutputStream();
        mInputStream = mSocket.getInputStream();

        Log.d(TAG, "Connected: " + mHost);
    }

    public String send(String cmd) throws Exception {
        String base64Cmd;

        byte[] cmdStrBytes = cmd.getBytes();
        // '$' never appears in Base64 output, so it marks the end of the command without
        // ambiguity.
        byte[] defaultDelimiter = "$".getBytes();

        // java.util.Base64 is available only from API level 26 (O). Older devices use
        // android.util.Base64 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            base64Cmd = Base64.getEncoder().encodeToString(cmdStrBytes);
        } else {
            base64Cmd = android.util.Base64.encodeToString(cmdStrBytes, android.util.Base64.NO_WRAP);
        }

        byte[] bytesToSend = ArrayUtils.concatByteArrays(base64Cmd.getBytes(), defaultDelimiter);

        mOutputStream.write(bytesToSend);

        Log.d(TAG, "[" + mHost + "] Sendx " + bytesToSend);

        // Poll every 10 ms until data arrives or TIMEOUT_COUNT polls have passed
        int count = 0;
        int len;
        try {
            do {
                len = mInputStream.available();
                if(len > 0) {
                    break;
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    close();
                    throw e;
                }

                count ++;

                if(count > TIMEOUT_COUNT ) {
                    close();
                    throw new Exception("server response timeout");
                }
            } while (true);
        } catch (IOException e1) {
            close();
            throw e1;
        }

        // The buffer is sized from the last available() count, which is the number of bytes
        // already received when polling stopped.
        byte[] bytes = new byte[len];
        mInputStream.read(bytes);
        // The reply is decoded as text using mDefaultCharset and is not Base64-decoded here.
        String stringRecv = new String(bytes, Charset.forName(mDefaultCharset));

        Log.d(TAG, "[" + mHost + "] Received: " + stringRecv);

        return stringRecv;
    }

    /**
     * Each resource is closed in its own try block, so a failure on one still lets the others
     * close. The null checks let this run before connect or more than once.
     */
    public void close() {
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (mInputStream != null) {
                mInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "[" + mHost + "] Closed");
    }

}
