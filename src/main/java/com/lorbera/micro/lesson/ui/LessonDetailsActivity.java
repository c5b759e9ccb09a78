/*
 * Shows one micro-lesson's detail page as a single scrolling list: a header row, then the intro
 * row, then every unit, chapter and video from the catalogue. Loading runs as a chain of
 * callbacks. The info request stores the intro and sets the title, the subject representative
 * request follows, and then the catalogue request, whose result is flattened into lessonList and
 * handed to the adapter. A click on a video row opens the video screen with the full flat video
 * list, and a click on a chapter's courseware opens the courseware screen. The directory screen is
 * started for a result that scrolls this list to the chosen row, and scrolling swaps the large
 * answer button for the title bar and the small button.
 */
package com.lorbera.micro.lesson.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.EmptyMoudel;
import com.lorbera.micro.lesson.model.FirstMoudel;
import com.lorbera.micro.lesson.model.LessonCoursewareModel;
import com.lorbera.micro.lesson.model.LessonDirChapterModel;
import com.lorbera.micro.lesson.model.LessonDirItemType;
import com.lorbera.micro.lesson.model.LessonDirUnitModel;
import com.lorbera.micro.lesson.model.LessonDirVideoModel;
import com.lorbera.micro.lesson.model.LessonIntroModel;
import com.lorbera.micro.lesson.model.MicroStudentVO;
import com.lorbera.micro.lesson.ui.adapter.LessonsParticularsAdapter;

import java.util.ArrayList;
import java.util.List;

public class LessonDetailsActivity extends BaseActivity {
    private TextView tv_dir;
    private RecyclerView ry_dir_detail;
    private ImageView im_finish;
    private LessonsParticularsAdapter lessonsParticularsAdapter;
    /**
     * Set only when the info request succeeds with a body; bindViews, the representative callback
     * and handleItemClick all dereference it later in the chain.
     */
    private LessonIntroModel lessonIntro;
    private TextView tv_title_bar;
    private RelativeLayout rl_answer;
    private RelativeLayout rl_answer_small;
    /**
     * Lesson id read from the launch extra "micro_id"; it is sent with every request and passed
     * under the key "microId" to each screen started from here.
     */
    private String microId;
    private MultiStateView multiStateView;
    /**
     * Every video of every chapter in catalogue order; each index equals that video's videoListId,
     * and the whole list goes to the video screen.
     */
    private List<LessonDirVideoModel> videoList = new ArrayList<>();
    /**
     * Flat rows shown by the adapter; adapter positions index straight into it, so the casts in
     * the click handlers rely on the order bindViews adds items.
     */
    private ArrayList<LessonDirItemType> lessonList = new ArrayList<>();
    @Override
    protected void getBundleExtras(Bundle extras) {
        microId = (String) extras.get("micro_id");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lesson_details;
    }

