/*
 * Static about screen that sets a fixed title and hides the title bar's dividing line. It then
 * fills the app-name text view with a fixed label followed by the version name that AppUtil reads
 * for the current context.
 */
package com.lorbera.user.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.AppUtil;
import com.lorbera.user.R;

public class AboutUsActivity extends BaseActivity {
    private TextView tv_app_name;
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("关于我们", true);
        mTitleBarView.setDivingLineVisibility(View.GONE);
        tv_app_name = (TextView) $(R.id.tv_app_name);

        tv_app_name.setText("教贝    v" + AppUtil.getAppVersionName(mContext));
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }
}
