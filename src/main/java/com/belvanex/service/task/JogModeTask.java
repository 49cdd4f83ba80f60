/*
 * Sends one jog command, then keeps querying the printer until it reports state 9511 with action
 * state 0, or until interrupt() is called. execute() is overridden, so this task never connects or
 * closes the client itself. Each inner NonReceiveCommandTask and QueryTask runs through the base
 * execute(), which connects, does its work and closes for every single command. The caller's
 * listener receives onBegin, every polled QueryResult and finally onFinish, all posted to the main
 * looper. Axis and Direction render through toString() as x, y, z and +, -.
 */
package com.belvanex.service.task;

import com.belvanex.service.exector.TcpClient;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnReceiveListener;

import org.jetbrains.annotations.NotNull;

public class JogModeTask extends Task<Integer, Void> {

  private static final long INTERVAL_TIME =3000;
  public static final TaskTag tag = TaskTag.JOG_MODE_TASK;
  private volatile boolean mIsCanceled = false;
  private OnReceiveListener<QueryResult> mOnReceiveListener;
  private TcpClient mTcpClient;
  /**
   * Sent exactly once, as given, before polling starts.
   */
  private String mCommand = "";

  public JogModeTask(TcpClient tcpClient, OnReceiveListener<QueryResult> onReceiveListener,
                     @NotNull String command) {
    super(tcpClient, tag);
    mTcpClient = tcpClient;
    mOnReceiveListener = onReceiveListener;
    mCommand = command;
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

  /**
   * Inner tasks report through their own listeners, and their failures are caught by the base
   * execute(), so nothing they do throws here. The loop ends only when mIsCanceled becomes true.
   */
  @Override public Void doInWork() throws Exception {
    NonReceiveCommandTask nonReceiveCommandTask = new NonReceiveCommandTask(mTcpClient,mCommand);
    nonReceiveCommandTask.execute();
    while(!mIsCanceled) {
      QueryTask queryTask = new QueryTask(mTcpClient, new OnReceiveListener<QueryResult>() {
        @Override
        public void onReceive(QueryResult result) {
          
          // This runs on the main thread, because QueryTask posts its results through its handler.
          if (mOnReceiveListener != null) {
            mOnReceiveListener.onReceive(result);
          }

         // Stop once the printer is ready and idle
         if (result.getPrinterState() == 9511
              && result.getPrinterActionState() == 0) {
           // The flag is set from a main-thread callback, so the polling thread only notices it
           // when it next tests the loop condition.
           mIsCanceled = true;
         }
        }

        @Override
        public void onError(Exception ex) {
          // A query error is forwarded but does not stop polling. After QueryTask's five attempts
          // fail, the next pass simply starts a new query.
          mOnReceiveListener.onError(ex);
        }

        @Override
        public void onBegin() {}

        @Override
        public void onFinish() {}
      });
      queryTask.execute();
    }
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

  @Override public void interrupt() {
    // Only raises the flag. A query already running finishes before the loop checks it.
    mIsCanceled = true;
  }

  public enum Axis {
    X("x"), Y("y"), Z("z");

    private final String value;

    Axis(String value) {
      this.value = value;
    }

    @Override public String toString() {
      return value;
    }
  }

  public enum Direction {
    POSITIVE("+"), NEGATIVE("-");

    private final String value;

    Direction(String value) {
      this.value = value;
    }

    @Override public String toString() {
      return value;
    }
  }
}
