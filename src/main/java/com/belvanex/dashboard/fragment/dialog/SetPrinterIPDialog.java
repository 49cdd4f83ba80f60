/*
 * Asks the user for a printer's IPv4 address and, once the address passes validation, starts
 * printer discovery at it and closes.
 */
package com.belvanex.dashboard.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;

/**
 * Dialog that lets the user enter a printer IP address to discover.
 */

public class SetPrinterIPDialog extends Dialog {

    private final String TAG = "SetPrinterIP";

    private View mChangeSettings;
    private EditText mIPAddress;
    private BelvaNex mBelvaNex;
    private View mView;

    public SetPrinterIPDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_printer_ip);
        mIPAddress = (EditText) findViewById(R.id.ipaddress);
        mIPAddress.setText("");
        // Taken from the shared PrinterController when the dialog is created, so Settings uses
        // whichever BelvaNex the controller holds at that moment.
        mBelvaNex = PrinterController.getInstance().getBelvaNex();

        findViewById(R.id.CancelButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
               dismiss();
            }
        });
        mChangeSettings = findViewById(R.id.SaveButton);
        mChangeSettings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Settings();
            }
        });

    }

    /**
     * Checks run in order. An entry that is empty after trimming shows the required-field error,
     * and a malformed one shows the invalid-address error. Only a valid address reaches discovery.
     * Each error keeps the dialog open and moves focus to the field.
     */
    private void Settings(){
        String host = mIPAddress.getText().toString().trim();
        if (TextUtils.isEmpty(host)) {
            mIPAddress.setError(getContext().getString(R.string.text_validation_required));
            mIPAddress.requestFocus();
            return;
        }
        if(!validIP(host)){
            mIPAddress.setError(getContext().getString(R.string.invalid_ip_address));
            mIPAddress.requestFocus();
            return;
        }
        mBelvaNex.startDiscoveryByIP(host);
        dismiss();
        Log.e("Settings", host);
    }

    private boolean validIP(String ip) {
        try {
            // split drops trailing empty strings, so "1.2.3.4." still yields four parts, and the
            // endsWith check below rejects it. An empty part, as in "1..2.3", makes parseInt
            // throw, which is caught and treated as invalid.
            String[] parts = ip.split( "\\." );
            if ( parts.length != 4 ) {
                return false;
            }
            for ( String s : parts ) {
                // Signs are parsed, so "-1" reaches the range check and fails there. Leading zeros
                // pass: "010" counts as 10.
                int i = Integer.parseInt( s );
                if ( (i < 0) || (i > 255) ) {
                    return false;
                }
            }
            if ( ip.endsWith(".") ) {
                return false;
            }
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

}
