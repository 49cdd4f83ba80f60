/*
 * Downloads gallery model files into the app's cache directory with DownloadHttpFileAsyncTask,
 * reporting progress to a ResultListener on the UI thread: STL and other model files from the
 * image/file host (<blob domain>/<last 3 chars of member id>model/<file>), .3w print files and the
 * whole-model zip from the web service, which checks the access key. One download runs per
 * manager; cancel stops it and its partial file is deleted.
 */
package com.belvanex.xyzprinthub.webapi;

import android.content.Context;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.webapi.download.DownloadHttpFileAsyncTask;

import java.io.File;

public class DownloadManager {

    public interface ResultListener extends DownloadHttpFileAsyncTask.OnProgressListener {
    }

    private Context mContext;
    private DownloadHttpFileAsyncTask mTask;

    public DownloadManager(Context context) {
        mContext = context;
    }

    public String generateStlUrl(String memberId, String fileName) {
        String folder = memberId.length() > 3 ? memberId.substring(memberId.length() - 3) : memberId;
        return mContext.getString(R.string.xyz_azure_blob_domain) + "/" + folder + "model/" + fileName;
    }

    // Saved as cacheDir/<fileName>.
    public void downloadStlFile(String url, String fileName, ResultListener listener) {
        start(listener, new File(mContext.getCacheDir(), fileName), url);
    }

    // The .3w file is named by its key and handed out by the web service against the access key.
    public void download3wFile(String dot3wKey, ResultListener listener) {
        start(listener, new File(mContext.getCacheDir(), dot3wKey),
                getWebServiceURL(R.string.api_download_3w_file), LoginHelper.getAccessKey(), dot3wKey);
    }

    // Any other model file (e.g. .3cp), from the same place as the STL files.
    public void downloadFile(String memberId, String fileName, ResultListener listener) {
        downloadStlFile(generateStlUrl(memberId, fileName), fileName, listener);
    }

    // All files of a model as one zip, saved as cacheDir/<modelId>.zip.
    public void downloadGalleryAllFiles(String modelId, ResultListener listener) {
        start(listener, new File(mContext.getCacheDir(), modelId + ".zip"),
                getWebServiceURL(R.string.api_download_gallery_all_files) + "?modelID=" + modelId, LoginHelper.getAccessKey());
    }

    public void cancel() {
        if (mTask != null) {
            mTask.cancel(false);
        }
    }

    private String getWebServiceURL(int stringResId) {
        return mContext.getString(R.string.web_service_base_url) + mContext.getString(stringResId);
    }

    private void start(ResultListener listener, File target, String... params) {
        mTask = new DownloadHttpFileAsyncTask(listener, target);
        mTask.execute(params);
    }
}
