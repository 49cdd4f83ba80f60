package com.belvanex.dashboard.PrinterList;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.Listen.OnCallBack;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.EditPrintListFragment;
import com.belvanex.dashboard.fragment.dashboard.DashboardContainerPortrait;

public class EditPrintListActivity extends BaseToolBarActivity{
    private String TITLE = "Edit Printer";
    private String TAG = "EditPrintListActivity";

    public OnCallBack mcall;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_print_list);
        try {
            // A new DashboardContainerPortrait is built here just to serve as the callback; any
            // exception from building it is swallowed, leaving mcall null.
            mcall = new DashboardContainerPortrait();
        }catch(Exception e){}

        initToolBarTitle("");

        FragmentManager fm = getFragmentManager();
        // This constructor callback only logs on delete; the deletion notice is handled through
        // setdeletePrinter below.
        EditPrintListFragment fragment = new EditPrintListFragment(new OnCallBack() {
            @Override
            public void onMessage() {
            }

            @Override
            public void onDelete() {
                Log.d(TAG,"VVV");
            }

            @Override
            public void onError(Exception e) {
            }
        });

        fm.beginTransaction().add(R.id.editprintlist_layout, fragment).commit();

        EditPrintListActivity mContent = this;

        // Set right after commit, which only schedules the transaction, so the listener is in
        // place before the fragment is attached.
        fragment.setdeletePrinter(new EditPrintListFragment.deletePrinter() {
            @Override
            public void onDeletePrinter() {
                Log.d(TAG,"delete");
                mcall.onMessage();

                Intent intent1 = new Intent(Intent.ACTION_MAIN)
                        .putExtra("some_msg", "I will be sent!");
                mContent.sendBroadcast(intent1);
            }

        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
