/*
 * Finds printers in two ways: a repeating background loop that broadcasts a UDP marker through
 * UdpClient and collects the replies, and a one-off TCP query of a single address through a
 * QueryTask on the executor's TCP client. Each broadcast round resets the printer list and IP set,
 * posts onStart, then blocks in startBroadcast while replies arrive through the receive listener.
 * When the broadcast returns, it posts onFinish and sleeps before the next round. Broadcast
 * callbacks go through mHandler, so they run on the thread that built this object. isStopBroadcast
 * is shared between the caller and the loop thread, and stopDiscovery sets it.
 */
package com.belvanex.service.discovery;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exector.PrinterExecutor;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.PrinterType;
import com.belvanex.service.listener.OnQueryListener;
import com.belvanex.service.task.QueryTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PrinterDiscoverer {
    private final String TAG = "PrinterDiscoverer";
    private static final String UDP_BROADCAST_MARKER = "XYZPRINTER";
    private static final int UDP_BROADCAST_PORT = 18500;
    /**
     * Pause in milliseconds between rounds, so a round with no replies takes about 5 s of receive
     * timeout plus 3 s here.
     */
    private static int LOOP_PADDING_TIME = 3000;

    private Handler mHandler;
    private Thread mDiscoveryXyzPrinterThread, mDiscoveryXyzPrinterByIPThread;
    /**
     * Starts true, so nothing loops until startDiscovery clears it.
     */
    private volatile boolean isStopBroadcast = true; //record running state
    /**
     * IPs already accepted in the current round, used to drop repeated replies from the same
     * printer.
     */
    private List<String> mExistedPrinterIPs;
    private List<XyzPrinter> mXyzPrinterList;
    private UdpClient mUdpClient;
    private OnDiscoveryListener mOnDiscoveryListener;
    private PrinterExecutor mPrinterExecutor;
    private OnDiscoveryPrinterByIPListener mOnDiscoveryPrinterByIPListener;
    private QueryTask mCurrentExecuteTask;

    public interface OnDiscoveryListener {
        void onStart();

        void onReceive(List<XyzPrinter> printerList);

        void onFinish();
    }

    public interface OnDiscoveryPrinterByIPListener {
        void onStart();

        void onReceive(XyzPrinter printer);
    }

    /**
     * new Handler() binds to the current thread's Looper, so this must be built on a thread that
     * has one. The no-op default listener means the loop never needs a null check.
     */
    public PrinterDiscoverer(Context context) {
        mUdpClient = new UdpClient(context);
        mHandler = new Handler();
        mOnDiscoveryListener = new OnDiscoveryListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onReceive(List<XyzPrinter> printerList) {
            }

            @Override
            public void onFinish() {
            }
        };
    }

    public void setOnDiscoveryListener(OnDiscoveryListener onDiscoveryListener) {
        // A null listener is ignored and the previous one is kept, unlike the by-IP setter, which
        // clears it.
        if (onDiscoveryListener == null) return;
        this.mOnDiscoveryListener = onDiscoveryListener;
    }

    public void startDiscovery() {
        Log.i(TAG, "==> START Scheduled Discovery printer");
        // The flag is cleared before the alive check, so calling start while the old thread is
        // still sleeping keeps that thread looping instead of letting it exit.
        isStopBroadcast = false;
        if (mDiscoveryXyzPrinterThread != null && mDiscoveryXyzPrinterThread.isAlive()) {
            Log.w(TAG, "==> The discovery thread is alive, do not start running again!!!");
            return;
        }
        doInBackground();
    }

    public void stopDiscovery() {
        Log.i(TAG, "==> STOP Scheduled Discovery printer");
        isStopBroadcast = true;
        // Only ends the current receive loop, so the thread still posts onFinish and sleeps up to
        // 3 s before it sees the flag and exits.
        mUdpClient.stopBroadcast();
    }

    private void doInBackground() {
        mDiscoveryXyzPrinterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isStopBroadcast) {
                    // Fresh lists each round, so a printer that stopped replying is gone from the
                    // next round's results.
                    mXyzPrinterList = new ArrayList<XyzPrinter>();
                    mExistedPrinterIPs = new ArrayList<String>();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnDiscoveryListener.onStart();
                        }
                    });

                    // Runs on the loop thread, inside startBroadcast, once for each reply
                    // datagram.
                    mUdpClient.setOnReceivePacketListener(new UdpClient.OnReceiveListener() {
                        @Override
                        public void onReceive(String message) {
                            XyzPrinter printer = new XyzPrinter();
                            sortAndAddPrinter(printer.parse(message));

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mOnDiscoveryListener.onReceive(mXyzPrinterList);
                                }
                            });
                        }
                    });

                    try {
                        // Blocks until 5 s pass with no reply or stopBroadcast is called. An
                        // IOException is only printed, and onFinish is still posted.
                        mUdpClient.startBroadcast(UDP_BROADCAST_PORT, UDP_BROADCAST_MARKER);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnDiscoveryListener.onFinish();
                        }
                    });

                    try {
                        Thread.sleep(LOOP_PADDING_TIME);
                    } catch (InterruptedException e) {
                        // An interrupt does not end the thread; the loop only exits when it
                        // re-checks isStopBroadcast.
                        continue;
                    }
                }
            }
        });
        mDiscoveryXyzPrinterThread.start();
    }

    /**
     * Drops a printer whose ip is already listed, then re-sorts the whole list by printerName
     * ignoring case, e.g. "beta", "Alpha" becomes "Alpha", "beta".
     */
    private void sortAndAddPrinter(XyzPrinter xyzPrinter) {
        if (mExistedPrinterIPs.indexOf(xyzPrinter.ip) != -1) return;
        mExistedPrinterIPs.add(xyzPrinter.ip);

        mXyzPrinterList.add(xyzPrinter);

        Collections.sort(mXyzPrinterList, new Comparator<XyzPrinter>() {
            public int compare(final XyzPrinter object1, final XyzPrinter object2) {
                return object1.printerName.compareToIgnoreCase(object2.printerName);
            }
        });
    }

