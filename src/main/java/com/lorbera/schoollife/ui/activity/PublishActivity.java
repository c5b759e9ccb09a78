/*
 * Lets a user write a post, attach photos or a video, choose which classes can see it, and publish
 * it. Photos come back from a picker and are compressed on a background thread. They are then
 * inserted into imageList just before its trailing add-button slot. A recorded or picked video
 * becomes circleFile, with a cover frame, and replaces the photo grid with a preview. On publish,
 * handlePublish fetches one OSS authorization, uploads the attachment, and collects the remote
 * addresses. It then posts runSubmit, which checks the text and calls teacherPublish; on success
 * teacherPublish posts event 108 and closes the screen.
 */
package com.lorbera.schoollife.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.api.ApiOther;
import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.activity.SmallVideoPlayerActivity;
import com.lorbera.framework.utils.CompressImageUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.ImageSelectorUtil;
import com.lorbera.framework.utils.KeyboardUtil;
import com.lorbera.recordvideo.activity.VideoRecordActivity;
import com.lorbera.recordvideo.utils.ToastUtils;
import com.lorbera.schoollife.R;
import com.lorbera.schoollife.api.ApiCircle;
import com.lorbera.schoollife.model.CircleFile;
import com.lorbera.schoollife.model.TempModel;
import com.lorbera.schoollife.ui.adapter.PublishClazzAdapter;
import com.lorbera.schoollife.ui.adapter.PublishPhotoAdapter;
import com.lorbera.schoollife.utils.ArrayUtil;
import com.lorbera.schoollife.utils.Callback;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.ActionRewardModel;
import com.lorbera.user.model.ClazzModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

import org.json.JSONObject;

