/*
 * Loads the lesson catalogue for the host activity's micro id, flattens it into one list and shows
 * it in a RecyclerView, keeping track of which video is selected. tryLoadData and refreshData lead
 * to loadData, which calls ApiLesson.getCatalogue. On success, bindViews flattens the units and
 * setAdapter hands the list to the adapter. Video clicks go through handleItemClick, which updates
 * the playing flags and the stored positions, then asks the activity to play. initViewsAndEvents
 * must run before any load, because it sets the activity reference, the micro id and the views
 * that loading uses.
 */
package com.lorbera.micro.lesson.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.LessonCoursewareModel;
import com.lorbera.micro.lesson.model.LessonDirChapterContentModel;
import com.lorbera.micro.lesson.model.LessonDirChapterModel;
import com.lorbera.micro.lesson.model.LessonDirUnitModel;
import com.lorbera.micro.lesson.model.LessonDirVideoModel;
import com.lorbera.micro.lesson.ui.LessonDetailActivity;
import com.lorbera.micro.lesson.ui.adapter.LessonsDirAdapter;
import com.lorbera.micro.lesson.ui.lessonCoursewareActivity;

import java.util.ArrayList;
import java.util.List;

public class LessonDetailDirFragment extends BaseLazyFragment {

    /**
     * Set by casting getActivity(), so the host must be a LessonDetailActivity or
     * initViewsAndEvents throws ClassCastException.
     */
    private LessonDetailActivity parentActivity;
    private LessonsDirAdapter mAdapter;
    private RecyclerView mRecyclerview;
    private MultiStateView multiStateView;

    String TAG = LessonDetailActivity.TAG_FRAGMENT;
    String TAG_ = "LessonDetailDirFragment_";
    private String microId;
    /**
     * Set when a request starts and cleared in both callbacks, so a second loadData while a
     * request is running returns at once.
     */
    boolean isLoading;
    private final int POSITION_NONE = -1;
    /**
     * Index of the selected entry in listChapter; currentVideoPosition is the index inside that
     * entry's video list. Both stay -1 until a video is chosen and are reset on every rebind.
     */
    private int currentChapterPosition = -1;
    private int currentVideoPosition = -1;


    //微课目录列表
    private List<LessonDirChapterModel> listChapter = new ArrayList<>();


    /**
     * Returns the fragment's own list object, so callers also see the later clear and refill done
     * by bindViews.
     */
    public List<LessonDirChapterModel> getListLessonDir(){
        return listChapter;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.i(TAG,"LessonDetailDirFragment - onCreate");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_lesson_detail_dir;
    }

