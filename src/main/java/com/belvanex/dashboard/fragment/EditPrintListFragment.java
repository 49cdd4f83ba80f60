/*
 * Shows the saved printer list from PrinterController in a RecyclerView and lets the user mark
 * printers and remove them. The adapter's item-click callback posts ENABLEBTN or DISABLEBTN to
 * mUI_Handler, which switches the remove button's background and enabled state. Pressing remove
 * drops the marked printers from the list and clears the controller's current printer if it was
 * among them. It then saves the list back and tells the deletePrinter listener, which the hosting
 * activity supplies when it implements that interface.
 */
package com.belvanex.dashboard.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvanex.dashboard.Listen.OnCallBack;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.EditPrinterListAdapter;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.service.discovery.result.XyzPrinter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class EditPrintListFragment extends Fragment {

    private View mView;
    /**
     * Starts empty, so the adapter always gets a non-null list even when the controller has none
     * saved.
     */
    private List<XyzPrinter> mXyzPrinterList = new ArrayList<>();
    private EditPrinterListAdapter mEditPrinterLsit;
    private RecyclerView mRecycleEditPrinterList;
    private Button mRemoveBTN;
    private static final int ENABLEBTN = 1;
    private static final int DISABLEBTN = 2;
    /**
     * Built when the field is set, so it is bound to the looper of the thread that constructs the
     * fragment. handleMessage needs getActivity to be non-null to load the drawables.
     */
    private Handler mUI_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENABLEBTN:
                    mRemoveBTN.setBackground(ContextCompat
                            .getDrawable(EditPrintListFragment.this.getActivity()
                                    .getApplicationContext(), R.drawable.button_radius));
                    mRemoveBTN.setEnabled(true);
                    break;
                case DISABLEBTN:
                    mRemoveBTN.setBackground(ContextCompat
                            .getDrawable(EditPrintListFragment.this.getActivity()
                                    .getApplicationContext(), R.drawable.button_radius_enable));
                    mRemoveBTN.setEnabled(false);
                    break;
            }
        }
    };

    private OnCallBack mOnCallBack;

    @SuppressLint("ValidFragment")
    public EditPrintListFragment(OnCallBack onCallBack) {
        mOnCallBack = onCallBack;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_edit_print_list, container, false);
        mRemoveBTN = (Button) mView.findViewById(R.id.remove_button);
        mEditPrinterLsit = new EditPrinterListAdapter();
        PrinterController.getSharedPreferences(getActivity().getApplicationContext(),
                Context.MODE_PRIVATE);
        // When the controller has no list, mXyzPrinterList keeps its empty initial value and the
        // RecyclerView shows no rows.
        if (PrinterController.getXyzXyzPrinterList() != null) {
            Log.d("Edit", String.valueOf(PrinterController.getXyzXyzPrinterList().size()));
            mXyzPrinterList = PrinterController.getXyzXyzPrinterList();
        } else {
            Log.d("Edit", "no printer list");
        }
        mEditPrinterLsit.setXyzprinter(mXyzPrinterList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleEditPrinterList = (RecyclerView) mView.findViewById(R.id.view_edit_printer_list);
        mRecycleEditPrinterList.setLayoutManager(linearLayoutManager);
        mRecycleEditPrinterList.setAdapter(mEditPrinterLsit);
        mRecycleEditPrinterList.addItemDecoration(new DividerItemDecoration
                (inflater.getContext(), DividerItemDecoration.VERTICAL));
        mEditPrinterLsit.setOnItemClickListenr(new EditPrinterListAdapter.OnItemClickListenr() {
            @Override
            public void onItemClick(boolean isClicked) {
                // isClicked comes from the adapter: true enables the remove button and false
                // disables it, both through the handler rather than directly.
                if (isClicked) {
                    mUI_Handler.sendEmptyMessage(ENABLEBTN);
                } else {
                    mUI_Handler.sendEmptyMessage(DISABLEBTN);
                }
            }

            @Override
            public void onWhatEverClick(int position) {
            }
        });
        mRemoveBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (XyzPrinter p : mEditPrinterLsit.getDeletePrinter()) {
                    // The current printer is matched by serialNumber, so a stored entry with the
                    // same serial is cleared even when it is a different object.
                    if (PrinterController.getXyzPrinter() != null) {
                        if (PrinterController.getXyzPrinter().serialNumber.equals(p.serialNumber)) {
                            Log.d("editPF", PrinterController.getXyzPrinter().serialNumber);
                            PrinterController.saveXyzPrinter(null);
                        }
                    }
                    // Example: with three printers where the current one is marked, the current
                    // printer is cleared and the list drops to two.
                    mXyzPrinterList.remove(p);
                    if (p.equals(PrinterController.getXyzPrinter())) {
                        PrinterController.saveXyzPrinter(null);
                    }
                }
                mEditPrinterLsit.setXyzprinter(mXyzPrinterList);
                PrinterController.saveXyzPrinterList(mXyzPrinterList);
                // mdeletePrinter must be set by this point, either by setdeletePrinter or by
                // onActivityCreated.
                mdeletePrinter.onDeletePrinter();
                getActivity().setResult(11, new Intent());
                mEditPrinterLsit.notifyDataSetChanged();
                // Once the list is empty the button is disabled, since nothing is left to remove;
                // otherwise it keeps its current state.
                if (mXyzPrinterList.size() <= 0) mUI_Handler.sendEmptyMessage(DISABLEBTN);
            }
        });
        return mView;
    }

    public void setdeletePrinter(deletePrinter d) {
        mdeletePrinter = d;
    }

    public deletePrinter mdeletePrinter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView. When the activity implements deletePrinter, it replaces any
        // listener given earlier to setdeletePrinter.
        if (getActivity() instanceof deletePrinter) {
            mdeletePrinter = (deletePrinter) getActivity();
        }
    }

    /**
     * Called after the marked printers are removed and the list is saved, so the implementer can
     * react to the change.
     */
    public interface deletePrinter {
        void onDeletePrinter();
    }
}
