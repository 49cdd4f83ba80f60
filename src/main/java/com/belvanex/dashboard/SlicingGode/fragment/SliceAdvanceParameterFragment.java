/*
 * Runs the last step before printing. It connects to the chosen printer, checks its state, decides
 * whether slicing is allowed, slices the ready STL with the native slicer into an encrypted 3w
 * file, sends that file to the printer and records the job in print history. onResume connects and
 * schedules a query, and the query callbacks onBegin, onReceive and onFinish rebuild ErrorMsgList,
 * the static mSliceAdvanceParam and the isError flag that every button checks first. Slicing runs
 * on a worker thread and hands success to mUI_Handler, which opens a confirmation dialog whose
 * Next action sends the file through mSendPrintJobProgressListener. That listener shows transfer
 * progress, turns failures into retry dialogs and, after a good send, stores a PrintRecord and
 * notifies the host through backSendFileActivity.
 */
package com.belvanex.dashboard.SlicingGode.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvanex.XyzApplication;
import com.belvanex.BelvaNex;
import com.belvanex.dashboard.PrinterList.SelectPrintActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.SlicingGode.ParameterSettingActivity;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.dashboard.fragment.dialog.Information3WDialog;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.dashboard.history.PrintRecord;
import com.belvanex.dashboard.history.PrintRecordDao;
import com.belvanex.dashboard.state.ErrorMessageActivity;
import com.belvanex.dashboard.state.StateConverter;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exception.BusyException;
import com.belvanex.service.exception.PrintException;
import com.belvanex.service.exception.TimeOutException;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.ExtruderInfo;
import com.belvanex.service.exector.state.FilamentInfo;
import com.belvanex.service.listener.OnProgressListener;
import com.belvanex.service.upload_log.SliceUploadLog;
import com.belvanex.xyzndk.slice.SliceAdvanceParam;
import com.belvanex.xyzndk.slice.SlicerParam;
import com.belvanex.xyzndk.slice.Xyz3wHeader;
import com.belvanex.xyzndk.slice.XyzNdkSlice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment that handles the query callbacks it overrides from BaseQueryFragment, plus clicks on
 * the parameter category buttons and the next button, all of which initView registers on this
 * instance.
 */
public class SliceAdvanceParameterFragment extends BaseQueryFragment implements View.OnClickListener {
    private String TAG = "SliceAdvanceParameterFragment";

    /**
     * Root view inflated in onCreateView; most later lookups go through it, so every method that
     * touches widgets needs onCreateView to have run first.
     */
    private View mView;
    private ProgressDialog mProgressDialog;
    private XyzPrinter mCurrentPrinter;

    private File mStlFile;

    /**
     * Host callback run after a send finishes successfully; it is only assigned through
     * setbackSendFileActivity, so the host must set it before a send can complete.
     */
    private backSendFileActivity mbacksendFileActivity;

    private BelvaNex mBelvaNex;
    private String mSerialNumber;
    private TextView mSetPrinterStatus;
    private TextView mSetPrinterName;
    private TextView mButtonTitle;
    private ImageButton nextButton;
    private SliceUploadLog sliceuploadLog;
    /**
     * StratSlicingTime holds the GMT start stamp written by SliceStartLog; SendJobTime is the
     * local timestamp that names the history copy and becomes the record's print time.
     */
    private String StratSlicingTime, SendJobTime;
    /**
     * Latest raw query response from a printer that reported a serial number; it is written as the
     * t3 machine log whenever a send finishes.
     */
    private String queryResultLog;
    private ImageView errorIcon;
    private ImageView buttonErrorIcon;
    private XyzDialogBuilder mXyzDialogBuilder;
    private PrintRecordDao printRecordDao;

    /**
     * Message code that mUI_Handler treats as slicing success.
     */
    private static final int UPDATINFORMATION = 1;

    /**
     * Slicing settings shared by every instance through this static field; onCreateView clears it,
     * onReceive builds or rebuilds it for state 9511, and slicing and addPrintRecord both read it.
     */
    public static SliceAdvanceParam mSliceAdvanceParam;

    /**
     * Starts true, so every button stays blocked until a finished query proves the printer ready;
     * only isPrinterReady ever sets it false.
     */
    boolean isError = true;
    /**
     * Changed only while onReceive handles state 9511; while it is false, isPrinterReady does
     * nothing but hide the error widgets.
     */
    boolean isConnectrd = false;
    /**
     * Last printer state code taken from onReceive, or 4098 after a query error; isPrinterReady
     * branches on it.
     */
    private int status = 0;
    /**
     * Messages passed to ErrorMessageActivity when the next button is pressed in error; onResume
     * and onBegin clear the list and each query cycle refills it.
     */
    private ArrayList<String> ErrorMsgList;


    /**
     * Wall-clock bounds of the native slicing call in milliseconds, used only for the duration log
     * and reset to 0 afterwards.
     */
    private long start = 0;
    private long end = 0;


    /**
     * Creates the error list and the upload log with the application context, so both exist before
     * any view or callback runs.
     */
    public SliceAdvanceParameterFragment() {
        ErrorMsgList = new ArrayList<>();
        sliceuploadLog = new SliceUploadLog(XyzApplication.getAppContext());

    }


