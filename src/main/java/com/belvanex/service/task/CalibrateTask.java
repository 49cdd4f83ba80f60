/*
 * Runs a calibration session. doInWork first queries the printer and throws unless it reports
 * state 9511. It then loops: each cycle sends the Command last stored, resets it to NONE, forwards
 * a fresh QueryResult and sleeps five seconds. Only interrupt ends the loop, after which a release
 * command is sent. execute posts begin, error and finish through getHandler().
 */
package com.belvanex.service.task;

import com.belvanex.service.exception.BusyException;
import com.belvanex.service.exception.UnknownException;
import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.TcpClient;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnReceiveListener;
import java.util.concurrent.CountDownLatch;

public class CalibrateTask extends Task<Integer, Void> {

    public enum Command {
        NONE,
        NEW,
        DETECTOR_OK,
        CANCEL,
        RELEASE;
    }

    private static final long INTERVAL_TIME = 5000;
    public static final TaskTag tag = TaskTag.CALIBRATE_TASK;
    private OnReceiveListener<QueryResult> mOnReceiveListener;
    private TcpClient mTcpClient;

    /**
     * Starts as NEW so the first cycle sends CALIBRATE_NEW; resetting to NONE when it is taken makes
     * each command go out once.
     */
    private Command mCommand;

    private Exception mException;
    private volatile boolean mIsCanceled = false;

    public CalibrateTask(TcpClient client, OnReceiveListener<QueryResult> l) {
        super(client, tag);
        mTcpClient = client;
        mOnReceiveListener = l;

        mCommand = Command.NEW;
    }

    /**
     * Read at the top of the next cycle, up to INTERVAL_TIME later; a second call before then
     * replaces an unsent command.
     */
    public synchronized void setCommand(Command command) {
        mCommand = command;
    }

    private synchronized Command takeCommand() {
        Command command = mCommand;
        mCommand = Command.NONE;
        return command;
    }

    /**
     * Failures from doInWork, including the busy precheck, reach the listener via onError, and the
     * finally block posts onFinish in every case.
     */
    @Override
    public void execute() {
        try {
            onStart();
            doInWork();
        } catch (Exception exception) {
            onError(exception);
        } finally {
            onFinish();
        }
    }

    private void onStart() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mOnReceiveListener.onBegin();
            }
        });
    }

    @Override
    public Void doInWork() throws Exception {
        //check printer state
        final CountDownLatch preCheckDone = new CountDownLatch(1);
        new QueryTask(mTcpClient, new OnReceiveListener<QueryResult>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onReceive(QueryResult queryResult) {
                if(queryResult == null){
                    mException = new UnknownException(tag, "Cannot receive the printer");
                }else if(queryResult.getPrinterState() != 9511){
                    mException = new BusyException(getTaskTag(), "Printer is busy!");
                }
            }

            @Override
            public void onError(Exception e) {
              mException = e;
            }

            @Override
            public void onFinish() {
                preCheckDone.countDown();
            }
        }).execute();
        // mException is checked only after the query's posted callbacks have run; onFinish comes
        // last.
        preCheckDone.await();

        if(mException != null){
            throw mException;
        }
            // Being a do-while, one full cycle runs even if interrupt came first.
            do {
                switch (takeCommand()) {
                    case NEW: {
                        new NonReceiveCommandTask(mTcpClient, PrinterCommand.CALIBRATE_NEW.toString()).execute();
                        break;
                    }
                    // CANCEL sends release then cancel but does not leave the loop.
                    case CANCEL: {
                        new NonReceiveCommandTask(mTcpClient, PrinterCommand.CALIBRATE_RELEASE.toString()).execute();
                        new NonReceiveCommandTask(mTcpClient, PrinterCommand.CALIBRATE_CANCEL.toString()).execute();
                        break;
                    }
                    case DETECTOR_OK: {
                        new NonReceiveCommandTask(mTcpClient, PrinterCommand.CALIBRATE_DETECTOR_OK.toString()).execute();
                        break;
                    }
                    case RELEASE: {
                        new NonReceiveCommandTask(mTcpClient, PrinterCommand.CALIBRATE_RELEASE.toString()).execute();
                        break;
                    }
                }

                new QueryTask(mTcpClient, new OnReceiveListener<QueryResult>() {
                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void onReceive(QueryResult queryResult) {
                        // Delivered directly on the working thread, not posted through
                        // getHandler() like the other callbacks.
                        if(mOnReceiveListener != null) {
                            mOnReceiveListener.onReceive(queryResult);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        mOnReceiveListener.onError(e);
                    }

                    @Override
                    public void onFinish() {

                    }
                }).execute();


                // Interrupt is noticed only after this sleep, so stopping can lag up to five
                // seconds.
                sleep(INTERVAL_TIME);
            } while (!mIsCanceled);

        // Runs after every loop exit, so stopping the task also sends the release command.
        new NonReceiveCommandTask(mTcpClient, PrinterCommand.CALIBRATE_RELEASE.toString()).execute();

        return null;
    }

    private void onResult(final QueryResult result) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mOnReceiveListener.onReceive(result);
            }
        });
    }

    private void onError(final Exception e) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mOnReceiveListener.onError(e);
            }
        });
    }

    private void onFinish() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mOnReceiveListener.onFinish();
            }
        });
    }


    @Override
    public void interrupt() {
        mIsCanceled = true;
    }
}
