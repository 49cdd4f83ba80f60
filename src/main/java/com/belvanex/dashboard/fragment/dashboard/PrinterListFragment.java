/*
 * Shows a spinner of printers whose first entry is always the current printer and whose last entry
 * adds a printer by IP, and connects to the chosen one. Opening the spinner starts discovery
 * through the BelvaNex taken from PrinterController, and closing it stops discovery; discovered
 * printers fill the middle of the list. Picking a printer saves it in PrinterController, rebuilds
 * the list around it and calls connectPrinter. connectPrinter tells the change listener, connects,
 * then starts a query 1.5 s later. The IP path shows a dialog, then waits for a by-IP result while
 * a progress dialog is up.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.dialog.SetPrinterIPDialog;
import com.belvanex.dashboard.view.XyzPrinterSpinnerAdapter;
import com.belvanex.dashboard.view.XyzSpinnerView;
import com.belvanex.service.discovery.PrinterDiscoverer;
import com.belvanex.service.discovery.result.XyzPrinter;

import java.util.ArrayList;
import java.util.List;

public class PrinterListFragment extends Fragment {

    /**
     * Told in connectPrinter about each printer about to be connected; when null, nobody is told.
     */
    private OnChangePrinterListener mOnChangePrinterListener;
    private View mView;
    private BelvaNex mBelvaNex;
    private XyzPrinter mCurrentPrinter, mSetPrintering;
    /**
     * Backing list shared with mSpinnerAdapter; every rebuild keeps the current printer at index 0
     * and mSetPrintering last, and each change is followed by notifyDataSetChanged.
     */
    private List<XyzPrinter> mXyzPrinterList;
    private XyzSpinnerView mXyzSpinnerView;
    private XyzPrinterSpinnerAdapter mSpinnerAdapter;
    private ProgressDialog progressDialog;

    public PrinterListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_printer_list, container, false);
        // Must be set before connectPrinter and the spinner setup, since both call into it.
        mBelvaNex = PrinterController.getInstance().getBelvaNex();

        connectPrinter();
        initPrinterDiscoverySpinner();

        return mView;
    }

    private void initPrinterDiscoverySpinner() {
        mXyzSpinnerView = (XyzSpinnerView) mView.findViewById(R.id.spinner);

        // A printer saved earlier becomes entry 0; otherwise a placeholder carrying only the
        // select-printer and type labels is shown.
        if (PrinterController.getXyzPrinter() != null) {
            mCurrentPrinter = PrinterController.getXyzPrinter();
        } else {
            mCurrentPrinter = new XyzPrinter();
            mCurrentPrinter.printerName = getString(R.string.select_printer);
            mCurrentPrinter.printerType = getString(R.string.printer_type);
        }

        // last spinner entry, used to add a printer by IP
        mSetPrintering = new XyzPrinter(1);

        mXyzPrinterList = new ArrayList<>();
        mXyzPrinterList.add(mCurrentPrinter);
        mXyzPrinterList.add(mSetPrintering);

        mSpinnerAdapter = new XyzPrinterSpinnerAdapter(getActivity(), mXyzPrinterList);

        mXyzSpinnerView.setAdapter(mSpinnerAdapter);
        mXyzSpinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Index 0 is always the current printer, so choosing it does nothing; other
                // choices are handled and the selection is put back to 0.
                if (pos != 0) {
                    // When hasBeenOpened reports true, the choice is dropped and only the
                    // selection is reset.
                    if (mXyzSpinnerView.hasBeenOpened()) {
                        mXyzSpinnerView.setSelection(0);
                    } else {

                        if (mSpinnerAdapter.getItem(pos).printerType == "add new") {
                            mXyzSpinnerView.setSelection(0);
                            SetPrinterIPDialog setPrinterIPDialog = new SetPrinterIPDialog(getContext(), R.style.Dialog);
                            setPrinterIPDialog.show();
                            mBelvaNex.setOnDiscoveryPrinterByIPListener(onDiscoveryPrinterByIPListener);

                        } else {
                            // The pick is persisted before connecting because connectPrinter reads
                            // the printer back from PrinterController.
                            mCurrentPrinter = mSpinnerAdapter.getItem(pos);
                            PrinterController.saveXyzPrinter(mSpinnerAdapter.getItem(pos));
                            connectPrinter();

                            // The list shrinks to the new current printer plus the add entry;
                            // discovered printers return only with the next discovery batch.
                            mXyzPrinterList.clear();
                            mXyzPrinterList.add(mCurrentPrinter);
                            mXyzPrinterList.add(mSetPrintering);
                            mSpinnerAdapter.notifyDataSetChanged();
                            mXyzSpinnerView.setSelection(0);

                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mBelvaNex.setOnDiscoveryListener(new PrinterDiscoverer.OnDiscoveryListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onReceive(List<XyzPrinter> xyzPrinterList) {

                // Each discovery batch replaces the list, e.g. current printer, two found printers
                // and the add entry give four rows.
                mXyzPrinterList.clear();
                mXyzPrinterList.add(mCurrentPrinter);

                // drop the first entry that is the current printer or an unsupported model
                try {
                    // Each removal is followed at once by break, so the list is never iterated
                    // after it changes and at most one entry is dropped per batch. A null ip,
                    // serialNumber or printerType throws inside the loop; the exception is caught
                    // and the batch is added unfiltered.
                    for (XyzPrinter xyzPrinter : xyzPrinterList) {
                        if (xyzPrinter.ip.equals(mCurrentPrinter.ip) &&
                                xyzPrinter.serialNumber.equals(mCurrentPrinter.serialNumber)) {
                            xyzPrinterList.remove(xyzPrinter);
                            break;
                        } else if (xyzPrinter.printerType.equals("da Vinci  1.1 Plus") ||
                                xyzPrinter.printerType.equals("Unknown Printer Type")) {
                            xyzPrinterList.remove(xyzPrinter);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mXyzPrinterList.addAll(xyzPrinterList);
                mXyzPrinterList.add(mSetPrintering);
                mSpinnerAdapter.notifyDataSetChanged();
            }
        });

        mXyzSpinnerView.setSpinnerEventsListener(new XyzSpinnerView.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                // Discovery runs only while the dropdown is open.
                mBelvaNex.startDiscovery();
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                mBelvaNex.stopDiscovery();
            }
        });

    }

    private void connectPrinter() {

        // Without a saved printer nothing is connected and the listener is not called.
        if (PrinterController.getXyzPrinter() == null)
            return;

        if (mOnChangePrinterListener != null)
            mOnChangePrinterListener.onChange(PrinterController.getXyzPrinter());

        mBelvaNex.connectPrinter(PrinterController.getXyzPrinter());

        // The Handler is bound to the calling thread's Looper, so startQuery runs on that thread
        // 1500 ms after connectPrinter returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBelvaNex.startQuery();
            }
        }, 1500);
    }

    public void setChangePrinterListener(OnChangePrinterListener listener) {
        mOnChangePrinterListener = listener;
    }

    public  OnChangePrinterListener getOnChangePrinterListener() {
        return mOnChangePrinterListener;
    }


    /**
     * Gets the result of a by-IP lookup once registered from the spinner; the progress dialog
     * spans the time from onStart to onReceive.
     */
    private PrinterDiscoverer.OnDiscoveryPrinterByIPListener onDiscoveryPrinterByIPListener = new PrinterDiscoverer.OnDiscoveryPrinterByIPListener() {
        @Override
        public void onStart() {
            initProgressDialog();
        }

        @Override
        public void onReceive(XyzPrinter xyzPrinter) {
            if (progressDialog!=null) {
                progressDialog.dismiss();
            }
            if (xyzPrinter.ack == "not ok") {
                // The resource text holds the placeholder xxx.xxx.xxx.xxx, which is replaced by
                // the printer's IP.
                String message = getContext().getString(R.string.cannot_connect_printer).replace("xxx.xxx.xxx.xxx", xyzPrinter.ip);
                getAlertDialog(R.string.title_alert, message).show();
            } else {
                // The printer is saved before connectPrinter so that it is the one connected, and
                // the list becomes that printer plus the add entry.
                mCurrentPrinter = xyzPrinter;
                PrinterController.saveXyzPrinter(xyzPrinter);
                connectPrinter();

                mXyzPrinterList.clear();
                mXyzPrinterList.add(xyzPrinter);
                mXyzPrinterList.add(mSetPrintering);
                mSpinnerAdapter.notifyDataSetChanged();
            }

        }

    };

    /**
     * Implemented by the host to learn which printer connectPrinter is switching to; called before
     * the connection is made.
     */
    public interface OnChangePrinterListener {
        void onChange(XyzPrinter xyzPrinter);
    }

    /**
     * Built once and reused; it cannot be cancelled by the user, so it stays up until onReceive
     * dismisses it.
     */
    public void initProgressDialog(){
        if (progressDialog==null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getContext().getText(R.string.Connecting));
        progressDialog.show();
    }

    private AlertDialog getAlertDialog(int title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        // The only button has an empty handler, so pressing it just closes the alert.
        builder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }
}
