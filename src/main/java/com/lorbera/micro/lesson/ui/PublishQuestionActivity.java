/*
 * Lets a user write and submit one of four kinds of lesson post: a new titled question, a reply to
 * a first-level comment, a reply to a second-level comment, or a review that can also rank three
 * students. The "type" extra sets the mode. The mode decides which inputs are visible, which
 * fields are required and which ApiLesson call handlePublish finally makes. Photos from the picker
 * are compressed and inserted ahead of a trailing placeholder entry in imageList. A recorded voice
 * clip comes back as an uploaded URL plus a local path used for playback. On publish, the selected
 * images are uploaded one at a time after an OSS authorization is fetched, and the mode-specific
 * submit runs only after the last upload succeeds.
 */
package com.lorbera.micro.lesson.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.Toast;

import com.lorbera.framework.ApiBase.ResponseMoldel;
import com.lorbera.framework.api.ApiOther;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.sweetAlert.SweetAlertDialog;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.CompressImageUtil;
import com.lorbera.framework.utils.KeyboardUtil;
import com.lorbera.framework.utils.MediaPlayerHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.DynamicRemarkOnVO;
import com.lorbera.micro.lesson.model.QuestionFirstModal;
import com.lorbera.micro.lesson.model.QuestionSecondModal;
import com.lorbera.micro.lesson.model.QuestionStudentModel;
import com.lorbera.micro.lesson.ui.adapter.PublishPhotoAdapter;
import com.lorbera.recordvideo.utils.ToastUtils;
import com.lorbera.user.UserLibManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

