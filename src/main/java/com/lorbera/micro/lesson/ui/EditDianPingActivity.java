/*
 * Lets the user edit an existing remark on a dynamic and send it back to the server. The launch
 * extras supply the current text, image addresses, voice clip and ranked students, and the screen
 * shows them for editing. Images are kept in imageList, whose last entry is an empty placeholder
 * that the grid shows as the add cell, so every insert goes before it and getSelectedImages leaves
 * it out. When there are images, publishing first fetches OSS upload credentials, uploads each
 * local path and keeps entries starting with "http" as they are. Only then does it call
 * addRemarkOn, and a successful reply is returned to the caller as the "data" result extra before
 * the activity finishes.
 */
package com.lorbera.micro.lesson.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.api.ApiOther;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.CompressImageUtil;
import com.lorbera.framework.utils.KeyboardUtil;
import com.lorbera.framework.utils.MediaPlayerHelper;
import com.lorbera.framework.utils.StringUtils;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.DynamicRemarkOnVO;
import com.lorbera.micro.lesson.model.RankStudentVO;
import com.lorbera.micro.lesson.ui.adapter.PublishPhotoAdapter;
import com.lorbera.recordvideo.utils.ToastUtils;
import com.lorbera.user.UserLibManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

public class EditDianPingActivity extends BaseActivity implements View.OnClickListener {

    // 图片选择
    public static final int REQUEST_CODE_PHOTO_XIANGCE = 101;
    /**
     * Request code for the audio record page opened from ll_add_voice; its result carries the
     * uploaded address under "url", the seconds under "second" and the local file under
     * "filePath".
     */
    public static final int REQUEST_CODE_RECORD_AUDIO = 1003;

    /**
     * Values of the remark being edited, read from the launch extras. mVoice and mVoiceTime can be
     * replaced by a new recording or cleared by the delete button, and are sent on publish in
     * whatever state they are then.
     */
    private String mDynamicId, mVoice, mVoiceTime, mRemarkOn, mImages, voiceFilePath;
    /**
     * Ranked students shown in the ranking row; when exactly three are present their ids are
     * joined in list order into remarkBy on publish.
     */
    private List<RankStudentVO> students;
    /**
     * How many more photos may be picked; recomputed on each add tap and passed to the picker as
     * MAX_COUNT.
     */
    private int leftNum = MAX_IMAGE_COUNT;
    protected String camaraImagePath;// 摄像头拍摄的图片路径
    /**
     * Frames of the play icon: started when playback starts and reset to the first frame when it
     * ends.
     */
    private AnimationDrawable animationDrawable;
    private MediaPlayerHelper mediaPlayerHelper = MediaPlayerHelper.getInstance();

    private ImageView iv_back, iv_delete_pic, ic_yuyin, iv_remind, iv_tong, iv_yin, iv_jin;
    private LinearLayout ll_yuyin_view, ll_yuyin, ll_ranking, ll_add_voice;
    private RecyclerView ry_photos;
    public LinearLayout ll_theme;
    public TextView title_text, tv_publish;
    private TextView tv_yuyin_times, tv_tong, tv_yin, tv_jin;
    /**
     * Limit on real images in the grid, not counting the placeholder cell.
     */
    public static final int MAX_IMAGE_COUNT = 3;
    public EditText et_msg_content;
    /**
     * Grid contents: selected paths or addresses, followed by one empty placeholder that the
     * adapter shows as the add cell.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    private ArrayList<String> selectImageList = new ArrayList<>();
    /**
     * Final image addresses in selection order, filled just before submission and joined into the
     * images field.
     */
    private ArrayList<String> uploadSuccessImageList = new ArrayList<>();

    private PublishPhotoAdapter mPhotoAdapter;
    private Button btn_jin, btn_yin, btn_tong;
    private TextView tv_ranking_title;

    @Override
    protected void getBundleExtras(Bundle extras) {
        mDynamicId = extras.getString("dynamicId");
        mRemarkOn = extras.getString("remarkOn");
        mImages = extras.getString("images");
        mVoice = extras.getString("voice");
        mVoiceTime = extras.getString("voiceTime");
        students = (List<RankStudentVO>) extras.getSerializable("students");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_publish_question;
    }

