/*
 * Plays one camera's video for a LookmeVideoModel passed in the intent, counts the seconds
 * watched, and handles rotation, leaving the page and uploading a snapshot. A subclass builds
 * mPlayer in initPlayerView, and this class offers preparedListener, completedListener and
 * errorListener as protected fields for that player. onPrepared starts a one-second timer that
 * raises timePlayed. onResume and onStop restart and stop that timer. Leaving through toBackPage
 * saves a LookmeVideoPlayedModel, returns it as the result and starts a snapshot chain. That chain
 * runs from a background thread to mHandler, then to OSS, then to the server.
 * isSaveVideoPlayedInfoWhenOnStop stops onStop from saving a second time after an explicit exit.
 */
package com.hs.jiaobei.ui.activity.lookme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiLookme;
import com.hs.jiaobei.model.LookmeVideoModel;
import com.hs.jiaobei.model.LookmeVideoPlayedModel;
import com.hs.jiaobei.utils.LookmeHelper;
import com.jarvislau.destureviewbinder.GestureHelper;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.api.ApiOther;
import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.CompressImageUtil;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.FileUtils;
import com.lorbera.framework.utils.NetworkUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.UserModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * Base screen for one live camera. getaClass picks the concrete subclass by SDK level, and the
 * static startActivityForResult helpers start it with request code 101.
 */
public abstract class BaseLookmeDetailActivity extends BaseActivity {

    /**
     * Created by the subclass. resume, prepareAndPlay, stop, pause and destroy_2 each skip the
     * call when it is still null.
     */
    protected AliVcMediaPlayer mPlayer;
    private LookmeVideoModel mLookmeModel;
    private TextView tv_lookme_classroom_name, tv_lookme_classroom_name_full_screen;
    private TextView tv_lookme_classroom_camara;
    private TextView tv_wifi_hint;
    private TextView tv_topast_lookme;
    private LinearLayout ll_progress;
    private ClazzModel currentClazz;
    /**
     * Becomes true only in onPrepared, so an onResume that comes before preparation neither plays
     * nor starts counting.
     */
    private boolean isStartPlay = false;
    /**
     * Set on completion or error so that toBackPage leaves at once instead of first rotating back
     * to portrait.
     */
    private boolean isPlayerEnded = false;

    /**
     * Time in ms of the last close-all event that intervalLessThanOnSecond let through.
     */
    long tempInterval = 0;
    String isNotWifiRemind = "当前为非WIFI环境，是否使用流量观看视频";

    public static final String LOOKME_MODEL = "lookme_model";
    public static final String TIME_PLAYED = "time_played";
    public static final String VIDEO_ID = "video_id";
    /**
     * The message code that mHandler handles as case 100, used to hand orientation back to the
     * sensor.
     */
    public static final int SCREEN_ORIENTATION_FOLLOW_SENSOR = 100;

    /**
     * 图片滑动区
     */
    protected View targetView;
    private GestureHelper mGestureHelper;
    /**
     * 竖屏的视频高度
     */
    int playerHeightPortrait;
    /**
     * 屏幕高度
     */
    int displayHeight;
    /**
     * 屏幕宽度
     */
    int displayWidth;

    //Timer
    private Handler handler = new Handler();
    /**
     * Period in ms between timerRun ticks, so each tick adds one second to timePlayed.
     */
    int timerDelayed = 1000;
    /**
     * Whole seconds watched in this session. It is kept across recreation through
     * onSaveInstanceState and onRestoreInstanceState.
     */
    int timePlayed = 0;

    private FrameLayout mSurfaceContainer;

    /**
     * A new random UUID each time initViewsAndEvents runs, so every played-time record from one
     * viewing session carries the same key.
     */
    private String videoKey;
    private String realUserId;
    private String schoolId;
    //界面将销毁时，需要将界面的数据保存
    boolean isSaveVideoPlayedInfoWhenOnStop = true;

