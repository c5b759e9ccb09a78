/*
 * Lets a director write a notice, optionally attach one picture, choose teachers and/or parents as
 * the audience, pick grades and publish it. On start the grade list is requested, kept in
 * stageList and given to the adapter. The select-all box sets the checked flags on those grade
 * objects, and getSelectedIds later reads the same flags. Picking a picture, by camera or photo
 * picker, compresses it and stores the result's path in absoluteImagePath. Publishing first
 * uploads that file to OSS when there is one, after fetching an authorization. It then posts a
 * submit step that checks audience and grades and calls leaderPublish.
 */
package com.lorbera.user.ui.activity.message;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.api.ApiOther;
import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.CompressImageUtil;
import com.lorbera.framework.utils.FileUtils;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.ImageSelectorUtil;
import com.lorbera.framework.utils.KeyboardUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiDirectors;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.model.directors.MsgStageGradeModel;
import com.lorbera.user.model.directors.MsgStageModel;
import com.lorbera.user.ui.adapter.DirectorsMsgPublishClazzAdapter;
import com.lorbera.user.ui.widget.PictureSelectorPopupWindow;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;

/**
 * @Description : 园长发布通知消息
 */
public class NoticePublishActivityDirectors extends BaseActivity {

    private EditText et_msg_content;
    private ImageView iv_msg_add_pic, iv_msg_delete_pic;

    private CheckBox cb_msg_teacher, cb_msg_parent, cb_select_all;
    private RecyclerView mRecyclerview;
    private DirectorsMsgPublishClazzAdapter mAdapter;
    /**
     * Stages returned by the grade request, each holding grades whose checked flags record the
     * selection; it stays null until the request succeeds.
     */
    private List<MsgStageModel> stageList;

    /**
     * Request code for the photo picker; onActivityResult compares against it to tell that result
     * apart from request code 1112.
     */
    private final int REQUEST_CODE_GET_PICTRUE_FROM_PHOTO = 2000;

    /**
     * Saved to and restored from the instance state bundle under STATE_CAMARA_IMAGE_PATH.
     */
    private String camaraImagePath; //拍照后的图片文件地址
    private static final String STATE_CAMARA_IMAGE_PATH = "camara_image_path";
    /**
     * Set after compression succeeds and cleared by deletePic; a non-empty value is what makes
     * handlePublish upload a picture first.
     */
    private String absoluteImagePath; //选中图片的路径

    /**
     * Reset to null at the start of every publish, then filled by the upload callback before the
     * submit step reads it.
     */
    private String uploadSuccessImageUrl = null; //保存上传成功后的路径

