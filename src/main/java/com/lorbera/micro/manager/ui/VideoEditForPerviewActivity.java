/*
 * Shows a lesson's preview videos, lets the user add more from a local picker, the camera or cloud
 * storage, rename or delete entries, and submit the list either as a draft or as final content.
 * getData fills videoList from the server and appends any file passed in at launch; VideoAdapter
 * draws rows straight from that list. A new video is staged in selectVideo, selectVideoPosition
 * and addFile, shown in the rename panel, and only added (and, for local files, uploaded to OSS)
 * when the rename is confirmed. Upload callbacks find their row again by videoUrl, because rows
 * can move while an upload runs. cancelUploadKeys records which uploads were cancelled on purpose.
 */
package com.lorbera.micro.manager.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.net.HttpResponseHandler;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.framework.ui.widgets.sweetAlert.SweetAlertDialog;
import com.lorbera.framework.utils.ImageSelectorUtil;
import com.lorbera.framework.utils.StringUtils;
import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.manager.api.ApiLessonForManager;
import com.lorbera.micro.manager.model.LessonContentPreviewModel;
import com.lorbera.micro.manager.model.LessonContentVideoModel;
import com.lorbera.micro.manager.model.RecordVideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEditForPerviewActivity extends BaseActivity {
    String TAG = "VideoEditForPerviewActivity_";

    /**
     * Request codes that onActivityResult uses to tell a camera recording apart from a
     * cloud-storage pick.
     */
    private static final int REQUEST_SELECT_RECORD = 102;
    private static final int REQUEST_SELECT_CLOUD_VIDEO = 103;

    MultiStateView multiStateView;
    RecyclerView rvVideos;
    TextView tvSubmitTemp;
    NestedScrollView scrollView;

    RelativeLayout rlEditName;
    TextView tvEditVideoOldName;
    EditText etEditVideoNewName;

    // 上传录课
    private String id;
    /**
     * Launch arguments read in getBundleExtras. A non-null fileUrl becomes an extra,
     * already-uploaded row once getData succeeds.
     */
    private String lessonName = null;
    private String fileUrl = null;
    private String fileName = null;
    private int fileTime = 0;

    /**
     * Holds the rows shared by the adapter, the upload callbacks and submission. getData may
     * replace the whole list with the server's, so code always reads this field rather than
     * keeping a reference.
     */
    List<LessonContentVideoModel> videoList = new ArrayList<>();
    VideoAdapter videoAdapter;
    /**
     * URLs whose upload was cancelled on purpose (deleted row or leaving the screen). The upload
     * failure callback checks this map so it shows no error dialog for them.
     */
    Map<String, Boolean> cancelUploadKeys = new HashMap<>();

    PopupWindow videoManagerPop;
    /**
     * Position of the row the popup menu acts on. -1 means selectVideo is a new video that is not
     * in videoList yet.
     */
    int selectVideoPosition = -1;
    LessonContentVideoModel selectVideo;

    SweetAlertDialog submitDialog;

    LinearLayout llMicroInfo;
    TextView tvMicroName;

    /**
     * Packs the arguments that getBundleExtras reads back. The caller gets RESULT_OK only after a
     * final (non-draft) submit.
     */
    public static void actionStart(Activity mContext, String id,
                                   String lesson_name,
                                   String file_url,
                                   String file_name,
                                   int file_time,
                                   int requestCode) {
        final Intent intent = new Intent(mContext, VideoEditForPerviewActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("lesson_name", lesson_name);
        intent.putExtra("file_url", file_url);
        intent.putExtra("file_name", file_name);
        intent.putExtra("file_time", file_time);
        mContext.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        id = extras.getString("id");

        lessonName = extras.getString("lesson_name");
        // The null defaults mean a missing extra leaves fileUrl null, so getData adds no local
        // row. A missing file_time reads as 0.
        fileUrl = extras.getString("file_url", null);
        fileName = extras.getString("file_name", null);
        fileTime = extras.getInt("file_time");

        TLog.i(TAG, "id:" + id);
        TLog.i(TAG, "fileUrl:" + fileUrl);
        TLog.i(TAG, "fileTime:" + fileTime);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_manager_video_edit_preview;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("添加内容", true);
        mTitleBarView.mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPage();
            }
        });

        // One progress dialog, created here and reused for every submit, with its title set per
        // submit.
        submitDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);

        llMicroInfo = (LinearLayout) $(R.id.llMicroInfo);
        tvMicroName = (TextView) $(R.id.tvMicroName);

        multiStateView = (MultiStateView) $(R.id.multiStateView);
        rvVideos = (RecyclerView) $(R.id.rvVideos);
        scrollView = (NestedScrollView) $(R.id.scrollView);

        rlEditName = (RelativeLayout) $(R.id.rlEditName);
        tvEditVideoOldName = (TextView) $(R.id.tvEditVideoOldName);
        etEditVideoNewName = (EditText) $(R.id.etEditVideoNewName);

        $(R.id.llSelectVideo, onClick);
        $(R.id.llSelectVideoForCloud, onClick);
        $(R.id.llToRecord, onClick);
        tvSubmitTemp = (TextView) $(R.id.tvSubmitTemp, onClick);
        $(R.id.tvSubmit, onClick);
        $(R.id.btnEditNameOk, onClick);
        $(R.id.btnEditNameCancel, onClick);

        // 等待
        multiStateView.setViewForState(R.layout.layout_view_loading, MultiStateView.VIEW_STATE_LOADING);
        // 出错
        multiStateView.setViewForState(R.layout.layout_view_error, MultiStateView.VIEW_STATE_ERROR);
        // The retry button on the error view runs the whole load again.
        multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        // The lesson-info block is shown only when a non-empty lesson name was passed.
        if (lessonName != null && lessonName.length() > 0) {
            llMicroInfo.setVisibility(View.VISIBLE);
            tvMicroName.setText(lessonName);
        } else {
            llMicroInfo.setVisibility(View.GONE);
        }

        // 弹出button
        View contentView = View.inflate(mContext, R.layout.popup_manager_video, null);
        contentView.findViewById(R.id.tv_video_edit).setOnClickListener(onClick);
        contentView.findViewById(R.id.tv_video_del).setOnClickListener(onClick);

        // A focusable popup with a transparent background that also takes outside touches, so
        // tapping elsewhere closes the row menu.
        videoManagerPop = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        videoManagerPop.setBackgroundDrawable(dw);
        videoManagerPop.setOutsideTouchable(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        rvVideos.setLayoutManager(linearLayoutManager);
        // Change animations are off so the frequent notifyItemChanged calls from upload progress
        // redraw rows in place instead of cross-fading.
        rvVideos.getItemAnimator().setChangeDuration(0);
        ((DefaultItemAnimator) rvVideos.getItemAnimator()).setSupportsChangeAnimations(false);

        videoAdapter = new VideoAdapter();
        rvVideos.setAdapter(videoAdapter);

        getData();
    }

    /**
     * Switches to the loading view, then to content or error. On success, server rows replace
     * videoList and are marked uploaded (progress 100). The launch file is then appended, and the
     * adapter is notified only when at least one row exists.
     */
    public void getData() {
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        ApiLessonForManager.getMicrolecturePreviewContent(mContext, id, new ApiBase.ResponseMoldel<LessonContentPreviewModel>() {
            @Override
            public void onSuccess(LessonContentPreviewModel data) {
                multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                if (data != null) {
                    // Server data counts as existing content only when its id is non-null,
                    // non-empty and not "0".
                    if (data.getId() != null && !data.getId().equals("") && !data.getId().equals("0")) {
                        // 草稿
                        if (data.getIfOnline() != 2) {
                            tvSubmitTemp.setVisibility(View.GONE);
                        }

                        // 章节
                        if (data.getMicrolectureContentPreviewChildList() != null &&
                                data.getMicrolectureContentPreviewChildList().size() > 0) {
                            videoList = data.getMicrolectureContentPreviewChildList();
                            for (LessonContentVideoModel item : videoList) {
                                item.setVideoProgress(100);
                            }
                        }
                    }
                }

                // The launch file is stored remotely already, so it gets progress 100 and never
                // starts an upload. An empty name falls back to the URL.
                if (fileUrl != null) {
                    LessonContentVideoModel localVideoModel = new LessonContentVideoModel();
                    if (StringUtils.isStringEmpty(fileName)) {
                        fileName = fileUrl;
                    }
                    localVideoModel.setName(fileName);
                    localVideoModel.setVideoTime(fileTime);
                    localVideoModel.setVideoUrl(fileUrl);
                    localVideoModel.setVideoProgress(100);
                    videoList.add(localVideoModel);
                }

                if (videoList != null && videoList.size() > 0) {
                    videoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                TextView tvErrorMsg = (TextView) multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.errorMsg);
                tvErrorMsg.setText(msg);
            }
        });
    }


    /**
     * One listener for the screen buttons and both popup items. The draft button submits with
     * status 2 and the submit button with status 1.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llSelectVideo) {
                // 选择视频
                toSelectVideo();
            } else if (v.getId() == R.id.llSelectVideoForCloud) {
                // 从云盘选择
                toSelectVideoForCloud();
            } else if (v.getId() == R.id.tvSubmitTemp) {
                toSubmitStep1Validate(2);
            } else if (v.getId() == R.id.tvSubmit) {
                toSubmitStep1Validate(1);
            } else if (v.getId() == R.id.llToRecord) {
                // 微课录屏-拍摄录屏
                toRecord();
            } else if (v.getId() == R.id.tv_video_edit) {
                //  修改视频名称
                toVideoEdit();
            } else if (v.getId() == R.id.tv_video_del) {
                //  删除视频
                toVideoDel();
            } else if (v.getId() == R.id.btnEditNameOk) {
                toEditNameConfirm();
            } else if (v.getId() == R.id.btnEditNameCancel) {
                toEditNameCancel();
            }
        }
    };



    /**
     * Closes the row menu and opens the rename panel for selectVideo, showing its name (or its URL
     * when the name is empty) and clearing the input. Callers must set selectVideoPosition and
     * addFile first, because toEditNameConfirm uses them to decide between adding and updating.
     */
    public void toVideoEdit() {
        videoManagerPop.dismiss();
        if (selectVideo == null) {
            return;
        }

        String videoName = selectVideo.getName();
        if (videoName == null || videoName.equals("")) {
            videoName = selectVideo.getVideoUrl();
        }

        rlEditName.setVisibility(View.VISIBLE);
        tvEditVideoOldName.setText(videoName);
        etEditVideoNewName.setText("");
    }

    /**
     * Hides the keyboard and the menu, then asks for confirmation. deleteVideoItem uses the
     * selectVideoPosition captured when the row's menu icon was tapped.
     */
    public void toVideoDel() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        videoManagerPop.dismiss();
        if (selectVideo == null) {
            return;
        }
        mDialog.showConfirmDialog(null,
                "课件删除后将不可恢复，学生端也将不可见，可能会导致关联笔记一并删除，是否继续删除？",
                "删除", "取消", new Runnable() {
                    @Override
                    public void run() {
                        deleteVideoItem();
                    }
                });
    }

    /**
     * An empty input keeps the current name. With position -1 the staged video is appended, and an
     * upload starts only when a local file is staged (cloud picks leave addFile null). Otherwise
     * only the existing row is redrawn. The selection state is cleared afterwards in every case.
     */
    public void toEditNameConfirm() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        rlEditName.setVisibility(View.GONE);

        String newVideoName = etEditVideoNewName.getText().toString();
        if (!newVideoName.equals("")) {
            selectVideo.setName(newVideoName);
        }

        if (selectVideoPosition == -1) {
            // 新增
            addVideoItem(selectVideo);
            if (addFile != null) {
                // 上传视频
                toUploadVideo(selectVideo.getVideoUrl(), addFile);
            }
        } else {
            updateVideoFileUI(selectVideoPosition);
        }

        selectVideoPosition = -1;
        selectVideo = null;
        addFile = null;
    }

    /**
     * Dropping the staged state discards a new video completely: it is never added to the list or
     * uploaded.
     */
    public void toEditNameCancel() {
        rlEditName.setVisibility(View.GONE);
        selectVideoPosition = -1;
        selectVideo = null;
        addFile = null;
    }

    /**
     * Asks for CAMERA through PermissionsManager and then opens the system video recorder.
     * onActivityResult handles the recording under REQUEST_SELECT_RECORD.
     */
    public void toRecord() {
        final String[] permissions = {
                Manifest.permission.CAMERA
        };
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivityForResult(intent, REQUEST_SELECT_RECORD);

                } catch (Exception e) {
                    e.printStackTrace();
                    mToast.showMessage("调用摄像机失败，" + e.getMessage());
                }
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(mContext, "请同意权限后进行操作", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only progress values 0 to 99 count as uploading. -1 (waiting) and 100 (done) do not. For
     * example, progresses [100, 45] give true and [100, -1] give false.
     */
    public boolean isUploadingVideo() {
        boolean isUpLoad = false;
        for (LessonContentVideoModel item : videoList) {
            if (item.getVideoProgress() != -1 && item.getVideoProgress() < 100) {
                isUpLoad = true;
                break;
            }
        }
        return isUpLoad;
    }

    /**
     * A final submit (1) needs at least one video, while a draft (2) may be empty. Both are
     * blocked while any upload is in progress.
     */
    public void toSubmitStep1Validate(int submitStatus) {
        if (submitStatus == 1) {
            if (videoList == null || videoList.size() == 0) {
                mToast.showMessage("请选择视频");
                return;
            }
        }

        if (isUploadingVideo()) {
            mToast.showMessage("视频上传中，请上传完成后再提交");
            return;
        }

        toSubmitStep4DataToServer(submitStatus);
    }

    // 提交内容
    public void toSubmitStep4DataToServer(int submitStatus) {
        JSONArray videoArray = new JSONArray();
        for (LessonContentVideoModel item : videoList) {
            try {
                JSONObject videoItem = new JSONObject();
                if (item.getId() != null) videoItem.put("id", item.getId());
                else videoItem.put("id", "");

                videoItem.put("name", item.getName());
                videoItem.put("video_url", item.getVideoUrl());
                videoItem.put("video_time", item.getVideoTime());
                if (item.getVideoImage() != null) {
                    videoItem.put("videoImage", item.getVideoImage());
                } else {
                    videoItem.put("videoImage", "");
                }
                videoArray.put(videoItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final String step4Data = videoArray.toString();
        final String msgLoading = submitStatus == 1 ? "提交内容中" : "保存草稿中";
        final String msgSuccess = submitStatus == 1 ? "提交成功" : "保存草稿成功";
        final String msgFailure = submitStatus == 1 ? "提交失败" : "保存草稿失败";
        submitDialog.setTitleText(msgLoading);
        submitDialog.show();
        ApiLessonForManager.addPreviewContentNew(mContext,
                id,
                step4Data,
                submitStatus,
                new ApiBase.ResponseMoldel<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        submitDialog.dismiss();
                        mDialog.showMsgDialog(null, msgSuccess, new Runnable() {
                            @Override
                            public void run() {
                                if (submitStatus == 1) {
                                    setResult(RESULT_OK);
                                }
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        submitDialog.dismiss();
                        mToast.showMessage(msgFailure + "，" + msg);
                    }
                });
    }

    public void toSelectVideo() {
        ImageSelectorUtil.getLocalVideo(this);
    }

    public void toSelectVideoForCloud() {
        CloudVideoSelectActivity.actionStart(this,  REQUEST_SELECT_CLOUD_VIDEO);
    }

    /**
     * -1 (row not found) is ignored. The adapter has no payload-aware bind, so the payload string
     * falls through to a full rebind of that row.
     */
    public void updateVideoFileUI(int position) {
        if (position != -1) {
            videoAdapter.notifyItemChanged(position, "name,progress");
        }
    }

    /**
     * Cancels the row's upload first, which also marks its URL so the resulting failure callback
     * shows no dialog, and then removes the row.
     */
    public void deleteVideoItem() {
        cancelUploadVideo(videoList.get(selectVideoPosition).getVideoUrl());
        videoList.remove(selectVideoPosition);
        videoAdapter.notifyDataSetChanged();
    }



    public void addVideoItem(LessonContentVideoModel file) {
        videoList.add(file);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search for the first row with this URL, returning -1 when none matches. Upload
     * callbacks use it because deletions can shift positions during an upload.
     */
    public int getVideoPosition(String videoUrl) {
        int position = -1;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getVideoUrl().equals(videoUrl)) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * The local file staged for upload until the rename is confirmed. It is null for cloud picks
     * and existing rows.
     */
    File addFile;

    // 文件上传提前准备
    private void toUploadBefore(File file) {
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf(".");
        String fileType = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        String videoUrl = new Date().getTime() + fileType;

        LessonContentVideoModel video = new LessonContentVideoModel();
        video.setName(fileName);
        video.setVideoUrl(videoUrl);
        video.setVideoTime(0);
        video.setVideoProgress(0);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            video.setVideoTime(mediaPlayer.getDuration() / 1000);
        } catch (Exception e) {
        } finally {
            mediaPlayer.release();
        }

        addFile = file;
        selectVideo = video;
        selectVideoPosition = -1;
        // 编辑视频信息
        toVideoEdit();
    }

    // 获取OSS授权后上传视频
    private void toUploadVideo(final String videoUrl, final File file) {
        mDialog.showLoadingDialog();
        ApiLessonForManager.getAliyunOSSAuthorizationMicro(mContext,
                "",
                new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
                    @Override
                    public void onSuccess(AliyunOssAuthModel data) {
                        mDialog.closeDialog();
                        AliyunOssAuthModel.AuthDetail content = data.getAuthorization();
                        Map<String, Object> postData = new HashMap<>();
                        postData.put("key", videoUrl);
                        postData.put("policy", content.getPolicy());
                        postData.put("OSSAccessKeyId", content.getAccessid());
                        // Asks OSS to answer a successful form upload with status 200.
                        postData.put("success_action_status", "200");
                        postData.put("signature", content.getSignature());

                        HttpComponent.upload(videoUrl, content.getHost(),
                                postData, file, new HttpResponseHandler() {
                                    @Override
                                    public void onSuccess(String result) {
                                        // 更新数据
                                        final int videoPosition = getVideoPosition(videoUrl);
                                        if (videoPosition == -1) {
                                            return;
                                        }
                                        videoList.get(videoPosition).setVideoProgress(100);
                                        updateVideoFileUI(videoPosition);
                                    }

                                    @Override
                                    public void onFailure(int statusCode) {
                                        final int videoPosition = getVideoPosition(videoUrl);
                                        if (videoPosition == -1) {
                                            return;
                                        }

                                        LessonContentVideoModel updateVideoModel = videoList.get(videoPosition);
                                        videoList.remove(videoPosition);
                                        videoAdapter.notifyDataSetChanged();

                                        // 弹出提示框
                                        if (!cancelUploadKeys.containsKey(videoUrl)) {
                                            mDialog.showMsgDialog("上传失败", updateVideoModel.getName() + "上传失败，请重新选择上传。");
                                        }
                                    }

                                    @Override
                                    public void onProgress(int uploadProgress) {
                                        final int videoPosition = getVideoPosition(videoUrl);
                                        if (videoPosition == -1) {
                                            return;
                                        }

                                        // 更新数据
                                        videoList.get(videoPosition).setVideoProgress(uploadProgress);
                                        updateVideoFileUI(videoPosition);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        final int videoPosition = getVideoPosition(videoUrl);
                        if (videoPosition != -1) {
                            videoList.remove(videoPosition);
                            videoAdapter.notifyDataSetChanged();
                        }
                        mDialog.showMsgDialog(null, msg);
                    }
                });
    }

    /**
     * A null or empty URL does nothing. "all" cancels every row's URL, finished ones included.
     * Each cancelled URL is recorded so its failure callback stays silent.
     */
    public void cancelUploadVideo(String videoUrl) {
        if (videoUrl == null || videoUrl.equals("")) {
            return;
        }

        if (!videoUrl.equals("all")) {
            cancelUploadKeys.put(videoUrl, true);
            HttpComponent.cancel(videoUrl);
        } else {
            for (LessonContentVideoModel item : videoList) {
                cancelUploadKeys.put(item.getVideoUrl(), true);
                HttpComponent.cancel(item.getVideoUrl());
            }
        }
    }

    @Override
    public void onBackPressed() {
        backPage();
    }

    /**
     * Asks for confirmation only while an upload is in progress. Both paths cancel every upload
     * and finish without setting a result.
     */
    public void backPage() {
        if (isUploadingVideo()) {
            mDialog.showConfirmDialog("提示", "视频正在上传中，确定要退出吗？", new Runnable() {
                @Override
                public void run() {
                    cancelUploadVideo("all");
                    finish();
                }
            });
        } else {
            cancelUploadVideo("all");
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the results is what lets PermissionsManager call onGranted or onDenied in
        // toRecord.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch resolves the returned Uri to a file path and silently ignores a file that
        // does not exist, then stages it like a recording.
        if (requestCode == 1114 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                String path = ImageSelectorUtil.getRealPathFromUri(mContext, uri);

                final File selectFile = new File(path);
                if (!selectFile.exists()) {
                    return;
                }

                toUploadBefore(selectFile);
            }
        } else if (requestCode == REQUEST_SELECT_RECORD) {
            if (resultCode == RESULT_OK) {
                // A recording with no Uri is ignored. A path that cannot be resolved, or a file
                // that is missing, is reported to the user instead of staged.
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }

                String path = NativeWebView.FileUtils.getPath(mContext, uri);
                if (TextUtils.isEmpty(path)) {
                    mDialog.showMsgDialog(null, "获取文件地址失败");
                    return;
                }

                try {
                    final File selectFile = new File(path);
                    if (!selectFile.exists()) {
                        mToast.showMessage("文件不存在，" + selectFile.getAbsolutePath());
                        return;
                    }

                    toUploadBefore(selectFile);

                } catch (Exception e) {
                    e.printStackTrace();
                    mToast.showMessage(e.getMessage());
                    return;
                }
            }
        } else if (requestCode == REQUEST_SELECT_CLOUD_VIDEO) {
            if (resultCode == RESULT_OK) {
                // Cloud videos are already stored, so the row gets progress 100 and addFile stays
                // null, which means confirming the rename adds the row without uploading.
                RecordVideoModel videoModel = (RecordVideoModel) data.getSerializableExtra("data");

                LessonContentVideoModel video = new LessonContentVideoModel();
                video.setName(videoModel.getName());
                video.setVideoUrl(videoModel.getFileUrl());
                video.setVideoTime(videoModel.getDuration());
                video.setVideoProgress(100);

                selectVideoPosition = -1;
                selectVideo = video;
                addFile = null;

                toVideoEdit();
            }
        }
    }


    /**
     * Reads the activity's current videoList field on every call, so it follows getData replacing
     * the list.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {
        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_video_data, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, final int position) {
            final LessonContentVideoModel data = videoList.get(position);

            // A row with no name shows the last path segment of its URL, for example "a/b/c.mp4"
            // shows "c.mp4".
            String videoName = data.getName();
            if (videoName == null || videoName.equals("")) {
                videoName = data.getVideoUrl();
                if (videoName.contains("/")) {
                    videoName = videoName.substring(videoName.lastIndexOf("/") + 1);
                }
            }
            holder.tvVideoName.setText(videoName);


            // Seconds are split into minutes and seconds, and zero parts are omitted. For example,
            // 75 gives "1分钟15秒", 120 gives "2分钟", and 0 gives an empty string.
            int m = data.getVideoTime() / 60;
            int s = data.getVideoTime() % 60;
            String videoTime = (m > 0 ? (m + "分钟") : "") + (s > 0 ? (s + "秒") : "");
            holder.tvVideoTime.setText(videoTime);

            // -1 shows the waiting text, 0 to 99 shows the progress bar, and 100 shows the
            // uploaded text.
            if (data.getVideoProgress() == -1) {
                holder.pbVideo.setVisibility(View.GONE);
                holder.tvVideoStatus.setVisibility(View.VISIBLE);
                holder.tvVideoStatus.setText("准备上传中");
            } else if (data.getVideoProgress() >= 0 && data.getVideoProgress() < 100) {
                holder.pbVideo.setVisibility(View.VISIBLE);
                holder.tvVideoStatus.setVisibility(View.GONE);
                holder.tvVideoStatus.setText("");

                holder.pbVideo.setProgress(data.getVideoProgress());
            } else if (data.getVideoProgress() == 100) {
                holder.pbVideo.setVisibility(View.GONE);
                holder.tvVideoStatus.setVisibility(View.VISIBLE);
                holder.tvVideoStatus.setText("视频已上传");
            }


            // Captures this row and its bind-time position as the menu target. addFile is cleared
            // so renaming an existing row never starts an upload. The popup opens just below the
            // icon, 10 pixels higher than the default position.
            holder.ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectVideo = data;
                    selectVideoPosition = position;
                    addFile = null;
                    videoManagerPop.showAsDropDown(holder.ivRight, 0, -10);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, which would otherwise crash the RecyclerView when it
            // counts rows.
            return videoList != null ? videoList.size() : 0;
        }
    }

    /**
     * Holds the views of one row so binding does not look them up again.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView tvVideoName;
        TextView tvVideoTime;
        TextView tvVideoStatus;
        ProgressBar pbVideo;
        ImageView ivRight;

        public VideoViewHolder(View view) {
            super(view);
            ivRight = (ImageView) view.findViewById(R.id.ivRight);
            tvVideoName = (TextView) view.findViewById(R.id.tvVideoName);
            tvVideoTime = (TextView) view.findViewById(R.id.tvVideoTime);
            tvVideoStatus = (TextView) view.findViewById(R.id.tvVideoStatus);
            pbVideo = (ProgressBar) view.findViewById(R.id.pbVideo);
        }
    }
}
