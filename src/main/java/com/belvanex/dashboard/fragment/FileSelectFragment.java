/*
 * Shows the selected printer in a card, polls it through the query callbacks it overrides, and
 * decides whether the ready-to-print file may be sent to it. Each query result rebuilds itemList
 * with every blocking problem: a busy state, a laser head, printer error codes, or a file whose
 * machine type differs from the printer's. It then posts a message to mHandler that switches the
 * bottom bar between error mode and send mode. The button either opens ErrorMessageActivity with
 * that list or, when the list is empty, opens an information dialog whose confirmation sends the
 * file through mSendPrintJobProgressListener. That listener drives the progress dialog, a retry
 * dialog on error, and log uploads on success. mOnSendFileListener must be set before any send,
 * because the listener calls it directly.
 */
package com.belvanex.dashboard.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvanex.XyzApplication;
import com.belvanex.BelvaNex;
import com.belvanex.dashboard.PrinterList.SelectPrintActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.control.TwolineListAdapter;
import com.belvanex.dashboard.fragment.dialog.Information3WDialog;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.dashboard.state.ErrorMessageActivity;
import com.belvanex.dashboard.state.StateConverter;
import com.belvanex.dashboard.state.xyz3WLoader;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exception.BusyException;
import com.belvanex.service.exception.PrintException;
import com.belvanex.service.exception.TimeOutException;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.ExtruderInfo;
import com.belvanex.service.exector.state.PrinterType;
import com.belvanex.service.listener.OnProgressListener;
import com.belvanex.service.upload_log.SliceUploadLog;
import com.belvanex.service.upload_log.UploadLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileSelectFragment extends BaseQueryFragment {

    private static final String TAG = "FileSelectFragment";
    private View mView;
    /**
     * Holds the GMT timestamp formatted in the progress listener's onFinish just before it is
     * passed to uploadLog.
     */
    private String StratSlicingTime;
    TextView mStatus;
    private TextView mButtom_Title;
    private TextView mPrinterName;
    private BelvaNex mBelvaNex;
    private ProgressDialog mProgressDialog;
    private XyzPrinter mXyzPrinter;
    private RecyclerView mRecycle;
    private TwolineListAdapter mAdapter;
    private ImageView img;
    /**
     * Raw text of the latest query result that carried a serial number. After a successful send it
     * is uploaded as the machine log.
     */
    private String queryResultLog;
    /**
     * Built from the application context at field initialisation, so creating it does not depend
     * on the fragment being attached.
     */
    SliceUploadLog sliceuploadLog = new SliceUploadLog(XyzApplication.getAppContext());
    /**
     * Chunk size for reading zip entries and for the buffered output stream in unZip.
     */
    static final int BUFFER_SIZE = 4096;
    /**
     * Message codes for mHandler. NOPRINTER hides the bottom bar, ERRORBUTTON shows it with the
     * error icons, and PRINTBUTTON shows it with a centred send title.
     */
    private static final int NOPRINTER = 1;
    private static final int ERRORBUTTON = 2;
    private static final int PRINTBUTTON = 3;
    /**
     * Problems found by the last query; an empty list is what allows sending. onReceive and
     * onError both clear it, so it never mixes results from two queries.
     */
    ArrayList<String> itemList = new ArrayList<>();
    public OnSendFileListener mOnSendFileListener;
    /**
     * Of these callbacks, only onSendCancel and onSliceFinish are invoked in this fragment.
     */
    public interface OnSendFileListener {
        void onSendSuccess(String extra);
        void onSendCancel();

        void onSliceStart();
        void onSliceFinish();
    }
    /**
     * Shared by the first send and every retry. isSendSuccess belongs to one attempt: onStart
     * resets it, a cancel or any error clears it, and onFinish reads it.
     */
    private OnProgressListener mSendPrintJobProgressListener = new OnProgressListener() {
        boolean isSendSuccess = true;
        @Override
        public void onStart() {
            isSendSuccess = true;
            // Dismisses any dialog left from an earlier attempt, so a second start does not leave
            // an orphaned dialog on screen.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new XyzDialogBuilder(getContext()).buildProgressDialog(
                    safelyGetString(R.string.sending_file),
                    safelyGetString(R.string.sending_file_in_progress));
            // A cancel stops the running task, reports the cancel, and marks the attempt failed,
            // so onFinish will not upload logs.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isSendSuccess = false;
                    mBelvaNex.cancelCurrentExecuteTask();
                    mOnSendFileListener.onSendCancel();
                }
            });
            // Stays indeterminate until the first onProgress call supplies real numbers.
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @Override
        public void onProgress(int current, int total) {
            // Max is set from total on every call. For example, current=2048 and total=8192 shows
            // a quarter-full bar.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(total);
            mProgressDialog.setProgress(current);
        }

        @Override
        public void onError(Exception ex) {
            // message stays null for exception types not matched below. No dialog is then shown,
            // but the attempt still counts as failed.
            String message = null;
            ex.printStackTrace();
            if (ex instanceof IOException) {
                message = getString(R.string.message_network_io_error);
            } else if (ex instanceof TimeOutException) {
                // Timeouts share the generic text used for SEND_FAIL.
                message = getString(R.string.message_printer_unknown_error);
            } else if (ex instanceof BusyException) {
                message = getString(R.string.error_machine_busy);
            } else if (ex instanceof PrintException) {
                PrintException pe = (PrintException) ex;
                switch (pe.getErrorId()) {
                    case UNKNOWN_FILE:
                        message = getString(R.string.error_not_support_file);
                        break;
                    case INVALID_PRINTER:
                        message = getString(R.string.p_type_not_match);
                        break;
                    case INVALID_FILAMENT:
                        message = getString(R.string.f_type_not_match);
                        break;
                    case NO_ENOUGH_FILAMENT:
                        message = getString(R.string.not_enough_filament);
                        break;
                    case SEND_FAIL:
                        message = getString(R.string.message_printer_unknown_error);
                        break;
                    case PRINTER_ERROR_CODE:
                        // This case uses a literal string rather than a resource, so the text is
                        // the same in every locale.
                        message =  "other Error";
                        break;
                    case PRINTER_BED_ERROR:
                        message = getString(R.string.message_out_of_bounds);
                        break;
                }
            }

            // Only a recognised error opens the retry dialog; every error marks the attempt failed.
            if (message != null) {
                showErrorWithRetryDialog(message);
            }
            isSendSuccess = false;
        }

        @Override
        public void onFinish() {
            // A cancel has already dismissed the dialog, so after a cancel nothing below runs.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                Log.i("Close_d", "onSliceFinish");
                if(isSendSuccess)
                {
                    // The zone is forced to GMT, so the fixed "+00:00" suffix matches the
                    // formatted time. For example, 14:05:09.123 UTC becomes
                    // "...T14:05:09.123+00:00".
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.ENGLISH);
                    dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    StratSlicingTime = dateformat.format(new Date());
                    // String.valueOf turns a null queryResultLog into the text "null", so the
                    // upload always receives a string.
                    uploadLog(String.valueOf(queryResultLog), StratSlicingTime);
                    sliceuploadLog.sendSliceLog();
                    mOnSendFileListener.onSliceFinish();
                }
            }
        }
    };

    /**
     * All bottom-bar changes go through this handler, keyed by the message codes above. It is
     * created with the default constructor, so it runs on the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERRORBUTTON:
                    img.setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.error_button_layout).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.error_image_b).setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams) mView.findViewById(R.id.text_button_title).getLayoutParams()).removeRule(RelativeLayout.CENTER_IN_PARENT);
                    mButtom_Title.setText(R.string.title_error_message);
                    break;
                case PRINTBUTTON:
                    mView.findViewById(R.id.error_button_layout).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.error_image_b).setVisibility(View.GONE);
                    img.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) mView.findViewById(R.id.text_button_title).getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
                    mButtom_Title.setText(R.string.send_to_print);
                    break;
                case NOPRINTER:
                    img.setVisibility(View.GONE);
                    mView.findViewById(R.id.error_button_layout).setVisibility(View.GONE);
                    mView.findViewById(R.id.error_image_b).setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: img and mButtom_Title must be found, and mBelvaNex fetched, before
        // initButton and connectPrinter use them.
        mView = inflater.inflate(R.layout.fragment_file_select_printer, container, false);

        img = (ImageView) mView.findViewById(R.id.error_image_s);

        mBelvaNex = getPrinterController().getBelvaNex();
        mButtom_Title=(TextView) mView.findViewById(R.id.text_button_title);
        initPrinterCard();
        initButton();
        connectPrinter();
        initInformation(getContext());

        return mView;
    }

    private void initInformation(Context context) {

        // Rows come from Configs.get3wFileInformation, which supplies the information list for the
        // file to print.
        mAdapter = new TwolineListAdapter(1);
        mAdapter.setList(Configs.get3wFileInformation(context));
        mRecycle = (RecyclerView) mView.findViewById(R.id.view_printer_Information_List);
        mRecycle.setLayoutManager(new LinearLayoutManager(context));
        mRecycle.setAdapter(mAdapter);
        mRecycle.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

    }

    private void connectPrinter() {
        // Discovery stops first. With no selected printer the method returns, no query starts, and
        // the card keeps its "--" placeholders.
        mBelvaNex.stopDiscovery();
        if(PrinterController.getXyzPrinter()==null){return;}

        mBelvaNex.connectPrinter(PrinterController.getXyzPrinter());

        // The first query starts 1.5 seconds after the connect request, on a handler bound to the
        // calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBelvaNex.startQuery();
            }
        }, 1500);


    }

    private void initButton() {

        img.setVisibility(View.GONE);
        // On large and xlarge screens the button and title get wider side margins. These values
        // are raw pixels assigned to the LayoutParams.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            ViewGroup.MarginLayoutParams parms = (ViewGroup.MarginLayoutParams) mView.findViewById(R.id.button_next).getLayoutParams();
            parms.leftMargin=175;
            parms.rightMargin=175;
            mView.findViewById(R.id.button_next).setLayoutParams(parms);

            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mView.findViewById(R.id.text_button_title).getLayoutParams();
            p.leftMargin=180;

            mView.findViewById(R.id.text_button_title).setLayoutParams(p);
        }

        mView.findViewById(R.id.printer_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), SelectPrintActivity.class);
                startActivity(intent);
            }
        });
        mView.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // An empty itemList starts the send flow; otherwise the collected problems are
               // shown in ErrorMessageActivity.
               if(itemList.isEmpty())
               {
                   nextPrint();
               }else {
                   Intent intent = new Intent(getContext(), ErrorMessageActivity.class);
                   intent.putStringArrayListExtra("errorList", itemList);
                   startActivity(intent);
               }

            }
        });
    }

    private void initPrinterCard() {
        // The bar starts hidden until a query result decides which mode it should show.
        mHandler.sendEmptyMessage(NOPRINTER);
        mStatus = (TextView) mView.findViewById(R.id.text_printer_status);
        mStatus.setSelected(true);
        mPrinterName = (TextView) mView.findViewById(R.id.text_PrinterName);

        if(PrinterController.getXyzPrinter() != null) {
            mXyzPrinter=PrinterController.getXyzPrinter();
            mStatus.setText("--");
            mPrinterName.setText(mXyzPrinter.printerName);
            ChangePrinterPIC();
        }else
        {
            mPrinterName.setText("--");
            mStatus.setText("--");
        }

    }

    @Override
    public void onBegin() {
        if(PrinterController.getXyzPrinter() != null) {
            mXyzPrinter=PrinterController.getXyzPrinter();
            mPrinterName.setText(mXyzPrinter.printerName);
        }else
        {
            mStatus.setText("--");
            mPrinterName.setText("--");
        }
        if (mStatus.getText().toString().equals(getString(R.string.offline)) || mStatus.getText().toString().equals("--")) {
            mStatus.setText(R.string.Connecting);
        }

    }

    @Override
    public void onReceive(QueryResult ret) {
        if (ret != null) {
            // Both branches assign the same value, so queryResultLog is updated whenever the
            // result carries a serial number and is kept otherwise.
            if (queryResultLog == null && ret.getSerialNumber() != null)
            {
                queryResultLog = ret.getResult();
            }else if(queryResultLog != null && ret != null && ret.getSerialNumber() != null)
            {
                queryResultLog = ret.getResult();
            }
            mStatus.setText(StateConverter.toStateText(getActivity(), ret.getPrinterState()));
            ChangePrinterPIC();
            itemList.clear();
            // Every printer state other than 9511 adds the busy message.
            if(ret.getPrinterState() != 9511)
            {
                itemList.add(getString(R.string.printing_busy) );
            }
            // A laser head adds its message, shows the error bar and returns, skipping the
            // error-code and file checks.
            if (ExtruderInfo.getNozzleDiameter(ret.getDistributedLocation(), ret.getProductType(),0).equals("Laser Engraver"))
            {
                itemList.add(getString(R.string.reinstall_nozzle)); //雷刻
                mHandler.sendEmptyMessage(ERRORBUTTON);
                return;
            }
            try {
                // The file type is judged from the last three or four characters of the path. For
                // example, "/d/a/job.3w" ends in ".3w" and "/d/a/job.3cp" ends in ".3cp". Any
                // exception in this block leaves the bar in whatever mode an earlier message set.
                String path=Configs.getReadyToPrintFile().getPath();
                Log.i(TAG, path);
                Log.i(TAG, path+";"+path.substring(path.length()-3,path.length()));
                // Printer error codes are appended after the busy and laser checks but before the
                // file checks.
                getFirstOneErrorMessage(ret.getErrorCodes());
                File file=null;
                String printFile = "";
                // The stored file name is the fallback used when the path's extension is not
                // recognised.
                if(Configs.getReadyToPrintFileName()!=null) {
                     printFile = Configs.getReadyToPrintFileName();
                }
                if(path.substring(path.length()-3,path.length()).lastIndexOf(".3w") > -1){
                     file = new File(path);

                }else if (path.substring(path.length()-4,path.length()).lastIndexOf(".3cp") > -1)
                {
                    // unZip writes print.3w next to the archive, and the path is cut back to that
                    // folder. For example, "/d/a/job.3cp" becomes "/d/a/" and then
                    // "/d/a/print.3w".
                    unZip(path);
                     path = path.substring(0,path.lastIndexOf('/')+1);
                    String destPath = path + "print.3w";
                    Log.i("mechine", "destPath" + destPath);
                     file = new File(destPath);
                }else if(printFile != "")
                {
                    if(printFile.lastIndexOf(".3w") > -1){
                         file = new File(path);
                    }else if(printFile.lastIndexOf(".3cp") > -1){
                        unZip(path);
                        path = path.substring(0,path.lastIndexOf('/')+1);
                        String destPath = path + "print.3w";
                        Log.i("mechine", "destPath" + destPath);
                        file = new File(destPath);
                    }
                }else {
                    // A file that is neither kind is reported as a printer-type mismatch and shows
                    // the error bar.
                    itemList.add(getString(R.string.p_type_not_match));
                    mHandler.sendEmptyMessage(ERRORBUTTON);
                    return;
                }
                // Compares the printer type read from the file's machine field with the type
                // derived from the printer's serial number; a difference adds a mismatch message.
                xyz3WLoader xyz3WLoader = new xyz3WLoader(getContext(),file);
                String inMachine= PrinterType.getPrinterTypeFromFile(xyz3WLoader.getMachine());
                String inputName = PrinterType.getPrinterTypeFromSerialNumber(ret.getSerialNumber()) ;
                Log.i("mechine" ,xyz3WLoader.getMachine());
                Log.i("mechine" , inputName+" ;  "+inMachine);
                if(! inMachine.equals(inputName))
                {
                    itemList.add(getString(R.string.p_type_not_match));
                }
                // The error bar is shown when any check above added a message, otherwise the send
                // bar.
                if(itemList.isEmpty())
                {
                    mHandler.sendEmptyMessage(PRINTBUTTON);
                }else {
                    mHandler.sendEmptyMessage(ERRORBUTTON);
                }
            }catch (Exception e)
            {
            }

        } else {
            Log.e(TAG, "do not Get QueryResult");

        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError(Exception ex) {
        // A failed query clears the problem list, shows the printer as offline and hides the bar.
        itemList.clear();
        ex.printStackTrace();
        mStatus.setText(getString(R.string.offline));
        mHandler.sendEmptyMessage(NOPRINTER);
    }

    /**
     * Extracts only the entries named exactly print.3w and header.3w into the archive's own
     * folder, overwriting files already there. Entry names are compared in full, so copies inside
     * a subfolder are skipped.
     */
    private void unZip(String srcPath) {

        String destPath = srcPath.substring(0,srcPath.lastIndexOf('/')+1);
        Log.d("srcPath", srcPath);
        Log.d("destPath", destPath);

        try (FileInputStream fis = new FileInputStream(srcPath);
             ZipInputStream zis = new ZipInputStream(
                    new BufferedInputStream(fis))) {
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();

                // filter print.3w and header.3w from 3cp
                if (!entryName.equals("print.3w") && !entryName.equals("header.3w")) {
                    continue;
                }

                File fileOrDirectory = new File(destPath + entryName);

                if (entry.isDirectory()) {
                    fileOrDirectory.mkdirs();
                } else {

                    byte[] buffer = new byte[BUFFER_SIZE];
                    // This is a single file
                    int currentByte;
                    try (FileOutputStream fos = new FileOutputStream(fileOrDirectory);
                         BufferedOutputStream dest = new BufferedOutputStream(fos,
                                 BUFFER_SIZE)) {

                        // Copies the current entry in chunks of up to 4096 bytes until read returns -1
                        // at the end of that entry.
                        while ((currentByte = zis.read(buffer, 0,
                                BUFFER_SIZE)) != -1) {
                            dest.write(buffer, 0, currentByte);
                        }

                        // close the stream
                        dest.flush();
                    }
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Despite its name, this adds one message for every code not listed below. Their order follows
     * the HashSet iteration order.
     */
    private void getFirstOneErrorMessage(HashSet<Integer> set)
    {
        for (Integer it:set) {
            switch (it)
            {
                // codes that are not reported as errors
                case 0:
                case 2:
                case 536871939:
                case 536871940:
                case 1073742851:
                case 1073742852:
                    break;
                default:
                    itemList.add(StateConverter.toErrorText(getContext(),it));
            }
        }
    }

    /**
     * Sends a location log for the selected printer's serial number, then a machine log with the
     * query text, the device's ANDROID_ID and the timestamp. It needs a selected printer and an
     * attached activity.
     */
    private void uploadLog(String QueryResultLog , String StratSlicingTime) {
        UploadLog uploadLog = new UploadLog(XyzApplication.getAppContext());
        uploadLog.UploadLocationLog("guest@vendor.example", PrinterController.getXyzPrinter().serialNumber, "XYZprint hub", "XYZprint hub");
        uploadLog.WriteMachineLog(QueryResultLog, "XYZprint hub", "XYZprint hub", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID), StratSlicingTime);
        uploadLog.SendMachineLog();
    }

    /**
     * Reconnects to the selected printer and shows the information dialog. Nothing is sent until
     * the dialog's next action, and its back action does nothing.
     */
    private void nextPrint()
    {
        File nextPrintFile = Configs.getReadyToPrintFile();
        Log.d("PrinterFile",PrinterController.getXyzPrinter().printerName+"::::"+nextPrintFile.getPath());

        mBelvaNex.connectPrinter(PrinterController.getXyzPrinter());

        Information3WDialog infoDialog = new Information3WDialog(getContext(), 1);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.show();
        infoDialog.setKeyEventBack(new Information3WDialog.keyEvent() {
            @Override
            public void keyEventbackNext() {
                // onStart is called by hand so the progress dialog is showing before sendToPrint
                // begins. The file is read from Configs again at click time.
                mSendPrintJobProgressListener.onStart();
                mBelvaNex.sendToPrint(Configs.getReadyToPrintFile(), mSendPrintJobProgressListener);
            }

            @Override
            public void keyEventbackBack() {
            }
        });


    }
    /**
     * Retry shows the existing progress dialog again and resends with the same listener; cancel
     * only closes the alert.
     */
    private void showErrorWithRetryDialog(final String message) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {

                new XyzDialogBuilder(getContext()).buildConfirmDialog(
                        safelyGetString(R.string.title_alert),
                        message,
                        safelyGetString(R.string.button_retry),
                        safelyGetString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mProgressDialog != null) {
                                    mProgressDialog.setIndeterminate(true);
                                    mProgressDialog.show();
                                }
                                mBelvaNex.sendToPrint(Configs.getReadyToPrintFile(), mSendPrintJobProgressListener);
                            }
                        }
                ).show();
            }
        });
    }
    /**
     * Setter for the send callbacks; it shares the field's name.
     */
    public void mOnSendFileListener(OnSendFileListener onSendFileListener) {
        this.mOnSendFileListener = onSendFileListener;
    }

    /**
     * Picks the printer picture from substrings of the serial number, and the first match wins. An
     * unmatched serial keeps the layout's default picture. mXyzPrinter and its serialNumber must
     * be non-null.
     */
    public void ChangePrinterPIC() {
        if (mXyzPrinter.serialNumber.contains("3FJPW")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_jr_wifi_pro));
        } else if (mXyzPrinter.serialNumber.contains("3F1AW")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.da_vinci_1_0_pro));
        } else if (mXyzPrinter.serialNumber.contains("3F1AS")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_1_0_pro_3_in_1));
        } else if (mXyzPrinter.serialNumber.contains("3FM3W") || mXyzPrinter.serialNumber.contains("3FM1W") || mXyzPrinter.serialNumber.contains("3FM1J")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_mini_w));
        } else if (mXyzPrinter.serialNumber.contains("3FJSP")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_prox));
        } else if (mXyzPrinter.serialNumber.contains("3FJSN")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_pro_xe));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a selection a blank XyzPrinter keeps mXyzPrinter non-null, and the picture is
        // refreshed only when a real printer is selected, for example after returning from
        // SelectPrintActivity.
        if(PrinterController.getXyzPrinter()==null)
        {
            mXyzPrinter=new XyzPrinter();
        }else {
            mXyzPrinter=PrinterController.getXyzPrinter();
            ChangePrinterPIC();
        }
    }
}
