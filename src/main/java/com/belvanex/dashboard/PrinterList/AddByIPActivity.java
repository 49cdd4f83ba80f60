/*
 * Lets the user add a printer by typing its IP address. A TextWatcher posts to the handler so the
 * toolbar's add item shows as disabled while the field is empty and enabled once text appears.
 * Pressing add or Enter runs Settings, which validates the address and starts an IP discovery on
 * the shared BelvaNex instance. The discovery listener shows a progress dialog. It then either
 * saves the printer into PrinterController's stored list and finishes with RESULT_OK, or shows a
 * connect error on the field. The OnQueryListener methods only log.
 */
package com.belvanex.dashboard.PrinterList;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.SupportActivity;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.service.discovery.PrinterDiscoverer;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnQueryListener;

import java.util.List;

public class AddByIPActivity extends BaseToolBarActivity implements OnQueryListener {
    private String TITLE = "Printer IP";
    /**
     * Handler message codes: NOTTEXT swaps in the disabled add menu, HAVETEXT the enabled one.
     */
    private static final int NOTTEXT = 1;
    private static final int HAVETEXT = 2;
    private Context mcontext;
    private BelvaNex mBelvaNex;
    private Button mHelpButton;
    private TextView mLearnMore;
    private ProgressDialog progressDialog;
    EditText mIPAddress;
    /**
     * Remembers the last state sent to the handler, so a message goes out only when the field
     * flips between empty and non-empty, not on every keystroke.
     */
    private Boolean isAddICon = false;
    private Menu mMenu;
    /**
     * Gate for the add menu item; only the handler changes it, so it follows the text once the
     * posted message has run.
     */
    private Boolean enableAdd = false;
    private Toolbar toolbar;

    /**
     * Each branch clears the toolbar menu and inflates the matching variant into mMenu, the menu
     * kept by onCreateOptionsMenu.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case NOTTEXT:
                    toolbar.getMenu().clear();
                    getMenuInflater().inflate(R.menu.tool_bar_add_disenable, mMenu);
                    enableAdd = false;
                    break;
                case HAVETEXT:
                    toolbar.getMenu().clear();
                    getMenuInflater().inflate(R.menu.tool_bar_add,mMenu);
                    enableAdd = true;
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcontext = this;
        setContentView(R.layout.activity_add_by_ip);
        mBelvaNex = PrinterController.getInstance().getBelvaNex();
        initView();

        //inflate add menu
        toolbar = initToolBar(getString(R.string.title_printer_ip));
        toolbar.inflateMenu(R.menu.tool_bar_add);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Taps on add do nothing until enableAdd is true. Returning false leaves the click
                // unconsumed.
                if (menuItem.getItemId() == R.id.menu_add) {
                    if(enableAdd) {
                        Settings();
                    }
                }
                return false;
            }
        });
    }

    private void initView() {
        mIPAddress = (EditText) findViewById(R.id.ipaddress);
        // Puts the cursor after any text already in the field.
        mIPAddress.setSelection(mIPAddress.getText().length());
        mHelpButton = (Button) findViewById(R.id.button_learn_more);
        // Both help links send the same "Connect_Help_IP" broadcast before opening
        // SupportActivity.
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(Intent.ACTION_MAIN)
                        .putExtra("some_msg", "Connect_Help_IP");
                mcontext.sendBroadcast(intent2);
                startActivity(new Intent(getApplicationContext(), SupportActivity.class));
            }
        });
        mIPAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("EditB", String.valueOf(charSequence));
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("EditO", String.valueOf(charSequence));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("EditA", String.valueOf(editable));
                // Whitespace-only text counts as non-empty here and enables add, but Settings
                // trims it and rejects it as required.
                if (String.valueOf(editable).isEmpty()) {
                    if (isAddICon) {
                        mHandler.sendEmptyMessage(NOTTEXT);
                        isAddICon = false;
                    }
                } else {
                    if(!isAddICon) {
                        mHandler.sendEmptyMessage(HAVETEXT);
                        isAddICon = true;
                    }
                }
            }
        });

        // Enter on key-down submits without checking enableAdd; Settings does its own empty and
        // format checks.
        mIPAddress.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press

                    Settings();
                    return true;
                }
                return false;
            }
        });

        mLearnMore=(TextView)findViewById(R.id.textView_learn_more);
        mLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(Intent.ACTION_MAIN)
                        .putExtra("some_msg", "Connect_Help_IP");
                mcontext.sendBroadcast(intent2);
                startActivity(new Intent(getApplicationContext(), SupportActivity.class));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.mMenu = menu;
        // The options menu starts with the disabled add item, and the menu is kept for the
        // handler's later swaps.
        getMenuInflater().inflate(R.menu.tool_bar_add_disenable,menu);
        return true;
    }

    /**
     * Registered by Settings. onStart shows the progress dialog, and onReceive closes it and
     * handles the reply.
     */
    private PrinterDiscoverer.OnDiscoveryPrinterByIPListener onDiscoveryPrinterByIPListener = new PrinterDiscoverer.OnDiscoveryPrinterByIPListener() {
        @Override
        public void onStart() {
            initProgressDialog();
        }

        @Override
        public void onReceive(XyzPrinter xyzPrinter) {
            if (progressDialog != null)
                progressDialog.dismiss();
            // Only an ack equal to "not ok" takes the error branch; any other value, including
            // null, is treated as success.
            if(!"not ok".equals(xyzPrinter.ack)) {
                // After saving this printer, the stored list drops the first entry with the same
                // serial number and appends the new one marked connected. For example, [A(sn1),
                // B(sn2)] with a new sn1 becomes [B, new sn1]. The break right after remove is
                // what keeps the for-each from continuing over a list it just changed.
                PrinterController.saveXyzPrinter(xyzPrinter);
                List<XyzPrinter> xyzXyzPrinterList = PrinterController.getXyzXyzPrinterList();
                for (XyzPrinter p : xyzXyzPrinterList) {
                    if (p.serialNumber.equals(xyzPrinter.serialNumber)) {
                        xyzXyzPrinterList.remove(p);
                        break;
                    }
                }
                xyzPrinter.conntcted = true;
                xyzXyzPrinterList.add(xyzPrinter);
                PrinterController.saveXyzPrinterList(xyzXyzPrinterList);
                Intent intent1 = new Intent(Intent.ACTION_MAIN)
                        .putExtra("some_msg", "I will be sent!");
                mcontext.sendBroadcast(intent1);
                // RESULT_OK tells the caller a printer was added.
                setResult(RESULT_OK, new Intent());
                finish();
            }
            else {
                // On failure the screen stays open with the error on the field, so the address can
                // be corrected and retried.
                mIPAddress.setError(getString(R.string.Unable_to_connect));
                mIPAddress.requestFocus();
            }
        }
    };

