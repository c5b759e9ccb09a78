/*
 * Builds a lesson task from free text plus up to nine images and up to three each of videos, voice
 * clips and documents, then sends it as a new task or as an edit of an existing one. Attachments
 * come back through onActivityResult from pickers, the camera, recorders and cloud choosers. Local
 * files are uploaded in two steps, an OSS authorization request and then the file upload, and the
 * returned path is written back into the attachment bean; cloud picks and recorded audio already
 * carry a server path. Images are kept in three index-aligned lists, while the other kinds use
 * id-keyed maps of beans and of their row views, and every removal must update all of them
 * together. A shared counter of running uploads controls one blocking progress dialog, and the
 * publish button turns every bean into JSON arrays for submitTask or changeTask depending on the
 * launch type.
 */
package com.lorbera.micro.lesson.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.api.ApiOther;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.model.FileModel;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.framework.ui.widgets.sweetAlert.SweetAlertDialog;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.CompressImageUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageSelectorUtil;
import com.lorbera.framework.utils.StringUtils;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.AssignTaskMoudel;
import com.lorbera.micro.lesson.model.SecondAssignFileListBean;
import com.lorbera.micro.lesson.util.NoDoubleListener;
import com.lorbera.micro.manager.model.RecordVideoModel;
import com.lorbera.micro.manager.ui.CloudVideoSelectActivity;
import com.lorbera.recordvideo.utils.ToastUtils;
import com.lorbera.schoollife.ui.adapter.PublishPhotoAdapter;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.ui.activity.file.ChooseFileActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the four add rows and for every bottom-sheet option, and
 * as the image grid's listener for delete and preview taps.
 */
public class SecondAssignActivity extends BaseActivity implements View.OnClickListener, PublishPhotoAdapter.OnItemClickListener {
    SweetAlertDialog submitDialog;
    /**
     * Raised once per getAliyunOss call and lowered once by whichever callback ends that upload.
     * submitDialog is dismissed only when it returns to zero, so three photos picked together keep
     * the dialog up until the third one finishes.
     */
    private int uploading;//正在上传的文件数
    private TextView tvNowlength;
    private LinearLayout llVideo;
    private LinearLayout llVoice;
    private LinearLayout llFile;
    private LinearLayout ll_addVedio;
    private LinearLayout ll_addPicture;
    private LinearLayout ll_addVoice;
    private LinearLayout ll_addFile;
    private EditText edTaskcontent;
    private RecyclerView ry_selectPicture;
    /**
     * Display paths for the image grid. They are kept index-aligned with imageArrList (upload
     * beans) and selectImageList (preview paths), so one position names the same image in all
     * three.
     */
    private ArrayList<String> imageList;
    private PublishPhotoAdapter adapter;
    private Button btn_pulish;
    /**
     * Next key for each attachment kind. The counters only grow, so a key freed by a delete is
     * never reused and a delete button's tag always points at its own row.
     */
    private int fileItemId, videoItemId, voiceItemId;
    private Map<Integer, View> fileViewMap, videoViewMap, voiceViewMap;//保存每个子布局view
    private Map<Integer, SecondAssignFileListBean> fileListMap, videoListMap, voiceListMap;//保存每个view中要上传的内容
    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches each returning
     * picker on these values.
     */
    public static final int REQUEST_CODE_PHOTO_XIANGCE = 103;
    public static final int REQUEST_VOICE_GALLERY = 102;
    public static final int REQUEST_CODE_RECORD_AUDIO = 1003;
    private static final int REQUEST_SELECT_LOCAL_FILE = 101;
    private static final int REQUEST_SELECT_CLOUD_VIDEO = 104;
    private static final int REQUEST_SELECT_RECORD = 105;
    private static final int REQUEST_SELECT_MY_FILE = 106;

    // 相机拍照时保存的临时图片
    private String camaraImagePath;
    private static final String STATE_CAMARA_IMAGE_PATH = "camara_image_path";
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * How many more images the album picker may return, recomputed as 9 minus the images already
     * shown just before the picker opens.
     */
    private int leftNum = 9;
    /**
     * Beans sent as the image JSON array; the same index in imageList refers to the same image.
     */
    private ArrayList<SecondAssignFileListBean> imageArrList;//图片文件list
    private String isSubmit;
    private String classId;
    private int id_2;
    private String lessonId;
    private String endDate;
    private AssignTaskMoudel changeTask;
    private int type;  //0是提交 1 是修改
    /**
     * Extension-to-MIME table, used only to build the document picker filter in toSelectFile.
     */
    private static Map<String, String> MINI_TYPES = new HashMap();
    private String url = "https://files.example/document/sample.mp4";

    static {
        MINI_TYPES.put("pdf", "application/pdf");
        MINI_TYPES.put("doc", "application/msword");
        MINI_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MINI_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MINI_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MINI_TYPES.put("xls", "application/vnd.ms-excel");
        MINI_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

    }

