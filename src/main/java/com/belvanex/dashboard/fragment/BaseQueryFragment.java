/*
 * Registers every subclass instance with the shared PrinterController from onCreate until
 * onDestroy, so it gets OnQueryListener callbacks only during that span. getPrinterController
 * returns null before onCreate has run.
 */
package com.belvanex.dashboard.fragment;

import android.os.Bundle;

import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.service.listener.OnQueryListener;

/**
 * Base class for fragments that receive query responses,
 * add the current fragment to PrinterController.
 */
public abstract class BaseQueryFragment extends BaseFragment implements OnQueryListener {

	// PrinterController instance.
	private PrinterController mPrinterController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrinterController = PrinterController.getInstance();
		// Add the current fragment as the query listener.
		mPrinterController.addQueryFragment(this);
	}

	@Override
	public void onDestroy() {
		// Removing the fragment here pairs with the add in onCreate, so the controller stops
		// calling back a destroyed fragment.
		super.onDestroy();
		// Remove the current fragment.
		mPrinterController.removeQueryFragment(this);
	}

    /**
     * Return the PrinterController instance.
     * @return  PrinterController instance.
     */
	public PrinterController getPrinterController() {
		return mPrinterController;
	}
}
