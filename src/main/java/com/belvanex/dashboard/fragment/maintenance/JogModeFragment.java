/*
 * Lets the user jog the printer's X, Y or Z axis by a chosen distance, or send it home. The
 * positive and negative buttons sit on a circle around the home button. Picking an axis animates
 * them round that circle to that axis's positions and retints them, and mCurrentAxis records which
 * axis later jog clicks move. Every command passes this fragment as the OnQueryListener and
 * disables the work block controls until onFinish re-enables them. The seek bar sets the distance,
 * from 1 up to its maximum plus one.
 */
package com.belvanex.dashboard.fragment.maintenance;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnQueryListener;
import com.belvanex.service.task.JogModeTask;

/**
 * This class is a Fragment used to move the printer axes step by step.
 */
public class JogModeFragment extends BaseMaintainFragment implements OnQueryListener {
    private static final String TAG = "JogModeFragment";

    private View mView;
    private ViewGroup mWorkBlockGroup;

    // Buttons.
    private View mHome;
    private View mPositive;
    private View mNegative;
    private View mXAxis;
    private View mYAxis;
    private View mZAxis;
    private View mHomeBackground;

    // SeekBar
    private TextView mTextSeekBarValue;
    private TextView mTextSeekBarTotalValue;
    private SeekBar mSeekBar;

