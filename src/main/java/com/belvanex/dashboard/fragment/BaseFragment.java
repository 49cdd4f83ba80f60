/*
 * Gives dashboard fragments helpers that do nothing once the fragment is no longer added to an
 * activity. onCreate makes the Handler that safelyUpdateLayout posts to, so that method needs
 * onCreate to have run first. judgeExceptionMessage picks a string through safelyGetString, so it
 * returns null when the fragment is detached.
 */
package com.belvanex.dashboard.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.belvanex.dashboard.R;
import com.belvanex.service.exception.BusyException;

import java.io.IOException;

public class BaseFragment extends Fragment {

	private Handler mLayoutHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created with no looper argument, so it posts to the looper of the thread running
		// onCreate, which is the main thread for lifecycle calls.
		mLayoutHandler = new Handler();
	}

	@Override
	public void onDetach() {
		mLayoutHandler.removeCallbacksAndMessages(null);
		super.onDetach();
	}

    /**
     * Safely get the string source ID with declared activity.
     * @param id    String Source ID.
     * @return  The string, or null if the fragment is not added.
     */
	protected String safelyGetString(int id) {
		if (!this.isAdded()) {
			return null;
		}

		return getString(id);
	}

    /**
     * Safely update the layout with declared activity.
     * @param runnable   Runnable from Handler
     */
	protected void safelyUpdateLayout(Runnable runnable) {
		// Runnables still queued when the fragment is detached are removed in onDetach.
		if (!this.isAdded()) {
			return;
		}

		mLayoutHandler.post(runnable);
	}

    /**
     * Judge the exception by the exception type.
     * @param e     Exception.
     * @return  Error message.
     */
	protected String judgeExceptionMessage(Exception e) {
		String errorMessage;

		if (e instanceof BusyException) {
			errorMessage = safelyGetString(R.string.error_machine_busy);
		} else if (e instanceof IOException) {
			errorMessage = safelyGetString(R.string.message_network_io_error);
		} else {
			errorMessage = safelyGetString(R.string.message_printer_unknown_error);
		}

		return errorMessage;
	}
}