    @Override
    protected void initViewsAndEvents() {
        iv_back = (ImageView) $(R.id.iv_back);
        title_text = (TextView) $(R.id.title_text);
        tv_publish = (TextView) $(R.id.tv_publish);

        ll_theme = (LinearLayout) $(R.id.ll_theme);

        et_msg_content = (EditText) $(R.id.et_msg_content);
        ll_yuyin = (LinearLayout) $(R.id.ll_yuyin);
        ll_yuyin_view = (LinearLayout) $(R.id.ll_yuyin_view);
        tv_yuyin_times = (TextView) $(R.id.tv_yuyin_times);
        ic_yuyin = (ImageView) $(R.id.ic_yuyin);
        ll_add_voice = (LinearLayout) $(R.id.ll_add_voice);
        iv_delete_pic = (ImageView) $(R.id.iv_delete_pic);

        ry_photos = (RecyclerView) $(R.id.ry_publish_photos);

        ic_yuyin.setImageResource(R.drawable.audio_play_anim);
        animationDrawable = (AnimationDrawable) ic_yuyin.getDrawable();

        iv_back.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        ll_yuyin_view.setOnClickListener(this);
        iv_delete_pic.setOnClickListener(this);
        ll_add_voice.setOnClickListener(this);

        ll_ranking = (LinearLayout) $(R.id.ll_ranking);
        tv_ranking_title = (TextView) $(R.id.tv_ranking_title);
        iv_remind = (ImageView) $(R.id.iv_remind);
        btn_jin = (Button) $(R.id.btn_jin);
        btn_yin = (Button) $(R.id.btn_yin);
        btn_tong = (Button) $(R.id.btn_tong);
        iv_jin = (ImageView) $(R.id.iv_jin);
        iv_yin = (ImageView) $(R.id.iv_yin);
        iv_tong = (ImageView) $(R.id.iv_tong);
        tv_jin = (TextView) $(R.id.tv_jin);
        tv_yin = (TextView) $(R.id.tv_yin);
        tv_tong = (TextView) $(R.id.tv_tong);

        // setData uses the views bound above, so it must run after them.
        setData();
    }

