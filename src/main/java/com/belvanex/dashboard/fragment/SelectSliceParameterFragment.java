/*
 * Lets the user pick a printer, check whether it is ready, open the slicing parameter pages, slice
 * the prepared model and send the result to the printer. onResume connects to the selected printer
 * and starts a status query, and the query callbacks onBegin, onReceive, onError and onFinish
 * update the status text, the shared itemList of error messages and the isError, isConnectrd and
 * statuse flags. onClick reads those flags: it either shows the errors or confirms and slices on a
 * background thread. A successful slice opens Information3WDialog, whose next action sends the
 * file through mSendPrintJobProgressListener, which in turn calls back into the host through
 * backSendFileActivity. The cartridge, nozzle and location strings read in onReceive are reused by
 * the parameter pages and by the slicer.
 */
package com.belvanex.dashboard.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.belvanex.dashboard.fragment.dialog.Information3WDialog;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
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
import com.belvanex.service.upload_log.UploadLog;
import com.belvanex.xyzndk.slice.SlicerParam;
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
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen that combines the printer status query, the parameter buttons and the slice-and-send
 * flow. All of its state lives in fields shared between UI callbacks, the query callbacks and the
 * slicing threads.
 */
public class SelectSliceParameterFragment extends BaseQueryFragment implements View.OnClickListener {
    /**
     * Message code posted to mUI_Handler by a slicing thread once the print file is saved.
     */
    private final static int UPDATINFORMATION = 0x01;

    /**
     * Host callback run from mSendPrintJobProgressListener.onFinish after a send succeeds. It is
     * called there without a null check, so the host should set it through setbackSendFileActivity
     * before a send can finish.
     */
    public backSendFileActivity mbacksendFileActivity;

    private XyzDialogBuilder mXyzDialogBuilder;
    private TextView mSetPrinterStatus, mSetPrinterName;
    private ProgressDialog mProgressDialog;

    private File mStlFile;
    private BelvaNex mBelvaNex;
    private SlicerParam mSlicerParam;
    private SlicerParam.Machine mMachine;
    private boolean mSupport, mRaftLayers;
    private SlicerParam.Quality mQuality;
    private String mFilamentMaterial;
    /**
     * Third character of the first and second cartridge ids, taken in onReceive and passed to the
     * per-machine slicer setters as the filament material.
     */
    private char cFilamentMaterial1, cFilamentMaterial2;
    private View mView;
    /**
     * Nozzle text from ExtruderInfo index 0, refreshed on every query result. The value "Laser
     * Engraver" blocks slicing, and any other value is passed on to the slicer setters.
     */
    private String mDruder;
    private TextView mButtonTitle;
    private ImageButton nextButton;
    private ImageView errorIcon, buttonErrorIcon;

    /**
     * Filled only when a query result reports state 9511. They are forwarded as extras to
     * ParameterSettingActivity and to SlicerParam.getInitParameter, and they stay null or hold the
     * last values until such a result arrives.
     */
    private String Filament_type, NozzleModel, NozzleDiamter, Machine_type, ZipCod;
    private XyzPrinter mCurrentPrinter;
    /**
     * Raw text of the most recent query result that carried a serial number. It is written into
     * the upload log as "t3" when a send finishes.
     */
    private String queryResultLog;
    private String TAG = "SelectSliceParameterFragment";
    /**
     * Starts true and is reset to true on every resume, so the parameter buttons and Next stay
     * blocked until a query round finishes without errors.
     */
    boolean isError = true;
    /**
     * True for every printer state except 4097 and also after a Throwable in onReceive. onFinish
     * updates the error button and icons only while it is true.
     */
    boolean isConnectrd = false;
    /**
     * Printer state from the last query result, or 4098 after a query error. onFinish branches on
     * it to decide whether the printer is ready or busy.
     */
    private int statuse = 0;
    /**
     * Shared slice log record. writeSliceLogStart fills it before slicing, the slicer thread adds
     * "t2" and the send listener adds "t3".
     */
    SliceUploadLog sliceuploadLog = new SliceUploadLog(XyzApplication.getAppContext());

