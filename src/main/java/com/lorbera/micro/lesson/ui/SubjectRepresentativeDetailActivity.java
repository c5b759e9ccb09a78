package com.lorbera.micro.lesson.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.SubjectRepresentativeDetailModel;

/**
 * 课代表推送详情（由推送消息 micro_student_push 打开）：课代表、推送内容和所属课程，点课程进入课程详情
 */
public class SubjectRepresentativeDetailActivity extends BaseActivity {

    private String pushRecordId;
    private ImageView iv_head;
    private TextView tv_name, tv_clazz, tv_time, tv_content, tv_lesson;

    public static void startActivity(Context context, String pushRecordId) {
        Intent intent = new Intent(context, SubjectRepresentativeDetailActivity.class);
        intent.putExtra("pushRecordId", pushRecordId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        pushRecordId = extras.getString("pushRecordId");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_subject_representative_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("课代表推送", true);
        iv_head = $(R.id.iv_head);
        tv_name = $(R.id.tv_name);
        tv_clazz = $(R.id.tv_clazz);
        tv_time = $(R.id.tv_time);
        tv_content = $(R.id.tv_content);
        tv_lesson = $(R.id.tv_lesson);
        tv_lesson.setVisibility(View.GONE);

        mDialog.showLoadingDialog();
        ApiLesson.getStudentPush(mContext, pushRecordId, new ApiBase.ResponseMoldel<SubjectRepresentativeDetailModel>() {
            @Override
            public void onSuccess(SubjectRepresentativeDetailModel model) {
                mDialog.closeDialog();
                bindViews(model);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                // 没有详情可看，关闭提示后退出
                mDialog.showMsgDialog(null, msg, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    private void bindViews(final SubjectRepresentativeDetailModel model) {
        ImageLoaderHelper.displayImage(model.getStudentImage(), iv_head, R.drawable.default_user_head);
        tv_name.setText("课代表：" + (model.getStudentName() == null ? "" : model.getStudentName()));
        tv_clazz.setText(model.getClazzName() == null ? "" : model.getClazzName());
        tv_time.setText(model.getCreatedOn() == null ? "" : model.getCreatedOn());
        tv_content.setText(TextUtils.isEmpty(model.getContent()) ? "暂无内容" : model.getContent());
        if (!TextUtils.isEmpty(model.getMicroId())) {
            tv_lesson.setVisibility(View.VISIBLE);
            tv_lesson.setText("课程：" + (model.getMicroName() == null ? "" : model.getMicroName()));
            tv_lesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LessonDetailsActivity.class);
                    intent.putExtra("micro_id", model.getMicroId());
                    startActivity(intent);
                }
            });
        }
    }
}
