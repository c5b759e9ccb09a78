/*
 * Shows one lesson video picked from a list passed in the launching intent: it plays that video in
 * the embedded player, shows the sibling videos in a horizontal strip, and pages through the
 * chapter's question list below. Extras are copied into fields by getBundleExtras or onNewIntent.
 * initViewsAndEvents then binds the views, builds both adapters and loads the first question page,
 * and onResume starts playback whenever needPlayVideo is set. Before setUp and startVideo, the
 * stored video address is resolved through ApiLesson, while a background thread grabs one frame
 * for the poster. A device-orientation listener switches fullscreen only while the player is in
 * state 5, and a screen switch made by the user pauses that sensor for three seconds.
 */
package com.lorbera.micro.lesson.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.ChangeItem;
import com.lorbera.micro.lesson.model.DynamicRemarkOnVO;
import com.lorbera.micro.lesson.model.LessonDirVideoModel;
import com.lorbera.micro.lesson.model.LessonQuestionModel;
import com.lorbera.micro.lesson.model.QuestionListModel;
import com.lorbera.micro.lesson.ui.adapter.LessonQueAdapter;
import com.lorbera.micro.lesson.ui.adapter.VideoDetailAdapter;
import com.lorbera.micro.lesson.ui.widget.TryToSeeVideo;
import com.lorbera.micro.lesson.util.ScreenRotateUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频详情页面
 */
public class VideoDetailActivity extends BaseActivity {
    private RecyclerView ry_video, ry_answer;
    private TryToSeeVideo videoplayer;
    private SmartRefreshLayout refreshLayout;
    private View view_lesson_temp;
    /**
     * Portrait player height in pixels. initViewsAndEvents replaces it with a value derived from
     * the screen width.
     */
    int playerHeightPortrait = 100;
    private ImageView iv_title_back;
    private LessonQueAdapter mAdapter;
    private TextView tv_title, tv_update, tv_publish;
    /**
     * videoListId is the index into videoList of the video on screen. PAGE_SIZE is the number of
     * questions asked for per request.
     */
    private int videoListId, PAGE_SIZE = 10;
    /**
     * chapterId starts as "0" but is overwritten from the extras. It limits the question list and
     * is passed on when publishing a new question.
     */
    private String microId, nowUpdate, chapterId = "0";
    private ArrayList<LessonDirVideoModel> videoList;
    private MultiStateView multi_answer;
    /**
     * page is the last question page requested, counting from 1. mDianPingPosition remembers which
     * row opened the remark screen, so the result for request 103 can update that row.
     */
    private int page = 1, mDianPingPosition;
    /**
     * Reset to 0 on a new intent and written to the log in finish and onDestroy.
     */
    private long playedSecond;
    /**
     * While true, the next onResume calls playVideo and clears the flag. resetDataAndViews sets it
     * again.
     */
    private boolean needPlayVideo = true;
    private VideoDetailAdapter videoDetailAdapter;

    @Override
    protected void getBundleExtras(Bundle extras) {
        nowUpdate = (String) extras.get("nowUpdate");
        microId = (String) extras.get("microId");
        videoListId = (Integer) extras.get("videoListId");
        chapterId = (String) extras.get("chapterId");
        videoList = extras.getParcelableArrayList("videoList");
        Log.d(TAG_LOG, "getBundleExtras: " + videoList.get(videoListId).getChapterId());
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        // Height for a 16:9 frame: width * 720 / 1280 with integer division. For example, a 1080
        // px wide screen gives 777600 / 1280 = 607 px.
        playerHeightPortrait = DensityUtil.getDisplayWidth(mContext) * 720 / 1280;
        // initView must run first, because initRecycle and initData use the views it binds.
        initView();
        initRecycle();
        initData();
    }

