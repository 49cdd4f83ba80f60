/*
 * Base for one-shot printer operations. execute() runs on the calling thread: it posts onStart,
 * connects, runs doInWork, posts the result or the error, and always closes the client and posts
 * onFinish. Every listener callback is posted to the main looper, so it runs later on the main
 * thread, not inline. The listeners default to no-op objects and are never null. Subclasses that
 * override execute() skip the connect and close steps.
 */
package com.belvanex.service.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvanex.service.exector.TcpClient;
import com.belvanex.service.listener.OnProgressListener;
import com.belvanex.service.listener.OnReceiveListener;

public abstract class Task<Progress, Result> {

  private static final String TAG = "Task";
  private TaskTag mTaskTag;
  private Handler mHandler;
  private OnReceiveListener mOnReceiveListener;
  private OnProgressListener mOnProgressListener;
  private TcpClient mTcpClient;

  public Task(TcpClient tcpClient, TaskTag taskTag) {
    mTaskTag = taskTag;
    // Bound to the main looper, whichever thread builds or executes the task.
    mHandler = new Handler(Looper.getMainLooper());
    mTcpClient = tcpClient;
    // Callbacks can be invoked without null checks even when the caller never sets a listener.
    mOnReceiveListener = getDefaultReceiveListener();
    mOnProgressListener = getDefaultProgressListener();
  }

  public TaskTag getTaskTag() {
    // Lazily replaces a null tag with NULL_TASK.
    if (mTaskTag == null) {
      mTaskTag = TaskTag.NULL_TASK;
    }
    return mTaskTag;
  }

  public Handler getHandler() {
    return mHandler;
  }

  public void execute() {
    try {
      onStart();
      // A failed connect goes to onError, and the finally block still closes the client.
      mTcpClient.connect();
      Result result = doInWork();
      onResult(result);
    } catch (Exception ex) {
      Log.e(TAG,"Task execute error!!! Throw exception ==> onError()");
      onError(ex);
    } finally {
      // Runs on success and on failure, so no connection outlives execute().
      mTcpClient.close();
      onFinish();
    }
  }

  public OnReceiveListener getDefaultReceiveListener() {
    return new OnReceiveListener() {
      @Override public void onBegin() {

      }

      @Override public void onReceive(Object result) {

      }

      @Override public void onFinish() {

      }

      @Override public void onError(Exception ex) {

      }
    };
  }

  public void setReceiveListener(OnReceiveListener onReceiveListener) {
    // A null listener is replaced with a new no-op listener.
    mOnReceiveListener =
        (onReceiveListener == null) ? getDefaultReceiveListener() : onReceiveListener;
  }

  public OnReceiveListener getReceiveListener() {
    return mOnReceiveListener;
  }

  public OnProgressListener getDefaultProgressListener() {
    return new OnProgressListener() {
      @Override public void onStart() {

      }

      @Override public void onProgress(int current, int total) {

      }

      @Override public void onFinish() {

      }

      @Override public void onError(Exception ex) {

      }
    };
  }

  public void setPrintListener(OnProgressListener onPrintListener) {
    mOnProgressListener =
        (onPrintListener == null) ? getDefaultProgressListener() : onPrintListener;
  }

  public OnProgressListener getProgressListener() {
    return mOnProgressListener;
  }

  /**
   * Ignores progress by default. SendToPrintTask overrides this to forward progress to its
   * listener.
   */
  protected void onProgressUpdate(Progress... values) {

  }

  private void onStart() {
    mHandler.post(new Runnable() {
      @Override public void run() {
        mOnReceiveListener.onBegin();
        mOnProgressListener.onStart();
      }
    });
  }

  private void onResult(final Result result) {
    mHandler.post(new Runnable() {
      @Override public void run() {
        mOnReceiveListener.onReceive(result);
      }
    });
  }

  private void onError(final Exception ex) {
    mHandler.post(new Runnable() {
      @Override public void run() {
        mOnReceiveListener.onError(ex);
        mOnProgressListener.onError(ex);
      }
    });
  }

  private void onFinish() {
    mHandler.post(new Runnable() {
      @Override public void run() {
        mOnReceiveListener.onFinish();
        mOnProgressListener.onFinish();
      }
    });
  }

  /**
   * The values are captured and delivered later on the main thread, through onProgressUpdate.
   */
  public void publishProgress(final Progress... progresses) {
    mHandler.post(new Runnable() {
      @Override public void run() {
        onProgressUpdate(progresses);
      }
    });
  }

  public abstract Result doInWork() throws Exception;

  /**
   * The default cancel only closes the client. Polling subclasses override it to set their loop
   * flag instead.
   */
  public void interrupt() {
    if (mTcpClient != null) mTcpClient.close();
  }

  /**
   * An interrupt only cuts the wait short. The exception is dropped and the caller carries on.
   */
  protected void sleep(long time) {
    try {
      Thread.sleep(time);
    } catch (InterruptedException ex) {
    }
  }
} // class Task