    /**
     * Returns false with a field error for empty or malformed input. True only means discovery was
     * started, not that a printer answered; neither caller reads the value.
     */
    private boolean Settings() {
        String ipAddress = mIPAddress.getText().toString().trim();
        if (TextUtils.isEmpty(ipAddress)) {
            mIPAddress.setError(getApplicationContext().getString(R.string.text_validation_required));
            mIPAddress.requestFocus();
            return false;
        }

        if (!validIP(ipAddress)) {
            mIPAddress.setError(getApplicationContext().getString(R.string.invalid_ip_address));
            mIPAddress.requestFocus();
            return false;
        }

        // The listener is set before the start call so the discovery callbacks reach this
        // activity.
        mBelvaNex.setOnDiscoveryPrinterByIPListener(onDiscoveryPrinterByIPListener);

        mBelvaNex.startDiscoveryByIP(ipAddress);
        return true;
    }

    @Override
    protected void onDestroy() {
        mBelvaNex.setOnDiscoveryPrinterByIPListener(null);
        super.onDestroy();
    }

    private boolean validIP(String ip) {
        try {
            // The dot is escaped because split takes a regular expression.
            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return false;
            }

            for (String s : parts) {
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255)) {
                    return false;
                }
            }
            // Needed because split drops trailing empty strings: "1.2.3.4." splits into four valid
            // parts and would otherwise pass.
            if (ip.endsWith(".")) {
                return false;
            }

            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * These OnQueryListener callbacks only log; IP discovery reports through
     * onDiscoveryPrinterByIPListener instead.
     */
    @Override
    public void onBegin() {
        Log.d("AddIP", "onBegin");
    }

    @Override
    public void onReceive(QueryResult result) {
        Log.d("AddIP", "onReceive");
    }

    @Override
    public void onError(Exception e) {
        Log.d("AddIP", "onError");
    }

    @Override
    public void onFinish() {
        Log.d("AddIP", "onFinish");
    }

    /**
     * One dialog is created and reused across attempts. It cannot be cancelled, so it stays up
     * until onReceive dismisses it.
     */
    public void initProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getText(R.string.Connecting));
        progressDialog.show();
    }

    private AlertDialog getAlertDialog(int title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        return builder.create();
    }
}
