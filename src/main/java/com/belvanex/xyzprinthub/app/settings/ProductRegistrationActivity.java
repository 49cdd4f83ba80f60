/*
 * Shows the page named by the RegistrationURL intent extra inside an in-app WebView, with
 * JavaScript and automatic image loading turned on. The back image only calls the activity's
 * normal back handling.
 */
package com.belvanex.xyzprinthub.app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belvanex.xyzprinthub.R;

public class ProductRegistrationActivity extends AppCompatActivity{
    private WebView mWebView;
    private ImageView mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_registration);
        mBackButton = (ImageView) findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        String url = intent.getStringExtra("RegistrationURL");

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(new displayWebPage());

        mWebView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is enabled so that scripts on the loaded page can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.loadUrl(url);

    }

    // Keeps navigation inside this WebView instead of an external browser
    private class displayWebPage extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView that the override has handled the link, so the
            // explicit loadUrl here is what actually loads it in the same view.
            view.loadUrl(url);
            return true;
        }
    }
}