    /**
     * Starts on X, which matches the placement made in initView: positive at the end of the circle
     * path and negative halfway round.
     */
    private JogModeTask.Axis mCurrentAxis = JogModeTask.Axis.X;
    /**
     * Set only inside the posted Runnable in initView, once the layout has sizes; rotate reads it
     * on every animation frame.
     */
    private PathMeasure mPathMeasure;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_maintain_jog_mode, container, false);
        initView();

        // Runs after initView, so the seek bar listener is already attached when resetView sets
        // the progress and the value texts get filled in.
        resetView();

        return mView;
    }

    private void initView(){
        mWorkBlockGroup = (ViewGroup) mView.findViewById(R.id.work_block);
        mHome = mView.findViewById(R.id.button_home);
        mPositive = mView.findViewById(R.id.button_positive);
        mNegative = mView.findViewById(R.id.button_negative);
        mXAxis = mView.findViewById(R.id.button_x_axis);
        mYAxis = mView.findViewById(R.id.button_y_axis);
        mZAxis = mView.findViewById(R.id.button_z_axis);

        mHomeBackground = mView.findViewById(R.id.button_home_bg);

        // Set OnClickListeners
        mHome.setOnClickListener(this);
        mPositive.setOnClickListener(this);
        mNegative.setOnClickListener(this);
        mXAxis.setOnClickListener(this);
        mYAxis.setOnClickListener(this);
        mZAxis.setOnClickListener(this);

        // Initial TextView to present SeekBar value.
        mTextSeekBarValue = (TextView)mView.findViewById(R.id.seekbar_value);
        mTextSeekBarTotalValue = (TextView)mView.findViewById(R.id.seekbar_total_value);

        mSeekBar = (SeekBar) mView.findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is zero-based, so the text shows progress + 1, the same distance
                // onClick sends; progress 9 shows "10" next to "/" max + 1 "mm".
                mTextSeekBarValue.setText("" + (progress + 1));
                mTextSeekBarTotalValue.setText("/" + (mSeekBar.getMax() + 1) + "mm");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Posted so the geometry runs after layout, when getLeft, getWidth and getHeight return
        // real sizes rather than 0.
        mHomeBackground.post(new Runnable() {
            @Override
            public void run() {
                float cx = mHomeBackground.getLeft() + (mHomeBackground.getWidth() / 2);
                float cy = mHomeBackground.getTop() + (mHomeBackground.getHeight() / 2);
                // The circle's radius is half the home background's width plus half a positive
                // button's height plus small_space, so the direction buttons sit clear of the home
                // button's edge.
                int newR = (mPositive.getHeight() / 2) + (getResources().getDimensionPixelSize(R.dimen.small_space));

                Path p = new Path();
                p.addCircle(cx, cy, (mHomeBackground.getWidth() / 2) + newR, Path.Direction.CW);
                mPathMeasure = new PathMeasure(p, true);

                float[] mPositiveCoords = new float[2];
                // Both 1.0 and 0 of the closed path's length land on its start point, which rotate
                // also reaches at angle 0 or 360; negative goes to 0.5 of the length, which is
                // angle 180. These are the X-axis positions.
                mPathMeasure.getPosTan(1.0f * mPathMeasure.getLength(), mPositiveCoords, null);
                mPositive.setX(mPositiveCoords[0] - (mPositive.getWidth() / 2));
                mPositive.setY(mPositiveCoords[1] - (mPositive.getHeight() / 2));
                // 270 equals the rotation that rotate gives the positive button at angle 0 (0 -
                // 90) and the negative at angle 180 (180 + 90).
                mPositive.setRotation(270);
                mPositive.invalidate();

                float[] mNegativeCoords = new float[2];
                mPathMeasure.getPosTan(0.5f * mPathMeasure.getLength(), mNegativeCoords, null);
                mNegative.setX(mNegativeCoords[0] - (mNegative.getWidth() / 2));
                mNegative.setY(mNegativeCoords[1] - (mNegative.getHeight() / 2));
                mNegative.setRotation(270);
                mNegative.invalidate();
            }
        });
    }

    private void resetView() {
        // Disable work blocks when entering.
        setViewGroupEnableControls(false, mWorkBlockGroup);

        // Reset buttons.
        mHome.setAlpha(1f);
        mHome.setEnabled(true);

        mSeekBar.setProgress(9);
    }

    /**
     * Handle the onClick event of the associated button views.
     *
     * @param v the button view.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_home) { // Home
            // Controls are disabled before the command is sent and come back only in onFinish.
            setViewGroupEnableControls(false, mWorkBlockGroup);

            mBelvaNex.home(this);

        } else if (id == R.id.button_positive) { // Positive
            setViewGroupEnableControls(false, mWorkBlockGroup);
            // Uses the same mapping as the displayed value: progress 4 sends 5, and the distance
            // is never 0.
            int moveToPosition = mSeekBar.getProgress() + 1;
            if (mCurrentAxis.equals(JogModeTask.Axis.X)) {
                mBelvaNex.jogMove(JogModeTask.Axis.X, JogModeTask.Direction.POSITIVE, moveToPosition, this);
            } else if (mCurrentAxis.equals(JogModeTask.Axis.Y)) {
                mBelvaNex.jogMove(JogModeTask.Axis.Y, JogModeTask.Direction.POSITIVE, moveToPosition, this);
            } else if (mCurrentAxis.equals(JogModeTask.Axis.Z)) {
                mBelvaNex.jogMove(JogModeTask.Axis.Z, JogModeTask.Direction.POSITIVE, moveToPosition, this);
            }

        } else if (id == R.id.button_negative) { // Negative
            setViewGroupEnableControls(false, mWorkBlockGroup);
            int moveToPosition = mSeekBar.getProgress() + 1;
            if (mCurrentAxis.equals(JogModeTask.Axis.X)) {
                mBelvaNex.jogMove(JogModeTask.Axis.X, JogModeTask.Direction.NEGATIVE, moveToPosition, this);
            } else if (mCurrentAxis.equals(JogModeTask.Axis.Y)) {
                mBelvaNex.jogMove(JogModeTask.Axis.Y, JogModeTask.Direction.NEGATIVE, moveToPosition, this);
            } else if (mCurrentAxis.equals(JogModeTask.Axis.Z)) {
                mBelvaNex.jogMove(JogModeTask.Axis.Z, JogModeTask.Direction.NEGATIVE, moveToPosition, this);
            }

        } else if (id == R.id.button_x_axis) { // X-Axis
            // Angles are positions on the circle in degrees, which rotate converts to path length.
            // X uses 0 (or 360) for positive and 180 for negative, Y uses 90 and 270, and Z uses
            // 270 and 90.
            if (mCurrentAxis == JogModeTask.Axis.Y) {
                rotate(mPositive, 90, 0);
                rotate(mNegative, 270, 180);

            } else if (mCurrentAxis == JogModeTask.Axis.Z) {
                // Ending positive at 360 instead of 0 keeps the move from Z to a quarter turn
                // rather than three quarters back; 0 and 360 are the same spot.
                rotate(mPositive, 270, 360);
                rotate(mNegative, 90, 180);
            }

            // Re-selecting the current axis skips both animations and only re-applies the tint.
            mCurrentAxis = JogModeTask.Axis.X;
            mPositive.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.xyzMaintainRed));
            mNegative.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.xyzMaintainRed));

        } else if (id == R.id.button_y_axis) { // Y-Axis
            if (mCurrentAxis == JogModeTask.Axis.X) {
                rotate(mPositive, 0, 90);
                rotate(mNegative, 180, 270);

            } else if (mCurrentAxis == JogModeTask.Axis.Z) {
                rotate(mPositive, 270, 90);
                rotate(mNegative, 90, 270);
            }

            mCurrentAxis = JogModeTask.Axis.Y;
            mPositive.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.xyzMaintainGreen));
            mNegative.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.xyzMaintainGreen));

        } else if (id == R.id.button_z_axis) { // Z-Axis
            if (mCurrentAxis == JogModeTask.Axis.X) {
                // From X, positive runs from 360 to 270 rather than from 0 to 270, again a quarter
                // turn instead of three.
                rotate(mPositive, 360, 270);
                rotate(mNegative, 180, 90);

            } else if (mCurrentAxis == JogModeTask.Axis.Y) {
                rotate(mPositive, 90, 270);
                rotate(mNegative, 270, 90);
            }

            mCurrentAxis = JogModeTask.Axis.Z;
            mPositive.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.xyzMaintainBlue));
            mNegative.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.xyzMaintainBlue));
        }
    }

    private void rotate(final View view, int startAngle, int endAngle){
        // Animates an angle in degrees from startAngle to endAngle over 1000 ms, easing in and
        // out.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startAngle, endAngle);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float mAnimatorValue = (float) animation.getAnimatedValue();

                float[] mCoords = new float[2];
                // Each frame maps the angle to angle / 360 of the path length, so 90 is a quarter
                // of the way round, and centres the view on that point.
                mPathMeasure.getPosTan(mPathMeasure.getLength() * (mAnimatorValue / 360f), mCoords, null);
                view.setX(mCoords[0] - (view.getWidth() / 2));
                view.setY(mCoords[1] - (view.getHeight() / 2));
                // Positive turns to angle - 90 and negative to angle + 90, so at angle 90 the
                // positive button is at rotation 0 and the negative at 180.
                if (view.getId() == R.id.button_positive)
                    view.setRotation(mAnimatorValue - 90);
                else if (view.getId() == R.id.button_negative)
                    view.setRotation(mAnimatorValue + 90);
            }
        });

        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(1000);
        valueAnimator.start();
    }

    /**
     * Enable or disable view controls recursively.
     *
     * @param enabled   the condition to enable or disable view controls.
     * @param viewGroup the view group used to iterate through all views of it.
     */
    private void setViewGroupEnableControls(boolean enabled, ViewGroup viewGroup) {
        // Recurses into nested groups. Only leaf views are faded to 0.5 alpha when disabled and
        // restored to 1 when enabled, while groups just get the enabled flag.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setViewGroupEnableControls(enabled, (ViewGroup) child);
            } else {
                child.setAlpha(enabled ? 1 : 0.5f);
            }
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

    // OnQueryListener methods.
    @Override
    public void onBegin() {
    }

    @Override
    public void onReceive(QueryResult result) {
        if (result != null) {
            int printerState = result.getPrinterState();
            int printerAction = result.getPrinterActionState();

            // Results are only logged; the page shows no position or state from them.
            Log.i(TAG, "state:" + printerState + " action:" + printerAction);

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
        // The only call that re-enables the work block controls after a home or jog command;
        // onError leads to the dialog that leaves the page instead.
        setViewGroupEnableControls(true, mWorkBlockGroup);
    }
}