    //RW  permission
    private static final int REQUEST_FOR_PERMISSION = 200;
    final String[] PERMISIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Creates the helpers and views that every later callback uses. mView and the status TextViews
     * must exist before onResume, which dereferences them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mXyzDialogBuilder = new XyzDialogBuilder(getActivity());
        mSlicerParam = new SlicerParam();
        mBelvaNex = getPrinterController().getBelvaNex();
        mView = inflater.inflate(R.layout.fragment_select_slice_parameter, container, false);
        mSetPrinterStatus = (TextView) mView.findViewById(R.id.text_printer_status);
        mSetPrinterName = (TextView) mView.findViewById(R.id.text_PrinterName);
        initSelectPrinter();
        initSetParameterButton();
        return mView;
    }

    /**
     * Each of the six parameter buttons records its page title. While isError is true it shows
     * alertDia and returns; otherwise it falls through to the shared code below. For example,
     * tapping Speed with isError false opens ParameterSettingActivity with Title "Speed" and the
     * five printer strings. Next shows the collected itemList while isError is true, and starts
     * nextPrint otherwise.
     */
    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        switch (v.getId()) {
            case R.id.slice_general_btn:
                b.putString("Title", "General");
                if (isError) {
                    alertDia();
                    return;
                }
                break;
            case R.id.slice_Speed_btn:
                b.putString("Title", "Speed");
                if (isError) {
                    alertDia();
                    return;
                }
                break;
            case R.id.slice_retration_btn:
                b.putString("Title", "Retraction");
                if (isError) {
                    alertDia();
                    return;
                }
                break;
            case R.id.slice_extrusiob_ration_btn:
                b.putString("Title", "Extrusion");
                if (isError) {
                    alertDia();
                    return;
                }
                break;
            case R.id.slice_Support_btn:
                b.putString("Title", "Support");
                if (isError) {
                    alertDia();
                    return;
                }
                break;
            case R.id.slice_surface_ironing:
                b.putString("Title", "Ironing");
                if (isError) {
                    alertDia();
                    return;
                }
                break;
            case R.id.button_next:
                if (isError) {
                    Intent it=new Intent(getContext(),ErrorMessageActivity.class);
                    it.putStringArrayListExtra("errorList",itemList);
                    startActivity(it);
                } else {
                    nextPrint();
                }
                break;
        }

        // Only the parameter buttons reach this point. Next has either started its own activity or
        // started slicing, so it is excluded here.
        if (v.getId() != R.id.button_next) {
            b.putString("Filament_type", Filament_type);
            b.putString("NozzleModel", NozzleModel);
            b.putString("NozzleDiamter", NozzleDiamter);
            b.putString("Machine_type", Machine_type);
            b.putString("ZipCod", ZipCod);
            i.setClass(getActivity(), ParameterSettingActivity.class);
            i.putExtras(b);
            startActivity(i);
        }
    }

    /**
     * Calls getInitParameter for all six parameter categories with the same printer strings, so
     * each page has its defaults loaded. Only the General result is returned. onReceive checks it
     * for the marker strings "message_3w_file_filament_id_not_match" and "Nozzle_not_match".
     */
    private List<String> initDefaultParameter(String DistributedLocation) {
        List<String> mList = null;
        mList = SlicerParam.getInitParameter(getContext(), "General", Filament_type, NozzleModel, NozzleDiamter, Machine_type, ZipCod, DistributedLocation);
        SlicerParam.getInitParameter(getContext(), "Speed", Filament_type, NozzleModel, NozzleDiamter, Machine_type, ZipCod, DistributedLocation);
        SlicerParam.getInitParameter(getContext(), "Retraction", Filament_type, NozzleModel, NozzleDiamter, Machine_type, ZipCod, DistributedLocation);
        SlicerParam.getInitParameter(getContext(), "Extrusion", Filament_type, NozzleModel, NozzleDiamter, Machine_type, ZipCod, DistributedLocation);
        SlicerParam.getInitParameter(getContext(), "Support", Filament_type, NozzleModel, NozzleDiamter, Machine_type, ZipCod, DistributedLocation);
        SlicerParam.getInitParameter(getContext(), "Ironing", Filament_type, NozzleModel, NozzleDiamter, Machine_type, ZipCod, DistributedLocation);
        return mList;
    }

    /**
     * Opening SelectPrintActivity leaves this fragment. When it comes back, onResume reads the new
     * selection from PrinterController and reconnects.
     */
    private void initSelectPrinter() {
        mView.findViewById(R.id.printer_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SelectPrintActivity.class));
            }
        });
        mButtonTitle = (TextView) mView.findViewById(R.id.text_button_title);
        nextButton = (ImageButton) mView.findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);
        errorIcon = (ImageView) mView.findViewById(R.id.error_image_s);
        buttonErrorIcon = (ImageView) mView.findViewById(R.id.error_image_b);
        // Large and extra-large screens get fixed wider margins on the Next button and its title.
        // Smaller screens keep the layout's own margins.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // on a large screen device ...
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)
                    nextButton.getLayoutParams();
            marginLayoutParams.leftMargin = 175;
            marginLayoutParams.rightMargin = 175;
            nextButton.setLayoutParams(marginLayoutParams);
            ViewGroup.MarginLayoutParams textLayoutParams = (ViewGroup.MarginLayoutParams)
                    mButtonTitle.getLayoutParams();
            textLayoutParams.leftMargin = 180;
            mButtonTitle.setLayoutParams(textLayoutParams);
        }

    }

    /**
     * All six parameter buttons share onClick and are told apart by view id.
     */
    private void initSetParameterButton() {
        mView.findViewById(R.id.slice_general_btn).setOnClickListener(this);
        mView.findViewById(R.id.slice_Speed_btn).setOnClickListener(this);
        mView.findViewById(R.id.slice_retration_btn).setOnClickListener(this);
        mView.findViewById(R.id.slice_extrusiob_ration_btn).setOnClickListener(this);
        mView.findViewById(R.id.slice_Support_btn).setOnClickListener(this);
        mView.findViewById(R.id.slice_surface_ironing).setOnClickListener(this);
    }

    /**
     * Does nothing when no printer is selected. The query starts 1500 ms after connectPrinter,
     * through a Handler on the calling thread's looper, and its results arrive in the query
     * callbacks below.
     */
    private void connectPrinter() {
        mBelvaNex.stopDiscovery();
        if (PrinterController.getXyzPrinter() == null) {
            return;
        }
        mBelvaNex.connectPrinter(PrinterController.getXyzPrinter());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBelvaNex.startQuery();
            }
        }, 1500);
    }

    /**
     * Clears the previous round's errors and sets isError back to true, so a stale result cannot
     * enable Next before the new query reports.
     */
    @Override
    public void onResume() {
        super.onResume();
        itemList.clear();
        mView.findViewById(R.id.error_button_layout).setVisibility(View.GONE);
        errorIcon.setVisibility(View.GONE);
        isError = true;

        // With a printer selected, the status reads offline until onBegin or onReceive replaces
        // it. The picture is chosen from the serial number.
        if (PrinterController.getXyzPrinter() != null) {
            mCurrentPrinter = PrinterController.getXyzPrinter();
            mSetPrinterStatus.setText(R.string.offline);
            mSetPrinterName.setText(mCurrentPrinter.printerName);
            connectPrinter();
            ChangePrinterPIC();
        } else {
            // With no printer, the query is stopped and both texts show "--". alertDia and onBegin
            // compare against that exact text.
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_select_a_printer));
            mBelvaNex.stopQuery();
            mSetPrinterStatus.setText("--");
            mSetPrinterName.setText("--");
            // An empty XyzPrinter keeps mCurrentPrinter non-null for code that reads it later.
            mCurrentPrinter = new XyzPrinter();
        }
    }

    /**
     * Runs at the start of each query round and clears itemList, so errors do not pile up across
     * rounds.
     */
    @Override
    public void onBegin() {
        itemList.clear();
        Log.d(TAG, "onBegin");
        // The text changes to Connecting only from offline, "--" or connection failure, so a
        // printer state already on screen is not overwritten while a new round starts.
        if (mSetPrinterStatus.getText().toString().equals(getString(R.string.offline)) || mSetPrinterStatus.getText().toString().equals("--") || mSetPrinterStatus.getText().toString().equals(getString(R.string.connecting_fail))) {
            isError = true;
            mSetPrinterStatus.setText(R.string.Connecting);
        }
    }

    /**
     * Turns one query result into status text, the printer strings used for slicing, the cartridge
     * materials and the error list. Every step can set isError to true; only onFinish clears it.
     */
    @Override
    public void onReceive(QueryResult queryResult) {
        if (queryResult != null) {
            // Both branches store the text whenever the result has a serial number. A result
            // without one leaves the earlier log text in place.
            if (queryResultLog == null && queryResult.getSerialNumber() != null) {
                queryResultLog = queryResult.getResult();
            } else if (queryResultLog != null && queryResult != null && queryResult.getSerialNumber() != null) {
                queryResultLog = queryResult.getResult();
            }
        }

        Log.d(TAG, "onReceive");
        List<String> mlist = new ArrayList<>();
        mSetPrinterStatus.setText(StateConverter.toStateText(getActivity(), queryResult.getPrinterState()));
        // Saved for onFinish, which decides readiness from this value once the round ends.
        statuse = queryResult.getPrinterState();
        Log.d("forTestA", String.valueOf(queryResult.getPrinterState()));

        try {
            // the slicing parameters are only read in printer state 9511
            if (queryResult.getPrinterState() == 9511) {

                Machine_type = queryResult.getProductType();
                Log.d("AA", queryResult.getCartridges()[0]);
                Filament_type = queryResult.getCartridges()[0];
                // The same lookup supplies the nozzle model at index 0 and the nozzle diameter at
                // index 1.
                NozzleModel = ExtruderInfo.getNozzleDiameter(queryResult.getDistributedLocation(), queryResult.getProductType(), 0);
                NozzleDiamter = ExtruderInfo.getNozzleDiameter(queryResult.getDistributedLocation(), queryResult.getProductType(), 1);
                // The distributed location is parsed as an integer before conversion, so a
                // non-numeric value throws and is caught below, which blocks slicing.
                ZipCod = queryResult.toASCII(Integer.valueOf(queryResult.getDistributedLocation()));
                mlist = initDefaultParameter(queryResult.getDistributedLocation());
                // Reloads the slicer defaults for the first cartridge and the product type, after
                // the per-category defaults above.
                SlicerParam.resetParameter(queryResult.getCartridges()[0], queryResult.getProductType());

                Log.d("AA", Machine_type + Filament_type + "," + NozzleModel + "," + NozzleDiamter + "," + ZipCod + "," + queryResult.getDistributedLocation());

            } else {
                isError = true;
                mView.findViewById(R.id.error_button_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            isError = true;
            mView.findViewById(R.id.error_button_layout).setVisibility(View.GONE);
        } catch (Throwable t) {
            itemList.clear();
            isError = true;
            itemList.add(getString(R.string.message_3w_file_filament_id_not_match));
            isConnectrd = true;
        }

        // Read outside the try, so it is refreshed for every state, not only 9511.
        mDruder = ExtruderInfo.getNozzleDiameter(queryResult.getDistributedLocation(), queryResult.getProductType(), 0);

        if (mDruder.equals("Laser Engraver")) {
            isError = true;
            itemList.add(safelyGetString(R.string.reinstall_nozzle));
        }

        // 4097 is the only state that leaves the printer counted as not connected.
        if (queryResult.getPrinterState() == 4097) {
            isConnectrd = false;

        } else {
            isConnectrd = true;
        }
        // getFirstOneErrorMessage also appends the text of every reportable code to itemList. Any
        // non-empty result forces isError.
        if (getFirstOneErrorMessage(queryResult.getErrorCodes()).isEmpty()) {
            if (!isError) {
                isError = false;
            } else {
                isError = true;
            }
        } else {
            isError = true;
        }
        // The print box size is looked up from the first five characters of the serial number.
        // Configs.checkstlSize decides whether the model fits. Any exception, such as a serial
        // shorter than five characters, skips the check and leaves the flags unchanged.
        try {
            if (!Configs.checkstlSize((double) SlicerParam.getPrinterBoxSize(queryResult.getSerialNumber().substring(0, 5)))) {
                isError = true;
                itemList.add(safelyGetString(R.string.message_out_of_bounds));
            }
        } catch (Exception e) {

        }

        // The markers come from the General defaults loaded in the state-9511 block. mlist stays
        // empty in other states, so this check is skipped there.
        if (mlist != null && !mlist.isEmpty()) {
            if (mlist.contains("message_3w_file_filament_id_not_match")) {
                if (itemList.contains(getString(R.string.message_3w_file_filament_id_not_match))) {

                } else {
                    itemList.add(getString(R.string.message_3w_file_filament_id_not_match));
                }
                isError = true;
            } else if (mlist.contains("Nozzle_not_match")) {
                itemList.add(getString(R.string.reinstall_nozzle));
                isError = true;
            }
        }
        // Reads the material character at index 2 of each cartridge id. Two entries fill both
        // fields, and otherwise only the first is filled.
        try {

            // an empty cartridge id unboxes null and ends in the catch below
            if (queryResult.getCartridges().length >= 2) {
                FilamentInfo.Color mColorId0 = FilamentInfo.getFilamentColorID(queryResult.getCartridges()[0]);
                String mFilamentTypeText0 = FilamentInfo.getFilamentType(queryResult.getCartridges()[0]);
                String mFilamentColorText0 = mFilamentTypeText0 + "/" + StateConverter.toColorText(getContext(), mColorId0);

                cFilamentMaterial1 = queryResult.getCartridges()[0].isEmpty() ? (Character) null : queryResult.getCartridges()[0].charAt(2);

                FilamentInfo.Color mColorId1 = FilamentInfo.getFilamentColorID(queryResult.getCartridges()[1]);
                String mFilamentTypeText1 = FilamentInfo.getFilamentType(queryResult.getCartridges()[1]);
                String mFilamentColorText1 = mFilamentTypeText1 + "/" + StateConverter.toColorText(getContext(), mColorId1);

                cFilamentMaterial2 = queryResult.getCartridges()[1].isEmpty() ? (Character) null : queryResult.getCartridges()[1].charAt(2);
            } else {
                FilamentInfo.Color mColorId0 = FilamentInfo.getFilamentColorID(queryResult.getCartridges()[0]);
                String mFilamentTypeText0 = FilamentInfo.getFilamentType(queryResult.getCartridges()[0]);
                String mFilamentColorText0 = mFilamentTypeText0 + "/" + StateConverter.toColorText(getContext(), mColorId0);

                cFilamentMaterial1 = queryResult.getCartridges()[0].isEmpty() ? (Character) null : queryResult.getCartridges()[0].charAt(2);
            }
        } catch (Exception e) {
            mView.findViewById(R.id.error_button_layout).setVisibility(View.GONE);
            isError = true;
        }

    }

    /**
     * Setting statuse to 4098 sends onFinish to its last branch, which keeps isError true and the
     * error button hidden.
     */
    @Override
    public void onError(Exception e) {
        Log.d(TAG, "Error");

        mSetPrinterStatus.setText(R.string.connecting_fail);
        statuse = 4098;
        isError = true;
        mView.findViewById(R.id.error_button_layout).setVisibility(View.GONE);
        mView.findViewById(R.id.error_image_s).setVisibility(View.GONE);
    }

    /**
     * Applies the round's result to the Next button. Without a connection, both error layouts are
     * simply hidden. With one, an empty itemList clears isError, and statuse then overrides it.
     * For example, state 9511 with no messages shows the upper-case prepare title centred with the
     * layout visible, while state 9505 adds the busy message and shows the error title.
     */
    @Override
    public void onFinish() {
        Log.d(TAG, "onFinish");
        Log.d(TAG, "statuse" + String.valueOf(statuse));
        if (!isConnectrd) {
            mView.findViewById(R.id.error_button_layout).setVisibility(View.GONE);
            errorIcon.setVisibility(View.GONE);

        } else {
            // This is the only place isError becomes false. States other than 9511 set it back to
            // true in the branches below.
            if (itemList == null || itemList.size() == 0) {
                isError = false;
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
            // Only 9511 counts as ready. The listed codes count as busy and get a visible error
            // button, and every other state hides the button.
            if (statuse == 9511) {
                mView.findViewById(R.id.error_button_layout).setVisibility(View.VISIBLE);
            } else if (statuse == 9505 || statuse == 9501 || statuse == 9502 || statuse == 9509 || statuse == 9500 || statuse == 9602 || statuse == 9508) {
                isError = true;
                itemList.add(getString(R.string.printing_busy));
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
        }

    }

    /**
     * Looks up the machine from the selected serial number, then slices either directly or after
     * the user confirms. If showCheckBoxDialog returns false, slicing starts at once; otherwise
     * Continue starts it and Cancel does nothing. One machine constant takes the plain G-code path
     * in slicingToGcode, and all others take slicing.
     */
    private void nextPrint() {
        mMachine = SlicerParam.getMachineFromSerialNumber(PrinterController.getXyzPrinter().serialNumber);
        String title = getString(R.string.title_alert);
        String message = getString(R.string.message_slicing_cannot_stop_alert);
        String doNotShowAgainTitle = getString(R.string.check_box_do_not_show_again);
        String continueText = getString(R.string.button_continue);
        String cancelText = getString(R.string.button_cancel);
        DialogInterface.OnClickListener onContinue = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mMachine.equals(SlicerParam.Machine.DA_VINCI_F11)) {
                    slicingToGcode();
                } else {
                    slicing();
                }
            }
        };
        DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        };
        if (!mXyzDialogBuilder.showCheckBoxDialog(title, message, doNotShowAgainTitle, continueText, cancelText, onContinue, onCancel)) {
            if (mMachine.equals(SlicerParam.Machine.DA_VINCI_F11)) {
                slicingToGcode();
            } else {
                slicing();
            }
        }
    }

    /**
     * Copies the whole source in one transferFrom call starting at position 0. Both channels are
     * closed in finally even when the transfer throws, and that exception still reaches the
     * caller.
     */
    private static void copyFileUsingFileChannels(File source, File dest)
            throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }

    /**
     * Timing fields shared by both slicing threads. After a successful slice, end holds the
     * elapsed milliseconds, and both are reset to 0 when the thread finishes without an exception.
     */
    long start = 0;
    long end = 0;

    /**
     * GMT start time written by SliceStartLog into the slice log.
     */
    private String StratSlicingTime;

    /**
     * Slices the ready model into an encrypted print file. On the UI thread it logs the start and
     * shows a progress dialog, then copies the model into the cache as temp.stl; a copy failure is
     * logged, closes the progress dialog and shows the failure dialog without slicing. A worker
     * thread then sets the parameters, runs the native slicer and encrypts
     * the output. It saves the file as ready to print and hands control to mUI_Handler. Failures
     * show a dialog and close the progress dialog.
     */
    private void slicing() {

        // mStlFile must be set before SliceStartLog, which reads its name and size for the log.
        mStlFile = Configs.getReadyToSliceFile();
        SliceStartLog();
        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_slicing), getString(R.string.message_slicing_desc), false);
        String inputFileName = getActivity().getCacheDir().getAbsolutePath() + "/temp.stl";
        final File inputFile = new File(inputFileName);
        try {
            copyFileUsingFileChannels(mStlFile, inputFile);
        } catch (IOException e) {
            Log.d(TAG, e.toString());
            mProgressDialog.dismiss();
            showMessageDialog(safelyGetString(R.string.message_slicing_fail));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                boolean mSliceSuccess = false;
                try {
                    String mTempGcode = getActivity().getCacheDir().getAbsolutePath() + "/temp.gcode";
                    // Removes output from an earlier run, so a failed slice cannot leave an old
                    // temp.gcode behind.
                    boolean bl = new File(mTempGcode).delete();
                    Log.i(TAG, "Delete previous temp.gcode file ===> " + bl);
                    mSlicerParam.getSliceParams();

                    // Only four machine constants get their own parameter setter here. Other
                    // machines slice with the parameters already held by mSlicerParam.
                    switch (mMachine) {
                        case DA_VINCI_MINI:
                            mSlicerParam.setMini_SliceParams(getContext(), mQuality, cFilamentMaterial1, mRaftLayers, mSupport, mDruder);
                            break;
                        case DA_VINCI_MINI_PLUSE:
                            mSlicerParam.setMiniWPlus_SliceParams(getContext(), mQuality, cFilamentMaterial1, mRaftLayers, mSupport, mDruder);
                            break;
                        case DA_VINCI_MINI_B:
                            mSlicerParam.setMiniB_SliceParams(getContext(), mQuality, cFilamentMaterial1, mRaftLayers, mSupport, mDruder);
                            break;
                        case DA_VINCI_NANO_W:
                            mSlicerParam.setNanoW_SliceParams(getContext(), mQuality, cFilamentMaterial1, mRaftLayers, mSupport, mDruder);
                            break;
                    }
                    // The index runs alongside the for-each loop so that set() can replace the
                    // current element. set does not change the list size, so the iteration is not
                    // invalidated.
                    int index = 0;
                    for (String s : mSlicerParam.paramterList_General) {
                        // Turns localized fill-pattern labels into the keywords the slicer
                        // expects, each with a trailing space. For example, the Rectilinear label
                        // becomes "rectilinear ". Unmatched entries are left as they are.
                        if (s.equals(getString(R.string.Rectilinear)) || s.equals("Rectilinear")) {
                            mSlicerParam.paramterList_General.set(index, "rectilinear ");
                        } else if (s.equals(getString(R.string.Honey_Comb))) {
                            mSlicerParam.paramterList_General.set(index, "honeycomb ");
                        } else if (s.equals(getString(R.string.Gyroid))) {
                            mSlicerParam.paramterList_General.set(index, "gyroid ");
                        } else if (s.equals(getString(R.string.Concentric))) {
                            mSlicerParam.paramterList_General.set(index, "concentric ");
                        }
                        index++;
                    }

                    index = 0;
                    for (String s : mSlicerParam.paramterList_General_print_bed) {
                        if (s.equals(getString(R.string.Rectilinear)) || s.equals("Rectilinear")) {
                            mSlicerParam.paramterList_General_print_bed.set(index, "rectilinear ");
                        } else if (s.equals(getString(R.string.Honey_Comb))) {
                            mSlicerParam.paramterList_General_print_bed.set(index, "honeycomb ");
                        } else if (s.equals(getString(R.string.Gyroid))) {
                            mSlicerParam.paramterList_General_print_bed.set(index, "gyroid ");
                        } else if (s.equals(getString(R.string.Concentric))) {
                            mSlicerParam.paramterList_General_print_bed.set(index, "concentric ");
                        }
                        index++;
                    }

                    index = 0;
                    for (String s : mSlicerParam.paramterList_Support) {
                        // Support entries are matched with contains, and the first matching test
                        // wins. Follow_Contour maps to "concentric " and Grid maps to "honeycomb
                        // ".
                        if (s.contains(getString(R.string.Rectilinear))) {
                            mSlicerParam.paramterList_Support.set(index, "rectilinear ");
                        } else if (s.contains(getString(R.string.Concentric))) {
                            mSlicerParam.paramterList_Support.set(index, "concentric ");
                        } else if (s.contains(getString(R.string.Follow_Contour))) {
                            mSlicerParam.paramterList_Support.set(index, "concentric ");
                        } else if (s.contains(getString(R.string.Honey_Comb))) {
                            mSlicerParam.paramterList_Support.set(index, "honeycomb ");
                        } else if (s.contains(getString(R.string.Grid))) {
                            mSlicerParam.paramterList_Support.set(index, "honeycomb ");
                        } else if (s.equals(getString(R.string.High))) {
                            mSlicerParam.paramterList_Support.set(index, "0.2 ");
                        } else if (s.equals(getString(R.string.Medium))) {
                            mSlicerParam.paramterList_Support.set(index, "0.17 ");
                        } else if (s.equals(getString(R.string.Low))) {
                            mSlicerParam.paramterList_Support.set(index, "0.15 ");
                        }
                        index++;
                    }
                    SlicerParam.getInitParameter(getContext(), "General", Filament_type, NozzleModel, NozzleDiamter, Machine_type, ZipCod, "");
                    // Builds the slicer argument string from the current lists, with temp.gcode as
                    // the output and the cached temp.stl as the input.
                    String sliceParams = mSlicerParam.getSliceParameter(mTempGcode, inputFile);

                    start = System.currentTimeMillis();
                    Log.w(TAG, "====> Slicing to make .gcode");
                    // Broadcast so other components can track slicing; a matching "Slicing_finish"
                    // follows on success.
                    Intent intent2 = new Intent(Intent.ACTION_MAIN).putExtra("some_msg", "Slicing_start");
                    getContext().sendBroadcast(intent2);
                    // A return value of 0 from the native slicer means success; any other value
                    // takes the failure branch.
                    boolean sliced = XyzNdkSlice.fnXYZ3r(sliceParams, null) == 0;

                    // Records the "t2" log step whether or not slicing succeeded.
                    sliceuploadLog.WriteMachineLog("t2", null);

                    if (sliced) {

                        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("some_msg", "Slicing_finish");
                        getContext().sendBroadcast(intent);

                        String mTempEncrypted = getActivity().getCacheDir().getAbsolutePath() + "/temp.3w";
                        bl = new File(mTempEncrypted).delete();
                        Log.i(TAG, "Delete previous temp.3w file ===> " + bl);
                        Log.w(TAG, "====> Encrypt gcode to 3w");

                        // The encryption mode depends on the machine: the two listed constants use
                        // 1, and the listed ones and any unlisted machine use 2.
                        switch (mMachine) {
                            case DA_VINCI_NANO:
                            case DA_VINCI_MINI:
                            case DA_VINCI_NANO_W:
                            case DA_VINCI_MINI_PLUSE:
                            case DA_VINCI_MINI_B:
                            case DA_VINCI_JR_10W:
                            case DAVINCI_JR_10A:
                            case DA_VINCI_JR_3_IN_1:
                            case DA_VINCI_JR_MIX:
                                XyzNdkSlice.encryptGcode(getActivity().getCacheDir().getAbsolutePath(), mTempGcode, mTempEncrypted, 2);
                                break;

                            case DAVINCI_Color:
                            case DA_VINCI_F11:
                                XyzNdkSlice.encryptGcode(getActivity().getCacheDir().getAbsolutePath(), mTempGcode, mTempEncrypted, 1);
                                break;
                            default:
                                XyzNdkSlice.encryptGcode(getActivity().getCacheDir().getAbsolutePath(), mTempGcode, mTempEncrypted, 2);
                        }
                        boolean bln = new File(mTempGcode).delete();
                        Log.i(TAG, "encrypt G-code finish and delete temp file ===>" + bln);
                        end = System.currentTimeMillis();
                        // end becomes the elapsed milliseconds, and integer division gives whole
                        // seconds. For example, 12345 ms logs as 12.
                        end -= start;

                        long time = end / 1000;
                        Log.w(TAG, "====> total time : " + time);

                        Configs.saveReadyToPrintFile(new File(mTempEncrypted));


                        // Dismissing the dialog and showing the next dialog must happen on the UI
                        // thread, so the worker posts a message instead of calling SlicingSuccess.
                        mUI_Handler.sendEmptyMessage(UPDATINFORMATION);
                        mSliceSuccess = true;

                    } else {
                        //slice fail
                        Log.w(TAG, "====> Sliced error ");
                        showMessageDialog(safelyGetString(R.string.message_slicing_fail));
                    }
                    start = end = 0;
                } catch (NullPointerException ex) {
                    showMessageDialog(safelyGetString(R.string.message_slicing_fail));
                    ex.printStackTrace();
                } finally {
                    // On success mUI_Handler dismisses the dialog, so it is dismissed here only on
                    // failure, and that step is posted to the UI.
                    if (!mSliceSuccess) {
                        //Slice fail safety close mProgressDialog
                        safelyUpdateLayout(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        }.start();

    }

    /**
     * Created during field initialization, so it handles messages on the looper of the thread that
     * builds the fragment.
     */
    private Handler mUI_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATINFORMATION) {
                if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                SlicingSuccess();
            }
        }
    };

    /**
     * Slicing path for the machine that prints plain G-code. There is no copy to the cache and no
     * encryption: setSliceParams receives the model file and the output path directly, and
     * temp.gcode itself is saved as ready to print.
     */
    private void slicingToGcode() {
        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_slicing), getString(R.string.message_slicing_desc), false);
        new Thread() {
            @Override
            public void run() {
                boolean mSliceSuccess = false;
                try {
                    String mTempGcode = getActivity().getCacheDir().getAbsolutePath() + "/temp.gcode";
                    mStlFile = Configs.getReadyToSliceFile();
                    boolean ret = mSlicerParam.setSliceParams(mMachine, mQuality, mRaftLayers, mSupport, mFilamentMaterial, SlicerParam.FilamentNumber.FILAMENT1, mTempGcode, mStlFile, mDruder);
                    if (!ret) {
                        // Throwing a NullPointerException reuses the catch below, so a parameter
                        // failure shows the same slicing-failure dialog.
                        throw new NullPointerException("setting params failed");
                    }

                    String sliceParams = mSlicerParam.getSliceParams();
                    start = System.currentTimeMillis();
                    Log.w(TAG, "====> Slicing to make .gcode");
                    if (XyzNdkSlice.fnXYZ3r(sliceParams, null) == 0) {
                        end = System.currentTimeMillis();
                        end -= start;
                        long time = end / 1000;
                        Log.w(TAG, "====> total time : " + time);
                        Log.w(TAG, "====>send gcode to print!");
                        Configs.saveReadyToPrintFile(new File(mTempGcode));
                        mUI_Handler.sendEmptyMessage(UPDATINFORMATION);
                        mSliceSuccess = true;
                    } else {
                        Log.w(TAG, "====> Sliced error ");
                        showMessageDialog(safelyGetString(R.string.message_slicing_fail));
                    }
                    start = end = 0;
                } catch (NullPointerException e) {
                    showMessageDialog(safelyGetString(R.string.message_slicing_fail));
                    e.printStackTrace();
                } finally {
                    if (!mSliceSuccess) {
                        //Slice fail safety close mProgressDialog
                        safelyUpdateLayout(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Implemented by the host so it can react once a file has been sent to the printer.
     */
    public interface backSendFileActivity {
        public void sendfilecallback();
    }


    public void setbackSendFileActivity(backSendFileActivity mbacksendFileActivity) {
        this.mbacksendFileActivity = mbacksendFileActivity;
    }

    /**
     * Tracks one send job, which SlicingSuccess or the retry dialog starts. onStart replaces the
     * slicing dialog with a cancelable sending dialog. Cancelling it broadcasts "Print_cancel",
     * cancels the running task and marks the send failed. onFinish reports success only if nothing
     * marked it failed.
     */
    private OnProgressListener mSendPrintJobProgressListener = new OnProgressListener() {
        private boolean isSendSuccess;

        @Override
        public void onStart() {

            isSendSuccess = true;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new XyzDialogBuilder(getContext()).buildProgressDialog(safelyGetString(R.string.sending_file), safelyGetString(R.string.sending_file_in_progress));
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.d("PPP", "go success");
                    Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("some_msg", "Print_cancel");
                    getContext().sendBroadcast(intent);
                    mBelvaNex.cancelCurrentExecuteTask();
                    isSendSuccess = false;
                }
            });
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @Override
        public void onProgress(int progress, int max) {
            // The first progress update switches the dialog from indeterminate to a bar.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(max);
            mProgressDialog.setProgress(progress);
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            String message = null;
            // Maps the exception type, and for a PrintException its ErrorId, to a message shown in
            // a dialog that offers a retry.
            if (e instanceof IOException) {
                message = safelyGetString(R.string.message_network_io_error);
            } else if (e instanceof TimeOutException) {
                message = safelyGetString(R.string.message_printer_unknown_error);
            } else if (e instanceof BusyException) {
                message = safelyGetString(R.string.error_machine_busy);
            } else if (e instanceof PrintException) {
                PrintException printException = (PrintException) e;
                PrintException.ErrorId errorId = printException.getErrorId();
                switch (errorId) {
                    case UNKNOWN_FILE:
                        message = safelyGetString(R.string.error_not_support_file);
                        break;
                    case INVALID_PRINTER:
                        message = safelyGetString(R.string.message_3w_file_machine_not_match);
                        break;
                    case INVALID_FILAMENT:
                        message = safelyGetString(R.string.message_3w_file_filament_id_not_match);
                        break;
                    case SEND_FAIL:
                        message = safelyGetString(R.string.message_printer_unknown_error);
                        break;
                    case NO_ENOUGH_FILAMENT:
                        message = safelyGetString(R.string.not_enough_filament);
                        break;
                    case PRINTER_ERROR_CODE:
                        HashSet<Integer> errors = printException.getErrors();
                        message = getFirstOneErrorMessage(errors);
                        if (message.isEmpty()) {
                            message = "out of bounds";
                        }
                        break;
                    case PRINTER_BED_ERROR:
                        message = "out of bounds";
                        break;
                }
            }
            // Exception types not listed above leave message null. In that case no dialog appears,
            // but the send still counts as failed.
            if (message != null) {
                showErrorWithRetryDialog(message);
            }
            isSendSuccess = false;
        }

        @Override
        public void onFinish() {
            // Writes the "t3" step with the last query result text before deciding on success.
            sliceuploadLog.WriteMachineLog("t3", queryResultLog);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                Log.d("PPP", "go Done");

                // Success is reported only when the sending dialog was still showing at finish.
                // The callback and the "Send_STL_print_pass" broadcast are skipped if it had
                // already been dismissed.
                if (isSendSuccess) {
                    Log.d("PPP", "go success");
                    Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("some_msg", "Send_STL_print_pass");
                    getContext().sendBroadcast(intent);
                    mbacksendFileActivity.sendfilecallback();
                }
            }
        }
    };

    /**
     * Chooses the printer picture by testing serial substrings in order, and the first match wins.
     * A serial with none of them keeps the current background.
     */
    public void ChangePrinterPIC() {

        if (mCurrentPrinter.serialNumber.contains("3FJPW")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_jr_wifi_pro));
        } else if (mCurrentPrinter.serialNumber.contains("3F1AW")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.da_vinci_1_0_pro));
        } else if (mCurrentPrinter.serialNumber.contains("3F1AS")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_1_0_pro_3_in_1));
        } else if (mCurrentPrinter.serialNumber.contains("3FM3W") | mCurrentPrinter.serialNumber.contains("3FM1W") | mCurrentPrinter.serialNumber.contains("3FM1J")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_mini_w));
        } else if (mCurrentPrinter.serialNumber.contains("3FJSP")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_prox));
        } else if (mCurrentPrinter.serialNumber.contains("3FJSN")) {
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_pro_xe));
        }
    }

    /**
     * User-visible problems collected during one query round. It is cleared in onResume and
     * onBegin, and read by the Next button, alertDia and onFinish.
     */
    ArrayList<String> itemList = new ArrayList<>();

    /**
     * Appends the text of every code outside the ignored set to itemList, and returns the last one
     * appended. HashSet order is not defined, so "first" means whichever comes last in iteration.
     * An empty set, or one holding only ignored codes such as {0, 2}, returns "" and adds nothing.
     */
    private String getFirstOneErrorMessage(HashSet<Integer> errors) {
        String msg = "";
        for (Integer error : errors) {
            int code = error;
            // these codes are not listed as errors
            if (code != 0
                    && code != 2
                    && code != 536871939
                    && code != 536871940
                    && code != 1073742851
                    && code != 1073742852) {
                msg = StateConverter.toErrorText(getContext(), error);
                itemList.add(msg);
            }
        }
        return msg;
    }

    /**
     * The dialog is posted through safelyUpdateLayout because onError can run off the UI thread.
     * Retry shows the progress dialog again and resends the saved ready-to-print file with the
     * same listener.
     */
    private void showErrorWithRetryDialog(final String message) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                new XyzDialogBuilder(getContext())
                        .buildConfirmDialog(safelyGetString(R.string.title_alert), message,
                                safelyGetString(R.string.button_retry), safelyGetString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (mProgressDialog != null) {
                                            mProgressDialog.setIndeterminate(true);
                                            mProgressDialog.show();
                                        }
                                        mBelvaNex.sendToPrint(Configs.getReadyToPrintFile(), mSendPrintJobProgressListener);
                                    }
                                }).show();
            }
        });
    }

    /**
     * Alert with only a cancel button, posted through safelyUpdateLayout so the slicing threads
     * can call it.
     */
    private void showMessageDialog(final String message) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                new XyzDialogBuilder(getContext())
                        .buildConfirmDialog(safelyGetString(R.string.title_alert), message,
                                null, safelyGetString(R.string.button_cancel), null).show();
            }
        });
    }

    /**
     * Explains why a blocked parameter button did nothing. A status text of Connecting, "--",
     * offline or busy gets the no-printer message. Otherwise, any collected errors get the
     * parameter-error message. With neither, no dialog is shown.
     */
    private void alertDia() {
        if (mSetPrinterStatus.getText().equals(getString(R.string.Connecting)) || mSetPrinterStatus.getText().equals("--") || mSetPrinterStatus.getText().equals(getString(R.string.offline)) || mSetPrinterStatus.getText().equals(getString(R.string.printing_busy))) {
            new XyzDialogBuilder(getContext())
                    .buildAlertDialog(getString(R.string.select_slice_parameter_no_printer), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else if (itemList != null && !itemList.isEmpty()) {
            new XyzDialogBuilder(getContext())
                    .buildAlertDialog(getString(R.string.select_slice_parameter_eror), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * After slicing, shows the file information dialog, which cannot be closed by touching outside
     * it. Next starts the sending dialog and sends the ready-to-print file, and back does nothing.
     */
    private void SlicingSuccess() {
        Information3WDialog mDialog = new Information3WDialog(getContext(), 0);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        mDialog.setKeyEventBack(new Information3WDialog.keyEvent() {
            @Override
            public void keyEventbackNext() {
                mSendPrintJobProgressListener.onStart();
                mBelvaNex.sendToPrint(Configs.getReadyToPrintFile(), mSendPrintJobProgressListener);
            }

            @Override
            public void keyEventbackBack() {

            }
        });
    }

    private void uploadLog(String Categories, String execution_Parameters) {

        UploadLog UploadLog = new UploadLog(XyzApplication.getAppContext());

        UploadLog.UploadLocationLog("guest@app.example", PrinterController.getXyzPrinter().serialNumber, "XYZprint hub", "XYZprint hub");
        UploadLog.WriteMachineLog(Categories, "XYZprint hub", "XYZprint hub", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID), execution_Parameters);

        UploadLog.SendMachineLog();
    }

    /**
     * Fills the shared slice log with the device's ANDROID_ID, the model file's name and size, and
     * the ids passed in, then writes it with the app version and start time. If the package lookup
     * fails, nothing is written and the exception is only printed.
     */
    private void writeSliceLogStart(File file, String time, String category_id, long model_id, long member_id) {
        String userid = "";
        String appVersion = "";
        PackageInfo pInfo = null;
        String fileName = "";
        int fileSize = 0;

        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appVersion = pInfo.versionName;
            Log.d("object", "File Name:" + file.getName());
            fileName = file.getName();
            fileSize = (int) file.length();

            userid = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            sliceuploadLog.rootLog.sliceHostLog.Universally_Unique_Identifier = userid;
            sliceuploadLog.rootLog.slice_model.member_id = member_id;
            sliceuploadLog.rootLog.slice_model.model_id = model_id;
            sliceuploadLog.rootLog.slice_model.category_id = category_id;
            sliceuploadLog.rootLog.slice_model.file_name = fileName;
            sliceuploadLog.rootLog.slice_model.file_size= fileSize;


            sliceuploadLog.WriteMachineLog(null, appVersion, "XYＺprint Hub", time);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Formats the current time in GMT with a fixed English locale and writes the start record for
     * mStlFile with category "0" and ids 0.
     */
    private void SliceStartLog() {

        TimeZone tz = TimeZone.getTimeZone("GMT");
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.ENGLISH);
        sdf.setTimeZone(tz);
        StratSlicingTime = sdf.format(new Date());
        writeSliceLogStart(mStlFile, StratSlicingTime, "0", 0, 0);
        Log.d("uploadU", "uploadLog_start");

    }

}
