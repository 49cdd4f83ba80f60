/*
 * Shows the printer's auto-level and buzzer switches and sends changes to them. Creating the view
 * disables the work block and starts a query. onReceive sets both switches from the result and
 * remembers those values, and onFinish stops the query and enables the block again. OK sends only
 * the settings whose switch differs from the remembered value, and Restore calls restorePrinter.
 * Both disable the block and query again, so the switches then show what the printer reports.
 */
package com.belvanex.dashboard.fragment.maintenance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnQueryListener;
import com.belvanex.service.task.SensorTask;

public class OtherFragment extends BaseMaintainFragment implements OnQueryListener {
    private static final String TAG = "OtherFragment";

    private View mView;

    private ViewGroup mWorkBlockGroup;

    private Switch mAutoLevel;
    private Switch mBuzzer;
    private View mOK;
    private View mRestore;

    /**
     * Values last reported by the printer, used to tell which switches the user changed.
     */
    private boolean mLastAutoLevel;
    private boolean mLastBuzzer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_maintain_other, container, false);

        initView();

        // Controls stay disabled until onFinish of the first query enables them.
        setViewGroupEnableControls(false, mWorkBlockGroup);

        mBelvaNex.setOnQueryListener(this);
        mBelvaNex.startQuery();

        return mView;
    }

    private void initView() {
        mWorkBlockGroup = (ViewGroup) mView.findViewById(R.id.work_block);

        mOK = mView.findViewById(R.id.button_finish);
        mRestore = mView.findViewById(R.id.restoreDefault);
        mAutoLevel = (Switch) mView.findViewById(R.id.autoLevel);
        mBuzzer = (Switch) mView.findViewById(R.id.buzzer);

        mOK.setOnClickListener(this);
        mRestore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_finish:
                setViewGroupEnableControls(false, mWorkBlockGroup);

                // null means unchanged. For example, auto-level reported on and still checked
                // gives null, while buzzer reported off and now checked gives Buzzer.ON.
                SensorTask.AutoLevel autoLevel = mLastAutoLevel != mAutoLevel.isChecked() ? mAutoLevel.isChecked() ? SensorTask.AutoLevel.ON : SensorTask.AutoLevel.OFF : null;
                SensorTask.Buzzer buzzer = mLastBuzzer != mBuzzer.isChecked() ? mBuzzer.isChecked() ? SensorTask.Buzzer.ON : SensorTask.Buzzer.OFF : null;

                mBelvaNex.setSensor(autoLevel, buzzer);
                // Queries again so that onReceive reloads the switches from the printer and
                // onFinish re-enables the controls.
                mBelvaNex.startQuery();
                break;
            case R.id.restoreDefault:
                setViewGroupEnableControls(false, mWorkBlockGroup);

                mBelvaNex.restorePrinter();
                mBelvaNex.startQuery();
                break;
        }
    }

    /**
     * Recurses through nested groups. Every view gets the enabled flag, but only leaf views are
     * dimmed to half alpha, so a group's own alpha never changes and children are not dimmed
     * twice.
     */
    private void setViewGroupEnableControls(boolean isEnable, ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(isEnable);
            if (child instanceof ViewGroup) {
                setViewGroupEnableControls(isEnable, (ViewGroup) child);
            } else {
                float alpha = isEnable ? 1f : 0.5f;
                child.setAlpha(alpha);
            }
        }
    }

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
                                // OK only goes back; this fragment never disables back pressing.
                                getActivity().onBackPressed();
                            }
                        }).show();
            }
        });
    }

    @Override
    public void onReceive(final QueryResult queryResult) {
        if (queryResult != null) {
            // Any auto status other than "a+" counts as off. The remembered value is updated with
            // the switch, so a later OK sends nothing until the user flips it.
            if (queryResult.getOptionAutoStatus().equals("a+")) {
                mLastAutoLevel = true;
                mAutoLevel.setChecked(true);
            } else {
                mLastAutoLevel = false;
                mAutoLevel.setChecked(false);
            }

            // Likewise, only "on" counts as buzzer on.
            if (queryResult.getSensorState().buzzer.equals("on")) {
                mLastBuzzer = true;
                mBuzzer.setChecked(true);
            } else {
                mLastBuzzer = false;
                mBuzzer.setChecked(false);
            }
        }
    }

    @Override
    public void onError(final Exception e) {
        e.printStackTrace();

        String exceptionMessage = judgeExceptionMessage(e);
        showErrorExceptionDialog(exceptionMessage != null ? exceptionMessage : "");
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onFinish() {
        // Ends the query started by onCreateView or a click and hands the controls back to the
        // user.
        mBelvaNex.stopQuery();
        setViewGroupEnableControls(true, mWorkBlockGroup);
    }
}
