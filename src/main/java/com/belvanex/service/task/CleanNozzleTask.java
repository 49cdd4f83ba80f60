/*
 * Runs a nozzle-cleaning session. A precheck query throws unless the printer reports state 9511. A
 * single CLEAN_NOZZLE_NEW is then sent, and a five-second poll forwards each QueryResult to the
 * caller until interrupt sets mIsCanceled. Leaving the loop always sends CLEAN_NOZZLE_CANCEL, and
 * there is no automatic completion.
 */
package com.belvanex.service.task;

import com.belvanex.service.exception.BusyException;
import com.belvanex.service.exception.UnknownException;
import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.TcpClient;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnReceiveListener;
import java.util.concurrent.CountDownLatch;

public class CleanNozzleTask extends Task<Integer, Void> {
    private static final long INTERVAL_TIME = 5000;
    public static final TaskTag tag = TaskTag.CLEAN_NOZZLE_TASK;
    private OnReceiveListener<QueryResult> mOnReceiveListener;
    private TcpClient mTcpClient;

    /**
     * Set by the precheck callbacks: a null result gives UnknownException, another state gives
     * BusyException, and a query error is kept as is.
     */
    private Exception mException;
    private volatile boolean mIsCanceled = false;

    public CleanNozzleTask(TcpClient client, OnReceiveListener<QueryResult> l) {
        super(client, tag);
        mTcpClient = client;
        mOnReceiveListener = l;
    }

    /**
     * Begin, error and finish are posted through getHandler(), and onFinish is posted even when
     * doInWork throws.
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
        // The stored exception is read only after the query's posted onFinish has run.
        preCheckDone.await();

        if(mException != null){
            throw mException;
        }

        new NonReceiveCommandTask(mTcpClient, PrinterCommand.CLEAN_NOZZLE_NEW.toString()).execute();
        // The first poll comes five seconds after the start command.
        sleep(INTERVAL_TIME);
            // A plain while, so an interrupt before this point skips polling and goes straight to
            // the cancel command.
            while (!mIsCanceled) {

                new QueryTask(mTcpClient, new OnReceiveListener<QueryResult>() {
                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void onReceive(QueryResult queryResult) {
                       // Results arrive on the working thread rather than through the handler.
                       if(mOnReceiveListener != null) mOnReceiveListener.onReceive(queryResult);
                    }

                    @Override
                    public void onError(Exception e) {
                        mOnReceiveListener.onError(e);
                    }

                    @Override
                    public void onFinish() {

                    }
                }).execute();


                sleep(INTERVAL_TIME);

            }

            new NonReceiveCommandTask(mTcpClient, PrinterCommand.CLEAN_NOZZLE_CANCEL.toString()).execute();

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

    /**
     * The flag is read only after each sleep, so stopping can take up to INTERVAL_TIME.
     */
    @Override
    public void interrupt() {
        mIsCanceled = true;
    }
}
