/*
 * Shows live progress of the current print job and lets the user pause, resume or stop it. Each
 * QueryResult arriving through onReceive picks one of three button states, posted as a message to
 * mHandler. It then fills the remaining-time, total-time and percent fields and is saved through
 * PrinterController. Pause, resume and stop each ask for confirmation and send the command through
 * the shared BelvaNex instance. They then disable both buttons until the next result sets them
 * again. The isPause flag, set from each result, decides which command the pause button sends.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.ExtruderInfo;

import java.util.Calendar;

public class PrinterDashboardFragment extends BaseQueryFragment {

    /**
     * Message codes for mHandler: INIT disables both buttons, PAUSE enables them with a resume
     * label, and IN_PROGRESS enables them with a pause label.
     */
    private static final int PRINTING_INIT = 1;
    private static final int PRINTING_PAUSE = 2;
    private static final int PRINTING_IN_PROGRESS = 3;
    private View mView;

    private ProgressDialog mProgressDialog;
    /**
     * Written only in onReceive from the printer state; read by the pause button to choose between
     * resuming and pausing.
     */
    private boolean isPause = false;
    private ProgressBar mprogressbar;
    private TextView mTotalTime;
    private TextView mFinishTime;
    private TextView mFinishTimeTitle;
    private TextView mTextBar;
    private Button mBtnStop;
    private Button mBtnPause;

    private BelvaNex mBelvaNex;

    @SuppressLint("Range")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_printer_dashboard, container, false);
        // Fetched from the PrinterController singleton each time the view is created; all three
        // button handlers send their commands through it.
        mBelvaNex = PrinterController.getInstance().getBelvaNex();

        mBtnStop = (Button) mView.findViewById(R.id.btn_dahboard_stop);
        mBtnPause = (Button) mView.findViewById(R.id.btn_dahboard_pause);
        mBtnStop.setTextColor(getResources().getColor(R.color.pink_red));
        mBtnPause.setTextColor(getResources().getColor(R.color.pink_blue));
        // Both buttons start disabled until a result reports state 9505 or 9601.
        mBtnStop.setEnabled(false);
        mBtnPause.setEnabled(false);

        mBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new XyzDialogBuilder(getContext()).buildConfirmDialog(
                        safelyGetString(R.string.title_alert),
                        safelyGetString(R.string.stop_printing_description),
                        safelyGetString(R.string.button_continue),
                        safelyGetString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The indeterminate progress dialog is shown only if one has been
                                // assigned; the command is sent either way.
                                if(mProgressDialog!= null) {
                                    mProgressDialog.setIndeterminate(true);
                                    mProgressDialog.show();
                                }
                                mBelvaNex.stopPrintV3();
                                // Disabling both buttons right after the command blocks repeat
                                // taps; the next onReceive re-enables them from the printer state.
                                mHandler.sendEmptyMessage(PRINTING_INIT);
                            }
                        }
                ).show();
            }
        });

        mBtnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag reflects the last result, so the same button sends resume while paused
                // and pause otherwise, each behind its own confirmation.
                if(isPause){
                    new XyzDialogBuilder(getContext()).buildConfirmDialog(
                            safelyGetString(R.string.title_alert),
                            safelyGetString(R.string.resume_printing_description),
                            safelyGetString(R.string.button_continue),
                            safelyGetString(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(mProgressDialog!= null) {
                                        mProgressDialog.setIndeterminate(true);
                                        mProgressDialog.show();
                                    }
                                    mBelvaNex.resumePrintV3();
                                    mHandler.sendEmptyMessage(PRINTING_INIT);
                                }
                            }
                    ).show();
                }else {
                    new XyzDialogBuilder(getContext()).buildConfirmDialog(
                            safelyGetString(R.string.title_alert),
                            safelyGetString(R.string.pause_printing_description),
                            safelyGetString(R.string.button_continue),
                            safelyGetString(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mProgressDialog != null) {
                                        mProgressDialog.setIndeterminate(true);
                                        mProgressDialog.show();
                                    }
                                    mBelvaNex.pausePrintV3();
                                    mHandler.sendEmptyMessage(PRINTING_INIT);
                                }
                            }
                    ).show();
                }
            }
        });

        mTotalTime = (TextView) mView.findViewById(R.id.text_total_time);
        mFinishTime = (TextView) mView.findViewById(R.id.text_total_finish_time);
        mprogressbar = (ProgressBar) mView.findViewById(R.id.bg_progress_bar);
        mFinishTimeTitle = (TextView) mView.findViewById(R.id.text_title_finish_time);
        mTextBar = (TextView) mView.findViewById(R.id.text_percent);
        return mView;

    }

    @Override
    public void onReceive(QueryResult result) {
        String timeText = "--h:--m";

        Log.d("PrinterDashboard", "status: "+result.getPrinterState());
        // State codes are compared as raw numbers: 9505 leads to the in-progress button state,
        // 9601 to paused, and any other value disables both buttons.
        if(result.getPrinterState() == 9505) {
            isPause = false;
            // The string ExtruderInfo.getNozzleDiameter returns for this location and product type
            // is checked for "Laser Engraver"; on a match the buttons stay disabled even in state
            // 9505.
            String WhichPrinter = ExtruderInfo.getNozzleDiameter(result.getDistributedLocation(),result.getProductType(),0);
            if(WhichPrinter.equals("Laser Engraver")){
                mHandler.sendEmptyMessage(PRINTING_INIT);
            }else {
                mHandler.sendEmptyMessage(PRINTING_IN_PROGRESS);
            }
        }else if(result.getPrinterState() == 9601){
            isPause = true;
            mHandler.sendEmptyMessage(PRINTING_PAUSE);
        }else {
            isPause = false;
            mHandler.sendEmptyMessage(PRINTING_INIT);
        }

        if(result != null){
            PrinterController.saveQueryResult(result);
        }

        try {
            // The estimate is in minutes, as the Calendar.MINUTE addition below shows; 0 or
            // anything above 100000 is treated as unknown and shown as "--h:--m".
            if(result.getTaskEstimatedTime() > 100000 || result.getTaskEstimatedTime() == 0){
                timeText = "--h:--m";
            }else {
                // Hours and minutes come from integer division and remainder, without zero
                // padding: 150 gives "2h:30m" and 65 gives "1h:5m".
                timeText = result.getTaskEstimatedTime() / 60 + "h:" + result.getTaskEstimatedTime() % 60 + "m";
                // Integer division makes this true from 1500 minutes on (1499 / 60 is 24). The
                // field then shows a finish clock time, the current time plus the estimate,
                // instead of a countdown.
                if (result.getTaskEstimatedTime() / 60 > 24) {
                    mFinishTimeTitle.setText(getString(R.string.finish_time));
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MINUTE, result.getTaskEstimatedTime());
                    // Calendar.MONTH is zero-based, hence the +1; the hour and minute parts are
                    // not zero padded either.
                    timeText = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "\n "
                            + calendar.get(Calendar.HOUR_OF_DAY) + "h:" + calendar.get(Calendar.MINUTE) + "m";
                }else {
                    mFinishTimeTitle.setText(getString(R.string.time_left));
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
            timeText = "--h:--m";
        }
        mFinishTime.setText(timeText);

        try {
            if(result.getTaskEstimatedTime() > 100000 || result.getTaskEstimatedTime() == 0){
                timeText = "--h:--m";
            }else {
                // Total time is elapsed plus estimated minutes in the same format: 90 elapsed and
                // 150 estimated give "4h:0m". Long jobs never switch to a date here, and the
                // unknown check looks only at the estimate.
                timeText = (result.getTaskElapsedTime() + result.getTaskEstimatedTime())/60 + "h:" + (result.getTaskElapsedTime() + result.getTaskEstimatedTime())%60 + "m";
            }
        }catch (NullPointerException e){
            e.printStackTrace();
            timeText = "--h:--m";
        }
        mTotalTime.setText(timeText);


        try {
            // The same percentage goes to the label and the bar, and ProgressBar clamps it to its
            // range. Any exception resets them to "--" and 0.
            int progress = result.getTaskPercentage();
            mTextBar.setText(String.valueOf(progress));
            mprogressbar.setProgress(progress);
        }catch (Exception e){
            mTextBar.setText("--");
            mprogressbar.setProgress(0);
        }

        // In state 9511 the percent and time fields are overwritten with dashes after all the
        // values above were set, so this override always wins.
        if(result.getPrinterState() == 9511) {
            mFinishTimeTitle.setText(getString(R.string.finish_time));
            mTextBar.setText("--");
            mFinishTime.setText("-- --");
            mTotalTime.setText("-- --");
        }
    }

    @Override
    public void onError(Exception e) {
        // A query error disables both buttons and resets the title. The time and percent fields
        // keep their last values.
        mHandler.sendEmptyMessage(PRINTING_INIT);
        mFinishTimeTitle.setText(getString(R.string.finish_time));
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * button updates below run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PRINTING_INIT:
                    // The idle state keeps the pause label but switches both buttons to the pale
                    // pink colors while disabled.
                    mBtnPause.setText(R.string.button_paused);
                    mBtnStop.setTextColor(getResources().getColor(R.color.pink_red));
                    mBtnPause.setTextColor(getResources().getColor(R.color.pink_blue));
                    mBtnPause.setEnabled(false);
                    mBtnStop.setEnabled(false);
                    break;
                case PRINTING_PAUSE:
                    mBtnPause.setEnabled(true);
                    mBtnStop.setEnabled(true);
                    // When paused, the pause button is relabeled to resume, and both buttons use
                    // the active colors that the in-progress state also uses.
                    mBtnPause.setText(R.string.button_resume);
                    mBtnStop.setTextColor(getResources().getColor(R.color.button_red));
                    mBtnPause.setTextColor(getResources().getColor(R.color.button_blue));
                    break;
                case PRINTING_IN_PROGRESS:
                    mBtnPause.setEnabled(true);
                    mBtnStop.setEnabled(true);
                    mBtnPause.setText(R.string.button_paused);
                    mBtnStop.setTextColor(getResources().getColor(R.color.button_red));
                    mBtnPause.setTextColor(getResources().getColor(R.color.button_blue));
                    break;
            }
        }
    };
}