// printer IP mode
    public void setOnDiscoveryPrinterByIPListener(OnDiscoveryPrinterByIPListener onDiscoveryPrinterByIPListener) {
        // Clearing to null makes every later by-IP callback skip through its null check.
        if (onDiscoveryPrinterByIPListener == null) {
            mOnDiscoveryPrinterByIPListener = null;
            return;
        }
        this.mOnDiscoveryPrinterByIPListener = onDiscoveryPrinterByIPListener;
    }

    public void startDiscoveryByIP(String printerIp, PrinterExecutor printerExecutor) {
        Log.i(TAG, "==> START Scheduled Discovery printer by ip");
        if (mDiscoveryXyzPrinterByIPThread != null && mDiscoveryXyzPrinterByIPThread.isAlive()) {
            Log.w(TAG, "==> The discovery printer by ip thread is alive, do not start running again!!!");
            return;
        }
        mPrinterExecutor = printerExecutor;

        // Called directly on the caller's thread, not posted through mHandler.
        if (mOnDiscoveryPrinterByIPListener != null) mOnDiscoveryPrinterByIPListener.onStart();

        doInBackgroundFindPrinterByIP(printerIp);
    }


    private void doInBackgroundFindPrinterByIP(final String printerip) {
        mDiscoveryXyzPrinterByIPThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The executor must point at the target IP before its TCP client is handed to the
                // query.
                mPrinterExecutor.setConnectPrinterByIP(printerip);
                mCurrentExecuteTask = new QueryTask(mPrinterExecutor.getTcpClient(), new OnQueryListener() {
                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void onReceive(QueryResult result) {
                        final XyzPrinter xyzPrinter = new XyzPrinter();
                        // A missing or empty serial number gives an "not ok" result on port 9100.
                        // It is delivered on the query's thread, not posted.
                        if (result.getSerialNumber() == null || result.getSerialNumber().isEmpty()) {
                            xyzPrinter.ack = "not ok";
                            xyzPrinter.ip = printerip;
                            xyzPrinter.port = 9100;

                            if (mOnDiscoveryPrinterByIPListener != null)
                                mOnDiscoveryPrinterByIPListener.onReceive(xyzPrinter);
                            return;
                        }
                        // The first five characters of the serial number must be a key of
                        // PrinterType.MODELS; otherwise the printer is reported as "not ok".
                        if (!PrinterType.MODELS.containsKey(result.getSerialNumber().substring(0, 5))) {
                            // not support printer type
                            xyzPrinter.ack = "not ok";
                            xyzPrinter.ip = printerip;
                            xyzPrinter.port = 9100;

                            if (mOnDiscoveryPrinterByIPListener != null)
                                mOnDiscoveryPrinterByIPListener.onReceive(xyzPrinter);
                            return;
                        }

                        xyzPrinter.ack = "ok";
                        xyzPrinter.printerName = result.getPrinterName();
                        xyzPrinter.ip = printerip;
                        xyzPrinter.port = 9100;
                        xyzPrinter.serialNumber = result.getSerialNumber();
                        xyzPrinter.printerType = PrinterType.getPrinterTypeFromSerialNumber(result.getSerialNumber());
                        // A blank or missing name falls back to the printer type string.
                        if (xyzPrinter.printerName == null || xyzPrinter.printerName.trim().isEmpty())
                            xyzPrinter.printerName = xyzPrinter.printerType;

                        // Only the success result is posted to the handler thread; the failure
                        // paths call the listener directly.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnDiscoveryPrinterByIPListener != null)
                                    mOnDiscoveryPrinterByIPListener.onReceive(xyzPrinter);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        XyzPrinter errorPrinter = new XyzPrinter();
                        errorPrinter.ack = "not ok";
                        errorPrinter.ip = printerip;
                        errorPrinter.port = 9100;

                        if (mOnDiscoveryPrinterByIPListener != null)
                            mOnDiscoveryPrinterByIPListener.onReceive(errorPrinter);
                        return;
                    }

                    @Override
                    public void onFinish() {
                        // This also sets isStopBroadcast and stops the UDP broadcast, so finishing
                        // an IP query ends a running broadcast discovery too.
                        stopDiscovery();
                    }
                });
                mCurrentExecuteTask.execute();
            }
        });

        mDiscoveryXyzPrinterByIPThread.start();
    }
}
