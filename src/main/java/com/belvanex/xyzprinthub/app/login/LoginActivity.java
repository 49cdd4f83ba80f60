/*
 * Signs a user in with email and password and stores the session. The login button validates both
 * fields, shows a loading dialog and calls onLogin. onLogin checks connectivity, then sends a
 * single request through LoginServiceV4. On success the token, email, a Member holding nickname
 * and profile image, and the member ID are saved through LoginHelper, each kept according to the
 * remember toggle, and the screen closes. The "Parent" extra decides what follows: MainActivity is
 * opened when it is absent, otherwise a result is set for the caller. mProgressDialog is created
 * before each request and dismissed on every outcome. loginWithEmail is a separate two-step path
 * that looks up the profile by token before saving anything.
 */
package com.belvanex.xyzprinthub.app.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.control.dialog.XyzDialogBuilder;
import com.belvanex.xyzprinthub.fcm.XyzAnalyticsApplication;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.NetworkManager;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.login.LoginResult;
import com.belvanex.xyzprinthub.webapi.json.loginV4.LoginResultV4;
import com.belvanex.xyzprinthub.webapi.json.profile.Member;
import com.belvanex.xyzprinthub.webapi.json.profile.MemberList;
import com.belvanex.xyzprinthub.webapi.webservice.LoginService;
import com.belvanex.xyzprinthub.webapi.webservice.LoginServiceV4;
import com.belvanex.xyzprinthub.webapi.webservice.ProfileService;

