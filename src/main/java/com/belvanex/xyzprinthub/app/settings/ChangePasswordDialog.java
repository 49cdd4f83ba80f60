/*
 * Lets a logged-in user change their account password by entering the current password, a new one
 * and a repeat, checking them locally and then updating the server through a chain of nested
 * callbacks. If no login is stored when the view is built, the done button is disabled and the
 * login screen is opened for a result, and onActivityResult turns the button back on once a login
 * exists. The done button runs the local checks and hands off to changePassword. That method logs
 * in with the old password, fetches the profile with the returned token, stores the token and
 * sends the new password. Both the back image and the system back key go through checkPass, which
 * asks before throwing away typed text.
 */
package com.belvanex.xyzprinthub.app.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.login.LoginActivity;
import com.belvanex.xyzprinthub.control.dialog.BaseDialogFragment;
import com.belvanex.xyzprinthub.control.dialog.XyzDialogBuilder;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.webservice.LoginService;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.login.LoginResult;
import com.belvanex.xyzprinthub.webapi.json.profile.MemberList;
import com.belvanex.xyzprinthub.webapi.webservice.ProfileService;

public class ChangePasswordDialog extends BaseDialogFragment {
    private LoginHelper mLoginHelper;
    private ProgressDialog mProgressDialog;
    private int PERMISSION_ALL = 123;
    /**
     * Request code for the login screen; onActivityResult acts only on results that carry this
     * value.
     */
    private static final int REQ_CODE = 1;
    private ImageView mDone, mBack;

