package com.healthcare.octahealth;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import maes.tech.intentanim.CustomIntent;

/**
 * Shows one document: the "img" extra, else the "pdfurl" extra, else the "url" extra.
 */
public class Webview extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(true);
        // Links open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());

        // Order of precedence: img, then pdfurl, then url. Only the first non-null extra is
        // loaded.
        String document = getIntent().getStringExtra("img");
        if (document == null)
            document = getIntent().getStringExtra("pdfurl");
        if (document == null)
            document = getIntent().getStringExtra("url");
        // With none of the three extras the page stays blank.
        if (document != null)
            webView.loadUrl(document);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has begun finishing the screen, so the right-to-left animation applies
        // to its exit.
        CustomIntent.customType(Webview.this, "right-to-left");
    }
}