public class LoginActivity extends AppCompatActivity{
    private final String TAG = "LoginActivity";
    private AutoCompleteTextView mAutoEmail;
    private EditText mEditPassword;
    private Button mButtonLogin;
    private TextView mTextForgotPass;
    private TextView mTextSignup;
    private TextView mTextSkip;
    private LoginHelper mLoginHelper;
    private ProgressDialog mProgressDialog;
    private ToggleButton mToggleRemember;
    private Drawable erroricon;
    /**
     * Null means the screen was launched on its own and should open MainActivity when done. Any
     * value from the "Parent" extra means a caller expects a result code instead.
     */
    private String parentPage=null;
    /**
     * Consulted before each login request, so no request is sent while offline.
     */
    private NetworkManager mNetworkManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Dark status-bar icons on API 23 and up; earlier versions get a black bar instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getString yields null when the key is absent, which keeps the entry-point
            // behaviour.
            parentPage = bundle.getString("Parent");
        }

        mNetworkManager = new NetworkManager(LoginActivity.this);

        mTextSkip = (TextView) findViewById(R.id.txt_skip);
        mAutoEmail = (AutoCompleteTextView) findViewById(R.id.auto_email);
        // Pre-filled through the static getEmail, which does not depend on the mLoginHelper
        // instance created further down.
        mAutoEmail.setText(LoginHelper.getEmail());

        mEditPassword = (EditText) findViewById(R.id.edt_password);
        mToggleRemember = (ToggleButton) findViewById(R.id.toggle_remember);
        mButtonLogin = (Button) findViewById(R.id.btn_login);
        mTextSignup = (TextView) findViewById(R.id.txt_signup);
        mTextForgotPass = (TextView) findViewById(R.id.txt_forgotpassword);

        // Loaded once and sized to its intrinsic bounds, because setError with a drawable uses the
        // bounds as given.
        erroricon = LoginActivity.this.getResources().getDrawable(R.drawable.icon_error);
        if(erroricon!=null){
            erroricon.setBounds(0, 0, erroricon.getIntrinsicWidth(), erroricon.getIntrinsicHeight());
        }
        // The click listeners below use this instance only when clicked, which happens after
        // onCreate has assigned it.
        mLoginHelper = new LoginHelper(getApplicationContext());
        mTextSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logged with an empty bundle, so only the event name is recorded.
                Bundle bundleGA = new Bundle();
                XyzAnalyticsApplication.logEvent("Skip_login", bundleGA);

                // Records when login was skipped. SplashScreenActivity later uses
                // getLoginSkipDateAfter7Days to choose between LoginActivity and MainActivity.
                mLoginHelper.setLoginSkipDate();
                // The same choice is made after a successful login, but with RESULT_CANCELED here
                // instead of RESULT_OK.
                if ( parentPage == null){
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    LoginActivity.this.startActivity(intent);
                }else{
                    setResult(Activity.RESULT_CANCELED, new Intent());
                }
                LoginActivity.this.finish();
            }
        });

        mAutoEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mAutoEmail.setError(null);
            }
        });

        // Returning false marks the action as not handled, so the keyboard's editor action keeps
        // its default behaviour.
        mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return false;
            }
        });

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundleGA = new Bundle();
                XyzAnalyticsApplication.logEvent("Login", bundleGA);

                // Checks run in a fixed order: empty email, empty password, then address format.
                // For example, if both fields are blank only the email error appears, and the
                // password is checked on the next click.
                String email = mAutoEmail.getText().toString().trim();
                String password = mEditPassword.getText().toString().trim();
                // Earlier errors are cleared first so that only the current failure is marked.
                mAutoEmail.setError(null);
                mEditPassword.setError(null);
                mEditPassword.setError(null);
                mAutoEmail.setError(null);
                if (email.length() == 0) {
                    mAutoEmail.setError(getString(R.string.text_validation_required), erroricon);
                    mAutoEmail.requestFocus();
                } else if (password.length() == 0) {
                    mEditPassword.setError(getString(R.string.text_validation_required), erroricon);
                    mEditPassword.requestFocus();
                } else if (!isEmailValid(email)) {
                    mAutoEmail.setError(LoginActivity.this.getString(R.string.text_validation_invalid_email), erroricon);
                    mAutoEmail.requestFocus();
                } else {
                    // Kept in a field because the response callbacks and the offline branch of
                    // onLogin must dismiss it.
                    mProgressDialog = new XyzDialogBuilder(LoginActivity.this).buildLoadingProgressDialog();
                    mProgressDialog.show();
                    onLogin();

                }
            }
        });
        mTextSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // startActivity throws when no app handles ACTION_VIEW for the sign-up URL.
                    // That exception is caught and printed, and the screen stays as it is.
                    Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.url_sign_up)));
                    startActivity(intent);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        mTextForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the compound drawables on both fields before the forgot-password screen
                // opens.
                mAutoEmail.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                mEditPassword.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                LoginActivity.this.startActivity(new Intent(LoginActivity.this,ForgotPasswordActivity.class));
            }
        });
    }

    public void onLogin(){
        // The email is trimmed as validation did. The password is read again untrimmed, so its
        // spaces are part of the request.
        final String email = mAutoEmail.getText().toString().trim();
        final String password = mEditPassword.getText().toString();

        Log.d(TAG, "Request new AccessKey");
        final LoginServiceV4 loginServiceV4 = new LoginServiceV4(this);
        // When there is no connection, no request is made. The loading dialog is closed and a
        // network error dialog is shown instead.
        if(mNetworkManager.isConnected()){
            loginWithEmailV4(loginServiceV4, email, password);
        }else{
            mProgressDialog.dismiss();
            new XyzDialogBuilder(LoginActivity.this)
                    .buildNoHeaderDialog(getResources().getString(R.string.message_network_io_error), getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .show();
        }
    }

    /**
     * A single request carries the whole login. The loading dialog is dismissed first so it closes
     * whatever the outcome.
     */
    private void loginWithEmailV4(LoginServiceV4 service, final String email, String password){
        service.login( email, password, new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse response) {
                mProgressDialog.dismiss();
                // Cast on the assumption that LoginServiceV4.login delivers a LoginResultV4.
                final LoginResultV4 result = (LoginResultV4) response;
                if (result.succeed()) {
                    // The remember toggle is read when the response arrives, not when the button
                    // was pressed, so changing it while waiting takes effect.
                    LoginHelper.setToken(result.token, mToggleRemember.isChecked());
                    mLoginHelper.setEmail(email, mToggleRemember.isChecked());

                    // Only nickname and profile image are copied from the login response; every
                    // other Member field keeps its default.
                    Member _profile = new Member();
                    _profile.nickname = result.nickname;
                    _profile.profileImage = result.profileImage;
                    LoginHelper.setMember(_profile, mToggleRemember.isChecked());
                    mLoginHelper.saveMemberID(result.memberId, mToggleRemember.isChecked());
                    if ( parentPage == null){
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        LoginActivity.this.startActivity(intent);
                    }else{
                        setResult(Activity.RESULT_OK, new Intent());
                    }
                    LoginActivity.this.finish();
                } else {
                    // Response code 311 is shown inline as an incorrect email or password on the
                    // password field. Any other failing code goes through showAlertDialog as a
                    // dialog.
                    if ( result.responseCode == 311){
                        Log.e("TAG","code: " +result.responseCode + ","+result.responseMessage);
                        mEditPassword.setError(getString(R.string.message_incorrect_email_or_password), erroricon);
                        mEditPassword.requestFocus();
                    }else {
                        Log.e("TAG","code: " +result.responseCode + ","+result.responseMessage);
                        showAlertDialog(result.responseCode, result.getErrorMessage(LoginActivity.this));
                    }
                }
            }
        });
    }

    /**
     * Needs two requests. Login returns the token in responseMessage, and findProfileByToken then
     * fetches the member. Nothing is stored unless both succeed, and the loading dialog is closed
     * in either branch.
     */
    private void loginWithEmail(LoginService service, final String email, String password){
        service.login( email, password, new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse response) {
                final LoginResult loginResult = (LoginResult) response;
                if (loginResult.succeed()) {
                    (new ProfileService(LoginActivity.this)).findProfileByToken(loginResult.responseMessage, new BaseWebApi.ResultListener() {
                        @Override
                        public void onResult(BaseJsonResponse response) {
                            mProgressDialog.dismiss();
                            MemberList profileResult = (MemberList) response;
                            if (profileResult.succeed()) {
                                LoginHelper.setToken(loginResult.responseMessage, mToggleRemember.isChecked());
                                mLoginHelper.setEmail(email, mToggleRemember.isChecked());
                                // Takes the first member of the list, which assumes the lookup
                                // returned at least one.
                                LoginHelper.setMember(profileResult.members.get(0),mToggleRemember.isChecked());
                                mLoginHelper.saveMemberID(profileResult.members.get(0).memberId, mToggleRemember.isChecked());
                                if ( parentPage == null){
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    LoginActivity.this.startActivity(intent);
                                }else{
                                    setResult(Activity.RESULT_OK, new Intent());
                                }
                                LoginActivity.this.finish();
                            } else {
                                Log.e("TAG",profileResult.responseMessage);
                                mProgressDialog.dismiss();
                                LoginActivity.this.showAlertDialog(profileResult.responseCode, profileResult.responseMessage);
                            }
                        }
                    });
                } else {
                    // Code 30812002 gets the same inline password-field error as 311 on the
                    // single-request path. Every other code is shown in a dialog.
                    if ( loginResult.responseCode == 30812002){
                        Log.e("TAG","code: " +loginResult.responseCode + ","+loginResult.responseMessage);
                        mProgressDialog.dismiss();
                        mEditPassword.setError(getString(R.string.message_incorrect_email_or_password), erroricon);
                        mEditPassword.requestFocus();
                    }else {
                        Log.e("TAG","code: " +loginResult.responseCode + ","+loginResult.responseMessage);
                        mProgressDialog.dismiss();
                        LoginActivity.this.showAlertDialog(loginResult.responseCode, loginResult.getErrorMessage(LoginActivity.this));
                    }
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
        // Same keyboard handling as the forgot-password screen: a press outside the focused
        // EditText clears its focus and hides the keyboard, and the event is always passed on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Shared failure dialog for both login paths.
     */
    private void showAlertDialog(int errorCode, String message) {
        // Code 30802003 also removes the stored access key through LoginHelper before the message
        // is shown. Every other code only shows the dialog.
        if (errorCode == 30802003) {
            LoginHelper.removeAccessKey();
        }
        new XyzDialogBuilder(this)
                .buildNoHeaderDialog(message, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
