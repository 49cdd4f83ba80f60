/*
 * Runs the four-step printer calibration wizard. Pressing Start calls calibrate with this fragment
 * as the query listener and shows step 0. Each QueryResult then updates the extruder temperature
 * bar, and its action code moves the screen to step 1 (press button A), step 2 (in progress) or
 * step 3 (finished), or shows an error block. Next sends DETECTOR_OK to the running CalibrateTask.
 * Cancel and Finish cancel the task and leave the screen. Back press is turned off from Start
 * until the fragment leaves.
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
import com.belvanex.service.task.CalibrateTask;

public class CalibrateFragment extends BaseMaintainFragment implements OnQueryListener {
    private static final String TAG = "CalibrateFragment";
    /**
     * Matches the step indices 0 to 3 used by refreshStepViews; -1 is the pre-start screen and has
     * no indicator entry.
     */
    private final int CALIBRATE_STEPS_COUNT = 4;
    private View mView;
    private RecyclerView mRecyclerViewSteps;
    private StepAdapter mStepAdapter;

    // Step start
    private View mStartBlock, mStart;
    private TextView mStartText;
    private ImageView mImageView;
    // Step extruder moving
    private View mExtruderBlock;
    private ProgressBar mExtruderProgressBar;
    private TextView mExtruderTemperature, mExtruderTemperatureUnit;

    // information block
    private View mInformationBlock;
    private ImageView mInformationIcon;
    private TextView mInformationText;
    private TextView mGuideMessage;

    // Buttons
    private TextView mButtonsBarText;
    private View mTroubleshooting, mCancel, mNext, mRetry, mFinish;

    /**
     * Stays null until the first result whose current task is a CalibrateTask, so Next does
     * nothing before then.
     */
    CalibrateTask mCalibrateTask;
    /**
     * Holds the last step passed to refreshStepViews. Because it starts at -1, the initial
     * refreshStepViews(-1) call does not run the indicator animation.
     */
    private int mLastTimeStep = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_maintain_common, container, false);
        // The view lookups must run before refreshStepViews(-1), which changes the visibility of
        // those views.
        initView();

        mStepAdapter = new StepAdapter(getInitStepStates(CALIBRATE_STEPS_COUNT));
        initStepsView(mStepAdapter);
        refreshStepViews(-1);
        return mView;
    }

    private void initView() {

        //Step start
        mStartBlock = mView.findViewById(R.id.start_block);
        mStart = mView.findViewById(R.id.button_start);
        mStartText = (TextView) mView.findViewById(R.id.text_start);
        mStartText.setText(safelyGetString(R.string.button_start_desc_continue));
        mImageView = (ImageView) mView.findViewById(R.id.image_view);

        //Step extruder moving
        mExtruderBlock = mView.findViewById(R.id.extruder_block);
        mExtruderProgressBar = (ProgressBar) mView.findViewById(R.id.extruder_progressBar);
        mExtruderTemperature = (TextView) mView.findViewById(R.id.extruder_temperatures);
        mExtruderTemperatureUnit = (TextView) mView.findViewById(R.id.extruder_temperature_unit);

        //information block
        mInformationBlock = mView.findViewById(R.id.informationBlock);
        mInformationIcon = (ImageView) mView.findViewById(R.id.information_icon);
        mInformationText = (TextView) mView.findViewById(R.id.information_text);
        mGuideMessage = (TextView) mView.findViewById(R.id.text_guide_message);

        // Buttons block
        mButtonsBarText = (TextView) mView.findViewById(R.id.text_buttons_bar);
        mTroubleshooting = mView.findViewById(R.id.button_troubleshooting);
        mCancel = mView.findViewById(R.id.button_cancel);
        mNext = mView.findViewById(R.id.button_next);
        mRetry = mView.findViewById(R.id.button_retry);
        mFinish = mView.findViewById(R.id.button_finish);

        // Listener
        mStart.setOnClickListener(this);
        mTroubleshooting.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mRetry.setOnClickListener(this);
        mFinish.setOnClickListener(this);
    }

    private void initStepsView(StepAdapter stepAdapter) {
        mRecyclerViewSteps = (RecyclerView) mView.findViewById(R.id.recyclerView_steps);
        // Horizontal and not reversed, so steps read left to right in the same order as the
        // adapter's state array.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewSteps.setLayoutManager(layoutManager);
        mRecyclerViewSteps.setHasFixedSize(true);
        mRecyclerViewSteps.setAdapter(stepAdapter);
    }

    private void resetView() {
        mExtruderProgressBar.setProgress(0);
        // "--" is the same placeholder that getPercentage maps to 0.
        mExtruderTemperature.setText("--");
        mExtruderTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
        mExtruderTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.button_start:
                // Registers this fragment as the OnQueryListener, so later results arrive in
                // onReceive and onError. Step 0 is shown at once, without waiting for the printer.
                mBelvaNex.calibrate(this);
                refreshStepViews(0);
                if (getActivity() instanceof MaintenanceActivity)
                    ((MaintenanceActivity) getActivity()).setEnableBackPressed(false);
                break;
            case R.id.button_next:
                // mCalibrateTask is filled in by doStepCheckWithState. After the confirmation is
                // sent, the screen moves to step 2 straight away, and a later 0x2B action keeps it
                // there.
                if (mCalibrateTask != null) {
                    mCalibrateTask.setCommand(CalibrateTask.Command.DETECTOR_OK);
                    refreshStepViews(2);
                }
                break;
            case R.id.button_cancel:
                // Cancel and Finish behave the same: both stop the running task, go back, and turn
                // Back press on again.
                mBelvaNex.cancelCurrentExecuteTask();
                getActivity().onBackPressed();
                ((MaintenanceActivity) getActivity()).setEnableBackPressed(true);
                break;
            case R.id.button_finish:
                mBelvaNex.cancelCurrentExecuteTask();
                getActivity().onBackPressed();
                ((MaintenanceActivity) getActivity()).setEnableBackPressed(true);
                break;
            case R.id.button_troubleshooting:
                // startActivity throws ActivityNotFoundException when nothing can open the link,
                // and any exception is only printed here.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_troubleshooting))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @SuppressWarnings("Duplicates")
    private void doStepCheckWithState(int printerState, int printerStateAction) {
        // Results may belong to a different task; those are logged and not used for steps.
        if (!(mBelvaNex.getCurrentExecuteTask() instanceof CalibrateTask)) {
            Log.e(TAG, "This is not calibration task");
            return;
        }
        mCalibrateTask = (CalibrateTask) mBelvaNex.getCurrentExecuteTask();
        // Only the action code picks the step; printerState is not used here. Codes not listed
        // leave the screen unchanged.
        switch (printerStateAction) {
            case 0x28: // button A step
            case 0x29:
                refreshStepViews(1);
                break;
            case 0x2B: // button B step
                refreshStepViews(2);
                break;
            case 0x2C: // calibration finished
                refreshStepViews(3);
                break;
            case 0x2D: // calibration problems
            case 0x2E:
            case 0x2F:
                // All three problem codes show the same failure text in the red block rather than
                // a step view.
                showErrorStatusBlock(safelyGetString(R.string.calibration_desc_fail));
                break;
        }
    }

    private void refreshStepViews(int currentStep) {
        // The indicator animates only when the step changes, so repeated results with the same
        // action code do not replay it. The layout below is reapplied on every call. A value
        // outside -1 to 3 only updates the indicator.
        if (mLastTimeStep != currentStep) {
            refreshStepIndicator(mRecyclerViewSteps, currentStep);
            mLastTimeStep = currentStep;
        }

        switch (currentStep) {
            case -1: // Original start
                // Step start
                mStartBlock.setVisibility(View.VISIBLE);
                // Buttons
                mTroubleshooting.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                mNext.setVisibility(View.GONE);
                mRetry.setVisibility(View.GONE);
                mFinish.setVisibility(View.GONE);
                mButtonsBarText.setVisibility(View.GONE);
                // Steps
                mRecyclerViewSteps.setVisibility(View.INVISIBLE);
                mImageView.setVisibility(View.GONE);
                // Extruder
                mExtruderBlock.setVisibility(View.GONE);
                // information
                mInformationBlock.setVisibility(View.VISIBLE);
                mInformationBlock.setBackgroundResource(R.color.xyzMaintainBlue);
                mInformationIcon.setImageResource(R.drawable.icon_infor);
                mInformationText.setText(safelyGetString(R.string.calibration_desc_start));
                // Guide message
                mGuideMessage.setVisibility(View.GONE);
                break;

            case 0: // Extruder moving
                // Step start
                mStartBlock.setVisibility(View.GONE);
                // Buttons
                mTroubleshooting.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                mNext.setVisibility(View.GONE);
                mRetry.setVisibility(View.GONE);
                mFinish.setVisibility(View.GONE);
                mButtonsBarText.setVisibility(View.GONE);
                // Steps
                mRecyclerViewSteps.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.maintain_calibrate);
                // Extruder
                mExtruderBlock.setVisibility(View.GONE);
                // information
                mInformationBlock.setVisibility(View.VISIBLE);
                mInformationBlock.setBackgroundResource(R.color.xyzMaintainBlue);
                mInformationIcon.setImageResource(R.drawable.icon_infor);
                mInformationText.setText(safelyGetString(R.string.calibration_desc_extruder_moving));
                // Guide message
                mGuideMessage.setVisibility(View.GONE);
                break;

            case 1: // Waiting for button A
                // Step start
                mStartBlock.setVisibility(View.GONE);
                // Buttons
                mTroubleshooting.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                // Next is shown only at step 1, which is where onClick sends DETECTOR_OK to the
                // task.
                mNext.setVisibility(View.VISIBLE);
                mRetry.setVisibility(View.GONE);
                mFinish.setVisibility(View.GONE);
                mButtonsBarText.setVisibility(View.VISIBLE);
                mButtonsBarText.setText(safelyGetString(R.string.calibration_button_next_desc));
                // Steps
                mRecyclerViewSteps.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.maintain_calibrate_a);
                // Extruder
                mExtruderBlock.setVisibility(View.GONE);
                // information
                mInformationBlock.setVisibility(View.VISIBLE);
                mInformationBlock.setBackgroundResource(R.color.xyzMaintainBlue);
                mInformationIcon.setImageResource(R.drawable.icon_gear);
                mInformationText.setText(safelyGetString(R.string.calibration_desc_press_button_a));
                // Guide message
                mGuideMessage.setVisibility(View.GONE);
                break;

            case 2: // Calibration in progress
                // Step start
                mStartBlock.setVisibility(View.GONE);
                // Buttons
                mTroubleshooting.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                mNext.setVisibility(View.GONE);
                mRetry.setVisibility(View.GONE);
                mFinish.setVisibility(View.GONE);
                mButtonsBarText.setVisibility(View.GONE);
                // Steps
                mRecyclerViewSteps.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.maintain_calibrate_wait);
                // Extruder
                mExtruderBlock.setVisibility(View.GONE);
                // information
                mInformationBlock.setVisibility(View.VISIBLE);
                mInformationBlock.setBackgroundResource(R.color.xyzMaintainBlue);
                mInformationIcon.setImageResource(R.drawable.icon_infor);
                mInformationText.setText(safelyGetString(R.string.calibration_desc_progress));
                // Guide message
                mGuideMessage.setVisibility(View.GONE);
                break;

            case 3: // Calibration finished
                // Step start
                mStartBlock.setVisibility(View.GONE);
                // Buttons
                mTroubleshooting.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                mNext.setVisibility(View.GONE);
                mRetry.setVisibility(View.GONE);
                mFinish.setVisibility(View.VISIBLE);
                mButtonsBarText.setVisibility(View.VISIBLE);
                mButtonsBarText.setText(safelyGetString(R.string.calibration_button_finish_desc));
                // Steps
                mRecyclerViewSteps.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.maintain_calibrate_b);
                // Extruder
                mExtruderBlock.setVisibility(View.GONE);
                // information
                mInformationBlock.setVisibility(View.VISIBLE);
                // Only the finished step uses the green background and the OK icon; error states
                // use the red background from showErrorStatusBlock.
                mInformationBlock.setBackgroundResource(R.color.xyzMaintainGreen);
                mInformationIcon.setImageResource(R.drawable.icon_ok);
                mInformationText.setText(safelyGetString(R.string.calibration_desc_finish));
                // Guide message
                mGuideMessage.setVisibility(View.GONE);
                break;
        }
    }

    private void refreshExtruder(QueryResult result) {
        try {
            // Only the first extruder temperature and the target from the first cartridge are
            // used.
            String currentTemperatureString = result.getExtruderTemperatures()[0];
            String targetTemperatureString = ExtruderInfo.getExtruderTargetTemperature(result.getCartridges()[0]);
            int percentage = getPercentage(currentTemperatureString, targetTemperatureString);
            // The bar is capped at 100 when the extruder is hotter than the target.
            if (percentage > 100) {
                percentage = 100;
            }

            mExtruderTemperature.setText(currentTemperatureString);
            mExtruderProgressBar.setProgress(percentage);

            // The text turns red at 10 degrees or more above the target. With a target of 200, a
            // reading of 210 is red and 209 is not. If this parse fails, the text and progress set
            // above stay updated and the exception is swallowed, so the colours keep their
            // previous value.
            if (Integer.valueOf(currentTemperatureString) >= Integer.valueOf(targetTemperatureString) + 10) {
                mExtruderTemperature.setTextColor(Color.RED);
                mExtruderTemperatureUnit.setTextColor(Color.RED);
            } else {
                mExtruderTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
                mExtruderTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));
            }
        } catch (Exception e) {
        }
    }

    private int getPercentage(String currentTemp, String targetTemp) {
        try {
            // Empty strings or "--" for either value give 0, with no parsing.
            if (!TextUtils.isEmpty(currentTemp) && !TextUtils.isEmpty(targetTemp) && !currentTemp.equals("--") && !targetTemp.equals("--")) {
                int targetTemperature = Integer.valueOf(targetTemp);
                if (targetTemperature == 0)
                    return 0;
                else
                    return Integer.valueOf(currentTemp) * 100 / targetTemperature;
            } else {
                return 0;
            }
        } catch (Exception e) {
            // Non-numeric text also falls back to 0.
            e.printStackTrace();
            return 0;
        }
    }

    private void showErrorExceptionDialog(final String message) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                // Pressing OK closes the screen the same way Cancel does and turns Back press on
                // again.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().onBackPressed();
                        ((MaintenanceActivity) getActivity()).setEnableBackPressed(true);
                    }
                };

                new XyzDialogBuilder(getContext())
                        .buildConfirmDialog(safelyGetString(R.string.title_alert), message, safelyGetString(R.string.button_ok), null, listener)
                        .show();
            }
        });
    }

    /**
     * Only the start block, buttons, step bar, information block and guide message change here.
     * The extruder block and image keep whatever the last step view set.
     */
    private void showErrorStatusBlock(String errorDescription) {
        // Step start
        mStartBlock.setVisibility(View.GONE);
        // Buttons
        mTroubleshooting.setVisibility(View.VISIBLE);
        mCancel.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
        mFinish.setVisibility(View.VISIBLE);
        mButtonsBarText.setVisibility(View.GONE);
        // The text is set while the view stays GONE, so it shows only if a later step view makes
        // the bar text visible.
        mButtonsBarText.setText(safelyGetString(R.string.calibration_button_finish_desc));
        // Steps
        mRecyclerViewSteps.setVisibility(View.VISIBLE);
        // information
        mInformationBlock.setVisibility(View.VISIBLE);
        mInformationBlock.setBackgroundResource(R.color.xyzMaintainRedLight);
        mInformationIcon.setImageResource(R.drawable.icon_error);
        mInformationText.setText(errorDescription);
        // Guide message
        mGuideMessage.setVisibility(View.GONE);
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onReceive(QueryResult result) {
        // A null result is ignored and changes neither the temperature display nor the step.
        if (result == null)
            return;

        int printerState = result.getPrinterState();
        int printStateAction = result.getPrinterActionState();
        Log.i(TAG, "state:" + printerState + " action:" + printStateAction);

        // The temperature is refreshed for every result, even when doStepCheckWithState rejects it
        // because the current task is not a CalibrateTask.
        refreshExtruder(result);
        doStepCheckWithState(printerState, printStateAction);
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        // A null message from judgeExceptionMessage becomes an empty string, so the dialog is
        // always shown.
        String message = judgeExceptionMessage(e) == null ? "" : judgeExceptionMessage(e);
        showErrorExceptionDialog(message);
    }
}
