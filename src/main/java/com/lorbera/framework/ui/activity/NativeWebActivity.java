/*
 * Opens a web page whose own content supplies the title bar. actionStart appends the map to the
 * address as query parameters and passes the result under the same "url" extra that WebActivity
 * reads; initViewsAndEvents then loads it into this layout's WebView, while back navigation and
 * destroy stay with WebActivity.
 */
package com.lorbera.framework.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorbera.framework.R;

import java.util.Map;

/**
 * 与原生交互的 H5 页面（页面自带标题栏）。params 作为查询参数拼到 url 后面；
 * 页面跳转/权限结果由 BaseActivity 转给 NativeWebView；返回与销毁同 WebActivity。
 */
public class NativeWebActivity extends WebActivity {

    /**
     * Entries with a null value are skipped, and a null map leaves only the url itself.
     */
    public static void actionStart(Context context, String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        Intent intent = new Intent(context, NativeWebActivity.class);
        intent.putExtra("url", builder.build().toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fw_activity_native_web;
    }

    @Override
    protected void initViewsAndEvents() {
        // The parent version is not called, so WebActivity's title bar, progress bar and WebView
        // settings are not set up here; mWebView must still be assigned because the inherited
        // onBackPressed and onDestroy use it.
        mWebView = $(R.id.fw_native_web_view);
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }
}
