/*
 * Lets the user adjust the printer's Z offset. Start homes the printer and then reads the current
 * offset into the "before" label, and each up or down step puts the printer's reply into the
 * "after" label. Reset writes the before value back and homes again, Cancel writes it back and
 * leaves, and Accept leaves with the current offset. The fragment itself is the String listener
 * for getZOffset, zOffsetUp and zOffsetDown, so the isBeforeValue flag, set before each request,
 * decides which label a reply fills. Work-block controls stay disabled while a request is running
 * and are enabled again in onFinish.
 */
package com.belvanex.dashboard.fragment.maintenance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.dashboard.MaintenanceActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnReceiveListener;

public class ZOffsetFragment extends BaseMaintainFragment implements OnReceiveListener<String> {

    private static final String TAG = ZOffsetFragment.class.getSimpleName();

    private View mView, mStart, mStartBackground, mReset, mCancel, mAccept, mUp, mDown;
    private TextView mTextBeforeValue, mTextAfterValue;
    private ViewGroup mWorkBlockGroup;

    /**
     * True only after the Start homing finishes and before that getZOffset request, and set false
     * by up and down. Reset leaves it as it is.
     */
    private boolean isBeforeValue = false;

    public ZOffsetFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_maintain_zoffset, container, false);
        initView();
        resetView();
        return mView;
    }

    private void initView() {
        mWorkBlockGroup     = mView.findViewById(R.id.work_block);
        mStart              = mView.findViewById(R.id.button_start);
        mStartBackground    = mView.findViewById(R.id.button_start_bg);
        mReset              = mView.findViewById(R.id.button_reset);
        mCancel             = mView.findViewById(R.id.button_cancel);
        mAccept             = mView.findViewById(R.id.button_accept);
        mUp                 = mView.findViewById(R.id.button_up);
        mDown               = mView.findViewById(R.id.button_down);
        mTextBeforeValue    = mView.findViewById(R.id.before_value);
        mTextAfterValue      = mView.findViewById(R.id.after_value);

        mStart.setOnClickListener(this);
        mReset.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mAccept.setOnClickListener(this);
        mUp.setOnClickListener(this);
        mDown.setOnClickListener(this);
    }

    /**
     * The work block stays disabled until Start's homing and read finish, and both labels show
     * zero before anything is read.
     */
    private void resetView() {
        setViewGroupEnableControls(false, mWorkBlockGroup);

        mStart.setVisibility(View.VISIBLE);
        mStart.setAlpha(1f);
        mStart.setEnabled(true);
        mTextAfterValue.setText("0.00mm");
        mTextBeforeValue.setText("0.00mm");
        mStartBackground.setBackgroundResource(R.drawable.btn_start_bg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_start) {
            // home the printer, then read the current Z-offset as the before value
            mStart.setVisibility(View.INVISIBLE);
            mStartBackground.setBackgroundResource(R.drawable.btn_home_bg);

            // Keeps the fragment reachable inside the anonymous home listener, which passes it as
            // the String listener for the read.
            final OnReceiveListener<String> getValueListener = this;

            mBelvaNex.home(new OnReceiveListener<QueryResult>() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onReceive(QueryResult queryResult) {

                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    String message = judgeExceptionMessage(e) != null ? judgeExceptionMessage(e) : "";
                    showErrorExceptionDialog(message);
                }

                @Override
                public void onFinish() {
                    // Set before the read so its reply goes to the before label. The fragment's
                    // onFinish for that read then enables the work block.
                    isBeforeValue = true;
                    mBelvaNex.getZOffset(getValueListener);
                }
            });

            if (getActivity() instanceof MaintenanceActivity) {
                MaintenanceActivity act = (MaintenanceActivity) getActivity();
                act.setEnableBackPressed(false);
            }
        }

        else if (id == R.id.button_cancel) {
            setViewGroupEnableControls(false, mWorkBlockGroup);
            // Turns a label such as "1.25mm" into "1.25" and then 125, because setZOffset takes
            // hundredths of a millimetre. This relies on the before label holding a number
            // followed by "mm".
            String strBefore = mTextBeforeValue.getText().toString().replace("mm","").trim();
            int resetValue = Math.round(Float.parseFloat(strBefore)*100f);
            Log.d(TAG, "CANCEL ==> reset value: " + resetValue);
            // No listener is passed, so the result is not observed, and the screen closes right
            // away.
            mBelvaNex.setZOffset(null, resetValue);
            getActivity().onBackPressed();
        }

        else if (id == R.id.button_reset) {
            setViewGroupEnableControls(false, mWorkBlockGroup);
            // restore the before value, then home
            String strBefore = mTextBeforeValue.getText().toString().replace("mm","").trim();
            int resetValue = Math.round(Float.parseFloat(strBefore)*100f);
            Log.d(TAG, "RESET ==> reset value: " + resetValue);
            // This listener repeats the fragment's own onReceive, so the label a reply goes to
            // still depends on the current isBeforeValue.
            mBelvaNex.setZOffset(new OnReceiveListener<String>() {
                @Override
                public void onReceive(String s) {
                    if (s != null) {
                        Log.i(TAG,"value: " + s + "mm");
                        if (isBeforeValue) {
                            mTextBeforeValue.setText(s + "mm");
                        }
                        else {
                            mTextAfterValue.setText(s + " mm");
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    String message = judgeExceptionMessage(e) != null ? judgeExceptionMessage(e) : "";
                    showErrorExceptionDialog(message);
                }

                @Override
                public void onBegin() {

                }

                @Override
                public void onFinish() {

                }
            }, resetValue);
            // Homing is sent right after setZOffset without waiting for it. The controls come back
            // only when this homing finishes.
            mBelvaNex.home(new OnReceiveListener<QueryResult>() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onReceive(QueryResult queryResult) {

                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    String message = judgeExceptionMessage(e) != null ? judgeExceptionMessage(e) : "";
                    showErrorExceptionDialog(message);
                }

                @Override
                public void onFinish() {
                    setViewGroupEnableControls(true,mWorkBlockGroup);
                }
            });

        }

        else if (id == R.id.button_accept) {
            getActivity().onBackPressed();
        }

        else if (id == R.id.button_up) {
            // Disabled until the fragment's onFinish. The flag is cleared so the reply fills the
            // after label.
            setViewGroupEnableControls(false, mWorkBlockGroup);
            isBeforeValue = false;
            mBelvaNex.zOffsetUp(this);
        }

        else if (id == R.id.button_down) {
            setViewGroupEnableControls(false, mWorkBlockGroup);
            isBeforeValue = false;
            mBelvaNex.zOffsetDown(this);
        }
    }

    /**
     * Walks the whole tree, setting enabled on every descendant but dimming only leaf views, to
     * half opacity when disabled, so nested layouts keep full opacity.
     */
    private void setViewGroupEnableControls(boolean enabled, ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setViewGroupEnableControls(enabled, (ViewGroup) child);
            }
            else {
                child.setAlpha(enabled ? 1f:0.5f);
            }
        }
    }

    /**
     * The OK button leaves the screen by back press, so any failed printer request ends the Z
     * offset screen.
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

    @Override
    public void onReceive(String s) {
        if (s != null) {
            Log.i(TAG,"value: " + s + "mm");
            if (isBeforeValue) {
                mTextBeforeValue.setText(s + "mm");
            }
            else {
                mTextAfterValue.setText(s + " mm");
            }
        }
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        String message = judgeExceptionMessage(e) != null ? judgeExceptionMessage(e) : "";
        showErrorExceptionDialog(message);
    }

    /**
     * Runs after each getZOffset, zOffsetUp or zOffsetDown request this fragment listens to, and
     * enables the controls disabled before the request.
     */
    @Override
    public void onFinish() {
        setViewGroupEnableControls(true,mWorkBlockGroup);
    }
}
