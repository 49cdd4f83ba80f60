/*
 * Shows the menu of maintenance tasks. A tap opens the matching task fragment and sets the action
 * bar title to the task's name. The host must call setTransContainer first: the stored container
 * id and orientation flag decide where the task goes and whether customTransFragment uses
 * moveTransFragment (portrait) or defaultTransFragment. The tapped button is disabled and all
 * others are enabled, so the current task is marked and cannot be opened twice.
 * enableListAllButtons overrides that for the whole list.
 */
package com.belvanex.dashboard.fragment.maintenance;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.BaseTransFragment;

public class MaintainListFragment extends BaseTransFragment implements View.OnClickListener {
    private View mView;

    @IdRes
    private int mContainerViewId;
    private boolean mIsPortrait;

    /**
     * Returns this, so the call can be chained right after construction.
     */
    public MaintainListFragment setTransContainer(@IdRes int containerViewId, boolean isPortrait) {
        mContainerViewId = containerViewId;
        mIsPortrait = isPortrait;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_maintain_list, container, false);
        mView.findViewById(R.id.btn_load_filament).setOnClickListener(this);
        mView.findViewById(R.id.btn_unload_filament).setOnClickListener(this);
        mView.findViewById(R.id.btn_clean_nozzle).setOnClickListener(this);
        mView.findViewById(R.id.btn_calibration).setOnClickListener(this);
        mView.findViewById(R.id.btn_jog_mode).setOnClickListener(this);
        mView.findViewById(R.id.btn_z_offset).setOnClickListener(this);
        mView.findViewById(R.id.btn_others).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        disableSelectedButton(v);
        // The general maintenance title is the fallback. For an unknown id no fragment opens, but
        // the button states above have already changed.
        String title = safelyGetString(R.string.title_maintenance);
        final int id = v.getId();
        if (id == R.id.btn_load_filament) {
            title = safelyGetString(R.string.button_load_filament);
            customTransFragment(new LoadFilamentFragment(), LoadFilamentFragment.class.getName());
        } else if (id == R.id.btn_unload_filament) {
            title = safelyGetString(R.string.button_unload_filament);
            customTransFragment(new UnloadFilamentFragment(), UnloadFilamentFragment.class.getName());
        } else if (id == R.id.btn_clean_nozzle) {
            title = safelyGetString(R.string.button_clean_nozzle);
            customTransFragment(new CleanNozzleFragment(), CleanNozzleFragment.class.getName());
        } else if (id == R.id.btn_calibration) {
            title = safelyGetString(R.string.button_calibrate);
            // A null printer or any other printerType falls through to CalibrateFragment. Only an
            // exact, case-sensitive match with one of the two strings picks NanoCalibrateFragment.
            if (PrinterController.getXyzPrinter() != null &&
                    ("da Vinci nano".equals(PrinterController.getXyzPrinter().printerType) ||
                            "da Vinci nano w".equals(PrinterController.getXyzPrinter().printerType))) {
                customTransFragment(new NanoCalibrateFragment(), NanoCalibrateFragment.class.getName());
            } else {
                customTransFragment(new CalibrateFragment(), CalibrateFragment.class.getName());
            }
        } else if (id == R.id.btn_jog_mode) {
            title = safelyGetString(R.string.button_jog_mode);
            customTransFragment(new JogModeFragment(), JogModeFragment.class.getName());
        } else if (id == R.id.btn_z_offset) {
            title = safelyGetString(R.string.button_z_offset);
            customTransFragment(new ZOffsetFragment(), ZOffsetFragment.class.getName());
        } else if (id == R.id.btn_others) {
            title = safelyGetString(R.string.button_others);
            customTransFragment(new OtherFragment(), OtherFragment.class.getName());
        }
        // A host that is not an AppCompatActivity, or one with no action bar, throws here. The
        // exception is ignored and the task fragment has already opened.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        } catch (Exception ignore) {
        }
    }

    private void disableSelectedButton(View currentSelectedButton) {
        // Every button is set on each click. For example, tapping btn_z_offset leaves only it
        // disabled and re-enables the one chosen before.
        mView.findViewById(R.id.btn_load_filament).setEnabled(
                currentSelectedButton.getId() != R.id.btn_load_filament);
        mView.findViewById(R.id.btn_unload_filament).setEnabled(
                currentSelectedButton.getId() != R.id.btn_unload_filament);
        mView.findViewById(R.id.btn_clean_nozzle).setEnabled(
                currentSelectedButton.getId() != R.id.btn_clean_nozzle);
        mView.findViewById(R.id.btn_calibration).setEnabled(
                currentSelectedButton.getId() != R.id.btn_calibration);
        mView.findViewById(R.id.btn_jog_mode).setEnabled(
                currentSelectedButton.getId() != R.id.btn_jog_mode);
        mView.findViewById(R.id.btn_z_offset).setEnabled(
                currentSelectedButton.getId() != R.id.btn_z_offset);
        mView.findViewById(R.id.btn_others).setEnabled(
                currentSelectedButton.getId() != R.id.btn_others);
    }

    public void enableListAllButtons(boolean enabled) {
        // Unlike disableSelectedButton, this singles out no button. Passing true also re-enables
        // the current task's button, and root_layout is switched along with the buttons.
        mView.findViewById(R.id.btn_load_filament).setEnabled(enabled);
        mView.findViewById(R.id.btn_unload_filament).setEnabled(enabled);
        mView.findViewById(R.id.btn_clean_nozzle).setEnabled(enabled);
        mView.findViewById(R.id.btn_calibration).setEnabled(enabled);
        mView.findViewById(R.id.btn_jog_mode).setEnabled(enabled);
        mView.findViewById(R.id.btn_z_offset).setEnabled(enabled);
        mView.findViewById(R.id.btn_others).setEnabled(enabled);
        mView.findViewById(R.id.root_layout).setEnabled(enabled);
    }

    private void customTransFragment(Fragment fragment, @Nullable String label) {
        // If setTransContainer was never called, this takes the defaultTransFragment path with
        // container id 0.
        if (mIsPortrait) {
            moveTransFragment(mContainerViewId, fragment, label, true);
        } else {
            defaultTransFragment(mContainerViewId, fragment, label, true);
        }
    }
}
