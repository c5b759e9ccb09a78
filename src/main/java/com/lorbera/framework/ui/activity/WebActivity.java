/*
 * Shows a web page in a WebView under the shared title bar. actionStart passes the address as the
 * "url" extra, getBundleExtras stores it in mUrl, and initViewsAndEvents configures the WebView
 * and loads it. The page title and load progress flow from WebChromeClient callbacks to the title
 * bar and progress bar. Both the back key and the title-bar back button step through the WebView
 * history before the activity closes; mUrl and mWebView are protected so subclasses can load the
 * same extra into another layout.
 */
package com.lorbera.framework.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorbera.framework.R;
import com.lorbera.framework.ui.BaseActivity;

/**
 * 普通网页：Intent extra "url"，标题取网页标题，返回键先在网页内后退
 */
public class WebActivity extends BaseActivity {

    protected String mUrl;
    protected WebView mWebView;
    private ProgressBar mProgressBar;

    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fw_activity_web;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        mUrl = extras.getString("url");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViewsAndEvents() {
        initTitleBar("", true);
        // Routing the title-bar back button through onBackPressed gives it the same in-page
        // history behaviour as the hardware back key.
        mTitleBarView.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mProgressBar = $(R.id.fw_web_progress);
        mWebView = $(R.id.fw_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
        // URLs to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Progress runs from 0 to 100; the bar hides at 100 and reappears when a new load
                // reports a lower value.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitleBarView.setTitle(title);
            }
        });
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is destroyed here so it does not outlive the activity.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
