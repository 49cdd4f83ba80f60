/*
 * Runs a printer maintenance step screen. onCreate resets the shared printer object from
 * PrinterController and connects it, and onDestroy re-enables Back and destroys that object again.
 * Subclasses call refreshStepIndicator to move a horizontal step list on by one. It rewrites each
 * step's state as 0 (not reached), 1 (current) or 2 (finished), animates the colours of the
 * previous and current step markers, and redraws the list when the animation ends.
 */
package com.belvanex.dashboard.fragment.maintenance;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.MaintenanceActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.BaseFragment;
import com.belvanex.dashboard.view.StepAdapter;
import com.belvanex.dashboard.view.TimelineView;

public abstract class BaseMaintainFragment extends BaseFragment implements View.OnClickListener {
    public BelvaNex mBelvaNex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first lookup is destroyed, and the field is then read again from the controller. The
        // object stored afterwards is the one that is connected here and destroyed in onDestroy.
        mBelvaNex = PrinterController.getInstance().getBelvaNex();
        mBelvaNex.destroy();
        mBelvaNex = PrinterController.getInstance().getBelvaNex();
        mBelvaNex.connectPrinter(PrinterController.getXyzPrinter());
    }

    protected int[] getInitStepStates(int totalCount) {
        // default: every step not reached yet (0)
        int[] stepStates = new int[totalCount];
        for (int i = 0; i < stepStates.length; i++) {
            stepStates[i] = 0;
        }
        return stepStates;
    }

    @Override
    public void onDestroy() {
        // Subclasses turn Back off while a task runs, so leaving the screen must turn it on again.
        if (getActivity() instanceof MaintenanceActivity)
            ((MaintenanceActivity) getActivity()).setEnableBackPressed(true);
        super.onDestroy();
        mBelvaNex.destroy();
    }

    protected void refreshStepIndicator(final RecyclerView recyclerViewSteps, int currentStep) {
        // getContext is used for colours and drawables below, so a fragment that is no longer
        // attached returns before touching resources.
        if (!isAdded())
            return;

        if (recyclerViewSteps.getAdapter() instanceof StepAdapter) {
            final int[] stepStateList = ((StepAdapter) recyclerViewSteps.getAdapter()).getStepStateList();
            // Steps before currentStep become 2, the step at currentStep becomes 1 and later steps
            // become 0. With 4 steps and currentStep 2 the array becomes {2, 2, 1, 0}. With
            // currentStep -1 every entry is 0.
            for (int i = 0; i < stepStateList.length; i++) {
                // 0: not reached, 1: current, 2: finished
                int step;
                if (i > currentStep)
                    step = 0;
                else if (i < currentStep)
                    step = 2;
                else
                    step = 1;
                stepStateList[i] = step;
            }
        }

        final int INT_OF_PREPARE = ContextCompat.getColor(getContext(), R.color.xyzStatePrepare);
        final int INT_OF_IN_PROGRESS = ContextCompat.getColor(getContext(), R.color.xyzStateInProgress);
        final int INT_OF_OK = ContextCompat.getColor(getContext(), R.color.xyzStateDone);

        ValueAnimator animatorPre = null;
        // getChildAt returns null for an index outside the attached children, so step 0 (index -1)
        // gets no "previous" animation.
        final View childPreView = recyclerViewSteps.getChildAt(currentStep - 1);
        if (childPreView != null) {
            final TimelineView stepView = (TimelineView) childPreView.findViewById(R.id.step_indicator);
            // The finished step changes from the in-progress colour to the done colour, and its
            // marker icon is set to the check drawable on every frame.
            animatorPre = animateIndicator(INT_OF_IN_PROGRESS, INT_OF_OK, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    stepView.setMarkerIcon(ContextCompat.getDrawable(getContext(), R.drawable.step_ok));
                    stepView.setMarkerTintColor((Integer) animation.getAnimatedValue());
                    stepView.setLineTintColor((Integer) animation.getAnimatedValue());
                }
            });
        }

        ValueAnimator animatorCurrent = null;
        final View childCurrentView = recyclerViewSteps.getChildAt(currentStep);
        if (childCurrentView != null) {
            final TimelineView stepView = (TimelineView) childCurrentView.findViewById(R.id.step_indicator);
            animatorCurrent = animateIndicator(INT_OF_PREPARE, INT_OF_IN_PROGRESS, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    stepView.setMarkerTintColor((Integer) animation.getAnimatedValue());
                    stepView.setLineTintColor((Integer) animation.getAnimatedValue());
                }
            });
        }

        // Playing in sequence runs the previous step's 500 ms fade first and then the current
        // step's fade, so a full transition takes about 1000 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        if (animatorPre == null && animatorCurrent != null)
            animatorSet.playSequentially(animatorCurrent);
        else if (animatorCurrent == null && animatorPre != null)
            animatorSet.playSequentially(animatorPre);
        else if (animatorPre != null)
            animatorSet.playSequentially(animatorPre, animatorCurrent);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The step states were written into the adapter's list before the animation.
                // Redrawing here rebinds every row from those states, including rows that were not
                // animated.
                recyclerViewSteps.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.start();
    }

    private ValueAnimator animateIndicator(int fromColor, int toColor, ValueAnimator.AnimatorUpdateListener onAnimationUpdate) {
        // ArgbEvaluator blends each colour channel separately between the two colours. The
        // animator is returned without being started; the caller's AnimatorSet starts it.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        colorAnimation.setDuration(500); // milliseconds
        colorAnimation.setInterpolator(new AccelerateInterpolator());
        colorAnimation.addUpdateListener(onAnimationUpdate);
        return colorAnimation;
    }
}
