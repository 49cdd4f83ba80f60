package com.belvanex.dashboard.PrinterList;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.select_printer_fragment;

public class SelectPrintActivity extends BaseToolBarActivity {
    private String TITLE = "Select a printer";
    private Context mContent;
    private Toolbar mToolbar;
    /**
     * Serves both as the request code for the editor and as the result code this activity returns
     * to its caller.
     */
    private final static int GOHOME_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_print);
        mContent = this;
        mToolbar = initToolBar(getString(R.string.title_Select_a_printer));
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId()==R.id.menu_edit){
                    Intent intent = new Intent(getApplicationContext(), EditPrintListActivity.class);
                    Bundle bundle = new Bundle();
                    String who = "MainActivity";
                    bundle.putString("Parent", who);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, GOHOME_CODE);
                    // Discovery is stopped once the editor has been started.
                    PrinterController.getInstance().getBelvaNex().stopDiscovery();
                }
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up sets the result and onBackPressed sets it again, so either path returns GOHOME_CODE.
        setResult(GOHOME_CODE, new Intent());
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed(){
        setResult(GOHOME_CODE, new Intent());
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tool_bar_edit, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fm = getFragmentManager();
        // The listener is attached after commit; the transaction runs later, so it is in place
        // before the fragment is used.
        select_printer_fragment select_printer_fragment = new select_printer_fragment();
        fm.beginTransaction().replace(R.id.sliec_setting_layout, select_printer_fragment).commit();

        select_printer_fragment.setClickListen(new select_printer_fragment.clickback() {
            @Override
            public void onClickBack(String xyz) {
                // A selection string containing "AP" anywhere (case-sensitive) also sends
                // "APmode_setup_complete" first. Both branches then send the common notice, set
                // GOHOME_CODE and finish.
                if (xyz.contains("AP")) {
                    Intent intent = new Intent(Intent.ACTION_MAIN)
                            .putExtra("some_msg", "APmode_setup_complete");
                    mContent.sendBroadcast(intent);
                    Intent intent1 = new Intent(Intent.ACTION_MAIN)
                            .putExtra("some_msg", "I will be sent!");
                    mContent.sendBroadcast(intent1);
                    setResult(GOHOME_CODE, new Intent());
                    finish();
                } else {
                    Intent intent1 = new Intent(Intent.ACTION_MAIN)
                            .putExtra("some_msg", "I will be sent!");
                    mContent.sendBroadcast(intent1);
                    setResult(GOHOME_CODE, new Intent());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor's result is only logged; the list is rebuilt by onResume when the picker
        // comes back to the front.
        Log.d("AAAA", String.valueOf(requestCode));
    }
}
