/*
 * Builds the app's dialogs from one context: progress and loading dialogs, confirm and alert
 * dialogs, and a checkbox dialog that remembers a ticked box. Every dialog is non-cancelable, so
 * the back key or an outside touch never closes it and its buttons or the caller must. The build
 * methods return the dialog unshown; only showCheckBoxDialog shows its dialog itself.
 */
package com.belvanex.xyzprinthub.control.dialog;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.storage.SharedPreferencesManager;

public class XyzDialogBuilder {

    /**
     * Used for inflating, themes, strings and the preferences store; the dialogs are shown in its
     * window, so it should be an activity.
     */
    private Context mContext;

    public XyzDialogBuilder(Context context) {
        mContext = context;
    }

    public ProgressDialog buildProgressDialog(String title, String message) {
        final ProgressDialog  progressDialog = new ProgressDialog(mContext);

        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Indeterminate makes the horizontal bar animate with no value until a caller turns it off
        // and sets progress.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // Since the dialog is non-cancelable, this button is the user's only way out; cancel()
        // runs any cancel listener the caller adds, then dismisses.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        return progressDialog;
    }
    public ProgressDialog buildLoadingProgressDialog() {
        // No title and no button, and non-cancelable, so the caller must dismiss it when the work
        // ends.
        final ProgressDialog  progressDialog = new ProgressDialog(mContext, R.style.loading_dialog);

        progressDialog.setMessage(mContext.getString(R.string.message_please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    /**
     * The given listener hears only the positive button; the negative button just closes the
     * dialog with no callback, since AlertDialog dismisses itself after any button click.
     */
    public AlertDialog buildConfirmDialog(String title, String message, String BtPositiveText, String BtnegativeText, DialogInterface.OnClickListener listener) {
        return  new AlertDialog.Builder(mContext,R.style.AlertDialogTheme )
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(BtPositiveText, listener)
                .setNegativeButton(BtnegativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .create();
    }

    public AlertDialog buildAlertDialog(String title, String message, String positiveBtnText, DialogInterface.OnClickListener clickListener) {
        return  new AlertDialog.Builder(mContext,R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveBtnText, clickListener)
                .create();
    }
    /**
     * Same as buildAlertDialog without setTitle, so no title area is drawn.
     */
    public AlertDialog buildNoHeaderDialog(String message, String positiveBtnText, DialogInterface.OnClickListener clickListener) {
        return  new AlertDialog.Builder(mContext,R.style.AlertDialogTheme)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveBtnText, clickListener)
                .create();
    }

    /**
     * Returns true when it shows the dialog, and false when the checkbox text is already stored;
     * in that case neither listener ever runs, so callers must act on false themselves.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean showCheckBoxDialog(String title,
                               String message
                               ,final String mCheckBoxText
                               ,String positiveText
                               ,String negativeText
                               ,DialogInterface.OnClickListener positiveBtnClickListener
                               ,DialogInterface.OnClickListener negativeBtnClickListener) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The support library's checkbox menu item layout supplies only the view with id checkbox,
        // shown below the message.
        View DialogView = inflater.inflate(R.layout.abc_list_menu_item_checkbox, null);
        final SharedPreferencesManager sharedPreferencesManager=new SharedPreferencesManager(mContext);

        final CheckBox mCheckBox = (CheckBox) DialogView.findViewById(R.id.checkbox);
        mCheckBox.setClickable(true);
        mCheckBox.setText(mCheckBoxText);
        AlertDialog dialog=  new AlertDialog.Builder(mContext)
                                            .setTitle(title)
                                            .setView(DialogView)
                                            .setMessage(message)
                                            .setCancelable(false)
                                            .setOnDismissListener(
                                                    new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            if(mCheckBox.isChecked()){
                                                                // The checkbox text is both key and value; it is
                                                                // stored on any dismissal with the box ticked,
                                                                // whichever button was pressed, so later calls with
                                                                // the same text return false.
                                                                sharedPreferencesManager.put(mCheckBoxText,mCheckBoxText);
                                                            }
                                                        }
                                                    })
                                            .setPositiveButton(positiveText, positiveBtnClickListener)
                                            .setNegativeButton(negativeText,negativeBtnClickListener)
                                            .create();
        // A non-null value for this text suppresses the dialog; a changed text, including another
        // translation, has no stored value and shows it again.
        String URLPath=sharedPreferencesManager.get(mCheckBoxText);
         if(URLPath==null){
             dialog.show();
             return true;
         }
         return false;
    }
}
