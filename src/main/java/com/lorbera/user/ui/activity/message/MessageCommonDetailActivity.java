/*
 * Shows one message's title, time, text and optional image, fetched by an id taken from the launch
 * extras. getBundleExtras stores the id and a system flag, and initViewsAndEvents binds the views
 * and then calls loadDetail. The flag chooses which ApiMessage request fills the shared callback.
 * A failed request offers a retry dialog that runs loadDetail again.
 */
package com.lorbera.user.ui.activity.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.model.NoticeAndMsgModel;

/**
 * 通用消息详情（点击推送打开）：common_message_type_system 为 true 时按系统公告取详情，否则按用户消息取详情
 */
public class MessageCommonDetailActivity extends BaseActivity {

    /**
     * Read from the common_message_id extra and sent unchanged to whichever detail request runs;
     * it is null if the extra is absent.
     */
    private String messageId;
    /**
     * Defaults to false when the extra is missing, so the user-message request is the fallback.
     */
    private boolean isSystem;

    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_content;
    private ImageView iv_image;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_message_common_detail;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        messageId = extras.getString("common_message_id");
        isSystem = extras.getBoolean("common_message_type_system", false);
    }

    @Override
    protected void initViewsAndEvents() {
        // The title follows the same flag that loadDetail later uses to pick the request, so the
        // heading and the data source always agree.
        initTitleBar(isSystem ? "公告详情" : "消息详情", true);
        tv_title = $(R.id.tv_title);
        tv_time = $(R.id.tv_time);
        tv_content = $(R.id.tv_content);
        iv_image = $(R.id.iv_image);
        loadDetail();
    }

    /**
     * Builds one callback shared by both requests and shows the loading dialog, then sends the
     * request chosen by isSystem; onSuccess and onFailure each close that dialog first.
     */
    private void loadDetail() {
        ApiBase.ResponseMoldel<NoticeAndMsgModel> callback = new ApiBase.ResponseMoldel<NoticeAndMsgModel>() {
            @Override
            public void onSuccess(NoticeAndMsgModel data) {
                mDialog.closeDialog();
                // A null body only shows a data-error toast: the views keep their layout text and
                // no retry is offered.
                if (data == null) {
                    mToast.showMessage(R.string.common_data_error);
                    return;
                }
                tv_title.setText(data.getTitle());
                tv_time.setText(data.getCreatedOn());
                tv_content.setText(data.getContent());
                // The image view is made visible only when a URL is present; otherwise it keeps
                // the visibility set by the layout.
                if (!TextUtils.isEmpty(data.getImageUrl())) {
                    iv_image.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImage(data.getImageUrl(), iv_image, R.drawable.default_big_rect_image);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                // 加载失败时提示并可重试
                mDialog.showRetryDialog(null, msg, new Runnable() {
                    @Override
                    public void run() {
                        // A retry builds a fresh callback and shows the loading dialog again, so
                        // each attempt closes its own dialog.
                        loadDetail();
                    }
                });
            }
        };
        mDialog.showLoadingDialog();
        if (isSystem) {
            ApiMessage.getNoticeDetail(mContext, messageId, callback);
        } else {
            ApiMessage.getMessageDetail(mContext, messageId, callback);
        }
    }
}
