/*
 * Wraps one PrinterDiscoverer and one PrinterExecutor behind a single facade. Discovery calls go
 * to the discoverer, while the query loop and every printer operation go to the executor. Most
 * operations build a Task on the executor's TCP client and queue it with addTask. Results reach
 * the caller only through the listeners passed in or registered, never as return values. A lazily
 * created shared instance comes from getInstance, and destroy shuts both collaborators down and
 * drops it so the next getInstance builds fresh ones.
 */
package com.belvanex;

import android.support.annotation.IntRange;
import android.util.Log;

import com.belvanex.service.discovery.PrinterDiscoverer;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.PrinterExecutor;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnProgressListener;
import com.belvanex.service.listener.OnQueryListener;
import com.belvanex.service.listener.OnReceiveListener;
import com.belvanex.service.task.APDeviceModeTask;
import com.belvanex.service.task.BuzzerTask;
import com.belvanex.service.task.CalibrateTask;
import com.belvanex.service.task.CleanNozzleTask;
import com.belvanex.service.task.HomingTask;
import com.belvanex.service.task.JogModeTask;
import com.belvanex.service.task.LoadFilamentTask;
import com.belvanex.service.task.NonReceiveCommandTask;
import com.belvanex.service.task.QueryWifi;
import com.belvanex.service.task.SendToPrintTask;
import com.belvanex.service.task.SensorTask;
import com.belvanex.service.task.Task;
import com.belvanex.service.task.UnloadFilamentTask;
import com.belvanex.service.task.ZOffsetTask;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Main entry of XYZ Wifi Cloud Service Library.
 * <p>
 * First, find the printer with {@link PrinterDiscoverer}.
 * see {@link #startDiscovery()}, {@link #stopDiscovery()},
 * {@link #setOnDiscoveryListener(PrinterDiscoverer.OnDiscoveryListener)},
 * {@link #setOnDiscoveryPrinterByIPListener(PrinterDiscoverer.OnDiscoveryPrinterByIPListener)},
 * {@link #startDiscoveryByIP(String)}
 * after use {@link PrinterDiscoverer}, you should call {@link #connectPrinter(XyzPrinter)}
 * to set the printer to work with.
 * <p>
 * Second, query the printer state through {@link PrinterExecutor}.
 * see {@link #startQuery()}, {@link #stopQuery()}, {@link #setOnQueryListener(OnQueryListener)}
 * <p>
 * Third, begin execute the PrinterCommand
 * see {@link #sendToPrint(File, OnProgressListener)},
 * {@link #pausePrintV3()}, {@link #resumePrintV3()}, {@link #stopPrintV3()},
 * {@link #getWifiList(OnReceiveListener)}, {@link #loadFilament(OnReceiveListener)},
 * {@link #unloadFilament(OnReceiveListener)}, {@link #cleanNozzle(OnReceiveListener)},
 * {@link #calibrate(OnReceiveListener)}, {@link #home(OnReceiveListener)},
 * {@link #jogMove(JogModeTask.Axis, JogModeTask.Direction, int, OnReceiveListener)},
 * {@link #setSensor(SensorTask.AutoLevel, SensorTask.Buzzer)}, {@link #restorePrinter()},
 * {@link #cancelCurrentExecuteTask()}, {@link #setDeviceMode(String, String, int)}
 */
public class BelvaNex {
    /**
     * Log tag used by the cancel and device-mode messages below.
     */
    private final String TAG = BelvaNex.class.getSimpleName();

    /**
     * Set on the first getInstance call and cleared by destroy; the public constructor can still
     * build separate instances that never touch this field.
     */
    private static BelvaNex mInstance;
    private PrinterDiscoverer mPrinterDiscoverer;
    /**
     * The same executor is handed to startDiscoveryByIP, so discovery by IP and command execution
     * share one executor and its TCP client.
     */
    private PrinterExecutor mPrinterExecutor;

    /**
     * Takes its context from XyzApplication.getAppContext() at construction time, so both
     * collaborators exist as soon as the object does.
     */
    public BelvaNex() {
        this.mPrinterDiscoverer = new PrinterDiscoverer(XyzApplication.getAppContext());
        this.mPrinterExecutor = new PrinterExecutor();
    }

    /**
     * Lazily creates the shared instance on first call and returns that same object until destroy
     * clears it.
     */
    public static BelvaNex getInstance() {
        if (mInstance == null) {
            mInstance = new BelvaNex();
        }
        return mInstance;
    }

    /**
     * Stops discovery, then the query loop, then interrupts the running task, and only then
     * forgets the shared instance; a caller still holding this object keeps references to the
     * stopped discoverer and executor.
     */
    public void destroy() {
        stopDiscovery();
        stopQuery();
        cancelCurrentExecuteTask();
        mInstance = null;
    }

    /** Start Discovery XYZ Printer. */
    public void startDiscovery() {
        mPrinterDiscoverer.startDiscovery();
    }

    /** Stop Discovery XYZ Printer. */
    public void stopDiscovery() {
        mPrinterDiscoverer.stopDiscovery();
    }

    public void setOnDiscoveryListener(PrinterDiscoverer.OnDiscoveryListener onDiscoveryListener) {
        mPrinterDiscoverer.setOnDiscoveryListener(onDiscoveryListener);
    }

    public void setOnDiscoveryPrinterByIPListener(PrinterDiscoverer.OnDiscoveryPrinterByIPListener onDiscoveryPrinterByIPListener) {
        mPrinterDiscoverer.setOnDiscoveryPrinterByIPListener(onDiscoveryPrinterByIPListener);
    }

    public void startDiscoveryByIP(String ip) {
        // Unlike startDiscovery, this passes the executor along, so results arrive through the
        // listener set by setOnDiscoveryPrinterByIPListener.
        mPrinterDiscoverer.startDiscoveryByIP(ip, mPrinterExecutor);
    }

    /**
     * After you find the printer that you need,
     * call this function to set it as the printer to work with.
     */
    public void connectPrinter(XyzPrinter xyzPrinter) {
        // Stores the chosen printer in the executor; all later queries and queued tasks go through
        // that same executor.
        mPrinterExecutor.setConnectPrinter(xyzPrinter);
    }

    /**
     * Start looping query to get the latest state
     */
    public void startQuery() {
        mPrinterExecutor.startLoopQueryV3();
    }

    /**
     * Stop looping query.
     */
    public void stopQuery() {
        mPrinterExecutor.stopLoopQueryV3();
    }

    /**
     * Set a callback for each query result, which contains printer's info and states
     *
     * @param onQueryListener information if {@link OnQueryListener}
     */
    public void setOnQueryListener(OnQueryListener onQueryListener) {
        mPrinterExecutor.setOnQueryListener(onQueryListener);
    }

    public void getWifiList(OnReceiveListener<String> onReceiveListener) {
        // Each operation fetches the TCP client at call time, so a task is bound to whatever
        // client the executor holds when it is queued.
        mPrinterExecutor.addTask(new QueryWifi(mPrinterExecutor.getTcpClient(), onReceiveListener));
    }

    public void sendToPrint(File file, OnProgressListener onProgressListener) {
        mPrinterExecutor.addTask(new SendToPrintTask(mPrinterExecutor.getTcpClient(), file, onProgressListener));
    }

    public void pausePrintV3() {
        // Pause, resume, stop and restore use NonReceiveCommandTask with no listener, so the
        // caller gets no reply callback for them.
        mPrinterExecutor.addTask(new NonReceiveCommandTask(mPrinterExecutor.getTcpClient(), PrinterCommand.PRINT_PAUSE.toString()));
    }

    public void resumePrintV3() {
        mPrinterExecutor.addTask(new NonReceiveCommandTask(mPrinterExecutor.getTcpClient(), PrinterCommand.PRINT_RESUME.toString()));
    }

    public void stopPrintV3() {
        mPrinterExecutor.addTask(new NonReceiveCommandTask(mPrinterExecutor.getTcpClient(), PrinterCommand.PRINT_STOP.toString()));
    }

    public void loadFilament(OnReceiveListener<QueryResult> onReceiveListener) {
        mPrinterExecutor.addTask(new LoadFilamentTask(mPrinterExecutor.getTcpClient(), onReceiveListener));
    }

    public void loadRetryFilament(OnReceiveListener<QueryResult> onReceiveListener) {
        // Same as loadFilament except for the extra true argument to LoadFilamentTask.
        mPrinterExecutor.addTask(new LoadFilamentTask(mPrinterExecutor.getTcpClient(), onReceiveListener, true));
    }

    public void unloadFilament(OnReceiveListener<QueryResult> onReceiveListener) {
        mPrinterExecutor.addTask(new UnloadFilamentTask(mPrinterExecutor.getTcpClient(), onReceiveListener));
    }

    public void cleanNozzle(OnReceiveListener<QueryResult> onReceiveListener) {
        mPrinterExecutor.addTask(new CleanNozzleTask(mPrinterExecutor.getTcpClient(), onReceiveListener));
    }

    public void calibrate(OnReceiveListener<QueryResult> onReceiveListener) {
        mPrinterExecutor.addTask(new CalibrateTask(mPrinterExecutor.getTcpClient(), onReceiveListener));
    }

    public void home(OnReceiveListener<QueryResult> onReceiveListener) {
        mPrinterExecutor.addTask(new HomingTask(mPrinterExecutor.getTcpClient(), onReceiveListener));
    }

    public void jogMove(@NotNull JogModeTask.Axis axis, @NotNull JogModeTask.Direction direction, @IntRange(from = 1, to = 150) int axisValue,
                        OnReceiveListener<QueryResult> onReceiveListener) {
        // The axis and direction strings fill the first two format slots and axisValue the third,
        // in that order; @IntRange(1..150) is only a lint hint, so values outside it reach the
        // format unchanged.
        String command = String.format(PrinterCommand.JOG_MODE_SET.toString(), axis.toString(), direction.toString(), axisValue);
        mPrinterExecutor.addTask(new JogModeTask(mPrinterExecutor.getTcpClient(), onReceiveListener, command));
    }

    public void getZOffset(OnReceiveListener<String> onReceiveListener) {
        // Get, up and down pass a ZOffsetTask.Command, while setZOffset below passes the numeric
        // offset instead.
        mPrinterExecutor.addTask(new ZOffsetTask(mPrinterExecutor.getTcpClient(), onReceiveListener, ZOffsetTask.Command.GET));
    }

    public void setZOffset(OnReceiveListener<String> onReceiveListener, int offsetValue) {
        mPrinterExecutor.addTask(new ZOffsetTask(mPrinterExecutor.getTcpClient(), onReceiveListener, offsetValue));
    }

    public void zOffsetUp(OnReceiveListener<String> onReceiveListener) {
        mPrinterExecutor.addTask(new ZOffsetTask(mPrinterExecutor.getTcpClient(), onReceiveListener, ZOffsetTask.Command.UP));
    }

    public void zOffsetDown(OnReceiveListener<String> onReceiveListener) {
        mPrinterExecutor.addTask(new ZOffsetTask(mPrinterExecutor.getTcpClient(), onReceiveListener, ZOffsetTask.Command.DOWN));
    }

    public void setSensor(SensorTask.AutoLevel autoLevel, SensorTask.Buzzer buzzer) {
        // Nothing is queued only when both settings are null; if just one is null, the task is
        // still queued with the other.
        if (autoLevel == null && buzzer == null) {
            return;
        }

        mPrinterExecutor.addTask(new SensorTask(mPrinterExecutor.getTcpClient(), autoLevel, buzzer));
    }

    /** Restore factory default. */
    public void restorePrinter() {
        mPrinterExecutor.addTask(new NonReceiveCommandTask(mPrinterExecutor.getTcpClient(), PrinterCommand.RESTORE_DEFAULT.toString()));
    }

    /**
     * Use this function which will cancel current execute task.
     */
    public void cancelCurrentExecuteTask() {
        // With no running task this returns quietly, without logging or touching the executor.
        if (mPrinterExecutor.getCurrentExecuteTask() == null) {
            return;
        }

        Log.e(TAG, "Cancel Task : ==> " + mPrinterExecutor.getCurrentExecuteTask().getTaskTag().toString());

        // Only the task currently running is interrupted; nothing here removes tasks waiting in
        // the executor.
        mPrinterExecutor.getCurrentExecuteTask().interrupt();
    }

    public void setDeviceMode(String ssid, String password, int wifiChannel) {
        // The running task is only logged here, not cancelled, so the device-mode task is queued
        // behind it.
        Task currentTask = mPrinterExecutor.getCurrentExecuteTask();
        if (currentTask != null) {
            Log.e(TAG, "Task setDeviceMode : ==> " + currentTask.getTaskTag().toString());
        }

        try {
            // The query loop is stopped before the AP device-mode task is queued and is not
            // restarted here; the caller must call startQuery again if querying should resume. Any
            // exception from either call is logged and swallowed, so the caller is not told of a
            // failure.
            this.stopQuery();
            mPrinterExecutor.addTask(new APDeviceModeTask(mPrinterExecutor.getTcpClient(), ssid, password, wifiChannel));
        } catch (Exception e) {
            Log.e(TAG, "setDeviceMode: e: " + e.toString());
        }
    }

    public void setBuzzer(BuzzerTask.Buzzer buzzer) {
        // A null buzzer setting is ignored and nothing is queued.
        if (buzzer == null) {
            return;
        }
        mPrinterExecutor.addTask(new BuzzerTask(mPrinterExecutor.getTcpClient(), buzzer));
    }

    public Task getCurrentExecuteTask() {
        // Returns null when no task is running, the same case cancelCurrentExecuteTask checks for.
        return mPrinterExecutor.getCurrentExecuteTask();
    }
}