    /**
     * Main-thread handler. Code 100 returns rotation to the sensor after a forced turn. Code 0
     * carries the compressed snapshot path from the worker thread, so the OSS upload starts from
     * here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case 0:
                    String filePath = (String) msg.obj;
                    uploadImageToOss(filePath);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Reads from getIntent() rather than the extras argument. A missing model is handled at
        // the start of initViewsAndEvents.
        mLookmeModel = (LookmeVideoModel) getIntent().getSerializableExtra(LOOKME_MODEL);
    }

    @Override
    protected void initViewsAndEvents() {
        // Without a model or a user, the code reports the case, calls tokenOut and returns before
        // any view or the player is set up.
        if (mLookmeModel == null) {
            CrashReportUtil.postCatchedException("lookmeModel == null");
            FrameworkLibManager.getLibListener().tokenOut(mContext, null);
            return;
        }
        displayHeight = DensityUtil.getDisplayHeight(mContext);
        displayWidth = DensityUtil.getDisplayWidth(mContext);
        // 16:9 player height in portrait. For example, a width of 1080 gives 1080 * 0.5625 =
        // 607.5, which is truncated to 607.
        playerHeightPortrait = (int) (displayWidth * 0.5625d);
        UserModel userModel = UserPreferences.getUserInfo();
        if (userModel == null) {
            CrashReportUtil.postCatchedException("userInfo is null");
            FrameworkLibManager.getLibListener().tokenOut(mContext, null);
            return;
        }
        // Takes the first school id, so the user's school list must not be empty here.
        schoolId = UserPreferences.getUserInfo().getSchoolIds().get(0);
        realUserId = UserPreferences.getUserInfo().getRealUserId();
        videoKey = UUID.randomUUID().toString();
        TLog.i(TAG_LOG, "initViewsAndEvents -- videoKey: " + videoKey);

        //region init view
        ll_progress = (LinearLayout) $(R.id.ll_progress);
        tv_wifi_hint = (TextView) $(R.id.tv_wifi_hint);
        targetView = findViewById(R.id.surfaceView);
        mSurfaceContainer = (FrameLayout) findViewById(R.id.surfaceViewContainer);
        //设置视频高度
        setSurfaceContainerLayoutParam(displayWidth, playerHeightPortrait);

        tv_lookme_classroom_name = (TextView) $(R.id.tv_lookme_classroom_name);
        tv_lookme_classroom_camara = (TextView) $(R.id.tv_lookme_classroom_camara);
        tv_lookme_classroom_name_full_screen = (TextView) $(R.id.tv_lookme_classroom_name_full_screen);
        // Only an exactly empty class name falls back to the camera name. The full-screen title
        // always joins class name and camera name with a space.
        tv_lookme_classroom_name.setText("".equals(mLookmeModel.getClassName()) ? mLookmeModel.getName() : mLookmeModel.getClassName());
        tv_lookme_classroom_camara.setText(mLookmeModel.getName());
        tv_lookme_classroom_name_full_screen.setText(mLookmeModel.getClassName() + " " + mLookmeModel.getName());

        tv_topast_lookme = (TextView) $(R.id.tv_topast_lookme);
        // A lookingBack value of 0 hides the link to past recordings. Any other value shows it.
        if (userModel.getLookingBack() == 0) {
            tv_topast_lookme.setVisibility(View.GONE);
        } else {
            tv_topast_lookme.setVisibility(View.VISIBLE);
        }

        // The subclass hook runs after targetView and mSurfaceContainer are found and sized, so
        // the player can attach to them.
        initPlayerView();
        initEvent();

        //endregion

        //是否是手机网络
        handleWifiHint();
    }

    /**
     * Changes the existing layout params in place and sets them again so the container is laid out
     * anew at the new size.
     */
    private void setSurfaceContainerLayoutParam(int width, int height) {
        ViewGroup.LayoutParams layoutParams = mSurfaceContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mSurfaceContainer.setLayoutParams(layoutParams);
    }