    @Override
    protected void initViewsAndEvents() {
        tv_dir = (TextView)$(R.id.tv_dir);
        im_finish = $(R.id.im_finish);
        tv_title_bar = $(R.id.tv_title_bar);
        rl_answer = $(R.id.rl_answer);
        rl_answer_small = $(R.id.rl_answer_small);
        multiStateView = $(R.id.multiStateView);
        // Raised in the z-order so the floating answer buttons stay drawn above the list as it
        // scrolls under them.
        rl_answer.bringToFront();
        rl_answer_small.bringToFront();
        rl_answer.setOnClickListener(new View.OnClickListener() {   //答疑浮窗的点击事件
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(LessonDetailsActivity.this, LessonQuestionActivity.class);//答疑区
                intent.putExtra("microId", microId);
                startActivity(intent);
            }
        });
        rl_answer_small.setOnClickListener(new View.OnClickListener() {      //顶部小答疑的点击事件
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LessonDetailsActivity.this, LessonQuestionActivity.class);
                intent.putExtra("microId", microId);
                startActivity(intent);
            }
        });
        tv_dir.setOnClickListener(new View.OnClickListener() {    //跳转目录界面
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LessonDetailsActivity.this, LessonDirActivity.class);
                intent.putExtra("microId", microId);
                // Request code 1 is the value onActivityResult checks before it scrolls to the row
                // picked in the directory.
                startActivityForResult(intent,1);
            }
        });
        im_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ry_dir_detail = $(R.id.ry_dir_detail);
        ry_dir_detail.setLayoutManager(new LinearLayoutManager(mContext));
        ry_dir_detail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)ry_dir_detail.getLayoutManager();
                // Swaps the header state at row 0: moving back to row 0 shows the large answer
                // button, and once row 1 or a later row is first the title bar and small button appear.
                int firstItemID = layoutManager.findFirstVisibleItemPosition();
                // Scrolling up while row 0 is still hidden enters this branch but changes nothing,
                // so the header keeps its state until row 0 comes back.
                if(dy<0 || firstItemID==0) {
                    if(firstItemID==0) {  //上滑
                        tv_title_bar.setVisibility(View.GONE);
                        rl_answer.setVisibility(View.VISIBLE);
                        rl_answer_small.setVisibility(View.GONE);
                    }
                }else {  //下滑
                    if(firstItemID>=1) {
                        tv_title_bar.setVisibility(View.VISIBLE);
                        rl_answer.setVisibility(View.GONE);
                        rl_answer_small.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        loadInfo();
    }

    private void loadInfo() {
        // The loading dialog is closed in both callbacks, and the catalogue step later uses the
        // multi-state view's own loading state instead.
        mDialog.showLoadingDialog();
        ApiLesson.getMicroInfo(mContext, microId, new ApiBase.ResponseMoldel<LessonIntroModel>() {
            @Override
            public void onSuccess(LessonIntroModel lessonIntroModel) {
                mDialog.closeDialog();
                // A null body ends the chain here, so neither the representative request nor the
                // catalogue request is made.
                if (lessonIntroModel == null) {
                    // 如果返回的数据为空就跳转空页面
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);

                } else {
                    lessonIntro = lessonIntroModel;
                    tv_title_bar.setText(lessonIntro.getName());
                    getSubjectRepresentative();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                // On failure the chain also stops after the message dialog, and the later requests
                // are not made.
                mDialog.showMsgDialog(null, msg);

            }
        });
    }
    private void loadData() {
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        ApiLesson.getCatalogue(mContext, microId, new ApiBase.ResponseMoldel<List<LessonDirUnitModel>>() {
            @Override
            public void onSuccess(List<LessonDirUnitModel> unitList) {
                // bindViews appends to lessonList and sets the adapter data before the content
                // state is made visible.
                bindViews(unitList);
                multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
               showErrorPage();
            }
        });

    }

    /**
     * 获取学科代表
     */
    private void getSubjectRepresentative()  {
        ApiLesson.getSubjectRepresentative(mContext, microId, new ApiBase.ResponseMoldel<MicroStudentVO>() {
            @Override
            public void onSuccess(MicroStudentVO response) {
                // The catalogue request is made from this callback and from onFailure.
                loadData();
                // A missing id or the id "0" counts as no representative, and the intro's deputy
                // fields stay as the info request left them.
                if(response!= null && response.getStudentId()!=null && !response.getStudentId().equals("0")) {
                    lessonIntro.setDeputyName(response.getName());
                    lessonIntro.setDeputyImageUrl(response.getImageUrl());
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Log.d(TAG_LOG, msg+","+errorCode);
                loadData();
            }
        });
    }

    /**
     * 网络请求失败页面
     */
    private void showErrorPage() {
        // Retry reruns only the catalogue step, so the lessonIntro from the first info request is
        // reused.
        multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);

        multiStateView.getView(MultiStateView.VIEW_STATE_ERROR)
                .findViewById(R.id.retry)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
    }

    private void bindViews(List<LessonDirUnitModel> unitList) {
        // The first two rows are always the header model with the lesson name and then the intro
        // itself, which is why the directory screen adds 2 to its positions.
        FirstMoudel firstMoudel = new FirstMoudel();
        firstMoudel.setTitleName(lessonIntro.getName());
        lessonList.add(firstMoudel);
        lessonList.add(lessonIntro);
        // An empty catalogue gets one placeholder row after the two leading rows, and no videos
        // are collected.
        if (unitList.size() == 0) {
            EmptyMoudel emptyMoudel = new EmptyMoudel();
            lessonList.add(emptyMoudel);
        } else {
            for (int i = 0; i < unitList.size(); i++) {
                LessonDirUnitModel lessonDirUnitModel = unitList.get(i);
                lessonList.add(lessonDirUnitModel);
                for (int j = 0; j < lessonDirUnitModel.getList().size(); j++) {
                    LessonDirChapterModel lessonDirChapterModel = (LessonDirChapterModel) lessonDirUnitModel.getList().get(j);
                    lessonList.add(lessonDirChapterModel);
                    lessonDirChapterModel.parseVideoList();
                    List<LessonDirVideoModel> list = lessonDirChapterModel.getVideoList();
                    for (int k = 0; k < lessonDirChapterModel.getVideoList().size(); k++) {
                        lessonList.add(list.get(k));
                        LessonDirVideoModel lessonDirVideoModel = (LessonDirVideoModel) list.get(k);
                        // Order counts from 1 within each chapter: a chapter with three videos
                        // gives "1", "2", "3", and the next chapter starts again at "1".
                        lessonDirVideoModel.setOrder(String.valueOf(k+1));
                    }
                    // Videos are also gathered across all chapters, so videoList keeps the same
                    // relative order they have in lessonList.
                    for (int k = 0;k <lessonDirChapterModel.getVideoList().size();k++){
                        videoList.add(lessonDirChapterModel.getVideoList().get(k));
                    }
                }
            }
            // videoListId is the global index into videoList: with chapters of 3 and 2 videos, the
            // second chapter's videos get ids 3 and 4 while their order values are 1 and 2.
            for(int m =0; m<videoList.size(); m++) {
                videoList.get(m).setVideoListId(m);
            }
        }
        Log.d(TAG_LOG, "bindViews: "+lessonList.size());
        // The adapter, its click listener and the spacing decoration are created only on the first
        // bind, and later binds just replace the data.
        if (lessonsParticularsAdapter == null) {
            lessonsParticularsAdapter = new LessonsParticularsAdapter(mContext);
            lessonsParticularsAdapter.setOnItemClickListener(new LessonsParticularsAdapter.onItemClickListener() {
                @Override
                public void videoItemClick(int pos) {
                    handleItemClick(pos);
                }

                @Override
                public void onCoursewareClick(int position) {
                    toCoursewareActivity(position);
                }
            });
            ry_dir_detail.setAdapter(lessonsParticularsAdapter);
            // 30 dp of bottom spacing, converted to pixels for the current screen density.
            ry_dir_detail.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 30)));
        }
        lessonsParticularsAdapter.replaceData(lessonList);
    }

    private void initData() {

    }

    /**
     * 处理item点击
     * @param position   用于获取点击的对应item
     */
    private void handleItemClick(int position) {
        // The adapter reports a video row's position, so that row is cast to a video model, and
        // its videoListId tells the video screen which entry of the videoList extra to start from.
        LessonDirVideoModel videoModel = (LessonDirVideoModel) lessonsParticularsAdapter.getList().get(position);
        Integer videoListId = videoModel.getVideoListId();
        Intent intent = new Intent(mContext, VideoDetailActivity.class);
        intent.putExtra("microId", microId);
        intent.putExtra("videoListId", videoListId);
        // When the intro has no newest-chapter text, a fixed placeholder string is sent in its
        // place.
        intent.putExtra("nowUpdate", TextUtils.isEmpty(lessonIntro.getChapterNew())?"暂无更新":lessonIntro.getChapterNew());
        Log.d(TAG_LOG, "handleItemClick: "+videoModel.getChapterId());
        intent.putExtra("chapterId", videoModel.getChapterId());
        // videoList is created as an ArrayList, so this cast holds.
        intent.putParcelableArrayListExtra("videoList", (ArrayList<LessonDirVideoModel>)videoList);
        startActivity(intent);
    }

    /**
     * 跳转到课件界面
     */
    private void toCoursewareActivity(int position) {
        // The position comes from the adapter's courseware callback and is read from lessonList,
        // so that row has to be a chapter model.
        LessonDirChapterModel lessonDirChapterModel = (LessonDirChapterModel) lessonList.get(position);
        List<LessonCoursewareModel> fileList = lessonDirChapterModel.getMicrolectureContent().getFileList();
        // A null or empty file list does nothing, and no courseware screen opens.
        if(fileList!=null && fileList.size()>0) {
            Intent intent = new Intent(mContext,lessonCoursewareActivity.class);
            intent.putParcelableArrayListExtra("fileList", (ArrayList<? extends Parcelable>)fileList);
            startActivity(intent);
        }
    }

    /**
     * Adds the same bottom gap under every row except adapter position 0, the header row.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 第一项底部不留间距，其余项底部留出间距
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.bottom = 0;
            }else{
                outRect.bottom = space;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the directory screen (request 1) scrolls, and backing out of that
        // screen leaves the list where it was.
        if(requestCode==1 && resultCode==RESULT_OK) {
            int position = data.getIntExtra("position", 0);
            LinearLayoutManager  layoutManager= (LinearLayoutManager) ry_dir_detail.getLayoutManager();
            // Offset 0 puts the chosen row at the top. The position already counts the two leading
            // rows, so a first unit picked as directory row 0 arrives as 2, and a missing extra
            // falls back to 0, the header row.
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }
}
