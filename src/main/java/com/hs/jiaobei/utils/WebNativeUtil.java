/*
 * Lets JavaScript running in a NativeWebView call native features: date pickers, photo, video and
 * audio capture, file choosing, uploads, calendar reminders, location, sharing and analytics. Each
 * @JavascriptInterface method parses a JSON string and then either answers at once or starts a
 * dialog, a permission request or another screen. Answers go back through webView.executeJs with
 * the caller's actionId, status 0 for success and 1 for failure, plus a data string. Flows that
 * start a screen for a result keep their actionId in actionIds, and the hosting activity must
 * forward onActivityResult and onRequestPermissionsResult here so the result reaches the page. In
 * nearly every method, a JSON parse failure is caught and printed, so malformed input usually
 * produces no callback at all.
 */
package com.hs.jiaobei.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.model.AttendanceRemindModel;
import com.hs.jiaobei.ui.activity.HomeWorkAudioRecordActivity;
import com.hs.jiaobei.ui.activity.ViewScoreActivity;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.model.FileModel;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.activity.SmallVideoPlayerActivity;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.framework.utils.BaiduAnalyse;
import com.lorbera.framework.utils.CommonUtils;
import com.lorbera.framework.utils.CompressImageUtil;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.DialogUtil;
import com.lorbera.framework.utils.FileUploadUtil;
import com.lorbera.framework.utils.ImageSelectorUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.framework.utils.Utils;
import com.lorbera.micro.lesson.ui.LessonAddActivity;
import com.lorbera.recordvideo.activity.VideoRecordActivity;
import com.lorbera.repository.ui.RepositoryDetailActivity;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.activity.FaceDetectActivity;
import com.lorbera.user.ui.activity.file.ChooseFileActivity;
import com.lorbera.user.utils.DownloadHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * js调用
 */
public class WebNativeUtil{
    /**
     * Log tag passed to TLog in the calendar reminder methods.
     */
    String TAG = "WebNativeUtil";
    /**
     * Supplies the context, the listener's activity used to start screens and ask permissions, and
     * executeJs, the only channel back to the page.
     */
    NativeWebView webView;
    /**
     * Used only by the photo result branch, which shows a loading dialog while images are
     * compressed and closes it before answering the page.
     */
    DialogUtil dialog;
    /**
     * The webView must already have a context, because DialogUtil is built from it here.
     */
    public WebNativeUtil(NativeWebView webView) {
        this.webView = webView;
        dialog = new DialogUtil(webView.getContext());
    }

    // 选择照片
    public static final int REQUEST_CODE_PHOTO = 1000;
    // 拍摄视频
    public static final int REQUEST_CODE_RECORD_VIDEO = 1001;
    // 录制声音
    public static final int REQUEST_CODE_RECORD_AUDIO = 1002;
    // 人脸识别
    public static final int REQUEST_CODE_FACE_DETECT = 1003;
    // 从我的文件选择视频
    public static final int REQUEST_CODE_CHOOSE_VIDEO = 1004;
    // 从我的文件选择资源
    public static final int REQUEST_CODE_CHOOSE_CLODE_FILE = 1005;
    /**
     * Holds the sheet most recently built by showDialog so its click listeners can dismiss it;
     * each showDialog call replaces it.
     */
    private BottomSheetDialog mBottomSheetDialog;


