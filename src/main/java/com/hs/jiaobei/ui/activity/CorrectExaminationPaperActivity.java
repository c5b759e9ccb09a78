/*
 * Shows a marking web page after fetching a token. startActivity passes the base URL,
 * getBundleExtras stores it, and initViewsAndEvents sets up the views before calling loadToken. On
 * success loadToken appends the account number and token to the URL and loads it. MultiStateView
 * switches between loading, error and content, and the error view's retry button runs loadToken
 * again. A title-bar icon opens the computer marking screen.
 */
package com.hs.jiaobei.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiExaminationPapers;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.UserModel;

/**
 * 阅卷
 */
public class CorrectExaminationPaperActivity extends BaseActivity {

    NativeWebView webView;

    String loadUrl;

    UserModel userModel;

    MultiStateView multiStateView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_correct_examination_paper;
    }

    /**
     * Pass a base URL without a query string, because loadToken appends "?username=…&token=…" to
     * it.
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, CorrectExaminationPaperActivity.class);
        intent.putExtra("loadUrl", url);
        context.startActivity(intent);
    }

    /**
     * Reads the base URL that startActivity placed under "loadUrl".
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        loadUrl = extras.getString("loadUrl");
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("阅卷", true);
        webView = (NativeWebView) findViewById(R.id.webView);
        // User info is read once here and used later when the token arrives.
        userModel = UserPreferences.getUserInfo();

        mTitleBarView.setRightIcon(R.drawable.correct_examination_paper_pc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CorrectExaminationPaperPcActivity.startActivity(mContext);
            }
        });

        // 状态: 0 内容, 1 错误, 2 空, 3 加载中
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        multiStateView.setViewForState(R.layout.layout_view_loading, 3);
        multiStateView.setViewForState(R.layout.layout_view_error, 1);
        multiStateView.setViewForState(R.layout.layout_view_empty, 2);
        // Retry repeats the whole token request, starting again from the loading state.
        multiStateView.getView(1).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadToken();
            }
        });
        loadToken();
    }

    public void loadToken() {
        // Shows the loading view before every request, including retries.
        multiStateView.setViewState(3);
        ApiExaminationPapers.getToken(mContext, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onFailure(int statusCode, String responseString) {
                multiStateView.setViewState(1);
            }

            @Override
            public void onSuccess(String token) {
                multiStateView.setViewState(0);
                // For a base URL u, this loads u?username=<account number>&token=<token>, and only
                // after the token request succeeds.
                String url = loadUrl + "?username=" + userModel.getAccountNo() + "&token=" + token;
                webView.loadUrl(url);
            }
        });
    }
}
