/*
 * Runs printer jobs for one connected printer. Tasks queue in mPaddingTasks, and a single
 * background thread pops and executes them one at a time, pausing 5 seconds after each. While
 * looping is on, it appends a fresh QueryTask whenever the queue empties, so the printer is polled
 * continuously. All tasks and the V2 upload share one TcpClient, addressed by setConnectPrinter or
 * setConnectPrinterByIP. printV2 bypasses the queue and runs on the caller's thread inside
 * connectSafely.
 */
package com.belvanex.service.exector;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exector.protocolV2.XyzPrintResult;
import com.belvanex.service.exector.protocolV2.command.XyzPrintCommand;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnQueryListener;
import com.belvanex.service.task.QueryTask;
import com.belvanex.service.task.QueryWifi;
import com.belvanex.service.task.Task;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Callable;

public class PrinterExecutor {

	/**
	 * Static, so every PrinterExecutor instance shares one connected printer; connectSafely reads
	 * its ip and port.
	 */
	private static XyzPrinter mXyzPrinter;


	private Task mCurrentExecuteTask;
	private Thread mScheduleThread;

	private final String TAG = "PrinterExecutor";
	/**
	 * Starts true, so a schedule thread started by addTask alone also keeps appending QueryTasks
	 * until stopLoopQueryV3 runs.
	 */
	private volatile boolean isLoopQuering = true;
	private static int LOOP_PADDING_TIME = 5000;

	private LinkedList<Task> mPaddingTasks = new LinkedList<Task>();

	private TcpClient mTcpClient = new TcpClient();
	private Gson mGson = new Gson();

