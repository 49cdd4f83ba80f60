/*
 * Runs a two-step filament unload screen: Start asks the printer service to unload, and this
 * fragment, as the query listener, then receives repeated QueryResults. Each result first updates
 * the extruder temperature readout, then maps printer state and action state to a step: -1 is the
 * intro, 0 is heating, 1 is pulling the filament with Cancel, Retry and Finish, and an unknown
 * action shows an error block. All per-step visibility is set in refreshStepViews, which also
 * keeps mLastTimeStep so the step indicator is redrawn only when the step changes. Service errors
 * open a dialog whose OK button leaves the screen through a back press.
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

public class UnloadFilamentFragment extends BaseMaintainFragment implements OnQueryListener{

    private static final String TAG = UnloadFilamentFragment.class.getSimpleName();

    private View mView;
    private View mStartBlock, mExtruderBlock, mInformationBlock;
    private View mStart,  mCancel, mNext, mRetry, mFinish;
    private ImageView mImageView, mInformationIcon;
    private TextView mStartText, mInformationText, mGuideMessage;
    private TextView mButtonsBarText;
    private View mTroubleshooting;
    private ProgressBar mExtruderProgressBar;
    private TextView mExtruderTemperature, mExtruderTemperatureUnit;
    private RecyclerView mRecyclerViewSteps;

    /**
     * Number of entries in the step indicator, matching steps 0 and 1 in refreshStepViews.
     */
    private final int UNLOAD_STEPS_COUNT = 2;
    private StepAdapter mStepAdapter;
    /**
     * Last step drawn on the indicator. It starts at -1, the same value onCreateView passes first,
     * so the indicator is not redrawn on that first call.
     */
    private int mLastTimeStep = -1;

    public UnloadFilamentFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_maintain_common, container, false);
        initView();

        // The adapter is built before initStepsView assigns mRecyclerViewSteps. That field is only
        // set there, so refreshStepViews, which always touches it, must not run before
        // initStepsView.
        mStepAdapter = new StepAdapter(getInitStepStates(UNLOAD_STEPS_COUNT));
        initStepsView(mStepAdapter);
        refreshStepViews(-1);

        return mView;
    }

    private void initView() {
        mStartBlock = mView.findViewById(R.id.start_block);
        mStart      = mView.findViewById(R.id.button_start);
        mStartText  = mView.findViewById(R.id.text_start);
        mStartText.setText(safelyGetString(R.string.button_start_desc_heat_up));

        mImageView              = mView.findViewById(R.id.image_view);
        mExtruderBlock          = mView.findViewById(R.id.extruder_block);
        mExtruderProgressBar    = mView.findViewById(R.id.extruder_progressBar);
        mExtruderTemperature    = mView.findViewById(R.id.extruder_temperatures);
        mExtruderTemperatureUnit= mView.findViewById(R.id.extruder_temperature_unit);

        mInformationBlock       = mView.findViewById(R.id.informationBlock);
        mInformationIcon        = mView.findViewById(R.id.information_icon);
        mInformationText        = mView.findViewById(R.id.information_text);
        mGuideMessage           = mView.findViewById(R.id.text_guide_message);
        mButtonsBarText         = mView.findViewById(R.id.text_buttons_bar);

        mTroubleshooting        = mView.findViewById(R.id.button_troubleshooting);
        mCancel                 = mView.findViewById(R.id.button_cancel);
        mNext                   = mView.findViewById(R.id.button_next);
        mRetry                  = mView.findViewById(R.id.button_retry);
        mFinish                 = mView.findViewById(R.id.button_finish);
        mStart.setOnClickListener(this);
        mTroubleshooting.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mRetry.setOnClickListener(this);
        mFinish.setOnClickListener(this);
    }

    private void initStepsView(StepAdapter stepAdapter) {
        mRecyclerViewSteps = mView.findViewById(R.id.recyclerView_steps);
        mRecyclerViewSteps.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewSteps.setHasFixedSize(true);
        mRecyclerViewSteps.setAdapter(stepAdapter);
    }

    /**
     * Puts the temperature readout back to the placeholder before a retry, so old values stay
     * hidden until the next result. "--" is also the text getPercentage treats as no value.
     */
    private void resetView() {
        mExtruderProgressBar.setProgress(0);
        mExtruderTemperature.setText("--");
        mExtruderTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
        mExtruderTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_start) {
            // Moves to the heating step at once instead of waiting for the first query result, and
            // turns off back press on the hosting MaintenanceActivity while the unload runs.
            mBelvaNex.unloadFilament(this);
            refreshStepViews(0);
            if (getActivity() instanceof MaintenanceActivity) {
                MaintenanceActivity act = (MaintenanceActivity) getActivity();
                act.setEnableBackPressed(false);
            }
        }

        else if (id == R.id.button_retry) {
            // Restarts the unload with this fragment as the listener again, clears the old readout
            // and goes back to the heating step.
            mBelvaNex.unloadFilament(this);
            resetView();
            refreshStepViews(0);
        }

        else if (id == R.id.button_cancel) {
            // Cancel and Finish both stop the running task before leaving, so the service's task
            // ends before the screen closes.
            mBelvaNex.cancelCurrentExecuteTask();
            getActivity().onBackPressed();
        }

        else if (id == R.id.button_finish) {
            mBelvaNex.cancelCurrentExecuteTask();
            getActivity().onBackPressed();
        }

        else if (id == R.id.button_troubleshooting) {
            // Opens the troubleshooting URL from resources in a viewer. Any failure to start it,
            // such as no app handling the intent, is caught and only logged, and the screen stays
            // as it is.
            String url = getString(R.string.url_troubleshooting);
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only printer state 9531 moves between steps. State 9511 only turns Retry on, and any other
     * printer state changes nothing. For example, state 9531 with action 22 goes to step 1, while
     * action 24 or any value outside 20 to 26 falls to the error block. Retry stays disabled for
     * as long as 9531 is reported.
     */
    private void doStepCheckWithState(int printerState, int printerActionState) {
        switch (printerState) {
            case 9531:
                mRetry.setEnabled(false);
                switch (printerActionState) {
                    case 20:
                    case 21:
                        refreshStepViews(0);
                        break;

                    case 22:
                    case 23:
                        refreshStepViews(1);
                        break;

                    // these action states keep the current step
                    case 25:
                    case 26:
                        break;

                    default:
                        // The error block does not change mLastTimeStep. A later result with a
                        // known action state calls refreshStepViews, which sets every view's
                        // visibility again and so draws that step over the error block.
                        showErrorStatusBlock(safelyGetString(R.string.unload_filament_fail));
                        break;
                }
                break;

            case 9511:
                mRetry.setEnabled(true);
                break;
        }
    }

    /**
     * Visibility is set again on every call, even when the step is unchanged, because this runs
     * for each query result. Only the indicator redraw depends on a step change.
     */
    private void refreshStepViews(int currentTimeStep) {
        // only if step changed, refresh steps view
        if (this.mLastTimeStep != currentTimeStep) {
            refreshStepIndicator(mRecyclerViewSteps, currentTimeStep);
            this.mLastTimeStep = currentTimeStep;
        }

        switch(currentTimeStep) {
            case -1: {
                mStartBlock.setVisibility(View.VISIBLE);
                mTroubleshooting.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                mNext.setVisibility(View.GONE);
                mRetry.setVisibility(View.GONE);
                mFinish.setVisibility(View.GONE);
                mButtonsBarText.setVisibility(View.GONE);

                // INVISIBLE rather than GONE keeps the indicator's space in the layout, so the
                // page does not shift when it appears at step 0.
                mRecyclerViewSteps.setVisibility(View.INVISIBLE);
                mImageView.setVisibility(View.GONE);
                mExtruderBlock.setVisibility(View.GONE);
                mInformationBlock.setVisibility(View.GONE);
                mGuideMessage.setVisibility(View.VISIBLE);

                mGuideMessage.setText(safelyGetString(R.string.unload_filament_desc_start));
            }
            break;

            case 0: {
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
            }
            break;

            // Step 1 shows Cancel, Retry and Finish together. Whether Retry is enabled is decided
            // separately in doStepCheckWithState by the printer state.
            case 1:
                mStartBlock.setVisibility(View.GONE);
                mTroubleshooting.setVisibility(View.GONE);
                mCancel.setVisibility(View.VISIBLE);
                mNext.setVisibility(View.GONE);
                mRetry.setVisibility(View.VISIBLE);
                mFinish.setVisibility(View.VISIBLE);
                mRecyclerViewSteps.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.maintain_unload_filament);
                mExtruderBlock.setVisibility(View.GONE);
                mInformationBlock.setVisibility(View.GONE);
                mGuideMessage.setVisibility(View.VISIBLE);

                mGuideMessage.setText(safelyGetString(R.string.unload_filament_desc_finish));
                break;
        }
    }

    /**
     * Uses the first extruder's current temperature and the target that ExtruderInfo gives for the
     * first cartridge. For example, 180 against a target of 200 gives 90 percent in grey, while
     * 210 or more against 200 turns red. Any exception, such as an empty array or a non-numeric
     * "--" reaching Integer.valueOf, ends the method and leaves the views as they were.
     */
    private void refreshExtruder(QueryResult queryResult) {
        try {
            String[] extruderTemperatures = queryResult.getExtruderTemperatures();
            String currentTemperature = extruderTemperatures[0];

            String[] cartridges = queryResult.getCartridges();
            String targetTemperature = ExtruderInfo.getExtruderTargetTemperature(cartridges[0]);

            int percentage = getPercentage(currentTemperature, targetTemperature);
            // Caps the bar at 100 when the current temperature is above the target.
            percentage = percentage > 100? 100: percentage;

            mExtruderTemperature.setText(currentTemperature);
            mExtruderProgressBar.setProgress(percentage);

            if (Integer.valueOf(currentTemperature) >= (Integer.valueOf(targetTemperature) + 10)) {
                mExtruderTemperature.setTextColor(Color.RED);
                mExtruderTemperatureUnit.setTextColor(Color.RED);
            }
            else {
                mExtruderTemperature.setTextColor(getResources().getColor(R.color.blueGrey));
                mExtruderTemperatureUnit.setTextColor(getResources().getColor(R.color.blueGrey));
            }
        }
        catch(Exception e) {
            return;
        }
    }

    /**
     * Returns whole percent by integer division, for example 95 and 210 give 9500 / 210 = 45.
     * Empty or "--" input, a zero target or a parse failure all give 0.
     */
    private int getPercentage(String value, String target) {
        try {
            if (TextUtils.isEmpty(value)||TextUtils.isEmpty(target)||value.equals("--")||target.equals("--")) {
                return 0;
            }
            int t = Integer.valueOf(target);
            if (t == 0) return 0;
            return (Integer.valueOf(value) * 100) / t;
        }
        catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Built inside safelyUpdateLayout. The dialog has only an OK button, whose click leaves the
     * screen by back press, and the button passed as null does not appear.
     */
    private void showErrorExceptionDialog(String message) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                new XyzDialogBuilder(getContext())
                        .buildConfirmDialog(
                                safelyGetString(R.string.title_alert),
                                message,
                                safelyGetString(R.string.button_ok),
                                null,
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
     * Leaves only Finish and Troubleshooting as actions and keeps the step indicator visible, with
     * the message in the light red information block.
     */
    private void showErrorStatusBlock(String text) {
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
        mInformationText.setText(text);
        mGuideMessage.setVisibility(View.GONE);
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onReceive(QueryResult queryResult) {
        // A null result is ignored. The temperature is refreshed before the step check, so the
        // readout is updated even when the step check shows the error block.
        if (queryResult != null) {
            int printerState = queryResult.getPrinterState();
            int printerActionState = queryResult.getPrinterActionState();

            Log.i(TAG,"state:" + printerState + " action:" + printerActionState);

            refreshExtruder(queryResult);
            doStepCheckWithState(printerState, printerActionState);
        }
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        // A null message from judgeExceptionMessage becomes an empty dialog message.
        String message = judgeExceptionMessage(e) != null ? judgeExceptionMessage(e) : "";
        showErrorExceptionDialog(message);
    }

    @Override
    public void onFinish() {

    }
}
