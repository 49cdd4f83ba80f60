/*
 * Shows a printer's extruder, up to two filament cartridges, network details and nine calibration
 * readings as plain text fields. onCreateView inflates the layout and initView binds every field,
 * so both must run before resetView or onReceive touch the views. Each QueryResult passed to
 * onReceive is written field by field by updateInfo, where every field is read in its own try
 * block, so a value that cannot be read leaves only that field's previous text on screen.
 * resetView puts the "--" placeholder back into every field.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.dashboard.state.StateConverter;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.ExtruderInfo;
import com.belvanex.service.exector.state.FilamentInfo;

/**
 * Of the BaseQueryFragment callbacks, only onReceive does any work; onBegin, onError and onFinish
 * are left empty.
 */
public class PrinterInfoFragment extends BaseQueryFragment {
    /**
     * Root view inflated in onCreateView; initView finds every TextView below through it.
     */
    private View mView;

    // Extruder
    private TextView mNozzleDiameter;
    private TextView mExtruderLifeTime;
    private TextView mExtruderSerialNumber;

    // Filament 1
    private TextView mFilamentMaterial1;
    private TextView mFilamentColor1;
    private TextView mFilamentSerialNumber1;

    // Filament 2
    private View mFilament2Block;
    private TextView mFilamentMaterial2;
    private TextView mFilamentColor2;
    private TextView mFilamentSerialNumber2;

    // Printer Info
    private TextView mFirmwareVersion;
    private TextView mPrinterSerialNumber;
    private TextView mPrinterLifeTime;
    private TextView mIpAddress;
    private TextView mSignalStrength;
    private TextView mMAC;
    private TextView mSSID;

