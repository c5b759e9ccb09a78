/*
 * Shows a lesson's catalogue as a flat list of units, each unit's chapters and each chapter's
 * videos, and returns the picked row to the screen that started it. The catalogue request fills
 * the list on success and shows the empty state for a null or empty result. On failure it shows an
 * error page whose retry button repeats the request. Picking a video finishes this screen with
 * RESULT_OK and a position shifted to match the detail screen's list.
 */
package com.lorbera.micro.lesson.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.LessonDirChapterModel;
import com.lorbera.micro.lesson.model.LessonDirItemType;
import com.lorbera.micro.lesson.model.LessonDirUnitModel;
import com.lorbera.micro.lesson.ui.adapter.LessonDirVideoAdapter;

import java.util.ArrayList;
import java.util.List;

public class LessonDirActivity extends BaseActivity {

    private RecyclerView ry_lesson_dir;
    private List<LessonDirChapterModel> listChapter = new ArrayList<>();
    private LessonDirVideoAdapter lessonDirVideoAdapter;
    /**
     * Rows in the order unit, chapters, videos, with no leading rows; adapter positions index
     * straight into it.
     */
    private ArrayList<LessonDirItemType> lessonList = new ArrayList<>();
    private String microId;
    private MultiStateView multiStateView;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Read from the key "microId", which the detail screen sets when it starts this one.
        microId = (String) extras.get("microId");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lesson_dir;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("目录", true);
        mTitleBarView.setDivingLineVisibility(View.GONE);
        ry_lesson_dir = $(R.id.ry_lesson_dir);
        multiStateView = $(R.id.multiStateView);
        ry_lesson_dir.setLayoutManager(new LinearLayoutManager(mContext));
        initData();
    }

    private void initData() {
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        Log.d(TAG_LOG, "initData: "+microId);
        ApiLesson.getCatalogue(mContext, microId, new ApiBase.ResponseMoldel<List<LessonDirUnitModel>>() {


            @Override
            public void onSuccess(List<LessonDirUnitModel> unitList) {
                mDialog.closeDialog();
                if (unitList==null || unitList.size()==0) {
                    // 如果返回的数据为空就跳转空页面
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                }else {
                    bindViews(unitList);
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showErrorPage();
            }
        });

    }

    /**
     * Each chapter's parsed videos follow it directly, e.g. unit, chapter A, A's two videos,
     * chapter B. This is the same order the detail screen builds after its two leading rows.
     */
    private void bindViews(List<LessonDirUnitModel> unitList) {
        for (int i = 0; i < unitList.size(); i++) {
            LessonDirUnitModel lessonDirUnitModel = unitList.get(i);
            lessonList.add(lessonDirUnitModel);
            for (int j = 0; j < lessonDirUnitModel.getList().size(); j++) {
                LessonDirChapterModel lessonDirChapterModel = (LessonDirChapterModel) lessonDirUnitModel.getList().get(j);
                lessonList.add(lessonDirChapterModel);
                lessonDirChapterModel.parseVideoList();
                lessonList.addAll(lessonDirChapterModel.getVideoList());
            }
        }
        // The adapter and its listener are created only on the first bind, and later binds only
        // set the list.
        if (lessonDirVideoAdapter == null) {
            lessonDirVideoAdapter = new LessonDirVideoAdapter(mContext);
            lessonDirVideoAdapter.setOnDirItemListener(new LessonDirVideoAdapter.onDirItemListener() {
                @Override
                public void videoClickListener(int pos) {
                    handleItemClick(pos);
                }
            });
            ry_lesson_dir.setAdapter(lessonDirVideoAdapter);
        }
        lessonDirVideoAdapter.setLessonList(lessonList);
    }

    /**
     * 网络请求失败页面
     */
    private void showErrorPage() {
        multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        multiStateView.getView(MultiStateView.VIEW_STATE_ERROR)
                .findViewById(R.id.retry)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry repeats the request from the loading state.
                        initData();
                    }
                });
    }

    /**
     * 处理条目点击
     */
    private void handleItemClick(int pos) {
        // The launch intent is reused as the result data, so it still carries the microId extra
        // next to position.
        Intent intent = getIntent();
        // Adds 2 because the detail list has the header row and the intro row before the first
        // unit: directory row 0 maps to detail row 2, and a video at directory row 3 maps to row
        // 5.
        intent.putExtra("position", pos+2);
        setResult(RESULT_OK, intent);
        // Finishing delivers the result to the detail screen's onActivityResult under request code
        // 1.
        finish();

    }
}
