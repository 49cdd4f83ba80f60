/*
 * Builds the app's standard dialogs from one Context: progress spinners, confirm and choice
 * prompts, and a prompt that a check box can silence for good. Most builders return the dialog
 * unshown and leave showing it to the caller. showCheckBoxDialog shows its own dialog and reports
 * whether it did.
 */
package com.belvanex.dashboard.fragment.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.storage.SharedPreferencesManager;

/**
 * Simple factory for generating alert dialog related things.
 */
public class XyzDialogBuilder {

    private Context mContext;

    public XyzDialogBuilder(Context context) {
        mContext = context;
    }

    /**
     * Non-cancelable and indeterminate, so back presses and outside taps cannot close it. The
     * Cancel button is the only way out, and it also notifies the rest of the app.
     */
    public ProgressDialog buildProgressDialog(String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, mContext.getText(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sent as a broadcast with action MAIN and extra some_msg set to
                        // Print_error_cancel. A receiver must match that action and check the
                        // extra to react to the cancel.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        Log.d("PPP", "go success");
                        intent.putExtra("some_msg", "Print_error_cancel");
                        mContext.sendBroadcast(intent);
                        dialog.cancel();
                    }
                });
        return progressDialog;
    }

    /**
     * Same non-cancelable setup as above but with no buttons, so the caller must dismiss it when
     * the work ends.
     */
    public ProgressDialog buildLoadingProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.message_please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public AlertDialog buildConfirmDialog(String title, String message, String positiveBtn,
            String negativeBtn, DialogInterface.OnClickListener callback) {
        // The negative listener does nothing itself. AlertDialog closes after any button press, so
        // that button simply dismisses the dialog.
        return new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveBtn, callback)
                .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
    }


    /**
     * Has only a dismiss button, whose listener passes the press on to the caller's callback and
     * relies on AlertDialog closing itself after the press.
     */
    public AlertDialog buildAlertDialog(String message, String negativeBtn,
                                        final DialogInterface.OnClickListener callback) {
        return new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onClick(dialog, which);
                        }
                    }
                })
                .create();
    }

    /**
     * Unlike buildConfirmDialog, both buttons take caller listeners: callback goes to the positive
     * button and callbackk to the negative one.
     */
    public AlertDialog buildChoiceDialog(String message, String positiveBtn,
                                        String negativeBtn,DialogInterface.OnClickListener callback,
                                        DialogInterface.OnClickListener callbackk) {
        return new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveBtn, callback)
                .setNegativeButton(negativeBtn, callbackk)
                .create();
    }

    /**
     * Same as buildChoiceDialog, with a title added.
     */
    public AlertDialog buildCConfirmDialogTitle(String title, String message, String positiveBtn,
                                         String negativeBtn, DialogInterface.OnClickListener callback,
                                                DialogInterface.OnClickListener callbackk) {
        return new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveBtn, callback)
                .setNegativeButton(negativeBtn, callbackk)
                .create();
    }

    /**
     * AlertDialog.Builder.setOnDismissListener needs API 17, which this annotation marks. The
     * check box text serves as both the preference key and the stored value. Once the user
     * dismisses the dialog with the box ticked, that key is saved, and every later call with the
     * same text returns false without showing anything.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean showCheckBoxDialog(String title, String message, final String CHECK_BOX_TEXT,
                                      String positiveBtn, String negativeBtn,
                                      DialogInterface.OnClickListener callback,
                                      DialogInterface.OnClickListener callbackk) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.abc_list_menu_item_checkbox, null);
        final SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
        final CheckBox checkBox = ((CheckBox) v.findViewById(R.id.checkbox));
        checkBox.setClickable(true);
        checkBox.setText(CHECK_BOX_TEXT);
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setView(v)
                .setMessage(message)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener(){
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs after either button, since both dismiss the dialog, so ticking the
                        // box suppresses the prompt whatever the user answered.
                        if(checkBox.isChecked()){
                            sharedPreferencesManager.put(CHECK_BOX_TEXT, CHECK_BOX_TEXT);
                        }
                    }
                })
                .setPositiveButton(positiveBtn, callback)
                .setNegativeButton(negativeBtn, callbackk)
                .create();
        // The dialog is built on every call but shown only when no value exists under the key;
        // true means it was shown.
        if (sharedPreferencesManager.get(CHECK_BOX_TEXT) == null) {
            dialog.show();
            return true;
        }
        return false;
    }
}
