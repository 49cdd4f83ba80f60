/*
 * Launch screen that decides where the app starts. On first launch it shows a privacy-policy
 * cover. Its allow and disable buttons each log an analytics event, record first-open and the
 * policy choice in LoginHelper, and move on to TutorialActivity. On later launches it waits two
 * seconds, then opens MainActivity when LoginHelper reports a login. Otherwise it opens
 * LoginActivity or MainActivity according to getLoginSkipDateAfter7Days. The stored token is
 * loaded before these checks run.
 */
package com.belvanex.xyzprinthub.app.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.fcm.XyzAnalyticsApplication;
import com.belvanex.xyzprinthub.storage.LoginHelper;

public class SplashScreenActivity extends AppCompatActivity {
    private View mPolicyCover;
    private TextView mPolicyContent;
    private Button mAllow;
    private TextView mDisable;
    private LoginHelper mLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        if (getIntent() != null) {
            getIntent().getExtras();
        }

        // Hides the status bar so the splash layout fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Only logs the "Model_Name" extra. Any exception here is swallowed so it cannot stop
        // startup.
        try{
            Log.d("othAP", "SplashScreenActivity "+getIntent().getStringExtra("Model_Name"));
        }catch (Exception e){}

        mPolicyCover = findViewById(R.id.policy_cover);
        mPolicyContent = (TextView) findViewById(R.id.policy_content2);
        mAllow = (Button) findViewById(R.id.policy_allow);
        mDisable = (TextView) findViewById(R.id.policy_disable);
        mPolicyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacy_policy)));
                startActivity(intent);
            }
        });

        mAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundleGA = new Bundle();
                XyzAnalyticsApplication.logEvent("GDPR_allow", bundleGA);

                // Allow and disable run the same steps and differ only in the flag passed to
                // setPrivacyPolicy. Either way the cover will not return on the next launch.
                mLoginHelper.setFirstOpen();
                mLoginHelper.setPrivacyPolicy(true);
                finish();
                startActivity(new Intent(SplashScreenActivity.this, TutorialActivity.class));
            }
        });

        mDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundleGA = new Bundle();
                XyzAnalyticsApplication.logEvent("GDPR_disable", bundleGA);

                mLoginHelper.setFirstOpen();
                mLoginHelper.setPrivacyPolicy(false);
                finish();
                startActivity(new Intent(SplashScreenActivity.this, TutorialActivity.class));
            }
        });

        // Assigned after the button listeners are set, but clicks are only delivered once onCreate
        // has returned, so the listeners always see this instance.
        mLoginHelper = new LoginHelper(getApplicationContext());
        mLoginHelper.loadTokenIfExists();

        // The cover is only shown on first open. In that case no timed navigation is scheduled,
        // and the app leaves this screen only through the allow or disable buttons.
        if (mLoginHelper.isFirstOpen()) {
            mPolicyCover.setVisibility(View.VISIBLE);
        } else {
            mPolicyCover.setVisibility(View.INVISIBLE);
            // Fires 2000 ms after onCreate on the creating thread's looper. It finishes this
            // screen and starts exactly one next activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SplashScreenActivity.this.finish();

                    if (LoginHelper.isLogin()) {
                        SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    } else {
                        // Applies only when nobody is logged in. If the check returns true,
                        // LoginActivity is shown; if false, the app goes straight to MainActivity
                        // without asking for login. The skip date is set by LoginActivity's skip
                        // link.
                        if ( mLoginHelper.getLoginSkipDateAfter7Days() ){
                            SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
                        }else {
                            SplashScreenActivity.this.startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                        }
                    }
                }
            }, 2000);
        }
    }
}