/**
 * 功能描述 发布动态
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener, PublishPhotoAdapter.OnItemClickListener {

    /**
     * Post text. It is read and trimmed only when runSubmit runs, which happens after any uploads
     * have finished.
     */
    private EditText et_msg_content;
    /**
     * Three-column grid of the user's classes. The entries checked in listTemp become the
     * comma-joined clazzIds argument.
     */
    private RecyclerView mRecyclerview;
    /**
     * Three-column photo grid backed by imageList. It is hidden whenever a video preview is shown.
     */
    private RecyclerView ry_photos;
    private PublishClazzAdapter mAdapter;
    private PublishPhotoAdapter mPhotoAdapter;
    /**
     * Holds one TempModel per class from getClazzList, each starting unchecked. It stays empty
     * until that request succeeds, so until then getSelectedIds returns null and publishing is
     * refused.
     */
    private List<TempModel> listTemp = new ArrayList<>();
    //存放已选中的PATH集合
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Receives every path that selectImages adds; the upload, preview and delete logic work from
     * imageList instead.
     */
    private ArrayList<String> selectImageList = new ArrayList<>();
    /**
     * Remote photo addresses for the current publish press, in selection order.
     * ArrayUtil.listToString joins them into the imgIds argument of teacherPublish.
     */
    private ArrayList<String> uploadSuccessImageList = new ArrayList<>();
    /**
     * Local path read by the request-code 1112 result; when it is empty, that result is ignored.
     */
    protected String camaraImagePath;
    //最多选择图片数
    public static final int MAX_IMAGE_COUNT = 9;
    /**
     * Remaining photo slots. onAddClick recomputes it and getPhoto passes it to the picker as
     * MAX_COUNT.
     */
    private int leftNum = 9;
    /**
     * Request code of the photo picker started in getPhoto; its result carries the SELECTED_PHOTOS
     * list.
     */
    public static final int REQUEST_CODE_PHOTO_XIANGCE = 0x65;
    /**
     * Request code passed to VideoRecordActivity. Its result carries the video path, the cover
     * path, the size and the frame size.
     */
    public static final int REQUEST_CODE_RECORD_VIDEO = 0x67;
    /**
     * Recording limit handed to VideoRecordActivity together with REQUEST_CODE_RECORD_VIDEO.
     */
    public static final long MAX_SEOND = 180;

    /**
     * Both sheets are rebuilt on every show call. onClick cancels them through these fields, so
     * each handler expects that its own sheet was shown first.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetDialog mBottomSheetVideoDialog;
    private RelativeLayout rl_video;
    private ImageView iv_video;
    private ImageView iv_delete_video;
    /**
     * Local video attachment: file_path holds the video, file_name the cover JPEG, plus the size
     * and frame dimensions. While it is non-null, publishing uploads the video and not the photos;
     * the delete button resets it to null.
     */
    private CircleFile circleFile = null;
    /**
     * The uploaded video and cover (remote URLs) that the post sends.
     */
    private CircleFile uploadedFile = null;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_publish;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    /**
     * Set when a non-empty photo pick comes back and cleared when the last photo is deleted. While
     * it is set, showPicDialog hides the video entry, so only photos can be added until every
     * photo is removed.
     */
    private boolean isAlreadySelectPhoto = false;

    @Override
    protected void initViewsAndEvents() {

        initTitleBar("发布动态", true);

        // The title bar's right action is the only path into handlePublish.
        mTitleBarView.setRightText("发布", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePublish();
            }
        });
        rl_video = $(R.id.rl_video);
        iv_video = $(R.id.iv_video);
        // Clicks on the preview and on its delete button are dispatched by onClick in this class.
        iv_video.setOnClickListener(this);
        iv_delete_video = $(R.id.iv_delete_video);
        iv_delete_video.setOnClickListener(this);
        et_msg_content = $(R.id.et_msg_content);
        mRecyclerview = $(R.id.recyclerview_clazz);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerview.setLayoutManager(layoutManager);
        // The spacing decoration assumes three columns, matching this GridLayoutManager.
        mRecyclerview.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 10.0f)));
        mRecyclerview.setNestedScrollingEnabled(false);
        mAdapter = new PublishClazzAdapter(mContext);
        mRecyclerview.setAdapter(mAdapter);
        ry_photos = (RecyclerView) $(R.id.ry_photos);
        mPhotoAdapter = new PublishPhotoAdapter(mContext, true, true);
        // This first entry becomes the add-button slot. selectImages, getSelectedImages and
        // onAddClick all treat imageList's last element as that slot, so it must stay last and
        // must never be removed.
        imageList.add("");
        mPhotoAdapter.setList(imageList);
        mPhotoAdapter.setClickListener(this);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 3);
        ry_photos.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 10.0f)));
        ry_photos.setLayoutManager(linearLayoutManager);
        ry_photos.setNestedScrollingEnabled(false);
        ry_photos.setAdapter(mPhotoAdapter);
        // The class list loads asynchronously; a publish press before it arrives fails the class
        // check.
        getClazzList();
        initEvent();
    }


    /**
     * Checks the class selection first, then takes one of two routes. With nothing attached it
     * submits at once; otherwise it uploads the attachment and submits from the last upload
     * callback. A set circleFile takes priority, so its video is uploaded and any photos are
     * skipped.
     */
    private void handlePublish() {
        // getSelectedIds returns null when no class is checked, and TextUtils.isEmpty treats null
        // as empty.
        if (TextUtils.isEmpty(getSelectedIds())) {
            mToast.showMessage("请选择可看到的班级");
            return;
        }

        // Runs on the main thread after all uploads finish, so the content check happens only
        // after the files are already uploaded. uploadSuccessImageList is cleared on every
        // press, so it holds only this press's photo uploads.
        final Runnable runSubmit = new Runnable() {
            @Override
            public void run() {
                String msg = et_msg_content.getText().toString().trim();
                // A trimmed length below two is rejected, for example "  a " trims to "a", which
                // has length 1. The files uploaded for this press are not reused; the next press
                // uploads them again.
                if (TextUtils.isEmpty(msg) || msg.length() < 2) {
                    mToast.showMessage("发布内容至少两个字");
                } else {
                    if (!ArrayUtil.isEmpty(uploadSuccessImageList) || circleFile != null) {

                        // Photos go as comma-joined addresses in imgIds with a null imgPath. The
                        // video branch instead sends an empty imgIds and a JSON descriptor.
                        if (!ArrayUtil.isEmpty(uploadSuccessImageList)) {
                            teacherPublish(et_msg_content.getText().toString().trim(), ArrayUtil.listToString(uploadSuccessImageList), getSelectedIds(), null);
                        } else if (circleFile != null) {
                            // filePath is the remote video. fileName is the remote cover with its
                            // width and height query appended. fileType is sent empty, and the
                            // frame size comes from the local recording or extraction.
                            JSONObject imgPath = new JSONObject();
                            try {
                                imgPath.put("filePath", uploadedFile.getFile_path());
                                imgPath.put("fileSize", uploadedFile.getFile_size());
                                imgPath.put("fileName", uploadedFile.getFile_name());
                                imgPath.put("fileType", "");
                                imgPath.put("fileWidth", uploadedFile.getFile_width());
                                imgPath.put("fileHeight", uploadedFile.getFile_height());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            teacherPublish(et_msg_content.getText().toString().trim(), "", getSelectedIds(), imgPath);
                        }

                    } else {
                        // Text-only post: no photo addresses and no video descriptor.
                        teacherPublish(et_msg_content.getText().toString().trim(), "", getSelectedIds(), null);
                    }
                }
            }
        };

        uploadSuccessImageList.clear();
        if (ArrayUtil.isEmpty(getSelectedImages()) && circleFile == null) {
            // Even with nothing to upload, runSubmit goes through mHandler, just as it does at the
            // end of every upload path.
            mHandler.post(runSubmit);
        } else {

            // The first upload callback closes this dialog, because uploadFile closes it on both
            // success and failure, even while other uploads are still running. teacherPublish then
            // shows it again.
            mDialog.showLoadingDialog();
            // One authorization serves every upload of this press. On failure nothing is uploaded,
            // and the user can simply press publish again.
            ApiOther.getAliyunOSSAuthorization(mContext, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
                @Override
                public void onFailure(int code, String msg) {
                    mDialog.closeDialog();
                    mToast.showMessage(msg);
                }

                @Override
                public void onSuccess(final AliyunOssAuthModel authModel) {
                    if (circleFile != null) {//上传视频
                        // The steps run one after another: upload the video, then upload the cover
                        // stored in file_name, then load the cover through Glide to read its size.
                        uploadFile(authModel, circleFile.getFile_path(), new Callback<String>() {
                            @Override
                            public void callback(String videoUrl) {
                                // The remote copy goes into uploadedFile; circleFile keeps the
                                // local files, so a later publish attempt uploads them again.
                                uploadedFile = new CircleFile();
                                uploadedFile.setFile_path(videoUrl);
                                uploadedFile.setFile_size(circleFile.getFile_size());
                                uploadedFile.setFile_width(circleFile.getFile_width());
                                uploadedFile.setFile_height(circleFile.getFile_height());

                                uploadFile(authModel, circleFile.getFile_name(), new Callback<String>() {
                                    @Override
                                    public void callback(final String videoImg) {
                                        // Glide fetches the uploaded cover from its remote address
                                        // only to read its pixel size.
                                        Glide.with(mContext)
                                                .asBitmap()
                                                .load(videoImg)
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        //获得图片的宽高
                                                        int width = resource.getWidth();
                                                        int height = resource.getHeight();
                                                        // For example, a 720x1280 cover at address U becomes
                                                        // U?width=720&height=1280. This becomes the cover
                                                        // name sent as fileName, and runSubmit is posted
                                                        // only after it is set.
                                                        String img = String.format("%s?width=%d&height=%d", videoImg, width, height);
                                                        uploadedFile.setFile_name(img);
                                                        mHandler.post(runSubmit);
                                                    }
                                                });
                                    }
                                });
                            }
                        });
                    } else {
                        if (!ArrayUtil.isEmpty(getSelectedImages())) {
                            uploadSuccessImageList.clear();
                            // Each selected image gets one slot here. The counter is a one-element
                            // array because the anonymous callbacks cannot assign a captured
                            // local.
                            final String[] uploaded = new String[getSelectedImages().size()];
                            final int[] doneCount = {0};
                            for (int i = 0; i < getSelectedImages().size(); i++) {
                                final int index = i;
                                // The uploads run concurrently and their callbacks can arrive in
                                // any order; each address goes to its selection index, so
                                // uploadSuccessImageList keeps selection order.
                                uploadFile(authModel, getSelectedImages().get(i), new Callback<String>() {
                                    @Override
                                    public void callback(final String url) {

                                        // A lone photo is loaded back through Glide so its width
                                        // and height can be appended, as for the video cover. With
                                        // several photos, the bare addresses are sent.
                                        if(getSelectedImages().size()==1){
                                            Glide.with(mContext)
                                                    .asBitmap()
                                                    .load(url)
                                                    .into(new SimpleTarget<Bitmap>() {
                                                        @Override
                                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                                            int width = resource.getWidth();
                                                            int height = resource.getHeight();

                                                            String img =  String.format("%s?width=%d&height=%d",url, width, height);
                                                            uploadSuccessImageList.add(img);
                                                            // With one selected image, the first add meets this
                                                            // condition.
                                                            if (uploadSuccessImageList.size() == getSelectedImages().size()) {
                                                                mHandler.post(runSubmit);
                                                            }
                                                        }
                                                    });
                                        }else {
                                            uploaded[index] = url;
                                            // The callback that completes the count copies all
                                            // slots at once. For example, three photos that finish
                                            // in the order 2, 0, 1 fill uploaded[2], uploaded[0]
                                            // and uploaded[1]; the third callback then adds them
                                            // in order 0, 1, 2.
                                            if (++doneCount[0] == uploaded.length) {
                                                uploadSuccessImageList.addAll(Arrays.asList(uploaded));
                                                mHandler.post(runSubmit);
                                            }
                                        }


                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * 发布功能
     */
    private void teacherPublish(String content, String imgIds, String clazzIds, JSONObject imgPath) {
        // imgIds holds comma-joined photo addresses or is empty, and imgPath holds the video
        // descriptor or is null. On failure the server message appears in a dialog and the screen
        // stays open, keeping the text, the photos and circleFile.
        mDialog.showLoadingDialog();
        ApiCircle.addDynamic(mContext, content, imgIds, clazzIds, imgPath,
                new ApiBase.ResponseMoldel<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        mDialog.closeDialog();
                        publishSuccess();

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        mDialog.closeDialog();
                        mDialog.showMsgDialog(null, msg);
                    }
                });
    }

    /**
     * Shared exit after a successful post; the reward dialog's cancel button performs the same two
     * steps.
     */
    private void publishSuccess() {
        EventBus.getDefault().post(new EventCenter<>(108));
        finish();
    }

    /**
     * 奖励
     *
     * @param model
     */
    private void showRewardDialog(ActionRewardModel model) {
        // Shows the model's reward count and text in a dialog that an outside touch cannot
        // dismiss. Only its cancel button closes it, and that button also posts event 108 and
        // finishes the activity.
        View dialogView = View.inflate(mContext, com.lorbera.user.R.layout.dialog_reward, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(dialogView).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // A null background removes the default dialog frame, so only the inflated layout shows.
        window.setBackgroundDrawable(null);
        TextView tv_add_kmoney = (TextView) dialogView.findViewById(com.lorbera.user.R.id.tv_add_kmoney);
        TextView tv_action_text = (TextView) dialogView.findViewById(com.lorbera.user.R.id.tv_action_text);
        TextView tv_cancel = (TextView) dialogView.findViewById(com.lorbera.user.R.id.tv_cancel);
        // For example, a number of 5 renders as 5 followed by the K-coin suffix.
        tv_add_kmoney.setText(model.getNumber() + "个K币");
        tv_action_text.setText(model.getInfo());
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                EventBus.getDefault().post(new EventCenter<>(108));
                finish();
            }
        });
    }

    private void initEvent() {
        // A tap on the ll_container view hides the soft keyboard.
        $(R.id.ll_container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftKeyboard(PublishActivity.this);
            }
        });
    }

    /**
     * get Clazz data
     */
    private void getClazzList() {
        // Builds listTemp with every class unchecked. A null or empty response leaves the earlier
        // list and the adapter as they were.
        ApiUser.listUserClazz(mContext, new ApiBase.ResponseMoldel<List<ClazzModel>>() {
            @Override
            public void onSuccess(List<ClazzModel> data) {
                mDialog.closeDialog();
                if (data != null && data.size() != 0) {
                    listTemp.clear();
                    for (ClazzModel model : data) {
                        TempModel temp = new TempModel(model.getClazzId(), model.getClazzName(), false);
                        listTemp.add(temp);
                    }
                    mAdapter.setList(listTemp);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * Spacing for the three-column grids. Every item gets space below it, and each item outside
     * the first column also gets space on its left. For example, positions 0, 3 and 6 get no left
     * gap, while 1, 2, 4 and 5 do.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column comes from the child's layout position modulo 3, which is hard-coded and
            // must match the span count.
            int itemPosition = parent.getChildLayoutPosition(view);
            if (itemPosition % 3 != 0) {
                outRect.left = space;
            }
            outRect.bottom = space;
        }
    }


    /**
     * imageList.size() - 1 leaves out the add slot. For example, four photos make five entries,
     * which gives 9 - 4 = 5 free slots; at nine photos a toast is shown and no sheet opens.
     */
    @Override
    public void onAddClick() {
        KeyboardUtil.hideSoftKeyboard(this);
        //计算剩余可选数量
        leftNum = MAX_IMAGE_COUNT - (imageList.size() - 1);
        if (leftNum < 1) {
            ToastUtils.s(this, String.format(Locale.US, "最多只能选择%d张图片", MAX_IMAGE_COUNT));
        } else {
            showPicDialog();
        }
    }

    /**
     * position indexes imageList directly, so it must point at a photo and never at the trailing
     * add slot.
     */
    @Override
    public void onDeleteClick(int position) {
        imageList.remove(position);

        // Removing the last photo clears the flag and brings the video entry back into the sheet.
        if (ArrayUtil.isEmpty(getSelectedImages())) {
            isAlreadySelectPhoto = false;
        }
        mPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * The pager gets a copy of the photo sublist without the add slot, so position lines up with
     * photo order.
     */
    @Override
    public void onSeeBigPhotoClick(int position) {
        Intent intent = new Intent(this, PhotoPagerActivity.class);
        intent.putExtra("current_item", position);
        intent.putStringArrayListExtra("photos", new ArrayList<>(getSelectedImages()));
        intent.putExtra("show_delete", false);
        startActivity(intent);
    }

    /**
     * @return 选中的班级id，以逗号分隔；没有选中时返回null
     */
    private String getSelectedIds() {

        // Each checked id is followed by a comma and the last comma is then deleted. For example,
        // checked ids 3 and 7 give "3,7", in listTemp order.
        StringBuffer buffer = new StringBuffer();
        for (TempModel model : listTemp) {
            if (model._isCheckd) {
                buffer.append(model._id);
                buffer.append(",");
            }
        }
        if (buffer.length() == 0) {
            return null;
        } else {
            return buffer.deleteCharAt(buffer.length() - 1).toString();
        }
    }

    /**
     * Creates a new sheet on each call and replaces the field. All three entries route to onClick.
     */
    public void showPicDialog() {
        mBottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetEdit);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_pic, null);
        TextView tval = view.findViewById(R.id.tv_video);
        TextView tvPhoto = view.findViewById(R.id.tv_photo);
        TextView tvCancle = view.findViewById(R.id.tv_cancle);
        if (isAlreadySelectPhoto) {
            tval.setVisibility(View.GONE);
        } else {
            tval.setVisibility(View.VISIBLE);
        }
        tval.setOnClickListener(this);
        tvPhoto.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }


    /**
     * Second-level sheet with record, pick-from-storage and cancel entries, all routed to onClick.
     * The record entry follows the same photo flag as the first sheet.
     */
    public void showVideoTypeDialog() {
        mBottomSheetVideoDialog = new BottomSheetDialog(mContext, R.style.BottomSheetEdit);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_video, null);
        TextView tvRecord = view.findViewById(R.id.tv_video_record);
        TextView tvSelect = view.findViewById(R.id.tv_video_select);
        TextView tvCancle = view.findViewById(R.id.tv_video_cancle);
        if (isAlreadySelectPhoto) {
            tvRecord.setVisibility(View.GONE);
        } else {
            tvRecord.setVisibility(View.VISIBLE);
        }
        tvRecord.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        mBottomSheetVideoDialog.setContentView(view);
        mBottomSheetVideoDialog.show();

    }

    /**
     * One dispatcher for the sheet entries and the preview buttons. Each sheet handler cancels its
     * own sheet field, so an entry must come from the sheet that field currently holds.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.tv_video) {
            mBottomSheetDialog.cancel();
            showVideoTypeDialog();
        } else if (id == R.id.tv_photo) {
            // The view id is passed as the flag. The picker opens only after the permission
            // callback grants access.
            getPhoto(v.getId());
            mBottomSheetDialog.cancel();
        } else if (id == R.id.tv_cancle) {
            mBottomSheetDialog.cancel();
        } else if (id == R.id.tv_video_record) {
            recordVideo();
            mBottomSheetVideoDialog.cancel();
        } else if (id == R.id.tv_video_select) {
            ImageSelectorUtil.getLocalVideo(PublishActivity.this);
            mBottomSheetVideoDialog.cancel();
        } else if (id == R.id.tv_video_cancle) {
            mBottomSheetVideoDialog.cancel();
        } else if (id == R.id.iv_delete_video) {
            // Clearing circleFile sends the next publish back to the photo or text-only route and
            // restores the photo grid.
            circleFile = null;
            rl_video.setVisibility(View.GONE);
            ry_photos.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_video) {

            // circleFile is set whenever this preview is visible, because the preview is shown
            // only after it is assigned and is hidden when it is cleared.
            SmallVideoPlayerActivity.startActivity(PublishActivity.this, circleFile.getFile_path(), circleFile.getFile_name());

        }

    }

    /**
     * Requests storage, camera and audio permissions. Once onGranted fires, it opens the recorder,
     * whose result returns under REQUEST_CODE_RECORD_VIDEO.
     */
    private void recordVideo() {

        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(PublishActivity.this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                VideoRecordActivity.startActivity(PublishActivity.this, MAX_SEOND, REQUEST_CODE_RECORD_VIDEO);
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(mContext, "请同意权限后进行操作", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param flag 从相册获取或者从相机拍摄
     */
    private void getPhoto(final int flag) {
        // flag is the id of the clicked view. Only tv_photo opens the picker, capped at leftNum;
        // any other id just requests the permissions.
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(PublishActivity.this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                if (flag == R.id.tv_photo) {
                    Intent intent = new Intent(PublishActivity.this, PhotoPickerActivity.class);
                    intent.putExtra("MAX_COUNT", leftNum);
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_XIANGCE);
                }
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(PublishActivity.this, "请同意权限后进行操作", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Handles four request codes: the photo pick, the 1112 result, the recorded video and the 1114
     * picked video. Each video branch replaces circleFile and swaps the photo grid for the
     * preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PHOTO_XIANGCE) {
            if (resultCode == RESULT_OK) {

                // With RESULT_OK, data must be non-null here, because it is read without a check.
                final ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (!ArrayUtil.isEmpty(photos)) {

                    isAlreadySelectPhoto = true;
                    mDialog.showLoadingDialog("图片处理中，请稍后");
                    // Compression runs on a background thread, and the results are added on the UI
                    // thread so imageList changes only there. The flag is already set before
                    // compression starts, even if compression then fails.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<File> imageFiles = CompressImageUtil.compressImageList(mContext, photos);
                            PublishActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.closeDialog();
                                    // A null or empty result adds nothing, shows a failure dialog
                                    // and leaves the flag set.
                                    if (imageFiles != null && imageFiles.size() != 0) {
                                        for (File f : imageFiles) {
                                            selectImages(f.getAbsolutePath());
                                        }
                                    } else {
                                        mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
                                    }
                                }
                            });
                        }
                    }).start();

                }

            } else {
                ToastUtils.s(this, "取消选择");
            }

            //如果有图片被选中
            if (getSelectedImages().size() > 0) {
                rl_video.setVisibility(View.GONE);
                ry_photos.setVisibility(View.VISIBLE);

            }
        } else if (requestCode == 1112) {
            if (resultCode == RESULT_OK) {
                //防止 takePhoto拍摄后 回调为空
                if (TextUtils.isEmpty(camaraImagePath)) {
                    return;
                } else {
                    //在相册中显示刚拍摄的图片
                    MediaScannerConnection.scanFile(this, new String[]{camaraImagePath}, null, null);

                    File f = new File(camaraImagePath);
                    //获取拍照后图片的本地压缩路径
                    File imageFile = CompressImageUtil.compressImage(mContext, f);

                    selectImages(imageFile.getAbsolutePath());
                }

            } else {
                ToastUtils.s(this, "取消了照相");
            }
            //如果有图片被选中
            if (getSelectedImages().size() > 0) {
                rl_video.setVisibility(View.GONE);
                ry_photos.setVisibility(View.VISIBLE);

            }
        } else if (requestCode == REQUEST_CODE_RECORD_VIDEO) {
            if (resultCode == RESULT_OK) {

                // The recorder returns the cover as imagePath and the video as videoPath. Missing
                // numeric extras default to 0.
                String imagePath = data.getStringExtra("imagePath");

                String videoPath = data.getStringExtra("videoPath");
                long videoSize = data.getLongExtra("videoSize", 0);

                int width = data.getIntExtra("width", 0);
                int height = data.getIntExtra("height", 0);


                // The cover goes into file_name and the video into file_path, the layout that
                // handlePublish relies on when uploading.
                circleFile = new CircleFile();
                circleFile.setFile_height(height);
                circleFile.setFile_name(imagePath);
                circleFile.setFile_width(width);
                circleFile.setFile_path(videoPath);
                circleFile.setFile_size(videoSize);
                if (circleFile != null) {
                    ImageLoaderHelper.displayLocalImage(imagePath, iv_video);
                    rl_video.setVisibility(View.VISIBLE);
                    ry_photos.setVisibility(View.GONE);
                }

            } else {
                ToastUtils.s(this, "取消了录制");
            }
        } else if (requestCode == 1114) {
            // This branch reads a content URI and resolves it to a file path before use.
            if (resultCode == RESULT_OK && data != null) {
                final Uri uri = data.getData();
                final String realPathFromUri = ImageSelectorUtil.getRealPathFromUri(mContext, uri);

                File file = new File(realPathFromUri);
                // The limit is 100 * 1024 * 1024 = 104,857,600 bytes. A larger file is refused
                // before any frame is extracted, and the previous attachment stays as it was.
                if (file.length() > 100 * 1024 * 1024) {
                    Toast.makeText(mContext, "请选择小于100M的视频文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Here imagePath is the picked video and videoPath is a new cover JPEG in the temp
                // cache, named with the current time in milliseconds. The names are reversed
                // compared with the recorder branch, but the fields end up the same.
                String imagePath = file.getAbsolutePath();
                String videoPath = BaseAppConstants.getTempCachePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                long videoSize = file.length();
                int width = 0;
                int height = 0;
                try {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    // Extracts a frame and stores it as a quality-100 JPEG at videoPath, deleting
                    // any earlier file of that name first. If anything throws, the video is not
                    // attached.
                    Bitmap frameAtTime;
                    try {
                        mmr.setDataSource(imagePath);
                        frameAtTime = mmr.getFrameAtTime();
                    } finally {
                        mmr.release();
                    }
                    // Width and height come from the extracted frame, not from the video metadata.
                    width = frameAtTime.getWidth();
                    height = frameAtTime.getHeight();
                    FileOutputStream fos;
                    File file1 = new File(videoPath);
                    if (file1.exists()) {
                        file1.delete();
                    }
                    fos = new FileOutputStream(videoPath);
                    try {
                        frameAtTime.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "视频处理失败，请重新选择", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Same field layout as the recorder branch: video in file_path and cover in
                // file_name.
                circleFile = new CircleFile();
                circleFile.setFile_width(width);
                circleFile.setFile_height(height);
                circleFile.setFile_name(videoPath);
                circleFile.setFile_path(imagePath);
                circleFile.setFile_size(videoSize);
                if (circleFile != null) {
                    ImageLoaderHelper.displayLocalImage(videoPath, iv_video);
                    rl_video.setVisibility(View.VISIBLE);
                    ry_photos.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * 选择图片后，刷新相片列表
     *
     * @param photoPaths 要加载的图片路径集合
     */
    protected final void selectImages(String... photoPaths) {
        // Null or empty input returns early without touching the adapter.
        if (photoPaths == null || photoPaths.length == 0) {
            return;
        }
        for (String photoPath : photoPaths) {
            //在imageList最后一项（添加按钮）的前面插入图片
            imageList.add(imageList.size() - 1, photoPath);
            selectImageList.add(photoPath);
        }
        // Before initViewsAndEvents creates the adapter, paths are still recorded but nothing is
        // refreshed.
        if (mPhotoAdapter != null) {
            mPhotoAdapter.setList(imageList);
            mPhotoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @return 获取全部选中的图片
     */
    protected final List<String> getSelectedImages() {

        // Returns a live subList view of imageList without its last entry. Callers fetch it again
        // after each change instead of keeping it. imageList must always hold the add slot, since
        // on an empty list subList(0, -1) throws.
        return imageList.subList(0, imageList.size() - 1);
    }


    /**
     * Uploads one local file with the given authorization and passes the returned address to
     * callback. Both outcomes close the loading dialog; on failure only a toast is shown and
     * callback is not called, so that publish attempt goes no further.
     */
    private void uploadFile(AliyunOssAuthModel data, String fileUrl, final Callback<String> callback) {
        ApiOther.uploadFile(data, new File(fileUrl), new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mToast.showMessage(msg);
            }

            @Override
            public void onSuccess(String data) {
                mDialog.closeDialog();
                callback.callback(data);
            }
        });
    }


    /**
     * Forwards the results to PermissionsManager, the same manager that recordVideo and getPhoto
     * request through.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

}
