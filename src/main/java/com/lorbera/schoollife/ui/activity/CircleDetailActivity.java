/*
 * Fetches one news item's HTML by the id from the launching intent and shows it in a WebView. An
 * empty or null body leaves the view blank, and a failed request shows its message as a toast.
 */
package com.lorbera.schoollife.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.schoollife.R;
import com.lorbera.schoollife.api.ApiCircle;

public class CircleDetailActivity extends BaseActivity {

    private WebView wv_webview;
    private String id;

    @Override
    protected void getBundleExtras(Bundle bundle) {
        id = (String) bundle.get("id");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_circle_detail;
    }

    @Override
    protected void initViewsAndEvents() {

        initTitleBar("资讯详情",true);
        wv_webview = $(R.id.wv_webview);
        getData();
    }

    private void getData() {

        ApiCircle.getInfoDetail(mContext, id, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String body) {
                if(!TextUtils.isEmpty(body)){
                   setData(body);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });

    }

    private void setData(String content) {

        // With a null base URL the page has no origin, so relative links or image paths in the
        // content have nothing to resolve against.
        wv_webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

    }
}
