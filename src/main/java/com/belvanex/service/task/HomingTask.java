/*
 * Homes the printer axes. After a precheck that throws unless the printer reports state 9511, it
 * sends HOME_AXES once. It then queries repeatedly, forwarding each QueryResult, until a result
 * shows state 9511 with action state 0 or interrupt is called. Nothing is sent after the loop, and
 * execute posts begin, error and finish through getHandler().
 */
package com.belvanex.service.task;

import com.belvanex.service.exception.BusyException;
import com.belvanex.service.exception.UnknownException;
import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.TcpClient;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnReceiveListener;
import java.util.concurrent.CountDownLatch;

public class HomingTask extends Task<Integer, Void> {
    private static final long INTERVAL_TIME = 5000;
    public static final TaskTag tag = TaskTag.HOMING_TASK;
    private OnReceiveListener<QueryResult> mOnReceiveListener;
    private TcpClient mTcpClient;

    /**
     * Set only by the precheck callbacks: a null result gives UnknownException, a non-9511 state
     * gives BusyException, and a query error is stored unchanged.
     */
    private Exception mException;
    private volatile boolean mIsCanceled = false;

    public HomingTask(TcpClient client, OnReceiveListener<QueryResult> l) {
        super(client, tag);
        mTcpClient = client;
        mOnReceiveListener = l;
    }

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
        // mException is read only after the query's posted callbacks have run; onFinish comes
        // last.
        preCheckDone.await();

        if(mException != null){
            throw mException;
        }

        new NonReceiveCommandTask(mTcpClient, PrinterCommand.HOME_AXES.toString()).execute();

        // Unlike the calibrate and clean loops, there is no sleep between queries, so polling runs
        // as fast as each QueryTask returns.
        while (!mIsCanceled) {

            new QueryTask(mTcpClient, new OnReceiveListener<QueryResult>() {
                @Override
                public void onBegin() {
                }

                @Override
                public void onReceive(QueryResult queryResult) {
                   // Forwarding comes before the completion check, so the caller also sees the
                   // final result.
                   if(mOnReceiveListener != null) mOnReceiveListener.onReceive(queryResult);
                    // homing is done once the printer is idle with no action pending
                    if(queryResult != null && queryResult.getPrinterState() == 9511 && queryResult.getPrinterActionState() == 0){
                        // Setting the flag here lets the poll end itself once completion is
                        // reported, with no interrupt needed.
                        mIsCanceled = true;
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

        }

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
     * Stops polling before completion is seen, and no further command is sent.
     */
    @Override
    public void interrupt() {
        mIsCanceled = true;
    }
}
