/*
 * Shows the file picked for printing next to the state of the selected printer, decides whether
 * that file may be sent, and sends it with a progress dialog. onCreateView builds the views in a
 * fixed order; each QueryResult then arrives in onReceive, which reads filament levels, resolves a
 * .3w file (directly or by extracting it from a .3cp archive), compares the machine named in the
 * file with the one derived from the printer serial number, and fills the error list. itemList is
 * the shared store of messages: the error helpers append to it, and it is turned into
 * errorMessageArray for the list adapter. The print button is shown only when that array is empty;
 * pressing it may warn about low filament before nextPrint sends the file, and
 * mSendPrintJobProgressListener then drives the progress and retry dialogs.
 */
package com.belvanex.dashboard.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.dashboard.PrinterListFragment;
import com.belvanex.dashboard.fragment.dashboard.SelectPrinter;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.dashboard.state.StateConverter;
import com.belvanex.dashboard.state.xyz3WLoader;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exception.BusyException;
import com.belvanex.service.exception.PrintException;
import com.belvanex.service.exception.TimeOutException;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.FilamentInfo;
import com.belvanex.service.exector.state.PrinterType;
import com.belvanex.service.listener.OnProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Query callbacks refill the error list and print button; the print button and the listeners below
 * start and follow the send.
 */
public class SendGcodeFragment extends BaseQueryFragment {
    private PrinterListFragment mPrinterListFragment;

    private View mView;
    private ImageView mfileImage;
    private TextView mFile_type;
    private View mErrorBlock;
    private View mPicBlock;
    private View mPrintButton;
    private XyzDialogBuilder mXyzDialogBuilder;
    private BelvaNex mBelvaNex;
    private OnChangePrinterListener mOnChangePrinterListener;

    private OnSendGcodeListener mOnSendGodeListener;

    private ProgressDialog mProgressDialog;
    private SelectPrinter.OnSendToPrintFinishListener mOnSendToPrintFinishListener;
    /**
     * Messages for the current query, cleared at the start of onReceive and onError and appended
     * to by getFirstOneErrorMessage and showErrorMessage, so rows from one query never carry over
     * into the next.
     */
    ArrayList<String> itemList = new ArrayList<String>();

    private ListView mListview;
    private ListAdapter adapter_error;

    /**
     * Cartridge strings from the query; mFilamentTotal2 stays null unless the printer reports more
     * than one filament-left value, and the print button uses that null to skip the second check.
     */
    private String mFilamentTotal1;
    private String mFilamentTotal2;
    /**
     * Starts as an empty array so iniAdapt can build an empty adapter; a length of zero at the end
     * of onReceive is what makes the print button visible.
     */
    private String[] errorMessageArray = new String[]{};

    private Bitmap mFilePic=null;
    /**
     * Filament left after integer division by 1000, so fractions are dropped.
     */
    private int mFilamentLeft1 = 0;
    private int mFilamentLeft2 = 0;
    /**
     * Chunk size for both the read buffer and the output buffer in unZip.
     */
    final static int BUFFER_SIZE = 4096;
    private static final String TAG = "SendGcodeFragment";

    private static final int REQUEST_FOR_PERMISSION = 200;

    final String [] PERMISIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onBegin() {
        Log.i(TAG, "Begin");
    }

