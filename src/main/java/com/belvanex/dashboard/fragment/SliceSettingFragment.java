/*
 * Lets the user pick slicing options (quality, cartridge, raft, supports) for a prepared model
 * file, slices it with the native slicer on a background thread, and sends the result to the
 * connected printer. Printer query results arrive through onReceive, which fills the cartridge
 * labels, material codes, remaining filament and nozzle value, and only on a clean result shows
 * the print button. A click goes through a permission check, then a low-filament warning, then
 * nextPrint, getChooseParams and slicing or slicingToGcode, then SlicingSuccess, which sends the
 * file with mSendPrintJobProgressListener. That listener drives a progress dialog and reports back
 * through OnSliceToPrintFinishListener. Fields written on the UI thread by onReceive and
 * getChooseParams are read by the slicing thread, and mProgressDialog is reused for both the
 * slicing and the sending stages.
 */
package com.belvanex.dashboard.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.dashboard.PrinterListFragment;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.dashboard.state.StateConverter;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.dashboard.util.PermissionUtil;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exception.BusyException;
import com.belvanex.service.exception.PrintException;
import com.belvanex.service.exception.TimeOutException;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.ExtruderInfo;
import com.belvanex.service.exector.state.FilamentInfo;
import com.belvanex.service.listener.OnProgressListener;
import com.belvanex.xyzndk.slice.SlicerParam;
import com.belvanex.xyzndk.slice.XyzNdkSlice;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

/**
 * onBegin, onReceive, onError and onFinish below are the query callbacks this class overrides from
 * BaseQueryFragment; onReceive is the only one that enables printing.
 */
public class SliceSettingFragment extends BaseQueryFragment {
    private static final String TAG = "SliceSettingFragment";
    /**
     * Must be set before a slice starts: slicing, slicingToGcode, SlicingSuccess and the cancel
     * handler call it without a null check.
     */
    private OnSliceToPrintFinishListener mOnSliceToPrintFinishListener;
    private BelvaNex mBelvaNex;
    private XyzDialogBuilder mXyzDialogBuilder;
    /**
     * Looked up from the child fragment manager in initPrinterListFragment, so it is null until
     * onCreateView has run.
     */
    private PrinterListFragment mPrinterListFragment;
    private OnChangePrinterListener mOnChangePrinterListener;
    /**
     * Raw query text saved by onReceive when the printer is ready to print; it is handed to
     * onSendSuccess after a send.
     */
    private String mPrinterQueryData;
    /**
     * Holds the slicing dialog first and then the sending dialog; onStart of the send listener
     * dismisses the former before replacing it.
     */
    private ProgressDialog mProgressDialog;


    private View mView;
    private View mErrorBlock;
    private TextView mErrorText;
    private RadioGroup mQualityGroup;
    private RadioButton mFilament1;
    private RadioButton mFilament2;

    private RadioGroup mFilamentGroup;
    private View mPrintButton;
    private Switch mRaftSwitch;
    private Switch mSupportSwitch;
    /**
     * Quality, material, raft, support and machine are a snapshot written by getChooseParams on
     * the UI thread and read by the slicing thread.
     */
    private SlicerParam.Quality mQuality;
    private String mFilamentMaterial;
    private boolean mRaftLayers;
    private boolean mSupport;
    private SlicerParam mSlicerParam;
    private SlicerParam.Machine mMachine;
    private File mStlFile;
    /**
     * Third character of each cartridge string from onReceive, or '\0' for an empty string; mapped
     * to slicer material values by getFilamentSlicerParam.
     */
    private char cFilamentMaterial1;
    private char cFilamentMaterial2;
    /**
     * Remaining filament from the query divided by 1000 with integer division, compared with the
     * cartridge total for the low-filament warning.
     */
    private int mFilamentLeft1 = 0;
    private int mFilamentLeft2 = 0;
    /**
     * Nozzle value from ExtruderInfo.getNozzleDiameter, passed unchanged to every slicer parameter
     * builder.
     */
    private String mDruder;
    /**
     * Raw cartridge strings; mFilamentTotal2 stays null until a query returns two filament-left
     * entries, and null means the second cartridge is skipped in the warning check.
     */
    private String mFilamentTotal1;
    private String mFilamentTotal2;
    private SlicerParam.FilamentNumber mFilamentNumber = SlicerParam.FilamentNumber.FILAMENT1; //判斷是要使用第幾個噴頭
    /**
     * Timestamps only used to log the slicing time in seconds; both are reset to 0 after each
     * slice attempt.
     */
    long start = 0;
    long end = 0;
    private static final int REQUEST_FOR_PERMISSION = 200;
    /**
     * Set from outside through setOutOfBounds and checked on every onReceive; while true the print
     * button stays hidden.
     */
    private boolean mIsOutOfBounds;
    /**
     * Storage permissions needed before printing; REQUEST_FOR_PERMISSION ties the request to
     * onRequestPermissionsResult.
     */
    final String[] PERMISIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public void setOnSliceToPrintFinishListener(OnSliceToPrintFinishListener listener) {
        mOnSliceToPrintFinishListener = listener;
    }

