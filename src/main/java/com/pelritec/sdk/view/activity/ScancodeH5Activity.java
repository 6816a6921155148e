/*
 * Shows a payment page in a WebView, titled from the "title" extra. The "payInfo" extra is loaded
 * as inline HTML when "type" is 1 and as a URL otherwise. A progress dialog stays up until the
 * page reports 100% progress. Closing with the button or the back key always sets RESULT_OK with
 * an empty intent, so the caller learns nothing about the payment outcome.
 */
package com.pelritec.sdk.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.ResourceUtils;
import android.support.v4.BaseFragmentActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class ScancodeH5Activity extends BaseFragmentActivity{

    /**
     * Created in onCreate, after the listeners are attached but before loading starts. The close
     * paths dismiss it unconditionally.
     */
    private ProgressDialog loadingDialog;
    private View.OnClickListener closeClickListener= new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            loadingDialog.dismiss();
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        loadingDialog.dismiss();
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier(this, "layout", "ly_h5_webview"));
        Intent intent = getIntent();
        ((TextView) findViewById(ResourceUtils.getIdentifier(this, "id", "tv_title"))).setText(intent.getStringExtra("title"));
        findViewById(ResourceUtils.getIdentifier(this, "id", "tv_back")).setVisibility(View.GONE);
        findViewById(ResourceUtils.getIdentifier(this, "id", "tv_close")).setOnClickListener(closeClickListener);
        WebView webView = (WebView) findViewById(ResourceUtils.getIdentifier(this, "id", "webview"));
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog is dismissed only at full progress; a page that never reaches 100
                // leaves it showing until the user closes the activity.
                if (newProgress == 100) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        int type = intent.getIntExtra("type", 0);
        // The dialog is shown before loading begins so that the progress callback always has a
        // dialog to dismiss.
        loadingDialog = ProgressDialog.show(this, null, "loading...");
        if (type == 1){
            webView.loadData(intent.getStringExtra("payInfo"), "text/html; charset=UTF-8", "utf-8");
        }else {
            webView.loadUrl(intent.getStringExtra("payInfo"));
        }

    }
}