    @Override
    public void onReceive(QueryResult queryResult) {

        // Index 0 is always read, and the second slot only when more than one value is reported.
        // For filamentLeft {240500, 120000}, left1 becomes 240 and left2 becomes 120.
        if(queryResult == null) {
            Log.i(TAG, "not Get QueryResult");
            return;
        }
        mFilamentTotal1 = queryResult.getCartridges()[0];
        if ((queryResult.getFilamentLeft()).length>1){
            mFilamentLeft1 = queryResult.getFilamentLeft()[0]/1000;
            mFilamentLeft2 = queryResult.getFilamentLeft()[1]/1000;
            mFilamentTotal2= queryResult.getCartridges()[1];
        }else{
            mFilamentLeft1 = queryResult.getFilamentLeft()[0]/1000;
            mFilamentTotal2 = null;
        }

        // Refreshes the file label before any early return below.
        setFileInformation();
        itemList.clear();
        // Left null until one of the branches below rebuilds it from itemList.
        errorMessageArray = null;

        if(queryResult == null) {
            Log.i(TAG, "not Get QueryResult");
            return;

        }else {
            Log.i(TAG, "Get QueryResult");

        }

        try {
            // get Machine Type
            File file;
            // fileType is the last three characters of the path: "/d/model.3w" gives ".3w", while
            // "model.3cp" gives "3cp", so the .3cp test below looks at the last four characters
            // instead.
            String ReadyFilePath = Configs.getReadyToPrintFile().getPath();
            String fileType = ReadyFilePath.substring(ReadyFilePath.length() - 3, ReadyFilePath.length());
            Log.i("getpath", ReadyFilePath + ";" + fileType);
            // Called for its side effect of adding printer error texts to itemList; the returned
            // value is still checked before each list update.
            String ErrorMessgae =getFirstOneErrorMessage(queryResult.getErrorCodes());
            // Display name of the chosen file, used when the path itself has no recognised
            // extension.
            String filetypechcek = "";
            if (Configs.getReadyToPrintFileName()!=null){
                filetypechcek =Configs.getReadyToPrintFileName();
            }
            if (fileType.substring(0, fileType.length()).lastIndexOf(".3w")>-1 ){
                file = new File(ReadyFilePath);
            }else if (ReadyFilePath.substring(ReadyFilePath.length() - 4, ReadyFilePath.length()).lastIndexOf(".3cp")>-1){
                // Writes print.3w beside the archive, and the loader then reads that extracted
                // file.
                unZip(ReadyFilePath);

                // For "/sdcard/dl/a.3cp" this gives "/sdcard/dl/print.3w".
                String Destpath = ReadyFilePath.substring(0, ReadyFilePath.lastIndexOf('/')+1)+"print.3w";

                Log.i("mechine", "destPath"+Destpath);

                file = new File(Destpath);
            }else{
                // The reference comparison holds only while the literal assigned above is still in
                // place, which means Configs had no display name.
                if (filetypechcek==""){

                    // A file with no known type is reported as a printer type mismatch, and the
                    // method returns before the print button step.
                    itemList.add(getString(R.string.p_type_not_match));

                    if (ErrorMessgae != null) {
                        showErrorMessage(ErrorMessgae);
                    }else{
                        errorMessageArray  = itemList.toArray(new String[0]);
                        adapter_error = new ArrayAdapter<String>(getContext(), R.layout.row_error_list, R.id.errorMessage,errorMessageArray);
                        mListview.setAdapter(adapter_error) ;
                    }

                    return;

                }else{
                    if (filetypechcek.lastIndexOf(".3w")>-1 ){
                        file = new File(ReadyFilePath);
                    }else if(filetypechcek.lastIndexOf(".3cp")>-1){

                        unZip(ReadyFilePath);

                        String Destpath = ReadyFilePath.substring(0, ReadyFilePath.lastIndexOf('/')+1)+"print.3w";

                        Log.i("mechine", "destPath"+Destpath);

                        file = new File(Destpath);

                    }else{
                        file = null;
                    }
                }

            }


            // Machine type from the file header is compared as a string with the type derived from
            // the printer serial number; any difference blocks printing.
            xyz3WLoader _3WLoader = new xyz3WLoader(getContext(), file);
            Log.i("mechine",_3WLoader.getMachine());
            String f_machine = PrinterType.getPrinterTypeFromFile(_3WLoader.getMachine());

            String m_machine = PrinterType.getPrinterTypeFromSerialNumber(queryResult.getSerialNumber());

            Log.i("mechine",m_machine+" ;  "+f_machine);

            if (!f_machine.equals(m_machine)){
                itemList.add(getString(R.string.p_type_not_match));
                if (ErrorMessgae != null) {
                    showErrorMessage(ErrorMessgae);
                }else{
                    errorMessageArray  = itemList.toArray(new String[0]);
                    adapter_error = new ArrayAdapter<String>(getContext(), R.layout.row_error_list, R.id.errorMessage,errorMessageArray);
                    mListview.setAdapter(adapter_error) ;
                }

                return;

            }

            // No type mismatch: the list shows only the printer errors gathered earlier.
            if (ErrorMessgae != null) {
                showErrorMessage(ErrorMessgae);
            }else {
                errorMessageArray  = itemList.toArray(new String[0]);
                adapter_error = new ArrayAdapter<String>(getContext(), R.layout.row_error_list, R.id.errorMessage,errorMessageArray);
                mListview.setAdapter(adapter_error) ;
            }

            // The print button appears only when no message was collected.
            if(errorMessageArray.length == 0){
                mPrintButton.setVisibility(View.VISIBLE);
            }else {
                mPrintButton.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            Log.e(TAG, "Cannot read machine type from file", e);
            showErrorMessage(getString(R.string.error_not_support_file));
        }

    }

    @Override
    public void onError(Exception e) {

        // Drops the previous rows so that only the message for this failure is shown.
        itemList.clear();

        Log.i(TAG, "onError");
        e.printStackTrace();

        String errorMsg = judgeExceptionMessage(e);

        // A null from judgeExceptionMessage still adds an empty row, which hides the print button.
        showErrorMessage(errorMsg != null ? errorMsg : "");
    }

    @Override
    public void onFinish() {
        Log.i(TAG, "onFinish");
    }


    /**
     * Within this class, onSliceFinish is called after a successful send and onSendCancel when the
     * progress dialog is cancelled.
     */
    public interface OnSendGcodeListener {
        void onSliceStart();
        void onSliceFinish();
        void onSendSuccess(String dlNum);
        void onSendCancel();

    }


    public void setOnSendGodeListener(OnSendGcodeListener onSendGodeListener) {
        mOnSendGodeListener = onSendGodeListener;
    }

    public interface OnChangePrinterListener {
        void onChange(XyzPrinter printer);
    }

    /**
     * A null argument is ignored and the previous listener is kept. Otherwise this replaces the
     * handler set in initPrinterListFragment with one that also forwards the printer, so it must
     * run after onCreateView has found the child fragment.
     */
    public void setOnChangePrinterListener(OnChangePrinterListener onChangePrinterListener) {
        if(onChangePrinterListener == null) {
            return;
        }
        mOnChangePrinterListener = onChangePrinterListener;
        mPrinterListFragment.setChangePrinterListener(new PrinterListFragment.OnChangePrinterListener() {
            @Override
            public void onChange(XyzPrinter printer) {
                /* Cancel the all execute task when change printer */
                mBelvaNex.cancelCurrentExecuteTask();
                // Hides the print button until the next query result decides again.
                resetView();
                mOnChangePrinterListener.onChange(printer);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_send_gcode, container, false);
        mXyzDialogBuilder = new XyzDialogBuilder(getActivity());
        mBelvaNex = getPrinterController().getBelvaNex();

        Log.i(TAG, "iniSendGocedPage v 1.0") ;
        // Order matters: mFilePic must be set before the image and the layout size are chosen,
        // iniAdapt must set mListview before onReceive uses it, and resetView needs mPrintButton
        // from initButton.
        mFilePic  = Configs.getFilePic();
        iniFileInformation();
        initButton();
        initPrinterListFragment();
        iniAdapt();
        resetView();

        return mView;
    }

    private void initButton() {

        // The image block is 120dp tall without a picture and 195dp with one; a width of -1 is
        // MATCH_PARENT.
        RelativeLayout layout = (RelativeLayout)mView.findViewById(R.id.fragment_image);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout.getLayoutParams();
      if(mFilePic==null){
        params.height = dpToPx(120);
        params.width = -1;

            layout.setLayoutParams(params);

      }else {

        params.height = dpToPx(195);
        params.width = -1;

            layout.setLayoutParams(params);
      }
        mPicBlock = mView.findViewById(R.id.fragment_image);
        final View mFragment = mView.findViewById(R.id.work_block_gcode);
        mPicBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing to reveal without a file picture
                if(Configs.getFilePic()==null){
                    return;
                }
                // Two thirds of the block height, with integer steps: a height of 300 gives
                // 300/3=100, then 200. Negative top padding pulls the work block up over the
                // picture, and each tap toggles it.
                Integer btop =Integer. valueOf(mPicBlock.getHeight()/3*2);
                Log.d("Height",String.valueOf(mPicBlock.getHeight()));
                if(mFragment.getPaddingTop() == 0) {
                    mFragment.setPadding(0, btop*-1, 0, 0);
                } else {
                    mFragment.setPadding(0, 0, 0, 0);
                }
                Log.d("PaddingB",String.valueOf(mFragment.getPaddingTop()));
            }
        });

        mPrintButton = mView.findViewById(R.id.button_SendGcode);
        mPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A warning appears when the filament left is under 30% of the total: left 50
                // against a total of "200" gives 0.25, so the dialog is shown. The second
                // cartridge is checked only when mFilamentTotal2 is set.
                String filamentLength = FilamentInfo.getTotalLength(mFilamentTotal1);
                String filamentLength2 = mFilamentTotal2==null? "-1":FilamentInfo.getTotalLength(mFilamentTotal2);

                if((Double.valueOf(mFilamentLeft1)/Double.valueOf(filamentLength)<0.3)||
                        (mFilamentTotal2!=null&&(Double.valueOf(mFilamentLeft2)/Double.valueOf(filamentLength2)<0.3))) {

                    mXyzDialogBuilder.buildChoiceDialog(getString(R.string.low_filament_message),
                            getString(R.string.button_continue),
                            getString(R.string.buy_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Continue sends anyway; the other button opens the shop page
                                    // in a browser.
                                    nextPrint();

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/"));
                                    startActivity(intent);
                                }
                            }).show();
                }else {
                    nextPrint();
                }
            }
        });
    }

    /**
     * Connects to the printer currently selected in PrinterController, then sends the ready file.
     * The progress dialog is created by the listener's onStart, not here.
     */
    private void nextPrint() {
        File readyToPrintFile = Configs.getReadyToPrintFile();
        Log.d("PrinterFile", PrinterController.getXyzPrinter().printerName+"::::"+readyToPrintFile.getPath());

        mBelvaNex.connectPrinter(PrinterController.getXyzPrinter());
        mBelvaNex.sendToPrint(Configs.getReadyToPrintFile(),mSendPrintJobProgressListener);
    }

    private void initPrinterListFragment() {
        // The child fragment comes from this fragment's layout. Its default handler only cancels
        // running work and hides the print button.
        mPrinterListFragment = (PrinterListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_printer_list);
        mPrinterListFragment.setChangePrinterListener(new PrinterListFragment.OnChangePrinterListener() {
            @Override
            public void onChange(XyzPrinter printer) {
                /* Cancel the all execute task when change printer */
                mBelvaNex.cancelCurrentExecuteTask();
                resetView();
            }
        });
    }

    private void resetView() {
        // Listener callbacks can arrive after the fragment is detached, and the views must not be
        // touched then.
        if(!isAdded()) {
            return;
        }
        mPrintButton.setVisibility(View.GONE);

    }

    /**
     * Rebuilds the adapter from the whole itemList, so earlier rows stay visible, and always hides
     * the print button.
     */
    private void showErrorMessage(String errorMessage) {

        itemList.add(errorMessage);
        errorMessageArray  = itemList.toArray(new String[0]);
        adapter_error = new ArrayAdapter<String>(getContext(), R.layout.row_error_list, R.id.errorMessage,errorMessageArray);
        mListview.setAdapter(adapter_error);
        mPrintButton.setVisibility(View.GONE);
    }

    private void showErrorWithRetryDialog(String errorMessage) {
        // Builds the dialog through safelyUpdateLayout, because this is reached from send
        // callbacks. Retry shows the existing progress dialog again and resends with the same
        // listener, whose onStart then replaces that dialog.
        safelyUpdateLayout(() -> {
            new XyzDialogBuilder(getContext()).buildConfirmDialog(
                    safelyGetString(R.string.title_alert),
                    errorMessage,
                    safelyGetString(R.string.button_retry),
                    safelyGetString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // show progress dialog
                            if (mProgressDialog != null) {
                                mProgressDialog.setIndeterminate(true);
                                mProgressDialog.show();
                            }
                            // retry
                            mBelvaNex.sendToPrint(Configs.getReadyToPrintFile(), mSendPrintJobProgressListener);
                        }
                    }
            ).show();
        });
    }

    private OnProgressListener mSendPrintJobProgressListener = new OnProgressListener() {

        // Reset on each onStart and cleared by a cancel or by any error; onFinish reports
        // completion only while it is still true.
        boolean isSendSuccess = true;

        @Override
        public void onStart() {
            isSendSuccess=true;
            // Dismisses a dialog left from an earlier attempt so retries do not stack dialogs.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new XyzDialogBuilder(getContext()).buildProgressDialog(
                    safelyGetString(R.string.sending_file),
                    safelyGetString(R.string.sending_file_in_progress)
            );
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Marks the send as failed so that a later onFinish does not report it as
                    // finished.
                    isSendSuccess=false;
                    mBelvaNex.cancelCurrentExecuteTask();
                    mOnSendGodeListener.onSendCancel();
                }
            });
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @Override
        public void onProgress(int progress, int maxProgress) {
            // The first progress report switches the dialog from spinning to a numeric bar.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(maxProgress);
            mProgressDialog.setProgress(progress);
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();

            String errorMessage = null;
            // Exceptions that match none of these types, and PrintException ids that hit the
            // default branch, leave errorMessage null: no retry dialog appears, but the send still
            // counts as failed.
            if (e instanceof IOException) {
                errorMessage = getString(R.string.message_network_io_error);
            } else if (e instanceof TimeOutException) {
                errorMessage = getString(R.string.message_printer_unknown_error);
            } else if (e instanceof BusyException) {
                errorMessage = getString(R.string.error_machine_busy);
            } else if (e instanceof PrintException) {
                PrintException printException = (PrintException) e;
                switch (printException.getErrorId()) {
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
                        errorMessage = "other Error";
                        break;
                    default:
                        break;
                }
            }
            if (errorMessage != null) {
                showErrorWithRetryDialog(errorMessage);
            }
            isSendSuccess = false;

        }

        @Override
        public void onFinish() {
            // Completion is reported only when a dialog was still showing, so a cancel, which
            // closes the dialog first, never leads to onSliceFinish.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                Log.i("Close_d", "onSliceFinish");
                if (isSendSuccess) {
                    mOnSendGodeListener.onSliceFinish();
                }
            }
        }
    };


    public interface OnSendToPrintFinishListener {
        void onSendFinish();

        void onSendCancel();
    }

    public void setOnSendToPrintFinishListener(SelectPrinter.OnSendToPrintFinishListener onSendToPrintFinishListener) {
        mOnSendToPrintFinishListener = onSendToPrintFinishListener;
    }

    // Collects the text of every error code except the ignored ones; always returns null
    private String getFirstOneErrorMessage(HashSet<Integer> errorCodes) {
        // An empty set adds nothing. Rows follow HashSet iteration order, so their order on screen
        // is not fixed.
        for (Iterator<Integer> iterator = errorCodes.iterator(); iterator.hasNext(); ) {
            int errorCode = iterator.next();

            if (errorCode == 0 || errorCode == 2 || errorCode == 536871939 || errorCode == 536871940 || errorCode == 1073742851 || errorCode == 1073742852) {
                continue;
            }
            else {
                itemList.add(StateConverter.toErrorText(getContext(), errorCode));
            }

        }
        return null;
    }



    /**
     * Extracts only entries whose name is exactly print.3w or header.3w into the archive's folder,
     * overwriting files of the same name; entries inside subfolders carry a path in their name and
     * never match. Any failure is swallowed, so an older print.3w may remain.
     */
    private void unZip(String zipFile ) {
        String Destpath = zipFile.substring(0, zipFile.lastIndexOf('/')+1);
        Log.d("srcPath",zipFile);
        Log.d("destPath",Destpath);
        try (FileInputStream fis = new FileInputStream(zipFile);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                if(fileName.equals("print.3w")||fileName.equals("header.3w")){
                    File newFile = new File(Destpath + fileName);
                    //create directories for sub directories in zip
                    if (ze.isDirectory()) {
                        newFile.mkdirs();
                        continue;
                    }
                    // Copies the entry in 4096-byte chunks until read returns -1 at the end of
                    // this entry.
                    byte[] bytesIn = new byte[BUFFER_SIZE];
                    try (FileOutputStream fos = new FileOutputStream(newFile);
                         BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE)) {
                        int read = 0;
                        while ((read = zis.read(bytesIn, 0, BUFFER_SIZE)) != -1) {
                            bos.write(bytesIn, 0, read);
                        }
                        bos.flush();
                    }
                }

            }

        } catch (Exception e) {
        }
    }


    /**
     * Starts from the empty errorMessageArray, so the list is blank until the first query result.
     */
    private void iniAdapt() {

        mListview = (ListView) mView.findViewById(R.id.error_list_info);
        adapter_error = new ArrayAdapter<String>(getContext(), R.layout.row_error_list, R.id.errorMessage,errorMessageArray);
        mListview.setAdapter(adapter_error) ;
    }


    /**
     * Falls back to the banner image when there is no picture. The label prefers the display name
     * from Configs over the last path segment, for example "model.3w" from "/a/b/model.3w".
     */
    private void iniFileInformation() {
        Log.d(TAG,"iniFileInformation");
        mfileImage = (ImageView) mView.findViewById(R.id.file_image);
        mFile_type = (TextView) mView.findViewById(R.id.file_type);
        mErrorBlock = mView.findViewById(R.id.image_block);

        if(mFilePic==null) {
            mfileImage.setImageResource(R.drawable.banneroopsimg);
        }else{
            mfileImage.setImageBitmap(mFilePic);
        }


        if ((Configs.getReadyToPrintFile())!=null){
            String readyPath =  Configs.getReadyToPrintFile().getPath();
            String fileName = readyPath.substring(readyPath.lastIndexOf("/")+1,readyPath.length());
            Configs.getReadyToPrintFileSiz();
            Log.d(TAG,"iniFileInformationA"+fileName);
            if (Configs.getReadyToPrintFileName()==null){
                mFile_type.setText(fileName);
            }else {
                mFile_type.setText(Configs.getReadyToPrintFileName());
            }
        }

    }


    /**
     * Same label rule as iniFileInformation, but without its null check on the ready file.
     */
    private void setFileInformation(){
        String readyPath =  Configs.getReadyToPrintFile().getPath();
        String fileName = readyPath.substring(readyPath.lastIndexOf("/")+1,readyPath.length());
        Configs.getReadyToPrintFileSiz();
        if (Configs.getReadyToPrintFileName()==null){
            mFile_type.setText(fileName);
        }else {
            mFile_type.setText(Configs.getReadyToPrintFileName());
        }
    }

    /**
     * Rounds to the nearest pixel: 120dp at density 2.0 gives 240, and 195dp at 1.5 gives 292.5,
     * which rounds to 293.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }
}
