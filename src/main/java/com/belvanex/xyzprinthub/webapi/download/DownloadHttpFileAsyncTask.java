/*
 * Downloads the body of an HTTP URL into a caller-supplied file on a background thread and reports
 * progress to an OnProgressListener on the UI thread. doInBackground first publishes one value,
 * the announced length, then two values after each chunk. onProgressUpdate tells these apart by
 * array length and sends them to onReady or onUpdate, and onPostExecute passes the success flag to
 * onResult.
 */
package com.belvanex.xyzprinthub.webapi.download;

import android.os.AsyncTask;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHttpFileAsyncTask extends AsyncTask<String, String, Boolean> {

    private final String TAG = DownloadHttpFileAsyncTask.class.getSimpleName();
    private OnProgressListener mListener;
    private File mTempFile;
    private long downloading = 0;
    private long lenghtOfFile = 0;

    public DownloadHttpFileAsyncTask(OnProgressListener listener, File tempFile) {
        this.mListener = listener;
        this.mTempFile = tempFile;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        HttpURLConnection conexion = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            URL url = new URL(params[0]);
            conexion = (HttpURLConnection) url.openConnection();
            // params[0] is the URL. One extra value is sent as the key header; two extra values
            // also send dot3wFileName. Four or more values send no headers at all.
            if (params.length == 2) {
                conexion.setRequestProperty("key", params[1]);
            } else if (params.length == 3) {
                conexion.setRequestProperty("key", params[1]);
                conexion.setRequestProperty("dot3wFileName", params[2]);
            }
            conexion.connect();
            lenghtOfFile = conexion.getContentLength();

            output = new FileOutputStream(mTempFile);

            input = conexion.getInputStream();

            byte data[] = new byte[1024];
            // The single-value publish lets the listener size its progress display before any
            // bytes arrive.
            publishProgress(String.valueOf(lenghtOfFile));

            while (true) {
                int count = input.read(data);
                if (count > 0) {
                    // Cancellation is checked once per chunk. Throwing sends it into the catch,
                    // which deletes the partial file and returns false.
                    if (!isCancelled()) {
                        downloading += count;
                        publishProgress(String.valueOf(lenghtOfFile), String.valueOf(downloading));

                        output.write(data, 0, count);
                    } else {
                        throw new Exception("Task was canceled.");
                    }
                } else break;

            }

            output.close();
            conexion.disconnect();

            return true;
        } catch (Exception e) {
            if (null != mTempFile) {
                mTempFile.delete();
            }

            Log.d(TAG, String.valueOf(e.getMessage()));
            return false;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
            if (conexion != null) {
                conexion.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... data) {
        // For example, ("5000", "2048") after two full 1024-byte reads calls onUpdate(2048). The
        // length in data[0] is only passed on through onReady.
        if (data.length == 1) {
            mListener.onReady(Long.parseLong(data[0]));
        } else if (data.length == 2) {
            mListener.onUpdate(Long.parseLong(data[1]));
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mListener.onResult(result);
    }

    public interface OnProgressListener {
        void onReady(long fileLength);
        void onUpdate(long downloaded);
        void onResult(boolean result);
    }

}
