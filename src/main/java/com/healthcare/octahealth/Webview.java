package com.healthcare.octahealth;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import maes.tech.intentanim.CustomIntent;

/**
 * Shows one document. An "img" extra is loaded as it is; a "pdfurl" or "url" extra (PDF or Word
 * file) is opened through the Google Docs viewer, since a WebView cannot render those itself.
 * "img" wins over "pdfurl", and "pdfurl" over "url".
 */
public class Webview extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Links open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());

        if (getIntent().getStringExtra("img") != null) {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.loadUrl(getIntent().getStringExtra("img"));
        } else if (getIntent().getStringExtra("pdfurl") != null) {
            webView.loadUrl(viewerUrl(getIntent().getStringExtra("pdfurl")));
        } else if (getIntent().getStringExtra("url") != null) {
            webView.loadUrl(viewerUrl(getIntent().getStringExtra("url")));
        }
    }

    private String viewerUrl(String url) {
        try {
            return "https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "https://docs.google.com/gview?embedded=true&url=" + url;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the exit animation applies as this screen closes.
        CustomIntent.customType(Webview.this, "right-to-left");
    }
}
