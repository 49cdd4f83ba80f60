/*
 * Drives the nozzle-cleaning maintenance page from one layout whose blocks are shown or hidden by
 * step, beginning on a start view (step -1). Tapping start hands this fragment to
 * mBelvaNex.cleanNozzle as its OnQueryListener. Each QueryResult then updates the extruder
 * temperature readout and maps the printer state and action to step 0 (heating) or step 1
 * (cleaning, with cancel, retry and finish). mLastTimeStep is kept between calls so the step
 * indicator is only redrawn when the step changes. Errors open a dialog whose OK button leaves the
 * page through the activity's back press.
 */
package com.belvanex.dashboard.fragment.maintenance;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvanex.dashboard.MaintenanceActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.dashboard.view.StepAdapter;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.ExtruderInfo;
import com.belvanex.service.listener.OnQueryListener;

/**
 * Serves both as the click listener for every button, through onClick, and as the query listener
 * for the cleaning task, so user input and printer updates both arrive in this one object.
 */
public class CleanNozzleFragment extends BaseMaintainFragment implements OnQueryListener {
    private static final String TAG = "CleanNozzleFragment";

    private View mView;

    // View Blocks.
    private View mStartBlock;
    private ImageView mImageView;
    private View mExtruderBlock;
    private View mInformationBlock;
    private TextView mGuideMessage;

    // Buttons, Texts, and Images.
    private View mTroubleshooting;
    private View mStart;
    private View mCancel;
    private View mNext;
    private View mRetry;
    private View mFinish;
    private ProgressBar mExtruderProgressBar;
    private TextView mButtonsBarText;
    private TextView mStartText;
    private TextView mExtruderTemperature;
    private TextView mExtruderTemperatureUnit;
    private ImageView mInformationIcon;
    private TextView mInformationText;

