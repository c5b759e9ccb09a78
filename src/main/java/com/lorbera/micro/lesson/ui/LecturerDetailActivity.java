/*
 * Shows one lecturer's profile and their lessons. The teacher id comes from the launch extras, and
 * initViewsAndEvents finds the views and starts a single ApiLesson.getTeacherInfo request behind a
 * loading dialog. On success, bindViews fills the header text and the image, then either switches
 * the MultiStateView to its empty state or fills the list with a LessonAdapter. Tapping a lesson
 * opens LessonDetailsActivity for that lesson's id. On failure, the server message is shown in a
 * dialog.
 */
package com.lorbera.micro.lesson.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.LecturerModel;
import com.lorbera.micro.lesson.model.LecturerRowsModle;
import com.lorbera.micro.lesson.model.LessonModel;
import com.lorbera.micro.lesson.ui.adapter.LessonAdapter;

import java.util.List;

/**
 * description 讲师详情
 */
public class LecturerDetailActivity extends BaseActivity {

    private MultiStateView multiStateView;
    private RecyclerView mRecyclerView;

    private ImageView iv_head;
    private TextView tv_name, tv_subject, tv_intro, tv_achievement;
    /**
     * Read from the "teacher_id" extra; a null or empty value stops setup before any view is
     * found.
     */
    private String teacherId;

    @Override
    protected void getBundleExtras(Bundle extras) {
        teacherId = extras.getString("teacher_id");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.lesson_detail_lecturer;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("讲师详情", true);

        // Returning here leaves every view field null and sends no request, so only the title bar
        // is set up.
        if (TextUtils.isEmpty(teacherId)) {
            return;
        }
        multiStateView = $(R.id.multiStateView);
        mRecyclerView = $(R.id.recyclerview);

        iv_head = $(R.id.iv_head);
        tv_name = $(R.id.tv_name);
        tv_subject = $(R.id.tv_subject);
        tv_intro = $(R.id.tv_intro);
        tv_achievement = $(R.id.tv_achievement);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Stops the list from taking part in nested scrolling with its parents.
        mRecyclerView.setNestedScrollingEnabled(false);

        getTeacherInfo();
    }

    private void getTeacherInfo() {
        mDialog.showLoadingDialog();
        // The id is sent with the fixed arguments 1 and 3; each callback closes the loading dialog
        // before doing anything else.
        ApiLesson.getTeacherInfo(mContext, teacherId, 1, 3, new ApiBase.ResponseMoldel<LecturerModel>() {
            @Override
            public void onSuccess(LecturerModel data) {
                mDialog.closeDialog();
                bindViews(data);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private void bindViews(LecturerModel model) {
        // The default user head drawable is passed to the loader along with the image and the
        // target view.
        ImageLoaderHelper.displayImage(model.getTeacherImage(), iv_head, R.drawable.default_user_head);
        // A null name or subject shows as empty text, while a null introduction or achievement
        // shows the "暂无" placeholder instead.
        tv_name.setText(model.getTeacherName() == null ? "" : model.getTeacherName());
        tv_subject.setText(model.getSubjectName() == null ? "" : model.getSubjectName());
        tv_intro.setText(model.getTeacherIntroduction() == null ? "暂无" : model.getTeacherIntroduction());
        tv_achievement.setText(model.getTeacherAchievement() == null ? "暂无" : model.getTeacherAchievement());

        LecturerRowsModle rowsModle = model.getMicroList();
        // When the lesson rows wrapper is missing, the MultiStateView keeps whatever state the
        // layout gave it.
        if (rowsModle == null) return;
        List<LessonModel> mList = rowsModle.getRows();
        // A null list and a zero-size list both take the empty branch.
        if (mList == null || mList.size() == 0) {
            // empty state
            multiStateView.setViewState(2);
        } else {
            // content state
            multiStateView.setViewState(0);
            // Each successful response builds a new adapter; the true flag is passed to its
            // constructor.
            final LessonAdapter mAdapter = new LessonAdapter(mContext, true);
            mAdapter.setList(mList);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new LessonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position indexes the adapter's own list, which is the same list passed
                    // to setList above.
                    LessonModel lessonModel = mAdapter.getList().get(position);
                    Intent intent = new Intent(mContext, LessonDetailsActivity.class);
                    intent.putExtra("micro_id", lessonModel.getId());
                    startActivity(intent);
                }

                @Override
                public void onAddClick(int position) {

                }

                @Override
                public void onMoreClick(int position, View view) {

                }

                @Override
                public void onCreateClick(View view) {

                }
            });
        }
    }
}
