/*
 * Developer options screen for changing the H5 server address kept in preferences, opening H5 and
 * micro-lesson pages, and trying out PDF, document download, QR scanning, face capture, calendar
 * reminders, video editing, file picking and crash reporting. initViewsAndEvents binds every row
 * to one shared listener, and that listener dispatches on the view id to a helper method or a
 * screen launch. Helpers that need runtime permissions go through PermissionsManager, and
 * onRequestPermissionsResult must forward the system's answer back to it. Screens started for a
 * result come back through onActivityResult, which picks a branch by request code.
 */
package com.hs.jiaobei.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.model.AttendanceRemindModel;
import com.hs.jiaobei.utils.CalendarHelper;
import com.hs.jiaobei.utils.WebStart;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.FileUtils;
import com.lorbera.framework.utils.ImageSelectorUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.lesson.ui.MainMicroLessonActivity;
import com.lorbera.micro.manager.ui.VideoEditActivity;
import com.lorbera.micro.manager.ui.VideoEditForPerviewActivity;
import com.lorbera.micro.ui.RecordReadyActivity;
import com.lorbera.pdf.PDFViewActivity;
import com.lorbera.user.ui.activity.FaceDetectActivity;
import com.lorbera.user.utils.DownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * - 设置服务器地址
 * - 启动h5页面
 */
public class DevActivity extends BaseActivity {