    /**
     * Replaces the listener installed by initPrinterListFragment with one that also forwards the
     * change to the caller; a null argument is ignored and keeps the earlier listener. Needs
     * onCreateView to have run, since mPrinterListFragment is set there.
     */
    public void setOnChangePrinterListener(OnChangePrinterListener onChangePrinterListener) {
        if (onChangePrinterListener == null) {
            return;
        }

        mOnChangePrinterListener = onChangePrinterListener;
        mPrinterListFragment.setChangePrinterListener(new PrinterListFragment.OnChangePrinterListener() {
            @Override
            public void onChange(XyzPrinter device) {
                // Cancels the running printer task, then clears labels and hides the print button,
                // so the new printer must answer a query before printing is offered again.
                mBelvaNex.cancelCurrentExecuteTask();
                resetView();
                mOnChangePrinterListener.onChange(device);
            }
        });
    }

    /**
     * Order matters: the layout must be inflated before initButton looks up views, and initButton
     * must run before resetView, which touches the print button and filament buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_slice_setting, container, false);
        mBelvaNex = getPrinterController().getBelvaNex();
        mXyzDialogBuilder = new XyzDialogBuilder(getActivity());
        mSlicerParam = new SlicerParam();
        initButton();
        initPrinterListFragment();
        resetView();

        return mView;
    }

    /**
     * Binds the views and installs the print click handler that starts the whole slice-and-send
     * flow.
     */
    private void initButton() {
        mErrorBlock = mView.findViewById(R.id.errorMessageBlock);
        mErrorText = (TextView) mView.findViewById(R.id.errorMessage);
        mQualityGroup = (RadioGroup) mView.findViewById(R.id.quality_group);
        mFilamentGroup = (RadioGroup) mView.findViewById(R.id.filament_group);
        mFilament1 = (RadioButton) mView.findViewById(R.id.filament1);
        mFilament2 = (RadioButton) mView.findViewById(R.id.filament2);
        mRaftSwitch = (Switch) mView.findViewById(R.id.raft);
        mSupportSwitch = (Switch) mView.findViewById(R.id.supports);

        mPrintButton = (mView.findViewById(R.id.button_print));

        mPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a permission missing, the click only requests it and stops;
                // onRequestPermissionsResult clicks the button again on grant, re-entering this
                // handler.
                if (PermissionUtil.shouldAsk(getContext(), PERMISIONS)) {
                    ActivityCompat.requestPermissions(getActivity(), PERMISIONS, REQUEST_FOR_PERMISSION);
                    return;
                }

                String mTotalLength1;
                String mTotalLength2 = "-1";
                // The second total is "-1" when no second cartridge was reported, and it is then
                // ignored by the null check below.
                mTotalLength1 = FilamentInfo.getTotalLength(mFilamentTotal1);
                if (mFilamentTotal2 == null) {
                    mTotalLength2 = "-1";
                } else {
                    mTotalLength2 = FilamentInfo.getTotalLength(mFilamentTotal2);
                }

                // warn when a cartridge has less than 30% of its filament left
                if ((Double.valueOf(mFilamentLeft1) / Double.valueOf(mTotalLength1) < 0.3) ||
                        ((mFilamentTotal2 != null) && (Double.valueOf(mFilamentLeft2) / Double.valueOf(mTotalLength2) < 0.3))) {
                    // Example: 60 left of a total of 240 gives 0.25, below 0.3, so the dialog
                    // appears; Continue runs nextPrint and the other button opens a store page in
                    // the browser. A total of "0" with filament left gives Infinity, which is not
                    // below 0.3, so no warning.
                    mXyzDialogBuilder.buildChoiceDialog(
                            getString(R.string.low_filament_message),
                            getString(R.string.button_continue),
                            getString(R.string.buy_now), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    nextPrint();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example/"));
                                    startActivity(browserIntent);
                                }
                            }).show();
                } else {
                    nextPrint();
                }
            }
        });
    }

    /**
     * Takes the snapshot first so mMachine is set before the model check. When showCheckBoxDialog
     * returns false, slicing starts at once; when it returns true, slicing waits for Continue and
     * Cancel does nothing. The DA_VINCI_F11 model takes the plain G-code path, all others the
     * encrypted one.
     */
    private void nextPrint() {
        //顯示彈窗，使用者能選擇是否繼續走下去
        getChooseParams();
        if (!mXyzDialogBuilder.showCheckBoxDialog(
                getString(R.string.title_alert),
                getString(R.string.message_slicing_cannot_stop_alert),
                getString(R.string.check_box_do_not_show_again),
                getString(R.string.button_continue),
                getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mMachine.equals(SlicerParam.Machine.DA_VINCI_F11)) {
                            slicingToGcode();
                        } else {
                            slicing();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })) {
            if (mMachine.equals(SlicerParam.Machine.DA_VINCI_F11)) {
                slicingToGcode();
            } else {
                slicing();
            }
        }
    }

    /**
     * Finds the printer list declared in the layout and installs a default change listener that
     * only cancels the current task and resets the view.
     */
    private void initPrinterListFragment() {
        mPrinterListFragment = (PrinterListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_printer_list);
        mPrinterListFragment.setChangePrinterListener(new PrinterListFragment.OnChangePrinterListener() {
            @Override
            public void onChange(XyzPrinter device) {
                mBelvaNex.cancelCurrentExecuteTask();
                resetView();
            }
        });
    }

    /**
     * Skipped when the fragment is not attached, so late callbacks do not touch views. Restores
     * the state before any query: no error, print button hidden, placeholder labels, first
     * cartridge selected and the second hidden.
     */
    private void resetView() {
        if (!isAdded()) {
            return;
        }
        hideErrorMessage();
        mPrintButton.setVisibility(View.GONE);
        mFilament1.setText("--/--");
        mFilament2.setText("--/--");
        mFilament1.setChecked(true);
        mFilament2.setVisibility(View.GONE);
    }


    /**
     * Only the request code 200 is handled; on grant the print click is replayed to resume the
     * flow, on denial nothing happens and the user must tap again.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case REQUEST_FOR_PERMISSION:
                boolean granted = PermissionUtil.isGranted(getContext(), grantResults);
                if (granted) {
                    mPrintButton.performClick();
                }
                break;
        }
    }


    /**
     * Copies the UI choices into fields for the slicing thread. With no current printer mMachine
     * keeps its previous value, and with no checked quality button mQuality keeps its previous
     * value.
     */
    private void getChooseParams() {

        XyzPrinter mXyzPrinter = PrinterController.getXyzPrinter();
        if (mXyzPrinter != null) {
            //從SN得到校正參數的Enum Machine
            mMachine = SlicerParam.getMachineFromSerialNumber(mXyzPrinter.serialNumber);
        }

        int count = mQualityGroup.getCheckedRadioButtonId();
        if (count == R.id.quality_normal) {
            mQuality = SlicerParam.Quality.NORMAL;
        } else if (count == R.id.quality_good) {
            mQuality = SlicerParam.Quality.GOOD;
        } else if (count == R.id.quality_excellent) {
            mQuality = SlicerParam.Quality.SUPERIOR;
        }

        count = mFilamentGroup.getCheckedRadioButtonId();
        if (count == R.id.filament1) {
            mFilamentMaterial = mFilament1.getText().toString().split("/")[0].equals("ABS") ? "41,41" : "50,50";
            // The material string comes from the cartridge code read in onReceive, e.g. code 'A'
            // gives "41,41"; the chosen button also decides which nozzle is sliced for.
            mFilamentMaterial = getFilamentSlicerParam(cFilamentMaterial1);
            mFilamentNumber = SlicerParam.FilamentNumber.FILAMENT1;
        } else if (count == R.id.filament2) {
            mFilamentMaterial = mFilament2.getText().toString().split("/")[0].equals("ABS") ? "41,41" : "50,50";
            mFilamentMaterial = getFilamentSlicerParam(cFilamentMaterial2);
            mFilamentNumber = SlicerParam.FilamentNumber.FILAMENT2;
        }

        mRaftLayers = mRaftSwitch.isChecked();
        mSupport = mSupportSwitch.isChecked();
    }

    /**
     * Shows the slicing dialog, notifies the listener, then does all slicing on a new thread:
     * build parameters, run the native slicer, encrypt the G-code into a .3w file in the cache
     * directory and send it.
     */
    private void slicing() {
        mProgressDialog = ProgressDialog.show(
                getActivity(),
                getString(R.string.message_slicing),
                getString(R.string.message_slicing_desc),
                false);

        mOnSliceToPrintFinishListener.onSliceStart();

        // Without a prepared model file no thread is started.
        mStlFile = Configs.getReadyToSliceFile();

        if (mStlFile != null) {
            new Thread() {
                @Override
                public void run() {
                    boolean isSliceSuccess = false;
                    try {
                        String mTempGcodePath = getActivity().getCacheDir().getAbsolutePath() + "/temp.gcode";
                        File mTempGcode = new File(mTempGcodePath);
                        // Removes any earlier output so a failed run cannot leave an old file in
                        // place; delete returns false when nothing was there, which is only
                        // logged.
                        Log.i(TAG, "Delete previous temp.gcode file ===> " + mTempGcode.delete());
                        // A false result is turned into a NullPointerException so that the catch
                        // below shows the same failure dialog as any null reference during
                        // slicing.
                        if (mSlicerParam.setSliceParams(mMachine, mQuality, mRaftLayers, mSupport, mFilamentMaterial, mFilamentNumber, mTempGcodePath, mStlFile, mDruder)) {
                            String parameters = mSlicerParam.getSliceParams();
                            // For these four models the generic parameter string is replaced by
                            // one built from the context and the first cartridge's code; other
                            // models keep getSliceParams.
                            switch (mMachine) {
                                case DA_VINCI_MINI_PLUSE:
                                    parameters = mSlicerParam.setMiniWPlus_SliceParams(getContext(), mQuality, cFilamentMaterial1, mRaftLayers, mSupport, mDruder);
                                    break;
                                case DA_VINCI_MINI:
                                    parameters = mSlicerParam.setMini_SliceParams(getContext(), mQuality, cFilamentMaterial1, mRaftLayers, mSupport, mDruder);
                                    break;
                                case DA_VINCI_MINI_B:
                                    parameters = mSlicerParam.setMiniB_SliceParams(getContext(), mQuality, cFilamentMaterial1, mRaftLayers, mSupport, mDruder);
                                    break;
                                case DA_VINCI_NANO_W:
                                    parameters = mSlicerParam.setNanoW_SliceParams(getContext(), mQuality, cFilamentMaterial1, mRaftLayers, mSupport, mDruder);
                                    break;
                            }
                            start = System.currentTimeMillis();
                            Log.w(TAG, "====> Slicing to make .gcode");
                            // The native slicer returns 0 on success; any other value shows the
                            // failure dialog.
                            boolean fnXYZ3rRet = XyzNdkSlice.fnXYZ3r(parameters, null) == 0;
                            if (fnXYZ3rRet) {
                                String mTempPrintfilePath = getActivity().getCacheDir().getAbsolutePath() + "/temp.3w";
                                File mTempPrintfile = new File(mTempPrintfilePath);
                                Log.i(TAG, "Delete previous temp.3w file ===> " + mTempPrintfile.delete());
                                Log.w(TAG, "====> Encrypt gcode to 3w");
                                // the encryption type depends on the printer model
                                switch (mMachine) {
                                    case DA_VINCI_MINI_B:
                                    case DA_VINCI_MINI:
                                    case DA_VINCI_NANO_W:
                                    case DA_VINCI_MINI_PLUSE:
                                    case DA_VINCI_JR_3_IN_1:
                                    case DA_VINCI_NANO:
                                    case DA_VINCI_JR_10W:
                                    case DAVINCI_JR_10A:
                                    case DA_VINCI_JR_MIX:
                                        // The last argument chooses the encryption type for the
                                        // model group; the cache directory is passed as the
                                        // working directory.
                                        XyzNdkSlice.encryptGcode(getActivity().getCacheDir().getAbsolutePath(), mTempGcodePath, mTempPrintfilePath, 2);
                                        break;
                                    case DA_VINCI_F11:
                                    case DAVINCI_Color:
                                        XyzNdkSlice.encryptGcode(getActivity().getCacheDir().getAbsolutePath(), mTempGcodePath, mTempPrintfilePath, 1);
                                        break;
                                    default:
                                        XyzNdkSlice.encryptGcode(getActivity().getCacheDir().getAbsolutePath(), mTempGcodePath, mTempPrintfilePath, 0);
                                        break;
                                }
                                // Only the .3w file is kept after encryption; the intermediate
                                // G-code is removed.
                                Log.i(TAG, "encrypt G-code finish and delete temp file ===>" + mTempGcode.delete());
                                end = System.currentTimeMillis();
                                Log.w(TAG, "====> total time : " + (end - start) / 1000);

                                // Stores the file as ready to print, so SlicingSuccess and the
                                // retry dialog both send it through Configs.getReadyToPrintFile.
                                Configs.saveReadyToPrintFile(mTempPrintfile);
                                // Runs on this worker thread, so the listener's onSliceFinish and
                                // the send call are made off the UI thread.
                                SlicingSuccess();
                                isSliceSuccess = true;
                            } else {
                                Log.w(TAG, "====> Sliced error ");
                                showMessageDialog(safelyGetString(R.string.message_slicing_fail));
                            }
                            end = 0;
                            start = 0;
                        } else {
                            throw new NullPointerException("setting params failed");
                        }
                    } catch (NullPointerException e) {
                        // Only NullPointerException is caught here; other runtime exceptions leave
                        // the thread, though the finally block still closes the dialog.
                        showMessageDialog(safelyGetString(R.string.message_slicing_fail));
                        e.printStackTrace();
                    } finally {
                        // On success the slicing dialog stays open until onStart of the send
                        // listener replaces it; only a failed run closes it here, posted to the UI
                        // through safelyUpdateLayout.
                        if (!isSliceSuccess) {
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
        } else {
            mProgressDialog.dismiss();
            showMessageDialog(StateConverter.toErrorText(getContext(), 525));
        }
    }

    /**
     * Slices straight to plain G-code for the DA_VINCI_F11 model: no model-specific parameters, no
     * encryption, always FILAMENT1 whatever cartridge is selected, and temp.gcode itself is saved
     * as the file to print.
     */
    private void slicingToGcode() {
        mProgressDialog = ProgressDialog.show(
                getActivity(),
                getString(R.string.message_slicing),
                getString(R.string.message_slicing_desc),
                false);

        mOnSliceToPrintFinishListener.onSliceStart();

        new Thread() {
            @Override
            public void run() {
                boolean isSliceSuccess = false;
                try {
                    String mTempGcodePath = getActivity().getCacheDir().getAbsolutePath() + "/temp.gcode";
                    // The model file is read inside the thread and passed on without a null check;
                    // a failure reaches the same NullPointerException catch.
                    mStlFile = Configs.getReadyToSliceFile();
                    if (mSlicerParam.setSliceParams(mMachine, mQuality, mRaftLayers, mSupport, mFilamentMaterial, SlicerParam.FilamentNumber.FILAMENT1, mTempGcodePath, mStlFile, mDruder)) {
                        String parameters = mSlicerParam.getSliceParams();
                        start = System.currentTimeMillis();
                        Log.w(TAG, "====> Slicing to make .gcode");
                        boolean fnXYZ3rRet = XyzNdkSlice.fnXYZ3r(parameters, null) == 0;
                        if (fnXYZ3rRet) {
                            end = System.currentTimeMillis();
                            Log.w(TAG, "====> total time : " + (end - start) / 1000);
                            Log.w(TAG, "====>send gcode to print!");
                            Configs.saveReadyToPrintFile(new File(mTempGcodePath));
                            SlicingSuccess();
                            isSliceSuccess = true;
                        } else {
                            Log.w(TAG, "====> Sliced error ");
                            showMessageDialog(safelyGetString(R.string.message_slicing_fail));
                        }
                        end = 0;
                        start = 0;
                    } else {
                        throw new NullPointerException("setting params failed");
                    }
                } catch (NullPointerException e) {
                    showMessageDialog(safelyGetString(R.string.message_slicing_fail));
                    e.printStackTrace();
                } finally {
                    if (!isSliceSuccess) {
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
     * Notifies the listener that slicing is done, then sends the ready file with the shared
     * progress listener.
     */
    private void SlicingSuccess() {
        mOnSliceToPrintFinishListener.onSliceFinish();
        mBelvaNex.sendToPrint(Configs.getReadyToPrintFile(), mSendPrintJobProgressListener);
    }


    @Override
    public void onBegin() {

    }

    /**
     * Ignores a null result. Fills the filament counts, for example 245000 left becomes 245,
     * checks the serial prefix, updates cartridge labels and nozzle, then shows the print button
     * only if no bounds or error condition blocks it. Any exception, such as an empty cartridge
     * array, is printed and leaves the view as it was.
     */
    @Override
    public void onReceive(QueryResult result) {
        if (result == null) {
            return;
        }
        try {
            mFilamentTotal1 = result.getCartridges()[0];
            int[] filamentLeftList = result.getFilamentLeft();
            // Only a two-entry list writes the second cartridge's values; a one-entry list clears
            // mFilamentLeft2 and mFilamentTotal2.
            if (filamentLeftList.length > 1) {
                mFilamentLeft1 = filamentLeftList[0] / 1000;
                mFilamentLeft2 = filamentLeftList[1] / 1000;
                mFilamentTotal2 = result.getCartridges()[1];
            } else {
                mFilamentLeft1 = filamentLeftList[0] / 1000;
                mFilamentLeft2 = 0;
                mFilamentTotal2 = null;
            }
            // A matching serial prefix shows a fixed message and stops before labels or the button
            // change; a serial shorter than four characters throws and is swallowed by the catch.
            if (result.getSerialNumber().substring(0, 4).equals("3FC1")) {
                showErrorMessage("Not support printing!");
                return;
            }
            // Computed before the labels so the slicer gets the nozzle of the printer that
            // answered last.
            mDruder = ExtruderInfo.getNozzleDiameter(result.getDistributedLocation(), result.getProductType(), 1);
            //two cartridges
            if (result.getCartridges().length >= 2) {
                // Each label reads "type/color"; the material code is taken at index 2, so a
                // non-empty string shorter than three characters throws and is caught below.
                String filament1Z = StateConverter.toColorText(getContext(), FilamentInfo.getFilamentColorID(result.getCartridges()[0]));
                String filament1 = FilamentInfo.getFilamentType(result.getCartridges()[0])
                        + "/" + filament1Z;
                cFilamentMaterial1 = result.getCartridges()[0].isEmpty() ? '\0' : result.getCartridges()[0].charAt(2);
                mFilament1.setText(filament1);
                mFilament2.setVisibility(View.VISIBLE);
                mFilament2.setEnabled(true);
                String filament2 = StateConverter.toColorText(getContext(), FilamentInfo.getFilamentColorID(result.getCartridges()[1]));
                filament2 = FilamentInfo.getFilamentType(result.getCartridges()[1])
                        + "/" + filament2;
                cFilamentMaterial2 = result.getCartridges()[1].isEmpty() ? '\0' : result.getCartridges()[1].charAt(2);
                mFilament2.setText(filament2);
            } else { //one cartridge
                // With one cartridge the first is forced to be the selection and the second button
                // is hidden.
                String temp = FilamentInfo.getFilamentType(result.getCartridges()[0])
                        + "/" + StateConverter.toColorText(getContext(), FilamentInfo.getFilamentColorID(result.getCartridges()[0]));
                cFilamentMaterial1 = result.getCartridges()[0].isEmpty() ? '\0' : result.getCartridges()[0].charAt(2);
                mFilament1.setText(temp);
                mFilament1.setChecked(true);
                mFilament2.setVisibility(View.GONE);
            }

            // Checked after the labels so cartridge info still shows, while showErrorMessage keeps
            // the print button hidden.
            if (mIsOutOfBounds) {
                showErrorMessage(safelyGetString(R.string.message_out_of_bounds));
                return;
            }

            String error = getFirstOneErrorMessage(result.getErrorCodes());
            if (error != null) {
                showErrorMessage(error);
                return;
            }

            // The only path that shows the print button, and the point where the query text for
            // onSendSuccess is kept.
            hideErrorMessage();
            mPrintButton.setVisibility(View.VISIBLE);
            mPrinterQueryData = result.getResult();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared by SlicingSuccess and the retry dialog. isSendSuccess starts true in onStart and is
     * cleared by a cancel or any error; onFinish reports success only if it is still
     * true.
     */
    private OnProgressListener mSendPrintJobProgressListener = new OnProgressListener() {

        private boolean isSendSuccess;

        @Override
        public void onStart() {

            isSendSuccess = true;

            // Closes the slicing dialog before the sending dialog takes its place in the same
            // field.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new XyzDialogBuilder(getContext())
                    .buildProgressDialog(
                            safelyGetString(R.string.sending_file),
                            safelyGetString(R.string.sending_file_in_progress));

            // Cancelling the sending dialog stops the task, marks the send as failed and tells the
            // listener, which must not be null here.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    mBelvaNex.cancelCurrentExecuteTask();
                    isSendSuccess = false;
                    mOnSliceToPrintFinishListener.onSendCancel();
                }
            });

            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        // The first progress call switches the dialog from indeterminate to a bar, e.g. 512 of
        // 2048.
        @Override
        public void onProgress(int progress, int max) {
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(max);
            mProgressDialog.setProgress(progress);
        }

        // Maps the send failure to a message. Exception types or error ids not listed leave the
        // message null, so no dialog appears, though isSendSuccess is cleared; PRINTER_ERROR_CODE can
        // also yield null when every code is skipped.
        @Override
        public void onError(Exception e) {
            e.printStackTrace();

            String message = null;

            if (e instanceof IOException) {
                message = safelyGetString(R.string.message_network_io_error);
            } else if (e instanceof TimeOutException) {
                message = safelyGetString(R.string.message_printer_unknown_error);
            } else if (e instanceof BusyException) {
                message = safelyGetString(R.string.error_machine_busy);
            } else if (e instanceof PrintException) {
                PrintException printException = (PrintException) e;
                switch (printException.getErrorId()) {
                    case UNKNOWN_FILE:
                        message = safelyGetString(R.string.error_not_support_file);
                        break;
                    case INVALID_PRINTER:
                        message = safelyGetString(R.string.message_3w_file_machine_not_match);
                        break;
                    case INVALID_FILAMENT:
                        message = safelyGetString(R.string.message_3w_file_filament_id_not_match);
                        break;
                    case PRINTER_ERROR_CODE:
                        message = getFirstOneErrorMessage(printException.getErrors());
                        break;
                    case NO_ENOUGH_FILAMENT:
                        message = safelyGetString(R.string.not_enough_filament);
                        break;
                    case SEND_FAIL:
                        message = safelyGetString(R.string.message_printer_unknown_error);
                        break;
                }
            }

            isSendSuccess = false;
            if (message != null) {
                showErrorWithRetryDialog(message);
            }
        }


        // Always closes the sending dialog, and passes the query text saved by onReceive to
        // onSendSuccess only if nothing marked the send as failed.
        @Override
        public void onFinish() {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (isSendSuccess && mOnSliceToPrintFinishListener != null) {
                mOnSliceToPrintFinishListener.onSendSuccess(mPrinterQueryData);
            }
        }
    };

    /**
     * A query failure shows its message in the error block and hides the print button; a null
     * message becomes an empty string.
     */
    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        showErrorMessage(judgeExceptionMessage(e) == null ? "" : judgeExceptionMessage(e));
    }

    @Override
    public void onFinish() {

    }

    /**
     * Returns the text for the first code not in the skip list, in the HashSet's iteration order
     * rather than arrival order. A set holding only skipped codes, e.g. {0, 2}, or an empty set
     * gives null, which callers treat as no error.
     */
    private String getFirstOneErrorMessage(HashSet<Integer> errorCodes) {
        for (Integer errorCode : errorCodes) {
            int code = errorCode;
            // Skip codes that are not shown as errors
            if (code == 0 ||
                    code == 2 ||
                    code == 536871939 ||
                    code == 536871940 ||
                    code == 1073742851 ||
                    code == 1073742852) {
                continue;
            }
            return StateConverter.toErrorText(getContext(), errorCode);
        }
        return null;
    }


    /**
     * Posts a short Snackbar through safelyUpdateLayout, so it may be called from any thread.
     */
    private void showToastByHandler(final String message) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(mView, message, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Safe to call from the slicing thread since the dialog is built inside safelyUpdateLayout;
     * the dialog offers only a cancel button.
     */
    private void showMessageDialog(final String message) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                new XyzDialogBuilder(getContext())
                        .buildConfirmDialog(
                                safelyGetString(R.string.title_alert),
                                message,
                                null,
                                safelyGetString(R.string.button_cancel), null)
                        .show();
            }
        });
    }

    /**
     * Retry shows the old progress dialog as indeterminate again and resends the same ready file
     * with the same listener, whose onStart then replaces that dialog.
     */
    private void showErrorWithRetryDialog(final String message) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                new XyzDialogBuilder(getContext())
                        .buildConfirmDialog(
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
                                })
                        .show();
            }
        });
    }

    private void hideErrorMessage() {
        mErrorBlock.setVisibility(View.GONE);
        mErrorText.setText("");
    }

    /**
     * Showing an error always hides the print button, so every error path in onReceive and onError
     * blocks printing until a clean query arrives.
     */
    private void showErrorMessage(String errorMessage) {
        mErrorBlock.setVisibility(View.VISIBLE);
        mErrorText.setText(errorMessage);
        mPrintButton.setVisibility(View.GONE);
    }

    /**
     * Only stores the flag; it takes effect at the next onReceive.
     */
    public void setOutOfBounds(boolean isOutOfBounds) {
        mIsOutOfBounds = isOutOfBounds;
    }

    /**
     * onSliceStart fires before the slicing thread starts, onSliceFinish after a successful slice
     * and before sending, onSendSuccess with the saved query text, and onSendCancel when the
     * sending dialog is cancelled.
     */
    public interface OnSliceToPrintFinishListener {
        void onSliceStart();

        void onSliceFinish();

        void onSendSuccess(String printerQueryInfo);

        void onSendCancel();
    }

    public interface OnChangePrinterListener {

        void onChange(XyzPrinter device);
    }

    /**
     * Several codes share a value, e.g. 'N', 'P' and 'R' all give "50,50"; any other code,
     * including the '\0' stored for an empty cartridge string, falls to "20,20".
     */
    private String getFilamentSlicerParam(char cFilamentMaterial) {
        // maps the material code of the cartridge to the slicer material parameter
        switch (cFilamentMaterial) {
            case 'A':
                return "41,41";
            case 'N':
                return "50,50";
            case 'P':
                return "50,50";
            case 'Q':
                return "51,51";
            case 'R':
                return "50,50";
            case 'T':
                return "54,54";
            case 'V':
                return "56,56";
            case 'F':
                return "46,46";
            case 'G':
                return "47,47";
            default:
                return "20,20";
        }
    }
}
