/*
 * Unloads filament through a TcpClient and reports progress to an OnReceiveListener. execute posts
 * onBegin, runs doInWork, posts onError if that throws, and always posts onFinish last. doInWork
 * first queries the printer and will not start unless it reports state 9511. It then sends the
 * unload command and polls the state every five seconds, passing each result to the listener.
 * Polling stops when the printer reports state 9511 with action state 0, or when interrupt is
 * called; in both cases the unload-cancel command is sent afterwards.
 */
package com.belvanex.service.task;

import com.belvanex.service.exception.BusyException;
import com.belvanex.service.exception.UnknownException;
import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.TcpClient;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnReceiveListener;
import java.util.concurrent.CountDownLatch;

public class UnloadFilamentTask extends Task<Integer, Void> {
    public static final TaskTag tag = TaskTag.UNLOAD_FILAMENT_TASK;

    /**
     * Milliseconds to wait after the unload command and between status polls.
     */
    private static final long INTERVAL_TIME = 5000;

    /**
     * Loop-stop flag for doInWork, set either by interrupt or by a poll that sees the finished
     * state.
     */
    private volatile boolean mIsCanceled;
    /**
     * Set by the pre-check query's callbacks and rethrown by doInWork once that query has finished.
     */
    private Exception mException;
    private OnReceiveListener<QueryResult> mOnReceiveListener;
    private TcpClient mTcpClient;

    public UnloadFilamentTask(TcpClient tcpClient, OnReceiveListener<QueryResult> onReceiveListener) {
        super(tcpClient, tag);
        mTcpClient = tcpClient;
        mIsCanceled = false;
        mOnReceiveListener = onReceiveListener;
    }

    @Override
    public void execute() {
        try {
            onStart();
            doInWork();
        }
        catch (Exception e) {
            onError(e);
        }
        finally {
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
        final CountDownLatch preCheckDone = new CountDownLatch(1);
        QueryTask queryTask = new QueryTask(mTcpClient, new OnReceiveListener<QueryResult>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onError(Exception e) {
                mException = e;
            }

            @Override
            public void onFinish() {
                preCheckDone.countDown();
            }

            @Override
            public void onReceive(QueryResult queryResult) {
                if (queryResult == null) {
                    mException = new UnknownException(tag, "Cannot receive the printer");
                }
                else {
                    // 9511: printer state in which unloading is allowed
                    if (queryResult.getPrinterState() != 9511) {
                        mException = new BusyException(getTaskTag(), "Printer is busy!");
                    }
                }

            }
        });

        queryTask.execute();
        // Waits until the pre-check query's posted callbacks have run (onFinish comes last) before
        // mException is checked.
        preCheckDone.await();

        // A null result, a query error or any state other than 9511 stops the task here, before
        // the unload command is sent.
        if (mException != null) {
            throw mException;
        }

        NonReceiveCommandTask commandTask = new NonReceiveCommandTask(mTcpClient,
            PrinterCommand.UNLOAD_FILMENT_NEW.toString());
        commandTask.execute();
        sleep(INTERVAL_TIME);

        // Each pass builds a new QueryTask whose callback may set mIsCanceled; the five-second
        // sleep spaces out the polls.
        while (mIsCanceled == false) {
            queryTask = new QueryTask(mTcpClient, new OnReceiveListener<QueryResult>() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onError(Exception e) {
                    mOnReceiveListener.onError(e);
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onReceive(QueryResult queryResult) {

                    if (mOnReceiveListener != null) {
                        mOnReceiveListener.onReceive(queryResult);
                    }

                    // Only state 9511 together with action state 0 ends the loop; every other
                    // result is just passed on.
                    if (queryResult != null && queryResult.getPrinterState() == 9511
                        && queryResult.getPrinterActionState() == 0) {
                        mIsCanceled = true;
                    }
                }
            });

            queryTask.execute();

            sleep(INTERVAL_TIME);
        }

        // Sent whether the loop ended because unloading finished or because interrupt was called.
        commandTask = new NonReceiveCommandTask(mTcpClient, PrinterCommand.UNLOAD_FILMENT_CANCEL.toString());
        commandTask.execute();

        return null;
    }

    private void onResult(QueryResult queryResult) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mOnReceiveListener.onReceive(queryResult);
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

    /**
     * Only sets the flag; the current poll and its sleep still finish before the loop condition is
     * checked again.
     */
    @Override
    public void interrupt() {
        mIsCanceled = true;
    }
}