    // RecyclerView for steps.
    private RecyclerView mRecyclerViewSteps;
    private StepAdapter mStepAdapter;
    /**
     * Two steps, indexes 0 (heating) and 1 (cleaning), which are the cases refreshStepViews
     * handles besides -1.
     */
    private final int CLEAN_NOZZLE_STEPS_COUNT = 2;
    /**
     * Starts at -1, the same value onCreateView passes first, so that first refreshStepViews(-1)
     * does not redraw the indicator; every later change, such as -1 to 0 on start, does.
     */
    private int mLastTimeStep = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_maintain_common, container, false);
        // initView and initStepsView must both run before refreshStepViews, which touches every
        // view field and the step list.
        initView();

        mStepAdapter = new StepAdapter(getInitStepStates(CLEAN_NOZZLE_STEPS_COUNT));
        initStepsView(mStepAdapter);

        // -1 selects the start view: only the start block is shown, and the step list is made
        // invisible, keeping its space, rather than gone.
        refreshStepViews(-1);

        return mView;
    }

    private void initView() {
        mStartBlock = mView.findViewById(R.id.start_block);
        mStart = mView.findViewById(R.id.button_start);
        mStartText = (TextView) mView.findViewById(R.id.text_start);
        mStartText.setText(safelyGetString(R.string.button_start_desc_heat_up));

        mImageView = (ImageView) mView.findViewById(R.id.image_view);
        mExtruderBlock = mView.findViewById(R.id.extruder_block);
        mExtruderProgressBar = (ProgressBar) mView.findViewById(R.id.extruder_progressBar);
        mExtruderTemperature = (TextView) mView.findViewById(R.id.extruder_temperatures);
        mExtruderTemperatureUnit = (TextView) mView.findViewById(R.id.extruder_temperature_unit);
        mInformationBlock = mView.findViewById(R.id.informationBlock);
        mInformationIcon = (ImageView) mView.findViewById(R.id.information_icon);
        mInformationText = (TextView) mView.findViewById(R.id.information_text);
        mGuideMessage = (TextView) mView.findViewById(R.id.text_guide_message);

        mButtonsBarText = (TextView) mView.findViewById(R.id.text_buttons_bar);
        mTroubleshooting = mView.findViewById(R.id.button_troubleshooting);
        mCancel = mView.findViewById(R.id.button_cancel);
        mNext = mView.findViewById(R.id.button_next);
        mRetry = mView.findViewById(R.id.button_retry);
        mFinish = mView.findViewById(R.id.button_finish);

        // Set OnClickListeners.
        mStart.setOnClickListener(this);
        mTroubleshooting.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mRetry.setOnClickListener(this);
        mFinish.setOnClickListener(this);
    }

    private void initStepsView(StepAdapter stepAdapter) {
        mRecyclerViewSteps = (RecyclerView) mView.findViewById(R.id.recyclerView_steps);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewSteps.setLayoutManager(layoutManager);
        mRecyclerViewSteps.setHasFixedSize(true);
        mRecyclerViewSteps.setAdapter(stepAdapter);
    }

    /**
     * Puts the extruder readout back to its idle look before a retry; "--" is also the text
     * getPercentage treats as zero, and the bar stays at 0 until the next QueryResult arrives.
     */
    private void resetView(){
        // Extruder status.
        mExtruderProgressBar.setProgress(0);
        mExtruderTemperature.setText("--");
        mExtruderTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
        mExtruderTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));
    }

    /**
     * Handle the onClick event of the associated button views.
     *
     * @param v the button view.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_start) { // Start
            // Passing this registers the fragment for the cleaning task's onReceive, onError and
            // onFinish callbacks.
            mBelvaNex.cleanNozzle(this);
            refreshStepViews(0);

            // Back is switched off on a MaintenanceActivity host once the task starts; the
            // instanceof check keeps any other host from a ClassCastException.
            if (getActivity() instanceof MaintenanceActivity)
                ((MaintenanceActivity) getActivity()).setEnableBackPressed(false);

        } else if (id == R.id.button_retry) { // Retry
            // Retry starts a new cleaning run with this listener, clears the previous temperature
            // readout and returns the page to the heating step.
            mBelvaNex.cleanNozzle(this);
            resetView();
            refreshStepViews(0);

        } else if (id == R.id.button_cancel) { // Cancel
            // Cancel and finish behave the same: the running task is cancelled first, then the
            // activity's back press is triggered.
            mBelvaNex.cancelCurrentExecuteTask();
            getActivity().onBackPressed();

        } else if (id == R.id.button_finish) { // Finish
            mBelvaNex.cancelCurrentExecuteTask();
            getActivity().onBackPressed();

        } else if (id == R.id.button_troubleshooting) { // Handle Troubleshooting button OnClickListener.
            try {
                // Opens the troubleshooting address from the string resource with whatever app
                // handles ACTION_VIEW; if none can, startActivity throws and the exception is only
                // printed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_troubleshooting)));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check execution states of the associated cleaning nozzle task.
     *
     * @param printerState  the state of printer.
     * @param printerAction the action state of printer.
     */
    private void doStepCheckWithState(int printerState, int printerAction) {
        // Only two printer state codes are acted on, and any other state changes nothing here. In
        // 9511 retry is enabled and the step is left as it is.
        if (printerState == 9511) {
            mRetry.setEnabled(true);
        } else if (printerState == 9536) {
            // In 9536 retry is disabled and the action code picks the step.
            mRetry.setEnabled(false);

            // Map the printer action state to the step shown.
            switch (printerAction) {
                // 50 and 51 both show step 0; an action code not listed leaves the step unchanged.
                case 50: // Heating up
                case 51:
                    refreshStepViews(0);
                    break;

                case 52: // Cleaning Nozzle
                    refreshStepViews(1);
                    break;
            }
        }
    }

    /**
     * Refresh the step views of this fragment page.
     *
     * @param stepNumber the step index of the cleaning procedure. Note that set -1 to present
     *                   start view.
     */
    private void refreshStepViews(int stepNumber) {
        // onReceive calls this for every query result, so this check keeps repeated reports of the
        // same step from redrawing the indicator, while the visibility settings below are applied
        // every time.
        if (mLastTimeStep != stepNumber) // Detect different step was executed!
            refreshStepIndicator(mRecyclerViewSteps, stepNumber);

        mLastTimeStep = stepNumber;

        switch (stepNumber) {
            case -1:
                mStartBlock.setVisibility(View.VISIBLE);
                mTroubleshooting.setVisibility(View.GONE);

                mCancel.setVisibility(View.GONE);
                mNext.setVisibility(View.GONE);
                mRetry.setVisibility(View.GONE);
                mFinish.setVisibility(View.GONE);
                mButtonsBarText.setVisibility(View.GONE);

                mRecyclerViewSteps.setVisibility(View.INVISIBLE);

                mImageView.setVisibility(View.GONE);
                mExtruderBlock.setVisibility(View.GONE);
                mInformationBlock.setVisibility(View.GONE);
                mGuideMessage.setVisibility(View.GONE);
                break;

            case 0:
                mStartBlock.setVisibility(View.GONE);
                mTroubleshooting.setVisibility(View.GONE);

                mCancel.setVisibility(View.GONE);
                mNext.setVisibility(View.GONE);
                mRetry.setVisibility(View.GONE);
                mFinish.setVisibility(View.GONE);

                mRecyclerViewSteps.setVisibility(View.VISIBLE);

                mImageView.setVisibility(View.GONE);

                mExtruderBlock.setVisibility(View.VISIBLE);

                mInformationBlock.setVisibility(View.VISIBLE);
                // Step 0 shows the extruder block with its temperature and progress, under a red
                // warning block carrying the heating text.
                mInformationBlock.setBackgroundResource(R.color.xyzMaintainRed);
                mInformationIcon.setImageResource(R.drawable.ic_don_t_touch);
                mInformationText.setText(safelyGetString(R.string.heating_desc));

                mGuideMessage.setVisibility(View.GONE);
                break;

            case 1:
                mStartBlock.setVisibility(View.GONE);
                mTroubleshooting.setVisibility(View.GONE);
                // Step 1 offers cancel, retry and finish together, and swaps the extruder block
                // for the cleaning image and guide text.
                mCancel.setVisibility(View.VISIBLE);
                mNext.setVisibility(View.GONE);
                mRetry.setVisibility(View.VISIBLE);
                mFinish.setVisibility(View.VISIBLE);

                mRecyclerViewSteps.setVisibility(View.VISIBLE);

                mImageView.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.maintain_clean_nozzle);

                mExtruderBlock.setVisibility(View.GONE);
                mInformationBlock.setVisibility(View.GONE);

                mGuideMessage.setVisibility(View.VISIBLE);
                mGuideMessage.setText(safelyGetString(R.string.clean_nozzle_desc_finish));
                break;
        }
    }

    /**
     * Refresh the information views of extruder.
     *
     * @param result the query result which contains latest states read from the printer.
     */
    private void refreshExtruder(QueryResult result) {
        try {
            // Get values by keys from result.
            String temperature = result.getExtruderTemperatures()[0];
            String targetTemperature = ExtruderInfo.getExtruderTargetTemperature(result.getCartridges()[0]);
            // Example: temperature "180" with target "200" gives 180 * 100 / 200 = 90; "230" gives
            // 115, which the next line caps at 100 so the bar never overshoots.
            int progress = getPercentage(temperature, targetTemperature);

            if (progress > 100) progress = 100;

            mExtruderTemperature.setText(temperature);
            mExtruderProgressBar.setProgress(progress);

            // Text and progress are set before parsing, so a non-numeric reading such as "--"
            // still appears, but Integer.valueOf then throws and the colours stay as they were.
            int temp = Integer.valueOf(temperature);
            int targetTemp = Integer.valueOf(targetTemperature);

            // Red marks a reading at least 10 above target, e.g. 210 or more for a target of 200;
            // anything lower, including below target, uses blue-grey.
            if (temp >= targetTemp + 10) {
                mExtruderTemperature.setTextColor(Color.RED);
                mExtruderTemperatureUnit.setTextColor(Color.RED);

            } else {
                mExtruderTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
                mExtruderTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Calculate the percent of two values.
     *
     * @param value        the current value.
     * @param valueMaximum the maximum of the value.
     * @return the percentage of current value to the maximum value.
     */
    private int getPercentage(String value, String valueMaximum) {
        try {
            // Any empty value or "--" placeholder yields 0, as does a zero maximum or an
            // unparsable number caught below.
            if (TextUtils.isEmpty(value) || TextUtils.isEmpty(valueMaximum) || value.equals("--") || valueMaximum.equals("--")) {
                return 0;
            } else {
                int max = Integer.valueOf(valueMaximum);
                if (max == 0) { // Avoid divide by zero
                    return 0;
                } else {
                    // Integer division truncates, so 199 of 200 gives 99; a value above the
                    // maximum gives more than 100, which the caller clamps.
                    return Integer.valueOf(value) * 100 / max;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Show a dialog to the user when an exception was occurred.
     */
    private void showErrorExceptionDialog(final String message) {
        // The dialog is built inside the Runnable handed to safelyUpdateLayout; its OK button
        // leaves the page with the activity's back press.
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                new XyzDialogBuilder(getContext())
                        .buildConfirmDialog(safelyGetString(R.string.title_alert), message, safelyGetString(R.string.button_ok), null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                })
                        .show();
            }
        });
    }

    /**
     * Show the blocks of error status.
     *
     * @param resultMessage the message representing error result explicitly.
     */
    private void showErrorStatusBlock(String resultMessage) {
        mStartBlock.setVisibility(View.GONE);
        mTroubleshooting.setVisibility(View.VISIBLE);

        mCancel.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
        mFinish.setVisibility(View.VISIBLE);
        mButtonsBarText.setVisibility(View.GONE);

        mRecyclerViewSteps.setVisibility(View.VISIBLE);

        mInformationBlock.setVisibility(View.VISIBLE);
        mInformationBlock.setBackgroundResource(R.color.xyzMaintainRedLight);
        mInformationIcon.setImageResource(R.drawable.icon_error);
        mInformationText.setText(resultMessage);

        mGuideMessage.setVisibility(View.GONE);
    }

    // OnQueryListener methods.
    @Override
    public void onBegin() {
    }

    @Override
    public void onReceive(QueryResult result) {
        if (result != null) {
            int printerState = result.getPrinterState();
            int printerAction = result.getPrinterActionState();

            Log.i(TAG, "state:" + printerState + " action:" + printerAction);

            // The readout is refreshed before the step check on every result, so the temperature
            // keeps updating during step 1 even though its block is hidden there.
            refreshExtruder(result); // Extruder
            doStepCheckWithState(printerState, printerAction); // Steps
        }
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        // judgeExceptionMessage is called twice, once to test for null; a null message gives the
        // dialog an empty body.
        showErrorExceptionDialog((judgeExceptionMessage(e) == null ? "" : judgeExceptionMessage(e)));
    }

    @Override
    public void onFinish() {
    }
}