    private void initEvent() {
        $(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBackPage(null);
            }
        });
        //视频放大缩小
        findViewById(R.id.iv_lookme_full_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这句代码的执行，会使界面发生旋转，进而触发onConfigurationChanged回调函数。
                changeScreenOrientation();
            }
        });
        // Opens the past-recordings screen for the same camera model.
        tv_topast_lookme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PastLookmeActivity.class);
                intent.putExtra(LOOKME_MODEL, mLookmeModel);
                startActivity(intent);
            }
        });

        // Binds gestures on targetView inside the container. The orientation handlers call
        // resetScale so any zoom is cleared when the size changes.
        mGestureHelper = new GestureHelper(this, mSurfaceContainer, targetView);
        mGestureHelper.initGestureViewBinder();
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Event code -1 closes the page. Repeats within one second are dropped. Watched time is
        // saved and uploaded, but no snapshot is taken and no result is set. The flag is cleared
        // so onStop does not save again.
        if (eventCenter.getEventCode() == -1) {
            if (intervalLessThanOnSecond()) {
                return;
            }
            TLog.i("test_lookme", "eventcode_close_all_activity");
            if (timePlayed > 0) {
                //保存正在进行的数据
                LookmeVideoPlayedModel lookmeVideoPlayedModel = new LookmeVideoPlayedModel(mLookmeModel.getId(), timePlayed, videoKey, schoolId, realUserId);
                AppPreferences.setLiveTimeData(lookmeVideoPlayedModel);
                //将当前时间片提交给服务器
                LookmeHelper.uploadVideoWatchTimeToServer(lookmeVideoPlayedModel);
            }
            isSaveVideoPlayedInfoWhenOnStop = false;
            finish();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-armed on each resume, so a later stop that is not an explicit exit still saves the
        // watched time.
        isSaveVideoPlayedInfoWhenOnStop = true;
        TLog.i(TAG_LOG, "onResume -- isStartPlay : " + isStartPlay);
        if (isStartPlay) {
            resume();
            startTimer();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        TLog.i(TAG_LOG, "onRestoreInstanceState --- ");
        if (savedInstanceState != null) {
            // The counter carries on from the saved value after the activity is recreated, instead
            // of starting again at zero.
            timePlayed = savedInstanceState.getInt(TIME_PLAYED, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TLog.i(TAG_LOG, "onSaveInstanceState --- ");
        outState.putInt(TIME_PLAYED, timePlayed);
    }

    protected abstract void initPlayerView();

    /**
     * 非WIFI时显示提示，5秒后隐藏
     */
    private void handleWifiHint() {
        // When not on Wi-Fi the hint shows for 5 seconds, then a delayed runnable on mHandler
        // hides it.
        if (!NetworkUtil.isWifiConnected(this)) {
            tv_wifi_hint.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //防空指针
                    if (tv_wifi_hint != null) {
                        tv_wifi_hint.setVisibility(View.GONE);
                    }
                }
            }, 1000 * 5);
        } else {
            tv_wifi_hint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TLog.i(TAG_LOG, "onConfigurationChanged ...==================================== ");
        // Any orientation other than landscape takes the portrait layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            TLog.i(TAG_LOG, "landscape...");
            changeLayoutToLandscape();
        } else {
            TLog.i(TAG_LOG, "portrait...");
            changeLayoutToPortrait();
        }
    }

    /**
     * 改变屏幕方向
     */
    public void changeScreenOrientation() {
        // Forces the orientation opposite to the current one. The delayed code-100 message then
        // returns control to the sensor.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        //防止互相取消
        mHandler.removeMessages(SCREEN_ORIENTATION_FOLLOW_SENSOR);
        //如果用户强制转换，3秒后再跟随感应
        mHandler.sendEmptyMessageDelayed(SCREEN_ORIENTATION_FOLLOW_SENSOR, 3 * 1000);
    }

    private void changeLayoutToPortrait() {
        tv_lookme_classroom_name_full_screen.setVisibility(View.GONE);
        setSurfaceContainerLayoutParam(displayWidth, playerHeightPortrait);

        //防空指针
        if (mGestureHelper != null) {
            mGestureHelper.resetScale();
        }
    }

    private void changeLayoutToLandscape() {
        tv_lookme_classroom_name_full_screen.setVisibility(View.VISIBLE);
        // Swaps the dimensions measured in initViewsAndEvents. For example, 1080x1920 measured in
        // portrait gives a 1920x1080 container.
        setSurfaceContainerLayoutParam(displayHeight, displayWidth);

        //防空指针
        if (mGestureHelper != null) {
            mGestureHelper.resetScale();
        }
        // The non-Wi-Fi hint is hidden at once in landscape, without waiting for its 5-second
        // timeout.
        if (tv_wifi_hint.getVisibility() == View.VISIBLE) {
            tv_wifi_hint.setVisibility(View.GONE);
        }
    }


    private void startTimer() {
        // Clearing any pending tick first keeps a single timerRun chain. Without it, onPrepared
        // followed by onResume would count two seconds per second.
        handler.removeCallbacks(timerRun);
        handler.postDelayed(timerRun, timerDelayed);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerRun);
    }

    private void resume() {
        // Calls play only when the player is not already playing, for example after
        // savePlayerState paused it in onStop.
        if (mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.play();
        }
    }

    protected void prepareAndPlay() {
        if (mPlayer != null) {
            // The progress view stays visible until onPrepared or onError hides it.
            mPlayer.prepareAndPlay(mLookmeModel.getPlayUrl());
            ll_progress.setVisibility(View.VISIBLE);
        }
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    private void destroy_2() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.destroy();
        }
    }

    /**
     * Pauses only a playing player. onResume later calls resume, which plays it again.
     */
    private void savePlayerState() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                pause();
            }
        }
    }

    private void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    protected MediaPlayer.MediaPlayerPreparedListener preparedListener = new MediaPlayer.MediaPlayerPreparedListener() {
        @Override
        public void onPrepared() {
            TLog.i(TAG_LOG, "onPrepared ... ");
            // Marks playback as started so onResume may resume it, and starts the seconds counter.
            isStartPlay = true;
            startTimer();
            ll_progress.setVisibility(View.GONE);
        }
    };


    protected MediaPlayer.MediaPlayerCompletedListener completedListener = new MediaPlayer.MediaPlayerCompletedListener() {
        @Override
        public void onCompleted() {
            TLog.i(TAG_LOG, "onCompleted ... ");
            // A normal end of the stream is still reported, with the camera id, before the page
            // closes.
            CrashReportUtil.postCatchedException("MediaPlayerCompletedListener,onCompleted,camaraId:" + ((mLookmeModel == null) ? "" : mLookmeModel.getId()));
            isPlayerEnded = true;
            toBackPage(null);
        }
    };

    protected MediaPlayer.MediaPlayerErrorListener errorListener = new MediaPlayer.MediaPlayerErrorListener() {
        @Override
        public void onError(int code, String message) {
            // Shows the player's message, hides the progress view, then leaves with that message
            // so the caller gets it in the result extras.
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            ll_progress.setVisibility(View.GONE);
            TLog.i(TAG_LOG, "onError -- code : " + code + ",message:" + message);
            CrashReportUtil.postCatchedException("MediaPlayerErrorListener,errorListener -- code:" + code + ",message:" + message + ",camaraId:" + ((mLookmeModel == null) ? "" : mLookmeModel.getId()));
            isPlayerEnded = true;
            toBackPage(message);
        }
    };

    /**
     * Each run adds one and posts itself again after timerDelayed. For example, 90 runs give
     * timePlayed = 90, until stopTimer removes the pending post.
     */
    public Runnable timerRun = new Runnable() {
        @Override
        public void run() {
            timePlayed += 1;
            TLog.i(TAG_LOG, "timePlayed --- " + timePlayed);
            handler.postDelayed(timerRun, timerDelayed);
        }
    };

    public void toBackPage(String message) {
        TLog.i("test_lookme", "detail -- toBackPage .. ");
        // In landscape the first back only rotates to portrait and stays here. A later back in
        // portrait actually leaves. Once the player has completed or failed, the page leaves at
        // once, in either orientation.
        if (!isPlayerEnded && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeScreenOrientation();
            return;
        }

        // Only a session with at least one counted second is saved, snapshotted and returned as
        // RESULT_OK with the model and any non-empty message. At zero the page finishes without
        // setting a result.
        if (timePlayed > 0) {
            //本次数据视频观看时间
            LookmeVideoPlayedModel lookmeVideoPlayedModel = new LookmeVideoPlayedModel(mLookmeModel.getId(), timePlayed, videoKey, schoolId, realUserId);
            AppPreferences.setLiveTimeData(lookmeVideoPlayedModel);
            //数据截图上传
            sendSnapShot();
            Intent intent = new Intent();
            intent.putExtra("lookmeVideoPlayedModel", lookmeVideoPlayedModel);
            if (!TextUtils.isEmpty(message)) {
                intent.putExtra("message", message);
            }
            setResult(RESULT_OK, intent);
        }
        // Cleared so that the onStop which follows finish does not save the same record again.
        isSaveVideoPlayedInfoWhenOnStop = false;
        finish();
    }


    /**
     * 当前视频截取
     */
    private void sendSnapShot() {
        // The bitmap is taken on the calling thread. Saving and compressing run on a new thread. A
        // null snapshot or a failed compression ends the chain with nothing uploaded.
        final Bitmap bitmap = mPlayer.snapShot();
        if (bitmap == null) {
            return;
        }
        //将图片保存到本地，随后将路径给handler
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = BaseAppConstants.getTempCachePath();
                // The file name uses the hash code of the current millisecond string.
                String fileName = "video_snap_shot_" + String.valueOf(System.currentTimeMillis()).hashCode();
                String filePath = FileUtils.saveBitmap(path, fileName, bitmap);
                File compressImageFile = CompressImageUtil.compressImage(mContext, new File(filePath));
                if (compressImageFile != null) {
                    String localCompressPath = compressImageFile.getAbsolutePath();
                    // Message code 0 hands the compressed path back to mHandler on the main
                    // thread.
                    Message message = Message.obtain(mHandler, 0);
                    message.obj = localCompressPath;
                    message.sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 上传视频截图到阿里OSS
     *
     * @param filePath 本地零时存放文件路径
     */
    private void uploadImageToOss(final String filePath) {
        TLog.i(TAG_LOG, "uploadImageToOss ... " + filePath);
        // Two steps: fetch OSS authorization, then upload the file. A failure in either step ends
        // the chain with no action.
        ApiOther.getAliyunOSSAuthorization(new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
            @Override
            public void onSuccess(AliyunOssAuthModel authModel) {
                File file = new File(filePath);
                ApiOther.uploadFile(authModel, file, new ApiBase.ResponseMoldel<String>() {
                    @Override
                    public void onSuccess(final String url) {
                        uploadImageUrlToServer(url);
                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });

    }

    private void uploadImageUrlToServer(final String url) {
        TLog.i(TAG_LOG, "uploadImageUrlToServer ... url:" + url);
        // Stores the uploaded cover URL for this camera. On success the model is updated and
        // posted on EventBus with code 1001 along with the changed model.
        ApiLookme.updateliveCover(mLookmeModel.getId(), url, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                TLog.i(TAG_LOG, "uploadImageUrlToServer -- onSuccess");
                mLookmeModel.setLiveCover(url);
                EventBus.getDefault().post(new EventCenter<LookmeVideoModel>(1001, mLookmeModel));
            }

            @Override
            public void onFailure(int code, String message) {
                TLog.i(TAG_LOG, "uploadImageUrlToServer -- onFailure");
            }
        });
    }


    private DecimalFormat df = new DecimalFormat("#.##");

    /**
     * Returns true when under 1000 ms have passed since the last accepted call, and moves
     * tempInterval only when it accepts. For example, after an accept at 5000, a call at 5600 is
     * rejected and a call at 6200 is accepted, setting tempInterval to 6200.
     */
    private boolean intervalLessThanOnSecond() {
        long current = System.currentTimeMillis();
        if ((current - tempInterval) < 1000) {
            return true;
        } else {
            tempInterval = current;
            return false;
        }
    }

    public static void startActivityForResult(Activity activity, LookmeVideoModel lookmeVideoModel) {
        Intent intent = new Intent(activity, getaClass());
        intent.putExtra(LOOKME_MODEL, lookmeVideoModel);
        activity.startActivityForResult(intent, 101);
    }

    public static void startActivityForResult(Fragment fragment, LookmeVideoModel lookmeVideoModel) {
        Intent intent = new Intent(fragment.getContext(), getaClass());
        intent.putExtra(LOOKME_MODEL, lookmeVideoModel);
        fragment.startActivityForResult(intent, 101);
    }

    private static Class getaClass() {
        // SDK 24 and above use the GeaterN subclass. Lower levels use the LessN one.
        if (Build.VERSION.SDK_INT >= 24) {
            return LookmeDetailGeaterNActivity.class;
        } else {
            return LookmeDetailLessNActivity.class;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through toBackPage, so in landscape the first press only rotates.
        toBackPage(null);
    }


    @Override
    protected void onStop() {
        super.onStop();
        TLog.i("test_lookme", "detail -- onStop .. ");
        // Pauses playback and the counter. The time is saved unless an explicit exit already saved
        // it.
        savePlayerState();
        stopTimer();
        if (isSaveVideoPlayedInfoWhenOnStop && timePlayed > 0) {
            AppPreferences.setLiveTimeData(new LookmeVideoPlayedModel(mLookmeModel.getId(), timePlayed, videoKey, schoolId, realUserId));
        }
    }

    @Override
    protected void onDestroy() {
        // Also drops a pending code-100 message so it cannot change orientation after the page is
        // destroyed.
        stop();
        destroy_2();
        if (mHandler != null) mHandler.removeMessages(SCREEN_ORIENTATION_FOLLOW_SENSOR);
        super.onDestroy();
    }

}
