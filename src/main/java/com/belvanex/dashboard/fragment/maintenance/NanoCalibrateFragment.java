/*
 * Runs a two-step calibration screen: it starts a calibration run on the printer and redraws one
 * shared layout as query results arrive. The Start click begins the run with this fragment as
 * listener. Each onReceive stores the newest result, re-enables the buttons, updates the extruder
 * readout and passes the action code to doStepCheckWithState, which picks the screen. Every screen
 * (start, waiting, adjust, knob values, finished, error) toggles the same views, so each show
 * method sets the visibility of every block itself. The mIsCancel and mIsRestart flags carry a
 * Cancel or Finish click over to later query results, and the Next button's label records whether
 * the knob screen has been reached.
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
import android.widget.Button;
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

public class NanoCalibrateFragment extends BaseMaintainFragment implements OnQueryListener {
    private static final String TAG = "NanoCalibrateFragment";

    /**
     * Newest non-null result from onReceive; showKnowScreen reads the knob values from it, so it
     * stays null until the first result arrives.
     */
    private QueryResult mQueryResult;
    private View mView;

    private View mStartBlock;
    private View mStart;
    private TextView mStartText;

    private ImageView mImageView;

    private View mExtruderBlock;
    private ProgressBar mExtruderProgressBar;
    private TextView mExtruderTemperature;
    private TextView mExtruderTemperatureUnit;

    private View mInformationBlock;
    private ImageView mInformationIcon;
    private TextView mInformationText;

    private TextView mGuideMessage;
    private TextView mButtonsBarText;

    private View mTroubleshooting;
    private View mCancel;
    private View mNext;
    private View mRetry;
    private View mFinish;

    private View mAdjustBlock;
    private TextView mAdjustTop;
    private TextView mAdjustLeft;
    private TextView mAdjustRight;
    private ImageView mArrowTop;
    private ImageView mArrowLeft;
    private ImageView mArrowRight;

    /**
     * Taken from the current execute task in doStepCheckWithState whenever that task is a
     * CalibrateTask; the Next and Cancel handlers send their commands through it.
     */
    private CalibrateTask mCalibrateTask;

    /**
     * Number of entries given to the step indicator, matching the two cases in refreshStepViews:
     * step 0 while waiting and step 1 when finished.
     */
    private final int NANO_CALIBRATE_STEPS_COUNT = 2;

    private RecyclerView mRecyclerViewSteps;
    private StepAdapter mStepAdapter;
    /**
     * Step last drawn on the indicator. It starts at -1, the pre-start value, so the initial
     * refreshStepViews(-1) leaves the indicator as built, and only a change of step redraws it.
     */
    private int mLastTimeStep = -1;

    /**
     * Set by Cancel; from then on doStepCheckWithState ignores every action except 44, which
     * leaves the screen.
     */
    private boolean mIsCancel = false;
    /**
     * Set when Next is pressed while labelled Finish; doStepCheckWithState then waits for action
     * 44, ends the task, shows the finished step and clears the flag.
     */
    private boolean mIsRestart = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before the adapter is attached, because initStepsView and
        // refreshStepViews use the views that it looks up.
        mView = inflater.inflate(R.layout.fragment_maintain_common, container, false);
        initView();

        mStepAdapter = new StepAdapter(getInitStepStates(NANO_CALIBRATE_STEPS_COUNT));
        initStepsView(mStepAdapter);
        // -1 draws the pre-start screen, with the Start block shown and the step indicator hidden.
        refreshStepViews(-1);

        return mView;
    }

    private void initView() {
        mStartBlock = mView.findViewById(R.id.start_block);
        mStart = mView.findViewById(R.id.button_start);

        mStartText = (TextView) mView.findViewById(R.id.text_start);
        mStartText.setText(safelyGetString(R.string.button_start_desc_continue));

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

        ViewGroup primaryLayout = (ViewGroup) mView.findViewById(R.id.primary_layout);
        // The knob block is inflated with mStartBlock only as the parent for layout params (attach
        // is false) and is then added to the primary layout. The adjust views below are found
        // through mView, so this add must come before those lookups.
        View knobBlock = LayoutInflater.from(getContext())
                .inflate(R.layout.block_maintain_nano_knob, (ViewGroup) mStartBlock, false);
        primaryLayout.addView(knobBlock);

        mAdjustBlock = mView.findViewById(R.id.adjust_block);
        // Hidden until showKnowScreen reveals it.
        mAdjustBlock.setVisibility(View.GONE);

        mAdjustTop = (TextView) mView.findViewById(R.id.topValue);
        mAdjustLeft = (TextView) mView.findViewById(R.id.leftValue);
        mAdjustRight = (TextView) mView.findViewById(R.id.rightValue);

        mArrowTop = (ImageView) mView.findViewById(R.id.topArrow);
        mArrowLeft = (ImageView) mView.findViewById(R.id.leftArrow);
        mArrowRight = (ImageView) mView.findViewById(R.id.rightArrow);

        // All buttons share onClick, which switches on the view id.
        mStart.setOnClickListener(this);
        mTroubleshooting.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mRetry.setOnClickListener(this);
        mFinish.setOnClickListener(this);
    }

    private void initStepsView(StepAdapter stepAdapter) {
        mRecyclerViewSteps = (RecyclerView) mView.findViewById(R.id.recyclerView_steps);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewSteps.setLayoutManager(layoutManager);

        mRecyclerViewSteps.setHasFixedSize(true);

        mRecyclerViewSteps.setAdapter(stepAdapter);
    }

    private void resetView() {
        mExtruderProgressBar.setProgress(0);
        mExtruderTemperature.setText("--");
        mExtruderTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
        mExtruderTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));
    }

    /**
     * Cancel and Next-as-Finish turn the buttons off. onReceive turns them on again, but
     * doStepCheckWithState turns them off once more while mIsCancel or mIsRestart is waiting for
     * action 44.
     */
    private void enableButtons(boolean isEnable) {
        mTroubleshooting.setEnabled(isEnable);
        mCancel.setEnabled(isEnable);
        mNext.setEnabled(isEnable);
        mRetry.setEnabled(isEnable);
        mFinish.setEnabled(isEnable);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.button_start:
                // Starts calibration with this fragment receiving the query results, and shows
                // step 0 at once instead of waiting for the first result. Back is disabled until
                // Finish or the error dialog turns it on again.
                mBelvaNex.calibrate(this);
                refreshStepViews(0);

                if (getActivity() instanceof MaintenanceActivity) {
                    ((MaintenanceActivity)getActivity()).setEnableBackPressed(false);
                }
                break;
            case R.id.button_next:
                // Next carries two labels. Adjust leads to the knob screen. Finish, set by
                // showKnowScreen, cancels the task and sets mIsRestart so that the next action 44
                // shows the finished step.
                if (((Button) mNext).getText().equals(safelyGetString(R.string.button_finish))){
                    mCalibrateTask.setCommand(CalibrateTask.Command.CANCEL);
                    mIsRestart = true;
                    enableButtons(false);
                } else {
                    showKnowScreen();
                }
                break;
            case R.id.button_cancel:
                // Cancel only sends the command; the screen is left later, when a query result
                // reports action 44.
                mCalibrateTask.setCommand(CalibrateTask.Command.CANCEL);
                mIsCancel = true;
                enableButtons(false);
                break;
            case R.id.button_finish:
                // Ends whatever task is running and re-enables back before calling it, so the
                // activity's back handling is not blocked.
                mBelvaNex.cancelCurrentExecuteTask();
                ((MaintenanceActivity)getActivity()).setEnableBackPressed(true);
                getActivity().onBackPressed();
                break;
            case R.id.button_troubleshooting:
                // A failure to open the troubleshooting link, such as no app to view it, is only
                // printed.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.url_troubleshooting))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Picks the screen from the action code of each query result; the state argument is not read
     * in this method.
     */
    private void doStepCheckWithState(int state, int action) {
        CalibrateTask task;
        // Results that arrive while some other task runs are ignored. Otherwise the task is cached
        // so the button handlers can send commands to it.
        if (mBelvaNex.getCurrentExecuteTask() instanceof CalibrateTask) {
            task = (CalibrateTask) mBelvaNex.getCurrentExecuteTask();
            mCalibrateTask = task;
        } else {
            Log.e(TAG, "This is not calibration task");
            return;
        }

        /* clicked cancel */
        if (mIsCancel) {
            // While cancelling, only action 44 leaves the screen; any other action just keeps the
            // buttons off.
            if (action == 44) {
                ((MaintenanceActivity)getActivity()).setEnableBackPressed(true);
                getActivity().onBackPressed();
            }
            enableButtons(false);
            return;
        }

        /* clicked finish on the knob screen */
        if (mIsRestart) {
            // On action 44 the task is ended and the finished step is shown; until then the
            // buttons stay off.
            if (action == 44) {
                mBelvaNex.cancelCurrentExecuteTask();
                mIsRestart = false;
                refreshStepViews(1);
            } else {
                enableButtons(false);
            }
            return;
        }

        // Actions 40 to 43 keep the waiting step. 44, 48 and 49 show the finished step. 46 shows
        // the adjust or knob screen, and 45 and 47 show the failure block. Any other code leaves
        // the screen as it is.
        switch (action) {
            case 40:
            case 41:
            case 42:
            case 43:
                refreshStepViews(0);
                break;
            case 44:
            case 48:
            case 49:
                refreshStepViews(1);
                break;
            case 46:
                // When action 46 comes again after the knob screen has set Next to Finish, the
                // knob screen is redrawn with the newest values instead of going back to the
                // adjust screen.
                if (((Button) mNext).getText().equals(safelyGetString(R.string.button_finish))){
                    showKnowScreen();
                } else {
                    showAdjustScreen();
                }
                break;
            case 45:
            case 47:
                showErrorStatusBlock(safelyGetString(R.string.calibration_nano_desc_fail));
                break;
            default:
                break;
        }
    }

    /**
     * Shown on the first action 46: a red notice plus Cancel, and Next labelled Adjust, which
     * moves on to showKnowScreen.
     */
    private void showAdjustScreen() {
        mStartBlock.setVisibility(View.GONE);

        mTroubleshooting.setVisibility(View.GONE);
        mCancel.setVisibility(View.VISIBLE);
        mNext.setVisibility(View.VISIBLE);
        mRetry.setVisibility(View.GONE);
        mFinish.setVisibility(View.GONE);

        ((Button) mNext).setText(safelyGetString(R.string.button_adjust));

        mButtonsBarText.setVisibility(View.VISIBLE);
        mButtonsBarText.setText(safelyGetString(R.string.calibration_nano_button_adjust_desc));

        mRecyclerViewSteps.setVisibility(View.VISIBLE);

        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageResource(R.drawable.maintain_calibrate_adjust);

        mExtruderBlock.setVisibility(View.GONE);

        mInformationBlock.setVisibility(View.VISIBLE);
        mInformationBlock.setBackgroundResource(R.color.xyzMaintainRedLight);
        mInformationIcon.setImageResource(R.drawable.icon_infor);
        mInformationText.setText(safelyGetString(R.string.calibration_nano_desc_adjust));

        mGuideMessage.setVisibility(View.GONE);

        mAdjustBlock.setVisibility(View.GONE);
    }

    /**
     * Shows how far to turn each knob and relabels Next as Finish. Both onClick and
     * doStepCheckWithState read that label to know this screen has been reached.
     */
    private void showKnowScreen() {
        mStartBlock.setVisibility(View.GONE);

        mTroubleshooting.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        mNext.setVisibility(View.VISIBLE);
        mRetry.setVisibility(View.GONE);
        mFinish.setVisibility(View.GONE);

        ((Button) mNext).setText(safelyGetString(R.string.button_finish));

        mButtonsBarText.setVisibility(View.VISIBLE);
        mButtonsBarText.setText(safelyGetString(R.string.calibration_nano_button_finish_desc));

        mRecyclerViewSteps.setVisibility(View.VISIBLE);

        mImageView.setVisibility(View.GONE);

        mExtruderBlock.setVisibility(View.GONE);

        mInformationBlock.setVisibility(View.VISIBLE);
        mInformationBlock.setBackgroundResource(R.color.xyzMaintainGreen);
        mInformationIcon.setImageResource(R.drawable.icon_gear);
        mInformationText.setText(safelyGetString(R.string.calibration_nano_desc_knob));

        mGuideMessage.setVisibility(View.GONE);

        mAdjustBlock.setVisibility(View.VISIBLE);

        try {
            // Entries 9, 10 and 11 of the calibration array are parsed as the top, left and right
            // values. A null result, a short array or unparsable text lands in the catch, leaving
            // the arrows and numbers as they were while the rest of the screen still shows.
            float top = Float.valueOf(mQueryResult.getCalibration()[9]);
            float left = Float.valueOf(mQueryResult.getCalibration()[10]);
            float right = Float.valueOf(mQueryResult.getCalibration()[11]);

            // The sign picks the turn direction and the absolute value is shown. Example: top =
            // 0.5 gives the upper right-turn arrow and the text 0.5, while left = -0.25 gives the
            // left-turn arrow and 0.25. Because top tests > 0 and the others test < 0, a zero top
            // gets the left-turn arrow but a zero left or right gets the right-turn arrow.
            mArrowTop.setImageResource(top > 0 ? R.drawable.ic_arrow_rightturn_upper : R.drawable.ic_arrow_leftturn_upper);
            mArrowLeft.setImageResource(left < 0 ? R.drawable.ic_arrow_leftturn : R.drawable.ic_arrow_rightturn);
            mArrowRight.setImageResource(right < 0 ? R.drawable.ic_arrow_leftturn : R.drawable.ic_arrow_rightturn);

            mAdjustTop.setText("" + Math.abs(top));
            mAdjustRight.setText("" + Math.abs(right));
            mAdjustLeft.setText("" + Math.abs(left));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the screen for step -1 (before start), 0 (waiting) or 1 (finished); any other value
     * only updates the indicator.
     */
    private void refreshStepViews(int currentStep) {
        // The indicator is redrawn only when the step changes, because every matching query result
        // asks for the same step again.
        if (mLastTimeStep != currentStep) {
            refreshStepIndicator(mRecyclerViewSteps, currentStep);
            mLastTimeStep = currentStep;
        }

        if (currentStep != -1) {
            switch (currentStep) {
                case 0:
                    mStartBlock.setVisibility(View.GONE);

                    mTroubleshooting.setVisibility(View.GONE);
                    mCancel.setVisibility(View.GONE);
                    mNext.setVisibility(View.GONE);
                    mRetry.setVisibility(View.GONE);
                    mFinish.setVisibility(View.GONE);

                    mButtonsBarText.setVisibility(View.GONE);

                    mRecyclerViewSteps.setVisibility(View.VISIBLE);

                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageResource(R.drawable.maintain_calibrate_wait);

                    mExtruderBlock.setVisibility(View.GONE);

                    mInformationBlock.setVisibility(View.VISIBLE);
                    mInformationBlock.setBackgroundResource(R.color.xyzMaintainGreen);
                    mInformationIcon.setImageResource(R.drawable.icon_printbed);
                    mInformationText.setText(safelyGetString(R.string.calibration_desc_progress));

                    mGuideMessage.setVisibility(View.GONE);

                    mAdjustBlock.setVisibility(View.GONE);
                    break;
                case 1:
                    mStartBlock.setVisibility(View.GONE);

                    mTroubleshooting.setVisibility(View.GONE);
                    mCancel.setVisibility(View.GONE);
                    mNext.setVisibility(View.GONE);
                    mRetry.setVisibility(View.GONE);
                    // Finish is the only button on this screen; it ends the task and leaves the
                    // screen.
                    mFinish.setVisibility(View.VISIBLE);

                    mButtonsBarText.setVisibility(View.GONE);

                    mRecyclerViewSteps.setVisibility(View.VISIBLE);

                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageResource(R.drawable.maintain_calibrate_finish);

                    mExtruderBlock.setVisibility(View.GONE);

                    mInformationBlock.setVisibility(View.VISIBLE);
                    mInformationBlock.setBackgroundResource(R.color.xyzMaintainGreen);
                    mInformationIcon.setImageResource(R.drawable.icon_infor);
                    mInformationText.setText(safelyGetString(R.string.calibration_nano_desc_finish));

                    mGuideMessage.setVisibility(View.GONE);

                    mAdjustBlock.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Pre-start screen; Next is reset to the Adjust label so that a later run starts from
            // the adjust screen.
            mStartBlock.setVisibility(View.VISIBLE);

            mTroubleshooting.setVisibility(View.GONE);
            mCancel.setVisibility(View.GONE);
            mNext.setVisibility(View.GONE);
            mRetry.setVisibility(View.GONE);
            mFinish.setVisibility(View.GONE);

            ((Button) mNext).setText(safelyGetString(R.string.button_adjust));

            mButtonsBarText.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the indicator's space, so the layout does not shift
            // once calibration starts.
            mRecyclerViewSteps.setVisibility(View.INVISIBLE);

            mImageView.setVisibility(View.GONE);

            mExtruderBlock.setVisibility(View.GONE);

            mInformationBlock.setVisibility(View.VISIBLE);
            mInformationBlock.setBackgroundResource(R.color.xyzMaintainBlue);
            mInformationIcon.setImageResource(R.drawable.icon_infor);
            mInformationText.setText(safelyGetString(R.string.calibration_desc_start));

            mGuideMessage.setVisibility(View.GONE);

            mAdjustBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the readout for extruder 0 from its current and target temperatures. A missing array
     * entry or an unparsable number ends the update silently and leaves the earlier values.
     */
    private void refreshExtruder(final QueryResult result) {
        try {
            String extruder0Temperatures = result.getExtruderTemperatures()[0];
            String target0Temperature = ExtruderInfo.getExtruderTargetTemperature(result.getCartridges()[0]);
            int percent = getPercentage(extruder0Temperatures, target0Temperature);

            // limit the progressBar percent to only 100
            percent = percent > 100 ? 100 : percent;

            mExtruderTemperature.setText(extruder0Temperatures);
            mExtruderProgressBar.setProgress(percent);

            // The text turns red once the reading is at least 10 above target (210 for a 200
            // target); below that it is blue-grey.
            if (Integer.valueOf(extruder0Temperatures) >= Integer.valueOf(target0Temperature) + 10) {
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
     * Returns the whole percent of the target reached, or 0 when either string is empty, "--" or
     * non-numeric, or when the target is 0. Integer division truncates: 199 of 200 gives 99.
     */
    private int getPercentage(String temperature, String target) {
        int percentage = 0;

        try {
            if (!TextUtils.isEmpty(temperature) && !TextUtils.isEmpty(target) &&
                    !temperature.equals("--") && !target.equals("--")) {
                int targetInt = Integer.valueOf(target);
                if (targetInt != 0) {
                    percentage = Integer.valueOf(temperature) * 100 / targetInt;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return percentage;
    }

    /**
     * The dialog is built inside safelyUpdateLayout. Pressing OK re-enables back pressing, which
     * the Start click had disabled, and then calls the activity's back handling.
     */
    private void showErrorExceptionDialog(final String message) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                new XyzDialogBuilder(getContext()).buildConfirmDialog(
                        safelyGetString(R.string.title_alert),
                        message,
                        safelyGetString(R.string.button_ok),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ((MaintenanceActivity)getActivity()).setEnableBackPressed(true);
                                getActivity().onBackPressed();
                            }
                        }).show();
            }
        });
    }

    /**
     * Failure screen for actions 45 and 47, showing Troubleshooting and Finish. The extruder
     * block is not touched here, so it keeps the state the previous screen gave it.
     */
    private void showErrorStatusBlock(final String message) {
        mStartBlock.setVisibility(View.GONE);

        mTroubleshooting.setVisibility(View.VISIBLE);
        mCancel.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
        mFinish.setVisibility(View.VISIBLE);

        mButtonsBarText.setVisibility(View.GONE);

        mRecyclerViewSteps.setVisibility(View.VISIBLE);

        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageResource(R.drawable.maintain_calibrate_fail);

        mInformationBlock.setVisibility(View.VISIBLE);
        mInformationBlock.setBackgroundResource(R.color.xyzMaintainRedLight);
        mInformationIcon.setImageResource(R.drawable.icon_error);
        mInformationText.setText(message);

        mGuideMessage.setVisibility(View.GONE);

        mAdjustBlock.setVisibility(View.GONE);
    }

    @Override
    public void onReceive(final QueryResult queryResult) {
        // Null results are ignored. The result is stored before doStepCheckWithState because
        // showKnowScreen reads mQueryResult. Buttons are re-enabled first, since the step check
        // may turn them off again.
        if (queryResult != null) {
            final int state = queryResult.getPrinterState();
            final int action = queryResult.getPrinterActionState();
            Log.i(TAG, "state:" + state + " action:" + action);

            mQueryResult = queryResult;

            enableButtons(true);

            refreshExtruder(queryResult);

            doStepCheckWithState(state, action);
        }
    }

    @Override
    public void onError(final Exception e) {
        e.printStackTrace();

        // Falls back to an empty message when none is judged; the dialog's OK leaves the screen.
        String exceptionMessage = judgeExceptionMessage(e);
        showErrorExceptionDialog(exceptionMessage != null ? exceptionMessage : "");
    }

    /**
     * Nothing needs setting up or tearing down when a query begins or ends.
     */
    @Override
    public void onBegin() {
    }

    @Override
    public void onFinish() {
    }
}
