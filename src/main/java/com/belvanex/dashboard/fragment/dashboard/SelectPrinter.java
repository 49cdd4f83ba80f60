/*
 * Lists the printers found by discovery, marks the ones whose type matches the machine type read
 * from the ready-to-print file, and sends that file to a matching printer when its row is tapped.
 * onCreateView reconnects to any saved printer, starts discovery and wires up the list. Each
 * discovery result rebuilds the parallel name and type lists and installs a new adapter. The
 * adapter's getView stores the file-derived type in FilemachineType, and the click handler
 * compares it with the tapped row's type. Sends started from a tap or a retry share one progress
 * listener and progress dialog, and they report finish or cancel to the registered
 * OnSendToPrintFinishListener.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.BaseFragment;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.dashboard.state.xyz3WLoader;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.service.discovery.PrinterDiscoverer;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exception.BusyException;
import com.belvanex.service.exception.PrintException;
import com.belvanex.service.exception.TimeOutException;
import com.belvanex.service.exector.state.PrinterType;
import com.belvanex.service.listener.OnProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SelectPrinter extends BaseFragment {
    private String TAG = "SelectPrinter";
    private View mView;
    private BelvaNex mBelvaNex;
    private XyzPrinter mCurrentPrinter;
    private ListAdapter listAdapter;
    /**
     * Printers from the latest discovery result, in the same order as the title lists, because the
     * click handler picks the printer by row position.
     */
    private List<XyzPrinter> mXyzPrinterList;

    private OnSendToPrintFinishListener mOnSendToPrintFinishListener;


    /**
     * Row names and types, filled together so index i in both refers to the same printer; the
     * adapter's row count comes from mTitleList alone.
     */
    private ArrayList<String> mTitleList = new ArrayList();
    private ArrayList<String> mTitleListsub = new ArrayList<>();
    /**
     * Created in the send listener's onStart, shown again on retry, and dismissed in onFinish.
     */
    private ProgressDialog mProgressDialog;
    //解壓縮
    static final int BUFFER_SIZE = 4096;
    /**
     * Printer type derived from the ready-to-print file, rewritten whenever a row is drawn
     * successfully; while it is still empty, a tap only proceeds on a row whose type is also
     * empty.
     */
    private String FilemachineType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Start");

        mView = inflater.inflate(R.layout.fragment_select_printer, container, false);
        // Uses the BelvaNex instance held by PrinterController, so discovery, connection and
        // sending here all act on that one object.
        mBelvaNex = PrinterController.getInstance().getBelvaNex();
        // Reconnects to a previously saved printer before discovery starts; this does nothing when
        // none is saved.
        connectPrinter();
        mBelvaNex.startDiscovery();

       // Creates mXyzPrinterList and registers the discovery callback that fills it, so this must
       // run before any result can be stored.
       initPrinterDiscoverySpinner();

        return mView;
    }





    /**
     * Passed to sendToPrint both from a row tap and from the retry button, so both paths share the
     * dialog and the finish and cancel callbacks.
     */
    private OnProgressListener mSendPrintJobProgressListener = new OnProgressListener() {

        @Override
        public void onStart() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // A new dialog is built for every send, and it stays indeterminate until the first
            // progress report arrives.
            mProgressDialog = new XyzDialogBuilder(getContext()).buildProgressDialog(
                    safelyGetString(R.string.sending_file),
                    safelyGetString(R.string.sending_file_in_progress));
            // Cancelling stops the running task and reports onSendCancel, so
            // setOnSendToPrintFinishListener must be called before any send starts.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mBelvaNex.cancelCurrentExecuteTask();
                    mOnSendToPrintFinishListener.onSendCancel();
                }
            });
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @Override
        public void onProgress(int i, int i1) {
            // Switches to a bar with a definite extent; for example onProgress(512, 2048) shows
            // 512 of a maximum of 2048, a quarter done.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(i1);
            mProgressDialog.setProgress(i);
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            // Stays null for exception types not checked below and for PrintException ids outside
            // the switch, and in those cases no dialog appears.
            String errorMessage = null;
            if (e instanceof IOException) {
                errorMessage = getString(R.string.message_network_io_error);
            } else if (e instanceof TimeOutException) {
                errorMessage = getString(R.string.message_printer_unknown_error);
            } else if (e instanceof BusyException) {
                errorMessage = getString(R.string.error_machine_busy);
            } else if (e instanceof PrintException) {
                switch (((PrintException) e).getErrorId()) {
                    case UNKNOWN_FILE:
                        errorMessage = getString(R.string.error_not_support_file);
                        break;
                    case INVALID_PRINTER:
                        errorMessage = getString(R.string.p_type_not_match);
                        break;
                    case INVALID_FILAMENT:
                        errorMessage = getString(R.string.f_type_not_match);
                        break;
                    case NO_ENOUGH_FILAMENT:
                        errorMessage = getString(R.string.not_enough_filament);
                        break;
                    case SEND_FAIL:
                        errorMessage = getString(R.string.message_printer_unknown_error);
                        break;
                    case PRINTER_ERROR_CODE:
                        // This is the only case that shows a literal text instead of a string
                        // resource.
                        errorMessage = "other Error";
                        break;
                }
            }

            if (errorMessage != null) {
                showErrorWithRetryDialog(errorMessage);
            }
        }

        @Override
        public void onFinish() {
            // Finish is reported only while the dialog is still showing, so a send that was
            // cancelled (the dialog already closed) does not also report onSendFinish.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mOnSendToPrintFinishListener.onSendFinish();

            }
        }
    };


    /**
     * The retry button re-shows the existing progress dialog as indeterminate and sends the
     * current ready-to-print file again with the same listener.
     */
    private void showErrorWithRetryDialog(final String errorMessage) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                new XyzDialogBuilder(getContext()).buildConfirmDialog(
                        safelyGetString(R.string.title_alert),
                        errorMessage,
                        safelyGetString(R.string.button_retry),
                        safelyGetString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // mProgressDialog is null if the error arrived before any onStart,
                                // and the resend then runs without a dialog.
                                if (mProgressDialog != null) {
                                    mProgressDialog.setIndeterminate(true);
                                    mProgressDialog.show();
                                }


                                // Re-reads the file from Configs, so the file stored at retry time
                                // is the one sent.
                                mBelvaNex.sendToPrint(Configs.getReadyToPrintFile(), mSendPrintJobProgressListener);
                            }
                        }).show();
            }
        });
    }


    /**
     * Caches the row's three views on the row through setTag, so recycled rows skip findViewById.
     */
    class Holder {
        TextView text_name;
        TextView text_type;
        ImageView ImgDisable;
    }

    /**
     * getItem returns null and getItemId returns 0, so clicks identify a printer only by position.
     */
    private class PrinterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mTitleList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.printer_list_adapter, parent, false);
                //get control for cell
                holder = new Holder();
                holder.text_name = (TextView) convertView.findViewById(R.id.printer_List_name);
                holder.text_type = (TextView) convertView.findViewById(R.id.printer_List_type);
                holder.ImgDisable = (ImageView) convertView.findViewById(R.id.printer_List_img);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();

            }

            //bind data
            holder.text_name.setText(mTitleList.get(position));
            // mTitleListsub must be at least as long as mTitleList, or this get throws.
            holder.text_type.setText(mTitleListsub.get(position));

            // Any failure here is caught and ignored, and a recycled row then keeps the colours
            // and icon from its previous use.
            try {
                if (Configs.getReadyToPrintFile() != null) {
                    String path = Configs.getReadyToPrintFile().getPath();
                    File dot3wFile;
                    // For a .3cp file the machine is read from print.3w in the same folder; for
                    // example /a/b/model.3cp gives /a/b/print.3w.
                    if (path.lastIndexOf(".3cp") > -1) {
                        String apath = path.substring(0, path.lastIndexOf('/') + 1);
                        String temp = apath + "print.3w";
                        dot3wFile = new File(temp);
                    } else {

                        dot3wFile = Configs.getReadyToPrintFile();
                    }


                    xyz3WLoader dot3wLoader = null;
                    // If the loader throws, dot3wLoader stays null and the getMachine call throws.
                    // The outer catch takes that exception, so the row keeps its current styling.
                    try {
                        dot3wLoader = new xyz3WLoader(getContext(), dot3wFile);
                    } catch (xyz3WLoader.XyzUnsupportedDot3wException e) {
                        e.printStackTrace();
                    }

                    String machine = dot3wLoader.getMachine();
                    // Every row writes the same file-derived value here, and the click listener
                    // reads it afterwards.
                    FilemachineType = PrinterType.getPrinterTypeFromFile(machine);
                    // A match gives a blue name and a hidden icon (INVISIBLE still keeps its
                    // space); any other type gives a grey name and a visible notification icon.
                    if (FilemachineType.equals(mTitleListsub.get(position))) {

                        holder.text_name.setTextColor(Color.BLUE);

                        holder.ImgDisable.setImageResource(R.drawable.btn_start);
                        holder.ImgDisable.setVisibility(View.INVISIBLE);


                        Log.d(mTitleListsub.get(position), "can printer");
                    } else {

                        Log.d(mTitleListsub.get(position), "can not printer");

                        holder.text_name.setTextColor(Color.GRAY);
                        holder.ImgDisable.setVisibility(View.VISIBLE);

                        holder.ImgDisable.setImageResource(R.drawable.ic_notification_circle);
                    }
                }
            } catch (Exception e) {


            }

            return convertView;
        }
    }

    /**
     * Handles connecting to a printer by IP: it shows the connecting dialog, then dismisses it
     * when the printer's reply arrives.
     */
    private PrinterDiscoverer.OnDiscoveryPrinterByIPListener onDiscoveryPrinterByIPListener =
            new PrinterDiscoverer.OnDiscoveryPrinterByIPListener() {
                @Override
                public void onStart() {
                    initProgressDialog();
                }

                @Override
                public void onReceive(XyzPrinter xyzprinter) {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    if ("not ok".equals(xyzprinter.ack)) {
                        // Puts the printer's IP in place of the placeholder text inside the
                        // cannot-connect message.
                        String Text = getContext().getString(R.string.cannot_connect_printer).replace("xxx.xxx.xxx.xxx",
                                xyzprinter.ip);
                        getAlertDialog(R.string.title_alert, Text).show();
                    } else {
                        // On success, stores the printer as the current one and reconnects to it,
                        // then resets the list to this printer followed by mSetPrinter.
                        PrinterController.saveXyzPrinter(xyzprinter);
                        connectPrinter();
                        mXyzPrinterList.clear();
                        mXyzPrinterList.add(xyzprinter);
                        mXyzPrinterList.add(mSetPrinter);
                    }
                }
            };

    private void initPrinterDiscoverySpinner() {

        final ListView listview = (ListView) mView.findViewById(R.id.listview);


        mXyzPrinterList = new ArrayList<>();


        listAdapter = new PrinterAdapter();
        listview.setAdapter(listAdapter);


        // A tap acts only when the row's type equals FilemachineType. It then saves the row's
        // printer as current, connects to it and sends the ready-to-print file.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("FilemachineType: ", FilemachineType);
                Log.d("mTitleListsub: ", mTitleListsub.get(position));

                if (FilemachineType.equals(mTitleListsub.get(position))) {
                    Toast.makeText(view.getContext(), "touch " + mTitleList.get(position), Toast.LENGTH_LONG).show();
                    // Takes the printer by row position, which relies on mXyzPrinterList having
                    // the same order as the title lists.
                    PrinterController.saveXyzPrinter(mXyzPrinterList.get(position));
                    File mFileplane2 = Configs.getReadyToPrintFile();
                    // Requires a ready-to-print file, because getPath is called on the stored
                    // file.
                    Log.d("PrinterFile", PrinterController.getXyzPrinter().printerName + "::::" + mFileplane2.getPath());
                    mBelvaNex.connectPrinter(PrinterController.getXyzPrinter());
                    mBelvaNex.sendToPrint(Configs.getReadyToPrintFile(), mSendPrintJobProgressListener);
                }


            }
        });
        mBelvaNex.setOnDiscoveryListener(new PrinterDiscoverer.OnDiscoveryListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onReceive(List<XyzPrinter> xyzPrinterList) {
                // Each result replaces the previous list completely rather than merging with it.
                mXyzPrinterList.clear();
                mXyzPrinterList.addAll(xyzPrinterList);

                mTitleList.clear();
                mTitleListsub.clear();
                for (int i = 0; i < xyzPrinterList.size(); i++) {
                    mTitleList.add(xyzPrinterList.get(i).printerName);

                    mTitleListsub.add(xyzPrinterList.get(i).printerType);
                }
                List<Map<String, String>> listItem = new ArrayList<>();

                for (int i = 0; i < mTitleList.size(); i++) {

                    Map<String, String> item = new HashMap<String, String>();
                    item.put("title", mTitleList.get(i));
                    item.put("text", mTitleListsub.get(i));
                    listItem.add(item);
                }


                // Setting a new adapter makes the ListView redraw every row, which also recomputes
                // the match state and FilemachineType.
                listAdapter = new PrinterAdapter();
                synchronized (listAdapter) {
                    listview.setAdapter(listAdapter);
                }
            }

            @Override
            public void onFinish() {

            }
        });

    }



    /**
     * Does nothing without a saved printer. Otherwise it notifies the change listener, connects,
     * and starts querying 1500 ms later.
     */
    private void connectPrinter() {
        if (PrinterController.getXyzPrinter() == null)
            return;

        if (mOnChangePrinterListener != null) {
            mOnChangePrinterListener.onChange(PrinterController.getXyzPrinter());
        }

        mBelvaNex.connectPrinter(PrinterController.getXyzPrinter());

        // The Handler is bound to the calling thread's Looper, so the delayed startQuery runs on
        // that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mBelvaNex.startQuery();
            }
        }, 1500);


    }

    /**
     * Typed with PrinterListFragment's listener interface, not the OnChangePrinterListener
     * declared in this class.
     */
    private PrinterListFragment.OnChangePrinterListener mOnChangePrinterListener;
    private XyzPrinter mSetPrinter;

    public void setChangePrinterListener(PrinterListFragment.OnChangePrinterListener onChangePrinterListener) {
        mOnChangePrinterListener = onChangePrinterListener;
    }

    public PrinterListFragment.OnChangePrinterListener getOnChangePrinterListener() {
        return mOnChangePrinterListener;
    }


    public interface OnChangePrinterListener {
        void onChange(XyzPrinter printer);
    }

    /**
     * A separate dialog from mProgressDialog, used only while connecting by IP.
     */
    private ProgressDialog progressDialog;

    /**
     * Built once and reused; since it cannot be cancelled, it stays up until the IP listener's
     * onReceive dismisses it.
     */
    public void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getContext().getText(R.string.Connecting));
        progressDialog.show();
    }

    /**
     * Builds a one-button alert whose button has an empty handler; clicking it only closes the
     * dialog.
     */
    private AlertDialog getAlertDialog(int stringid, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(stringid);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.button_cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }

    /**
     * Must be called before any send, because the send listener's cancel and finish paths call
     * this listener without a null check.
     */
    public void setOnSendToPrintFinishListener(OnSendToPrintFinishListener onSendToPrintFinishListener) {
        mOnSendToPrintFinishListener = onSendToPrintFinishListener;
    }

    public interface OnSendToPrintFinishListener {
        void onSendFinish();

        void onSendCancel();
    }

    //解壓縮

    private void unZip(String aFilePath) {
        // Extracts the archive into its own folder; for example /a/b/pack.3cp extracts into /a/b/.
        // Each entry name is appended directly to that folder path.
        String srcPath = aFilePath;
        String apath = srcPath.substring(0, srcPath.lastIndexOf('/') + 1);
        String destPath = apath;
        Log.d("srcPath", aFilePath);
        Log.d("destPath", destPath);
        try {
            FileInputStream fis = new FileInputStream(aFilePath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                appendMsg(" ----- ");
                appendMsg("Zip Entry: " + entry.toString());
                String path = entry.getName();
                appendMsg(destPath + path);
                File file = new File(destPath + path);
                // Existing files and folders are skipped, never overwritten, so a stale earlier
                // extraction stays in place.
                if (file.exists()) {
                    appendMsg("Already exist! Skip");
                } else if (entry.isDirectory()) {
                    appendMsg("make dir: " + file.getPath());
                    file.mkdirs();
                } else {
                    appendMsg("unzip: " + file.getPath());
                    // Copies the entry in BUFFER_SIZE chunks until read returns -1, the end of the
                    // current entry.
                    byte[] buffer = new byte[BUFFER_SIZE];
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                    int count = 0;
                    while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        bos.write(buffer, 0, count);
                    }
                    bos.flush();
                    bos.close();
                }
            }
            zis.close();
            appendMsg(" ------------ ");
            appendMsg(" - Finished - ");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            appendMsg(e.toString());

        } catch (IOException e) {
            e.printStackTrace();
            appendMsg(e.toString());
        }

    }

    /**
     * Collects every unZip message; each append logs the whole text gathered so far.
     */
    String msg = "";

    private void appendMsg(String line) {
        msg += line + "\n";
        Log.d("zip:", msg);
    }
}