	/**
	 * Default listener that only logs errors. Tasks receive the listener when they are
	 * constructed, so replacing it affects only tasks created later.
	 */
	private OnQueryListener mOnQueryListener = new OnQueryListener() {
		@Override
		public void onBegin() {

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onReceive(QueryResult result) {

		}

		@Override
		public void onError(Exception e) {
			Log.e("printE",e.toString());

		}
	};

	public static XyzPrinter getXyzPrinter(){
		return mXyzPrinter;
	}

	public TcpClient getTcpClient() {
		return mTcpClient;
	}

	public Task getCurrentExecuteTask() {
		return mCurrentExecuteTask;
	}

	/**
	 * Stops polling before switching the address, so queued QueryTasks are not left aimed at the
	 * old printer. With null, the TcpClient keeps its previous address.
	 */
	public void setConnectPrinter(XyzPrinter p) {
		stopLoopQueryV3();
		mXyzPrinter = p;
		if (mXyzPrinter != null) {
			Log.i(TAG, "[" + mXyzPrinter.ip + ":" + mXyzPrinter.port
					+ "] ==> set connected printer: " + mXyzPrinter.printerName);
			mTcpClient.setConnect(mXyzPrinter.ip, mXyzPrinter.port);
		} else {
			Log.w(TAG, "No setting connection printer!!!");
		}
	}

	/**
	 * Points the client at port 9100 but leaves mXyzPrinter unchanged, so connectSafely still uses
	 * the last printer set through setConnectPrinter.
	 */
	public void setConnectPrinterByIP(String iP) {
		stopLoopQueryV3();
		int port = 9100;
		Log.i(TAG, "[" + iP + ":" + port + "] ==> set connected printer: set IP");
		mTcpClient.setConnect(iP, port);
	}

	/**
	 * Only queues the task without calling runSchedule. It runs when an active schedule loop
	 * reaches it, or after a later addTask or startLoopQueryV3.
	 */
	public void QueryV3GetWifi() {
		Log.i(TAG, "==> START Scheduled Query printer");
		synchronized (mPaddingTasks) {
			mPaddingTasks.add(new QueryWifi(mTcpClient, mOnQueryListener));
		}

	}

	public void startLoopQueryV3() {
		Log.i(TAG, "==> START Scheduled Query printer");
		isLoopQuering = true;
		synchronized (mPaddingTasks) {
			mPaddingTasks.add(new QueryTask(mTcpClient, mOnQueryListener));
		}
		runSchedule();
	}

	/**
	 * Clearing the flag stops the loop from re-adding QueryTasks. Queued ones are removed and
	 * interrupted, while a QueryTask already popped for execution is not in the queue and is left
	 * alone. The call does nothing when polling is already off.
	 */
	public void stopLoopQueryV3() {
		if (isLoopQuering) {
			isLoopQuering = false;
			synchronized (mPaddingTasks) {
				Iterator<Task> iterator = mPaddingTasks.iterator();
				while (iterator.hasNext()) {
					Task task = iterator.next();
					if (task instanceof QueryTask) {
						iterator.remove();
						task.interrupt();
					}
				}
			}
			Log.i(TAG, "==> STOP Scheduled Query printer");
		}
	}

	public void setOnQueryListener(OnQueryListener listener) {
		if(listener==null)
			return;
		mOnQueryListener = listener;
	}

	public void addTask(Task task) {
		synchronized (mPaddingTasks) {
			mPaddingTasks.add(task);
		}
		runSchedule();
	}

	/**
	 * Interrupts the running task, then puts the new task ahead of all pending ones so the loop
	 * takes it next.
	 */
	public void insertTaskToFrist(Task task) {
		Task current = mCurrentExecuteTask;
		if (current != null) {
			current.interrupt();
		}
		synchronized (mPaddingTasks) {
			mPaddingTasks.addFirst(task);
		}
		runSchedule();
	}

	/**
	 * Sends a JSON header with the file name and length and parses the reply. Any answer other
	 * than START_RECEIVE is returned as is. Otherwise the file is streamed, "<EOF>" is sent, and
	 * the printer's final reply is returned.
	 */
	public XyzPrintResult printV2(final File file, final TcpClient.OnProgressListener onProgressListener)
			throws Exception {

		return connectSafely(new Callable<XyzPrintResult>() {
			@Override
			public XyzPrintResult call() throws Exception {
				int fileLength = (int) file.length();
				XyzPrintCommand cmd = new XyzPrintCommand("print-file.3w",
						fileLength);
				String result = mTcpClient.sendV2(mGson.toJson(cmd));
				final XyzPrintResult xyzPrintResult = parseJson(result,
						XyzPrintResult.class);
				if (xyzPrintResult.checkPrinterResponse() != XyzPrintResult.PrinterResponse.START_RECEIVE) {
					return xyzPrintResult;
				}

				mTcpClient.sendDataWithProgress(file, onProgressListener);

				result = mTcpClient.sendV2("<EOF>");
				return parseJson(result, XyzPrintResult.class);
			}
		});
	}


	/**
	 * Only one schedule thread runs at a time. If it is alive, it will reach newly queued tasks
	 * itself. Once the queue drains with looping off, the thread ends, and the next addTask starts
	 * a new one.
	 */
	private void runSchedule() {
		synchronized (mPaddingTasks) {
		if (mScheduleThread != null && mScheduleThread.isAlive()) {
			Log.w(TAG,
					"==> The query thread is alive, do not start running again!!!");
			return;
		}

		mScheduleThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					synchronized (mPaddingTasks) {
						if (mPaddingTasks.isEmpty()) {
							mScheduleThread = null;
							return;
						}
						Log.i(TAG, "Padding Tasks : " + mPaddingTasks.size());
						Log.i(TAG, "Be going to execute task : "
								+ mPaddingTasks.getFirst().getTaskTag().toString());
						mCurrentExecuteTask = mPaddingTasks.pop();
					}
					synchronized (mTcpClient) {
						mCurrentExecuteTask.execute();
					}
					// An interrupt only cuts the 5000 ms pause short; the exception is swallowed
					// and the loop continues.
					try {
						Thread.sleep(LOOP_PADDING_TIME);
					} catch (InterruptedException e) {

					}
					// Re-adding here keeps the while condition true, so with looping on the thread
					// never exits. It runs one query roughly every 5 seconds plus task time.
					synchronized (mPaddingTasks) {
						if (mPaddingTasks.isEmpty() && isLoopQuering) {
							mPaddingTasks.add(new QueryTask(mTcpClient,
									mOnQueryListener));
						}
					}
				}

			}
		});
		mScheduleThread.start();
		}
	}

	/**
	 * Requires a printer set through setConnectPrinter. The socket is always closed afterwards,
	 * even on success. Any failure is rethrown as a plain Exception carrying only the original
	 * message.
	 */
	private <T> T connectSafely(Callable<T> task) throws Exception {
		synchronized (mTcpClient) {
		try {
			mTcpClient.connect(mXyzPrinter.ip, mXyzPrinter.port);
			return task.call();
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			mTcpClient.close();
		}
		}
	}

	/**
	 * Returns null instead of throwing when the reply is not valid JSON for clazz, and logs the
	 * raw text.
	 */
	private <T> T parseJson(String json, Class<T> clazz) {
		try {
			return mGson.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			Log.e(TAG, "Unexpected JSON Format : " + json);
			return null;
		}
	}

}
