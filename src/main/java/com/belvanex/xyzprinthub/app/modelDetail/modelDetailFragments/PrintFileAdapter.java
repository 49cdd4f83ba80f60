/*
 * Shows a model's print files as rows in a scrolling list and turns each row's action button into
 * a view, print or web-view launcher, chosen from the file name's extension. A tap on the button
 * first looks for a usable local copy; if none is there it starts a download through
 * DownloadManager, shows a progress dialog, and on success passes the file on. STL files go back
 * to the host through OnDownloadListener, and printable files are copied to a temp file and handed
 * to FileSelectPrinterActivity. The progress dialog, the current download manager and the selected
 * row are shared fields that each download path overwrites in turn.
 */
package com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvanex.dashboard.SlicingGode.FileSelectPrinterActivity;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.control.dialog.XyzDialogBuilder;
import com.belvanex.xyzprinthub.unit.Configs;
import com.belvanex.xyzprinthub.unit.FileHelper;
import com.belvanex.xyzprinthub.webapi.DownloadManager;
import com.belvanex.xyzprinthub.webapi.download.DownloadImageTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Backs the list with mPrintFiles; an empty list at construction yields a single placeholder row
 * instead of file rows.
 */
public class PrintFileAdapter extends RecyclerView.Adapter<PrintFileAdapter.ModelViewHolder> {
    private DownloadManager mDownloadManager;
    /**
     * Replaced by each download start and set to null when the user cancels, so the download
     * callbacks must check it before use.
     */
    private ProgressDialog mProgressDialog;
    public Context mContext;
    public LayoutInflater inflater;
    public List<PrintFile> mPrintFiles;
    public String mMemberId;
    /**
     * Fixed once in the constructor from the list size, so later changes to mPrintFiles do not
     * switch the placeholder row on or off.
     */
    private boolean noData = false;
    /**
     * Written by check_3w_file_exists and check_3cp_file_exists and read by
     * printableFiletoPrinterListPage to find the display name of the file being printed.
     */
    private int selected_position = 0;
    /**
     * May be null when the three-argument constructor is used; every use is guarded.
     */
    private OnDownloadListener mListener;

    class ModelViewHolder extends RecyclerView.ViewHolder {
        private TextView fileName;
        private TextView fileSize;
        private ImageView thumbnail;
        private Button stlButton;
        private ImageView next_button;

        public ModelViewHolder(View itemView) {
            super(itemView);
            fileName = (TextView) itemView.findViewById(R.id.fileName);
            fileSize = (TextView) itemView.findViewById(R.id.fileSize);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            stlButton = (Button) itemView.findViewById(R.id.stlButton);
            next_button = (ImageView) itemView.findViewById(R.id.next_button);
        }
    }

