/*
 * Shows the registration agreement text fetched from the server in a WebView, with a script
 * appended so that a page link calling jumpPrivacyPolicy opens the privacy policy screen.
 * initViewsAndEvents sets up the WebView and registers this activity as the "android" JavaScript
 * object before loadData starts, so the bridge exists when the page runs.
 */
package com.lorbera.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiTextTemplate;
import com.lorbera.user.model.AppTextTemplateModel;

/**
 * 用户协议
 */
public class RegistProtocolActivity extends BaseActivity {

	private WebView wv_webview;
	/**
	 * Appended after the server HTML. The function posts to a webkit message handler when one
	 * exists, and otherwise calls the jumpPrivacyPolicy method exposed through the "android"
	 * object.
	 */
	private String addHtml = "<script>function jumpPrivacyPolicy(){if(window['webkit']&&window['webkit']['messageHandlers']){window['webkit']['messageHandlers']['jumpPrivacyPolicy'].postMessage('')}else if(window['android']){window['android']['jumpPrivacyPolicy']('')}}</script>";
	
	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_regist_protocol;
	}

	@Override
	protected void initViewsAndEvents() {
		
		initTitleBar("用户服务协议", true);
		wv_webview = $(R.id.wv_webview);
        wv_webview.getSettings().setJavaScriptEnabled(true);
        wv_webview.getSettings().setBuiltInZoomControls(true);
        wv_webview.getSettings().setDisplayZoomControls(false);
        wv_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The name must match window['android'] in addHtml, or the appended script finds no
        // handler.
        wv_webview.addJavascriptInterface(this, "android"); // 添加js接口方法

        loadData();
        
	}

	@Override
	protected void getBundleExtras(Bundle extras) {
		
	}
	
	private void loadData() {
		mDialog.showLoadingDialog();
		ApiTextTemplate.getAppTextTemplateNew(mContext, new ApiBase.ResponseMoldel<AppTextTemplateModel>() {

			@Override
			public void onSuccess(AppTextTemplateModel result) {

				mDialog.closeDialog();
				String selec = result.getRegisterAgreement();
			    // The host server address is the base URL, so relative links and images in the
			    // agreement resolve against it.
			    wv_webview.loadDataWithBaseURL(FrameworkLibManager.getLibListener().getHostServerAddr(), selec+addHtml, "text/html", "UTF-8", null);// 显示html标签
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {

				mDialog.closeDialog();
				mDialog.showMsgDialog(null, errorMessage);
			}
		});
	}
	
	@JavascriptInterface
	public void jumpPrivacyPolicy(String result) {
	    startActivity(new Intent(mContext, PrivatePolicyActivity.class));
	}
	
}