    @Override
    protected void initViewsAndEvents() {
        TLog.i(TAG,"initViewsAndEvents: "+hashCode());

        parentActivity = (LessonDetailActivity) getActivity();
        microId = parentActivity.getMicroId();
        multiStateView = (MultiStateView) $(R.id.multiStateView);
        mRecyclerview = (RecyclerView) $(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));

    }

    @Override
    protected void onFirstUserVisible() {
        TLog.i(TAG,"LessonDetailDirFragment -- onFirstUserVisible");
        // The catalogue is loaded only once the activity holds the intro model; bindViews checks
        // this condition again.
        if(parentActivity.getLessonIntro()!=null){
            tryLoadData();
        }
    }

    /**
     * Returns while the views are not yet created, since mRecyclerview is only set in
     * initViewsAndEvents. Also returns once the catalogue is filled, so repeated calls do not
     * fetch again.
     */
    public void tryLoadData(){
        if(mRecyclerview == null)
            return ;

        if(listChapter.size()>0)
            return;

        loadData();
    }

    private void loadData() {

        if (isLoading)
            return;

        TLog.i(TAG_, "loadData() ... ");

        isLoading = true;
        // loading state
        multiStateView.setViewState(3);

        ApiLesson.getCatalogue(mContext, microId, new ApiBase.ResponseMoldel<List<LessonDirUnitModel>>() {
            @Override
            public void onSuccess(List<LessonDirUnitModel> model) {
                isLoading = false;

                // A null or empty result shows the empty state and leaves any earlier list in the
                // adapter untouched.
                if (model == null || model.size() == 0) {
                    // empty state
                    multiStateView.setViewState(2);
                    return;
                }

                bindViews(model);
                // content state
                multiStateView.setViewState(0);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The flag is cleared before the error page appears so that its retry button can
                // start a new request.
                isLoading = false;
                showErrorPage();
            }
        });
    }

    /**
     * Flattens units into one list, with each unit entry followed by its chapters. For example,
     * unit A with chapters c1 and c2 plus unit B with none becomes [A, c1, c2, B]. If the intro is
     * missing it returns without binding, although onSuccess still switches to the content state.
     */
    private void bindViews( List<LessonDirUnitModel> model) {

        if (parentActivity.getLessonIntro() == null) {
            return;
        }

        // The stored positions index the old list, so they are reset together with it.
        listChapter.clear();
        currentChapterPosition = POSITION_NONE;
        currentVideoPosition = POSITION_NONE;
        for ( LessonDirUnitModel md : model) {
            LessonDirChapterModel unitModel = new LessonDirChapterModel();
            // Unit entries are built here with type 2, while chapter entries keep the type the
            // server model carries.
            unitModel.setType(2);
            unitModel.setName(md.getName());
            unitModel.setId(md.getId());
            Log.d(TAG, "bindViews: "+md.getName());
            listChapter.add(unitModel);

            List<LessonDirChapterModel> chapterList = md.getList();

            if(chapterList!=null && chapterList.size()>0){
                for(LessonDirChapterModel chapterModel : chapterList){
                    // Each chapter's video list is filled from its own content before it is added,
                    // because handleItemClick reads getVideoList by index.
                    chapterModel.setVideoList(chapterModel.getVideoListByLessonDirContent());
                    listChapter.add(chapterModel);
                }
            }
        }

        setAdapter(listChapter);
    }

    /**
     * The first call creates the adapter, wires the click listener and attaches it. Later calls
     * only swap the list and refresh every row.
     */
    private void setAdapter(List<LessonDirChapterModel> list) {
        if(mAdapter!=null){
            mAdapter.setModelList(list);
            mAdapter.notifyDataSetChanged();
            return;
        }

        mAdapter = new LessonsDirAdapter(mContext);
        mAdapter.setModelList(list);
        mAdapter.setOnItemClickListener(new LessonsDirAdapter.OnItemClickListener() {
            @Override
            public void onVideoClick(int chapterPosition, int videoPosition) {
                handleItemClick(chapterPosition,videoPosition);
            }
        });
        mRecyclerview.setAdapter(mAdapter);
    }

    /**
     * Both indices come from the adapter: the first indexes its model list and the second that
     * entry's video list. For example, with (3,0) selected, clicking (5,1) clears playing on (3,0)
     * and refreshes row 3, marks (5,1) playing and refreshes row 5, then stores 5 and 1. Clicking
     * (5,1) again returns early.
     */
    private void handleItemClick(int currChapterPosition, int vedioPosition) {
        List<LessonDirChapterModel> listModel = mAdapter.getModelList();


        LessonDirChapterModel chapterModel = listModel.get(currChapterPosition);
        LessonDirVideoModel lastVideoModel = chapterModel.getVideoList().get(vedioPosition);

        //防止被点击的是没有视频的条目
        if(TextUtils.isEmpty(lastVideoModel.getVideoUrl()))
            return ;

        //防止被重复点击了

        if (currentChapterPosition == currChapterPosition && currentVideoPosition == vedioPosition) {
            return;
        }

        //之前已经选择过了视频，则取消选中
        if (POSITION_NONE != currentChapterPosition && POSITION_NONE!=currentVideoPosition) {
            // The previous selection is found again through the stored indices, so it depends on
            // the list not having been rebuilt since.
            LessonDirVideoModel currentVideoModel = listModel.get(currentChapterPosition).getVideoList().get(currentVideoPosition);
            currentVideoModel.setPlaying(false);

            // When the same chapter is clicked again, its row is refreshed once by the call below
            // instead of twice.
            if(currentChapterPosition!=currChapterPosition)
                mAdapter.notifyItemChanged(currentChapterPosition);
        }

        //选中当前项
        lastVideoModel.setPlaying(true);
        mAdapter.notifyItemChanged(currChapterPosition);

        if(currentChapterPosition != currChapterPosition){
            //将当前微课对应的资料内容添加到视频列表第0项中
            LessonDirChapterModel fileChapterModel = listModel.get(currChapterPosition);
            LessonDirChapterContentModel microlecentureContent = fileChapterModel.getMicrolectureContent();

            if (microlecentureContent != null) {
                // Entry 0 receives the clicked chapter's knowledge list only when its type is 1.
                LessonDirChapterModel chapterList = listModel.get(0);
                if (chapterList!=null && chapterList.getType() == 1) {
                    chapterList.setKnowledgeList(microlecentureContent.getKnowledgeList());
                    mAdapter.notifyItemChanged(0);
                }
            }

        }


        //刷新当前的position
        currentChapterPosition = currChapterPosition;
        currentVideoPosition = vedioPosition;

        // The chosen video is stored on the chapter before the whole chapter model is passed to
        // the activity.
        chapterModel.setCurrentVideo(lastVideoModel);

        //通知父Activity播放
        parentActivity.playVideo(chapterModel);

    }

    /**
     * Opens the courseware screen with the chapter's file list passed as a parcelable list extra
     * under "fileList". It does nothing when the list is null or empty.
     */
    private void toCoursewareActivity(int curPosition) {
        List<LessonDirChapterModel> listModel = mAdapter.getModelList();
        LessonDirChapterModel chapterList = listModel.get(curPosition);
        LessonDirChapterContentModel microlecentureContent = chapterList.getMicrolectureContent();

        List<LessonCoursewareModel> fileList = microlecentureContent.getFileList();
        if (fileList == null || fileList.size() == 0) {
            return;
        }

        Intent intent = new Intent(mContext, lessonCoursewareActivity.class);
        intent.putParcelableArrayListExtra("fileList", (ArrayList<? extends Parcelable>) fileList);
        startActivity(intent);
    }

    /**
     * Shows the error state and sets the retry button to call loadData. Each failure sets the
     * listener again, replacing the earlier one.
     */
    private void showErrorPage() {
        // error state
        multiStateView.setViewState(1);

        View view = multiStateView.getView(1);
        view.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    protected void onUserVisible() {

    }

    /**
     * Reads the micro id again and calls loadData directly, skipping tryLoadData's filled-list
     * check, so it fetches even when a catalogue is already shown. It is still ignored while a
     * request is running.
     */
    public void refreshData() {
        microId = parentActivity.getMicroId();
        loadData();
    }

    @Override
    protected void onUserInvisible() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
