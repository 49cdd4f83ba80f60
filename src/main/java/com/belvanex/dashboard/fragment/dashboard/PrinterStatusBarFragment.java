/*
 * Shows a printer's live status: extruder and bed temperatures against their targets, the filament
 * left on one or two cartridges, and ink levels. The layout is inflated once and every widget is
 * cached by initView, so the other methods only work after onCreateView has run. Each non-null
 * QueryResult from the base query callbacks goes to updateInfo. It fills four sections, each in
 * its own try block, so a failure in one leaves the others updated. resetView puts the temperature
 * and filament widgets back to dash placeholders and the default colour.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.ExtruderInfo;
import com.belvanex.service.exector.state.FilamentInfo;
import com.belvanex.service.exector.state.PrintBedInfo;
import com.belvanex.service.exector.state.PrinterType;

public class PrinterStatusBarFragment extends BaseQueryFragment {
    /**
     * Root of the inflated layout. initView looks up every child widget in it, so it must be
     * assigned before initView runs.
     */
    private View mView;

    private ProgressBar mExtruderProgressBar;
    private TextView mExtruderTemperature;
    private TextView mExtruderTemperatureUnit;

    private View mPrintBedBlock;
    private ProgressBar mPrintBedProgressBar;
    private TextView mPrintBedTemperature;
    private TextView mPrintBedTemperatureUnit;

    private ProgressBar mFilament1ProgressBar;
    private TextView mFilament1Length;
    private TextView mFilament1TotalLength;

    private View mFilament2Block;
    private ProgressBar mFilament2ProgressBar;
    private TextView mFilament2Length;
    private TextView mFilament2TotalLength;

    /**
     * Container for the four ink rows. updateInfo makes it visible only for two model names and
     * hides it for all others.
     */
    private View mInkColor;
    private TextView mBlackInk;
    private TextView mRedInk;
    private TextView mBlueInk;
    private TextView mYellowInk;
    private ProgressBar mBlackInkProgressBar;
    private ProgressBar mRedInkProgressBar;
    private ProgressBar mBlueInkProgressBar;
    private ProgressBar mYellowInkProgressBar;


    public PrinterStatusBarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_printer_status_bar, container, false);
        // Must come after the inflate, because initView calls findViewById on mView. Calling
        // resetView or updateInfo before this point would use null widget fields.
        initView();

        return mView;
    }

    /**
     * Leaves the ink widgets, the ink container and the second filament block's visibility
     * unchanged, and always makes the print bed block visible. It calls getResources, so the
     * fragment must be attached when this runs.
     */
    public void resetView() {
        mExtruderProgressBar.setProgress(0);

        mExtruderTemperature.setText("--");
        mExtruderTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
        mExtruderTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));

        mPrintBedBlock.setVisibility(View.VISIBLE);
        mPrintBedProgressBar.setProgress(0);
        mPrintBedTemperature.setText("--");
        mPrintBedTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
        mPrintBedTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));

        mFilament1ProgressBar.setProgress(0);
        mFilament1Length.setText("--");
        mFilament1TotalLength.setText("--" + safelyGetString(R.string.meter));

        mFilament2ProgressBar.setProgress(0);
        mFilament2Length.setText("--");
        mFilament2TotalLength.setText("--" + safelyGetString(R.string.meter));
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onReceive(QueryResult result) {
        // A null result is ignored, so the screen keeps the values from the last good result.
        if (result == null)
            return;

        updateInfo(result);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError(Exception ex) {

    }

    private void initView() {
        mExtruderProgressBar = (ProgressBar) mView.findViewById(R.id.extruder_progressBar);
        mExtruderTemperature = (TextView) mView.findViewById(R.id.extruder_temperatures);
        mExtruderTemperatureUnit = (TextView) mView.findViewById(R.id.extruder_temperature_unit);

        mPrintBedBlock = mView.findViewById(R.id.printBed_block);
        mPrintBedProgressBar = (ProgressBar) mView.findViewById(R.id.printBed_progressBar);
        mPrintBedTemperature = (TextView) mView.findViewById(R.id.printBed_temperature);
        mPrintBedTemperatureUnit = (TextView) mView.findViewById(R.id.printBed_temperature_unit);

        mFilament1ProgressBar = (ProgressBar) mView.findViewById(R.id.filament1_progressBar);
        mFilament1Length = (TextView) mView.findViewById(R.id.filament1_length);
        mFilament1TotalLength = (TextView) mView.findViewById(R.id.filament1_total_length);

        mFilament2Block = mView.findViewById(R.id.filament2_block);
        mFilament2ProgressBar = (ProgressBar) mView.findViewById(R.id.filament2_progressBar);
        mFilament2Length = (TextView) mView.findViewById(R.id.filament2_length);
        mFilament2TotalLength = (TextView) mView.findViewById(R.id.filament2_total_length);

        mInkColor = mView.findViewById(R.id.ink_color);
        mBlackInk = (TextView) mView.findViewById(R.id.ink_black_remain);
        mRedInk = (TextView) mView.findViewById(R.id.ink_red_remain);
        mBlueInk = (TextView) mView.findViewById(R.id.ink_blue_remain);
        mYellowInk = (TextView) mView.findViewById(R.id.ink_yellow_remain);
        mBlackInkProgressBar = (ProgressBar) mView.findViewById(R.id.ink_black_progressBar);
        mRedInkProgressBar = (ProgressBar) mView.findViewById(R.id.ink_red_progressBar);
        mBlueInkProgressBar = (ProgressBar) mView.findViewById(R.id.ink_blue_progressBar);
        mYellowInkProgressBar = (ProgressBar) mView.findViewById(R.id.ink_yellow_progressBar);
    }

    private void updateInfo(QueryResult result) {
        try {
            // Only the first extruder temperature and the first cartridge's target are used. For
            // example, "200" against a target of "210" gives 200*100/210 = 95; "230" gives 109,
            // which is capped to 100 on the next line.
            String extruderTemperatures = result.getExtruderTemperatures()[0];
            String extruderTargetTemperatures = ExtruderInfo.getExtruderTargetTemperature(result.getCartridges()[0]);
            int extruderPercentage = getPercentage(extruderTemperatures, extruderTargetTemperatures);
            int extruderProgressBarValue = extruderPercentage > 100 ? 100 : extruderPercentage;

            mExtruderTemperature.setText(extruderTemperatures);
            mExtruderProgressBar.setProgress(extruderProgressBarValue);

            // The temperature turns red once it is at least 10 degrees over target. With a target
            // of 210, 220 is red and 219 stays blueGrey. If the text is not a plain integer,
            // valueOf throws here. The new text and progress are already set by then, so only the
            // colour keeps its old value.
            if ((Integer.valueOf(extruderTemperatures) >= Integer.valueOf(extruderTargetTemperatures) + 10)) {
                mExtruderTemperature.setTextColor(Color.RED);
                mExtruderTemperatureUnit.setTextColor(Color.RED);
            } else {
                mExtruderTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
                mExtruderTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));
            }
        } catch (Exception ignored) {
        }

        try {
            String modelId = PrinterType.getPrinterTypeFromSerialNumber(result.getSerialNumber());
            // These are exact equals checks on the string from getPrinterTypeFromSerialNumber,
            // spacing included. A null modelId throws and skips the whole bed section, including
            // the ink visibility check.
            if (modelId.equals("da Vinci  1.1 Plus") || modelId.equals("da Vinci 1.0 Pro") ||
                    modelId.equals("da Vinci 1.0 Pro 3in1")) {
                mPrintBedBlock.setVisibility(View.VISIBLE);
            } else {
                mPrintBedBlock.setVisibility(View.GONE);
            }
            // Visibility is set before the bed temperature is parsed, so a bad temperature value
            // still leaves the bed and ink blocks shown or hidden correctly.
            if (modelId.equals("da Vinci Color") || modelId.equals("PartPro 200xTCS")) {
                mInkColor.setVisibility(View.VISIBLE);
            } else {
                mInkColor.setVisibility(View.GONE);
            }
            // The bed target is taken from the first cartridge, as for the extruder. The 100 cap
            // and the +10 red rule work the same way as for the extruder above.
            String printBedTemperatures = result.getBedTemperature();
            String bedTargetTemperatures = PrintBedInfo.getBedTargetTemperature(result.getCartridges()[0]);
            int printBedPercentage = getPercentage(printBedTemperatures, bedTargetTemperatures);
            int printBedProgressBarValue = printBedPercentage > 100 ? 100 : printBedPercentage;

            mPrintBedTemperature.setText(printBedTemperatures);
            mPrintBedProgressBar.setProgress(printBedProgressBarValue);

            if ((Integer.valueOf(printBedTemperatures) >= Integer.valueOf(bedTargetTemperatures) + 10)) {
                mPrintBedTemperature.setTextColor(Color.RED);
                mPrintBedTemperatureUnit.setTextColor(Color.RED);
            } else {
                mPrintBedTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
                mPrintBedTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));
            }
        } catch (Exception ignored) {
        }

        try {
            // The remaining amount is divided by 1000 and turned into text. getPercentage can only
            // parse it if the result is a whole number; for anything else it returns 0.
            String filament1Length = "" + result.getFilamentLeft()[0] / 1000;
            String filament1TotalLength = FilamentInfo.getTotalLength(result.getCartridges()[0]);

            mFilament1Length.setText(filament1Length);
            mFilament1TotalLength.setText("/" + filament1TotalLength + safelyGetString(R.string.meter));
            // This progress value is not capped at 100, unlike the temperatures. For example, a
            // length of "120" with a total of "240" gives 50.
            mFilament1ProgressBar.setProgress(getPercentage(filament1Length, filament1TotalLength));

            // The second block is shown only when there are exactly two entries. With a single
            // entry, reading index 1 below throws after the block has been hidden, and the second
            // filament widgets keep their old text.
            if (result.getFilamentLeft().length == 2) {
                mFilament2Block.setVisibility(View.VISIBLE);
            } else {
                mFilament2Block.setVisibility(View.GONE);
            }
            String filament2Length = "" + result.getFilamentLeft()[1] / 1000;
            String filament2TotalLength = FilamentInfo.getTotalLength(result.getCartridges()[1]);

            mFilament2Length.setText(filament2Length);
            mFilament2TotalLength.setText("/" + filament2TotalLength + safelyGetString(R.string.meter));
            mFilament2ProgressBar.setProgress(getPercentage(filament2Length, filament2TotalLength));

        } catch (Exception ignored) {
        }

        try {
            // Ink values are shown as given and used directly as progress values, with no scaling.
            // This runs for every model, even when the ink container is hidden.
            mBlackInk.setText(String.valueOf(result.getBlackInk()));
            mBlueInk.setText(String.valueOf(result.getBlueInk()));
            mRedInk.setText(String.valueOf(result.getRedInk()));
            mYellowInk.setText(String.valueOf(result.getYellowInk()));
            mBlackInkProgressBar.setProgress(result.getBlackInk());
            mRedInkProgressBar.setProgress(result.getRedInk());
            mBlueInkProgressBar.setProgress(result.getBlueInk());
            mYellowInkProgressBar.setProgress(result.getYellowInk());

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns current as a whole-number percentage of total, using integer division. The result is
     * 0 when either string is null, empty or "--", when total is 0, or when either string does not
     * parse. The result is not clamped, so callers cap it where needed. Very large values of
     * current can overflow the multiplication by 100.
     */
    private int getPercentage(String current, String total) {
        try {
            if (!TextUtils.isEmpty(current) && !TextUtils.isEmpty(total) && !current.equals("--") && !total.equals("--")) {
                int t = Integer.valueOf(total);
                if (t == 0)
                    return 0;
                else
                    return (Integer.valueOf(current) * 100 / t);
            } else
                return 0;
        } catch (Exception e) {
            // A parse failure is printed and treated as 0, so the progress bar shows empty instead
            // of the error reaching the caller.
            e.printStackTrace();
            return 0;
        }
    }
}
