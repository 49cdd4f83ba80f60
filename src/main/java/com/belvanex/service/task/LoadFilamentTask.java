/*
 * Loads filament in three stages. First one query checks that the printer is in state 9511. Then
 * the new-load or retry-load command is sent. Then the printer is polled every 5 s, and each
 * result is forwarded until state 9511 with action state 0, a query error, or interrupt() ends the
 * loop. The load-cancel command is sent on every exit from the loop. Like the jog task, it
 * overrides execute(), so the client is connected and closed by each inner task. mException is
 * written by a main-thread callback and read by the worker thread.
 */
package com.belvanex.service.task;

import com.belvanex.service.exception.BusyException;
import com.belvanex.service.exception.UnknownException;
import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.TcpClient;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnReceiveListener;
import java.util.concurrent.CountDownLatch;

public class LoadFilamentTask extends Task<Integer, Void> {

  private static final long INTERVAL_TIME = 5000;
  public static final TaskTag tag = TaskTag.LOAD_FILAMENT_TASK;
  private volatile boolean mIsCanceled = false;
  /**
   * Picks LOAD_FILMENT_RETRY over LOAD_FILMENT_NEW. The two-argument constructor leaves it false.
   */
  private boolean mIsRetry = false;
  private OnReceiveListener<QueryResult> mOnReceiveListener;
  private TcpClient mTcpClient;
  /**
   * Set only by the pre-check query callback. A non-null value aborts the task before any load
   * command is sent.
   */
  private Exception mException;

  public LoadFilamentTask(TcpClient tcpClient, OnReceiveListener<QueryResult> onReceiveListener) {
    super(tcpClient, tag);
    mTcpClient = tcpClient;
    mOnReceiveListener = onReceiveListener;
    mIsRetry = false;
  }

  public LoadFilamentTask(TcpClient tcpClient, OnReceiveListener<QueryResult> onReceiveListener,
      boolean isRetry) {
    super(tcpClient, tag);
    mTcpClient = tcpClient;
    mOnReceiveListener = onReceiveListener;
    mIsRetry = isRetry;
  }

  @Override public void execute() {
    try {
      onStart();
      doInWork();
    } catch (Exception ex) {
      
      onError(ex);
    } finally {
      
      onFinish();
    }
  }

  private void onStart() {
    getHandler().post(new Runnable() {
      @Override public void run() {
        mOnReceiveListener.onBegin();
      }
    });
  }

  @Override public Void doInWork() throws Exception {
    final CountDownLatch preCheckDone = new CountDownLatch(1);
    QueryTask queryTask = new QueryTask(mTcpClient, new OnReceiveListener<QueryResult>() {
      @Override
      public void onReceive(QueryResult result) {
        // A null result becomes UnknownException, and the return skips the state check.
        if (result == null) {
          mException = new UnknownException(tag, "Cannot receive the printer");
          preCheckDone.countDown();
          return;
        }
        if (result.getPrinterState() != 9511) {
          mException = new BusyException(getTaskTag(), "Printer is busy!");
        }
        preCheckDone.countDown();
      }

      @Override
      public void onError(Exception ex) {
        
        // Reached when all five QueryTask attempts have failed.
        mException = ex;
        preCheckDone.countDown();
      }

      @Override
      public void onBegin() {}

      @Override
      public void onFinish() {}
    });
    queryTask.execute();
    // The query's callback is posted to the main thread, so this wait lets it run before
    // mException is read.
    preCheckDone.await();
    // The exception reaches execute()'s catch, which posts onError and then onFinish. No load
    // command is sent.
    if(mException != null) throw mException;

    String loadCommand = (mIsRetry)?PrinterCommand.LOAD_FILMENT_RETRY.toString():PrinterCommand.LOAD_FILMENT_NEW.toString();
    NonReceiveCommandTask nonReceiveCommandTask = new NonReceiveCommandTask(mTcpClient,loadCommand);
    nonReceiveCommandTask.execute();
    // Waits before the first status poll.
    sleep(5000);

    while(!mIsCanceled) {
      QueryTask queryTask1 = new QueryTask(mTcpClient, new OnReceiveListener<QueryResult>() {
        @Override
        public void onReceive(QueryResult result) {
          if (mOnReceiveListener != null) {
            mOnReceiveListener.onReceive(result);
          }

         // Stop once the printer is ready and idle
         if (result.getPrinterState() == 9511
              && result.getPrinterActionState() == 0) {
           mIsCanceled = true;
         }
        }

        @Override
        public void onError(Exception ex) {
          // Unlike the jog task, a query error ends polling here, and the cancel command still
          // follows.
          mIsCanceled = true;
          mOnReceiveListener.onError(ex);
        }

        @Override
        public void onBegin() {}

        @Override
        public void onFinish() {}
      });
      queryTask1.execute();
      sleep(5000);
    }
    // Reached on every exit from the loop, including interrupt(), so loading is always followed by
    // the cancel command.
    NonReceiveCommandTask cleanTask = new NonReceiveCommandTask(mTcpClient,PrinterCommand.LOAD_FILMENT_CANCEL.toString());
    cleanTask.execute();
    return null;
  }

  private void onResult(final QueryResult result) {
    getHandler().post(new Runnable() {
      @Override public void run() {
        mOnReceiveListener.onReceive(result);
      }
    });
  }

  private void onError(final Exception ex) {
    getHandler().post(new Runnable() {
      @Override public void run() {
        mOnReceiveListener.onError(ex);
      }
    });
  }

  private void onFinish() {
    getHandler().post(new Runnable() {
      @Override public void run() {
        mOnReceiveListener.onFinish();
      }
    });
  }

  /**
   * The loop stops after its current sleep of up to 5 s, and then the cancel command is sent.
   */
  @Override public void interrupt() {mIsCanceled = true;}
}
