/*
 * Shows the page whose address arrives in the "model_link" intent extra in a full-screen WebView
 * with JavaScript and automatic image loading enabled. The activity finishes when the close button
 * is pressed. Its WebViewClient routes every followed link back into the same view.
 */
package com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.belvanex.xyzprinthub.R;

public class ModelWebView extends AppCompatActivity {
    private WebView mModelWebView;
    private ImageButton mCloseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_webview);
        mModelWebView = (WebView) findViewById(R.id.webView);
        mModelWebView.setWebViewClient(new displayModel());
        mCloseView = (ImageButton) findViewById(R.id.btnClose);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The caller must put the page address under this key.
        String urlPath = getIntent().getStringExtra("model_link");
        mModelWebView.getSettings().setLoadsImagesAutomatically(true);
        mModelWebView.getSettings().setJavaScriptEnabled(true);
        // Scrollbars are drawn over the content inside the padding, so they take no layout space.
        mModelWebView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY);
        mModelWebView.loadUrl(urlPath);
    }

    // Keeps followed links inside this WebView instead of an external browser.
    private class displayModel extends  WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url){
            view.loadUrl(url);
            // Returning true tells WebView that the app has handled the request, so WebView does
            // not load the URL itself. The explicit loadUrl above is what performs the navigation.
            return true;
        }
    }
}
