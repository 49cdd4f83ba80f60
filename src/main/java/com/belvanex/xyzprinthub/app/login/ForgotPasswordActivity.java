/*
 * Lets the user ask for a password reset email. The send button checks the typed address on the
 * device. Only when that passes does onSend call getAccesskey on a LoginService, and it issues
 * forgotPassword from inside that callback. The reply arrives in a nested ResultListener and is
 * shown in a headerless dialog, either the success message or the result's error text. Any edit
 * clears the field's error, and a tap outside a focused text field drops focus and hides the
 * keyboard.
 */
package com.belvanex.xyzprinthub.app.login;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.control.dialog.XyzDialogBuilder;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.webservice.LoginService;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.login.ForgotPasswordResult;

public class ForgotPasswordActivity extends AppCompatActivity {

    AutoCompleteTextView mAutoForgotEmail;
    Button mButtonSend;
    /**
     * Reloaded on every send click. setError with a drawable draws it at its current bounds, so
     * the bounds are set to the intrinsic size first.
     */
    private Drawable erroricon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // On API 23 and up the status bar gets dark icons over a light background. Earlier
        // versions have no such flag, so the bar is painted black instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        mAutoForgotEmail = (AutoCompleteTextView) findViewById(R.id.auto_email_forgot);
        mAutoForgotEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the text removes the current error and its icon, so a message
                // never outlives the input that caused it.
                mAutoForgotEmail.setError(null);
            }
        });

        mButtonSend = (Button) findViewById(R.id.btn_send);
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed value is used for the format check below; onSend trims it again.
                String email = mAutoForgotEmail.getText().toString().trim();
                erroricon = ForgotPasswordActivity.this.getResources().getDrawable(R.drawable.icon_error);
                if(erroricon!=null){
                    erroricon.setBounds(0, 0, erroricon.getIntrinsicWidth(), erroricon.getIntrinsicHeight());
                }
                // This tests the raw field length. Input of only spaces passes here, then fails
                // isEmailValid on the trimmed empty string, so it gets the invalid-email message
                // rather than the required one.
                if (mAutoForgotEmail.length() == 0) {
                    mAutoForgotEmail.setError(getString(R.string.text_validation_required), erroricon);
                    mAutoForgotEmail.requestFocus();
                } else if (!isEmailValid(email)) {
                    mAutoForgotEmail.setError(getString(R.string.text_validation_invalid_email), erroricon);
                    mAutoForgotEmail.requestFocus();
                } else {
                    // Reached only when the field is non-empty and the trimmed text is a
                    // well-formed address.
                    onSend();
                }
            }
        });

    }

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Hides the soft keyboard when touching outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the initial press is examined, so drags and releases never change focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // The raw touch point is compared with the focused field's visible rectangle. A
                // touch inside the field keeps focus and the keyboard.
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tapped view still gets its click after the
        // keyboard is hidden.
        return super.dispatchTouchEvent( event );
    }

    public void onSend(){
        final LoginService loginService;
        // Read again here and trimmed, so the address is sent as it was validated.
        final String email = mAutoForgotEmail.getText().toString().trim();
        loginService = new LoginService(this);
        // forgotPassword is only started once the access-key request has answered, which keeps the
        // two requests in order. The access-key response itself is not inspected.
        loginService.getAccesskey(new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse result) {
                loginService.forgotPassword(email, new BaseWebApi.ResultListener() {
                    @Override
                    public void onResult(BaseJsonResponse response) {
                        // Cast on the assumption that forgotPassword delivers a
                        // ForgotPasswordResult.
                        final ForgotPasswordResult result = (ForgotPasswordResult) response;
                        if (result.succeed()) {
                            // The OK listener is empty, so pressing it triggers nothing more and
                            // this screen stays open.
                            new XyzDialogBuilder(ForgotPasswordActivity.this)
                                    .buildNoHeaderDialog(getString(R.string.message_sent_password_email_successfully), getString(R.string.button_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                    .show();
                        } else  {
                            // The error text is fetched from the result twice: once for the dialog
                            // and once for the log line below.
                            String text = result.getErrorMessage(ForgotPasswordActivity.this);
                            new XyzDialogBuilder(ForgotPasswordActivity.this)
                                    .buildNoHeaderDialog(text, ForgotPasswordActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                            Log.e("TAG",result.getErrorMessage(ForgotPasswordActivity.this));
                        }

                    }
                });
            }
        });
    }
}