    private void setData() {
        title_text.setText("修改点评");
        tv_publish.setText("发布");

        ll_theme.setVisibility(View.GONE);
        // An existing remark is shown with the cursor placed at its end; otherwise only the hint
        // is set.
        if (!TextUtils.isEmpty(mRemarkOn)) {
            et_msg_content.setText(mRemarkOn);
            et_msg_content.setSelection(mRemarkOn.length());
        } else {
            et_msg_content.setHint("请输入总结");
        }

        mPhotoAdapter = new PublishPhotoAdapter(mContext, true);
        // The placeholder goes in first, and each parsed image is inserted at size-1, so the
        // placeholder stays last and the images keep their order. For images a and b: [""] becomes
        // [a, ""], then [a, b, ""].
        imageList.add("");
        if (!TextUtils.isEmpty(mImages)) {
            ArrayList<String> strings = StringUtils.stringToArrayList(mImages);
            for (String s : strings) {
                imageList.add(imageList.size() - 1, s);
            }
        }
        mPhotoAdapter.setList(imageList);
        mPhotoAdapter.setClickListener(new PublishPhotoAdapter.OnItemClickListener() {
            @Override
            public void onAddClick() {
                KeyboardUtil.hideSoftKeyboard(EditDianPingActivity.this);
                // Slots left are the limit minus the real images. With two images, imageList holds
                // three entries, so leftNum = 3 - (3 - 1) = 1; with three images leftNum is 0 and
                // the toast replaces the picker.
                leftNum = MAX_IMAGE_COUNT - (imageList.size() - 1);
                if (leftNum < 1) {
                    ToastUtils.s(mContext, String.format(Locale.US, "最多只能选择%d张图片", MAX_IMAGE_COUNT));
                    return;
                }
                getPhoto();
            }

            @Override
            public void onDeleteClick(int position) {
                // The adapter position indexes imageList directly; the adapter is then told to
                // redraw.
                imageList.remove(position);
                mPhotoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSeeBigPhotoClick(int position) {
                Intent intent = new Intent(mContext, PhotoPagerActivity.class);
                intent.putExtra("current_item", position);
                // The pager is given the photos the grid shows, in the grid's order.
                intent.putStringArrayListExtra("photos", new ArrayList<>(getSelectedImages()));
                intent.putExtra("show_delete", false);
                startActivity(intent);
            }
        });
        // Three columns: three images plus the add cell make four cells over two rows.
        GridLayoutManager aoManager = new GridLayoutManager(mContext, 3);
        ry_photos.setLayoutManager(aoManager);
        // Nested scrolling is off so the grid moves with its scrolling parent instead of scrolling
        // on its own.
        ry_photos.setNestedScrollingEnabled(false);
        ry_photos.setAdapter(mPhotoAdapter);

        // The voice row appears only when a voice address exists, and the duration is shown as the
        // seconds followed by a closing quote mark.
        if (!TextUtils.isEmpty(mVoice)) {
            ll_yuyin.setVisibility(View.VISIBLE);
            tv_yuyin_times.setText(String.format("%s”", mVoiceTime));
        } else {
            ll_yuyin.setVisibility(View.GONE);
        }

        // The ranking row is display-only here, so its buttons and remind icon are hidden. Each
        // student goes by rank 1, 2 or 3 into the matching name and avatar views, and any other
        // rank is skipped.
        if (students != null && students.size() > 0) {
            ll_ranking.setVisibility(View.VISIBLE);
            tv_ranking_title.setText("积极之星");
            iv_remind.setVisibility(View.GONE);
            btn_jin.setVisibility(View.GONE);
            btn_yin.setVisibility(View.GONE);
            btn_tong.setVisibility(View.GONE);
            for (RankStudentVO studentVO : students) {
                TextView tv = null;
                ImageView iv = null;
                if (studentVO.getRank() == 1) {
                    tv = tv_jin;
                    iv = iv_jin;
                } else if (studentVO.getRank() == 2) {
                    tv = tv_yin;
                    iv = iv_yin;
                } else if (studentVO.getRank() == 3) {
                    tv = tv_tong;
                    iv = iv_tong;
                }
                if (tv != null) {
                    tv.setText(studentVO.getStudentName());
                }
                if (iv != null) {
                    // The default avatar shows while loading, on failure and for an empty address;
                    // loaded images are cached in memory and on disk.
                    ImageLoader.getInstance().displayImage(studentVO.getStudentImage(), iv,
                            new DisplayImageOptions.Builder().cacheInMemory(true)
                            .cacheOnDisk(true)
                            .showImageForEmptyUri(R.drawable.ic_ranking_avatar_default)
                            .showImageOnFail(R.drawable.ic_ranking_avatar_default)
                            .showImageOnLoading(R.drawable.ic_ranking_avatar_default).build());
                }
            }
        } else {
            ll_ranking.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_publish) {
            handlePublish();
        } else if (v.getId() == R.id.ll_yuyin_view) {
            playAudio(mVoice);
        } else if (v.getId() == R.id.iv_delete_pic) {
            // Clearing both voice fields means the next publish sends empty strings for them.
            mVoice = "";
            mVoiceTime = "";
            ll_yuyin.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ll_add_voice) {
            // The recording page class comes from the user library's listener; its result comes
            // back under REQUEST_CODE_RECORD_AUDIO.
            Class audioRecordPage = UserLibManager.getLibListener().getAudioRecordPage();
            Intent intent = new Intent(mContext, audioRecordPage);
            startActivityForResult(intent, REQUEST_CODE_RECORD_AUDIO);
        }
    }

    /**
     * Does nothing for an empty address. Otherwise it plays through the shared helper and ties the
     * icon animation to the start and end callbacks. Selecting frame 0 before stopping returns the
     * icon to its idle look.
     */
    private void playAudio(String audio) {
        if (TextUtils.isEmpty(audio)) {
            return;
        }
        mediaPlayerHelper.playSound(audio, new MediaPlayerHelper.MediaPlayerListener() {
            @Override
            public void onStart() {
                animationDrawable.start();
            }

            @Override
            public void onEnd(boolean isTimeUp) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override comes after the super call so that it applies to the finishing
        // activity.
        overridePendingTransition(android.R.anim.fade_in, R.anim.activity_anim_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared player is released whenever the activity leaves the foreground, which stops
        // any playback.
        mediaPlayerHelper.release();
    }

    /**
     * Sends the remark with the addresses in uploadSuccessImageList and the current voice values.
     * remarkBy is filled only for exactly three students; for example, ids 7, 9 and 4 give
     * "7,9,4", and any other count sends "". On success the returned model becomes the "data"
     * result and the activity finishes; on failure it stays open and shows the message.
     */
    private void publishZongJie(final String remarkOn) {
        String remarkBy = "";
        if (students != null && students.size() == 3) {
            remarkBy = students.get(0).getStudentId() + "," + students.get(1).getStudentId() + "," + students.get(2).getStudentId();
        }
        ApiLesson.addRemarkOn(mContext, mDynamicId, remarkOn,
                ArrayUtil.listToString(uploadSuccessImageList), mVoice, mVoiceTime, remarkBy,
                new ApiBase.ResponseMoldel<DynamicRemarkOnVO>() {
                    @Override
                    public void onFailure(int code, final String message) {
                        ToastUtils.s(getContext(), message);
                    }

                    @Override
                    public void onSuccess(DynamicRemarkOnVO model) {
                        ToastUtils.s(getContext(), "发布成功");
                        Intent intent = new Intent();
                        intent.putExtra("data", model);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    /**
     * 上传图片到阿里云
     */
    private void uploadFile(AliyunOssAuthModel aliyunOssAuthModel, String imagePath,
            final com.lorbera.micro.lesson.model.Callback<String> callback) {
        // Each upload closes the loading dialog when it returns. On success the resulting address
        // is passed to the callback; on failure only the message is shown and the callback is not
        // called.
        File imageFile = new File(imagePath);
        ApiOther.uploadFile(aliyunOssAuthModel, imageFile, new ApiBase.ResponseMoldel<String>() {

            @Override
            public void onFailure(final int code, final String message) {
                mDialog.closeDialog();
                mToast.showMessage(message);
            }

            @Override
            public void onSuccess(final String model) {
                mDialog.closeDialog();
                callback.callback(model);
            }
        });
    }

    private void handlePublish() {
        // Text is trimmed, so whitespace-only input counts as empty and stops publishing with a
        // message.
        final String content = et_msg_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            mToast.showMessage("发布内容不能为空");
            return;
        }
        // Submission is wrapped in a runnable so both branches below can post it to the handler
        // instead of calling it inline.
        final Runnable runSubmit = new Runnable() {
            @Override
            public void run() {
                publishZongJie(content);
            }
        };
        // With no images, leftover addresses from an earlier attempt are cleared so none are sent.
        if (ArrayUtil.isEmpty(getSelectedImages())) {
            // 没有图片
            uploadSuccessImageList.clear();
            mHandler.post(runSubmit);
        } else {
            // The dialog stays up through the credential fetch and the uploads; it is closed in
            // uploadFile or in the failure callback below.
            mDialog.showLoadingDialog();
            // 上传图片
            ApiOther.getAliyunOSSAuthorization(mContext,
                    new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
                        @Override
                        public void onFailure(final int code, final String message) {
                            mDialog.closeDialog();
                            mToast.showMessage(message);
                        }

                        @Override
                        public void onSuccess(final AliyunOssAuthModel model) {
                            // Clears results from an earlier attempt. uploaded has one slot per
                            // selected image, so each result lands at its own index whatever order
                            // the uploads finish in. doneCount is a one-element array so the inner
                            // callbacks can increment it.
                            uploadSuccessImageList.clear();
                            final String[] uploaded = new String[getSelectedImages().size()];
                            final int[] doneCount = {0};

                            for (int i = 0; i < getSelectedImages().size(); i++) {
                                final int index = i;
                                // Entries starting with "http" are treated as already uploaded
                                // and reused as they are. Other entries are local paths that must
                                // be uploaded first.
                                if (getSelectedImages().get(i).startsWith("http")) {
                                    // 已经上传的
                                    uploaded[index] = getSelectedImages().get(i);
                                    // Submission fires only once the collected count equals the
                                    // selection size. Whichever image completes last triggers it,
                                    // and addresses keep the order of the selection.
                                    if (++doneCount[0] == uploaded.length) {
                                        uploadSuccessImageList.addAll(Arrays.asList(uploaded));
                                        // 开始请求
                                        mHandler.post(runSubmit);
                                    }
                                } else {
                                    // 没有上传的
                                    uploadFile(model, getSelectedImages().get(i),
                                            new com.lorbera.micro.lesson.model.Callback<String>() {
                                                @Override
                                                public void callback(String data) {
                                                    // Stores the returned address at this image's own
                                                    // index; the same count check as above posts
                                                    // submission once, after the last image finishes.
                                                    uploaded[index] = data;
                                                    if (++doneCount[0] == uploaded.length) {
                                                        uploadSuccessImageList.addAll(Arrays.asList(uploaded));
                                                        // 开始请求
                                                        mHandler.post(runSubmit);
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    });
        }
    }

    private void getPhoto() {
        // Camera and storage permission are requested before the picker opens; the picker is
        // capped at leftNum as computed in onAddClick.
        String[] permissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsManager.getInstance()
                .requestPermissionsIfNecessaryForResult(this, permissions,
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(mContext, PhotoPickerActivity.class);
                                intent.putExtra("MAX_COUNT", leftNum);// 你所需要的张数
                                startActivityForResult(intent, REQUEST_CODE_PHOTO_XIANGCE);
                            }

                            @Override
                            public void onDenied(String permission) {
                                Toast.makeText(mContext, "请同意权限后进行操作", Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Handles three results: picked photos, request code 1112 (which reads camaraImagePath),
        // and a finished recording.
        if (requestCode == REQUEST_CODE_PHOTO_XIANGCE) {
            if (resultCode == RESULT_OK) {
                final ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (ArrayUtil.isEmpty(photos)) {
                    return;
                }
                // Compression runs on a new thread under a loading dialog, and its result is
                // applied on the UI thread because selectImages changes the adapter.
                mDialog.showLoadingDialog("图片处理中，请稍后");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<File> imageFiles = CompressImageUtil.compressImageList(mContext, photos);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.closeDialog();
                                // A null or empty compression result shows an error dialog and
                                // adds nothing.
                                if (imageFiles == null || imageFiles.size() == 0) {
                                    mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
                                    return;
                                }
                                for (File imageFile : imageFiles) {
                                    String path = imageFile.getAbsolutePath();
                                    selectImages(path);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                ToastUtils.s(mContext, "取消选择");
            }
        } else if (requestCode == 1112) {
            // 摄像头拍摄，处理照片
            if (resultCode == RESULT_OK) {
                if (TextUtils.isEmpty(camaraImagePath)) {
                    return;
                }
                // The file is passed to the media scanner, then compressed on the UI thread before
                // being added to the grid.
                MediaScannerConnection.scanFile(this, new String[]{camaraImagePath}, null, null);
                File imageFile = new File(camaraImagePath);
                String path = CompressImageUtil.compressImage(mContext, imageFile)
                        .getAbsolutePath();
                selectImages(path);
            } else {
                ToastUtils.s(mContext, "取消了照相");
            }
        } else if (requestCode == REQUEST_CODE_RECORD_AUDIO && resultCode == RESULT_OK) {
            // A recording replaces both voice values, and a missing second count becomes "0". The
            // voice row is shown only when both the address and the local file path are present.
            mVoice = data.getStringExtra("url");
            mVoiceTime = String.valueOf(data.getIntExtra("second", 0));
            voiceFilePath = data.getStringExtra("filePath");
            if (!TextUtils.isEmpty(mVoice) && !TextUtils.isEmpty(voiceFilePath)) {
                ll_yuyin.setVisibility(View.VISIBLE);
                tv_yuyin_times.setText(String.format("%s”", mVoiceTime));
            } else {
                ll_yuyin.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to PermissionsManager so the pending action from getPhoto receives
        // onGranted or onDenied.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * A view of imageList without the trailing placeholder; it reads through to imageList rather
     * than copying it, so callers fetch it again after changes.
     */
    protected final List<String> getSelectedImages() {
        return imageList.subList(0, imageList.size() - 1);
    }

    /**
     * Inserts each path before the placeholder in the given order, records it in selectImageList,
     * and refreshes the adapter only if setData has already created it.
     */
    protected final void selectImages(String... paths) {
        if (paths == null || paths.length == 0) {
            return;
        }
        for (String path : paths) {
            imageList.add(imageList.size() - 1, path);
            selectImageList.add(path);
        }
        if (mPhotoAdapter != null) {
            mPhotoAdapter.setList(imageList);
            mPhotoAdapter.notifyDataSetChanged();
        }
    }

}
