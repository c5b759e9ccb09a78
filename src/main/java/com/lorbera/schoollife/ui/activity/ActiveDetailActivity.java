/*
 * Shows the details of one activity, using the id passed in the launching intent.
 * initViewsAndEvents binds the views, configures the WebView and requests the detail once. The
 * success callback then fills the two price labels, loads the HTML body and sets which rows are
 * visible. The sign-up row, its deadline and the title bar's statistics link appear only when the
 * response marks sign-up as needed, and the price block only when payment is needed. The
 * statistics link opens ApplyListActivity with the same id.
 */
package com.lorbera.schoollife.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.schoollife.R;
import com.lorbera.schoollife.api.ApiCircle;
import com.lorbera.schoollife.model.ActiveDetailModal;

//活动详情

public class ActiveDetailActivity extends BaseActivity {

    private TextView tv_time;
    private TextView tv_parent_price;
    private TextView tv_child_price;
    private WebView wv_webview;

    private String id;
    private LinearLayout ll_need_sign;
    private LinearLayout ll_price;
    private String childPrice;
    private String parentPrice;

    /**
     * The cast expects the id extra to have been put as a String; an extra of another type throws
     * ClassCastException.
     */
    @Override
    protected void getBundleExtras(Bundle bundle) {
        id = (String) bundle.get("id");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_active_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("活动详情", true);
        // The link's visibility is set later by setData, so it only becomes visible once a
        // response says sign-up is required.
        mTitleBarView.setRightText("报名统计", R.color.text14, new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(ActiveDetailActivity.this,ApplyListActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);

            }
        });

        tv_time = $(R.id.tv_time);

        tv_parent_price = $(R.id.tv_parent_price);
        tv_child_price = $(R.id.tv_child_price);

        wv_webview = $(R.id.wv_webview);
        ll_need_sign = $(R.id.ll_need_sign);
        ll_price = $(R.id.ll_price);

        //初始化webview
        initWebView();

        getData();

    }

    private void initWebView(){
        //滚动条去掉
        wv_webview.setVerticalScrollBarEnabled(false);
        wv_webview.setHorizontalScrollBarEnabled(false);

        // Zero is a fully transparent colour, so the layout's background shows through behind the
        // page.
        wv_webview.setBackgroundColor(0);
        wv_webview.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden by the next line.
        wv_webview.getSettings().setBuiltInZoomControls(true);
        wv_webview.getSettings().setDisplayZoomControls(false);

        //滚动条叠加在内容内侧
        wv_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        wv_webview.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_webview.getSettings().setBlockNetworkImage(false);

            // setMixedContentMode exists only from API 21, hence the version guard; the chosen
            // mode lets http resources load inside an https page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wv_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
    }

    private void getData() {

        ApiCircle.getActivityDetail(mContext, id, new ApiBase.ResponseMoldel<ActiveDetailModal>() {

            @Override
            public void onSuccess(ActiveDetailModal response) {
                if (response != null) {
                    setData(response);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });

    }

    private void setData(ActiveDetailModal modal) {

        childPrice = modal.getChildPrice();
        parentPrice = modal.getParentPrice();

        // Only the label carries the small blue styling: a parentPrice of 50 renders as 成人价格: 50元,
        // with the amount in plain text.
        String mHtml_parent = "<font color='#4471FF'><small>成人价格: </small></font>" + parentPrice +"元";
        String mHtml_child = "<font color='#4471FF'><small>儿童价格: </small></font>" + childPrice +"元";

        tv_parent_price.setText(Html.fromHtml(mHtml_parent));
        tv_child_price.setText(Html.fromHtml(mHtml_child));

        // Passing the host server address as base URL lets relative image and link paths inside
        // the detail HTML resolve against that server.
        wv_webview.loadDataWithBaseURL(FrameworkLibManager.getLibListener().getHostServerAddr(), modal.getDetail(), "text/html", "UTF-8", null);

        // Putting the literal "1" first means a null flag counts as not required instead of
        // throwing.
        if("1".equals(modal.getNeedSign())){
            ll_need_sign.setVisibility(View.VISIBLE);
            tv_time.setText("报名结束时间:" + modal.getAbortTime());
            tv_time.setVisibility(View.VISIBLE);
            mTitleBarView.getRightTextView().setVisibility(View.VISIBLE);
        }else{
            ll_need_sign.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            mTitleBarView.getRightTextView().setVisibility(View.GONE);
        }

        // The price block is hidden when payment is not needed, though both price labels are
        // filled above either way.
        if("1".equals(modal.getNeedPay())){
            ll_price.setVisibility(View.VISIBLE);
        }else{
            ll_price.setVisibility(View.GONE);
        }



    }

}