    /**
     * Keeps the camera output path across activity recreation, because the capture result arrives
     * later in onActivityResult and needs that path to find the photo.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMARA_IMAGE_PATH, camaraImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        camaraImagePath = savedInstanceState.getString(STATE_CAMARA_IMAGE_PATH);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The cast unboxes the extra, so the caller must always put an int under "type". Type 0
        // reads lesson, class, submit flag and end date straight from extras; type 1 derives them
        // from the task being edited and also keeps its id for changeTask.
        type = (int) extras.get("type");
        if (type == 0) {
            classId = (String) extras.get("classId");
            lessonId = (String) extras.get("lessonId");
            isSubmit = (String) extras.get("isSubmit");
            endDate = (String) extras.get("endDate");
        } else if (type == 1) {
            changeTask = (AssignTaskMoudel) extras.get("changeTask");
            classId = changeTask.getClazzIds();
            lessonId = String.valueOf(changeTask.getSubjectId());
            isSubmit = String.valueOf(changeTask.getIfSubmit());
            endDate = changeTask.getEndDate();
            id_2 = changeTask.getId();
        }

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_second_assign;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("布置预习任务", true);
        mTitleBarView.setDivingLineVisibility(View.GONE);
        // initView must run before initDataList, which attaches a watcher to the text field. Both
        // must run before the edit-mode prefill below, which writes into the maps and into the
        // grid adapter created by initRecycle.
        initView();
        initDataList();
        initRecycle();
        // In edit mode each stored attachment is copied into a fresh bean whose filePath is
        // already the server path, so no upload starts and the rows simply appear. The loops
        // expect every list on changeTask to be non-null.
        if (changeTask != null) {
            edTaskcontent.setText(changeTask.getDescription());
            edTaskcontent.setSelection(edTaskcontent.getText().toString().length());
            // Set explicitly because the counter otherwise reflects only the text present when
            // initView ran.
            tvNowlength.setText(edTaskcontent.getText().toString().length() + "");
            //增加视频
            List<AssignTaskMoudel.VideoListBean> videoList = changeTask.getVideoList();
            for (int i = 0; i < videoList.size(); i++) {
                SecondAssignFileListBean bean = new SecondAssignFileListBean();
                bean.setFileType(videoList.get(i).getFile_type());
                bean.setFileSize(String.valueOf(videoList.get(i).getFile_size()));
                bean.setFileName(videoList.get(i).getFile_name());
                bean.setFilePath(videoList.get(i).getFile_path());
                addVideoView(bean);
            }
            //增加文档
            List<AssignTaskMoudel.FileListBean> fileList = changeTask.getFileList();
            for (int i = 0; i < fileList.size(); i++) {
                SecondAssignFileListBean bean = new SecondAssignFileListBean();
                bean.setFileType(fileList.get(i).getFile_type());
                bean.setFileSize(String.valueOf(fileList.get(i).getFile_size()));
                bean.setFileName(fileList.get(i).getFile_name());
                bean.setFilePath(fileList.get(i).getFile_path());
                addFileViews(bean);
            }
            //增加音频
            List<AssignTaskMoudel.VoiceListBean> voiceList = changeTask.getVoiceList();
            for (int i = 0; i < voiceList.size(); i++) {
                SecondAssignFileListBean bean = new SecondAssignFileListBean();
                bean.setFileType(voiceList.get(i).getFile_type());
                bean.setFileSize(String.valueOf(voiceList.get(i).getFile_size()));
                bean.setFileName(voiceList.get(i).getFile_name());
                bean.setFilePath(voiceList.get(i).getFile_path());
                addVoiceView(bean);
            }
            //增加图片文件
            List<AssignTaskMoudel.ImageListBean> imageList = changeTask.getImageList();
            for (int i = 0; i < imageList.size(); i++) {
                SecondAssignFileListBean bean = new SecondAssignFileListBean();
                bean.setFileType(imageList.get(i).getFile_type());
                bean.setFileSize(String.valueOf(imageList.get(i).getFile_size()));
                bean.setFileName(imageList.get(i).getFile_name());
                bean.setFilePath(imageList.get(i).getFile_path());
                imageArrList.add(bean);
                // Each bean goes to imageArrList and its path through selectImages, which appends
                // to imageList and selectImageList, so the three lists stay aligned.
                selectImages(imageList.get(i).getFile_path());
            }
        }
    }

    private void initRecycle() {
        adapter = new PublishPhotoAdapter(mContext, false, true);
        adapter.setClickListener(this);
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        // Three columns, matching the modulo 3 in SpacesItemDecoration; the spacing is 10 dp
        // converted to pixels. Nested scrolling is turned off so the grid does not run its own
        // nested scroll.
        ry_selectPicture.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 10)));
        ry_selectPicture.setLayoutManager(manager);
        ry_selectPicture.setNestedScrollingEnabled(false);
        ry_selectPicture.setAdapter(adapter);
    }

    /**
     * Resets each kind's maps and id counter and creates the image lists. This must run before any
     * add method or image selection, because those write into these collections.
     */
    private void initDataList() {
        videoListMap = new HashMap<>();
        videoViewMap = new HashMap<>();
        videoItemId = 0;
        voiceListMap = new HashMap<>();
        voiceViewMap = new HashMap<>();
        voiceItemId = 0;
        fileListMap = new HashMap<>();
        fileViewMap = new HashMap<>();
        fileItemId = 0;
        imageList = new ArrayList<>();
        imageArrList = new ArrayList<>();
        selectImageList = new ArrayList<>();
        // Keeps the character counter in step with the text after every edit, including the
        // programmatic setText in edit mode.
        edTaskcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvNowlength.setText(s.length() + "");
            }
        });
    }

    private void initView() {
        submitDialog = new SweetAlertDialog(mContext, 5);
        edTaskcontent = (EditText) $(R.id.ed_taskcontent);
        tvNowlength = (TextView) $(R.id.tv_nowlength);
        ry_selectPicture = (RecyclerView) $(R.id.ry_selectPicture);
        llVideo = (LinearLayout) $(R.id.ll_video);
        llFile = (LinearLayout) $(R.id.ll_file);
        llVoice = (LinearLayout) $(R.id.ll_voice);
        ll_addVedio = (LinearLayout) $(R.id.ll_addVedio);
        ll_addPicture = (LinearLayout) $(R.id.ll_addPicture);
        ll_addVoice = (LinearLayout) $(R.id.ll_addVoice);
        ll_addFile = (LinearLayout) $(R.id.ll_addFile);
        btn_pulish = (Button) $(R.id.btn_pulish);
        ll_addPicture.setOnClickListener(this);
        ll_addVoice.setOnClickListener(this);
        ll_addFile.setOnClickListener(this);
        ll_addVedio.setOnClickListener(this);
        // Refuses to publish only when the text is blank and all four attachment collections are
        // empty; any text or a single attachment is enough to proceed.
        btn_pulish.setOnClickListener(new NoDoubleListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (StringUtils.isBlank(edTaskcontent.getText().toString()) && videoListMap.size() == 0 && imageArrList.size() == 0
                        && voiceListMap.size() == 0 && fileListMap.size() == 0) {
                    mToast.showMessage("您还没有输入内容哦");
                    return;
                }
                //提交服务器
                submitDataToServer();
            }
        });
        tvNowlength.setText(edTaskcontent.getText().toString().length() + "");
    }

    /**
     * 弹出底部菜单选项窗口
     * 0 是图片 1 视频 2 文件 3 语音
     */
    public void showPicDialog(int type) {
        // A new sheet is built on every call and stored in mBottomSheetDialog, which the option
        // branches in onClick dismiss. The parameter shadows the activity's type field.
        mBottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetEdit);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_option, null);
        LinearLayout ll_picture = (LinearLayout) view.findViewById(R.id.ll_picture);
        LinearLayout ll_video = (LinearLayout) view.findViewById(R.id.ll_video);
        LinearLayout ll_file = (LinearLayout) view.findViewById(R.id.ll_file);
        LinearLayout ll_voice = (LinearLayout) view.findViewById(R.id.ll_voice);
        TextView tv_album = (TextView) view.findViewById(R.id.tv_album);
        TextView tv_take = (TextView) view.findViewById(R.id.tv_take);
        TextView tv_upload = (TextView) view.findViewById(R.id.tv_upload);
        TextView tv_record = (TextView) view.findViewById(R.id.tv_record);
        TextView tv_classvideo = (TextView) view.findViewById(R.id.tv_classvideo);
        TextView tv_local = (TextView) view.findViewById(R.id.tv_local);
        TextView tv_cloud = (TextView) view.findViewById(R.id.tv_cloud);
        TextView tv_voicefile = (TextView) view.findViewById(R.id.tv_voicefile);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        // Only one section is made visible per call; any other value changes no visibility, while
        // click listeners are attached to every option either way.
        if (type == 0) {
            ll_picture.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            ll_video.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            ll_file.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            ll_voice.setVisibility(View.VISIBLE);
        }
        tv_album.setOnClickListener(this);
        tv_take.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        tv_classvideo.setOnClickListener(this);
        tv_local.setOnClickListener(this);
        tv_cloud.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_voicefile.setOnClickListener(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }

    /**
     * The add rows check each kind's limit against the current map or list size before opening
     * anything, so deleting a row frees a slot. The option branches start their action and then
     * close the sheet.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_addVedio) {
            if (videoListMap.size() >= 3) {
                mToast.showMessage("最多选择三个视频");
                return;
            }
            showPicDialog(1);
        } else if (id == R.id.ll_addPicture) {
            if (imageList.size() >= 9) {
                mToast.showMessage("最多选择九张图片");
                return;
            }
            // Example: with 4 images shown, leftNum becomes 5 and the album picker is told to
            // allow at most 5 more.
            leftNum = 9 - imageList.size();
            showPicDialog(0);
        } else if (id == R.id.ll_addVoice) {
            if (voiceListMap.size() >= 3) {
                mToast.showMessage("最多选择三个音频");
                return;
            }
            // Voice skips the bottom sheet and opens the recorder page directly.
            toRecordVoice();
        } else if (id == R.id.ll_addFile) {
            if (fileListMap.size() >= 3) {
                mToast.showMessage("最多选择三个文件");
                return;
            }
            showPicDialog(2);
        } else if (id == R.id.tv_upload) {
            toSelectVieo();
            mBottomSheetDialog.dismiss();
        } else if (id == R.id.tv_record) {
            toRecord();
            mBottomSheetDialog.dismiss();
        } else if (id == R.id.tv_classvideo) {
            toSelectVideoForCloud();
            mBottomSheetDialog.dismiss();
        } else if (id == R.id.tv_album) {
            getPhoto(v.getId());
            mBottomSheetDialog.dismiss();
        } else if (id == R.id.tv_take) {
            tackPhoto();
            mBottomSheetDialog.dismiss();
        } else if (id == R.id.tv_voicefile) {
            toSelectVoice();
            mBottomSheetDialog.dismiss();
        } else if (id == R.id.tv_local) {
            toSelectFile();
            mBottomSheetDialog.dismiss();
        } else if (id == R.id.tv_cloud) {
            toSelectCloudFile();
            mBottomSheetDialog.dismiss();
        } else if (id == R.id.tv_cancle) {
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * 跳转语音录制
     */
    private void toRecordVoice() {
        // The recorder page class is supplied by the user library's listener. Its result is
        // handled under REQUEST_CODE_RECORD_AUDIO and must carry the url, second and filePath
        // extras.
        Class audioRecordPage = UserLibManager.getLibListener().getAudioRecordPage();
        Intent intent = new Intent(mContext, audioRecordPage);
        startActivityForResult(intent, REQUEST_CODE_RECORD_AUDIO);
    }

    /**
     * 提交数据到服务器
     */
    public void submitDataToServer() {

        //将图片视频等文件转换json格式
        JSONArray jsonVideoArray = new JSONArray();
        // Each attachment becomes an object with fileName, filePath, fileSize and fileType plus
        // fixed fileHeight and fileWidth of "0". For the three maps, the map's iteration order
        // sets the order inside the array.
        for (int key : videoListMap.keySet()) {
            try {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("fileName", videoListMap.get(key).getFileName());
                jsonItem.put("filePath", videoListMap.get(key).getFilePath());
                jsonItem.put("fileSize", videoListMap.get(key).getFileSize());
                jsonItem.put("fileType", videoListMap.get(key).getFileType());
                //预留参数
                jsonItem.put("fileHeight", "0");
                jsonItem.put("fileWidth", "0");
                jsonVideoArray.put(jsonItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONArray jsonVoiceArray = new JSONArray();
        for (int key : voiceListMap.keySet()) {
            try {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("fileName", voiceListMap.get(key).getFileName());
                jsonItem.put("filePath", voiceListMap.get(key).getFilePath());
                jsonItem.put("fileSize", voiceListMap.get(key).getFileSize());
                jsonItem.put("fileType", voiceListMap.get(key).getFileType());
                //预留参数
                jsonItem.put("fileHeight", "0");
                jsonItem.put("fileWidth", "0");
                jsonVoiceArray.put(jsonItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONArray jsonFileArray = new JSONArray();
        for (int key : fileListMap.keySet()) {
            try {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("fileName", fileListMap.get(key).getFileName());
                jsonItem.put("filePath", fileListMap.get(key).getFilePath());
                jsonItem.put("fileSize", fileListMap.get(key).getFileSize());
                jsonItem.put("fileType", fileListMap.get(key).getFileType());
                //预留参数
                jsonItem.put("fileHeight", "0");
                jsonItem.put("fileWidth", "0");
                jsonFileArray.put(jsonItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Images come from imageArrList in list order, which is also the grid order.
        JSONArray jsonImageArray = new JSONArray();
        for (SecondAssignFileListBean key : imageArrList
        ) {
            try {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("fileName", key.getFileName());
                jsonItem.put("filePath", key.getFilePath());
                jsonItem.put("fileSize", key.getFileSize());
                jsonItem.put("fileType", key.getFileType());
                //预留参数
                jsonItem.put("fileHeight", "0");
                jsonItem.put("fileWidth", "0");
                jsonImageArray.put(jsonItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Each array is sent as a JSON string, so a kind with no attachments is sent as "[]".
        String videoList = jsonVideoArray.toString();
        String fileList = jsonFileArray.toString();
        String imageList = jsonImageArray.toString();
        String voiceList = jsonVoiceArray.toString();
        // The loading dialog is closed in both callbacks of whichever request runs.
        mDialog.showLoadingDialog();
        // Type 0 creates a task; type 1 updates the task whose id was taken from changeTask.
        if (type == 0) {
            ApiLesson.submitTask(mContext, lessonId, classId, isSubmit, edTaskcontent.getText().toString(), imageList, videoList, voiceList, fileList, endDate, new ApiBase.ResponseMoldel<Object>() {
                @Override
                public void onFailure(int code, String errorMessage) {
                    mDialog.closeDialog();
                    mToast.showMessage("上传失败,请重试！");
                }

                @Override
                public void onSuccess(Object data) {
                    mDialog.closeDialog();
                    mToast.showMessage("上传成功！");
                    // Two events are posted before leaving. The second carries 0 here and 1 after
                    // an edit, so listeners can tell the two outcomes apart. A new
                    // MainMicroLessonActivity then starts and this screen finishes.
                    EventBus.getDefault().post(new EventCenter(100));
                    EventBus.getDefault().post(new EventCenter(400, 0));
                    //跳转到主页面
                    Intent intent = new Intent(SecondAssignActivity.this, MainMicroLessonActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        } else if (type == 1) {
            //修改json格式数据
            Log.d(TAG_LOG, "submitDataToServer: " + id_2 + "-" + lessonId + "-");
            ApiLesson.changeTask(mContext, id_2, lessonId, classId, isSubmit, edTaskcontent.getText().toString(), imageList, videoList, voiceList, fileList, endDate, new ApiBase.ResponseMoldel<Object>() {
                @Override
                public void onFailure(int code, String errorMessage) {
                    mDialog.closeDialog();
                    mToast.showMessage("上传失败,请重试！");
                }

                @Override
                public void onSuccess(Object data) {
                    mDialog.closeDialog();
                    mToast.showMessage("修改成功！");
                    EventBus.getDefault().post(new EventCenter(100));
                    EventBus.getDefault().post(new EventCenter(400, 1));
                    //跳转到主页面
                    Intent intent = new Intent(SecondAssignActivity.this, MainMicroLessonActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        }
    }

    /**
     * 跳转到云选择页面
     */
    public void toSelectCloudFile() {
        // Opens the user library's file chooser limited to a single pick. The returned FileModel
        // is handled under REQUEST_SELECT_MY_FILE and added as a row without any upload.
        Intent intent = new Intent(mContext, ChooseFileActivity.class);
        intent.putExtra("type", "2");
        intent.putExtra("singleChoose", true);
        startActivityForResult(intent, REQUEST_SELECT_MY_FILE);
    }

    /**
     * 去录制视频
     */
    public void toRecord() {
        String[] reqPermissions = {
                Manifest.permission.CAMERA
        };

        // Only the camera permission is requested. The launch is wrapped so that a device with no
        // capture app shows a toast with the exception message instead of crashing.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, reqPermissions, new PermissionsResultAction() {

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
     * 权限--拍照
     */
    private void tackPhoto() {
        String[] reqPermissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, reqPermissions, new PermissionsResultAction() {

            @Override
            public void onGranted() {
                // The returned path is stored so the capture result can later locate the photo. A
                // denial is ignored silently here, unlike the other permission requests, which
                // show a toast.
                camaraImagePath = ImageSelectorUtil.modifyFromCamara(SecondAssignActivity.this);
            }

            @Override
            public void onDenied(String permission) {

            }

        });
    }

    /**
     * 选择课堂视频
     */
    private void toSelectVideoForCloud() {
        // The chosen video returns under REQUEST_SELECT_CLOUD_VIDEO as a RecordVideoModel and is
        // added with its existing URL, without upload.
        CloudVideoSelectActivity.actionStart(SecondAssignActivity.this, REQUEST_SELECT_CLOUD_VIDEO);

    }

    /**
     * 选择权限--相册
     */
    private void getPhoto(int id) {
        String[] reqPermissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, reqPermissions, new PermissionsResultAction() {

            @Override
            public void onGranted() {
                // The album picker opens only once permission is granted, and leftNum is read at
                // that moment rather than when getPhoto was called.
                if (id == R.id.tv_album) {
                    Intent intent = new Intent(SecondAssignActivity.this, PhotoPickerActivity.class);
                    intent.putExtra("MAX_COUNT", leftNum);
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_XIANGCE);
                }
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(SecondAssignActivity.this, "请同意权限后进行操作", Toast.LENGTH_SHORT).show();
            }

        });
    }

    //语音
    private void toSelectVoice() {
        // Any type may be picked here; toUploadBefore later rejects a voice file whose name lacks
        // mp3.
        Intent intent_voice = new Intent(Intent.ACTION_GET_CONTENT);
        intent_voice.setType("*/*");
        intent_voice.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent_voice, REQUEST_VOICE_GALLERY);
    }

    //视频
    private void toSelectVieo() {
        ImageSelectorUtil.getLocalVideo(this);
    }

    /**
     * 选择文件
     */
    public void toSelectFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        StringBuilder tempMiniType = new StringBuilder();
        String[] mimetypes = new String[MINI_TYPES.size()];
        int i = 0;
        // Builds both a "|"-joined type string and an array of the same MIME values, so entries a
        // and b give "a|b" and {a, b}. HashMap iteration decides the order of both.
        for (String key : MINI_TYPES.keySet()) {
            String value = MINI_TYPES.get(key);
            if (i != 0) {
                tempMiniType.append("|");
            }
            tempMiniType.append(value);
            mimetypes[i] = value;
            i++;
        }
        intent.setType(tempMiniType.toString());
        // On KitKat and later, EXTRA_MIME_TYPES carries the array as the picker's filter alongside
        // the joined type string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        }
        startActivityForResult(intent, REQUEST_SELECT_LOCAL_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Local files, picked audio and recorded or local videos go through toUploadBefore with a
        // kind code. Photos are compressed and then uploaded, while cloud videos, my-file picks
        // and recorded audio already carry a server path and only add a row.
        if (requestCode == REQUEST_SELECT_LOCAL_FILE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // 得到文件路径
                Uri filePath = data.getData();
                if (filePath == null) {
                    return;
                }
                String realPathFromUri = NativeWebView.FileUtils.getPath(mContext, filePath);
                if (TextUtils.isEmpty(realPathFromUri)) {
                    mDialog.showMsgDialog("不支持的选择方式", "获取文件地址失败，请更换其他选择方式");
                    return;
                }
                toUploadBefore(realPathFromUri, 1);
            }
        } else if (requestCode == 1114 && resultCode == Activity.RESULT_OK) {
            // The Uri is resolved to a path and uploaded as kind 2, so the row is added to the
            // video list.
            if (data != null) {
                // 得到文件路径
                Uri filePath = data.getData();
                String pathFile = ImageSelectorUtil.getPath(mContext, filePath);
                toUploadBefore(pathFile, 2);
            }
        } else if (requestCode == REQUEST_VOICE_GALLERY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // 得到文件路径
                Uri filePath = data.getData();
                String pathFile = ImageSelectorUtil.getPath(mContext, filePath);
                toUploadBefore(pathFile, 3);
            }
        } else if (requestCode == REQUEST_CODE_PHOTO_XIANGCE) {//相册返回
            // Cancel shows a toast. An OK result re-checks the combined count: with 6 images
            // present, picking 4 exceeds 9 - 6 = 3, so nothing is added.
            if (resultCode == Activity.RESULT_OK) {
                final ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (!ArrayUtil.isEmpty(photos)) {
                    if (photos.size() > 9 - imageList.size()) {
                        mToast.showMessage("最多选择9张图片，请重新选择！");
                    } else {
                        // Compression runs on a worker thread, and the results are applied on the
                        // UI thread because views, lists and the dialog are touched there.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final List<File> files = CompressImageUtil.compressImageList(mContext, photos);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (files == null || files.size() == 0) {
                                            mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
                                            return;
                                        }
                                        submitDialog.setTitleText("文件正在上传中，请稍等。。。");
                                        submitDialog.setCancelable(false);
                                        submitDialog.show();
                                        // Each compressed file starts its own upload, so uploading
                                        // rises by the number of files and the dialog waits for
                                        // all of them.
                                        for (File key : files
                                        ) {
                                            //图片处理成imageList集合
                                            SecondAssignFileListBean item = new SecondAssignFileListBean();
                                            item.setFileType(getType(key.getName()));
                                            item.setFileSize(String.valueOf(key.length()));
                                            item.setFileName(key.getName());
                                            getAliyunOss(key.getAbsolutePath(), item);

                                            // The bean is stored right after its upload starts,
                                            // and its filePath is filled in only when that upload
                                            // succeeds.
                                            imageArrList.add(item);
                                            selectImages(key.getAbsolutePath());
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            } else {
                ToastUtils.s(this, "取消选择");
            }
        } else if (requestCode == REQUEST_SELECT_CLOUD_VIDEO && resultCode == Activity.RESULT_OK) {//课堂视频
            RecordVideoModel videoModel = (RecordVideoModel) data.getSerializableExtra("data");
            SecondAssignFileListBean bean = new SecondAssignFileListBean();
            bean.setFileName(videoModel.getName());
            bean.setFilePath(videoModel.getFileUrl());
            bean.setFileSize(videoModel.getFileSize());
            // The type is the text after the last dot of the name; a name without a dot yields the
            // whole name.
            bean.setFileType(videoModel.getName().substring(videoModel.getName().lastIndexOf(".") + 1));
            addVideoView(bean);

        } else if (requestCode == 1112 && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(camaraImagePath)) {
                ry_selectPicture.setVisibility(View.VISIBLE);
                // The photo is appended to imageList and selectImageList directly, and its bean to
                // imageArrList below, keeping the three lists aligned without calling
                // selectImages.
                imageList.add(imageList.size(), camaraImagePath);
                selectImageList.add(camaraImagePath);
                adapter.setList(imageList);
                adapter.notifyDataSetChanged();
                submitDialog.setTitleText("文件正在上传中，请稍等。。。");
                submitDialog.setCancelable(false);
                submitDialog.show();

                //图片处理成imageList集合
                SecondAssignFileListBean item = new SecondAssignFileListBean();
                File file = new File(camaraImagePath);
                item.setFileName(file.getName());
                item.setFileSize(String.valueOf(file.length()));
                item.setFileType(getType(file.getName()));
                //选择文件后上传阿里服务
                getAliyunOss(camaraImagePath, item);
                imageArrList.add(item);

            }
        } else if (requestCode == REQUEST_SELECT_RECORD && resultCode == Activity.RESULT_OK) {
            // 得到文件路径
            Uri filePath = data.getData();
            // Resolved the same way as the local-file branch, but uploaded as kind 2 so the row
            // goes to the video list.
            if (filePath == null) {
                return;
            }
            String realPathFromUri = NativeWebView.FileUtils.getPath(mContext, filePath);
            if (TextUtils.isEmpty(realPathFromUri)) {
                mDialog.showMsgDialog(null, "获取文件地址失败");
                return;
            }
            toUploadBefore(realPathFromUri, 2);
        } else if (requestCode == REQUEST_SELECT_MY_FILE && resultCode == Activity.RESULT_OK) {//我的文件
            FileModel fileModel = data.getParcelableExtra("fileModel");
            SecondAssignFileListBean bean = new SecondAssignFileListBean();
            bean.setFileName(fileModel.getName());
            bean.setFilePath(fileModel.getFilePath());
            //过滤出文件大小字符串
            String fileSize = getFileSize(fileModel.getSize());
            bean.setFileSize(fileSize);
            bean.setFileType(getType(fileModel.getName()));
            addFileViews(bean);

        } else if (requestCode == REQUEST_CODE_RECORD_AUDIO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The recorder returns an already uploaded url plus the local file. The bean's
                // name holds the length in seconds, which addVoiceView displays, and its type is
                // the extension after the last dot.
                String url = data.getStringExtra("url");
                String mVoiceTime = String.valueOf(data.getIntExtra("second", 0));
                String filePath = data.getStringExtra("filePath");
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
                    mDialog.showMsgDialog(null, "语音录制失败");
                    return;
                }
                File file = new File(filePath);
                String type = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                SecondAssignFileListBean bean = new SecondAssignFileListBean();
                bean.setFileName(mVoiceTime);
                bean.setFilePath(url);
                bean.setFileSize(String.valueOf(file.length()));
                bean.setFileType(type);
                addVoiceView(bean);
            }
        }

    }

    /**
     * 过滤出文件大小字符串
     */
    private String getFileSize(String fileSize) {
        // Keeps only ASCII digits 48 to 57: "2.5 MB" gives "25", "300KB" gives "300", and null or
        // empty input gives an empty string.
        fileSize = fileSize == null ? "" : fileSize;
        if (fileSize == null || "".equals(fileSize)) {
            return "";
        }
        String newStr = "";
        for (int i = 0; i < fileSize.length(); i++) {
            if (fileSize.charAt(i) >= 48 && fileSize.charAt(i) <= 57) {
                newStr += fileSize.charAt(i);
            }
        }
        return newStr;
    }

    private ArrayList<String> selectImageList;

    /**
     * 刷新图片
     */
    protected final void selectImages(String... pathArray) {
        // Also makes the grid visible. If adapter is still null the lists grow but nothing is
        // redrawn, so initRecycle must run first for the grid to refresh.
        ry_selectPicture.setVisibility(View.VISIBLE);
        if (pathArray != null && pathArray.length != 0) {
            for (String openImageFile : pathArray) {
                Log.d(TAG_LOG, "selectImages: " + openImageFile);
                imageList.add(imageList.size(), openImageFile);
                selectImageList.add(openImageFile);

            }
            if (adapter != null) {
                adapter.setList(imageList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取文件类型
     */
    private String getType(String filepath) {
        // Returns the text after the last dot: "photo.jpg" gives "jpg". With no dot lastIndexOf is
        // -1, so the whole string is returned.
        int index = filepath.lastIndexOf(".");
        String substring = filepath.substring(index + 1);
        return substring;
    }

    /**
     * 上传之前查看文件是否准备好
     *
     * @param type 1 表示文件 2 表示视频 3 表示音频
     */
    private void toUploadBefore(String file, final int type) {
        // Missing files and names without a dot are rejected before any upload starts, so the
        // counter and the dialog are untouched on those paths.
        File file1 = new File(file);
        if (!file1.exists()) {
            mToast.showMessage("文件不存在，" + file1.getAbsolutePath());
            return;
        }
        final String name = file1.getName();
        if (!name.contains(".")) {
            mToast.showMessage("文件格式不支持");
            return;
        }
        // A voice file passes if its name contains mp3 anywhere: "talk.mp3" passes and "talk.m4a"
        // is rejected.
        if (type == 3 && !name.contains("mp3")) {
            mToast.showMessage("请上传mp3格式文件");
            return;
        }
        submitDialog.setTitleText("文件正在上传中，请稍等");
        submitDialog.setCancelable(false);
        submitDialog.show();
        //文件声明成list 临时变量
        SecondAssignFileListBean bean = new SecondAssignFileListBean();
        bean.setFileName(file1.getName());
        bean.setFileSize(String.valueOf(file1.length()));
        bean.setFileType(name.substring(name.lastIndexOf(".") + 1));
        //选择文件后上传
        getAliyunOss(file, bean);
        // The row is added right after the upload is started. If that upload fails,
        // removeFailedItem finds this bean by identity and drops its row.
        if (type == 1) {
            addFileViews(bean);
        } else if (type == 2) {
            addVideoView(bean);
        } else if (type == 3) {
            // For voice the name is replaced by the duration from getAudioFileVoiceTime, which is
            // in milliseconds as MediaPlayer reports it, or 0 when preparing fails with an
            // IOException.
            bean.setFileName("" + getAudioFileVoiceTime(file));
            addVoiceView(bean);
        }

    }

    /**
     * 获取音频时长
     */
    public long getAudioFileVoiceTime(String url) {
        long duration = 0;
        if (null != url && !url.isEmpty()) {
            // A throwaway MediaPlayer is prepared synchronously on the path just to read its
            // duration.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration();
            } catch (IOException e) {

            }
            // Stopping, resetting and releasing free the player on both the success path and the
            // caught-IOException path.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        return duration;
    }

    /**
     * 增加语音布局
     */
    private void addVoiceView(SecondAssignFileListBean item) {
        llVoice.setVisibility(View.VISIBLE);
        final View child;
        child = View.inflate(this, R.layout.item_voice, null);
        ImageView del = (ImageView) child.findViewById(R.id.im_delect);
        del.setVisibility(View.VISIBLE);
        TextView voiceTime = (TextView) child.findViewById(R.id.tv_voice_time);
        voiceTime.setText(String.format("%s”", item.getFileName()));
        // The delete button carries this row's key, so its handler finds the right view and bean
        // even after other rows are gone. Example: with keys 0, 1 and 2, deleting 1 and adding a
        // new row gives key 3, and the maps hold 0, 2 and 3.
        del.setTag(voiceItemId);
        voiceViewMap.put(voiceItemId, child);
        voiceListMap.put(voiceItemId, item);
        llVoice.addView(child);
        voiceItemId++;
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();
                llVoice.removeView(voiceViewMap.get(id));
                voiceViewMap.remove(id);
                voiceListMap.remove(id);
            }
        });
        // Tapping the row body does nothing.
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 增加视频布局
     */
    private void addVideoView(SecondAssignFileListBean item) {
        llVideo.setVisibility(View.VISIBLE);
        final View child;
        child = View.inflate(this, R.layout.item_video, null);
        ImageView del = (ImageView) child.findViewById(R.id.im_delect);
        del.setVisibility(View.VISIBLE);
        TextView fileName = (TextView) child.findViewById(R.id.tv_video_name);
        fileName.setText(item.getFileName());
        // Uses the same keyed-row scheme as addVoiceView, with the file name shown instead of a
        // duration.
        del.setTag(videoItemId);
        videoViewMap.put(videoItemId, child);
        videoListMap.put(videoItemId, item);
        llVideo.addView(child);
        videoItemId++;
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();
                llVideo.removeView(videoViewMap.get(id));
                videoViewMap.remove(id);
                videoListMap.remove(id);
            }
        });
    }

    /**
     * 增加文件布局
     */
    private void addFileViews(SecondAssignFileListBean item) {
        llFile.setVisibility(View.VISIBLE);
        final View child;
        child = View.inflate(this, R.layout.item_filelist, null);
        ImageView del = (ImageView) child.findViewById(R.id.im_delect);
        del.setVisibility(View.VISIBLE);
        TextView fileName = (TextView) child.findViewById(R.id.tv_file_name);
        fileName.setText(item.getFileName());
        // Uses the same keyed-row scheme as addVoiceView, with the document's file name shown.
        del.setTag(fileItemId);
        fileViewMap.put(fileItemId, child);
        fileListMap.put(fileItemId, item);
        llFile.addView(child);
        fileItemId++;
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();
                llFile.removeView(fileViewMap.get(id));
                fileViewMap.remove(id);
                fileListMap.remove(id);
            }
        });
    }


    @Override
    public void onAddClick() {
    }

    @Override
    public void onDeleteClick(int position) {
        // The position is valid for all three image lists because they are kept aligned, so
        // removing the same index from each drops one image everywhere.
        imageList.remove(position);
        imageArrList.remove(position);
        selectImageList.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSeeBigPhotoClick(int position) {
        // The whole selectImageList is passed as the photo set, position selects the starting
        // page, and deleting inside the viewer is turned off.
        Intent intent = new Intent(this, PhotoPagerActivity.class);
        intent.putExtra("current_item", position);
        intent.putStringArrayListExtra("photos", selectImageList);
        intent.putExtra("show_delete", false);
        startActivity(intent);
    }

    //recycleviw间隔布局
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Example with space s: position 4 (column 1) gets left s and bottom s, while position 6
         * (column 0) gets only bottom s.
         */
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //每行第一个以外的格子设左间距，所有格子设底部间距
            if (parent.getChildLayoutPosition(view) % 3 != 0) {
                outRect.left = space;

            }
            outRect.bottom = space;
        }
    }

    /**
     * Finds the failed bean by identity rather than equality. Images are searched first so the
     * aligned lists are trimmed by index, then the file, video and voice maps, stopping at the
     * first match.
     */
    private void removeFailedItem(SecondAssignFileListBean item) {
        for (int i = 0; i < imageArrList.size(); i++) {
            if (imageArrList.get(i) == item) {
                onDeleteClick(i);
                return;
            }
        }
        if (removeFromMap(item, fileListMap, fileViewMap, llFile)) return;
        if (removeFromMap(item, videoListMap, videoViewMap, llVideo)) return;
        removeFromMap(item, voiceListMap, voiceViewMap, llVoice);
    }

    private boolean removeFromMap(SecondAssignFileListBean item, Map<Integer, SecondAssignFileListBean> listMap,
                                  Map<Integer, View> viewMap, LinearLayout layout) {
        // Returns right after removing, so the loop never continues over a map it has just
        // changed, which would throw ConcurrentModificationException.
        for (Map.Entry<Integer, SecondAssignFileListBean> entry : listMap.entrySet()) {
            if (entry.getValue() == item) {
                int key = entry.getKey();
                // viewMap.remove returns the row view, which is then taken out of its layout.
                layout.removeView(viewMap.remove(key));
                listMap.remove(key);
                return true;
            }
        }
        return false;
    }

    /**
     * 获取阿里云oss认证
     */
    public void getAliyunOss(String filepath, SecondAssignFileListBean item) {
        // Counted before the request, so the dialog shown by the caller stays up until this upload
        // ends either way.
        uploading++;
        ApiOther.getAliyunOSSAuthorization(mContext, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
            @Override
            public void onFailure(int code, String errorMessage) {
                // On failure the dialog and toast react and the bean and its view are removed.
                if (--uploading == 0) submitDialog.dismiss();
                removeFailedItem(item);
                mToast.showMessage("上传失败,请重试！");
            }

            @Override
            public void onSuccess(AliyunOssAuthModel data) {
                // The file upload starts only on success, using the authorization just obtained.
                toSubmitStep3UploadFile(data, filepath, item);
            }
        });
    }

    /**
     * 文件上传服务
     */
    public void toSubmitStep3UploadFile(AliyunOssAuthModel auth, final String filepath, final SecondAssignFileListBean item) {

        // On success the result's string form becomes the bean's filePath, which
        // submitDataToServer later sends; on failure the bean and its row are removed.
        ApiOther.uploadFile(auth, new File(filepath), new ApiBase.ResponseMoldel() {
            @Override
            public void onFailure(int code, String errorMessage) {
                if (--uploading == 0) submitDialog.dismiss();
                removeFailedItem(item);
                mToast.showMessage("上传失败,请重试！");
            }

            @Override
            public void onSuccess(Object data) {
                // All uploads share one submitDialog; it closes when the last running upload ends.
                if (--uploading == 0) submitDialog.dismiss();
                item.setFilePath(data.toString());
            }
        });
    }

}
