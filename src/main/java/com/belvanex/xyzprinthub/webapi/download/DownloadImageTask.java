/*
 * Loads a picture into an ImageView as soon as it is made, on a background thread. The source is a
 * local file when one exists at the given path, else it is fetched by HTTP GET. With a cache file
 * path, a cached copy is shown when present, and a fetched picture is written there first. The
 * picture is set on the UI thread; when nothing could be read the view is left as it was.
 */
package com.belvanex.xyzprinthub.webapi.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private final String TAG = DownloadImageTask.class.getSimpleName();
    private ImageView mImageView;
    private String mCacheFilePath;

    public DownloadImageTask(ImageView imageView, String urlOrPath) {
        this(imageView, urlOrPath, null);
    }

    public DownloadImageTask(String url, ImageView imageView) {
        this(imageView, url, null);
    }

    public DownloadImageTask(ImageView imageView, String url, String cacheFilePath) {
        mImageView = imageView;
        mCacheFilePath = cacheFilePath;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String source = params[0];
        if (source == null || source.isEmpty()) {
            return null;
        }
        File local = new File(mCacheFilePath != null ? mCacheFilePath : source);
        if (local.isFile()) {
            return BitmapFactory.decodeFile(local.getAbsolutePath());
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            InputStream input;
            try {
                input = connection.getInputStream();
            } catch (Exception e) {
                connection.disconnect();
                throw e;
            }
            try {
                if (mCacheFilePath == null) {
                    return BitmapFactory.decodeStream(input);
                }
                OutputStream output = new FileOutputStream(local);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = input.read(buffer)) > 0) {
                        output.write(buffer, 0, count);
                    }
                } finally {
                    output.close();
                }
                return BitmapFactory.decodeFile(local.getAbsolutePath());
            } finally {
                input.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            if (mCacheFilePath != null) {
                local.delete();
            }
            Log.d(TAG, "image not loaded: " + source + " (" + e + ")");
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