    /**
     * 通过EventBus转发页面动作
     * @param jsonData
     * {
     *     actionName, 动作名
     *     actionParams, 动作参数
     * }
     */
    @JavascriptInterface
    public void sendAction(String jsonData){
        // Both keys are read with getString, so if either is missing a JSONException is thrown,
        // caught and printed, and no event is posted.
        try {
            // {"actionName":"eventName","actionParams":"action params"}
            JSONObject jsonObject = new JSONObject(jsonData);
            String eventName = jsonObject.getString("actionName");
            String actionParams = jsonObject.getString("actionParams");
            Map<String, String> params = new HashMap<>();
            params.put("actionName", eventName);
            params.put("actionParams", actionParams);
            // Subscribers tell this event apart by the code -1000 and receive a map holding
            // actionName and actionParams as strings.
            EventBus.getDefault().post(new EventCenter<Map<String, String>>(-1000, params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 老师端
     * 展示可视化微课
     * @param params
     * { "microId":"1188" }
     */
    @JavascriptInterface
    public void openMicroAddContent(String params) {
        try {
            JSONObject object = new JSONObject(params);
            String microId = object.getString("microId");
            // Starts LessonAddActivity with the given micro_id and structure fixed at 2, then
            // finishes the hosting activity so Back from the lesson screen does not return to this
            // page.
            Intent intent = new Intent(webView.getListener().getActivity(), LessonAddActivity.class);
            intent.putExtra("micro_id", microId);
            intent.putExtra("structure", 2);
            webView.getListener().getActivity().startActivity(intent);
            webView.getListener().getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 云文件下载
     * { "name": "文件名", "url": "文件地址" }
     * @param params
     */
    @JavascriptInterface
    public void openOfficeFile(String params) {
        try {
            JSONObject fileObj = new JSONObject(params);

            String fileName = fileObj.getString("name");
            String fileUrl = fileObj.getString("url");
            // The same user id is passed both to the download and, on success, to openFile, which
            // is handed the original fileUrl rather than destPath.
            final UserModel userModel = UserPreferences.getUserInfo();
            DownloadHelper.startDownload(webView.getContext(), false, userModel.getUserId(), fileName, fileUrl, new HttpComponent.DownloadCallback() {
                @Override
                public void onSuccess(File destPath) {
                    DownloadHelper.openFile(webView.getContext(), userModel.getUserId(), fileUrl);
                }

                @Override
                public void onFail(String error) {
                    // Failure shows the error text in a long toast; this method never calls
                    // executeJs, so the page gets no status either way.
                    Toast.makeText(webView.getContext(), error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onProgress(int rate, long current, long total) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a flow key ("photo", "recordAudio", "recordVideo", "faceDetect", "chooseCloudFile") to
     * the actionId of the latest call; onActivityResult reads it by request code. Only one id per
     * key is kept, and getVideo, recordVideo and both video-picking branches share "recordVideo".
     */
    Map<String, String> actionIds = new HashMap<>();
    /**
     * 验证身份
     * @param params
     * { type: '1或者2', actionId: '1' }
     */
    @JavascriptInterface
    public void validateIdentity(String params) {
        try {
            JSONObject object = new JSONObject(params);
            String type = object.getString("type");
            final String actionId = object.getString("actionId");
            // The id is stored before type is checked, so an empty type still replaces the stored
            // faceDetect id.
            actionIds.put("faceDetect", actionId);

            // An empty type shows a toast, files a crash report and returns without calling back
            // to the page.
            if (TextUtils.isEmpty(type)) {
                Toast.makeText(webView.getContext(), "\u7a0b\u5e8f\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                CrashReportUtil.postCatchedException("type\u4e3a\u7a7a");
                return;
            }
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            final Activity activity = webView.getListener().getActivity();
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    // "1" selects detect type 0 and any other value, such as "2", selects 1; the
                    // outcome returns in the REQUEST_CODE_FACE_DETECT branch of onActivityResult.
                    int detectType = type.equals("1") ? 0 : 1;
                    FaceDetectActivity.startActivityForResult(webView.getListener().getActivity(), detectType, REQUEST_CODE_FACE_DETECT);
                }

                @Override
                public void onDenied(String permission) {
                    // A denial only shows a toast; the page gets no executeJs call for this
                    // actionId.
                    Toast.makeText(webView.getContext(), "\u8bf7\u540c\u610f\u6743\u9650\u540e\u8fdb\u884c\u64cd\u4f5c", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setClockDate(String params) {
        TLog.i(TAG, "setClockDate params: "+params);
    // {"dateList": [{start: 'xxxx-xx-xx hh:mm:ss', end:'xxxx-xx-xx hh:mm:ss', content:'考勤内容'}], "actionId": 1}
        try {
            JSONObject object = new JSONObject(params);
            String json = object.getString("dateList");
            final String actionId = object.getString("actionId");
            // The dateList value is read as text and turned by Gson into AttendanceRemindModel
            // objects; text that Gson cannot parse lands in the catch below, which toasts the
            // message.
            List<AttendanceRemindModel> attendanceReminds = new Gson().fromJson(json, new TypeToken<List<AttendanceRemindModel>>(){}.getType());
            // A null or empty list returns at once, with no permission request and no callback.
            if (attendanceReminds == null || attendanceReminds.size() == 0) {
                return;
            }

            String[] permissions = new String[]{Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR};
            final Activity activity = webView.getListener().getActivity();
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    // Calendar writes run on a new thread, and the status is reported from that
                    // thread once CalendarHelper.setClockDate returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (CalendarHelper.setClockDate(activity, attendanceReminds)) {
                                webView.executeJs(actionId, 0, "");
                                TLog.i(TAG, "setClockDate \u8bbe\u7f6e\u6210\u529f");

                                // Reminders are saved to AppPreferences only after the calendar
                                // write reports success, so the stored list tracks what was
                                // written.
                                AppPreferences.setAttendanceClockRemind(attendanceReminds);
                            } else {
                                webView.executeJs(actionId, 1, "");
                                TLog.i(TAG, "setClockDate \u8bbe\u7f6e\u5931\u8d25");
                            }
                        }
                    }).start();
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(webView.getContext(), "\u8bf7\u540c\u610f\u6743\u9650\u540e\u8fdb\u884c\u64cd\u4f5c", Toast.LENGTH_SHORT).show();
                    // Unlike most flows here, a denial also reports status 1 to the page.
                    webView.executeJs(actionId, 1, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            TLog.i(TAG, "setClockDate \u8bbe\u7f6e\u5931\u8d25: "+e.getMessage());
            // Parse or Gson errors reach the page only as a toast with the exception message; no
            // status is sent.
            Toast.makeText(webView.getContext(), "\u6570\u636e\u5f02\u5e38: "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void setClockState(String params) {
        TLog.i(TAG, "setClockState params: "+params);
        // {"state": 0, "actionId": 1}
        try {
            JSONObject object = new JSONObject(params);
            // Only state 0 does anything: it clears calendar reminders and the stored list. Any
            // other number reports status 1 and changes nothing.
            Integer state = object.getInt("state");
            final String actionId = object.getString("actionId");
            if (state != null && state == 0) {
                // Cancellation runs on a background thread, while status 0 is sent straight after
                // the thread starts, so the page may hear success before the calendar has been
                // cleared.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CalendarHelper.cancelClockDate(webView.getContext());
                        // Passing null clears the reminder list stored in AppPreferences.
                        AppPreferences.setAttendanceClockRemind(null);
                    }
                }).start();
                webView.executeJs(actionId, 0, "");
            } else {
                webView.executeJs(actionId, 1, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            TLog.i(TAG, "setClockDate \u8bbe\u7f6e\u5931\u8d25: "+e.getMessage());
            Toast.makeText(webView.getContext(), "\u6570\u636e\u5f02\u5e38: "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 退出app
     * @param params
     */
    @JavascriptInterface
    public void tokenOut(String params) {
        try {
            // params is ignored; the framework's lib listener handles the sign-out with a fixed
            // message.
            FrameworkLibManager.getLibListener().tokenOut(webView.getContext(), "\u767b\u5f55\u72b6\u6001\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取照片
     * {"imageUrl":"url", actionId: "1"}
     */
    @JavascriptInterface
    public void getImageData(String params) {
        try {
            JSONObject object = new JSONObject(params);
            String imageUrl = object.getString("imageUrl");
            final String actionId = object.getString("actionId");
            // ImageLoader fetches the image. On completion the bitmap is turned into Base64 and
            // sent with status 0; failure sends status 1 with failReason's text; cancellation
            // sends status 1 with a fixed message.
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    webView.executeJs(actionId, 1, failReason.toString());
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    try {
                        // Conversion errors are caught here so the page still gets status 1 with
                        // the exception message instead of no answer.
                        String imgData = CommonUtils.imgToBase64(bitmap);
                        webView.executeJs(actionId, 0, imgData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        webView.executeJs(actionId, 1, e.getMessage());
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    webView.executeJs(actionId, 1, "\u53d6\u6d88\u4e0b\u8f7d");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 成绩单
     * @param params
     */
    @JavascriptInterface
    public void openResults(String params) {
        try {
            JSONObject object = new JSONObject(params);
            // The JSON is parsed only to check it; invalid JSON means the score screen is not
            // opened.
            ViewScoreActivity.startActivity(webView.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 打开资源预览
     * @param params
     */
    @JavascriptInterface
    public void openResouceDetail(String params) {
        try {
            JSONObject object = new JSONObject(params);
            // id is read as a string and type as an int, and both are required; the screen is
            // started from the webView's context rather than the listener's activity.
            String resourceId = object.getString("id");
            int resourceType = object.getInt("type");
            Intent intent = new Intent(webView.getContext(), RepositoryDetailActivity.class);
            intent.putExtra("resourceId", resourceId);
            intent.putExtra("resourceType", resourceType);
            webView.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 保存图片到手机相册
     * imageUrl
     */
    @JavascriptInterface
    public void saveImage(String params) {
        try {
            JSONObject object = new JSONObject(params);
            String url = object.getString("imageUrl");
            final Activity activity = webView.getListener().getActivity();
            // The dialog is cancellable and is dismissed in both download callbacks; the outcome
            // reaches the user only as a toast, never through executeJs.
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("\u4e0b\u8f7d\u56fe\u7247\u4e2d");
            progressDialog.setCancelable(true);
            progressDialog.show();
            FileUtils.downloadBitmap(activity, url, new FileUtils.Callback() {
                @Override
                public void onSuccess(String path) {
                    progressDialog.dismiss();
                    Toast.makeText(activity, "\u4fdd\u5b58\u5230\u76f8\u518c\u6210\u529f", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String errMessage) {
                    progressDialog.dismiss();
                    Toast.makeText(activity, errMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 用户录音
     * {"actionId": 1}
     */
    @JavascriptInterface
    public void recordAudio(String params) {
        try {
            JSONObject object = new JSONObject(params);
            final String actionId = object.getString("actionId");
            // The result arrives in the REQUEST_CODE_RECORD_AUDIO branch of onActivityResult,
            // which sends {fileUrl, second} to this id.
            actionIds.put("recordAudio", actionId);
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
            final Activity activity = webView.getListener().getActivity();
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    HomeWorkAudioRecordActivity.startActivity(webView.getListener().getActivity(), REQUEST_CODE_RECORD_AUDIO);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(webView.getContext(), "\u8bf7\u540c\u610f\u6743\u9650\u540e\u8fdb\u884c\u64cd\u4f5c", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 拍摄视频
     * {"actionId": 1, "second": 秒数}
     */
    @JavascriptInterface
    public void recordVideo(String params) {
        try {
            JSONObject object = new JSONObject(params);
            final String actionId = object.getString("actionId");
            actionIds.put("recordVideo", actionId);
            // getVideo 的"拍摄视频"传来的参数没有 second，此时用录制页的默认时长
            final int second = object.optInt("second");

            // Recording needs storage, camera and microphone; if any one is denied, only a toast
            // is shown and no callback is sent.
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            final Activity activity = webView.getListener().getActivity();
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    // second may be 0 here; the recorded clip comes back in the
                    // REQUEST_CODE_RECORD_VIDEO branch of onActivityResult.
                    VideoRecordActivity.startActivity(activity, second, REQUEST_CODE_RECORD_VIDEO);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(webView.getContext(), "\u8bf7\u540c\u610f\u6743\u9650\u540e\u8fdb\u884c\u64cd\u4f5c", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频上传
     * {filePath: '', actionId: 1}
     */
    @JavascriptInterface
    public void uploadVideo(String params) {
        try {
            JSONObject object = new JSONObject(params);
            final String actionId = object.getString("actionId");
            String videoPath = object.getString("filePath");
            // Uploads the local file at filePath. On success the server's data string is passed
            // through unchanged with status 0; on failure rspDesc is sent with status 1 and
            // rspCode is dropped.
            FileUploadUtil.uploadFile(webView.getListener().getActivity(), videoPath, new ApiBase.ResponseMoldel<String>() {
                @Override
                public void onFailure(int rspCode, String rspDesc) {
                    webView.executeJs(actionId, 1, rspDesc);
                }

                @Override
                public void onSuccess(String data) {
                    webView.executeJs(actionId, 0, data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 视频播放
     * {filePath: '', imagePath: '', actionId: 1}
     */
    @JavascriptInterface
    public void playVideo(String params) {
        try {
            JSONObject object = new JSONObject(params);
            // All three keys are required by getString; the player gets the video and cover image
            // URLs, and no status is sent back.
            final String actionId = object.getString("actionId");
            String videoUrl = object.getString("filePath");
            String imageUrl = object.getString("imagePath");
            SmallVideoPlayerActivity.startActivity(webView.getListener().getActivity(), videoUrl, imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取视频
     * {"actionId": 1}
     */
    @JavascriptInterface
    public void getVideo(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String actionId = jsonObject.getString("actionId");
            // Every choice in the sheet answers under the "recordVideo" key, so the id is stored
            // before the sheet is shown. The original params go along so that the recording choice
            // can parse them again.
            actionIds.put("recordVideo", actionId);
            //实例化BottomSheetDialog

            showDialog(webView.getListener().getActivity(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog(final Activity activity, final String params){
        // Builds a fresh bottom sheet on each call from dialog_bottom_choose with the
        // BottomSheetEdit style. Each of its three options starts its flow and then dismisses the
        // sheet.
        mBottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetEdit);

        //创建视图
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_choose, null);

        TextView takeVideo = (TextView) view.findViewById(R.id.tv_record_video);
        TextView chooseNative = (TextView) view.findViewById(R.id.tv_native_video);
        TextView myFile = (TextView) view.findViewById(R.id.tv_my_file);

        // Calls recordVideo with the same params, which stores the same actionId again and asks
        // for recording permissions.
        takeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //去拍摄
                recordVideo(params);
                mBottomSheetDialog.dismiss();
            }
        });

        // Hands local video picking to ImageSelectorUtil.getLocalVideo with the activity, so the
        // pick comes back through that activity's onActivityResult.
        chooseNative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //去本地视频选择
                ImageSelectorUtil.getLocalVideo(activity);
                mBottomSheetDialog.dismiss();
            }
        });

        // Opens the file chooser with type "3" and REQUEST_CODE_CHOOSE_VIDEO; the matching result
        // branch turns away files over 100 MB.
        myFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //去我的文件选择
                ChooseFileActivity.startActivityForResult(activity, "3", REQUEST_CODE_CHOOSE_VIDEO, true);
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }
    /**
     * 获取版本号
     * {"actionId": 1}
     */
    @JavascriptInterface
    public void getVersionName(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);

            final String actionId = jsonObject.getString("actionId");
            // Reads versionName for this app's package with flags 0; a lookup failure is caught
            // and the page gets no answer.
            PackageInfo pinfo = webView.getContext().getPackageManager().getPackageInfo(webView.getContext().getPackageName(), 0);
            String versionName = pinfo.versionName;
            webView.executeJs(actionId, 0, versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择日期和时间
     * {"actionId": 1}
     */
    @JavascriptInterface
    public void selectDateTime(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String actionId = jsonObject.getString("actionId");
            // Both pickers start at the current date and time. Choosing a date opens the time
            // picker, and only after a time is set does the page get a "y-MM-dd HH:mm" string;
            // cancelling either dialog sends nothing.
            Calendar calendar = Calendar.getInstance();
            final int year  = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            final int day   = calendar.get(Calendar.DAY_OF_MONTH);
            final int mHour=calendar.get(Calendar.HOUR_OF_DAY);
            final int mMin=calendar.get(Calendar.MINUTE);
            DatePickerDialog dateDlg = new DatePickerDialog(webView.getContext(),  new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                    // DatePicker months start at 0, so 1 is added before padding: month index 8
                    // becomes "09", and day 5 becomes "05". The year is not padded.
                    String monthStr = m + 1 < 10 ? "0"+(m+1) : ""+(m+1);
                    String dayStr = d < 10 ? "0"+d : ""+d;
                    final String dateStr =y+"-"+monthStr+"-"+dayStr;

                    TimePickerDialog timePickerDialog = new TimePickerDialog(webView.getContext(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int h, int min) {
                            // The time picker runs in 24-hour mode (the true argument), so h is
                            // 0–23 and 7 becomes "07"; minute 3 becomes "03".
                            String hourStr = h < 10 ? "0"+h : ""+h;
                            String minuteStr = min < 10 ? "0"+min : ""+min;
                            String timeStr =hourStr+":"+minuteStr;
                            String result = dateStr+" "+timeStr;
                            webView.executeJs(actionId, 0, result);
                        }
                    }, mHour,mMin, true);
                    timePickerDialog.show();

                }
            }, year, month, day);
            dateDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择月
     * {"actionId": 1}
     */
    @JavascriptInterface
    public void selectMonth(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String actionId = jsonObject.getString("actionId");
            Calendar calendar = Calendar.getInstance();
            final int year  = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            final int day   = calendar.get(Calendar.DAY_OF_MONTH);
            // Uses a full date picker but keeps only year and month, so the answer looks like
            // y-"09" when month index 8 is picked.
            DatePickerDialog dateDlg = new DatePickerDialog(webView.getContext(),  new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                    String monthStr = m + 1 < 10 ? "0"+(m+1) : ""+(m+1);
                    String dateStr =y+"-"+monthStr;
                    webView.executeJs(actionId, 0, dateStr);
                }
            }, year, month, day);
            dateDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择天
     * {"actionId": 1}
     */
    @JavascriptInterface
    public void selectDate(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String actionId = jsonObject.getString("actionId");
            Calendar calendar = Calendar.getInstance();
            final int year  = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            final int day   = calendar.get(Calendar.DAY_OF_MONTH);
            // Same padding as selectDateTime, without a time: month index 0 and day 9 give
            // y-"01"-"09".
            DatePickerDialog dateDlg = new DatePickerDialog(webView.getContext(),  new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                    String monthStr = m + 1 < 10 ? "0"+(m+1) : ""+(m+1);
                    String dayStr = d < 10 ? "0"+d : ""+d;
                    String dateStr =y+"-"+monthStr+"-"+dayStr;
                    webView.executeJs(actionId, 0, dateStr);
                }
            }, year, month, day);
            dateDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回上一个页面
     */
    @JavascriptInterface
    public void pop(String params) {
        // Closes the screen only when the webView's context is an Activity; otherwise nothing
        // happens. params is ignored.
        if (webView.getContext() instanceof Activity) {
            ((Activity) webView.getContext()).finish();
        }
    }

    /**
     * 调取拍照
     * {actionId: 1, "num":4}
     */
    @JavascriptInterface
    public void photo(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String actionId = jsonObject.getString("actionId");
            // num is required and passed as MAX_COUNT to PhotoPickerActivity; the picked photos
            // come back in the REQUEST_CODE_PHOTO branch.
            final int num = jsonObject.getInt("num");
            actionIds.put("photo", actionId);

            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            final Activity activity = webView.getListener().getActivity();
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(activity, PhotoPickerActivity.class);
                    intent.putExtra("MAX_COUNT", num);
                    activity.startActivityForResult(intent, REQUEST_CODE_PHOTO);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(activity, "\u8bf7\u540c\u610f\u6743\u9650\u540e\u8fdb\u884c\u64cd\u4f5c", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享
     * {actionId: 1}
     */
    @JavascriptInterface
    public void share(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String actionId = jsonObject.getString("actionId");
            // All five keys must be present. Only title, content, imgUrl and url reach toShare,
            // and no status is sent back.
            final String title = jsonObject.getString("title");
            final String content = jsonObject.getString("content");
            final String imgurl = jsonObject.getString("imgUrl");
            final String url = jsonObject.getString("url");

            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            final Activity activity = webView.getListener().getActivity();
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    FrameworkLibManager.getLibListener().toShare(activity, title, content, imgurl, url);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(activity, "\u8bf7\u540c\u610f\u6743\u9650\u540e\u8fdb\u884c\u64cd\u4f5c", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前位置
     * {actionId: 2}
     */
    @JavascriptInterface
    public void getLocation(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            final String actionId = jsonObject.getString("actionId");

            //初始化定位
            final AMapLocationClient mLocationClient = new AMapLocationClient(webView.getContext().getApplicationContext());
            //设置定位回调监听
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // A null location sends nothing to the page, but the client is still destroyed
                    // below.
                    if (null != aMapLocation) {
                        if (aMapLocation.getErrorCode() == 0) {
                            JSONArray arr = new JSONArray();
                            try {
                                // On success the page receives a JSON array in the order
                                // longitude, latitude, address.
                                arr.put(aMapLocation.getLongitude());//获取经度
                                arr.put(aMapLocation.getLatitude());//获取纬度
                                arr.put(aMapLocation.getAddress());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            webView.executeJs(actionId, 0 , arr.toString());
                        } else {
                            Log.e("AmapError", "location Error, ErrCode:"
                                    + aMapLocation.getErrorCode() + ", errInfo:"
                                    + aMapLocation.getErrorInfo());
                            webView.executeJs(actionId, 1, aMapLocation.getErrorInfo());
                        }
                    }
                    // The client is destroyed after its first callback, so each getLocation call
                    // gets at most one answer.
                    mLocationClient.onDestroy();
                }
            });
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            // Asks for a single fix with a network timeout of 20*1000 = 20000 ms.
            mLocationOption.setOnceLocation(true).setHttpTimeOut(20*1000);
            mLocationClient.setLocationOption(mLocationOption);

            String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
            final Activity activity = webView.getListener().getActivity();
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    mLocationClient.startLocation();
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(activity, "\u8bf7\u540c\u610f\u6743\u9650\u540e\u8fdb\u884c\u64cd\u4f5c", Toast.LENGTH_SHORT).show();
                    // On denial the client is destroyed without ever starting, and the page gets
                    // only a toast.
                    mLocationClient.onDestroy();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 百度统计
     * {pageName: "xxxxx"}
     */
    @JavascriptInterface
    public void pageStartAnalyse(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // actionId is read with optString so it may be absent; pageName is required, and no
            // callback is sent.
            final String actionId = jsonObject.optString("actionId");
            String name = jsonObject.getString("pageName");

            BaiduAnalyse.pageStart(webView.getListener().getActivity(), name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 百度统计
     * {pageName: "xxxxx"}
     */
    @JavascriptInterface
    public void pageEndAnalyse(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String actionId = jsonObject.optString("actionId");
            // pageName is required; this pairs with pageStartAnalyse for the same page name.
            String name = jsonObject.getString("pageName");

            BaiduAnalyse.pageEnd(webView.getListener().getActivity(), name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 百度统计
     * { "eventId":"bbs_reply", "label":"reply" }
     */
    @JavascriptInterface
    public void eventAnalyse(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String actionId = jsonObject.optString("actionId");
            // Both eventId and label are required; if either is missing, BaiduAnalyse.event is not
            // called.
            String eventId = jsonObject.getString("eventId");
            String label = jsonObject.getString("label");

            BaiduAnalyse.event(webView.getListener().getActivity(), eventId, label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 云文件资源
     * {"type": '1', "num": 2, actionId: 1}
     */
    @JavascriptInterface
    public void getCloudFile(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            final String actionId = jsonObject.getString("actionId");
            actionIds.put("chooseCloudFile", actionId);

            // type and num are passed to ChooseFileActivity. The chosen files come back in the
            // REQUEST_CODE_CHOOSE_CLODE_FILE branch as an array of {filePath, fileSize, fileName}.
            String type = jsonObject.getString("type");
            int chooseNum = jsonObject.getInt("num");
            ChooseFileActivity.startActivityForResult(webView.getListener().getActivity(), type, REQUEST_CODE_CHOOSE_CLODE_FILE, chooseNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hosting activity must forward its results here. The request code picks a branch, each
     * branch reads its actionId from actionIds, and codes with no branch are ignored. RESULT_OK
     * sends the gathered data with status 0; any other result sends status 1.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_PHOTO) {
            final String actionId = actionIds.get("photo");
            if (resultCode == Activity.RESULT_OK) {
                // The loading dialog is shown on the calling thread and closed on the UI thread
                // once the background work ends.
                dialog.showLoadingDialog("\u56fe\u7247\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u540e");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> photos =
                                data.getStringArrayListExtra("SELECTED_PHOTOS");

                        JSONArray resultArr = new JSONArray();
                        boolean failed = false;
                        try {
                            // Each selected photo is compressed, decoded back to a bitmap and
                            // Base64-encoded in order. An exception marks the whole result as
                            // failed, but any images already converted stay in the array that is
                            // sent.
                            List<File> fileList = CompressImageUtil.compressImageList(webView.getContext(), photos);
                            if (fileList != null && fileList.size() > 0) {
                                for (File file : fileList) {
                                    Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                                    String img = CommonUtils.imgToBase64(b);
                                    resultArr.put(img);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            failed = true;
                        }
                        // With no exception the status is 0 even if nothing was converted, in
                        // which case the page gets "[]"; the webView's context is cast to Activity
                        // to answer on the UI thread.
                        final String resultArrStr = resultArr.toString();
                        final int status = failed ? 1 : 0;

                        ((Activity) webView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.closeDialog();
                                webView.executeJs(actionId, status, resultArrStr);
                            }
                        });
                    }
                }).start();
            } else {
                webView.executeJs(actionId, 1, "\u53d6\u6d88\u9009\u62e9");
            }
        } else if(requestCode == REQUEST_CODE_RECORD_VIDEO) {
            final String actionId = actionIds.get("recordVideo");
            if (resultCode == Activity.RESULT_OK) {
                // Values missing from the recording result default to 0. Thumbnail or JSON errors
                // are swallowed, so status 0 is still sent with whatever fields were put before
                // the error.
                String imagePath = data.getStringExtra("imagePath");
                String videoPath = data.getStringExtra("videoPath");
                long videoSize = data.getLongExtra("videoSize", 0);
                int width = data.getIntExtra("width", 0);
                int height = data.getIntExtra("height", 0);
                JSONObject videoJsonObj = new JSONObject();
                try {
                    Bitmap b = BitmapFactory.decodeFile(imagePath);
                    String imgDataStr = CommonUtils.imgToBase64(b);

                    videoJsonObj.put("videoPath", videoPath);
                    videoJsonObj.put("videoSize", videoSize);
                    videoJsonObj.put("imagePath", imagePath);
                    videoJsonObj.put("image", imgDataStr);
                    videoJsonObj.put("width", width);
                    videoJsonObj.put("height", height);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                webView.executeJs(actionId, 0, videoJsonObj.toString());
            } else {
                webView.executeJs(actionId, 1, "\u53d6\u6d88");
            }
        } else if(requestCode == REQUEST_CODE_RECORD_AUDIO) {
            final String actionId = actionIds.get("recordAudio");
            if (resultCode == Activity.RESULT_OK) {
                // second defaults to 0 when the recorder does not supply it.
                String fileUrl = data.getStringExtra("url");
                int second = data.getIntExtra("second", 0);
                JSONObject audioJsonObj = new JSONObject();
                try {
                    audioJsonObj.put("fileUrl", fileUrl);
                    audioJsonObj.put("second", second);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                webView.executeJs(actionId, 0, audioJsonObj.toString());
            } else {
                webView.executeJs(actionId, 1, "\u53d6\u6d88");
            }
        } else if(requestCode == REQUEST_CODE_FACE_DETECT) {
            final String actionId = actionIds.get("faceDetect");
            if (resultCode == Activity.RESULT_OK) {
                // Face detection reports only success or cancel, with empty data on success.
                webView.executeJs(actionId, 0, "");
            } else {
                webView.executeJs(actionId, 1, "\u53d6\u6d88");
            }
        } else if(requestCode == REQUEST_CODE_CHOOSE_VIDEO) {
            final String actionId = actionIds.get("recordVideo");
            if (resultCode == Activity.RESULT_OK) {
                FileModel fileModel = data.getParcelableExtra("fileModel");
                // Files over 100*1024*1024 = 104,857,600 bytes are refused with a toast and status
                // 1, and the method returns before building any JSON.
                if (fileModel.getSize_b() > 100*1024*1024) {
                    Toast.makeText(webView.getContext(), "\u8bf7\u9009\u62e9\u5c0f\u4e8e100M\u7684\u89c6\u9891\u6587\u4ef6", Toast.LENGTH_SHORT).show();
                    webView.executeJs(actionId, 1, "\u8bf7\u9009\u62e9\u5c0f\u4e8e100M\u7684\u89c6\u9891\u6587\u4ef6");
                    return;
                }
                String path = fileModel.getFilePath();
                long size = fileModel.getSize_b();
                JSONObject videoJsonObj = new JSONObject();
                try {
                    // A 200x200 thumbnail is made from the file path. imagePath is sent empty and
                    // width and height as 0, because the chooser gives no dimensions.
                    Bitmap bitmap = Utils.createVideoThumbnail(path, 200, 200);
                    String imgDataStr = CommonUtils.imgToBase64(bitmap);

                    videoJsonObj.put("videoPath", path);
                    videoJsonObj.put("videoSize", size);
                    videoJsonObj.put("imagePath", "");
                    videoJsonObj.put("image", imgDataStr);
                    videoJsonObj.put("width", 0);
                    videoJsonObj.put("height", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                webView.executeJs(actionId, 0, videoJsonObj.toString());
            } else {
                webView.executeJs(actionId, 1, "\u53d6\u6d88");
            }
        } else if(requestCode == REQUEST_CODE_CHOOSE_CLODE_FILE) {
            final String actionId = actionIds.get("chooseCloudFile");
            if (resultCode == Activity.RESULT_OK) {
                // Each chosen FileModel becomes one {filePath, fileSize, fileName} object; an
                // empty selection sends "[]" with status 0.
                List<FileModel> fileList = data.getParcelableArrayListExtra("fileList");
                JSONArray jsonArray = new JSONArray();
                for (FileModel fModel: fileList) {
                    JSONObject fileJsonObj = new JSONObject();
                    try {
                        fileJsonObj.put("filePath", fModel.getFilePath());
                        fileJsonObj.put("fileSize", fModel.getSize_b());
                        fileJsonObj.put("fileName", fModel.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(fileJsonObj);
                }
                webView.executeJs(actionId, 0, jsonArray.toString());
            } else {
                webView.executeJs(actionId, 1, "\u53d6\u6d88");
            }
        } else if(requestCode == 1114) { // 本地视频
            // Shares the "recordVideo" id with getVideo's other choices. RESULT_OK with null data
            // sends nothing to the page.
            final String actionId = actionIds.get("recordVideo");
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    //获取视频路径
                    Uri uri = data.getData();
                    // The content Uri is resolved to a file path. java.io.File.length returns 0
                    // for a missing file, so such a path passes the 100 MB check below.
                    final String path =  ImageSelectorUtil.getRealPathFromUri(webView.getContext(), uri);
                    File file = new File(path);
                    if (file.length() > 100*1024*1024) {
                        Toast.makeText(webView.getContext(), "\u8bf7\u9009\u62e9\u5c0f\u4e8e100M\u7684\u89c6\u9891\u6587\u4ef6", Toast.LENGTH_SHORT).show();
                        webView.executeJs(actionId, 1, "\u8bf7\u9009\u62e9\u5c0f\u4e8e100M\u7684\u89c6\u9891\u6587\u4ef6");
                        return;
                    }
                    String videoPath = file.getAbsolutePath();
                    long videoSize = file.length();
                    JSONObject videoJsonObj = new JSONObject();
                    try {
                        // Unlike the file-chooser branch, the thumbnail here comes from
                        // Utils.getVideoThumb2 at its own size, and width and height are again
                        // sent as 0.
                        Bitmap bitmap = Utils.getVideoThumb2(videoPath);
                        String imgDataStr = CommonUtils.imgToBase64(bitmap);

                        videoJsonObj.put("videoPath", videoPath);
                        videoJsonObj.put("videoSize", videoSize);
                        videoJsonObj.put("imagePath", "");
                        videoJsonObj.put("image", imgDataStr);
                        videoJsonObj.put("width", 0);
                        videoJsonObj.put("height", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    webView.executeJs(actionId, 0, videoJsonObj.toString());
                }
            } else {
                webView.executeJs(actionId, 1,"\u53d6\u6d88");
            }
        }
    }

    /**
     * Must be called from the hosting activity's permission callback; PermissionsManager then runs
     * the pending onGranted or onDenied actions registered above.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