    /**
     * Created at field initialization, so it is bound to the looper of the thread that constructs
     * the activity; handlePublish posts its submit step through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with what 0 carries a local image path in obj: the handler closes the
            // loading dialog, keeps the path, shows the picture and reveals the delete button.
            if (msg.what == 0) {
                mDialog.closeDialog();
                absoluteImagePath = (String) msg.obj;
                ImageLoaderHelper.displayLocalImage(absoluteImagePath, iv_msg_add_pic);
                iv_msg_delete_pic.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_msg_publish_directors;
    }

    @Override
    protected void initViewsAndEvents() {

        initTitleBar("发布通知", true);

        et_msg_content = (EditText) $(R.id.et_msg_content);
        // The title bar's right-hand text acts as the publish button.
        mTitleBarView.setRightText("发布", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePublish();
            }
        });

        iv_msg_add_pic = (ImageView) $(R.id.iv_msg_add_pic);
        iv_msg_delete_pic = (ImageView) $(R.id.iv_msg_delete_pic);
        cb_msg_teacher = (CheckBox) $(R.id.cb_msg_teacher);
        cb_msg_parent = (CheckBox) $(R.id.cb_msg_parent);
        cb_select_all = (CheckBox) $(R.id.cb_select_all);
        mRecyclerview = (RecyclerView) $(R.id.recyclerview);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(manager);
        // With nested scrolling off, the list does not dispatch nested scroll events to a parent.
        mRecyclerview.setNestedScrollingEnabled(false);

        initEvent();

        // Until this request succeeds stageList is null, so select-all does nothing and
        // getSelectedIds returns null.
        getStageList();
    }

    private void initEvent() {

        // Tapping the background container hides the soft keyboard.
        $(R.id.ll_container, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideSoftKeyboard(NoticePublishActivityDirectors.this);
            }
        });

        iv_msg_add_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideSoftKeyboard(NoticePublishActivityDirectors.this);
                addPic();
            }
        });

        iv_msg_delete_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePic();
            }
        });

        //全选监听
        cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Before the grades arrive, or when none came back, toggling select-all only
                // changes the box itself.
                if (stageList == null || stageList.size() == 0) {
                    return;
                }
                if (mAdapter == null) {
                    return;
                }

                // Sets every grade of every stage to the box's new state, so unchecking select-all
                // clears all grades, including ones picked by hand.
                for (MsgStageModel msgStage : stageList) {
                    List<MsgStageGradeModel> gradeList = msgStage.getGradeList();
                    if (gradeList != null && gradeList.size() > 0) {
                        for (MsgStageGradeModel item : gradeList) {
                            item.setChecked(b);
                        }
                    }
                }

                // The adapter was given this same list, so a full refresh is enough to show the
                // new flags.
                mAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * 获取该园区园长的所有年级信息列表
     */
    private void getStageList() {
        mDialog.showLoadingDialog();
        ApiDirectors.listChairmanGrade(mContext, new ApiBase.ResponseMoldel<List<MsgStageModel>>() {

            @Override
            public void onSuccess(List<MsgStageModel> list) {
                mDialog.closeDialog();
                stageList = list;
                // A null or empty result leaves mAdapter null and the list blank.
                if (stageList != null && stageList.size() > 0) {
                    mAdapter = new DirectorsMsgPublishClazzAdapter(mContext, list);
                    mRecyclerview.setAdapter(mAdapter);
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                // On failure the server's message is shown in a dialog and the list stays empty.
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private void handlePublish() {
        // Content is trimmed first, so spaces alone count as empty, and a single letter between
        // spaces is one character long and fails the two-character check.
        final String content = et_msg_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            mToast.showMessage("请填写内容");
            return;
        }

        if (content.length() < 2) {
            mToast.showMessage("发布内容至少两个字");
            return;
        }

        // Clearing it each time means a publish without a picture never reuses the URL from an
        // earlier upload.
        uploadSuccessImageUrl = null; //成功上传后的图片地址
        // Both branches below share this submit step; audience and grades are checked inside it,
        // so with a picture they are checked only after the upload has finished.
        final Runnable runSubmit = new Runnable() {
            @Override
            public void run() {
                String sides = getSides();//选中的发布人
                if (TextUtils.isEmpty(sides)) {
                    mToast.showMessage("请选择发布给谁");
                    return;
                }

                String gradeIdsSelected = getSelectedIds();
                if (TextUtils.isEmpty(gradeIdsSelected)) {
                    mToast.showMessage("请选择年级");
                    return;
                }

                TLog.i(TAG_LOG, "gradeIdsSelected: " + gradeIdsSelected);

                // The image URL is null when no picture was attached.
                leaderPublish(content, uploadSuccessImageUrl, gradeIdsSelected, sides);
            }
        };

        //有图片时先上传图片
        if (absoluteImagePath != null && !absoluteImagePath.equals("")) {
            mDialog.showLoadingDialog();
            ApiOther.getAliyunOSSAuthorization(mContext, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {

                @Override
                public void onFailure(int errorCode, String msg) {
                    mDialog.closeDialog();
                    mToast.showMessage(msg);
                }

                @Override
                public void onSuccess(AliyunOssAuthModel response) {
                    ApiOther.uploadFile(response, new File(absoluteImagePath), new ApiBase.ResponseMoldel<String>() {

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            mDialog.closeDialog();
                            mToast.showMessage(msg);
                        }

                        @Override
                        public void onSuccess(String response) {
                            mDialog.closeDialog();
                            uploadSuccessImageUrl = response;
                            // Posting instead of calling directly runs the submit step on
                            // mHandler's looper.
                            mHandler.post(runSubmit);
                        }
                    });
                }
            });
        } else {
            // Without a picture the step is still posted, so both paths run it the same way.
            mHandler.post(runSubmit);
        }
    }

    /**
     * Maps the two boxes to the sides string: teacher alone gives "1", parent alone "2", both
     * "1,2", neither null.
     */
    private String getSides() {
        if (!cb_msg_teacher.isChecked() && !cb_msg_parent.isChecked()) {
            return null;
        } else if (cb_msg_teacher.isChecked() && cb_msg_parent.isChecked()) {
            return "1,2";
        } else if (cb_msg_teacher.isChecked()) {
            return "1";
        } else {
            return "2";
        }
    }

    /**
     * Joins the ids of checked grades across all stages in list order; with checked ids 3 and 7
     * the buffer holds "3,7," and dropping the last comma gives "3,7".
     */
    private String getSelectedIds() {
        StringBuffer sb = new StringBuffer();

        // Before the grade list loads this returns null, the same as when nothing is checked.
        if (stageList == null) {
            return null;
        }

        for (MsgStageModel msgStage : stageList) {
            List<MsgStageGradeModel> gradeList = msgStage.getGradeList();
            if (gradeList == null || gradeList.size() <= 0) {
                continue;
            }

            for (MsgStageGradeModel item : gradeList) {
                if (item.isChecked()) {
                    sb.append(item.getId());
                    sb.append(",");
                }
            }
        }

        // With no checked grade there is no comma to drop, so null is returned and the caller asks
        // the user to pick a grade.
        if (sb.length() == 0) {
            return null;
        }
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * 添加图片
     */
    private void addPic() {
        // The popup is anchored to the root layout and offers a camera choice and a photo-library
        // choice.
        PictureSelectorPopupWindow picSelectorWindow = new PictureSelectorPopupWindow(mContext, $(R.id.ll_root));
        picSelectorWindow.setOnCamaraClickListener(new PictureSelectorPopupWindow.OnCamaraClickListener() {
            @Override
            public void onClick() {
                String[] PERMISSIONS_STORAGE_CAMARA = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The camera choice needs camera and storage permission; once granted,
                // ImageSelectorUtil starts the capture and returns the path kept for
                // onActivityResult. Denial does nothing.
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(NoticePublishActivityDirectors.this, PERMISSIONS_STORAGE_CAMARA, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        camaraImagePath = ImageSelectorUtil.modifyFromCamara(NoticePublishActivityDirectors.this);
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });
            }
        });

        picSelectorWindow.setOnPhotoClickListener(new PictureSelectorPopupWindow.OnPhotoClickListener() {
            @Override
            public void onClick() {
                String[] PERMISSIONS_STORAGE_PICTURE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(NoticePublishActivityDirectors.this, PERMISSIONS_STORAGE_PICTURE, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // The picker is limited to one photo with its camera entry hidden, and its
                        // result comes back under REQUEST_CODE_GET_PICTRUE_FROM_PHOTO.
                        Intent intent = new Intent(NoticePublishActivityDirectors.this, PhotoPickerActivity.class);
                        intent.putExtra("MAX_COUNT", 1);
                        intent.putExtra("SHOW_CAMERA", false);
                        startActivityForResult(intent, REQUEST_CODE_GET_PICTRUE_FROM_PHOTO);
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });
            }
        });
    }

    private void deletePic() {
        // Restores the placeholder and clears the path, so the next publish skips the upload.
        iv_msg_add_pic.setImageResource(R.drawable.msg_publish_add);
        iv_msg_delete_pic.setVisibility(View.GONE);
        absoluteImagePath = null;
    }

    /**
     * 发布
     */
    private void leaderPublish(String content, String noticeImage, String gradeIdsString, String sides) {

        mDialog.showLoadingDialog();
        // gradeIdsString and sides are the comma-separated strings built by getSelectedIds and
        // getSides, and noticeImage may be null.
        ApiMessage.leaderSaveSystemMessage(mContext, "", content, noticeImage, null, gradeIdsString, sides, new ApiBase.ResponseMoldel<Object>() {

            @Override
            public void onSuccess(Object response) {
                mDialog.closeDialog();
                publishSuccess();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private void publishSuccess() {
        mToast.showMessage(R.string.msg_publish_success);
        // Posts an event with code 104 on the default EventBus for other subscribers, then closes
        // this screen.
        EventBus.getDefault().post(new EventCenter<>(104));
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera path across recreation, because the photo result can reach a new
        // instance of the activity.
        outState.putString(STATE_CAMARA_IMAGE_PATH, camaraImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        camaraImagePath = savedInstanceState.getString(STATE_CAMARA_IMAGE_PATH);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionsManager so the pending PermissionsResultAction gets
        // onGranted or onDenied.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and any earlier picture stays in place.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 1112) {
            // Without a remembered camera path there is no file to compress.
            if (TextUtils.isEmpty(camaraImagePath)) {
                return;
            } else {
                mDialog.showLoadingDialog("图片处理中，请稍后");
                // Compression runs asynchronously; on success the compressed file's path, not the
                // original, becomes the picture that publishing uploads.
                CompressImageUtil.compressImageAsync(this, camaraImagePath, new CompressImageUtil.Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        mDialog.closeDialog();
                        absoluteImagePath = ((File) result).getAbsolutePath();
                        ImageLoaderHelper.displayLocalImage(absoluteImagePath, iv_msg_add_pic);
                        iv_msg_delete_pic.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure() {
                        mDialog.closeDialog();
                        mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
                    }
                });
            }
        } else if (requestCode == REQUEST_CODE_GET_PICTRUE_FROM_PHOTO) {
            // Only the first selected path is used, which matches the picker's limit of one.
            ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (ArrayUtil.isEmpty(photos))
                return;
            mDialog.showLoadingDialog("图片处理中，请稍后");
            CompressImageUtil.compressImageAsync(this, photos.get(0), new CompressImageUtil.Callback() {
                @Override
                public void onSuccess(Object result) {
                    mDialog.closeDialog();
                    absoluteImagePath = ((File) result).getAbsolutePath();
                    ImageLoaderHelper.displayLocalImage(absoluteImagePath, iv_msg_add_pic);
                    iv_msg_delete_pic.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure() {
                    mDialog.closeDialog();
                    mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the temporary cache folder when the screen is destroyed.
        File cacheFolder = new File(BaseAppConstants.getTempCachePath());
        FileUtils.delete(cacheFolder);
    }
}
