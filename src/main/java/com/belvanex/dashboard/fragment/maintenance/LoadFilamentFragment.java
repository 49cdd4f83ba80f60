/*
 * Runs a two-step filament-loading screen. Before the start button is pressed it shows a start
 * block. Pressing start asks mBelvaNex to load filament, with this fragment as the query
 * listener. Each onReceive result first updates the extruder temperature readout and then maps the
 * printer state and action codes onto step 0, step 1 or an error block. refreshStepViews is the
 * one place that decides which blocks and buttons are visible for a step. Service errors open a
 * dialog whose OK button leaves the screen.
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

public class LoadFilamentFragment extends BaseMaintainFragment implements OnQueryListener {
    private static final String TAG = "LoadFilamentFragment";
    private View mView;

    //Start Block
    private View mStartBlock;
    private View mStart;
    private TextView mStartText;

    //Extruder Block
    private View mExtruderBlock;
    private ProgressBar mExtruderProgressBar;
    private TextView mExtruderTemperature;
    private TextView mExtruderTemperatureUnit;

    //Step Block
    private StepAdapter mStepAdapter;
    private RecyclerView mRecyclerViewSteps;
    /**
     * Number of indicators given to the StepAdapter; the steps used by refreshStepViews are 0 and
     * 1, and -1 means not started.
     */
    private final int LOAD_STEPS_COUNT = 2;

    //Image View
    private ImageView mImageView;

    //Information Block
    private View mInformationBlock;
    private ImageView mInformationIcon;
    private TextView mInformationText;

    //Guide Text
    private TextView mGuideMessage;

    //Buttons Bar
    private TextView mButtonsBarText;
    private View mTroubleshooting;
    private View mCancel;
    private View mNext;
    private View mRetry;
    private View mFinish;

    //Internal
    private int mLastTimeStep = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_maintain_common, container, false);
        initView();
        // The adapter must exist before initStepsView attaches it, and refreshStepViews needs the
        // views from initView and the RecyclerView, so these calls cannot be reordered.
        mStepAdapter = new StepAdapter(getInitStepStates(LOAD_STEPS_COUNT));
        initStepsView(mStepAdapter);
        // mLastTimeStep also starts at -1, so this first call skips refreshStepIndicator and only
        // lays out the pre-start screen.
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

        // All six buttons go to this fragment's onClick, which tells them apart by view id.
        mStart.setOnClickListener(this);
        mTroubleshooting.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mRetry.setOnClickListener(this);
        mFinish.setOnClickListener(this);
    }

    private void initStepsView(StepAdapter adapter) {
        mRecyclerViewSteps = (RecyclerView) mView.findViewById(R.id.recyclerView_steps);
        mRecyclerViewSteps.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The number of steps is fixed at LOAD_STEPS_COUNT, so the list's size never changes with
        // its content.
        mRecyclerViewSteps.setHasFixedSize(true);
        mRecyclerViewSteps.setAdapter(adapter);
    }

    /**
     * Puts the temperature readout back to its blank look before a retry, so readings from the
     * earlier attempt stay hidden until the next onReceive replaces them; getPercentage treats
     * "--" as 0.
     */
    private void resetView() {
        mExtruderProgressBar.setProgress(0);
        mExtruderTemperature.setText("--");
        mExtruderTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
        mExtruderTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.button_start) {
            // Passing this as the listener makes the service report results through onReceive and
            // failures through onError. Step 0 is shown at once rather than after the first
            // result. Back presses are turned off only when the host is a MaintenanceActivity.
            mBelvaNex.loadFilament(this);
            refreshStepViews(0);
            if (getActivity() instanceof MaintenanceActivity) {
                ((MaintenanceActivity) getActivity()).setEnableBackPressed(false);
            }
        } else if (id == R.id.button_retry) {
            // Retry restarts loading with the same listener, and the screen returns to the heating
            // layout with a cleared readout.
            mBelvaNex.loadRetryFilament(this);
            resetView();
            refreshStepViews(0);
        } else if (id == R.id.button_cancel) {
            // Cancel and finish both stop the running task before leaving, so the service stops
            // reporting to a fragment that is going away.
            mBelvaNex.cancelCurrentExecuteTask();
            getActivity().onBackPressed();
        } else if (id == R.id.button_finish) {
            mBelvaNex.cancelCurrentExecuteTask();
            getActivity().onBackPressed();
        } else if (id == R.id.button_troubleshooting) {
            // Opens the troubleshooting address from resources in whatever app handles a VIEW
            // intent. Any exception, such as no app being able to handle it, is only printed, so
            // the click does nothing instead of crashing.
            try {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(getString(R.string.url_troubleshooting)));
                startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    // Printer and action state codes as reported by the printer service
    private void doStepCheckWithState(int printerState, int printerActionState) {
        // Only state 9530 moves the screen between steps. Its action codes 10 and 11 map to step
        // 0, 12 and 13 map to step 1, 15 to 17 leave the screen as it is, and any other action
        // shows the load failure block. For example, state 9530 with action 12 gives
        // refreshStepViews(1). State 9511 only enables retry, and every other state is ignored.
        // This runs on every result, so the same step is applied again and again.
        switch (printerState) {
            case 9511: {
                mRetry.setEnabled(true);
                break;
            }
            case 9530: {
                // Retry is disabled whenever state 9530 is reported, whatever the action code.
                mRetry.setEnabled(false);
                switch (printerActionState) {
                    case 10:
                    case 11: {
                        refreshStepViews(0);
                        break;
                    }
                    case 12:
                    case 13: {
                        refreshStepViews(1);
                        break;
                    }
                    case 15:
                    case 16:
                    case 17: {
                        //Skip Check.
                        break;
                    }
                    default: {
                        showErrorStatusBlock(safelyGetString(R.string.load_filament_fail));
                    }
                }
                break;
            }
            default: {
                //Skip Check.
                break;
            }
        }
    }

    private void refreshStepViews(int step) {
        // The step indicator is redrawn only when the step differs from the last one drawn. For
        // example, ten results in a row for step 1 redraw it once. The visibility settings below
        // are applied again on every call.
        if (mLastTimeStep != step) {
            refreshStepIndicator(mRecyclerViewSteps, step);
            mLastTimeStep = step;
        }
        // -1 gives the pre-start layout. Any step other than -1, 0 or 1 only updates the indicator
        // and leaves the views as they were.
        if (step != -1) {
            switch (step) {
                case 0: {
                    // Step 0: every button is hidden, so nothing can be pressed while heating. The
                    // extruder readout shows, and the red information block carries the heating
                    // notice.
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
                    mInformationBlock.setBackgroundResource(R.color.xyzMaintainRed);
                    mInformationIcon.setImageResource(R.drawable.ic_don_t_touch);
                    mInformationText.setText(safelyGetString(R.string.heating_desc));

                    mGuideMessage.setVisibility(View.GONE);
                    break;
                }

                // Step 1: the extruder readout and information block give way to the load image
                // and finishing guide text, and cancel, retry and finish become available.
                case 1: {
                    mStartBlock.setVisibility(View.GONE);
                    mTroubleshooting.setVisibility(View.GONE);
                    mCancel.setVisibility(View.VISIBLE);
                    mNext.setVisibility(View.GONE);
                    mRetry.setVisibility(View.VISIBLE);
                    mFinish.setVisibility(View.VISIBLE);

                    mRecyclerViewSteps.setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.VISIBLE);

                    mImageView.setImageResource(R.drawable.maintain_load_filament);

                    mExtruderBlock.setVisibility(View.GONE);

                    mInformationBlock.setVisibility(View.GONE);
                    mGuideMessage.setVisibility(View.VISIBLE);
                    mGuideMessage.setText(safelyGetString(R.string.load_filament_desc_finish));
                    break;
                }

                default: {
                    break;
                }
            }
        } else {
            // Pre-start: the step list is INVISIBLE rather than GONE, so it keeps its space. The
            // guide text shows the start description.
            mStartBlock.setVisibility(View.VISIBLE);
            mTroubleshooting.setVisibility(View.GONE);
            mCancel.setVisibility(View.GONE);
            mNext.setVisibility(View.GONE);
            mRetry.setVisibility(View.GONE);
            mFinish.setVisibility(View.GONE);
            // mButtonsBarText is only ever hidden in this class, never made visible.
            mButtonsBarText.setVisibility(View.GONE);

            mRecyclerViewSteps.setVisibility(View.INVISIBLE);
            mImageView.setVisibility(View.GONE);

            mExtruderBlock.setVisibility(View.GONE);

            mInformationBlock.setVisibility(View.GONE);

            mGuideMessage.setVisibility(View.VISIBLE);
            mGuideMessage.setText(safelyGetString(R.string.load_filament_desc_start));
        }
    }

    /**
     * Reads only the first extruder temperature and the first cartridge's target. A missing
     * element, a null, or text such as "--" that Integer.valueOf cannot parse is swallowed.
     * Whatever was set before the failing line stays. For example, if the parse fails, the text
     * and progress set just above remain, with the previous color.
     */
    private void refreshExtruder(QueryResult result) {
        //Temperatures Block
        try {
            String currentTemperaturesText = result.getExtruderTemperatures()[0];
            String targetTemperaturesText = ExtruderInfo.getExtruderTargetTemperature(result.getCartridges()[0]);
            int temperaturePercentage = getPercentage(currentTemperaturesText, targetTemperaturesText);
            // getPercentage does not cap its result. For example, 210 against a target of 200
            // gives 105, clamped here to 100.
            if (temperaturePercentage > 100) {
                temperaturePercentage = 100;
            }
            mExtruderTemperature.setText(currentTemperaturesText);
            mExtruderProgressBar.setProgress(temperaturePercentage);

            int currentTemperatures = Integer.valueOf(currentTemperaturesText);
            int targetTemperatures = Integer.valueOf(targetTemperaturesText);
            // The readout turns red only at 10 or more above target. With a target of 200, 210 is
            // red and 209 is blueGrey.
            if (currentTemperatures >= (targetTemperatures + 10)) {
                mExtruderTemperature.setTextColor(Color.RED);
                mExtruderTemperatureUnit.setTextColor(Color.RED);
            } else {
                mExtruderTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
                mExtruderTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));
            }
        } catch (Exception ignore) {
            //Avoid Temperature mis-format crash
        }
    }

    /**
     * Returns 0 for empty text, "--", a zero target or text that does not parse. Otherwise it is
     * integer division, which truncates: 150 of 200 gives 75, and 199 of 200 gives 99.
     */
    private int getPercentage(String currentTemperatureText, String targetTemperatureText) {
        int maxTemperature = 0;
        try {
            if (TextUtils.isEmpty(currentTemperatureText)
                    || TextUtils.isEmpty(targetTemperatureText)
                    || currentTemperatureText.equals("--")
                    || targetTemperatureText.equals("--")) {
                return 0;
            }
            maxTemperature = Integer.valueOf(targetTemperatureText);
            if (maxTemperature == 0) {
                return 0;
            }
            return (100 * Integer.valueOf(currentTemperatureText)) / maxTemperature;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    private void showErrorExceptionDialog(final String message) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                XyzDialogBuilder builder = new XyzDialogBuilder(getContext());
                builder.buildConfirmDialog(safelyGetString(R.string.title_alert),
                        message, safelyGetString(R.string.button_ok), null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int index) {
                                // OK backs out of the screen, so any service error ends the
                                // loading flow.
                                getActivity().onBackPressed();
                            }
                        }).show();
            }
        });
    }

    /**
     * In the error layout only troubleshooting and finish are shown and retry is hidden. The user
     * can only seek help or leave through finish, which also cancels the task.
     */
    private void showErrorStatusBlock(String message) {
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
        mInformationText.setText(message);

        mGuideMessage.setVisibility(View.GONE);
    }

    @Override
    public void onReceive(QueryResult result) {
        // Null results are dropped without changing the screen.
        if (result == null) {
            return;
        }
        int state = result.getPrinterState();
        int action = result.getPrinterActionState();
        Log.i(TAG, "state:" + state + " action:" + action);

        // The extruder is updated before the state check, so the readout follows every result,
        // including those whose states the check ignores.
        refreshExtruder(result);
        doStepCheckWithState(state, action);
    }

    @Override
    public void onError(Exception exception) {
        exception.printStackTrace();
        // A null message from judgeExceptionMessage is shown as an empty string.
        showErrorExceptionDialog(judgeExceptionMessage(exception) == null ? "" : judgeExceptionMessage(exception));
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onFinish() {
    }
}