    /**
     * Builds an adapter with no listener, so STL taps neither notify a download nor open the
     * viewer callback.
     */
    public PrintFileAdapter(Context context, String memberId, List<PrintFile> printFiles) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.mMemberId = memberId;
        this.mPrintFiles = printFiles;
        // The list must be non-null here, since size() is called on it directly.
        if (mPrintFiles.size() == 0)
            noData = true;
    }

    public PrintFileAdapter(Context context, String memberId, List<PrintFile> printFiles, OnDownloadListener listener) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.mMemberId = memberId;
        this.mPrintFiles = printFiles;
        if (mPrintFiles.size() == 0)
            noData = true;
        this.mListener = listener;
    }

    @Override
    public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Passing false lets the RecyclerView attach the row itself while the parent still
        // supplies layout parameters.
        view = inflater.inflate(R.layout.block_print_file, parent, false);
        return new ModelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ModelViewHolder holder, final int position) {
        // The placeholder row hides size, button and arrow and shows the unsupported-file icon and
        // text instead.
        if (noData) {
            holder.thumbnail.setImageResource(R.drawable.icon_file_lost);
            holder.fileName.setText(R.string.file_is_not_supported);
            holder.fileSize.setVisibility(View.GONE);
            holder.stlButton.setVisibility(View.GONE);
            holder.next_button.setVisibility(View.GONE);
        } else {
            // Rows are recycled, so the button is made visible again in case an earlier bind hid
            // it.
            holder.stlButton.setVisibility(View.VISIBLE);
            holder.fileName.setText(mPrintFiles.get(position).displayName);
            holder.fileSize.setText(mPrintFiles.get(position).fileSize + " MB");
            // A thumbnail is only used when its name is non-empty and resolves inside the cache
            // directory; otherwise the fallback image is set.
            if (mPrintFiles.get(position).thumbnailFileName != null && mPrintFiles.get(position).thumbnailFileName.compareTo("") != 0
                    && isInCacheDir(mPrintFiles.get(position).thumbnailFileName)) {
                DownloadImageTask task = new DownloadImageTask(
                        holder.thumbnail,
                        Configs.generateImageUrl(mContext, mMemberId, mPrintFiles.get(position).thumbnailFileName),
                        mContext.getCacheDir().getAbsolutePath() + "/" + mPrintFiles.get(position).thumbnailFileName
                );
            } else {
                holder.thumbnail.setImageResource(R.drawable.imgoops);
            }
            // Extensions are tested in order with contains, so a name holding ".stl" anywhere
            // takes the STL branch before ".3w" or ".zip" are checked.
            if (mPrintFiles.get(position).fileName.toLowerCase().contains(".stl")) {
                holder.stlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkStlFileExistsStartActivity(position);
                    }
                });
            } else if (mPrintFiles.get(position).fileName.toLowerCase().contains(".3w")) {
                // Non-printable .3w files get an invisible button, which still keeps its space in
                // the row layout.
                if (mPrintFiles.get(position).printable) {
                    holder.stlButton.setText(R.string.button_print);
                    holder.stlButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            check_3w_file_exists(position);
                        }
                    });
                } else {
                    holder.stlButton.setVisibility(View.INVISIBLE);
                }
            } else if (mPrintFiles.get(position).fileName.toLowerCase().contains(".zip")) {
                holder.stlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The file's objUrl is appended as a query value to a viewer page
                            // address and opened inside ModelWebView under the "model_link" extra.
                            String myString = "https://models.example/script/viewer2.0/stlViewer.html?url=" + mPrintFiles.get(position).objUrl;

                            Uri webpage = Uri.parse(myString);

                            Intent intent = null;
                            intent = new Intent(mContext, ModelWebView.class);
                            intent.putExtra("model_link", String.valueOf(webpage));
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                });
            } else {
                holder.stlButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 for the placeholder row when there was no data, so the list never appears
        // empty.
        if (noData)
            return 1;
        else
            return mPrintFiles.size();
    }

    /**
     * Uses the gallery copy when its size matches the server value; otherwise it makes the gallery
     * folder, downloads, and tells the listener a download began.
     */
    private void checkStlFileExistsStartActivity(final int i) {
        final PrintFile printFile = mPrintFiles.get(i);
        File file = new File(FileHelper.getGalleryModelAbsolutePath(printFile.modelID, printFile.displayName));
        if (file.exists() && CompareFileSize(file, mPrintFiles.get(i).fileSize)) {
            stlFileto3DViewer(printFile);
        } else {
            FileHelper.createGalleryDownloadFolder(printFile.modelID);
            downloadStlFileTask(printFile);
            if (mListener != null)
                mListener.onDownload();
        }
    }

    // Compares the local file size in MB with the server's value, using the server value's precision
    private boolean CompareFileSize(File file, String server_file_size) {
        // Example: server "1.25" leaves two digits after the dot, so 1,250,000 bytes / 1,000,000 =
        // 1.25 and both sides format to "1.25", giving true.
        float cal_file_size = 0;
        int digits = 2;
        String s_num = "";
        String server_size = "";
        long actual = file.length();

        // Takes the text after the last dot; with no dot lastIndexOf gives -1 and the whole string
        // is used, so its full length decides the unit.
        String dataSize = server_file_size.substring(server_file_size.lastIndexOf(".") + 1);
        int size = dataSize.length();

        // Two-digit or other precisions use decimal megabytes (divide by 1,000,000).
        cal_file_size = (float) actual / 1000000;

        // Exactly three digits switches to binary megabytes: e.g. "1.234" compares actual /
        // 1,048,576 rounded to three places.
        if (size == 3){
            cal_file_size = (float) actual / 1048576;
            digits = 3;
        }

        // Both values are formatted with the same pattern and default locale, so the string
        // comparison works on equally rounded text; a non-numeric server string makes parseFloat
        // throw.
        server_size = String.format("%." + digits + "f", cal_file_size).toString();
        s_num = String.format("%." + digits + "f", Float.parseFloat(server_file_size));

        if (s_num.compareTo(server_size) == 0) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Resolves name against the canonical cache path and returns true only when the result lies
     * strictly beneath it; "a.3w" passes, "../a.3w" or the cache directory itself fail, and an
     * IOException counts as false.
     */
    private boolean isInCacheDir(String name) {
        try {
            String base = mContext.getCacheDir().getCanonicalPath();
            String target = new File(base, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Prints a cached .3w file straight away, or downloads it first; names that would resolve
     * outside the cache directory do nothing.
     */
    private void check_3w_file_exists(int position) {
        if (!isInCacheDir(mPrintFiles.get(position).dot3wKey))
            return;
        File file = new File(this.mContext.getCacheDir(), mPrintFiles.get(position).dot3wKey);
        // Stored before any download so the asynchronous completion can still find this row's
        // display name.
        this.selected_position = position;
        if (file.exists()) {
            if (CompareFileSize(file, mPrintFiles.get(position).fileSize)) {
                printableFiletoPrinterListPage(file, ".3w");
            } else {
                printableFiletoPrinterListPage(file, ".3w");
            }
        } else {
            download3wFileTask(mPrintFiles.get(position).dot3wKey);
        }
    }

    /**
     * Like the .3w check, but a cached file is only forwarded when its size matches the server
     * value, and a missing one goes through downloadFileTask.
     */
    private void check_3cp_file_exists(int position) {
        if (!isInCacheDir(mPrintFiles.get(position).fileName))
            return;
        File file = new File(this.mContext.getCacheDir(), mPrintFiles.get(position).fileName);
        this.selected_position = position;
        if (file.exists()) {
            if (CompareFileSize(file, mPrintFiles.get(position).fileSize)) {
                printableFiletoPrinterListPage(file, ".3cp");
            }
        } else {
            downloadFileTask(mPrintFiles.get(position).fileName);
        }
    }

    /**
     * Downloads into the cache under the file name, then on success copies it to the gallery path,
     * deletes the cache copy and opens the viewer callback.
     */
    private synchronized void downloadStlFileTask(final PrintFile printFile) {
        if (!isInCacheDir(printFile.fileName))
            return;
        createProgressDialog();
        // This manager only builds the download URL; the download itself runs on the instance
        // stored in mDownloadManager so cancel can reach it.
        DownloadManager downloadManager = new DownloadManager(mContext);
        String downloadUrl = downloadManager.generateStlUrl(mMemberId, printFile.fileName);
        final String fileName = printFile.fileName;
        mDownloadManager = new DownloadManager(mContext);
        mDownloadManager.downloadStlFile(downloadUrl, fileName, new DownloadManager.ResultListener() {
            @Override
            public void onResult(boolean success) {
                Log.d("download", "download model :" + fileName + (success ? ", succeed" : ",fail"));
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                if (success) {
                    // The download lands in the cache directory under fileName, which is why the
                    // name was checked with isInCacheDir before starting.
                    File tempFile = new File(mContext.getCacheDir(), fileName);
                    try {
                        FileHelper.fileCopy(
                                tempFile.getAbsolutePath(),
                                FileHelper.getGalleryModelAbsolutePath(printFile.modelID, printFile.displayName)
                        );
                        // The cache copy is removed on both success and copy failure, so only the
                        // gallery copy remains.
                        tempFile.delete();
                        stlFileto3DViewer(printFile);
                    } catch (IOException e) {
                        Log.e("download", "copy model failed: " + fileName, e);
                        tempFile.delete();
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onReady(long totalBytes) {
                // Switches the bar from indeterminate to byte counts once the total size is known;
                // sizes over Integer.MAX_VALUE bytes would wrap in the int cast.
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgress(0);
                mProgressDialog.setMax((int) totalBytes);
            }

            @Override
            public void onUpdate(long bytes) {
                try {
                    // Re-shows a dialog that was dismissed without being cancelled, so progress
                    // keeps appearing while bytes arrive.
                    if (null != mProgressDialog && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    if (null != mProgressDialog && mProgressDialog.isShowing()) {
                        mProgressDialog.setProgress((int) bytes);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Same flow as the STL download, but a finished .3w file is sent straight from the cache to
     * the printer page.
     */
    private synchronized void download3wFileTask(final String dot3wKey) {
        if (!isInCacheDir(dot3wKey))
            return;
        createProgressDialog();
        mDownloadManager = new DownloadManager(mContext);
        // This call takes only the key; the memberId is not passed here, unlike downloadFileTask.
        mDownloadManager.download3wFile(dot3wKey, new DownloadManager.ResultListener() {
            @Override
            public void onResult(boolean success) {
                Log.d("download", "download model :" + dot3wKey + (success ? ", succeed" : ",fail"));
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                if (success) {
                    File tempFile = new File(mContext.getCacheDir(), dot3wKey);
                    printableFiletoPrinterListPage(tempFile, ".3w");
                }
            }

            @Override
            public void onReady(long totalBytes) {
                Log.e("download", "Total Size : " + totalBytes);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgress(0);
                mProgressDialog.setMax((int) totalBytes);
            }

            @Override
            public void onUpdate(long bytes) {
                Log.e("download", "progress : " + bytes);
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.setProgress((int) bytes);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Downloads a file by member and name into the cache; only a finished file whose extension is
     * 3cp goes on to the printer page.
     */
    private synchronized void downloadFileTask(final String fileName) {
        if (!isInCacheDir(fileName))
            return;
        createProgressDialog();
        mDownloadManager = new DownloadManager(mContext);
        mDownloadManager.downloadFile(
                mMemberId,
                fileName,
                new DownloadManager.ResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        Log.d("download", "download model :" + fileName + (success ? ", succeed" : ",fail"));
                        try {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception e) {

                        }
                        // Other extensions download successfully but trigger nothing further after
                        // the dialog closes.
                        if (success && FileHelper.getExtensionName(fileName).compareTo("3cp") == 0) {
                            File tempFile = new File(mContext.getCacheDir(), fileName);

                            printableFiletoPrinterListPage(tempFile, ".3cp");
                        }
                    }

                    @Override
                    public void onReady(long totalBytes) {
                        Log.e("download", "Total Size : " + totalBytes);
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setProgress(0);
                        mProgressDialog.setMax((int) totalBytes);
                    }

                    @Override
                    public void onUpdate(long bytes) {
                        Log.e("download", "progress : " + bytes);
                        try {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.setProgress((int) bytes);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
        );
    }

    /**
     * Starts indeterminate with a max of 100 until onReady supplies the real byte total.
     */
    private void createProgressDialog() {
        mProgressDialog = new XyzDialogBuilder(mContext)

                .buildProgressDialog(mContext.getString(R.string.message_downloading),
                        null);
        // Must be created before mDownloadManager is reassigned; the listener reads the field at
        // cancel time, so it cancels the download started right after.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mDownloadManager.cancel();
                try{
                    // Clearing the field makes the later callbacks' null checks skip the dismissed
                    // dialog.
                    mProgressDialog = null;
                }catch (Exception e){

                }

            }
        });
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
    }

    private void check_zip_file_exists(int mPosition) {

    }

    /**
     * Opening the viewer is left to the host; without a listener this does nothing.
     */
    private void stlFileto3DViewer(final PrintFile printFile) {
        if (mListener != null)
            mListener.onClick(printFile);
    }

    /**
     * Copies the file to a fixed "temp" plus extension path in the cache, records it as ready to
     * print under the selected row's display name, and opens printer selection.
     */
    private void printableFiletoPrinterListPage(File printFile, String ext) {
        try {
            // Each call reuses the same temp path per extension, so a new print job replaces the
            // previous temp copy.
            File fakeFile = FileHelper.create3WTempFile(mContext.getCacheDir().getAbsolutePath() + "/temp" + ext);
            FileHelper.fileCopy(printFile.getAbsolutePath(), fakeFile.getAbsolutePath());
            Intent intent = new Intent();
            intent.setClass(mContext, FileSelectPrinterActivity.class);
            Log.d("printerAd", printFile.getName());
            Log.d("PrintFile", mPrintFiles.get(selected_position).displayName);
            // The ready-to-slice entry is set to a null file so the printer page works from the
            // ready-to-print file instead.
            com.belvanex.dashboard.storage.Configs.saveReadyToSliceFile(null, mPrintFiles.get(selected_position).displayName);
            com.belvanex.dashboard.storage.Configs.saveReadyToPrintFile(new File(printFile.getAbsolutePath()), mPrintFiles.get(selected_position).displayName);
            mContext.startActivity(intent);
        } catch (IOException ioe) {
            Log.e("printerAd", "prepare print file failed", ioe);
            Toast.makeText(mContext, ioe.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onClick receives an STL file already in its gallery location; onDownload fires when a
     * missing or size-mismatched STL starts downloading.
     */
    public interface OnDownloadListener {
        void onClick(PrintFile printFile);
        void onDownload();
    }


}