    /**
     * These request codes are matched in onActivityResult, so they must stay distinct from each
     * other, from 42, and from the 1114 and 1115 checked there. The codes 100 and 101, passed to
     * the audio and video-edit screens, match no branch, so their results are ignored.
     */
    private final int REQUEST_CODE_QRCODE = 1;
    private final int REQUEST_CODE_FACE_DETECT = 2;
    private final int REQUEST_CODE_FACE_ENTERING = 3;
    private static final int REQUEST_SELECT_PDF_CODE = 42;
    /**
     * Used by toCaptureActivity and also by toFaceDetectActivity, so both flows ask for camera and
     * storage access.
     */
    String[] permissionsQrcode = new String[]{
            // use in QrCode
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Used only by setClockDate, which needs read and write access to the calendar.
     */
    String[] permissionsCalendar = new String[]{ Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    /**
     * Kept as a field so setH5Server and setH5ServerDefault can refresh the shown address after
     * saving.
     */
    TextView tvH5Server;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, DevActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_dev;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        // Set before anything logs, because setClockDate and onActivityResult log under this tag.
        TAG_LOG = "DevActivity_";
        initTitleBar("开发者选项", true);

        tvH5Server = (TextView) $(R.id.tv_h5_server);
        // Shows the address as the library listener reports it. Both setters read it back the same
        // way rather than echoing what they saved.
        tvH5Server.setText(FrameworkLibManager.getLibListener().getH5ServerAddr());

        TextView tvServerType = (TextView) $(R.id.tv_server_type);
        // Fixed text, not read from any build or server setting.
        tvServerType.setText("当前为prod版本");


        // A new row needs both a binding here and a matching id branch in onClickListener, or a
        // tap does nothing.
        $(R.id.ll_set_h5_server, onClickListener);
        $(R.id.ll_set_h5_server_default, onClickListener);
        $(R.id.ll_start_h5, onClickListener);
        $(R.id.ll_micro_lesson, onClickListener);
        $(R.id.ll_micro_lesson_record, onClickListener);
        $(R.id.ll_small_video, onClickListener);
        $(R.id.ll_show_pdf, onClickListener);
        $(R.id.ll_download_pdf, onClickListener);
        $(R.id.ll_download_word, onClickListener);
        $(R.id.ll_qrcode, onClickListener);
        $(R.id.ll_audio_record, onClickListener);
        $(R.id.ll_throw_exception, onClickListener);
        $(R.id.ll_bugly_custom_statistical, onClickListener);
        $(R.id.tv_face_entering, onClickListener);
        $(R.id.tv_face_detect, onClickListener);
        $(R.id.tv_set_clock_date, onClickListener);
        $(R.id.tv_cancel_clock_date, onClickListener);
        $(R.id.tv_open_video, onClickListener);
        $(R.id.tv_select_file, onClickListener);
        $(R.id.tv_video_edit, onClickListener);
        $(R.id.tv_video_edit_preview, onClickListener);


    }
    /**
     * Any id that matches no branch falls through silently.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_set_h5_server) {
                setH5Server();
            } else if (v.getId() == R.id.ll_set_h5_server_default) {
                setH5ServerDefault();
            } else if (v.getId() == R.id.ll_start_h5) {
                startH5Page();
            } else if (v.getId() == R.id.ll_micro_lesson) {
                startActivity(new Intent(mContext, MainMicroLessonActivity.class));
            } else if (v.getId() == R.id.ll_micro_lesson_record) {
                startActivity(new Intent(mContext, RecordReadyActivity.class));
            } else if (v.getId() == R.id.ll_small_video) {
                startActivity(new Intent(mContext, DevSmallVideoActivity.class));
            } else if (v.getId() == R.id.ll_show_pdf) {
                selectPdfFile();
            } else if (v.getId() == R.id.ll_download_pdf) {
                downloadPdf();
            } else if (v.getId() == R.id.ll_download_word) {
                downloadWord();
            } else if (v.getId() == R.id.ll_qrcode) { // 二维码扫描
                toCaptureActivity();
            } else if (v.getId() == R.id.ll_audio_record) { // 录音
                HomeWorkAudioRecordActivity.startActivity(DevActivity.this, 100);
            } else if (v.getId() == R.id.ll_throw_exception) { // 导致程序崩溃
                // Throws an uncaught exception on the main thread, which ends the app, so crash
                // capture can be checked.
                throw new NullPointerException();
            } else if (v.getId() == R.id.ll_bugly_custom_statistical) { // bugly-自定义事件
                // Reports an exception through CrashReportUtil without crashing, then confirms
                // with a toast.
                CrashReportUtil.postCatchedException("这是一个自定义事件");
                mToast.showMessage("已发送");
            } else if (v.getId() == R.id.tv_face_entering) { // 人脸录入
                // actionType 0 means entering and 1 means comparing; toFaceDetectActivity turns it
                // into the request code.
                toFaceDetectActivity(0);
            } else if (v.getId() == R.id.tv_face_detect) { // 人脸比对
                toFaceDetectActivity(1);
            } else if (v.getId() == R.id.tv_set_clock_date) { // 设置闹钟
                setClockDate();
            } else if (v.getId() == R.id.tv_open_video) { // 打开Video
                // The picker result is read back in the onActivityResult branch for codes 1114 and
                // 1115, which only logs the resolved path.
                ImageSelectorUtil.getLocalVideo(DevActivity.this);
            } else if (v.getId() == R.id.tv_select_file) { // 选择文件
                ImageSelectorUtil.getLocalFile(DevActivity.this);
            } else if (v.getId() == R.id.tv_cancel_clock_date) { // 取消设置闹钟
                CalendarHelper.cancelClockDate(mContext);
                mToast.showMessage("设置成功");
            } else if (v.getId() == R.id.tv_video_edit) { // 视频编辑
                // Fixed sample arguments with null ids and zero duration. Request code 100 matches
                // no branch in onActivityResult.
                int sourceType = 2;
                int requestCode = 100;
                String videoPath = "641";
                String coursewareId = null;
                String courseId = null;
                String periodId = null;
                int videoDuration = 0;
                VideoEditActivity.actionStart(DevActivity.this, sourceType, videoPath, coursewareId, courseId, periodId, videoDuration, requestCode);
            } else if (v.getId() == R.id.tv_video_edit_preview) { // 视频编辑预览
                int requestCode = 101;
                String videoPath = "641";
                String coursewareId = null;
                String courseId = null;
                String periodId = null;
                int videoDuration = 0;
                VideoEditForPerviewActivity.actionStart(DevActivity.this, videoPath, coursewareId, courseId, periodId, videoDuration, requestCode);
            }
        }
    };

    /** 二维码识别 */
    private void toCaptureActivity() {
        // If the permissions are already granted, onGranted runs straight away; otherwise it runs
        // after the prompt, once onRequestPermissionsResult forwards the answer. Denial does
        // nothing.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissionsQrcode,
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        startActivityForResult(new Intent(mContext, CaptureActivity.class), REQUEST_CODE_QRCODE);
                    }
                    @Override
                    public void onDenied(String permission) {
                    }
                });
    }

    /** 人脸识别 */
    private void toFaceDetectActivity(final int actionType) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissionsQrcode,
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // Example: actionType 0 gives REQUEST_CODE_FACE_ENTERING (3), and 1 gives
                        // REQUEST_CODE_FACE_DETECT (2). onActivityResult uses this code to choose
                        // the message.
                        int requestCode = actionType == 0 ?
                                REQUEST_CODE_FACE_ENTERING : REQUEST_CODE_FACE_DETECT;
                        FaceDetectActivity.startActivityForResult(DevActivity.this, actionType, requestCode);
                    }
                    @Override
                    public void onDenied(String permission) {}
                });
    }

    /** 设置闹钟 */
    private void setClockDate() {

        // Builds two sample reminders: one for week value 1 at two times, and one for week value 5
        // at one time, each with min 1.
        AttendanceRemindModel model1 = new AttendanceRemindModel();
        model1.setWeek(1);
        model1.setMin(1);
        model1.setTimes(new String[]{"8:59", "14:59"});

        AttendanceRemindModel model2 = new AttendanceRemindModel();
        model2.setWeek(5);
        model2.setMin(1);
        model2.setTimes(new String[]{"9:59"});

        // Declared final so the anonymous permission callback can capture it.
        final List<AttendanceRemindModel> attendanceRemindList = new ArrayList<>();
        attendanceRemindList.add(model1);
        attendanceRemindList.add(model2);

        //申请日历读写权限，如果已经被授权，则直接响应授权
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissionsCalendar,
            new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    // The toast text follows the boolean that CalendarHelper.setClockDate returns.
                    if (CalendarHelper.setClockDate(mContext, attendanceRemindList)) {
                        mToast.showMessage("设置成功");
                    } else {
                        mToast.showMessage("设置失败");
                    }
                }
                @Override
                public void onDenied(String permission) {
                    TLog.i(TAG_LOG,"setClockDate permission onDenied");
                }
        });

    }

    public void setH5Server() {
        // The edit box is filled in with the current address, so the user edits it rather than
        // retyping it.
        final EditText et = new EditText(this);
        et.setText(FrameworkLibManager.getLibListener().getH5ServerAddr());
        new AlertDialog.Builder(this)
            .setTitle("设置H5服务器地址")
            .setView(et)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves the text exactly as typed, with no checking, then reads the address
                    // back through the library listener for the label.
                    AppPreferences.setH5Server(et.getText().toString());
                    tvH5Server.setText(FrameworkLibManager.getLibListener().getH5ServerAddr());
                    mToast.showMessage("设置成功");
                }
            })
            .setNegativeButton("取消", null)
            .show();
    }

    public void setH5ServerDefault() {
        // Restores a fixed address, then refreshes the label the same way setH5Server does.
        AppPreferences.setH5Server("https://h5.example/app-teacher/index.html");
        tvH5Server.setText(FrameworkLibManager.getLibListener().getH5ServerAddr());
        mToast.showMessage("设置成功");
    }

    public void startH5Page() {
        // Opens the app's web container with the key "dev-enter".
        WebStart.startAppWeb(mContext, "dev-enter");
    }


    public void selectPdfFile() {
        // Asks any app that can return content of PDF type. The chosen document arrives in
        // onActivityResult under REQUEST_SELECT_PDF_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");

        try {
            // Without a matching picker app, startActivityForResult throws
            // ActivityNotFoundException; it is caught and shown as a toast instead.
            startActivityForResult(intent, REQUEST_SELECT_PDF_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "未有相关文件选择器", Toast.LENGTH_SHORT).show();
        }

    }

    public void downloadPdf() {
        // The download is keyed by id "1" and a title. The callbacks only log, except onSuccess,
        // which opens the result.
        DownloadHelper.startDownload(this, "1", "测试PDF文档",
            "https://files.example/%E5%A4%A7%E4%BC%97%E7%BD%91%E7%BB%9C%E6%95%B4%E5%90%88%E6%9E%B6%E6%9E%84%E6%9E%84%E6%80%9D.pdf",
            new HttpComponent.DownloadCallback() {
            @Override
            public void onProgress(int progress, long total, long length) {
                Log.d("download", "onProgress progress: " + progress);
            }
            @Override
            public void onFail(String msg) {
                Log.d("download", "onFail msg: " + msg);
            }
            @Override
            public void onSuccess(File file) {
                Log.d("download", "onSuccess file: " + file.getAbsolutePath());
                // Opens by the same id and URL passed to startDownload, not by the File handed to
                // this callback.
                DownloadHelper.openFile(mContext, "1",
                    "https://files.example/%E5%A4%A7%E4%BC%97%E7%BD%91%E7%BB%9C%E6%95%B4%E5%90%88%E6%9E%B6%E6%9E%84%E6%9E%84%E6%80%9D.pdf");
            }
        });
    }

    public void downloadWord() {
        // Same flow as downloadPdf with a different title and URL, and it reuses id "1".
        DownloadHelper.startDownload(this, "1", "测试Word文档",
            "https://files.example/smartclass_%20manual_1.0.docx",
            new HttpComponent.DownloadCallback() {
            @Override
            public void onProgress(int progress, long total, long length) {
                Log.d("download", "onProgress progress: " + progress);
            }
            @Override
            public void onFail(String msg) {
                Log.d("download", "onFail msg: " + msg);
            }
            @Override
            public void onSuccess(File file) {
                Log.d("download", "onSuccess file: " + file.getAbsolutePath());
                // Like downloadPdf, opens by id and URL rather than the returned File.
                DownloadHelper.openFile(mContext, "1",
                    "https://files.example/smartclass_%20manual_1.0.docx");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result other than RESULT_OK is dropped before any branch, so cancelled scans,
        // picks and face checks show nothing.
        if (resultCode != RESULT_OK) {return;}
        if (requestCode == REQUEST_SELECT_PDF_CODE) {
            // The returned content URI is turned into a file path by FileUtils. That path goes to
            // PDFViewActivity as "filePath", with the fixed display name "test".
            Uri pdfFileUri = data.getData();
            String pdfFilePath = FileUtils.getPath(mContext, pdfFileUri);

            Intent intent = new Intent(mContext, PDFViewActivity.class);
            intent.putExtra("name", "test");
            intent.putExtra("filePath", pdfFilePath);
            mContext.startActivity(intent);
        } else if (requestCode == REQUEST_CODE_QRCODE) {
            if (data != null) {
                // The scanner returns its text under "rawResultText", and it is shown in a dialog
                // only when non-empty.
                String rawResultText = data.getStringExtra("rawResultText");
                if (!TextUtils.isEmpty(rawResultText)) {
                    mDialog.showMsgDialog(null, rawResultText);
                }
            }

        }else if (requestCode == REQUEST_CODE_FACE_ENTERING) {
            // The face screens' result data is not read; only the request code decides the fixed
            // message.
            mDialog.showMsgDialog(null, "录入成功");
        } else if (requestCode == REQUEST_CODE_FACE_DETECT) {
            mDialog.showMsgDialog(null, "比对成功");
        } else if (requestCode == 1114 ||
                requestCode == 1115) {
            // 选择视频/文件的返回结果
            if (data != null) {
                // The resolved path is only logged.
                String absoluteFilePath = ImageSelectorUtil.getRealPathFromUri(this, data.getData());
                TLog.i(TAG_LOG, "absoluteFilePath : " + absoluteFilePath);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the grant results to PermissionsManager so the waiting PermissionsResultAction
        // gets onGranted or onDenied. Without this, callbacks that waited on a prompt would never
        // run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

}
