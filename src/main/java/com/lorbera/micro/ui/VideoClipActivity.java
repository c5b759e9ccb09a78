/*
 * Lets the user trim a video into kept segments on a horizontally scrolled timeline, then submit
 * the cut list for server-side processing. After the playable URL is fetched, the first onPrepared
 * rounds the duration to whole seconds, picks a thumbnail interval and fills VideoClipAdapter with
 * fixed-length items. A cut line fixed at the screen centre maps the scroll offset to a second
 * through getDataByX and getCutTime. cut splits the segment under that line and del removes the
 * selected one; after each change the segment overlay and the button states are rebuilt. During
 * playback onProgress scrolls the timeline and skips deleted gaps by re-preparing the player, with
 * nextPlayShow or the player's tag carrying the seek target into onPrepared. Submitting is a chain
 * of steps: check whether anything was cut, ask for a name, post the cuts under a random key, poll
 * every 5 s, then open the lesson picker.
 */
package com.lorbera.micro.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.sweetAlert.SweetAlertDialog;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.StringUtils;
import com.lorbera.micro.api.ApiLesson;
import com.lorbera.micro.api.ApiVideoClip;
import com.lorbera.micro.model.RecordShowModel;
import com.lorbera.micro.model.VideoClipData;
import com.lorbera.micro.model.VideoClipStatusModel;
import com.lorbera.micro.record.R;
import com.lorbera.micro.ui.adapter.VideoClipAdapter;
import com.lorbera.micro.ui.adapter.VideoClipTimeAdapter;
import com.lorbera.micro.ui.view.VideoClipHorizontalScrollView;
import com.lorbera.micro.ui.view.VideoClipItemView;
import com.lorbera.micro.ui.view.VideoClipPlayer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoClipActivity extends BaseActivity {

    private String TAG = "VideoClipActivity_";

    /**
     * fileName and fileUrl are passed unchanged to the lesson picker when the video was not cut.
     * fileUrl is also resolved to a playable URL in initData, and classId is sent with the clip
     * request.
     */
    private String fileName;
    private String fileUrl;
    private String classId;

    /**
     * Playable URL returned by initData. It is reused whenever the player is set up again (when
     * skipping a gap or after auto-complete) and is sent to the clip API.
     */
    private String videoUrl;


    /**
     * Reads the three extras by key; Bundle.getString yields null for any key that is absent.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        fileName = extras.getString("file_name");
        fileUrl = extras.getString("file_url");
        classId = extras.getString("class_id");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_video_clip;
    }

    /**
     * View fields are bound in initViewsAndEvents, so no method that touches them may run before
     * it.
     */
    RecyclerView rv_controle, rv_controle_time;
    RelativeLayout rl_controle;
    View splitView;
    RelativeLayout rl_controle_content;

    RelativeLayout rl_set_file_name;
    EditText et_file_name;
    Button btn_file_ok, btn_file_cancel;

    RelativeLayout rl_select_time;
    ListView lv_panel_time;

    LinearLayout ll_btn_cut;
    ImageView iv_btn_cut;
    TextView tv_btn_cut;
    LinearLayout ll_btn_del;
    ImageView iv_btn_del;
    TextView tv_btn_del;
    LinearLayout ll_btn_time;
    ImageView iv_btn_time;
    TextView tv_btn_time;

    RelativeLayout rl_select;
    TextView tv_select_time;

    TextView tv_finish;

    VideoClipPlayer videoPlayer;

    ImageView iv_play;

    VideoClipHorizontalScrollView sv_controle;

    /**
     * Order matters here: the widths are computed before the adapters that take them are built,
     * and initData runs last. Player callbacks, which use mAdapter, mTimeAdapter and
     * selectTimeAdapter, can only fire after setUp has been called there.
     */
    @Override
    protected void initViewsAndEvents() {
        initTitleBar("", true);
        mTitleBarView.setBackgroundColor(Color.TRANSPARENT);
        mTitleBarView.mDivingLine.setBackgroundColor(Color.TRANSPARENT);
        mTitleBarView.getTxtTitle().setTextColor(Color.WHITE);
        mTitleBarView.setBackImageView(R.drawable.titlebar_left);
        mTitleBarView.mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBack();
            }
        });

        // Example: a 1080 px screen whose 2 dp split is 6 px gives leftRightWidth = 540 + 3 = 543
        // and contentItemWidth = 120. The left and right padding puts the first and last content
        // pixel under the centre split line.
        screenWidth = DensityUtil.getDisplayWidth(mContext);
        int splitWidth = DensityUtil.dip2px(mContext, 2f);
        leftRightWidth = screenWidth / 2 + splitWidth / 2;
        contentItemWidth = screenWidth / 9;


        rv_controle = (RecyclerView) $(R.id.rv_controle);
        rv_controle_time = (RecyclerView) $(R.id.rv_controle_time);
        sv_controle = (VideoClipHorizontalScrollView) $(R.id.sv_controle);

        rl_controle = (RelativeLayout) $(R.id.rl_controle);
        splitView = $(R.id.splitView);

        rl_controle_content = (RelativeLayout) $(R.id.rl_controle_content);

        rl_set_file_name = (RelativeLayout) $(R.id.rl_set_file_name);
        et_file_name = (EditText) $(R.id.et_file_name);
        btn_file_ok = (Button) $(R.id.btn_file_ok);
        btn_file_cancel = (Button) $(R.id.btn_file_cancel);

        rl_select_time = (RelativeLayout) $(R.id.rl_select_time);
        lv_panel_time = (ListView) $(R.id.lv_panel_time);

        ll_btn_cut = (LinearLayout) $(R.id.ll_btn_cut);
        iv_btn_cut = (ImageView) $(R.id.iv_btn_cut);
        tv_btn_cut = (TextView) $(R.id.tv_btn_cut);
        ll_btn_del = (LinearLayout) $(R.id.ll_btn_del);
        iv_btn_del = (ImageView) $(R.id.iv_btn_del);
        tv_btn_del = (TextView) $(R.id.tv_btn_del);
        ll_btn_time = (LinearLayout) $(R.id.ll_btn_time);
        iv_btn_time = (ImageView) $(R.id.iv_btn_time);
        tv_btn_time = (TextView) $(R.id.tv_btn_time);

        rl_select = (RelativeLayout) $(R.id.rl_select);
        tv_select_time = (TextView) $(R.id.tv_select_time);

        tv_finish = (TextView) $(R.id.tv_finish);

        videoPlayer = (VideoClipPlayer) $(R.id.videoPlayer);

        iv_play = (ImageView) $(R.id.iv_play);

        // Every scroll event records the offset, drops any segment selection and re-evaluates
        // which buttons are enabled, because the cut line now sits over a different point.
        sv_controle.setOnScrollChanged(new VideoClipHorizontalScrollView.OnScrollChanged() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                scrollX = l;

                updateSelectImage(null, 0, 0, 0);
                updateButtonStatus();

                // Debounce: each event cancels the pending run and reposts it. updateImageShow
                // therefore runs only once scrolling has been quiet for 100 ms.
                mHandler.removeCallbacks(scrollChangeRun);
                mHandler.postDelayed(scrollChangeRun, 100);
            }

        });

        // While the finger drags, playback is paused and isTouchControle makes onProgress stop
        // auto-scrolling. On release the player seeks to the second under the cut line.
        sv_controle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Clearing nextPlayShow drops any pending jump to the next segment, so a
                    // manual drag is not overridden by onPrepared.
                    nextPlayShow = null;
                    isTouchControle = true;
                    if (videoPlayer.isInPlayingState()) {
                        videoPlayer.onVideoPause();
                        setPlayBtnStatusIsPlay(false);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    nextPlayShow = null;
                    isTouchControle = false;
                    updateVideoPlayerToCurrentPosition();
                }
                // Returning false leaves the event unconsumed, so the scroll view still performs
                // the scroll itself.
                return false;
            }
        });


        // Built before initPlayer because the first onPrepared writes the chosen interval into it.
        selectTimeAdapter = new SelectTimeAdapter();
        selectTimeAdapter.setCurrentSelectTime(selecItemSec);
        lv_panel_time.setAdapter(selectTimeAdapter);

        $(R.id.btn_select_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_select_time.setVisibility(View.GONE);
            }
        });

        // The interval picked in the panel only takes effect here. When it changed, the time
        // ruler, the item list (which also resets totalTime), the content width and the buttons
        // are all rebuilt from the full duration.
        $(R.id.btn_select_time_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_select_time.setVisibility(View.GONE);
                if(selecItemSec!=selectTimeAdapter.getCurrentSelectTime()){
                    selecItemSec = selectTimeAdapter.getCurrentSelectTime();
                    mTimeAdapter.setItemSec(selecItemSec,false);
                    setListByTime(selecItemSec,defaultTotalTime);
                    updateRLControleWidth();
                    updateButtonStatus();
                }
            }
        });


        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSubmitForStep1_IsCut();
            }
        });

        // Both RecyclerViews scroll horizontally inside sv_controle. The time ruler and the
        // thumbnail adapter share leftRightWidth and contentItemWidth so their columns line up.
        initPlayer();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_controle_time.setLayoutManager(layoutManager);
        mTimeAdapter = new VideoClipTimeAdapter(mContext, leftRightWidth, contentItemWidth, selecItemSec);
        rv_controle_time.setAdapter(mTimeAdapter);


        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_controle.setLayoutManager(layoutManager2);
        mAdapter = new VideoClipAdapter(mContext, screenWidth, leftRightWidth, contentItemWidth);
        rv_controle.setAdapter(mAdapter);

        initData();
    }

    /**
     * Resolves fileUrl to a playable URL while a loading dialog is shown. On success playback
     * starts, which triggers the first onPrepared. On failure a message is shown and its callback
     * finishes the activity.
     */
    public void initData() {
        mDialog.showLoadingDialog("获取视频地址中");
        ApiLesson.getMicroUrlByObjectName(mContext, fileUrl, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String videoUrl) {
                mDialog.closeDialog();
                VideoClipActivity.this.videoUrl = videoUrl;

                videoPlayer.setUp(videoUrl, true, null);
                videoPlayer.startPlayLogic();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.showMsgDialog("获取视频失败", "请确认网络状态是否畅通。", new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });

            }
        });
    }


    /**
     * Wires the player callbacks that keep the timeline and playback in step, plus the play/pause
     * button.
     */
    public void initPlayer() {
        videoPlayer.setCallback(new VideoClipPlayer.OnVideoPlayerCallback() {
            @Override
            public void onPrepared(int duration) {
                // Only the first prepare sizes the timeline. Later prepares come from re-setUp
                // calls and only need to seek.
                if (firstPrepared) {
                    firstPrepared = false;

                    // Rounds milliseconds to the nearest second, with exactly .5 rounding down:
                    // 125600 ms gives 125 s plus remainder 600 > 500, so 126; 125500 stays 125.
                    int sec = duration / 1000;
                    if (duration % 1000 > 500) {
                        sec = sec + 1;
                    }

                    defaultTotalTime = sec;
                    // Interval by duration: up to 300 s uses 10 s, up to 1200 s uses 30 s, up to
                    // 2400 s uses 60 s, anything longer uses 120 s. Example: 900 s falls in the
                    // second band and gets 30 s items.
                    if (defaultTotalTime <= 300) {
                        selecItemSec = timeList[0];
                    } else if (defaultTotalTime <= 300 * 4) {
                        selecItemSec = timeList[1];
                    } else if (defaultTotalTime <= 2400) {
                        selecItemSec = timeList[2];
                    } else {
                        selecItemSec = timeList[3];
                    }


                    selectTimeAdapter.setCurrentSelectTime(selecItemSec);
                    mTimeAdapter.setItemSec(selecItemSec, false);
                    setListByTime(selecItemSec, defaultTotalTime);
                    updateRLControleWidth();

                    updateButtonStatus();
                } else {

                    // A non-null tag is a resume position in ms stored by the play button just
                    // before release. It is consumed once and then cleared so the next prepare
                    // does not reuse it.
                    if (videoPlayer.getTag() != null) {
                        try {
                            int position = (int) videoPlayer.getTag();
                            videoPlayer.setTag(null);
                            videoPlayer.seekTo(position);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Otherwise playback starts one second into the segment chosen by
                        // onProgress, or at the first kept segment (for example after
                        // auto-complete). With no segments it starts at 0.
                        int startTime = 0;
                        if (nextPlayShow != null) {
                            startTime = nextPlayShow.getStartTime() + 1;
                        } else if (mAdapter.getShowList().size() > 0) {
                            startTime = mAdapter.getShowList().get(0).getStartTime();
                        }
                        Log.d(TAG, "start position: " + (startTime * 1000));
                        videoPlayer.seekTo(startTime * 1000);
                    }
                }
                setPlayBtnStatusIsPlay(true);


            }

            // Maps the play position onto the kept segments. Inside a segment, the timeline
            // scrolls proportionally; in a gap, the player restarts at the next segment; past the
            // last segment, playback pauses. Nothing happens while the user is dragging.
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                Log.d(TAG, "onProgress  progress: " + progress + " secProgress: " + secProgress + " currentPosition: " + currentPosition + " duration: " + duration);
                if (isTouchControle) {
                    return;
                }
                // Same half-up rounding to seconds as in onPrepared.
                int position = currentPosition / 1000;
                if (currentPosition % 1000 > 500) {
                    position = position + 1;
                }
                boolean hasPosition = false;

                // Scrollable range between the two paddings, which corresponds to the kept seconds
                // in totalShowTime.
                int scrollingWidth = mAdapter.getScrollWidth() - leftRightWidth - leftRightWidth;

                List<RecordShowModel> list = mAdapter.getShowList();
                int totalShowTime = 0;
                RecordShowModel nextShow = null;
                int currentShowLength = 0;
                // currentShowLength counts kept seconds before the position. Because the bounds
                // are inclusive, a shared boundary matches both neighbours and the later segment
                // wins, for example position 10 with [0,10] and [10,20] gives 10 + 0.
                for (int i = 0; i < list.size(); i++) {
                    RecordShowModel item = list.get(i);
                    if (position >= item.getStartTime() && position <= item.getEndTime()) {
                        currentShowLength = totalShowTime + position - item.getStartTime();
                        hasPosition = true;
                    }
                    if (nextShow == null && item.getStartTime() > position) {
                        nextShow = item;
                    }
                    totalShowTime = totalShowTime + item.getEndTime() - item.getStartTime();

                }

                // No segment contains the position: either no kept time remains ahead, or the
                // player is inside a deleted gap.
                if (!hasPosition) {
                    if (nextShow == null) {
                        videoPlayer.pause();
                        setPlayBtnStatusIsPlay(false);
                    } else {
                        // When a jump to nextShow is already pending and the player still reports
                        // a pre-gap position, only a log is written. This stops every progress
                        // tick from restarting the player again.
                        if (currentShowLength == 0 && nextPlayShow != null && nextPlayShow.getStartTime() == nextShow.getStartTime()) {
                            Log.d(TAG, "偏移位置播放中, current: " + currentPosition + "  startPosition: " + (nextShow.getStartTime() * 1000));
                        } else {
                            // Recording nextShow lets the next onPrepared seek to its start plus
                            // one second. Setting up the same URL again forces that prepare.
                            nextPlayShow = nextShow;
                            videoPlayer.onVideoPause();
                            videoPlayer.setUp(videoUrl, true, null);
                            videoPlayer.startPlayLogic();
                        }

                    }
                } else {
                    // Example: segments [0,10] and [20,30], position 25 gives currentShowLength 10
                    // + 5 = 15 and totalShowTime 20, so the offset is scrollingWidth × 15 / 20.
                    int scrollPosition = (scrollingWidth * currentShowLength) / totalShowTime;
                    Log.d(TAG, "onProgress scrollLeft: " + scrollPosition);
                    sv_controle.scrollTo(scrollPosition, 0);
                }
            }

            // After the end, the player is prepared again with nextPlayShow cleared, so onPrepared
            // seeks back to the first kept segment.
            @Override
            public void onAutoComplete() {
                nextPlayShow = null;
                setPlayBtnStatusIsPlay(false);
                videoPlayer.setUp(videoUrl, true, null);
                videoPlayer.startPlayLogic();
            }
        });

        // Branches on the player's integer state as the values stand. In the 2/3 branch, the
        // button tag decides between resuming and pausing.
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayer.getCurrentState() == 1) {
                    mToast.showMessage("视频加载中，请稍后");
                } else if (videoPlayer.getCurrentState() == 7) {
                    videoPlayer.startPlayLogic();
                } else if (videoPlayer.getCurrentState() == 2 || videoPlayer.getCurrentState() == 3) {
                    // Tag "pause" means the play icon is showing. The current position is parked
                    // in the player's tag, the player is released and started again, and
                    // onPrepared seeks back to that position.
                    if (iv_play.getTag() != null && iv_play.getTag().toString().equals("pause")) {
                        int currentPosition = (int) videoPlayer.getGSYVideoManager().getCurrentPosition();
                        videoPlayer.setTag(currentPosition);
                        videoPlayer.release();
                        videoPlayer.startPlayLogic();
                        setPlayBtnStatusIsPlay(true);
                    } else {
                        // Before pausing, the player is moved to the second under the cut line, so
                        // the frame matches the timeline.
                        updateVideoPlayerToCurrentPosition();
                        videoPlayer.onVideoPause();
                        setPlayBtnStatusIsPlay(false);
                    }
                } else if (videoPlayer.getCurrentState() == 0 || videoPlayer.getCurrentState() == 6 || videoPlayer.getCurrentState() == 5) {
                    videoPlayer.play();
                    setPlayBtnStatusIsPlay(true);
                }
            }
        });
    }

    /**
     * The tag mirrors the icon: "play" while the pause icon shows and "pause" while the play icon
     * shows. The play button's click handler reads it.
     */
    public void setPlayBtnStatusIsPlay(boolean isPlaying) {
        if (isPlaying) {
            iv_play.setImageResource(R.drawable.video_clip_pause);
            iv_play.setTag("play");
        } else {
            iv_play.setImageResource(R.drawable.video_clip_play);
            iv_play.setTag("pause");
        }
    }

    /**
     * One entry per submission key, set to true when its progress dialog is cancelled. Any late
     * upload or status callback for that key then returns without touching the UI.
     */
    private Map<String,Boolean> cancelKey = new HashMap<>();

    /**
     * Step 1 of submit. It pauses playback and treats the video as cut only if the kept segments
     * do not cover 0 to defaultTotalTime without gaps. An empty list is rejected with a message.
     */
    public void toSubmitForStep1_IsCut() {
        videoPlayer.onVideoPause();
        setPlayBtnStatusIsPlay(false);

        boolean isCut = false;
        List<RecordShowModel> list = mAdapter.getShowList();

        if (list.size() == 0) {
            mDialog.showMsgDialog(null, "请先处理视频，再完成");
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            RecordShowModel temp = list.get(i);
            // Example with total 25: [0,10],[10,25] is contiguous and counts as uncut even though
            // it was split; [0,10],[20,25] has a gap and counts as cut.
            if ((i == 0 && temp.getStartTime() != 0) || (i == list.size() - 1 && temp.getEndTime() != defaultTotalTime)) {
                isCut = true;
                break;
            }

            if (i + 1 < list.size()) {
                RecordShowModel nextTemp = list.get(i + 1);
                if (temp.getEndTime() != nextTemp.getStartTime()) {
                    isCut = true;
                    break;
                }
            }
        }
        // When nothing was trimmed, the user can add the original file directly, skipping the
        // server clip.
        if (!isCut) {
            SweetAlertDialog alertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
            alertDialog.setCancelable(false);
            alertDialog.setContentText("您未对视频进行裁剪操作哦！是否直接添加为课程内容");
            alertDialog.setConfirmText("直接添加");
            alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    toSubmitForStep5_StartSelectLesson(fileName, fileUrl, totalTime);
                }
            });
            alertDialog.setCancelText("返回剪辑");
            alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            alertDialog.show();
        } else {
            toSubmitForStep2_SetFileName();
        }
    }

    /**
     * Step 2 suggests a yyyyMMddHHmmss timestamp as the new name. Each call replaces both button
     * listeners, and an empty name keeps the panel open.
     */
    public void toSubmitForStep2_SetFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String newFileName = sdf.format(new Date());

        rl_set_file_name.setVisibility(View.VISIBLE);
        et_file_name.setText(newFileName);
        btn_file_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fName = et_file_name.getText().toString();
                if (StringUtils.isStringEmpty(fName)) {
                    mToast.showMessage("文件名称不能为空");
                    return;
                }
                rl_set_file_name.setVisibility(View.GONE);
                toSubmitForStep3_UploadData(fName);
            }
        });

        btn_file_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_set_file_name.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Step 3 sends every kept segment as {startTime, endTime} strings in HH:MM:SS format, together
     * with the new name, class, a fresh UUID key and the source URL.
     */
    public void toSubmitForStep3_UploadData(final String newFileName) {
        final String key = UUID.randomUUID().toString();

        JSONArray cuts = new JSONArray();
        for (RecordShowModel model : mAdapter.getShowList()) {
            JSONObject temp = new JSONObject();

            String startTime = parseIntToTime(model.getStartTime());
            String endTime = parseIntToTime(model.getEndTime());

            try {
                temp.put("startTime", startTime);
                temp.put("endTime", endTime);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            cuts.put(temp);
        }

        final SweetAlertDialog loadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("提交数据中");

        // Cancelling the progress dialog does not abort the request; it only flags the key so the
        // result is ignored.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelKey.put(key, true);
            }
        });
        loadingDialog.show();

        ApiVideoClip.videoClip(mContext, newFileName, classId, key, videoUrl, cuts.toString(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                // A cancelled submission stops here; otherwise status polling starts at count 0
                // with the same dialog.
                if(cancelKey.containsKey(key)&&cancelKey.get(key)){
                    return;
                }
                toSubmitForStep4_RefreshState(loadingDialog, key, 0);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(cancelKey.containsKey(key)&&cancelKey.get(key)){
                    return;
                }
                loadingDialog.dismiss();
                SweetAlertDialog alertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
                alertDialog.setCancelable(false);
                alertDialog.setContentText("提交失败，是否重试？");
                alertDialog.setConfirmText("重试");
                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Retrying calls step 3 again, which builds a fresh key and JSON from the
                        // current segment list.
                        toSubmitForStep3_UploadData(newFileName);
                    }
                });
                alertDialog.setCancelText("取消");
                alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Step 4 polls the clip status for the key. The title shows a 1-based attempt number, so count
     * 0 displays 1.
     */
    public void toSubmitForStep4_RefreshState(final SweetAlertDialog loadingDialog, final String key, final int count) {
        loadingDialog.setTitleText("裁剪处理中,请稍后" + (count + 1));
        ApiVideoClip.checkeVideoClipStatue(mContext, key, new ApiBase.ResponseMoldel<VideoClipStatusModel>() {
            @Override
            public void onSuccess(final VideoClipStatusModel data) {
                if(cancelKey.containsKey(key)&&cancelKey.get(key)){
                    return;
                }
                // Skips UI work once the activity is finishing or destroyed, because the callback
                // can arrive late.
                if(isFinishing() || isDestroyed()){
                    return;
                }
                // Status 1 polls again after 5 s, status 2 opens the lesson picker with the
                // returned name, URL and duration, and status 3 shows a failure message. Any other
                // value takes no action.
                if (data.getStatus() == 1) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toSubmitForStep4_RefreshState(loadingDialog, key, count + 1);
                        }
                    }, 5000);
                } else if (data.getStatus() == 2) {
                    loadingDialog.dismiss();
                    toSubmitForStep5_StartSelectLesson(data.getName(), data.getFileUrl(), data.getDuration());
                } else if (data.getStatus() == 3) {
                    loadingDialog.dismiss();
                    mDialog.showMsgDialog(null, "裁剪失败，请重试");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(cancelKey.containsKey(key)&&cancelKey.get(key)){
                    return;
                }
                if(isFinishing() || isDestroyed()){
                    return;
                }
                loadingDialog.dismiss();
                SweetAlertDialog alertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
                alertDialog.setCancelable(false);
                alertDialog.setContentText("裁剪结果查询失败，是否重试？");
                alertDialog.setConfirmText("重试");
                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Retrying re-shows the same progress dialog and keeps the same key, so an
                        // earlier cancel still applies.
                        loadingDialog.show();
                        toSubmitForStep4_RefreshState(loadingDialog, key, count + 1);
                    }
                });
                alertDialog.setCancelText("取消");
                alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Step 5 opens the lesson-select activity supplied by FrameworkLibManager, passes the file
     * details as extras and finishes this screen.
     */
    public void toSubmitForStep5_StartSelectLesson(String fileName, String fileUrl, int fileTime) {
        Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getLessonSelectActivity());
        intent.putExtra("file_name", fileName);
        intent.putExtra("file_url", fileUrl);
        intent.putExtra("file_time", fileTime);
        startActivity(intent);
        finish();
    }


    /**
     * Formats seconds as HH:MM:SS with zero padding. Example: 3725 gives h = 1 and remainder 125,
     * so m = 2 and s = 5, producing "01:02:05". Hours of 100 or more print unpadded.
     */
    public String parseIntToTime(int totalSec) {
        int h = totalSec / 3600;
        int yy = totalSec - h * 3600;
        int m = yy / 60;
        int s = yy - m * 60;

        return (h < 10 ? ("0" + h) : h) + ":" + (m < 10 ? ("0" + m) : m) + ":" + (s < 10 ? ("0" + s) : s);
    }

    /**
     * getCutTime returns seconds. A zero result seeks to 50 ms instead of 0, and a result at or
     * beyond defaultTotalTime causes no seek.
     */
    public void updateVideoPlayerToCurrentPosition() {
        int currentMillionSeconds = getCutTime();
        if (currentMillionSeconds == 0) {
            videoPlayer.seekTo(50);
        } else if (currentMillionSeconds < defaultTotalTime) {
            videoPlayer.seekTo(currentMillionSeconds * 1000);
        }
    }


    /**
     * Removes the selected segment, which is matched by equal start and end times. totalTime is
     * recomputed as the sum of the remaining lengths, and the timeline width and overlay are
     * rebuilt to match.
     */
    public void del() {
        if (selectShow == null) {
            return;
        }
        nextPlayShow = null;
        List<RecordShowModel> oldList = mAdapter.getShowList();
        List<RecordShowModel> newList = new ArrayList<>();

        int newTotalTime = 0;
        for (int i = 0; i < oldList.size(); i++) {
            RecordShowModel temp = oldList.get(i);
            if (temp.getStartTime() == selectShow.getStartTime() && temp.getEndTime() == selectShow.getEndTime()) {
                continue;
            } else {
                newList.add(temp);
                newTotalTime += (temp.getEndTime() - temp.getStartTime());
            }
        }

        mAdapter.setShowTimeList(newList, true);
        totalTime = newTotalTime;
        updateRLControleWidth();

        updateSelectImage(null, 0, 0, 0);
        updateCircleAngleAndSplitAndSelectImage();

        // The seek to the cut-line second is deferred by 100 ms on the handler instead of running
        // inline.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateVideoPlayerToCurrentPosition();
            }
        }, 100);

    }

    /**
     * Walks the thumbnail items from the left padding, summing their pixel widths, to find the one
     * under pixel x. It returns that item, x's offset into it and its width, or null when nothing
     * matches.
     */
    public Map<String, Object> getDataByX(int x) {
        List<VideoClipData> list = mAdapter.getList();

        int startLength = leftRightWidth;
        int currentIndex = 0;
        VideoClipData currentItem = null;
        int currentItemLeftLength = 0;
        int currentItemWidth = 0;

        VideoClipData lastItem = null;
        int lastItemStartLength = 0;
        int lastItemWidth = 0;
        while (true) {
            if (currentIndex >= list.size()) {
                currentItem = null;
                currentItemLeftLength = 0;
                break;
            }
            currentItem = list.get(currentIndex);
            currentIndex += 1;

            // The width is looked up with the already-incremented index, that is adapter position
            // i + 1 for list item i.
            int itemWidth = mAdapter.getItemWidth(currentIndex);
            int itemEndLength = startLength + itemWidth;
            // Both edges are inclusive, so an x on a shared edge resolves to the earlier item.
            // Items with hiddenType 1 never match, but their width still advances startLength.
            if (startLength <= x && itemEndLength >= x) {
                if (currentItem.hiddenType != 1) {
                    currentItemLeftLength = x - startLength;
                    currentItemWidth = itemWidth;
                    break;
                }
            }
            if (currentItem.hiddenType != 1) {
                lastItem = currentItem;
                lastItemStartLength = startLength;
                lastItemWidth = itemWidth;
            }
            startLength = itemEndLength;
        }

        // past the end: fall back to the last visible item
        if (x > startLength && currentItem == null && lastItem != null) {
            currentItem = lastItem;
            currentItemLeftLength = x - lastItemStartLength;
            currentItemWidth = lastItemWidth;
        }

        Map<String, Object> map = null;
        if (currentItem != null) {
            map = new HashMap<>();
            map.put("data", currentItem);
            map.put("itemLeftWidth", currentItemLeftLength);
            map.put("itemWidth", currentItemWidth);

        }

        return map;
    }

    /**
     * The cut line sits leftRightWidth past the scroll offset, which is the centre of the screen
     * in content coordinates.
     */
    public Map<String, Object> getCutData() {
        int cliped;
        cliped = sv_controle.getScrollX() + leftRightWidth;
        return getDataByX(cliped);
    }

    /**
     * Converts the cut-line pixel into seconds as startTime + time × offset / width, using integer
     * division. Example: time 10, offset 60, width 120 gives startTime + 5. It returns 0 when no
     * item is found.
     */
    public int getCutTime() {
        Map<String, Object> cutData = getCutData();
        if (cutData == null) {
            return 0;
        }

        VideoClipData currentItem = (VideoClipData) cutData.get("data");
        int currentItemLeftLength = (int) cutData.get("itemLeftWidth");
        int currentItemWidth = (int) cutData.get("itemWidth");

        if (currentItem != null) {
            int cliped = currentItem.time * currentItemLeftLength;
            int leftTime = 0;
            // A zero item width would throw ArithmeticException here; it is caught and leftTime
            // stays 0.
            try {
                leftTime = cliped / currentItemWidth;
            } catch (Exception ex) {
            }
            return currentItem.startTime + leftTime;
        }
        return 0;
    }

    /**
     * Splits the segment that strictly contains the cut-line second into [start, t] and [t, end].
     * A second already on a segment edge changes nothing. totalTime is unchanged because no time
     * is removed.
     */
    public void cut() {
        Map<String, Object> cutData = getCutData();
        if (cutData == null) {
            return;
        }
        nextPlayShow = null;
        VideoClipData currentItem = (VideoClipData) cutData.get("data");
        int currentItemLeftLength = (int) cutData.get("itemLeftWidth");
        int currentItemWidth = (int) cutData.get("itemWidth");

        if (currentItem != null) {
            int cliped = currentItem.time * currentItemLeftLength;
            int leftTime = cliped / currentItemWidth;
            int currentTime = currentItem.startTime + leftTime;


            List<RecordShowModel> oldList = mAdapter.getShowList();
            List<RecordShowModel> newList = new ArrayList<>();
            for (int i = 0; i < oldList.size(); i++) {
                RecordShowModel temp = oldList.get(i);
                // Example: segment [0,30] cut at 12 becomes [0,12] and [12,30]; the other segments
                // are copied in order.
                if (currentTime > temp.getStartTime() && currentTime < temp.getEndTime()) {
                    RecordShowModel left = new RecordShowModel();
                    left.setStartTime(temp.getStartTime());
                    left.setEndTime(currentTime);

                    RecordShowModel right = new RecordShowModel();
                    right.setStartTime(currentTime);
                    right.setEndTime(temp.getEndTime());

                    newList.add(left);
                    newList.add(right);
                    // Marks the thumbnail item as cut, which keeps the cut button disabled while
                    // the line stays over that item.
                    currentItem.isCut = true;
                } else {
                    newList.add(temp);
                }
            }

            mAdapter.setShowTimeList(newList, false);

            updateSelectImage(null, 0, 0, 0);
            updateCircleAngleAndSplitAndSelectImage();
        }
    }

    /**
     * Recomputes the enabled state, listener, icon and text colour for cut, delete and interval. A
     * disabled button gets a null listener as well as gray styling.
     */
    public void updateButtonStatus() {
        Map<String, Object> cutData = getCutData();
        boolean cutEnable = false;

        if (cutData != null) {
            VideoClipData currentItem = (VideoClipData) cutData.get("data");
            int currentItemLeftLength = (int) cutData.get("itemLeftWidth");
            int currentItemWidth = (int) cutData.get("itemWidth");
            // Cut needs an item not yet marked isCut and a cut line more than 5 dp from either end
            // of the scrolled content, so a split never produces a zero-length piece at the ends.
            cutEnable = !currentItem.isCut;

            if (cutEnable) {
                int cutX = leftRightWidth + sv_controle.getScrollX();
                int scrollLen = mAdapter.getScrollWidth();
                int five = DensityUtil.dip2px(mContext, 5f);
                if (cutX <= leftRightWidth + five || cutX >= scrollLen - leftRightWidth - five) {
                    cutEnable = false;
                }
            }

        }

        if (cutEnable) {
            ll_btn_cut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cut();
                }
            });

            iv_btn_cut.setImageResource(R.drawable.video_clip_icon_cut_white);
            tv_btn_cut.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            ll_btn_cut.setOnClickListener(null);

            iv_btn_cut.setImageResource(R.drawable.video_clip_icon_cut_gray);
            tv_btn_cut.setTextColor(Color.parseColor("#424242"));
        }

        // Delete needs a selected segment and is refused when only one segment is left.
        boolean delEnable = selectShow != null ? true : false;
        if (delEnable && mAdapter.getShowList() != null && mAdapter.getShowList().size() == 1) {
            delEnable = false;
        }
        if (delEnable) {
            ll_btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    del();
                }
            });

            iv_btn_del.setImageResource(R.drawable.video_clip_icon_del_white);
            tv_btn_del.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            ll_btn_del.setOnClickListener(null);

            iv_btn_del.setImageResource(R.drawable.video_clip_icon_del_gray);
            tv_btn_del.setTextColor(Color.parseColor("#424242"));
        }


        // the interval can only be changed while the video is still uncut
        boolean timeEnable = false;
        // True only when the single remaining segment spans exactly 0 to defaultTotalTime.
        if(mAdapter.getShowList().size()<=1&&mAdapter.getShowList().get(0).getStartTime()==0&&mAdapter.getShowList().get(mAdapter.getShowList().size()-1).getEndTime()==defaultTotalTime){
            timeEnable = true;
        }

        if (!timeEnable) {
            ll_btn_time.setOnClickListener(null);

            tv_btn_time.setTextColor(Color.parseColor("#424242"));
            // timeList holds Integer values, and comparing them with the int selecItemSec unboxes
            // them, so the values are compared. The matching index picks the icon from the
            // parallel resource array.
            for (int i = 0; i < timeList.length; i++) {
                if (timeList[i] == selecItemSec) {
                    iv_btn_time.setImageResource(timeImgGrayResList[i]);
                    break;
                }
            }
        } else {
            ll_btn_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl_select_time.setVisibility(View.VISIBLE);
                }
            });

            tv_btn_time.setTextColor(Color.parseColor("#FFFFFF"));
            for (int i = 0; i < timeList.length; i++) {
                if (timeList[i] == selecItemSec) {
                    iv_btn_time.setImageResource(timeImgWhiteResList[i]);
                    break;
                }
            }
        }
    }

    /**
     * Sizes the timeline container to the adapter's scroll width and sets the ruler's column count
     * to the content width divided by contentItemWidth, rounded up.
     */
    public void updateRLControleWidth() {
        int totalWidth = mAdapter.getScrollWidth();

        ViewGroup.LayoutParams params = rl_controle.getLayoutParams();
        params.width = totalWidth;
        rl_controle.setLayoutParams(params);

        int pointWidth = totalWidth - leftRightWidth - leftRightWidth;

        // Example: a content width of 300 with 120 px columns gives 2 with remainder 60, so 3
        // ruler columns.
        int pointCount = pointWidth / contentItemWidth;
        if ((pointWidth % contentItemWidth) > 0) {
            pointCount = pointCount + 1;
        }
        mTimeAdapter.setCount(pointCount);
        updateCircleAngleAndSplitAndSelectImage();

    }

    /**
     * Rebuilds the clickable segment overlay from scratch, one VideoClipItemView per kept segment
     * placed left to right from the left padding, then refreshes the buttons.
     */
    public void updateCircleAngleAndSplitAndSelectImage() {
        //移除所有控件
        rl_controle_content.removeAllViews();

        //设置rl_controle_content高度
        int totalWidth = mAdapter.getScrollWidth();
        int pointWidth = totalWidth - leftRightWidth - leftRightWidth;
        // -1 means leave unchanged; only the height is set, to one column width.
        setViewWidthAndHeight(rl_controle_content, -1, contentItemWidth, -1);


        //队列控制
        List<RecordShowModel> list = mAdapter.getShowList();
        if (list == null || list.size() == 0) {
            return;
        }

        //每个切割的内容动态添加角
        int startPositionX = leftRightWidth;
        for (RecordShowModel item : list) {
            VideoClipItemView itemView = new VideoClipItemView(mContext);
            int time = item.getEndTime() - item.getStartTime();
            // The width is proportional to the segment's share of totalTime. Example: 600 px of
            // content, totalTime 30 and a 12 s segment give 240 px; integer division can drop a
            // few pixels in total.
            int width = pointWidth * time / totalTime;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, contentItemWidth);
            layoutParams.setMargins(startPositionX, 0, 0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl_controle_content.addView(itemView, layoutParams);

            final int finalStartPositionX = startPositionX;
            final int finalWidth = width;
            final int finalTime = time;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a segment highlights it using the offset and width captured for this
                    // pass, then rebuilds the overlay, which also re-enables delete.
                    updateSelectImage(item, finalStartPositionX, finalWidth, finalTime);
                    updateCircleAngleAndSplitAndSelectImage();
                }
            });

            startPositionX = startPositionX + width;
        }

        updateButtonStatus();
    }

    /**
     * Stores the selection used by del and updateButtonStatus. A non-null selection pauses
     * playback and places the highlight over the segment with its length as a label; null hides
     * the highlight.
     */
    public void updateSelectImage(RecordShowModel selectShow, int margin, int width, int time) {
        this.selectShow = selectShow;
        if (selectShow != null) {
            videoPlayer.pause();
            setPlayBtnStatusIsPlay(false);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl_select.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.width = width;
            rl_select.setLayoutParams(layoutParams);

            // Label format: 75 s gives "1m15s", 60 s gives "1m" and 5 s gives "5s". A zero length
            // leaves the label empty.
            int m = time / 60;
            int s = time % 60;

            String timeStr = "";
            if (m > 0) {
                timeStr = timeStr + m + "m";
            }
            if (s > 0) {
                timeStr = timeStr + s + "s";
            }

            tv_select_time.setText(timeStr);

            rl_select.setVisibility(View.VISIBLE);

            // Tapping the highlight clears the selection and disables delete again.
            rl_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelectImage(null, 0, 0, 0);
                    updateButtonStatus();
                }
            });
        } else {
            rl_select.setVisibility(View.GONE);
            rl_select.setOnClickListener(null);
        }


    }

    /**
     * Treats -1 as "keep the current value" for width, height and left margin. MATCH_PARENT, which
     * is also -1, therefore cannot be applied through this method.
     */
    public void setViewWidthAndHeight(View view, int width, int height, int margin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (width != -1) {
            layoutParams.width = width;
        }
        if (height != -1) {
            layoutParams.height = height;
        }
        if (margin != -1) {
            layoutParams.leftMargin = margin;
        }
        view.setLayoutParams(layoutParams);
    }


    /**
     * Runs after scrolling has paused (see the debounce in onScrollChanged) and passes the last
     * recorded offset to the adapter.
     */
    Runnable scrollChangeRun = new Runnable() {
        @Override
        public void run() {
            mAdapter.updateImageShow(scrollX, true);
        }
    };

    /**
     * Splits totalSec into consecutive items of itemSec and resets totalTime to the full length.
     * Example: 25 s at 10 s gives [0,10], [10,20] and [20,25].
     */
    public void setListByTime(int itemSec, int totalSec) {
        this.totalTime = totalSec;
        List<VideoClipData> list = new ArrayList<>();
        int start = 0;
        while (true) {
            if (start >= totalSec) {
                break;
            }
            int left = totalSec - start;

            int time = itemSec;
            int end = start + itemSec;

            // A short last item ends at totalSec, and start advances only by its real length, so
            // the loop ends exactly there.
            if (left < itemSec) {
                time = left;
                end = totalSec;
            }

            VideoClipData item = new VideoClipData();
            item.width = contentItemWidth;
            item.startTime = start;
            item.endTime = end;
            // time stays itemSec even for the short last item, and getCutTime scales offsets with
            // it.
            item.time = itemSec;
            // The short last item is drawn partly hidden: 5 of 10 s at 120 px gives
            // hiddenSplitPosition 60. isCut is set so the cut button stays disabled over it.
            if (left < itemSec) {
                item.hiddenSplitPosition = (contentItemWidth * left) / itemSec;
                item.hiddenType = 3;
                item.isCut = true;
            }
            list.add(item);
            start = start + time;
        }
        mAdapter.setList(list, true);
    }

    /**
     * Asks before leaving once the timeline has content; otherwise it finishes immediately. The
     * confirm button only dismisses, and the cancel button dismisses and finishes.
     */
    public void toBack() {
        if (mAdapter.getList().size() > 0 && mAdapter.getShowList().size() > 0) {
            SweetAlertDialog alertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
            alertDialog.setCancelable(false);
            alertDialog.setContentText("您确定要放弃本次剪辑吗？");
            alertDialog.setConfirmText("继续编辑");
            alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            alertDialog.setCancelText("放弃编辑");
            alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    finish();
                }
            });
            alertDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        toBack();
    }

    /**
     * Caches the row views of the interval panel in the row's tag. root holds the child with id
     * root, not the inflated row passed in.
     */
    public class ViewHolder {
        public View root;
        public ImageView iv_state;
        public TextView tv_name;

        public ViewHolder(View root) {

            this.root = root.findViewById(R.id.root);
            iv_state = (ImageView) root.findViewById(R.id.iv_state);
            tv_name = (TextView) root.findViewById(R.id.tv_name);
        }
    }

    /**
     * Lists the four intervals. currentSelectTime is a pending choice that only reaches
     * selecItemSec when OK is pressed.
     */
    public class SelectTimeAdapter extends BaseAdapter {
        private int currentSelectTime = 0;

        public int getCurrentSelectTime() {
            return currentSelectTime;
        }

        public void setCurrentSelectTime(int currentSelectTime) {
            this.currentSelectTime = currentSelectTime;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return timeList.length;
        }

        @Override
        public Object getItem(int position) {
            return timeList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_video_clip_panel_time, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tv_name.setText(timeStrList[position]);
            // currentSelectTime is an int and timeList holds Integer, so this compares values
            // after unboxing.
            boolean select = (currentSelectTime == timeList[position]);
            if (select) {
                holder.iv_state.setImageResource(R.drawable.video_clip_time_select_on);
                // The selected row has no listener, so tapping it again does nothing. Other rows
                // switch the pending choice and redraw.
                holder.root.setOnClickListener(null);
            } else {
                holder.iv_state.setImageResource(R.drawable.video_clip_time_select_off);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentSelectTime = timeList[position];
                        notifyDataSetChanged();
                    }

                });
            }
            return convertView;
        }


    }


    //选择时间
    SelectTimeAdapter selectTimeAdapter;
    VideoClipAdapter mAdapter;
    VideoClipTimeAdapter mTimeAdapter;
    RecordShowModel selectShow;
    private RecordShowModel nextPlayShow;
    /**
     * The interval values in seconds. timeStrList, timeImgGrayResList and timeImgWhiteResList are
     * index-aligned with this array.
     */
    Integer[] timeList = new Integer[]{10, 30, 60, 2 * 60};
    String[] timeStrList = new String[]{"10s", "30s", "1m", "2m"};
    Integer[] timeImgGrayResList = new Integer[]{R.drawable.video_clip_icon_time_10s_gray, R.drawable.video_clip_icon_time_30s_gray, R.drawable.video_clip_icon_time_1m_gray, R.drawable.video_clip_icon_time_2m_gray};
    Integer[] timeImgWhiteResList = new Integer[]{R.drawable.video_clip_icon_time_10s_white, R.drawable.video_clip_icon_time_30s_white, R.drawable.video_clip_icon_time_1m_white, R.drawable.video_clip_icon_time_2m_white};
    /**
     * Current thumbnail interval in seconds. It defaults to 10 until the first onPrepared picks
     * one from timeList.
     */
    private int selecItemSec = 10;
    /**
     * Last horizontal offset from the scroll listener, read by the debounced image update.
     */
    private int scrollX;
    /**
     * Seconds still kept. It is reset to the full length by setListByTime, reduced by del, and
     * used as the denominator for segment widths.
     */
    private int totalTime;
    /**
     * Padding on each side of the timeline, so that the first and last content pixel can reach the
     * centre cut line.
     */
    private int leftRightWidth = 0;
    private int contentItemWidth = 0;
    private int screenWidth = 0;

    /**
     * Video length rounded to whole seconds. Used to decide whether anything was trimmed and
     * whether the interval may change.
     */
    private int defaultTotalTime = 0;
    /**
     * True during a drag on the timeline; onProgress skips auto-scrolling while it is set.
     */
    private boolean isTouchControle = false;
    /**
     * Cleared by the first onPrepared, so the timeline is sized only once per activity.
     */
    private boolean firstPrepared = true;

    /**
     * GSYVideoManager is called statically, pausing the library's shared playback when the screen
     * leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    /**
     * Releases all of the library's players when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
    }
}
