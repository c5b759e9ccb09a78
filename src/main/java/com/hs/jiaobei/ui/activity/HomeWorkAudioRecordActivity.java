/*
 * Records a voice clip from the microphone into an AAC file, then uploads it. The uploaded URL,
 * the whole-second duration and the local path go back to the caller through setResult. One button
 * toggles recording: the first tap asks for the microphone permission and starts, and the next tap
 * stops. The upload button appears only after a stop that produced at least one second. A handler
 * runnable refreshes the elapsed-time label every second while recording, and the current file is
 * deleted when recording starts again, when a stop is too short, or when the screen is left
 * mid-recording.
 */
package com.hs.jiaobei.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.FileUploadUtil;
import com.lorbera.framework.utils.FileUtils;
import com.lorbera.framework.utils.RecorderUtil;
import com.lorbera.framework.utils.TLog;

import java.util.Locale;

/**
 * 录音：录好后上传，返回 "url"（文件地址）、"second"（时长，秒）和 "filePath"（本地录音文件）
 */
public class HomeWorkAudioRecordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_record_time;
    private TextView tv_record;
    private TextView tv_upload;

    /**
     * Non-null only while recording; onClick uses it to choose between start and stop.
     */
    private MediaRecorder mRecorder;
    private String mFilePath;
    /**
     * Taken from elapsedRealtime, so the duration is not affected by wall-clock changes.
     */
    private long mStartTime;
    /**
     * Whole seconds of the last finished take, sent back as "second".
     */
    private int mSecond;

    public static void startActivity(Activity activity, int requestCode) {
        // The result arrives in the caller's onActivityResult under this request code.
        activity.startActivityForResult(new Intent(activity, HomeWorkAudioRecordActivity.class), requestCode);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_homework_audio_record;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("录音", true);
        tv_record_time = $(R.id.tv_record_time);
        tv_record = $(R.id.tv_record, this);
        tv_upload = $(R.id.tv_upload, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_record) {
            if (mRecorder != null) {
                stopRecord();
            } else {
                // Asks only when the permission is missing; the answer comes back through
                // onRequestPermissionsResult below.
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                startRecord();
                            }

                            @Override
                            public void onDenied(String permission) {
                                mToast.showMessage("请允许录音权限后再试");
                            }
                        });
            }
        } else if (v.getId() == R.id.tv_upload) {
            upload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionsManager so the pending onGranted or onDenied action
        // runs.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private void startRecord() {
        // Removes the previous take, so re-recording keeps a single file.
        deleteFile();
        // The millisecond timestamp in the name gives each take a distinct file name.
        mFilePath = BaseAppConstants.getAudioRecordPath() + System.currentTimeMillis() + ".aac";
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start; a call out of order throws and lands in the catch.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            TLog.e(TAG_LOG, "start record: " + e);
            // Releases the half-set-up recorder and clears it, so the next tap tries to start
            // again instead of stopping.
            mRecorder.release();
            mRecorder = null;
            mToast.showMessage("录音失败，请检查录音权限");
            return;
        }
        mStartTime = SystemClock.elapsedRealtime();
        tv_record.setText("停止录音");
        tv_upload.setVisibility(View.GONE);
        // The first tick runs at once and shows 00:00, then the label updates every second.
        mHandler.post(mTimeRunnable);
    }

    private void stopRecord() {
        // The ticking stops first so it cannot overwrite the final time set below.
        mHandler.removeCallbacks(mTimeRunnable);
        // Integer division truncates: 1,999 ms gives 1 second, while 999 ms gives 0 and counts as
        // too short.
        mSecond = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
        boolean ok = RecorderUtil.stopAndRelease(mRecorder);
        mRecorder = null;
        showTime(mSecond);
        // A failed stop or a take under one second is thrown away, and the button goes back to
        // starting a recording.
        if (!ok || mSecond < 1) {
            deleteFile();
            mToast.showMessage("录音时间太短");
            tv_record.setText("开始录音");
            return;
        }
        tv_record.setText("重新录音");
        tv_upload.setVisibility(View.VISIBLE);
    }

    private void upload() {
        mDialog.showLoadingDialog("上传中...");
        // mFilePath and mSecond still describe the last finished take when the result intent is
        // built.
        FileUploadUtil.uploadFile(this, mFilePath, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String url) {
                mDialog.closeDialog();
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("second", mSecond);
                intent.putExtra("filePath", mFilePath);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                // On failure the screen stays open, so the user can upload again or record again.
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            showTime((int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000));
            // Reschedules itself every second until removeCallbacks stops it.
            mHandler.postDelayed(this, 1000);
        }
    };

    private void showTime(int second) {
        // Minutes and seconds, each two digits: 75 seconds gives "01:15". Locale.US keeps the
        // digits ASCII.
        tv_record_time.setText(String.format(Locale.US, "%02d:%02d", second / 60, second % 60));
    }

    private void deleteFile() {
        // Also clears the path, so a later upload or delete does not point at a discarded file.
        FileUtils.delete(mFilePath);
        mFilePath = null;
    }

    @Override
    protected void onDestroy() {
        // 录音中离开：丢弃
        if (mRecorder != null) {
            // Stops and releases the recorder so the microphone is freed, then deletes the
            // unfinished file.
            RecorderUtil.stopAndRelease(mRecorder);
            mRecorder = null;
            deleteFile();
        }
        super.onDestroy();
    }
}