    // Calibration value
    private TextView mCalibraedValue1;
    private TextView mCalibraedValue2;
    private TextView mCalibraedValue3;
    private TextView mCalibraedValue4;
    private TextView mCalibraedValue5;
    private TextView mCalibraedValue6;
    private TextView mCalibraedValue7;
    private TextView mCalibraedValue8;
    private TextView mCalibraedValue9;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_printer_info, container, false);

        // Must run after inflation, since every lookup searches mView.
        initView();
        return mView;
    }

    /**
     * Sets all 25 fields to "--" but leaves mFilament2Block's visibility unchanged; calling it
     * before onCreateView has bound the fields throws a NullPointerException.
     */
    public void resetView() {
        // Extruder
        mNozzleDiameter.setText("--");
        mExtruderLifeTime.setText("--");
        mExtruderSerialNumber.setText("--");

        // Filament 1
        mFilamentMaterial1.setText("--");
        mFilamentColor1.setText("--");
        mFilamentSerialNumber1.setText("--");

        // Filament 2
        mFilamentMaterial2.setText("--");
        mFilamentColor2.setText("--");
        mFilamentSerialNumber2.setText("--");

        // Printer Info
        mFirmwareVersion.setText("--");
        mPrinterSerialNumber.setText("--");
        mPrinterLifeTime.setText("--");
        mIpAddress.setText("--");
        mSignalStrength.setText("--");
        mMAC.setText("--");
        mSSID.setText("--");

        mCalibraedValue1.setText("--");
        mCalibraedValue2.setText("--");
        mCalibraedValue3.setText("--");
        mCalibraedValue4.setText("--");
        mCalibraedValue5.setText("--");
        mCalibraedValue6.setText("--");
        mCalibraedValue7.setText("--");
        mCalibraedValue8.setText("--");
        mCalibraedValue9.setText("--");
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onReceive(QueryResult result) {
        // A null result is ignored, so the previously shown values stay on screen.
        if(result == null) {
            return;
        }

        updateInfo(result);
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Binds by id under mView; a missing id yields null, and the later setText on that field
     * throws inside updateInfo's catch blocks.
     */
    private void initView() {
        // Extruder
        mNozzleDiameter = mView.findViewById(R.id.text_nozzle_diameter);
        mExtruderLifeTime = mView.findViewById(R.id.text_extruder_life_time);
        mExtruderSerialNumber = mView.findViewById(R.id.text_extruder_serial_number);

        // Filament 1
        mFilament2Block = mView.findViewById(R.id.filament2_block);
        mFilamentMaterial1 = mView.findViewById(R.id.text_filament1_material);
        mFilamentColor1 = mView.findViewById(R.id.text_filament1_color);
        mFilamentSerialNumber1 = mView.findViewById(R.id.text_filament1_serial_number);

        // Filament 2
        mFilamentMaterial2 = mView.findViewById(R.id.text_filament2_material);
        mFilamentColor2 = mView.findViewById(R.id.text_filament2_color);
        mFilamentSerialNumber2 = mView.findViewById(R.id.text_filament2_serial_number);

        // Printer Info
        mFirmwareVersion = mView.findViewById(R.id.text_printer_firmware_version);
        mPrinterSerialNumber = mView.findViewById(R.id.text_printer_serial_number);
        mPrinterLifeTime = mView.findViewById(R.id.text_printer_life_time);
        mIpAddress = mView.findViewById(R.id.text_printer_ip_address);
        mSignalStrength = mView.findViewById(R.id.text_printer_signal_strength);
        mMAC = mView.findViewById(R.id.text_printer_mac);
        mSSID = mView.findViewById(R.id.text_printer_ssid);

        // Calibration Value
        mCalibraedValue1 = mView.findViewById(R.id.text_calibrate_value1);
        mCalibraedValue2 = mView.findViewById(R.id.text_calibrate_value2);
        mCalibraedValue3 = mView.findViewById(R.id.text_calibrate_value3);
        mCalibraedValue4 = mView.findViewById(R.id.text_calibrate_value4);
        mCalibraedValue5 = mView.findViewById(R.id.text_calibrate_value5);
        mCalibraedValue6 = mView.findViewById(R.id.text_calibrate_value6);
        mCalibraedValue7 = mView.findViewById(R.id.text_calibrate_value7);
        mCalibraedValue8 = mView.findViewById(R.id.text_calibrate_value8);
        mCalibraedValue9 = mView.findViewById(R.id.text_calibrate_value9);
    }

    /**
     * Every assignment sits in its own try with an empty catch, so a null array, a short array or
     * a failing converter affects only that one field.
     */
    private void updateInfo(final QueryResult result) {
        // Extruder
        try { mNozzleDiameter.setText(ExtruderInfo.getNozzleDiameter(result.getDistributedLocation(), result.getProductType(), 1)); } catch (Exception e) {}
        try { mExtruderLifeTime.setText(StateConverter.toHourFormat(result.getExtruderTotalUsedTime())); } catch (Exception e) {}
        try { mExtruderSerialNumber.setText(result.getExtruderSerialNumber()); } catch (Exception e) {}

        // Filament 1
        try { mFilamentMaterial1.setText(FilamentInfo.getFilamentType(result.getCartridges()[0])); } catch (Exception e) {}
        try {
            FilamentInfo.Color colorID = FilamentInfo.getFilamentColorID(result.getCartridges()[0]);
            mFilamentColor1.setText(StateConverter.toColorText(getContext(), colorID));
        } catch (Exception e) {}
        // The raw cartridge string itself is shown as the serial number.
        try { mFilamentSerialNumber1.setText(result.getCartridges()[0]); } catch (Exception e) {}

        // Filament 2
        if(result.getCartridges() != null && result.getCartridges().length == 2) {
            mFilament2Block.setVisibility(View.VISIBLE);

            try { mFilamentMaterial2.setText(FilamentInfo.getFilamentType(result.getCartridges()[1])); } catch (Exception e) {}
            try {
                FilamentInfo.Color colorID = FilamentInfo.getFilamentColorID(result.getCartridges()[1]);
                mFilamentColor2.setText(StateConverter.toColorText(getContext(), colorID));
            } catch (Exception e) {}
            try { mFilamentSerialNumber2.setText(result.getCartridges()[1]); } catch (Exception e) {}
        } else {
            mFilament2Block.setVisibility(View.GONE);
        }

        // Printer Information
        try { mFirmwareVersion.setText(result.getFirmwareVersion()); } catch (Exception e) {}
        try { mPrinterSerialNumber.setText(result.getSerialNumber()); } catch (Exception e) {}
        try { mPrinterLifeTime.setText(StateConverter.toHourFormat(result.getExtruderTotalUsedTime())); } catch (Exception e) {}
        try { mIpAddress.setText(result.getWirelessState().wlan.ip); } catch (Exception e) {}
        try {
            int sig = result.getWirelessState().wlan.rssiValue;
            // Thresholds are strict: 45 gives excellent, 40 and 35 give good, 25 gives normal, and
            // 20 or lower gives poor.
            String sigStr = sig > 40? safelyGetString(R.string.wifi_excellent) :
                            sig > 30? safelyGetString(R.string.wifi_good) :
                            sig > 20? safelyGetString(R.string.wifi_normal) :
                            safelyGetString(R.string.wifi_poor);
            mSignalStrength.setText(sigStr);
        } catch (Exception e) {}
        try { mMAC.setText(result.getWirelessState().wlan.MAC); } catch (Exception e) {}
        try { mSSID.setText(result.getWirelessState().wlan.ssid); } catch (Exception e) {}

        // Calibration Information
        try {
            // Appending "" turns the array element into its String form for setText.
            mCalibraedValue1.setText(result.getCalibration()[2] + "");
            mCalibraedValue2.setText(result.getCalibration()[1] + "");
            mCalibraedValue3.setText(result.getCalibration()[0] + "");
            mCalibraedValue4.setText(result.getCalibration()[5] + "");
            mCalibraedValue5.setText(result.getCalibration()[4] + "");
            mCalibraedValue6.setText(result.getCalibration()[3] + "");
            mCalibraedValue7.setText(result.getCalibration()[8] + "");
            mCalibraedValue8.setText(result.getCalibration()[7] + "");
            mCalibraedValue9.setText(result.getCalibration()[6] + "");
        } catch (Exception e) {}
    }
}