    private void initRecycle() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ry_video.setLayoutManager(linearLayoutManager);
        videoDetailAdapter = new VideoDetailAdapter(mContext);
        // Puts a 12dp gap to the left of every item in the strip, including the first.
        ry_video.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 12)));
        ry_video.setAdapter(videoDetailAdapter);
        videoDetailAdapter.setLessonDirVideoModels(videoList);
        videoDetailAdapter.notifyDataSetChanged();
        videoDetailAdapter.setItemClick(new VideoDetailAdapter.ItemClick() {
            @Override
            public void onItemListener(int position) {
                Log.d(TAG_LOG, "onItemListener: " + videoList.get(position).getChapterId());
                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                intent.putExtra("microId", microId);
                intent.putExtra("nowUpdate", tv_update.getText().toString());
                intent.putExtra("videoListId", position);
                intent.putParcelableArrayListExtra("videoList", videoList);
                intent.putExtra("chapterId", videoList.get(position).getChapterId());
                startActivity(intent);
            }
        });

        ry_answer.setLayoutManager(new LinearLayoutManager(mContext));
        ry_answer.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(mContext));
        mAdapter = new LessonQueAdapter(mContext);
        mAdapter.setOnItemClickListener(new LessonQueAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(mContext, QuestionDetailActivity.class);
                intent.putExtra("dynamicId", mAdapter.getList().get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onDianPingClick(int position) {
                mDianPingPosition = position;
                Intent intent = new Intent(mContext, PublishQuestionActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("dynamicId", mAdapter.getList().get(position).getId());
                startActivityForResult(intent, 103);
                overridePendingTransition(R.anim.activity_anim_in, android.R.anim.fade_out);
            }
        });
        ry_answer.setAdapter(mAdapter);
        // First question page, loaded once the adapter is attached.
        loadData(page);
    }

    /**
     * Fetches one page of questions for microId and chapterId. The page parameter hides the field
     * of the same name, and the callbacks read the parameter captured here.
     */
    private void loadData(int page) {

        Log.d(TAG_LOG, "loadData: " + chapterId);

        // Only the first page switches the whole view to state 3, so loading more keeps the
        // current rows on screen.
        if (page == 1) {
            multi_answer.setViewState(3);
        }
        ApiLesson.getCommentPageList(mContext, "0", microId, chapterId, page, PAGE_SIZE, new ApiBase.ResponseMoldel<QuestionListModel>() {
            @Override
            public void onFailure(int code, String e) {
                multi_answer.setViewState(1);
                // On failure, a later page rolls the field back by one so the next load-more asks
                // for the same page again. For example, a failed page 3 sets page to 2, and the
                // next onLoadMore raises it back to 3.
                if (page > 1) {
                    VideoDetailActivity.this.page = page - 1;
                }
                // Both finish calls run in every branch, so whichever gesture started the request
                // stops its indicator.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(QuestionListModel response) {
                // Page 1 replaces the adapter's list and later pages append to it. An empty first
                // page shows state 2 and returns early.
                if (page == 1) {
                    if (response.getDatas().size() == 0) {
                        multi_answer.setViewState(2);
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        return;
                    }
                    mAdapter.setList(response.getDatas());
                } else {
                    mAdapter.addList(response.getDatas());
                }
                multi_answer.setViewState(0);
                mAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Fills the poster, title and knowledge-point text for the video at videoListId. onNewIntent
     * runs it again for a new selection.
     */
    private void initData() {
        videoplayer.posterImageView.setImageResource(R.drawable.lesson_default_cover);
        tv_title.setText(videoList.get(videoListId).getName());
        // When knowledge content is null, a placeholder text is shown instead of the prefixed
        // label.
        tv_update.setText(videoList.get(videoListId).getKnowledgeContent() != null ? "知识点：" + videoList.get(videoListId).getKnowledgeContent() : "暂无知识点");
    }

    private void initView() {
        videoplayer = (TryToSeeVideo) $(R.id.videoplayer);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        view_lesson_temp = (View) $(R.id.view_lesson_temp);
        iv_title_back = $(R.id.iv_title_back);
        tv_title = $(R.id.tv_title);
        tv_update = $(R.id.tv_update);
        multi_answer = (MultiStateView) $(R.id.multi_answer);
        ry_video = $(R.id.ry_video);
        ry_answer = $(R.id.ry_answer);
        tv_publish = $(R.id.tv_publish);

        // The publish button opens PublishQuestionActivity with type 1, scoped to the current
        // microId and chapterId.
        tv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PublishQuestionActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("microId", microId);
                intent.putExtra("chapterId", chapterId);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_anim_in, android.R.anim.fade_out);
            }
        });

        videoplayer.setSpeedControlEnable(this, true);
        // Hides the player's own start button. Playback is started in code, by
        // getVideoUrlAndSetUpVideo.
        videoplayer.startButton.setVisibility(View.GONE);
        iv_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        videoplayer.setOnScreenChangedListener(new Jzvd.OnScreenChangedListener() {
            @Override
            public void screenChangedByUser() {
                // 用户手动切换后暂停传感器旋转，3秒后恢复
                ScreenRotateUtils.getInstance(mContext).setOpenSensor(false);
                // The pending re-enable is removed first, so repeated manual switches restart the
                // 3-second window instead of stacking runnables.
                mHandler.removeCallbacks(sensorRunnable);
                mHandler.postDelayed(sensorRunnable, 3000);
            }
        });
        // The listener is set on the instance obtained with the application context. finish and
        // onDestroy clear it so callbacks stop reaching this activity.
        ScreenRotateUtils.getInstance(getApplicationContext()).setOrientationChangeListener(new ScreenRotateUtils.OrientationChangeListener() {
            @Override
            public void orientationChange(int orientation) {
                TLog.i(TAG_LOG, "orientationChange(): " + orientation + " --- mJzvdStd.screen: " + videoplayer.screen);
                // Acts only when some player is current, this player is in state 5 and its screen
                // is not 2. Angles from 45 to 315 inclusive count as rotated: 90 with screen 0
                // enters fullscreen, while 20 or 330 with screen 1 leaves it.
                if (Jzvd.CURRENT_JZVD != null && videoplayer.state == 5 && videoplayer.screen != 2) {
                    if ((orientation >= 45 && orientation <= 315) && videoplayer.screen == 0) {
                        changeScreenFullLandscape(ScreenRotateUtils.orientationDirection);
                    } else if ((orientation >= 0 && orientation < 45 || orientation > 315) && videoplayer.screen == 1) {
                        changeScrenNormal();
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh starts again from the first page.
                page = 1;
                loadData(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number is raised before the request. loadData rolls it back if the
                // request fails.
                page++;
                loadData(page);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenRotateUtils.getInstance(this).start(this);
        JzvdStd.goOnPlayOnResume();
        if (needPlayVideo) {
            needPlayVideo = false;
            playVideo();
        }
    }

    /**
     * This runs on the first resume and after a new intent. It resets the seek target to 0 and
     * fetches the address again, so playback starts from the beginning.
     */
    public void playVideo() {

        view_lesson_temp.setVisibility(View.GONE);
        LessonDirVideoModel videoModel = videoList.get(videoListId);
        // A null model or an empty address shows a toast and returns before the player is reset.
        if (videoModel == null || TextUtils.isEmpty(videoModel.getVideoUrl())) {
            mToast.showMessage("视频地址为空");
            return;
        }
        videoplayer.setSeekToInAdvance(0);
        videoplayer.reset();
        getVideoUrlAndSetUpVideo(videoModel.getVideoUrl());
    }

    /**
     * Resolves the stored address through ApiLesson into a playable one. It then puts back the
     * default poster, starts the thumbnail lookup, and sets up and starts the player. On failure,
     * a dialog shows the message from the server.
     */
    private void getVideoUrlAndSetUpVideo(String url) {
        ApiLesson.getMicroUrlByObjectName(url, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String response) {
                videoplayer.posterImageView.setImageResource(R.drawable.lesson_default_cover);
                updateVideoThumb(response);
                videoplayer.setUp(response, "", 0);
                videoplayer.startVideo();
            }

            @Override
            public void onFailure(int code, String e) {
                mDialog.showMsgDialog(null, e);
            }
        });
    }

    /**
     * Takes seconds. While the player is in state 5 with a media interface, it seeks directly in
     * milliseconds, for example 90 becomes 90000. Otherwise it resets the player, stores the
     * offset as the seek target and fetches the address again, so playback starts at that point.
     */
    public void seekTo(long seconds) {
        if (videoplayer == null) {
            return;
        }
        if (videoplayer.mediaInterface != null && videoplayer.state == 5) {
            videoplayer.mediaInterface.seekTo(seconds * 1000);
        } else {
            videoplayer.reset();
            videoplayer.setSeekToInAdvance(seconds * 1000);
            getVideoUrlAndSetUpVideo(videoList.get(videoListId).getVideoUrl());
        }
    }

    /**
     * Written on the main thread just before the thumbnail thread starts, and read by that thread.
     */
    String videoRealUrl = null;

    /**
     * An address that begins with "http" is used as it is. Any other value is resolved once more
     * through ApiLesson before the thread starts. On resolve failure, only the default cover is
     * set.
     */
    private void updateVideoThumb(String objectName) {
        videoRealUrl = null;
        Thread getThumbThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With no address, the thread ends without touching the poster.
                if (videoRealUrl == null) {
                    return;
                }
                MediaMetadataRetriever mmr = null;
                try {
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(videoRealUrl, new HashMap<String, String>());
                    // getFrameAtTime takes microseconds, so 1000 means 1 ms. OPTION_CLOSEST_SYNC
                    // returns the nearest sync frame to that time.
                    final Bitmap bitmap = mmr.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // The frame is handed to the main thread through mHandler, and only while the
                    // activity is neither finishing nor destroyed.
                    if (!isFinishing() && !isDestroyed()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoplayer.posterImageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while reading the frame puts the default cover back, on the main
                    // thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoplayer.posterImageView.setImageResource(R.drawable.lesson_default_cover);
                        }
                    });
                } finally {
                    // The retriever is released in finally so it is freed on both the success path
                    // and the failure path.
                    if (mmr != null) {
                        try {
                            mmr.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        if (objectName.startsWith("http")) {
            videoRealUrl = objectName;
            getThumbThread.start();
        } else {
            ApiLesson.getMicroUrlByObjectName(objectName, new ApiBase.ResponseMoldel<String>() {
                @Override
                public void onSuccess(String response) {
                    videoRealUrl = response;
                    getThumbThread.start();
                }

                @Override
                public void onFailure(int code, String e) {
                    videoplayer.posterImageView.setImageResource(R.drawable.lesson_default_cover);
                }
            });
        }

    }

    /**
     * Turns sensor rotation back on. It is posted 3 seconds after the user switches screen by
     * hand.
     */
    Runnable sensorRunnable = new Runnable() {
        @Override
        public void run() {
            ScreenRotateUtils.getInstance(mContext).setOpenSensor(true);
        }
    };

    /**
     * Leaves fullscreen only when the player's screen is 1.
     */
    private void changeScrenNormal() {
        TLog.i(TAG_LOG, "changeScrenNormal()");
        if (videoplayer != null && videoplayer.screen == 1) {
            videoplayer.autoQuitFullscreen();
        }
    }

    /**
     * x is the direction reported by ScreenRotateUtils. Auto-fullscreen is throttled to once per
     * 2000 ms through the shared Jzvd.lastAutoFullscreenTime. For example, with the last switch at
     * time t, a rotation at t+1500 is ignored and one at t+2500 is accepted.
     */
    private void changeScreenFullLandscape(float x) {
        TLog.i(TAG_LOG, "changeScreenFullLandscape()");
        if (videoplayer != null && videoplayer.screen != 1) {
            if ((System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime) > 2000) {
                videoplayer.autoFullscreen(x);
                Jzvd.lastAutoFullscreenTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent == null) {
            return;
        }
        nowUpdate = intent.getStringExtra("nowUpdate");
        microId = intent.getStringExtra("microId");
        videoListId = intent.getIntExtra("videoListId", 0);
        chapterId = intent.getStringExtra("chapterId");
        videoList = intent.getParcelableArrayListExtra("videoList");
        if (videoList == null) {
            return;
        }
        resetDataAndViews();
        initData();
        // The field is set to 1 so the next load-more asks for page 2.
        loadData(1);
        page = 1;
    }

    private void resetDataAndViews() {
        playedSecond = 0;
        needPlayVideo = true;
        videoplayer.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenRotateUtils.getInstance(this).stop();
        JzvdStd.goOnPlayOnPause();
    }

    @Override
    public void onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TLog.i(TAG_LOG, "onDestroy() -- playedSecond: " + playedSecond);
        ScreenRotateUtils.getInstance(getApplicationContext()).setOrientationChangeListener(null);
        mHandler.removeCallbacks(sensorRunnable);
    }

    @Override
    public void finish() {
        super.finish();
        TLog.i(TAG_LOG, "finish() -- playedSecond: " + playedSecond);
        ScreenRotateUtils.getInstance(getApplicationContext()).setOrientationChangeListener(null);
        mHandler.removeCallbacks(sensorRunnable);
        videoplayer.setOnScreenChangedListener(null);
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        switch (eventCenter.getEventCode()) {
            case 110:
                loadData(1);
                page = 1;
                break;
            case -122:
                if (eventCenter.getData() == null) {
                    return;
                }
                ChangeItem item = (ChangeItem) eventCenter.getData();
                for (int i = 0; i < mAdapter.getList().size(); i++) {
                    // Rows are matched by id against dynamicId. The loop does not break, so every
                    // matching row is updated.
                    if (mAdapter.getList().get(i).getId().equals(item.getDynamicId())) {
                        mAdapter.getList().get(i).setAnswerPeopleNumber(item.getAnswerNum());
                        if (item.isClose()) mAdapter.getList().get(i).setIf_close("1");
                        mAdapter.dataSetChangeItemChanged(i);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 103:
                if (resultCode == Activity.RESULT_OK) {
                    DynamicRemarkOnVO returnValue = (DynamicRemarkOnVO) data.getSerializableExtra("data");
                    if (returnValue != null) {
                        mAdapter.getList().get(mDianPingPosition).setIf_remarkOn("1");
                        mAdapter.dataSetChangeItemChanged(mDianPingPosition);
                    }
                }
                break;
        }
    }

    /**
     * Gives each item in the horizontal strip a left offset only, with no right or vertical
     * spacing.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
        }
    }
}
