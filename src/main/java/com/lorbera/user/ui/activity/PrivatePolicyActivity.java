/*
 * Shows the privacy policy in a WebView. The HTML comes from ApiTextTemplate.getAppTextTemplateNew
 * and is loaded as soon as the views are set up; a loading dialog covers the request.
 */
package com.lorbera.user.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiTextTemplate;
import com.lorbera.user.model.AppTextTemplateModel;

/**
 * 隐私政策
 */
public class PrivatePolicyActivity extends BaseActivity{

    private WebView wv_webview;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_private_policy;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("隐私政策",true);

        wv_webview = $(R.id.wv_webview);

        wv_webview.getSettings().setJavaScriptEnabled(true); //设置WebView是否支持使用JavaScript
        wv_webview.getSettings().setBuiltInZoomControls(true); //设置WebView是否使用其内置的变焦机制，该机制集合屏幕缩放控件使用
        wv_webview.getSettings().setDisplayZoomControls(false); //隐藏WebView缩放按钮
        wv_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); //WebView滚动条风格
        loadData();
    }

    /**
     * Only the privacy-policy text of the returned template is shown. The framework's host server
     * address is the base URL, so relative links and resources in that HTML resolve against it. On
     * failure the message dialog is shown and the WebView stays blank.
     */
    private void loadData() {
        mDialog.showLoadingDialog();
        ApiTextTemplate.getAppTextTemplateNew(mContext,new ApiBase.ResponseMoldel<AppTextTemplateModel>(){
            @Override
            public void onSuccess(AppTextTemplateModel response) {
                mDialog.closeDialog();
                String text = response.getPrivacyPolicy();

                wv_webview.loadDataWithBaseURL(FrameworkLibManager.getLibListener().getHostServerAddr(),text, "text/html", "UTF-8",null);
            }

            @Override
            public void onFailure(int status, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }
}
