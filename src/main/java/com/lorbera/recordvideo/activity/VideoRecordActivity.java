/*
 * Records a short clip with the camera and hands it back to the caller through setResult.
 * Permission grant and surface creation each call openCamera, and the preview starts only after
 * both have happened. The record button toggles between startRecord and stopRecord depending on
 * whether mRecorder is null. A kept clip that is long enough goes to returnVideo, which saves a
 * cover frame and finishes with RESULT_OK. mCamera, mRecorder and mVideoPath are shared state, and
 * surfaceDestroyed and onDestroy discard any unfinished recording before releasing the camera.
 */
package com.lorbera.recordvideo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.FileUtils;
import com.lorbera.framework.utils.RecorderUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.recordvideo.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * 拍摄小视频（后置摄像头）。返回 videoPath、videoSize（字节）、imagePath（首帧 JPEG）、width、height
 */
public class VideoRecordActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /** 默认最长录制秒数 */
    private static final long DEFAULT_MAX_SECOND = 10;

    private TextView tv_video_time;
    private TextView tv_video_record;
    private SurfaceHolder mHolder;

    /**
     * Non-null from a successful openCamera until releaseCamera; startRecord does nothing while it
     * is null.
     */
    private Camera mCamera;
    /**
     * Non-null only while a recording is running, which is how onClick decides whether to start or
     * stop.
     */
    private MediaRecorder mRecorder;
    /**
     * Output file of the current clip, set in startRecord and cleared by deleteVideo.
     */
    private String mVideoPath;
    /**
     * Limit in seconds; it drives the recorder's max duration and both time labels.
     */
    private long mMaxSecond = DEFAULT_MAX_SECOND;
    /**
     * elapsedRealtime when recording started, used by the timer and by the one-second minimum in
     * stopRecord.
     */
    private long mStartTime;
    /**
     * Permission and surface can arrive in either order, so openCamera checks both flags.
     */
    private boolean mPermissionGranted;
    private boolean mSurfaceReady;

    /**
     * Uses the default 10-second limit; the result arrives in the caller's onActivityResult under
     * requestCode.
     */
    public static void startActivity(Activity activity, int requestCode) {
        startActivity(activity, DEFAULT_MAX_SECOND, requestCode);
    }

    /**
     * @param maxSecond 最长录制秒数
     */
    public static void startActivity(Activity activity, long maxSecond, int requestCode) {
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        intent.putExtra("maxSecond", maxSecond);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_video_record;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        mMaxSecond = extras.getLong("maxSecond", DEFAULT_MAX_SECOND);
        // A zero or negative limit falls back to the default, so passing 0 still gives 10 seconds.
        if (mMaxSecond <= 0) {
            mMaxSecond = DEFAULT_MAX_SECOND;
        }
    }

    @Override
    protected void initViewsAndEvents() {
        tv_video_time = $(R.id.tv_video_time);
        // Before recording, the label shows only the limit; mTimeRunnable overwrites it once
        // recording starts.
        tv_video_time.setText(String.format(Locale.US, "最长%d秒", mMaxSecond));
        tv_video_record = $(R.id.tv_video_record, this);
        $(R.id.tv_video_cancel, this);
        SurfaceView surfaceView = $(R.id.sv_video_record);
        mHolder = surfaceView.getHolder();
        // The callbacks let openCamera run once the surface exists and stop recording when the
        // surface goes away.
        mHolder.addCallback(this);

        // If the request reports a denied permission, a toast is shown and the screen closes.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                mPermissionGranted = true;
                // Does nothing if the surface is not ready yet; surfaceCreated opens the camera
                // later in that case.
                openCamera();
            }

            @Override
            public void onDenied(String permission) {
                ToastUtils.s(mContext, "请允许相机和录音权限后再试");
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_video_record) {
            // A null recorder means idle, so one button both starts and stops recording.
            if (mRecorder == null) {
                startRecord();
            } else {
                stopRecord(true);
            }
        } else if (v.getId() == R.id.tv_video_cancel) {
            finish();
        }
    }

    private void openCamera() {
        // Whichever of the two callbacks comes second opens the camera, and a camera that is
        // already open is never opened again.
        if (!mPermissionGranted || !mSurfaceReady || mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Turns the preview 90 degrees for portrait; startRecord gives the file the same
            // rotation through setOrientationHint.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous video focus is requested only when the camera lists it as supported.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                mCamera.setParameters(parameters);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            TLog.e(TAG_LOG, "open camera: " + e);
            // Any failure releases what was opened and closes the screen, since there is nothing
            // to record with.
            releaseCamera();
            ToastUtils.s(mContext, "无法打开相机");
            finish();
        }
    }

    private void startRecord() {
        if (mCamera == null) {
            return;
        }
        // A timestamped name gives each attempt its own file in the temp cache directory.
        mVideoPath = BaseAppConstants.getTempCachePath() + "VID_" + System.currentTimeMillis() + ".mp4";
        try {
            // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
            // it back afterwards.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            // Both sources must be set before setProfile, which fills in the output format and
            // encoders.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses the 480p profile when the device has one, otherwise the low-quality profile.
            mRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW));
            mRecorder.setOrientationHint(90);
            // Seconds to milliseconds, so 10 becomes 10000; reaching this fires the info listener
            // below.
            mRecorder.setMaxDuration((int) (mMaxSecond * 1000));
            mRecorder.setOutputFile(mVideoPath);
            mRecorder.setPreviewDisplay(mHolder.getSurface());
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // Hitting the limit counts as a normal stop, so the clip is kept and
                        // returned.
                        stopRecord(true);
                    }
                }
            });
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            TLog.e(TAG_LOG, "start record: " + e);
            // On failure the recorder is released, the camera relocked and the unused path
            // deleted, which leaves the screen idle for another try.
            releaseRecorder();
            deleteVideo();
            ToastUtils.s(mContext, "录制失败");
            return;
        }
        // The timer starts only after start() succeeds, so a failed start leaves no timer running.
        mStartTime = SystemClock.elapsedRealtime();
        tv_video_record.setText("停止");
        mHandler.post(mTimeRunnable);
    }

    /**
     * @param keep true：保存并返回结果；false：丢弃（界面不可见时）
     */
    private void stopRecord(boolean keep) {
        // The early return lets surfaceDestroyed and onDestroy call this when nothing is
        // recording.
        if (mRecorder == null) {
            return;
        }
        // The timer stops first so the label is not updated after the recorder is gone.
        mHandler.removeCallbacks(mTimeRunnable);
        boolean ok = RecorderUtil.stopAndRelease(mRecorder);
        // Because mRecorder is cleared first, releaseRecorder below does not release it a second
        // time and only relocks the camera.
        mRecorder = null;
        releaseRecorder();
        tv_video_record.setText("录制");
        if (!keep) {
            deleteVideo();
        } else if (!ok || SystemClock.elapsedRealtime() - mStartTime < 1000) {
            deleteVideo();
            ToastUtils.s(mContext, "录制时间太短");
        } else {
            returnVideo();
        }
    }

    /**
     * 取首帧存为 JPEG 作封面，返回视频信息
     */
    private void returnVideo() {
        File video = new File(mVideoPath);
        String imagePath = BaseAppConstants.getTempCachePath() + "IMG_" + System.currentTimeMillis() + ".jpg";
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            Bitmap frame;
            try {
                mmr.setDataSource(mVideoPath);
                // Takes a representative frame of the clip to use as the cover.
                frame = mmr.getFrameAtTime();
            } finally {
                // The retriever is released even if reading the file throws.
                mmr.release();
            }
            FileOutputStream fos = new FileOutputStream(imagePath);
            try {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                fos.close();
            }

            Intent intent = new Intent();
            intent.putExtra("videoPath", mVideoPath);
            // videoSize is the file length in bytes; width and height come from the decoded frame.
            intent.putExtra("videoSize", video.length());
            intent.putExtra("imagePath", imagePath);
            intent.putExtra("width", frame.getWidth());
            intent.putExtra("height", frame.getHeight());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            TLog.e(TAG_LOG, "thumbnail: " + e);
            deleteVideo();
            ToastUtils.s(mContext, "视频处理失败，请重新录制");
        }
    }

    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Whole seconds elapsed; the runnable posts itself every second until stopRecord
            // removes it, so 7.4 s against a 10 s limit shows 00:07 / 00:10.
            long second = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
            tv_video_time.setText(String.format(Locale.US, "%02d:%02d / %02d:%02d", second / 60, second % 60, mMaxSecond / 60, mMaxSecond % 60));
            mHandler.postDelayed(this, 1000);
        }
    };

    private void releaseRecorder() {
        // Releases the recorder if one is still held, then relocks the camera for preview use,
        // ignoring a failed lock.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Clearing mCamera after release lets openCamera open a new camera when the surface
            // comes back.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void deleteVideo() {
        // Clears the path after deleting the file.
        FileUtils.delete(mVideoPath);
        mVideoPath = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Recording and preview both need the surface, so an unfinished clip is discarded and the
        // camera freed; the false flag stops openCamera until surfaceCreated runs again.
        mSurfaceReady = false;
        stopRecord(false);
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to PermissionsManager, which the request made in
        // initViewsAndEvents depends on for its answer.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Discards any unfinished clip before freeing the camera; both calls do nothing if
        // everything is already released.
        stopRecord(false);
        releaseCamera();
        super.onDestroy();
    }
}