public class PublishQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "type" extra held in mtype. 1 is a new question with a title, 2 a first-level
     * reply, 3 a second-level reply and 4 a review with optional student ranking.
     */
    public static final int COMMENT_TYPE = 1;
    public static final int COMMENT_TYPE_FIRST = 2;
    public static final int COMMENT_TYPE_SEC = 3;
    public static final int COMMENT_TYPE_ZONGJIE = 4;

    /**
     * Shared player for previewing the recorded clip; it is released in onPause, so playback stops
     * when the activity leaves the foreground.
     */
    private MediaPlayerHelper mediaPlayerHelper = MediaPlayerHelper.getInstance();

    // control
    private ImageView iv_back;

    private ImageView iv_delete_pic;
    private LinearLayout ll_add_voice, ll_yuyin_view, ll_yuyin;

    private TextView tv_publish;
    private LinearLayout ll_theme;
    private EditText et_msg_title, et_msg_content;
    private TextView tv_title_hint;
    private RecyclerView ry_photos;
    private PublishPhotoAdapter mPhotoAdapter;
    private TextView title_text;
    private ImageView ic_yuyin;
    private TextView tv_yuyin_times;

    // paramater
    public static final int MAX_IMAGE_COUNT = 3;
    /**
     * Paths shown in the photo grid, with one trailing "" entry added at setup that is never
     * removed by selectImages; getSelectedImages and the leftNum count both depend on that entry
     * being last.
     */
    private ArrayList<String> imageList = new ArrayList<String>();
    private ArrayList<String> selectImageList = new ArrayList<String>();
    /**
     * Strings returned by each successful OSS upload, in upload order; joined with
     * ArrayUtil.listToString and sent as the image field of every submit call.
     */
    private ArrayList<String> uploadSuccessImageList = new ArrayList<>();

    /**
     * How many more photos may be picked, recomputed before each picker launch and passed to the
     * picker as its limit.
     */
    private int leftNum = MAX_IMAGE_COUNT;

    /**
     * Ids and the reply target name read from the launching intent; which of them matter depends
     * on mtype (dynamicId for first-level replies, reviews and the student list, commentId and
     * toId for second-level replies).
     */
    private String mMicroId,  mChapterId;
    private String mDynamicId, mCommentId, mToName, mToId;
    /**
     * URL of the uploaded voice clip as returned by the recorder page; empty means no voice is
     * attached, and the delete button resets it to empty.
     */
    private String mSuccessVoice = "";
    /**
     * Local file of the recorded clip, used only for playback in this screen, never for upload.
     */
    private String voiceFilePath;


    /**
     * Defaults to 0 when the extra is absent; 0 gets the question layout in initView but is not
     * one of the four submit modes in handlePublish.
     */
    private int mtype = 0;
    /**
     * Clip length in whole seconds as text, e.g. "12", sent alongside the voice URL.
     */
    private String mVoiceTime = "";

    public static final int REQUEST_CODE_PHOTO_XIANGCE = 101;
    protected String camaraImagePath;
    public static final int REQUEST_CODE_RECORD_AUDIO = 1003;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Missing "type" leaves mtype at 0.
        mtype = extras.getInt("type", 0);
        mMicroId = extras.getString("microId");
        mChapterId = extras.getString("chapterId");
        mDynamicId = extras.getString("dynamicId");
        mCommentId = extras.getString("commentId");
        mToName = extras.getString("toName");
        mToId = extras.getString("toId");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_publish_question;
    }

    @Override
    protected void initViewsAndEvents() {
        // initView must run first because it binds lv_student, which gets its adapter at the end
        // of this method.
        initView();
        ry_photos = $(R.id.ry_publish_photos);
        mPhotoAdapter = new PublishPhotoAdapter(mContext, true);
        // The placeholder entry makes the adapter's list one longer than the real selection; every
        // count below subtracts it.
        imageList.add("");
        mPhotoAdapter.setList(imageList);
        mPhotoAdapter.setClickListener(new PublishPhotoAdapter.OnItemClickListener() {
            @Override
            public void onAddClick() {
                KeyboardUtil.hideSoftKeyboard(PublishQuestionActivity.this);
                // With two photos chosen the list is ["a","b",""], so leftNum = 3 - (3 - 1) = 1
                // and the picker allows one more.
                leftNum = MAX_IMAGE_COUNT - (imageList.size() - 1);
                if (leftNum < 1) {
                    ToastUtils.s(mContext, String.format(Locale.US, "最多只能选择%d张图片", MAX_IMAGE_COUNT));
                    return;
                }
                getPhoto();
            }

            @Override
            public void onDeleteClick(int index) {
                imageList.remove(index);
                mPhotoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSeeBigPhotoClick(int index) {
                Intent intent = new Intent(mContext, PhotoPagerActivity.class);
                intent.putExtra("current_item", index);
                // getSelectedImages returns a subList view, not an ArrayList, so it is copied to
                // satisfy putStringArrayListExtra.
                intent.putStringArrayListExtra("photos", new ArrayList<>(getSelectedImages()));
                intent.putExtra("show_delete", false);
                startActivity(intent);
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        ry_photos.setLayoutManager(layoutManager);
        ry_photos.setNestedScrollingEnabled(false);
        ry_photos.setAdapter(mPhotoAdapter);


        // The adapter reads the students field directly, so it shows nothing until the student
        // list has been fetched.
        studentSelectAdapter = new StudentSelectAdapter();
        lv_student.setAdapter(studentSelectAdapter);

    }

    private ListView lv_student;
    StudentSelectAdapter studentSelectAdapter;

    private LinearLayout ll_ranking;//排名
    private ImageView iv_jin, iv_yin, iv_tong;
    private TextView tv_jin, tv_yin, tv_tong;
    private Button btn_jin, btn_yin, btn_tong;


    private RelativeLayout rl_select_student;

    private void initView() {

        ll_ranking = $(R.id.ll_ranking);
        iv_jin = $(R.id.iv_jin);
        iv_yin = $(R.id.iv_yin);
        iv_tong = $(R.id.iv_tong);

        tv_jin = $(R.id.tv_jin);
        tv_yin = $(R.id.tv_yin);
        tv_tong = $(R.id.tv_tong);

        lv_student = $(R.id.lv_student);

        rl_select_student = $(R.id.rl_select_student);

        iv_back = $(R.id.iv_back);
        title_text = $(R.id.title_text);
        tv_publish = $(R.id.tv_publish);

        ll_theme = $(R.id.ll_theme);
        et_msg_title = $(R.id.et_msg_title);
        tv_title_hint = $(R.id.tv_title_hint);
        et_msg_content = $(R.id.et_msg_content);

        ll_yuyin = $(R.id.ll_yuyin);
        ll_yuyin_view = $(R.id.ll_yuyin_view);
        tv_yuyin_times = $(R.id.tv_yuyin_times);
        ic_yuyin = $(R.id.ic_yuyin);

        ll_add_voice = $(R.id.ll_add_voice);
        iv_delete_pic = $(R.id.iv_delete_pic);

        // The two-argument lookups pass this activity as listener; these ids are dispatched in
        // onClick.
        $(R.id.iv_remind, this);

        btn_jin = $(R.id.btn_jin, this);
        btn_yin = $(R.id.btn_yin, this);
        btn_tong = $(R.id.btn_tong, this);

        $(R.id.btn_select_ok, this);
        $(R.id.btn_select_cancel, this);

        // The cast requires audio_play_anim to be an animation-list drawable; playAudio starts and
        // stops this same instance.
        ic_yuyin.setImageResource(R.drawable.audio_play_anim);
        animationDrawable = (AnimationDrawable) ic_yuyin.getDrawable();

        iv_back.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        ll_yuyin_view.setOnClickListener(this);
        iv_delete_pic.setOnClickListener(this);
        ll_add_voice.setOnClickListener(this);

        // Reply modes hide the title block and ranking. Review mode hides the title but shows
        // ranking. Question mode and the default 0 show the title and hide ranking.
        if (COMMENT_TYPE_FIRST == mtype || COMMENT_TYPE_SEC == mtype) {
            title_text.setText("回复");
            tv_publish.setText("完成");
            ll_theme.setVisibility(View.GONE);
            if (COMMENT_TYPE_FIRST == mtype) {
                et_msg_content.setHint("请输入描述(必填)");
            } else {
                // Second-level replies address a person, e.g. a toName of "Li" gives the hint
                // "回复Li".
                et_msg_content.setHint(String.format("回复%s", mToName));
            }

            ll_ranking.setVisibility(View.GONE);
        } else {
            if (COMMENT_TYPE_ZONGJIE == mtype) {
                title_text.setText("发布点评");
                tv_publish.setText("发布");
                ll_theme.setVisibility(View.GONE);
                et_msg_content.setHint("请输入点评");
                ll_ranking.setVisibility(View.VISIBLE);
            } else {
                title_text.setText("发布问题");
                tv_publish.setText("发布");
                ll_theme.setVisibility(View.VISIBLE);
                et_msg_content.setHint("请输入描述");
                ll_ranking.setVisibility(View.GONE);
            }
        }

        et_msg_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 20, e.g. "7/20"; this listener only updates the
                // counter and does not cut the text.
                tv_title_hint.setText(s.length() + "/20");
            }
        });
    }

    /**
     * 选取图片
     */
    private void getPhoto() {
        // Both camera and storage permission are requested together; the picker opens only when
        // PermissionsManager reports them granted.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(mContext, PhotoPickerActivity.class);
                // The picker is capped at leftNum so the grid cannot exceed MAX_IMAGE_COUNT real
                // photos.
                intent.putExtra("MAX_COUNT", leftNum);
                startActivityForResult(intent, REQUEST_CODE_PHOTO_XIANGCE);
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(mContext, "请同意权限后进行操作", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Three results are handled: the photo picker, request code 1112 using camaraImagePath,
        // and the voice recorder page.
        if (requestCode == REQUEST_CODE_PHOTO_XIANGCE) {
            if (resultCode == RESULT_OK) {
                // 获取返回的图片列表
                final ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (!ArrayUtil.isEmpty(photos)) {

                    // Compression runs on a worker thread behind a loading dialog; the results are
                    // applied back on the UI thread because selectImages updates the adapter.
                    mDialog.showLoadingDialog("图片处理中，请稍后");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<File> imageFiles = CompressImageUtil.compressImageList(mContext, photos);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.closeDialog();
                                    // If compression yields nothing, none of the picked photos are
                                    // added and an error dialog is shown instead.
                                    if (imageFiles == null || imageFiles.size() == 0) {
                                        mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
                                    } else {
                                        for (File imageFile : imageFiles) {
                                            selectImages(imageFile.getAbsolutePath());
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                }
            } else {
                ToastUtils.s(mContext, "取消选择");
            }
        } else if (requestCode == 1112) {
            if (resultCode == RESULT_OK) {
                // Without a stored capture path there is nothing to scan or compress, so the
                // result is ignored.
                if (TextUtils.isEmpty(camaraImagePath)) {
                    return;
                }
                MediaScannerConnection.scanFile(this, new String[]{camaraImagePath}, null, null);// 通知图库更新
                File fil = new File(camaraImagePath);
                // Unlike the picker branch, this single image is compressed synchronously on the
                // UI thread before being added.
                File imageFile = CompressImageUtil.compressImage(mContext, fil);
                selectImages(imageFile.getAbsolutePath());
            } else {
                ToastUtils.s(mContext, "取消了照相");
            }
        } else if (requestCode == REQUEST_CODE_RECORD_AUDIO) {
            //录音发回来的
            if (resultCode == RESULT_OK) {
                this.mSuccessVoice = data.getStringExtra("url");
                // A missing "second" extra becomes "0".
                this.mVoiceTime = String.valueOf(data.getIntExtra("second", 0));

                this.voiceFilePath = data.getStringExtra("filePath");

                // The voice bar appears only when both the uploaded URL and the local file path
                // came back; otherwise it stays hidden.
                if (!TextUtils.isEmpty(this.mSuccessVoice) && !TextUtils.isEmpty(this.voiceFilePath)) {
                    this.ll_yuyin.setVisibility(View.VISIBLE);
                    // Formats the length with a closing quote mark as a seconds sign, e.g. 12
                    // becomes 12”.
                    tv_yuyin_times.setText(String.format("%s”", mVoiceTime));
                } else {
                    this.ll_yuyin.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets PermissionsManager invoke the pending onGranted or onDenied
        // callback from getPhoto.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    protected final List<String> getSelectedImages() {
        // This is a live view over imageList, not a copy. It needs the placeholder to be present,
        // because an empty imageList would give an end index of -1 and throw.
        return imageList.subList(0, imageList.size() - 1);//去掉最后那张默认图
    }

    protected final void selectImages(String... imagePaths) {
        if (imagePaths == null || imagePaths.length == 0) {
            return;
        }

        for (String image : imagePaths) {
            // Inserting at size - 1 keeps the placeholder last, e.g. ["a",""] plus "b" becomes
            // ["a","b",""].
            imageList.add(imageList.size() - 1, image);
            selectImageList.add(image);
        }

        // The adapter is null before initViewsAndEvents runs, and in that case only the list is
        // updated.
        if (mPhotoAdapter != null) {
            mPhotoAdapter.setList(imageList);
            mPhotoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击发布
     */
    private void handlePublish() {
        final String title = et_msg_title.getText().toString().trim();
        final String content = et_msg_content.getText().toString().trim();

        // Only question mode requires a title. Review mode skips the content check here and
        // applies its own "at least one item" rule in publishZongJie.
        if ((COMMENT_TYPE == mtype) && TextUtils.isEmpty(title)) {
            mToast.showMessage("标题内容不能为空");
            return;
        }
        //内容为空的判断
        if (TextUtils.isEmpty(content) && COMMENT_TYPE_ZONGJIE != mtype) {
            //如果是话题，提示话题不能为空
            if (COMMENT_TYPE == mtype) {
                mToast.showMessage("发布内容不能为空");
            } else {
                mToast.showMessage("回复内容不能为空");
            }
            return;
        }

        // The progress dialog cannot be cancelled, so the user cannot leave it while uploads and
        // the submit are in flight. Each failure path dismisses it.
        final SweetAlertDialog dialog = new SweetAlertDialog(mContext, 5);
        dialog.setTitleText("提交数据中");
        dialog.setCancelable(false);
        dialog.show();

        // Dispatches by mtype to the matching submit; it is run through mHandler once the images
        // have been uploaded, or at once if there are none.
        final Runnable runSubmit = new Runnable() {
            @Override
            public void run() {
                if (COMMENT_TYPE == mtype) {
                    // 添加动态
                    addDynamic(title, content, dialog);
                } else if (COMMENT_TYPE_FIRST == mtype) {
                    // 添加第一个问题的回复
                    addFirstCommon(content, dialog);
                } else if (COMMENT_TYPE_SEC == mtype) {
                    // 添加二级回复
                    addSecondComment(content, dialog);
                } else if (COMMENT_TYPE_ZONGJIE == mtype) {
                    //发布总结
                    publishZongJie(content, dialog);
                }
            }
        };

        if (ArrayUtil.isEmpty(getSelectedImages())) {
            // Cleared so URLs left from an earlier, failed attempt are not sent with a post that
            // has no images.
            uploadSuccessImageList.clear();
            mHandler.post(runSubmit);
        } else {
            dialog.setTitleText("获取上传授权中");

            // 先获取oss授权信息
            ApiOther.getAliyunOSSAuthorization(mContext, new ResponseMoldel<AliyunOssAuthModel>() {
                @Override
                public void onFailure(int errorCode, String errorInfo) {
                    dialog.dismiss();
                    mToast.showMessage(errorInfo);
                }

                @Override
                public void onSuccess(AliyunOssAuthModel response) {
                    // Clearing before the chain keeps a retry after a failed upload from sending
                    // duplicate URLs.
                    uploadSuccessImageList.clear();
                    uploadFile(dialog, response, getSelectedImages(), 0, new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(runSubmit);
                        }
                    });
                }
            });
        }
    }

    /**
     * 上传文件。上传成功后继续上传直至所有文件上传成功，或者出错
     */
    private void uploadFile(final SweetAlertDialog dialog, final AliyunOssAuthModel aliyunOssAuthModel, final List<String> imagePaths, final int index,
                            final Runnable uploadSuccess) {
        // Progress counts from one, e.g. index 0 of three images shows "(1/3)".
        dialog.setTitleText("上传图片中(" + (index + 1) + "/" + imagePaths.size() + ")");

        // Uploads are chained, with the next one started from this success callback, so
        // uploadSuccessImageList keeps the grid order. A failure ends the chain and the submit
        // never runs.
        ApiOther.uploadFile(aliyunOssAuthModel, new File(imagePaths.get(index)), new ResponseMoldel<String>() {
            @Override
            public void onFailure(int errorCode, String errorInfo) {
                dialog.dismiss();
                mToast.showMessage(errorInfo);
            }

            @Override
            public void onSuccess(String response) {
                uploadSuccessImageList.add(response);

                // After the last index, e.g. index 2 of 3, the completion runnable is posted;
                // otherwise the next index is uploaded.
                if (index >= imagePaths.size() - 1) {
                    mHandler.post(uploadSuccess);
                } else {
                    uploadFile(dialog, aliyunOssAuthModel, imagePaths, index + 1, uploadSuccess);
                }
            }
        });
    }

    private void publishZongJie(final String content, final SweetAlertDialog dialog) {
        // Reset on every call so a second publish attempt does not append to the ids from the
        // first.
        rank = "";
        final Runnable runAddRemarkOn = new Runnable() {
            @Override
            public void run() {


                // A review may omit the text, but it must carry at least one of text, a ranking,
                // an uploaded image or a voice clip.
                if (TextUtils.isEmpty(content) && TextUtils.isEmpty(rank) && uploadSuccessImageList.size() == 0 && TextUtils.isEmpty(mSuccessVoice)) {
                    //如果是点评，并且内容都为空
                    dialog.dismiss();
                    mToast.showMessage("需要至少输入或选择一项内容");
                    return;
                }
                // Shown again because the ranking path dismisses this dialog before asking for
                // confirmation.
                dialog.show();
                dialog.setTitleText("提交数据中");
                ApiLesson.addRemarkOn(mContext, mDynamicId, content, ArrayUtil.listToString(uploadSuccessImageList), mSuccessVoice, mVoiceTime, rank, new ResponseMoldel<DynamicRemarkOnVO>() {

                    @Override
                    public void onFailure(int errorCode, String errorInfo) {
                        dialog.dismiss();
                        ToastUtils.s(getContext(), errorInfo);
                    }

                    @Override
                    public void onSuccess(DynamicRemarkOnVO response) {

                        ToastUtils.s(getContext(), "发布成功");
                        Intent data = new Intent();
                        // The created review is returned to the caller as the "data" result extra
                        // before this screen closes.
                        data.putExtra("data", response);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        };

        // With no slot filled the review is submitted at once. A partly filled ranking is
        // rejected. With all three filled, the submit waits for the confirm dialog.
        if (student1 == null && student2 == null && student3 == null) {
            mHandler.post(runAddRemarkOn);
        } else {
            dialog.dismiss();
            if (student1 == null || student2 == null || student3 == null) {
                mToast.showMessage("请将积极之星的名次选全再进行保存吧！");
                return;
            }

            // Ids are joined in slot order, first to third place, e.g. "a,b,c".
            rank += student1.getStudentId() + "," + student2.getStudentId() + "," + student3.getStudentId();
            mDialog.showConfirmDialog(null, "您已选择积极之星，点击提交后不可更改哦，是否选择提交？", runAddRemarkOn);
        }

    }


    private void addDynamic(String title, String content, final SweetAlertDialog dialog) {
        dialog.setTitleText("提交数据中");
        ApiLesson.addDynamic(mContext, title, content, ArrayUtil.listToString(uploadSuccessImageList), mMicroId, mChapterId, mSuccessVoice, mVoiceTime, new ResponseMoldel<Object>() {
            @Override
            public void onFailure(int errorCode, String errorInfo) {
                dialog.dismiss();
                ToastUtils.s(getContext(), errorInfo);
            }

            @Override
            public void onSuccess(Object response) {
                // 点击添加之后，发送更新信息
                ToastUtils.s(getContext(), "发布成功");
                // Unlike the reply modes, no result is set. Instead an EventCenter with code 110
                // is posted on the default EventBus so subscribers can react to the new question.
                EventBus.getDefault().post(new EventCenter<Object>(110));
                finish();
            }
        });
    }

    /*
     * 给一级问题答疑
     * */
    private void addFirstCommon(String content, final SweetAlertDialog dialog) {
        dialog.setTitleText("提交数据中");
        ApiLesson.addCommentFirst(mContext, mDynamicId, content, ArrayUtil.listToString(uploadSuccessImageList), mSuccessVoice, mVoiceTime, new ResponseMoldel<QuestionFirstModal>() {
            @Override
            public void onSuccess(QuestionFirstModal response) {
                // A null response closes the progress dialog but keeps the screen open without a
                // message.
                if (response != null) {
                    ToastUtils.s(getContext(), "回复成功");
                    Intent data = new Intent();
                    data.putExtra("data", response);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                dialog.dismiss();
                mToast.showMessage(errorInfo);
            }
        });
    }

    /*
     * 给2级问题答疑
     * */
    private void addSecondComment(String content, final SweetAlertDialog dialog) {
        dialog.setTitleText("提交数据中");
        // Second-level replies are addressed by toId and commentId rather than by dynamicId.
        ApiLesson.addCommentSecond(mContext, mToId, mCommentId, content, ArrayUtil.listToString(uploadSuccessImageList), mSuccessVoice, mVoiceTime, new ResponseMoldel<QuestionSecondModal>() {

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                dialog.dismiss();
                mToast.showMessage(errorInfo);
            }

            @Override
            public void onSuccess(QuestionSecondModal response) {
                if (response != null) {
                    ToastUtils.s(getContext(), "回复成功");
                    Intent data = new Intent();
                    data.putExtra("data", response);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    private AnimationDrawable animationDrawable;

    /**
     * The speaker animation runs between the player's start and end callbacks; onEnd resets it to
     * frame 0 so it stops in its resting look.
     */
    private void playAudio(String fileUrl) {

        mediaPlayerHelper.playSound(fileUrl, new MediaPlayerHelper.MediaPlayerListener() {
            @Override
            public void onStart() {
                animationDrawable.start();// 开始播放声音动画
            }

            @Override
            public void onEnd(boolean complete) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Back first closes the student picker panel if it is open, and leaves the activity only
        // on a later press.
        if (rl_select_student.getVisibility() == View.VISIBLE) {
            rl_select_student.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.activity_anim_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here stops any preview playback when the screen is paused.
        mediaPlayerHelper.release();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
            return;
        }
        if (v.getId() == R.id.tv_publish) {
            handlePublish();
            return;
        }
        if (v.getId() == R.id.ll_yuyin_view) {
            // Playback uses the local recording, not the uploaded URL.
            playAudio(this.voiceFilePath);
            return;
        }
        if (v.getId() == R.id.iv_delete_pic) {
            // Only the URL is cleared; because submits send mSuccessVoice, the post then carries
            // an empty voice value.
            this.mSuccessVoice = "";
            this.ll_yuyin.setVisibility(View.GONE);
            return;
        }

        if (v.getId() == R.id.ll_add_voice) {

            // The recorder screen is supplied by the UserLibManager listener, and its result
            // returns through REQUEST_CODE_RECORD_AUDIO.
            Class recordAudioActivityClass = UserLibManager.getLibListener().getAudioRecordPage();

            startActivityForResult(new Intent(mContext, recordAudioActivityClass), REQUEST_CODE_RECORD_AUDIO);
            return;
        }

        if (v.getId() == R.id.iv_remind) {
            mDialog.showMsgDialog("小贴士", "教师可以选择参与度高、回答问题积极的同学给出名次。为保证学生有更高的参与积极性，针对教师给出的排名，平台会给予相应的积分奖励。", "知道了");
        } else if (v.getId() == R.id.btn_jin) {
            toSelectStudent(0, v);
        } else if (v.getId() == R.id.btn_yin) {
            toSelectStudent(1, v);

        } else if (v.getId() == R.id.btn_tong) {
            toSelectStudent(2, v);
        } else if (v.getId() == R.id.btn_select_ok) {
            if (currentSelectStudent == null) {
                mToast.showMessage("请先选择学生");
                return;
            }
            // The panel's tag holds the slot being filled, 0 to 2, set in showSelectStudentPanel.
            int index = (int) rl_select_student.getTag();
            if (index == 0) {
                student1 = currentSelectStudent;
            } else if (index == 1) {
                student2 = currentSelectStudent;
            } else if (index == 2) {
                student3 = currentSelectStudent;
            }
            // Clearing the pending choice keeps the next opening of the panel from starting with a
            // stale selection.
            currentSelectStudent = null;
            rl_select_student.setVisibility(View.GONE);
            updateSelectStudentUI();
        } else if (v.getId() == R.id.btn_select_cancel) {
            rl_select_student.setVisibility(View.GONE);
            currentSelectStudent = null;
        }

    }

    /**
     * The first, second and third place slots of the review ranking; null means the slot is empty.
     */
    private QuestionStudentModel student1;
    private QuestionStudentModel student2;
    private QuestionStudentModel student3;

    /**
     * Redraws each slot from its student field. An empty slot shows its place label, a default
     * avatar and a "选择" (select) button; a filled slot shows the name, avatar and a "重置" (reset)
     * button.
     */
    public void updateSelectStudentUI() {


        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ic_ranking_avatar_default) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_ranking_avatar_default) // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnLoading(R.drawable.ic_ranking_avatar_default) // 设置图片在下载期间显示的图片
                .build();
        if (student1 == null) {
            tv_jin.setText("第一名");
            iv_jin.setImageResource(R.drawable.ic_ranking_avatar_default);
            btn_jin.setText("选择");
            btn_jin.setBackgroundResource(R.drawable.bg_view_clickble_btn_round);
        } else {
            tv_jin.setText(student1.getName());
            ImageLoader.getInstance().displayImage(student1.getImageUrl(), iv_jin, options);
            btn_jin.setText("重置");
            btn_jin.setBackgroundResource(R.drawable.bg_publish_ranking_reset);
        }


        if (student2 == null) {
            tv_yin.setText("第二名");
            iv_yin.setImageResource(R.drawable.ic_ranking_avatar_default);
            btn_yin.setText("选择");
            btn_yin.setBackgroundResource(R.drawable.bg_view_clickble_btn_round);
        } else {
            tv_yin.setText(student2.getName());
            ImageLoader.getInstance().displayImage(student2.getImageUrl(), iv_yin, options);
            btn_yin.setText("重置");
            btn_yin.setBackgroundResource(R.drawable.bg_publish_ranking_reset);
        }


        if (student3 == null) {
            tv_tong.setText("第三名");
            iv_tong.setImageResource(R.drawable.ic_ranking_avatar_default);
            btn_tong.setText("选择");
            btn_tong.setBackgroundResource(R.drawable.bg_view_clickble_btn_round);
        } else {
            tv_tong.setText(student3.getName());
            ImageLoader.getInstance().displayImage(student3.getImageUrl(), iv_tong, options);
            btn_tong.setText("重置");
            btn_tong.setBackgroundResource(R.drawable.bg_publish_ranking_reset);
        }
    }

    private QuestionStudentModel currentSelectStudent;

    public void toSelectStudent(final int index, View view) {
        Button btn = (Button) view;
        // The button text set by updateSelectStudentUI marks the slot as filled, so tapping it
        // clears that slot instead of opening the list.
        if (btn.getText().toString().equals("重置")) {
            if (view == btn_jin) {
                student1 = null;
            } else if (view == btn_yin) {
                student2 = null;
            } else if (view == btn_tong) {
                student3 = null;
            }
            updateSelectStudentUI();
            return;
        }
        //弹出列表
        if (students == null) {
            mDialog.showLoadingDialog();
            ApiLesson.getStudentList(mContext, this.mDynamicId, new ResponseMoldel<List<QuestionStudentModel>>() {
                @Override
                public void onFailure(int errorCode, String errorInfo) {
                    mDialog.closeDialog();
                    mToast.showMessage(errorInfo);
                }

                @Override
                public void onSuccess(List<QuestionStudentModel> response) {
                    mDialog.closeDialog();
                    students = response;
                    showSelectStudentPanel(index);
                }
            });

        } else {
            showSelectStudentPanel(index);
        }


    }

    public void showSelectStudentPanel(int index) {
        // Three slots that cannot share a student need at least three people, so a shorter or
        // missing list shows a message instead of the panel.
        if (students == null || students.size() < 3) {
            mDialog.showMsgDialog(null, "当前回答问题的人数太少了，赶快使用邀请功能，让更多的同学来回答问题吧！！");
            return;
        }
        rl_select_student.setVisibility(View.VISIBLE);
        rl_select_student.setTag(index);
        studentSelectAdapter.notifyDataSetChanged();
    }

    private List<QuestionStudentModel> students;

    /**
     * Single-choice list for the open slot. A student already placed in any slot is shown locked,
     * and a tap records currentSelectStudent until the OK button copies it into the slot.
     */
    public class StudentSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return students == null ? 0 : students.size();
        }

        @Override
        public Object getItem(int position) {
            return students.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_dianping_select_student, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();

            final QuestionStudentModel data = students.get(position);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.ic_ranking_avatar_default) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.ic_ranking_avatar_default) // 设置图片加载/解码过程中错误时候显示的图片
                    .showImageOnLoading(R.drawable.ic_ranking_avatar_default) // 设置图片在下载期间显示的图片
                    .build();
            ImageLoader.getInstance().displayImage(data.getImageUrl(), holder.iv_avatar, options);
            holder.tv_name.setText(data.getName());
            // Students are matched by id, so a student already used in another slot is locked even
            // when the objects differ.
            boolean lock = false;

            if (student1 != null && student1.getStudentId().equals(data.getStudentId())) {
                lock = true;
            }
            if (student2 != null && student2.getStudentId().equals(data.getStudentId())) {
                lock = true;
            }
            if (student3 != null && student3.getStudentId().equals(data.getStudentId())) {
                lock = true;
            }

            if (lock) {
                holder.iv_state.setImageResource(R.drawable.ic_ranking_select_lock);
                // Clearing the listener matters because recycled rows may still hold one from a
                // student who was clickable.
                holder.root.setOnClickListener(null);
            } else {
                if (currentSelectStudent != null && currentSelectStudent.getStudentId().equals(data.getStudentId())) {
                    holder.iv_state.setImageResource(R.drawable.ic_ranking_select_on);
                } else {
                    holder.iv_state.setImageResource(R.drawable.ic_ranking_select_off);
                }
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentSelectStudent = data;
                        // Redrawing every row moves the "on" mark to the new choice and clears it
                        // from the previous one.
                        notifyDataSetChanged();
                    }
                });
            }


            return convertView;
        }


    }

    /**
     * Caches the row's child views on the row's tag so getView avoids repeated lookups.
     */
    public class ViewHolder {
        public View root;
        public ImageView iv_avatar;
        public ImageView iv_state;
        public TextView tv_name;

        public ViewHolder(View v) {
            root = v.findViewById(R.id.root);
            iv_avatar = (ImageView) v.findViewById(R.id.iv_avatar);
            iv_state = (ImageView) v.findViewById(R.id.iv_state);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
        }
    }

    /**
     * Comma-separated student ids in rank order, empty when no ranking is given; sent as the rank
     * field of addRemarkOn.
     */
    String rank = "";

}
