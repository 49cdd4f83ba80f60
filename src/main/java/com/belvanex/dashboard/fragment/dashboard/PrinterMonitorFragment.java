/*
 * Drives a printer monitor screen from periodic query results. onResume starts polling through
 * mBelvaNex and onPause stops it. Each QueryResult arriving in onReceive hides the busy spinner
 * and restores normal colours, then judgeQueryResult updates the status text, progress, button
 * states and error indicators. The status text also works as shared state: printButtonControl
 * decides which buttons are live by comparing it with localized strings. Stop, pause and resume
 * each ask for confirmation before sending a command, then show the spinner and disable the
 * pressed button until the next result re-enables it. onError rebuilds the view and shows it
 * greyed out as offline.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.dashboard.fragment.dashboard.monitorViewPager.ElapsedTimeBlock;
import com.belvanex.dashboard.fragment.dashboard.monitorViewPager.EstimatedTimeBlock;
import com.belvanex.dashboard.fragment.dashboard.monitorViewPager.ProgressBlock;
import com.belvanex.dashboard.fragment.dialog.ErrorMessageDialog;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.dashboard.state.StateConverter;
import com.belvanex.dashboard.view.CirclePageIndicator;
import com.belvanex.service.exector.result.QueryResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PrinterMonitorFragment extends BaseQueryFragment {

    private View mView;
    private TextView mStatusText;
    private ImageView mStopButton;
    private ImageView mResumePauseButton;
    private ProgressBar mPrintProgressBar;
    private ProgressBar mRunProgressBar;
    private TextView mErrorCount;
    private ViewPager mViewPager;
    private ViewGroup mProgressBlock;

    private BelvaNex mBelvaNex;
    private View mStatusBlock;
    private View mStatusBgStroke;
    private View mStatusCircle;
    private ViewGroup mErrorBlock;
    /**
     * Kept after the dialog is built so a later query can see that a critical dialog is still on
     * screen and not stack a second one.
     */
    private AlertDialog mCriticalDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_printer_monitor, container, false);
        // Fetched once when the view is created; onResume and onPause use this same instance to
        // start and stop polling.
        mBelvaNex = getPrinterController().getBelvaNex();
        resetView();
        return mView;
    }

    @Override
    public void onReceive(QueryResult query) {
        // Order matters here. Colours are reset to normal first so that showErrorMessage, run
        // later inside judgeQueryResult, can grey them again for the codes that need it. Without
        // the reset, the grey look would stay after those errors clear.
        cancelOuterProgress();
        enableGrayStateView(false);
        judgeQueryResult(query);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Polling starts only when PrinterController reports a printer; otherwise the screen
            // keeps its offline reset state. Any exception is logged so that a failed start does
            // not break the resume.
            if (PrinterController.getXyzPrinter() != null) {
                mBelvaNex.startQuery();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // stopQuery is called whether or not polling was started in onResume; an exception it
            // throws is logged and ignored.
            mBelvaNex.stopQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the screen to its idle, offline state. initView must run first because the later
     * steps use the fields it assigns. It is called on view creation and again from onError.
     */
    public void resetView() {

        initView();
        setStopButton();
        initStatusViewPager();
        enableGrayStateView(false);

    }

    private void initStatusViewPager() {

        // Pages appear in this order in the pager: progress, elapsed time, estimated time.
        List<Fragment> fList = new ArrayList<>();

        fList.add(new ProgressBlock());
        fList.add(new ElapsedTimeBlock());
        fList.add(new EstimatedTimeBlock());

        mViewPager.setAdapter(new XyzFragmentPagerAdapter(getFragmentManager(), fList));
        // With three pages, a limit of 2 on each side keeps every page alive, so swiping never
        // rebuilds a block.
        mViewPager.setOffscreenPageLimit(2);
        final CirclePageIndicator indicator =
                (CirclePageIndicator) mView.findViewById(R.id.status_indicator);

        indicator.setViewPager(mViewPager);


    }

    private void initView() {

        mStatusText = (TextView) mView.findViewById(R.id.status_text);
        mErrorCount = (TextView) mView.findViewById(R.id.errorCount);

        mViewPager = (ViewPager) mView.findViewById(R.id.status_view_pager);
        mProgressBlock = (ViewGroup) mView.findViewById(R.id.progressBlock);
        mErrorBlock = (ViewGroup) mView.findViewById(R.id.errorMessageBlock);

        mStopButton = (ImageView) mView.findViewById(R.id.stop);
        mResumePauseButton = (ImageView) mView.findViewById(R.id.resume_pause);
        mPrintProgressBar = (ProgressBar) mView.findViewById(R.id.printProgressBar);
        mRunProgressBar = (ProgressBar) mView.findViewById(R.id.runProgressBar);

        mStatusBlock = mView.findViewById(R.id.status_block);
        mStatusBgStroke = mView.findViewById(R.id.bg_stroke);
        mStatusCircle = mView.findViewById(R.id.status_circle);

        // Both action buttons start disabled and faded; only a query result with a matching
        // printing status enables them.
        enableButtonEffect(mStopButton, false);
        enableButtonEffect(mResumePauseButton, false);
        setViewGroupEnableControls(false, mErrorBlock);

        mErrorCount.setVisibility(View.GONE);

        // The idle layout has zero progress and shows the status text in place of the progress
        // block, reading offline until the first result.
        mPrintProgressBar.setProgress(0);
        mStatusText.setVisibility(View.VISIBLE);
        mProgressBlock.setVisibility(View.INVISIBLE);
        setPrinterStatus(safelyGetString(R.string.offline));

        // The spinner stays visible until onReceive or onError hides it.
        animateOuterProgress();
    }

    /**
     * Works only after setPrinterStatus has run, because it reads the status text. Paused enables
     * both buttons and makes the left one resume. Printing enables both and makes it pause.
     * Heating allows only stop. Any other status disables both.
     */
    private void printButtonControl() {

        if (mStatusText.getText().equals(getString(R.string.printing_task_paused))) {
            enableButtonEffect(mResumePauseButton, true);
            enableButtonEffect(mStopButton, true);
            setToResumeButton();
        } else if (mStatusText.getText().equals(getString(R.string.printing))) {
            enableButtonEffect(mResumePauseButton, true);
            enableButtonEffect(mStopButton, true);
            setToPauseButton();
        } else if (mStatusText.getText().equals(getString(R.string.printing_heating))) {
            enableButtonEffect(mResumePauseButton, false);
            enableButtonEffect(mStopButton, true);
        } else {
            enableButtonEffect(mResumePauseButton, false);
            enableButtonEffect(mStopButton, false);
        }

    }

    /**
     * An enabled view is fully opaque and a disabled one is drawn at 30% opacity, so the state is
     * visible as well as enforced.
     */
    private void enableButtonEffect(View view, boolean enable) {
        view.setEnabled(enable);
        if (enable) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.3f);
        }
    }

    /**
     * First disables the error block and hides the count, so both clear when no qualifying code
     * remains. Codes are then split into a high group and a medium/low group, and listed codes
     * grey the status view. At most one critical dialog is shown, and the block is turned on with
     * a count and a tap handler.
     */
    private void showErrorMessage(HashSet<Integer> code) {

        setViewGroupEnableControls(false, mErrorBlock);
        mErrorCount.setVisibility(View.GONE);
        final HashSet<Integer> highErrorCode = new HashSet<>();
        final HashSet<Integer> mediumLowerErrorCode = new HashSet<>();

        // A null set throws NullPointerException here, which judgeQueryResult catches and logs.
        for (int errorCode : code) {

            switch (errorCode) {
                case 3:
                case 514:
                case 525:
                    highErrorCode.add(errorCode);
                    break;
                // these errors also gray out the status view
                case 258:
                case 260:
                case 261:
                case 264:
                case 265:
                case 266:
                case 267:
                case 269:
                case 523:
                case 524:
                case 536871169:
                case 536871171:
                case 536871427:
                case 536871428:
                case 536871429:
                case 536871430:
                case 536871431:
                case 536871432:
                case 536871434:
                case 536871941:
                case 1073742081:
                case 1073742083:
                case 1073742339:
                case 1073742340:
                case 1073742341:
                case 1073742342:
                case 1073742343:
                case 1073742344:
                case 1073742346:
                case 1073742853:
                    enableGrayStateView(true);
                    mediumLowerErrorCode.add(errorCode);
                    break;
                default:
                    mediumLowerErrorCode.add(errorCode);
                    break;
            }
        }

        // Only one dialog is opened per call. Because HashSet order is not defined, when several
        // high codes arrive, which one is shown is not fixed.
        for (int errorCode : highErrorCode) {

            String errorMessage = StateConverter.toErrorText(getActivity(), errorCode);

            // This returns from the whole method, so while the dialog is open the medium/low block
            // below is also left as it was reset above.
            if (mCriticalDialog != null && mCriticalDialog.isShowing()) {
                return;
            }
            showCriticalErrorDialog(errorMessage);
            break;
        }

        // only the first medium/low error code is checked
        for (int errorCode : mediumLowerErrorCode) {

            // If the first code visited is 0 or 2, the loop ends and the error block stays
            // disabled with no count.
            if (errorCode == 0 || errorCode == 2) {

                break;

            }

            setViewGroupEnableControls(true, mErrorBlock);
            mErrorCount.setVisibility(View.VISIBLE);
            // The count covers every medium/low code in the set. For example, the codes {258, 700}
            // show "2".
            mErrorCount.setText(mediumLowerErrorCode.size() + "");
            // The listener is replaced on every result, so a tap always opens the dialog with the
            // codes from the latest query.
            mErrorBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ErrorMessageDialog()
                            .setArguments(mediumLowerErrorCode)
                            .show(PrinterMonitorFragment.this.getFragmentManager(), null);
                }
            });
            break;
        }

    }

    /**
     * Runs through safelyUpdateLayout. The built dialog is stored in mCriticalDialog before being
     * shown, so that showErrorMessage can check it. The dialog has only an OK button and no click
     * listener.
     */
    private void showCriticalErrorDialog(final String message) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                mCriticalDialog = new XyzDialogBuilder(getContext())
                        .buildConfirmDialog(
                                null,
                                message,
                                null,
                                safelyGetString(R.string.button_ok),
                                null
                        );
                mCriticalDialog.show();
            }
        });
    }

    /**
     * Every descendant gets the same enabled state through recursion. Alpha changes only on leaf
     * views: 1.0 when enabled and 0.5 when disabled.
     */
    private void setViewGroupEnableControls(boolean enable, ViewGroup vg) {
        vg.setEnabled(enable);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                setViewGroupEnableControls(enable, (ViewGroup) child);
            } else {
                child.setAlpha(enable ? 1.0f : 0.5f);
            }
        }
    }

    /**
     * On confirmation, the spinner appears, the stop command is sent and stop is disabled. It
     * comes back only when a later result passes through printButtonControl.
     */
    private void setStopButton() {
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = safelyGetString(R.string.stop_printing_description);
                showDoubleCheckMessageDialog(
                        message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                animateOuterProgress();
                                mBelvaNex.stopPrintV3();
                                enableButtonEffect(mStopButton, false);
                            }
                        });

            }
        });
    }

    /**
     * The icon and click handler are both replaced, so after this call a tap always asks to pause.
     * It is called on each printing result, so the handler is reinstalled every poll.
     */
    private void setToPauseButton() {
        mResumePauseButton.setBackgroundResource(R.drawable.btn_pause);
        mResumePauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = safelyGetString(R.string.pause_printing_description);
                showDoubleCheckMessageDialog(
                        message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                animateOuterProgress();
                                mBelvaNex.pausePrintV3();
                                enableButtonEffect(mResumePauseButton, false);
                            }
                        });
            }
        });
    }

    /**
     * Mirrors setToPauseButton with the print icon and a resume command; whichever of the two ran
     * last decides what a tap does.
     */
    private void setToResumeButton() {
        mResumePauseButton.setBackgroundResource(R.drawable.btn_print);
        mResumePauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = safelyGetString(R.string.resume_printing_description);
                showDoubleCheckMessageDialog(
                        message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                animateOuterProgress();
                                mBelvaNex.resumePrintV3();
                                enableButtonEffect(mResumePauseButton, false);
                            }
                        });
            }
        });
    }

    /**
     * The status text is set first because printButtonControl reads it. Progress, block
     * visibility, buttons and errors follow. A NullPointerException from any step is logged and
     * ends the update early, leaving the later parts as they were.
     */
    private void judgeQueryResult(QueryResult query) {
        try {
            setPrinterStatus(StateConverter.toStateText(getActivity(), query.getPrinterState()));
            mPrintProgressBar.setProgress(query.getTaskPercentage());
            // For printer state 9505 the progress block replaces the status text; every other
            // state shows the text and hides the block.
            if (query.getPrinterState() == 9505) {
                mStatusText.setVisibility(View.INVISIBLE);
                mProgressBlock.setVisibility(View.VISIBLE);
            } else {
                mStatusText.setVisibility(View.VISIBLE);
                mProgressBlock.setVisibility(View.INVISIBLE);
            }
            printButtonControl();
            showErrorMessage(query.getErrorCodes());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Besides the status ring colours, it resets the resume/pause icon to a print variant and
     * overrides any pause icon set earlier. That is why onReceive calls it before judgeQueryResult
     * reapplies the button icons.
     */
    private void enableGrayStateView(boolean isGray) {

        if (isGray) {
            mStatusBgStroke.setBackgroundResource(R.drawable.monitor_stroke_bg_black);
            mStatusCircle.setBackgroundResource(R.drawable.monitor_circle_black);
            mResumePauseButton.setBackgroundResource(R.drawable.btn_print_black);
            mStopButton.setBackgroundResource(R.drawable.btn_stop_black);
        } else {
            mStatusBgStroke.setBackgroundResource(R.drawable.monitor_stroke_bg);
            mStatusCircle.setBackgroundResource(R.drawable.monitor_circle);
            mResumePauseButton.setBackgroundResource(R.drawable.btn_print);
            mStopButton.setBackgroundResource(R.drawable.btn_stop);
        }

    }

    /**
     * setText is skipped when the text is unchanged, so identical polls leave the view alone.
     */
    private void setPrinterStatus(String newStatus) {
        if (!mStatusText.getText().toString().equals(newStatus)) {
            mStatusText.setText(newStatus);
        }
    }

    /**
     * The dialog has OK and Cancel buttons, but only OK gets a listener; Cancel just closes it. It
     * is built through safelyUpdateLayout like the critical dialog.
     */
    private void showDoubleCheckMessageDialog(final String message,
            final DialogInterface.OnClickListener okListener) {
        safelyUpdateLayout(new Runnable() {
            @Override
            public void run() {
                new XyzDialogBuilder(getContext())
                        .buildConfirmDialog(
                                null,
                                message,
                                safelyGetString(R.string.button_ok),
                                safelyGetString(R.string.button_cancel),
                                okListener)
                        .show();
            }
        });
    }

    /**
     * Shown while a command or the first query is pending; onReceive and onError hide it.
     */
    private void animateOuterProgress() {
        mRunProgressBar.setVisibility(View.VISIBLE);
    }

    private void cancelOuterProgress() {
        mRunProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBegin() {
         /* do nothing now */ }

    @Override
    public void onFinish() {
         /* do nothing now */ }

    /**
     * resetView calls initView, which shows the spinner again, so cancelOuterProgress has to come
     * after it. The offline text and grey colours are applied last so that nothing in the reset
     * overwrites them.
     */
    @Override
    public void onError(Exception e) {
        resetView();
        cancelOuterProgress();
        mStatusText.setText(safelyGetString(R.string.offline));
        enableGrayStateView(true);
        e.printStackTrace();
    }
}