    /**
     * Progress listener passed to every sendToPrint call; isSendSuccess records whether the
     * current send was cancelled or failed, so that onFinish only records and announces a good
     * send.
     */
    private OnProgressListener mSendPrintJobProgressListener = new OnProgressListener() {
        private boolean isSendSuccess;

        @Override
        public void onStart() {
            // Reset for each new send; any earlier progress dialog, such as the slicing one, is
            // dismissed before the sending dialog replaces it.
            isSendSuccess = true;
            if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
            mProgressDialog = new XyzDialogBuilder(getContext()).buildProgressDialog(
                    safelyGetString(R.string.sending_file),
                    safelyGetString(R.string.sending_file_in_progress));
            // Cancelling the dialog broadcasts Print_cancel, cancels the running task and marks
            // the send failed, so onFinish will not add a history record.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.d("PPP","go success");
                    Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("some_msg", "Print_cancel");
                    getContext().sendBroadcast(intent);
                    mBelvaNex.cancelCurrentExecuteTask();
                    isSendSuccess = false;
                }
            });
            // Stays indeterminate until the first onProgress call supplies counts.
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @Override
        public void onProgress(int sent, int total) {
            // Switches to a determinate bar; for example, sent 512 of total 2048 fills a quarter
            // of it.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(total);
            mProgressDialog.setProgress(sent);
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            // Each known failure becomes the message for the retry dialog; any other exception
            // type, or an unlisted error id, leaves the message null, so no dialog appears.
            String errorMessage= null;
            if (e instanceof IOException) {
                errorMessage = safelyGetString(R.string.message_network_io_error);
            } else if (e instanceof TimeOutException) {
                errorMessage = safelyGetString(R.string.message_printer_unknown_error);
            } else if (e instanceof BusyException) {
                errorMessage = safelyGetString(R.string.error_machine_busy);
            } else if (e instanceof PrintException) {
                PrintException printError = (PrintException) e;
                final PrintException.ErrorId errorId = printError.getErrorId();
                switch (errorId) {
                    case UNKNOWN_FILE:
                        errorMessage = safelyGetString(R.string.error_not_support_file);
                        break;
                    case PRINTER_BED_ERROR: {
                        errorMessage = "out of bounds";
                        break;
                    }
                    case PRINTER_ERROR_CODE: {
                        // Adds the printer's own error texts to ErrorMsgList, which the next
                        // button later lists, and then uses the generic out of bounds text for the
                        // dialog.
                        getFirstOneErrorMessage(printError.getErrors());
                        errorMessage = "out of bounds";
                        break;
                    }
                    case INVALID_PRINTER:
                        errorMessage = safelyGetString(R.string.message_3w_file_machine_not_match);
                        break;
                    case INVALID_FILAMENT:
                        errorMessage = safelyGetString(R.string.message_3w_file_filament_id_not_match);
                        break;
                    case NO_ENOUGH_FILAMENT:
                        errorMessage = safelyGetString(R.string.not_enough_filament);
                        break;
                    case SEND_FAIL:
                        errorMessage = safelyGetString(R.string.message_printer_unknown_error);
                        break;
                    default:
                        errorMessage = null;
                }
            }

            // Every failure marks the send unsuccessful; only a mapped one offers a retry.
            if (errorMessage != null) {
                showErrorWithRetryDialog(errorMessage);
            }
            isSendSuccess = false;
        }

        @Override
        public void onFinish() {
            // The latest query response is logged whether or not the send succeeded.
            sliceuploadLog.WriteMachineLog("t3", queryResultLog);
            // Nothing further happens unless the sending dialog is still up; cancelling it has
            // already dismissed it.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                if (isSendSuccess) {
                    // On success the 3w file is first copied to history and recorded, then
                    // Send_STL_print_pass is broadcast, then the host callback runs.
                    addPrintRecord();
                    Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("some_msg", "Send_STL_print_pass");
                    getContext().sendBroadcast(intent);
                    mbacksendFileActivity.sendfilecallback();
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These collaborators need the attached activity, so they are created here rather than in
        // the constructor; clearing mSliceAdvanceParam makes the first state-9511 response build
        // settings for the current printer.
        mXyzDialogBuilder = new XyzDialogBuilder(getActivity());
        mBelvaNex = getPrinterController().getBelvaNex();
        mView = inflater.inflate(R.layout.fragment_select_slice_parameter, container, false);
        initView();
        if (printRecordDao != null) printRecordDao.closeDB();
        printRecordDao = new PrintRecordDao(getActivity());
        mSliceAdvanceParam = null;
        return mView;
    }

    /**
     * Binds the widgets, routes the printer card to the printer picker and sends all category and
     * next clicks to onClick.
     */
    private void initView() {

        mSetPrinterStatus = mView.findViewById(R.id.text_printer_status);
        mSetPrinterName = mView.findViewById(R.id.text_PrinterName);
        mView.findViewById(R.id.printer_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens SelectPrintActivity; onResume reads the selected printer again when this
                // screen resumes.
                startActivity(new Intent(getActivity(), SelectPrintActivity.class));
            }
        });


        mButtonTitle = mView.findViewById(R.id.text_button_title);
        nextButton = mView.findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);
        errorIcon = mView.findViewById(R.id.error_image_s);
        buttonErrorIcon = mView.findViewById(R.id.error_image_b);

        // Screen size classes 3 and above (large and extra large) get wider fixed margins, in
        // pixels, around the next button and its title.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3) { //Tablet
            ViewGroup.MarginLayoutParams btnLayoutParams = (ViewGroup.MarginLayoutParams) nextButton.getLayoutParams();
            btnLayoutParams.leftMargin = 175;
            btnLayoutParams.rightMargin = 175;
            nextButton.setLayoutParams(btnLayoutParams);

            ViewGroup.MarginLayoutParams txtLayoutParams = (ViewGroup.MarginLayoutParams) mButtonTitle.getLayoutParams();
            txtLayoutParams.leftMargin = 180;
            mButtonTitle.setLayoutParams(txtLayoutParams);

        }

        mView.findViewById(R.id.slice_general_btn).setOnClickListener(this);
        mView.findViewById(R.id.slice_Speed_btn).setOnClickListener(this);
        mView.findViewById(R.id.slice_retration_btn).setOnClickListener(this);
        mView.findViewById(R.id.slice_extrusiob_ration_btn).setOnClickListener(this);
        mView.findViewById(R.id.slice_Support_btn).setOnClickListener(this);
        mView.findViewById(R.id.slice_surface_ironing).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        // Each category button opens ParameterSettingActivity with a Title extra that names the
        // section; while isError is true, alertDia explains why instead.
        int id = view.getId();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (id == R.id.slice_general_btn) {
            if (isError) {
                alertDia();
            } else {
                bundle.putString("Title", "General");
                intent.setClass(getContext(), ParameterSettingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }


        } else if (id == R.id.slice_Speed_btn) {
            if (isError) {
                alertDia();
            } else {
                bundle.putString("Title", "Speed");
                intent.setClass(getActivity(), ParameterSettingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } else if (id == R.id.slice_retration_btn) {
            if (isError) {
                alertDia();
            } else {
                bundle.putString("Title", "Retraction");
                intent.setClass(getActivity(), ParameterSettingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } else if (id == R.id.slice_extrusiob_ration_btn) {
            if (isError) {
                alertDia();
            } else {
                bundle.putString("Title", "Extrusion");
                intent.setClass(getActivity(), ParameterSettingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } else if (id == R.id.slice_Support_btn) {
            if (isError) {
                alertDia();
            } else {
                bundle.putString("Title", "Support");
                intent.setClass(getActivity(), ParameterSettingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } else if (id == R.id.slice_surface_ironing) {
            // The surface ironing button only reacts in the error case; otherwise a click does
            // nothing.
            if (isError) {
                alertDia();
            }

        } else if (id == R.id.button_next) {
            // In error the next button lists the collected messages; otherwise it moves on to the
            // slicing warning.
            if (isError) {
                Intent msgIntent = new Intent(getContext(), ErrorMessageActivity.class);
                msgIntent.putStringArrayListExtra("errorList", ErrorMsgList);
                startActivity(msgIntent);
            } else {
                nextPrint();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen clears the errors, hides the error widgets and sets isError,
        // so a fresh query must confirm readiness again.
        ErrorMsgList.clear();
        mView.findViewById(R.id.error_button_layout).setVisibility(View.GONE);
        errorIcon.setVisibility(View.GONE);
        isError = true;
        // With a selected printer the screen shows offline until the query updates it, then
        // connects and sets the picture; without one it stops querying, shows placeholders and
        // keeps an empty XyzPrinter so that mCurrentPrinter is never null.
        if (PrinterController.getXyzPrinter() != null) {
            mCurrentPrinter = PrinterController.getXyzPrinter();
            mSetPrinterStatus.setText(R.string.offline);
            mSetPrinterName.setText(mCurrentPrinter.printerName);
            connectPrinter();
            ChangePrinterPIC();
        } else {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_select_a_printer));
            mBelvaNex.stopQuery();
            mSetPrinterStatus.setText("--");
            mSetPrinterName.setText("--");
            mCurrentPrinter = new XyzPrinter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the history database opened with the PrintRecordDao created in onCreateView.
        printRecordDao.closeDB();
    }

    @Override
    public void onBegin() {
        // Each query cycle starts with an empty error list; when the status text still shows
        // offline, the placeholder or a failed connection, it switches to Connecting and blocks
        // the buttons until onFinish decides.
        ErrorMsgList.clear();
        if (mSetPrinterStatus.getText().toString().equals(getString(R.string.offline))
                || mSetPrinterStatus.getText().toString().equals("--")
                || mSetPrinterStatus.getText().toString().equals(getString(R.string.connecting_fail))
                ) {
            isError = true;
            mSetPrinterStatus.setText(R.string.Connecting);
        }
    }

    @Override
    public void onReceive(QueryResult result) {
        if (result != null) {
            // Both branches store the response whenever the serial number is non-null, so
            // queryResultLog ends up as the latest such response.
            if (queryResultLog == null && result.getSerialNumber() != null) {
                queryResultLog = result.getResult();
            } else {
                if (queryResultLog != null && result != null && result.getSerialNumber() != null)
                    queryResultLog = result.getResult();
            }
        }
        mSerialNumber = result.getSerialNumber();
        // The status text set here is what onBegin and alertDia compare against localized strings,
        // so those checks depend on the texts StateConverter returns.
        mSetPrinterStatus.setText(StateConverter.toStateText(getActivity(), result.getPrinterState()));
        status = result.getPrinterState();

        // Settings and error checks run only for state 9511; other states just hide the error
        // area.
        if (result.getPrinterState() == 9511) {
            // Only the first cartridge is used; nozzle diameters are read for extruder 0 and 1
            // from the distributed location and product type.
            String cartridge = result.getCartridges()[0];
            String NozzleDiameter0 = ExtruderInfo.getNozzleDiameter(result.getDistributedLocation(), result.getProductType(), 0);
            String NozzleDiameter1 = ExtruderInfo.getNozzleDiameter(result.getDistributedLocation(), result.getProductType(), 1);
            String NozzleType = result.getDistributedLocation();
            // Settings are built once and rebuilt only when isChangePrinter reports a different
            // product, first nozzle or cartridge, so repeated queries of the same setup keep the
            // existing object.
            if (mSliceAdvanceParam == null) {
                mSliceAdvanceParam = new SliceAdvanceParam(getContext(), result.getProductType(), NozzleDiameter0, NozzleDiameter1, NozzleType, cartridge);
            } else {
                if (mSliceAdvanceParam.isChangePrinter(result.getProductType(), NozzleDiameter0, cartridge))
                    mSliceAdvanceParam = new SliceAdvanceParam(getContext(), result.getProductType(), NozzleDiameter0, NozzleDiameter1, NozzleType, cartridge);
            }
            Log.d("AA", result.getProductType()+","+NozzleDiameter0+","+NozzleDiameter1+","+NozzleType+","+cartridge);
            // The first five characters of the serial select the build box size that is checked
            // against the loaded model; any exception, such as a serial shorter than five
            // characters, skips the check without adding a message.
            try {
                if (!Configs.checkstlSize((double) SlicerParam.getPrinterBoxSize(result.getSerialNumber().substring(0, 5))))
                    ErrorMsgList.add(safelyGetString(R.string.message_out_of_bounds));
            }catch (Exception e){
                // ignored
            }
            // A failed lookup is reported through markers in the error text: a filament mismatch
            // or a nozzle mismatch each add a message, and other failures add none.
            if (mSliceAdvanceParam.SliceAdvanceParamNotFound) {
                if (mSliceAdvanceParam.error.contains("message_3w_file_filament_id_not_match"))
                    ErrorMsgList.add(getString(R.string.message_3w_file_filament_id_not_match));
                else if (mSliceAdvanceParam.error.contains("Nozzle_not_match"))
                    ErrorMsgList.add(getString(R.string.reinstall_nozzle));
            }
            // Reportable printer error codes are appended to ErrorMsgList; the returned text is
            // not used.
            getFirstOneErrorMessage(result.getErrorCodes());
            // isConnectrd is only updated inside this branch, so other states keep its previous
            // value.
            if(result.getPrinterState()==4097)
                isConnectrd = false;
            else{
                isConnectrd = true;
            }
        } else {
            mView.findViewById(R.id.error_button_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(Exception e) {
        // A query failure shows connecting fail, records 4098 (which none of the state checks in
        // isPrinterReady match), blocks the buttons and hides the error widgets.
        mSetPrinterStatus.setText(R.string.connecting_fail);
        status = 4098;
        isError = true;
        mView.findViewById(R.id.error_button_layout).setVisibility(View.GONE);
        mView.findViewById(R.id.error_image_s).setVisibility(View.GONE);

    }

    @Override
    public void onFinish() {
        // Readiness is decided only after the whole query cycle has filled ErrorMsgList.
        isPrinterReady();
    }

    private void isPrinterReady() {
        // isError first follows the list, and an empty list means ready; for example, state 9511
        // with no messages gives isError false and a centred button titled with the uppercase
        // prepare text.
        if(isConnectrd) {
            if (ErrorMsgList == null || ErrorMsgList.size() == 0) {
                isError = false;
            } else {
                isError = true;
            }
            if (isError) {
                mButtonTitle.setText(R.string.title_error_message);
                buttonErrorIcon.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) mButtonTitle.getLayoutParams()).removeRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                mButtonTitle.setText(getString(R.string.button_prepare).toUpperCase());
                buttonErrorIcon.setVisibility(View.GONE);
                errorIcon.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) mButtonTitle.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            }


            // The state then refines the result: 9511 keeps the decision and shows the button
            // area, the listed states add the busy message and force an error, and any other state
            // forces an error and hides the area.
            if (status == 9511) {
                mView.findViewById(R.id.error_button_layout).setVisibility(View.VISIBLE);

            } else if (status == 9505 ||
                    status == 9501 ||
                    status == 9502 ||
                    status == 9509 ||
                    status == 9500 ||
                    status == 9602 ||
                    status == 9508) {
                isError = true;
                ErrorMsgList.add(getString(R.string.printing_busy));
                mView.findViewById(R.id.error_button_layout).setVisibility(View.VISIBLE);
                mButtonTitle.setText(R.string.title_error_message);
                buttonErrorIcon.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) mButtonTitle.getLayoutParams()).removeRule(RelativeLayout.CENTER_IN_PARENT);

            } else {
                isError = true;
                mView.findViewById(R.id.error_button_layout).setVisibility(View.GONE);
                mView.findViewById(R.id.error_image_s).setVisibility(View.GONE);
            }
        }else{
            // Without a connection only the error widgets are hidden; isError keeps its previous
            // value.
            mView.findViewById(R.id.error_button_layout).setVisibility(View.GONE);
            errorIcon.setVisibility(View.GONE);
        }
    }



    private void connectPrinter() {
        // Discovery is stopped before connecting, and the query is started 1.5 seconds later
        // through a Handler created on the calling thread.
        mBelvaNex.stopDiscovery();
        if (PrinterController.getXyzPrinter() == null) return;
        mBelvaNex.connectPrinter(PrinterController.getXyzPrinter());
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                mBelvaNex.startQuery();
            }
        };
        handler.postDelayed(r, 1500);
    }


    /**
     * Picks the printer drawable from the first serial-number fragment that matches, testing in
     * this order; a serial that matches none leaves the current picture.
     */
    public void ChangePrinterPIC() {
        if (mCurrentPrinter.serialNumber.contains("3FJPW")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_jr_wifi_pro));
        } else if (mCurrentPrinter.serialNumber.contains("3F1AW")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.da_vinci_1_0_pro));
        } else if (mCurrentPrinter.serialNumber.contains("3F1AS")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_1_0_pro_3_in_1));
        } else if (mCurrentPrinter.serialNumber.contains("3FM3W") || mCurrentPrinter.serialNumber.contains("3FM1W")
                || mCurrentPrinter.serialNumber.contains("3FM1J")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_mini_w));
        } else if (mCurrentPrinter.serialNumber.contains("3FJSP")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_prox));
        } else if (mCurrentPrinter.serialNumber.contains("3FJSN")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_pro_xe));
        }
    }

    /**
     * Converts every code except the six skipped ones to text and appends it to ErrorMsgList; the
     * returned string is the text of the last appended code in set iteration order, or empty when
     * nothing is appended.
     */
    private String getFirstOneErrorMessage(HashSet<Integer> errors) {
        String errorCodeMessage = "";
        for (int error : errors) {
            // these codes are not reported as errors
            switch (error) {
                case 536871939:
                case 536871940:
                    break;

                case 1073742851:
                case 1073742852:
                    break;

                case 0:
                case 2:
                    break;

                default: {
                    errorCodeMessage = StateConverter.toErrorText(getContext(), error);
                    ErrorMsgList.add(errorCodeMessage);
                }
            }
        }
        return errorCodeMessage;
    }

    /**
     * Retry shows the existing progress dialog again, then resends the ready-to-print file with
     * the same listener; the send task's own onStart then rebuilds the dialog and resets
     * isSendSuccess.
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
                            public void onClick(DialogInterface dlg, int w) {
                                if (mProgressDialog != null) {
                                    mProgressDialog.setIndeterminate(true);
                                    mProgressDialog.show();
                                }
                                mBelvaNex.sendToPrint(Configs.getReadyToPrintFile(),
                                        mSendPrintJobProgressListener);

                            }
                        }).show();
            }
        });
    }

    /**
     * Alert with only a cancel button; it is called from the slicing worker thread, and the dialog
     * is built inside the runnable handed to safelyUpdateLayout.
     */
    private void showMessageDialog(final String message) {

        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                new XyzDialogBuilder(getContext()).buildConfirmDialog(
                        safelyGetString(R.string.title_alert),
                        message,
                        null,
                        safelyGetString(R.string.button_cancel),
                        null).show();
            }
        });
    }


    /**
     * Explains a blocked button: a status of connecting, placeholder, offline or busy gives the
     * no-printer alert; otherwise the parameter error alert appears only when ErrorMsgList has
     * entries, and nothing is shown when it is empty.
     */
    private void alertDia() {
        if (mSetPrinterStatus.getText().equals(getString(R.string.Connecting)) ||
                mSetPrinterStatus.getText().equals("--") ||
                mSetPrinterStatus.getText().equals(getString(R.string.offline)) ||
                mSetPrinterStatus.getText().equals(getString(R.string.printing_busy)))
            new XyzDialogBuilder(getContext()).buildAlertDialog(getString(R.string.select_slice_parameter_no_printer), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            ).show();
        else {
            if (ErrorMsgList != null && !ErrorMsgList.isEmpty())
                new XyzDialogBuilder(getContext()).buildAlertDialog(getString(R.string.select_slice_parameter_eror), getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).show();
        }
    }


    /**
     * Shown after slicing, and touches outside do not close it; Next starts the sending dialog
     * through onStart and then sends the ready-to-print file, while Back leaves the file unsent.
     */
    private void SlicingSuccess() {
        Information3WDialog informationDialog = new Information3WDialog(getContext(),0);
        informationDialog.setCanceledOnTouchOutside(false);
        informationDialog.show();
        informationDialog.setKeyEventBack(new Information3WDialog.keyEvent() {
            @Override
            public void keyEventbackNext() {
                mSendPrintJobProgressListener.onStart();
                mBelvaNex.sendToPrint(Configs.getReadyToPrintFile(),  mSendPrintJobProgressListener);
            }

            @Override
            public void keyEventbackBack() {

            }
        });
    }

    /**
     * When showCheckBoxDialog returns false, the warning is skipped and slicing starts at once;
     * when it returns true, slicing waits for Continue, and Cancel does nothing.
     */
    private void nextPrint() {
        if (!mXyzDialogBuilder.showCheckBoxDialog(
                getString(R.string.title_alert),
                getString(R.string.message_slicing_cannot_stop_alert),
                getString(R.string.check_box_do_not_show_again),
                getString(R.string.button_continue),
                getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        slicing();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })) {
            slicing();
        }
    }


    /**
     * Copies source to dest in one transferFrom call, overwriting dest if it exists; both channels
     * are closed in finally even if the copy throws.
     */
    private static void copyFileUsingFileChannels(File source, File dest)
            throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = null;
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null) inputChannel.close();
            if (outputChannel != null) outputChannel.close();
        }
    }


    /**
     * Copies the STL to temp.stl in the cache, then slices and encrypts on a worker thread so the
     * UI thread is not blocked behind the non-cancelable progress dialog; success continues in
     * mUI_Handler, and failure dismisses the dialog.
     */
    private void slicing() {

        mStlFile = Configs.getReadyToSliceFile();
        // The start log uses the file just read from Configs and is written before slicing begins.
        SliceStartLog();
        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_slicing),
                getString(R.string.message_slicing_desc), false);
        String filePath = getActivity().getCacheDir().getAbsolutePath() + "/temp.stl";
        final File mTempFile = new File(filePath);
        try {
            // A copy failure is logged, closes the dialog and shows the failure without slicing.
            copyFileUsingFileChannels(mStlFile, mTempFile);
        } catch (IOException e) {
            Log.d(TAG, e.toString());
            mProgressDialog.dismiss();
            showMessageDialog(safelyGetString(R.string.message_slicing_fail));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                boolean isSlicedOk = false;
                try {
                    String temp = getActivity().getCacheDir().getAbsolutePath();
                    temp += "/temp.gcode";
                    // Any earlier temp.gcode is removed before the slicer writes a new one to the
                    // same path.
                    Log.i(TAG, "Delete previous temp.gcode file ===> " + new File(temp).delete());

                    // The slicer receives one parameter string built from the current settings,
                    // the gcode output path and the copied STL; a return value of 0 counts as
                    // success.
                    String PARAMETER = mSliceAdvanceParam.getSliceParameter(temp, mTempFile);
                    start = System.currentTimeMillis();
                    Log.w(TAG, "====> Slicing to make .gcode");
                    Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("some_msg", "Slicing_start");
                    getContext().sendBroadcast(intent);
                    boolean isSliced = XyzNdkSlice.fnXYZ3r(PARAMETER, null) == 0;
                    sliceuploadLog.WriteMachineLog("t2", null);
                    if (isSliced) {
                        intent = new Intent(Intent.ACTION_MAIN).putExtra("some_msg", "Slicing_finish");
                        getContext().sendBroadcast(intent);
                        String temp_3w = getActivity().getCacheDir().getAbsolutePath();
                        temp_3w += "/temp.3w";
                        Log.i(TAG, "Delete previous temp.3w file ===> " + new File(temp_3w).delete());
                        Log.w(TAG, "====> Encrypt gcode to 3w");
                        // The gcode is encrypted into temp.3w in the cache directory, and the
                        // plain gcode is then deleted, leaving only the 3w file.
                        XyzNdkSlice.encryptGcode(getActivity().getCacheDir().getAbsolutePath(), temp,
                                temp_3w, 0x2);
                        Log.i(TAG, "encrypt G-code finish and delete temp file ===>" + new File(temp).delete());
                        end = System.currentTimeMillis();
                        // Whole seconds by integer division, so 12,345 ms logs 12.
                        long time = (end - start) / 1000;
                        Log.w(TAG, "====> total time : " + time);
                        // The 3w path becomes the ready-to-print file that SlicingSuccess and
                        // retries send.
                        Configs.saveReadyToPrintFile(new File(temp_3w)); //save path to ready to print
                        // Success is handed to mUI_Handler, which dismisses the progress dialog
                        // and opens SlicingSuccess; that is why the finally block leaves the
                        // dialog alone in this case.
                        mUI_Handler.sendEmptyMessage(UPDATINFORMATION);
                        isSlicedOk = true;
                    } else {
                        Log.w(TAG, "====> Sliced error ");
                        showMessageDialog(safelyGetString(R.string.message_slicing_fail));
                    }
                    start = end = 0;
                } catch (NullPointerException e) {
                    showMessageDialog(safelyGetString(R.string.message_slicing_fail));
                    e.printStackTrace();
                } finally {
                    // On every failure path the progress dialog is dismissed through
                    // safelyUpdateLayout.
                    if (!isSlicedOk) {
                        safelyUpdateLayout(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Receives UPDATINFORMATION from the slicing thread; other message codes are ignored.
     */
    private Handler mUI_Handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == UPDATINFORMATION) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
                SlicingSuccess();
            }
        }
    };

    /**
     * Implemented by the host to continue after a successful send; called from the send listener's
     * onFinish.
     */
    public interface backSendFileActivity {
        void sendfilecallback();
    }

    public void setbackSendFileActivity(backSendFileActivity backSendFileActivity) {
        mbacksendFileActivity = backSendFileActivity;
    }

    /**
     * Stamps the slicing start in GMT with an English locale and writes the start log with
     * category 0 and zero model and member ids.
     */
    private void SliceStartLog() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.ENGLISH);
        sf.setTimeZone(TimeZone.getTimeZone("GMT"));
        StratSlicingTime = sf.format(new Date());
        writeSliceLogStart(mStlFile, StratSlicingTime, "0", 0, 0);
        Log.d("uploadU", "uploadLog_start");
    }

    /**
     * Fills the upload log's host and model sections, then writes a machine log with the app
     * version. The size is cast to int, so a file above 2,147,483,647 bytes wraps to a negative
     * number, and a missing package only prints the stack trace and skips the write.
     */
    private void writeSliceLogStart(File File, String time, String category_id, long model_id, long member_id) {
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String fileName = File.getName();
            Log.d("object", "File Name:" + File.getName());
            String version = packageInfo.versionName;
            long Filelength = File.length();
            String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            sliceuploadLog.rootLog.sliceHostLog.Universally_Unique_Identifier = android_id;
            sliceuploadLog.rootLog.slice_model.member_id = member_id;
            sliceuploadLog.rootLog.slice_model.model_id = model_id;
            sliceuploadLog.rootLog.slice_model.category_id = category_id;
            sliceuploadLog.rootLog.slice_model.file_name = fileName;
            sliceuploadLog.rootLog.slice_model.file_size = (int) Filelength;
            sliceuploadLog.WriteMachineLog(null, version, "XYＺprint Hub", time);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the sent temp.3w into Downloads/History under a name taken from the send time, then
     * builds a PrintRecord from the 3w header and the current settings and stores it.
     */
    private void addPrintRecord() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        SendJobTime = format.format(new Date());
        String filePath = getActivity().getCacheDir().getAbsolutePath() + "/temp.3w";
        File persistentParent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String persistentFileName = persistentParent.getAbsolutePath() + "/" + "History" + "/" + SendJobTime + ".3w";
        Log.d(TAG, "copy 3w, " + persistentFileName);
        try {
            File persistentFile = new File(persistentFileName);
            File parent = new File(persistentParent.getAbsolutePath() + "/" + "History");
            // mkdir creates only the History folder itself, not any missing parents.
            if (!parent.exists()) {
                parent.mkdir();
            }
            File tempFile = new File(filePath);
            // A copy failure is only logged and the record is still stored, with a file size of 0
            // because File.length returns 0 for a missing file.
            copyFileUsingFileChannels(tempFile, persistentFile);
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        }
        //ModelTime
        Xyz3wHeader xyz3wHeader = XyzNdkSlice.get3wHeader(filePath);

        Log.d(TAG, "Filament Usage: " + (int) xyz3wHeader.getDetail().getTotalFilament() + " cm , EstimatedTime: " +
                Integer.valueOf(xyz3wHeader.getDetail().getPrintTime()) + "second");

        // The header dimension is colon-separated and each part is truncated, so 20.5:10.9:3.2
        // gives 20x10x3.
        String[] strings = (xyz3wHeader.getDetail().getDimension().split(":"));
        String ModelSize = (int) Float.parseFloat(strings[0]) + "x" + (int) Float.parseFloat(strings[1]) + "x" + (int) Float.parseFloat(strings[2]);
        Log.d(TAG, String.format("%d , %f", Math.round(xyz3wHeader.getDetail().getTotalFilament()),
                xyz3wHeader.getDetail().getTotalFilament()));
        PrintRecord record = new PrintRecord();
        // Print time comes as text and is parsed with Integer.valueOf; filament usage is rounded,
        // so 123.6 becomes 124.
        record.setEstimatedTime(Integer.valueOf(xyz3wHeader.getDetail().getPrintTime()));

        record.setEstimatedUsage(Math.round(xyz3wHeader.getDetail().getTotalFilament()));

        // Size in kilobytes by integer division of the history copy's length, so 2,500,000 bytes
        // gives 2441.
        record.setFileSize((int) (new File(persistentFileName).length() / 1024));
        record.setPrintDateTime(SendJobTime);
        // The file name is that of the original ready-to-slice file, while printfilename holds the
        // history copy path.
        record.setFilename(Configs.getReadyToSliceFile().getName());
        record.setModelSize(ModelSize);
        record.setPrintfilename(persistentFileName);
        record.setPrinterSN(mSerialNumber);
        record.setPrinterModelName(mSliceAdvanceParam.PrinterModelName);
        // Nozzle model name and thumbnail are stored empty.
        record.setNozzleModelName("");
        record.setNozzleModel(mSliceAdvanceParam.NozzleModelType);
        record.setNozzleDiameter(mSliceAdvanceParam.NozzleDiameter);
        record.setMaterialType(mSliceAdvanceParam.FilamentType);
        // The material name is derived from the filament serial through FilamentInfo.
        record.setMaterialName(FilamentInfo.getFilamentType(mSliceAdvanceParam.FilamentSN));
        record.setMaterialSN(mSliceAdvanceParam.FilamentSN);
        record.setThumbnail("");
        record.setSystemFan(mSliceAdvanceParam.SystemFan);
        record.setNozzleSideFan(mSliceAdvanceParam.NozzleSideFan);
        record.setHeatedBedTemperature(mSliceAdvanceParam.HeatBedTemperature);
        record.setHeatedBedTemperatureFirstLayer(mSliceAdvanceParam.HeatBedTemperatureFirstLayer);
        record.setHeatedBedTemperatureChangeLayer(mSliceAdvanceParam.HeatBedTemperatureChangelayer);
        record.setNozzleTemperature(mSliceAdvanceParam.NozzleTemperature);
        record.setNozzleTemperatureFirstLayer(mSliceAdvanceParam.NozzleTemperatureFirstLayer);
        record.setInfillDensity(mSliceAdvanceParam.InfillDensity);
        record.setInfillType(mSliceAdvanceParam.InfillType);
        record.setLayerHeight(mSliceAdvanceParam.LayerHeight);
        record.setFirstLayerHeight(mSliceAdvanceParam.FirstLayerHight);
        record.setShellThicknessNormal(mSliceAdvanceParam.ShellThicknessNormal);
        record.setShellThicknessTopSurface(mSliceAdvanceParam.ShellThicknessTopSurface);
        record.setShellThicknessBottomSurface(mSliceAdvanceParam.ShellThicknessBottomSurface);
        record.setDetailThreshold(mSliceAdvanceParam.DetailThreshold);
        record.setAvoidCrossingPrintedParts(mSliceAdvanceParam.AvoidCrossingPrintedParts);
        record.setBridgeDetection(mSliceAdvanceParam.BridgeDetection);
        record.setBridgeExtrusionRatio(mSliceAdvanceParam.BridgeExtrusionRatio);
        record.setInnerShells(mSliceAdvanceParam.InnerShells);
        record.setShellsNormalSpeed(mSliceAdvanceParam.ShellNormalSpeed);
        record.setShellsSurfaceSpeed(mSliceAdvanceParam.ShellSurfaceSpeed);
        record.setShellsSmallRadiusSpeed(mSliceAdvanceParam.ShellSmallRadiusSpeed);
        record.setInfillNormalSpeed(mSliceAdvanceParam.InfillNormalSpeed);
        record.setInfillTopSurfaceSpeed(mSliceAdvanceParam.InfillTopSurfaceSpeed);
        record.setSolidInfillSpeed(mSliceAdvanceParam.SolidInfillSpeed);
        record.setBridgePrintingSpeed(mSliceAdvanceParam.BridgeSpeed);
        record.setNonprintingMovementSpeed(mSliceAdvanceParam.NonprintingMovementSpeed);
        record.setBottomLayerSpeed(mSliceAdvanceParam.BottomLayerSpeed);
        record.setRetractSpeed(mSliceAdvanceParam.RetractSpeed);
        record.setAutoSpeedAdjustmentForSmallParts(mSliceAdvanceParam.AutoSpeed);
        record.setEnableSupports(mSliceAdvanceParam.EnableSupports);
        record.setEnableSupportBase(mSliceAdvanceParam.EanbleSupportBase);
        record.setSupportType(mSliceAdvanceParam.SupportType);
        record.setDensityOfSupports(mSliceAdvanceParam.DensityofSupports);
        record.setOverhangThreshold(mSliceAdvanceParam.OverhangThreshold);
        record.setSupportExtrusionRatio(mSliceAdvanceParam.SupportExtrusionRatio);
        record.setSupportGap(mSliceAdvanceParam.SupportsGap);
        record.setSupportAngle(mSliceAdvanceParam.SupportAngle);
        record.setExtendSupport(mSliceAdvanceParam.ExtendSupports);
        record.setEnableRaft(mSliceAdvanceParam.EnableRaft);
        record.setRaftType(mSliceAdvanceParam.RaftType);
        record.setRaftDensity(mSliceAdvanceParam.RaftDensity);
        record.setRaftGap(mSliceAdvanceParam.RaftGap);
        record.setRaftExtrusionRatio(mSliceAdvanceParam.RaftExtrusionRatio);
        record.setEnableBrim(mSliceAdvanceParam.EnableBrim);
        record.setBrimWidth(mSliceAdvanceParam.BrimWidth);
        record.setRetractLength(mSliceAdvanceParam.RetractLength);
        record.setActivateThreshold(mSliceAdvanceParam.ActivateThreshold);
        record.setNozzleLiftingForRetraction(mSliceAdvanceParam.NozzleLiftingforRetraction);
        record.setAddExtraFilamentAfterTravel(mSliceAdvanceParam.AddExtraFilamentaftertravel);
        record.setRetractAtBeginningOfEachLayer(mSliceAdvanceParam.RetractatbeginningofEachLayer);
        record.setDisableRetractionWithCurrentPerimeter(mSliceAdvanceParam.DisableRetractionwithinPerimeter);
        record.setShellExtrusionRatio(mSliceAdvanceParam.ShellExtrusionRatio);
        record.setInfillExtrusionRatio(mSliceAdvanceParam.InfillExtrusionRatio);
        record.setShellFillExtrusionRatio(mSliceAdvanceParam.ShellFillExtrusionRatio);
        record.setEnableSurfaceIroning(mSliceAdvanceParam.SurfaceIroning);
        record.setIroningSpeed(mSliceAdvanceParam.IroningSpeed);
        record.setIroningLineWidth(mSliceAdvanceParam.IroningLineWidth);

        // Stored through the DAO opened in onCreateView, so this must run before onDestroy closes
        // it.
        printRecordDao.add(record);
    }
}
