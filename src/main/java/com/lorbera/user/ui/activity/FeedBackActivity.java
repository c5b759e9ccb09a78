/*
 * Collects feedback text and a contact that must pass either an email check or a mobile number
 * check, then submits both with the current user's id. The activity closes from the success
 * dialog, and a failure shows the server message while the form stays open.
 */
package com.lorbera.user.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.Utils;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;

/**
 * 意见反馈
 * <p>
 */
public class FeedBackActivity extends BaseActivity {
    private EditText et_content;
    private EditText et_phone;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("意见反馈", true);

        et_content = (EditText) $(R.id.et_content);
        et_phone = (EditText) $(R.id.et_phone);

        $(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    /**
     * Validation runs in order: content first, then contact. A contact containing @ must pass the
     * email check, and any other contact must pass the mobile check. Every contact error shows the
     * same message and stops before the request.
     */
    private void save() {
        String content = et_content.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        // Read before validation, so the user info lookup runs even when the form is rejected.
        String createBy = UserPreferences.getUserInfo().getRealUserId();

        // 验证有效性
        if (TextUtils.isEmpty(content)) {
            mToast.showMessage("请填写意见");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            mToast.showMessage("请正确填写电子邮箱或联系方式");
            return;
        } else if (phone.contains("@")) {
            if (!Utils.isEmail(phone)) {
                mToast.showMessage("请正确填写电子邮箱或联系方式");
                return;
            }
        } else if (!Utils.isMobileNO(phone)) {
            mToast.showMessage("请正确填写电子邮箱或联系方式");
            return;
        }

        // 网络请求
        ApiUser.appAddFeedBack(mContext, createBy, content, phone, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object o) {
                mDialog.showMsgDialog(null, "提交成功", new Runnable() {
                    @Override
                    public void run() {
                        FeedBackActivity.this.finish();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.showMsgDialog(null, msg);
            }
        });
    }
}