    private AutoCompleteTextView mOldPass, mNewPass, mRepeatPass;
    /**
     * Icon shown beside setError messages; it is given bounds below because setError with a
     * drawable draws it at the bounds it already has.
     */
    private Drawable erroricon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_change_password, container);
        mDone = (ImageView) view.findViewById(R.id.imgbtn_done_pass);
        mBack = (ImageView) view.findViewById(R.id.imgbtn_back_pass);

        mOldPass = (AutoCompleteTextView) view.findViewById(R.id.auto_oldpass);
        mNewPass = (AutoCompleteTextView) view.findViewById(R.id.auto_newpass);
        mRepeatPass = (AutoCompleteTextView) view.findViewById(R.id.auto_repeatpass);

        erroricon = getResources().getDrawable(R.drawable.icon_error);
        if (erroricon != null) {
            erroricon.setBounds(0, 0, erroricon.getIntrinsicWidth(), erroricon.getIntrinsicHeight());
        }
        mLoginHelper = new LoginHelper(getActivity());
        // Runs once per view creation, so a user who is not logged in cannot submit until the
        // login result arrives.
        if (!mLoginHelper.isLogin()) {
            mDone.setEnabled(false);
            Intent LoginIntent = new Intent(getActivity(), LoginActivity.class);
            Bundle bundle = new Bundle();
            // Passes the value ChangePassword under the key Parent in the extras of the login
            // request.
            bundle.putString("Parent", "ChangePassword");
            LoginIntent.putExtras(bundle);
            startActivityForResult(LoginIntent, REQ_CODE);
        }

        mBack.setOnClickListener(new ImageView.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back does not dismiss directly; checkPass decides whether a confirmation is
                // needed first.
                checkPass();
            }
        });

        mDone.setOnClickListener(new ImageView.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field holding only spaces counts as empty in the checks
                // below.
                String oldpass = mOldPass.getText().toString().trim();
                String newpass = mNewPass.getText().toString().trim();
                String repeatpass = mRepeatPass.getText().toString().trim();


                // Every marker from the previous attempt is cleared first, so only the first
                // failing check below stays visible.
                mOldPass.clearFocus();
                mNewPass.clearFocus();
                mRepeatPass.clearFocus();
                mOldPass.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mNewPass.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mRepeatPass.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mOldPass.setError(null);
                mNewPass.setError(null);
                mRepeatPass.setError(null);
                // Only the first failing check is reported. For example, old abc, new abc12 and
                // repeat abc12 pass the empty checks and then stop at the length check, with the
                // error shown on the new field.
                if (oldpass.length() == 0) {
                    // An empty field gets only the right-hand icon, set by resource id, with no
                    // message text.
                    mOldPass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error, 0);
                    mOldPass.requestFocus();
                } else if (newpass.length() == 0) {
                    mNewPass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error, 0);
                    mNewPass.requestFocus();
                } else if (repeatpass.length() == 0) {
                    mRepeatPass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error, 0);
                    mRepeatPass.requestFocus();
                } else if (newpass.length() < 8) {
                    mNewPass.setError(getString(R.string.text_validation_at_least_8_characters), erroricon);
                    mNewPass.requestFocus();
                } else if (!newpass.matches("[A-Za-z0-9]+")) {
                    mNewPass.setError(getString(R.string.text_validation_only_alphanumeric_characters), erroricon);
                    mNewPass.requestFocus();
                } else if (!newpass.equals(repeatpass)) {
                    mRepeatPass.setError(getString(R.string.text_validation_please_make_sure_the_new_passwords_are_the_same), erroricon);
                    mRepeatPass.requestFocus();
                } else if (oldpass.equals(newpass)) {
                    mNewPass.setError(getString(R.string.text_validation_new_password_cant_be_same_as_original_password), erroricon);
                    mNewPass.requestFocus();
                } else {
                    // changePassword reads the fields again itself instead of taking these trimmed
                    // values.
                    changePassword();
                }
            }
        });

        return view;
    }

    /**
     * Each step starts inside the previous step's callback: access key, then login with the old
     * password, then profile lookup by token, then the password change, so the steps always run in
     * that order.
     */
    public void changePassword() {

        // The loading dialog stays up for the whole chain. It is dismissed when the success
        // alert's OK is pressed, when the profile lookup fails, or when the wrong-password dialog
        // is acknowledged.
        mProgressDialog = new XyzDialogBuilder(getActivity()).buildLoadingProgressDialog();
        mProgressDialog.show();
        final String email = mLoginHelper.getEmail();
        final String oldPassword = mOldPass.getText().toString().trim();
        final String newPassword = mNewPass.getText().toString().trim();
        final LoginService loginService = new LoginService(getActivity());
        // Verify the old password by logging in again before changing it
        loginService.getAccesskey(new BaseWebApi.ResultListener() {

            @Override
            public void onResult(BaseJsonResponse response) {

                // Login is sent only after the access key request has answered.
                loginService.login(email, oldPassword, new BaseWebApi.ResultListener() {

                    @Override
                    public void onResult(BaseJsonResponse response) {
                        // The cast relies on login always delivering a LoginResult.
                        final LoginResult loginResult = (LoginResult) response;

                        if (loginResult.succeed()) {

                            final ProfileService profileService = new ProfileService(getActivity());
                            // On a successful login, responseMessage carries the token used here
                            // and stored below.
                            profileService.findProfileByToken(loginResult.responseMessage, new BaseWebApi.ResultListener() {

                                @Override
                                public void onResult(BaseJsonResponse response) {
                                    MemberList profileList = (MemberList) response;
                                    if (profileList.succeed()) {
                                        LoginHelper loginHelper = new LoginHelper(getActivity());
                                        // The stored token is replaced with the fresh one before
                                        // getToken reads it back for the change request.
                                        loginHelper.removeToken();
                                        loginHelper.setToken(loginResult.responseMessage, false);
                                        profileService.changePassword(loginHelper.getToken(), newPassword, new BaseWebApi.ResultListener() {

                                            @Override
                                            public void onResult(BaseJsonResponse response) {

                                                if (!response.succeed()) {
                                                    new XyzDialogBuilder(getActivity()).buildNoHeaderDialog(
                                                            getString(R.string.password_is_not_up_to_date),
                                                            getString(R.string.ok),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    mProgressDialog.dismiss();
                                                                }
                                                            }).show();
                                                    return;
                                                }
                                                // The success alert is built once the change
                                                // request reports success.
                                                new XyzDialogBuilder(getActivity())
                                                        .buildAlertDialog(getString(R.string.password_has_been_updated),
                                                                getString(R.string.message_update_password_succeed),
                                                                getString(R.string.ok),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {

                                                                        // Pressing OK opens the login screen and finishes
                                                                        // the host activity.
                                                                        startActivity(new Intent(getActivity(), LoginActivity.class));

                                                                        getActivity().finish();
                                                                        mProgressDialog.dismiss();
                                                                    }
                                                                }).show();
                                            }
                                        });
                                    } else {
                                        Log.e("TAG", profileList.responseMessage);
                                        mProgressDialog.dismiss();
                                    }
                                }
                            });

                        } else {
                            // Any failed login is reported as a wrong old password, and the
                            // loading dialog closes only when OK is pressed.
                            new XyzDialogBuilder(getActivity()).buildNoHeaderDialog(
                                    getString(R.string.message_old_password_is_incorrect),
                                    getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mProgressDialog.dismiss();
                                        }
                                    }).show();
                            Log.e("TAG", loginResult.getErrorMessage(getActivity()));
                        }
                    }
                });
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A custom Dialog is used so the system back key goes through checkPass instead of closing
        // at once.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {

            @Override
            public void onBackPressed() {

                checkPass();
            }
        };
        return dialog;
    }

    public void checkPass() {

        // These are raw, untrimmed lengths, so a field holding only spaces counts as typed input
        // and triggers the confirmation.
        if (mOldPass.length() == 0 && mNewPass.length() == 0 && mRepeatPass.length() == 0) {
            dismiss();
        } else {
            // Only the positive choice is given a listener here, and it dismisses the fragment.
            new XyzDialogBuilder(getActivity()).buildConfirmDialog(getString(R.string.password_is_not_up_to_date),
                    getString(R.string.message_not_changed_password),
                    getString(R.string.yes),
                    getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    }).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the user came back without logging in, isLogin is still false and the done button
        // stays disabled.
        if (requestCode == REQ_CODE) {
            if (mLoginHelper.isLogin()) {
                mDone.setEnabled(true);
            }
        }
    }

}
