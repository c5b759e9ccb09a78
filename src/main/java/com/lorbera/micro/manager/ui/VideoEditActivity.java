/*
 * Builds the content of one lesson: up to three knowledge points, a list of videos and a list of
 * attachments, then sends it to the server as published content (ifOnline 1) or as a draft
 * (ifOnline 2). The caller starts it with actionStart; getBundleExtras reads those extras,
 * initViewsAndEvents wires the views and calls getData to load any content that already exists,
 * and every button goes through the shared onClick listener. A local or recorded video goes
 * through toUploadBefore, then the name overlay (toVideoEdit), then toEditNameConfirm, which adds
 * the row and starts toUploadVideo. The rows, adapters, popup and submit chain
 * (toSubmitStep1Validate to toSubmitStep4DataToServer) all share videoList, selectFiles,
 * selectPointList, searchPointList and the selectVideo / selectVideoPosition / addFile triple.
 */
package com.lorbera.micro.manager.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.api.ApiOther;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.model.FileModel;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.net.HttpResponseHandler;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.FlowLayout;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.framework.ui.widgets.sweetAlert.SweetAlertDialog;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageSelectorUtil;
import com.lorbera.framework.utils.StringUtils;
import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.manager.api.ApiLessonForManager;
import com.lorbera.micro.manager.model.LessonContentFileModel;
import com.lorbera.micro.manager.model.LessonContentModel;
import com.lorbera.micro.manager.model.LessonContentVideoModel;
import com.lorbera.micro.manager.model.LessonPointModel;
import com.lorbera.micro.manager.model.RecordVideoModel;
import com.lorbera.user.ui.activity.file.ChooseFileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEditActivity extends BaseActivity {

    /**
     * Prefix for every TLog line written by this activity.
     */
    String TAG = "VideoEditActivity_";

    /**
     * One loading dialog shared by the whole submit chain: step 2 shows it, steps 3 and 4 only
     * change its title, and it is dismissed on each success or failure that ends the chain.
     */
    SweetAlertDialog submitDialog ;
    // 页面控件
    ListView lvFiles ;
    RecyclerView rvVideos ;
    FlowLayout flPoint ;
    MultiStateView multiStateView ;
    EditText etPoint ;
    Button btnPointAdd ;
    RelativeLayout rlEditName ;
    TextView tvEditVideoOldName ;
    EditText etEditVideoNewName ;
    ListView lvSearchPoint ;
    NestedScrollView scrollView ;
    PopupWindow videoManagerPop ;
    LinearLayout llMicroInfo ;
    TextView tvMicroName ;
    TextView tvSubmitTemp ;

    /**
     * Last vertical scroll offset of the NestedScrollView in pixels, read by
     * updateSearchPointPosition so the floating search list moves with the content.
     */
    int scrollY ;

    VideoAdapter videoAdapter ;
    FileAdapter fileAdapter ;
    SearchPointAdapter searchPointAdapter ;

    private int type = 0 ;  // 内容类型，0-未指定，1-单课，2-组课
    private String lessonId ; // 单课ID或者组课ID
    private String lessonName ; // 单课名称
    /**
     * Stays null for new content; getData sets it only when the server returns an id that is not
     * empty and not "0". In step 4, null selects addContentNew and any other value selects
     * updateContentNew.
     */
    private String updateContentId ;
    /**
     * Taken from the loaded content and passed to pointLikeQuery and PointSelectActivity; it is
     * null until getData succeeds.
     */
    private String microId ;


    public static final int TYPE_SINGLE_VIDEO  = 1 ; // 单课
    public static final int TYPE_GROUP_VIDEO  = 2 ; // 组课

    /*
     * 请求到选择知识点页
     */
    private static final int REQUEST_SELECT_POINT  = 100 ;

    /*
     * 获取本地文件
     */
    private static final int REQUEST_SELECT_LOCAL_FILE  = 101 ;


    /*
     * 录制视频
     */
    private static final int REQUEST_SELECT_RECORD  = 102 ;


    /*
     * 选择云端视频
     */
    private static final int REQUEST_SELECT_CLOUD_VIDEO  = 103 ;

    /*
     * 选择云端附件
     */
    private static final int REQUEST_SELECT_MY_FILE  = 104 ;
    /**
     * Result codes for the caller, set only when content is published (ifOnline == 1). Saving a
     * draft finishes without setting a result.
     */
    public static final int RESULT_ADD_FILE  = 105 ;
    public static final int RESULT_UPDATA_FILE  = 106 ;

    /**
     * Optional video URL passed in by the caller. When it is non-null, getData appends it as an
     * already uploaded video, using fileName (or the URL itself) as the name and fileTime as the
     * duration.
     */
    private String fileUrl = null ;

    private String fileName = null ;

    /**
     * Video duration that goes into setVideoTime; the video adapter formats this field as seconds.
     */
    private int fileTime = 0 ;

    /**
     * Text of the last search sent, so the debounced runnable skips a query when the input has not
     * really changed.
     */
    String searchText ;


    /*
        Activity startActivity
     */
    public static void actionStart(Activity activity , int type , String id , String lesson_name
            , String fileUrl ,String fileName ,int fileTime, int requestCode) {
        // Started for result so the caller can tell a published add (RESULT_ADD_FILE) from a
        // published update (RESULT_UPDATA_FILE).
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("lesson_name", lesson_name);
        intent.putExtra("type", type);
        intent.putExtra("file_url", fileUrl);
        intent.putExtra("file_name", fileName);
        intent.putExtra("file_time", fileTime);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void getBundleExtras(Bundle extras) {
        // These keys must match the ones written by actionStart; "type" selects single or group
        // mode when the content is loaded and when a new one is added.
        lessonId = extras.getString("id");
        lessonName = extras.getString("lesson_name");
        type = extras.getInt("type");

        // Missing extras give null for the file URL and name and 0 for the time, so no extra video
        // row is added.
        fileUrl = extras.getString("file_url", null);
        fileName = extras.getString("file_name", null);
        fileTime = extras.getInt("file_time");

        TLog.i(TAG , "id:"+lessonId);
        TLog.i(TAG , "type:"+type);
        TLog.i(TAG , "fileUrl:"+fileUrl);
        TLog.i(TAG , "fileTime:"+fileTime);
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_manager_video_edit;
    }

    @Override
    protected void initViewsAndEvents() {

        // Routed through backPage, like the hardware back key, so that leaving during an upload
        // asks first and cancels the uploads.
        initTitleBar("添加内容" , true);
        mTitleBarView.mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPage();
            }
        });

        // 5：加载中样式
        submitDialog = new SweetAlertDialog(mContext, 5);

        flPoint = (FlowLayout) $(R.id.flPoint);
        multiStateView = (MultiStateView) $(R.id.multiStateView);
        etPoint = (EditText) $(R.id.etPoint);
        btnPointAdd = (Button) $(R.id.btnPointAdd , onClick);
        rvVideos = (RecyclerView) $(R.id.rvVideos);
        lvFiles = (ListView) $(R.id.lvFiles);
        lvSearchPoint = (ListView) $(R.id.lvSearchPoint);
        scrollView = (NestedScrollView) $(R.id.scrollView);
        llMicroInfo = (LinearLayout) $(R.id.llMicroInfo);
        tvMicroName = (TextView) $(R.id.tvMicroName);

        rlEditName = (RelativeLayout) $(R.id.rlEditName);
        tvEditVideoOldName = (TextView) $(R.id.tvEditVideoOldName);
        etEditVideoNewName = (EditText) $(R.id.etEditVideoNewName);


        $(R.id.rlSelectPoint , onClick);
        $(R.id.llSelectVideo , onClick);
        $(R.id.llSelectVideoForCloud , onClick);
        $(R.id.llToRecord , onClick);
        $(R.id.llSelectFile , onClick);
        $(R.id.llSelectCloudFile , onClick);
        tvSubmitTemp = (TextView) $(R.id.tvSubmitTemp , onClick);
        $(R.id.tvSubmit , onClick);
        $(R.id.btnEditNameOk , onClick);
        $(R.id.btnEditNameCancel , onClick);




        // Hidden until the point input has text; the TextWatcher below toggles it on every edit.
        btnPointAdd.setVisibility(View.GONE);

        // 3：加载中，1：错误
        multiStateView.setViewForState(R.layout.layout_view_loading, 3);
        multiStateView.setViewForState(R.layout.layout_view_error, 1);
        // The retry button in the error state just runs getData again.
        multiStateView.getView(1).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新获取数据
                getData();
            }
        });

        // 控制点击知识点搜索结果列表跟着动
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Stores the offset, and repositions the suggestion list only while it is visible.
                VideoEditActivity.this.scrollY = scrollY ;
                if (lvSearchPoint.getVisibility() == View.VISIBLE) {
                    updateSearchPointPosition();
                }
            }
        });


        etPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows the add button only for non-empty input, then restarts a 600 ms debounce:
                // each keystroke removes the pending search and posts it again, so typing three
                // characters quickly sends only one query, 600 ms after the last one.
                if (StringUtils.isStringEmpty(etPoint.getText().toString())) {
                    btnPointAdd.setVisibility(View.GONE);
                } else {
                    btnPointAdd.setVisibility(View.VISIBLE);
                }

                mHandler.removeCallbacks(inputPointChangeRunnable);
                mHandler.postDelayed(inputPointChangeRunnable , 600);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The popup's edit and delete items use the shared onClick; they act on selectVideo and
        // selectVideoPosition, which the row's right-hand icon sets just before it shows the
        // popup.
        View popup = View.inflate(mContext , R.layout.popup_manager_video , null) ;
        View tvVideoEdit = popup.findViewById(R.id.tv_video_edit);
        tvVideoEdit.setOnClickListener(onClick);
        View tvVideoDel = popup.findViewById(R.id.tv_video_del);
        tvVideoDel.setOnClickListener(onClick);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的宽度
        // 参数3：height 指定PopupWindow的高度
        videoManagerPop = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
        ColorDrawable dw = new ColorDrawable(0x00000000);
        videoManagerPop.setBackgroundDrawable(dw);
        // 设置点击弹框外部，弹框消失
        videoManagerPop.setOutsideTouchable(true);


        // 设置布局
        LinearLayoutManager manager = new LinearLayoutManager(this);
        //设置RecyclerView 布局
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideos.setLayoutManager(manager);
        // Change animations are turned off so the frequent notifyItemChanged calls from upload
        // progress rebind the row in place instead of cross-fading it on every percent.
        rvVideos.getItemAnimator().setChangeDuration(0);
        ((DefaultItemAnimator) rvVideos.getItemAnimator()).setSupportsChangeAnimations(false);
        videoAdapter =  new VideoAdapter();
        rvVideos.setAdapter(videoAdapter);

        fileAdapter = new FileAdapter();
        lvFiles.setAdapter(fileAdapter);

        searchPointAdapter = new SearchPointAdapter();
        lvSearchPoint.setAdapter(searchPointAdapter);


        // 单课模式显示单课信息
        if (lessonName != null && lessonName.length() > 0) {
            llMicroInfo.setVisibility(View.VISIBLE);
            tvMicroName.setText(lessonName);
        } else {
            llMicroInfo.setVisibility(View.GONE);
        }


        // 获取数据
        getData();
    }

    /*
     * 获取章节中一课时的视频相关内容
     */
    public void getData() {
        // 3：加载中
        multiStateView.setViewState(3);
        // Loads the saved points, videos and files for lessonId; type is sent with it so the
        // server can tell a single lesson from a group.
        ApiLessonForManager.getMicrolectureContentNew(mContext, lessonId, type, new ApiBase.ResponseMoldel<LessonContentModel>() {
            @Override
            public void onSuccess(LessonContentModel datas) {

                // 0：显示内容
                multiStateView.setViewState(0);
                microId = datas.getMicrolectureId();

                // Counts as existing content only when the id is non-null, non-empty and not "0";
                // otherwise the lists stay empty, updateContentId stays null and submission will
                // add new content.
                if (datas != null && datas.getId() != null && !datas.getId().equals("") && !datas.getId().equals("0")) {
                    updateContentId = datas.getId();

                    // The draft button stays visible only when the saved content is itself a draft
                    // (ifOnline 2).
                    if (datas.getIfOnline() != 2) {
                        tvSubmitTemp.setVisibility(View.GONE);
                    }

                    // 加载知识点列表
                    selectPointList = new ArrayList<LessonPointModel>();
                    // Saved points come as comma-separated ids and "||"-separated names, paired by
                    // index. For example "12,34" with "A||B" gives (12,A) and (34,B). If the
                    // counts differ, none are used; at most 3 are kept.
                    if (datas.getKnowledgePoints() != null && datas.getKnowledgePoints().length() > 0 &&
                            datas.getKnowledgePointsStr() != null && datas.getKnowledgePointsStr().length() > 0) {
                        String[] ids = datas.getKnowledgePoints().split(",");
                        String[] names = datas.getKnowledgePointsStr().split("\\|\\|");
                        if (ids.length == names.length) {
                            for (int i=0; i<ids.length; i++) {
                                if (selectPointList.size() < 3) {
                                    LessonPointModel lessonPointModel = new LessonPointModel();
                                    lessonPointModel.setId(ids[i]);
                                    lessonPointModel.setName(names[i]);
                                    selectPointList.add(lessonPointModel);
                                }
                            }
                        }
                    }

                    // 将遗留（新版本没有id）的知识点内容显示在列表上
                    String[] knowledgeContentList = new String[0];
                    if (!StringUtils.isStringEmpty(datas.getKnowledgeContent())) {
                        knowledgeContentList = datas.getKnowledgeContent().split("\\|\\|");
                    }
                    if (knowledgeContentList.length > 0) {
                        for (String name : knowledgeContentList) {
                            if (selectPointList.size() < 3) {
                                LessonPointModel lessonPointModel = new LessonPointModel();
                                lessonPointModel.setId("0");
                                lessonPointModel.setName(name);
                                selectPointList.add(lessonPointModel);
                            }
                        }
                    }

                    updateSelectPointUI();
                    // Server videos are marked 100 so that isUploadingVideo ignores them and the
                    // row shows the uploaded status.
                    if (datas.getMicrolectureContentChildList() != null && datas.getMicrolectureContentChildList().size() > 0) {
                        videoList = datas.getMicrolectureContentChildList();
                        for(LessonContentVideoModel item: videoList)
                            item.setVideoProgress(100);
                    }

                    // 显示附件列表
                    if (datas.getFileList() != null)
                        selectFiles = datas.getFileList();
                    fileAdapter.notifyDataSetChanged();
                }

                // The video passed in by the caller is added whether or not content already
                // existed, as a finished upload so it needs no transfer.
                if(fileUrl != null){
                    LessonContentVideoModel model = new LessonContentVideoModel();
                    if(StringUtils.isStringEmpty(fileName)) {
                        fileName = fileUrl;
                    }
                    model.setName(fileName);
                    model.setVideoTime(fileTime);
                    model.setVideoUrl(fileUrl);
                    model.setVideoProgress(100);
                    videoList.add(model);
                }

                if (videoList != null && videoList.size() > 0) {
                    videoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {

                // 1：错误
                multiStateView.setViewState(1);
                // Puts the server's error message into the error state view, next to the retry
                // button.
                TextView tvErrorMsg = (TextView) multiStateView.getView(1).findViewById(R.id.errorMsg);
                tvErrorMsg.setText(errorMsg);
            }
        });
    }


    /*
     * 查看点击了哪个选项
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every clickable view, including the popup items, shares this listener and is told
            // apart by view id.
            if (view.getId() == R.id.rlSelectPoint) {
                // 选择知识点
                toSelectPoint();
            } else if (view.getId() == R.id.llSelectVideo) {
                // 从本地选择视频
                toSelectVideo();
            } else if (view.getId() == R.id.llSelectVideoForCloud) {
                // 从云端选择视频
                toSelectVideoForCloud();
            } else if (view.getId() == R.id.llSelectFile) {
                // 从本地选择附件资料
                toSelectFile();
            } else if (view.getId() == R.id.llSelectCloudFile) {
                // 从云端选择附件资料
                toSelectCloudFile();
            } else if (view.getId() == R.id.tvSubmitTemp) {
                // 保存草稿
                toSubmitStep1Validate(2);
            } else if (view.getId() == R.id.tvSubmit) {
                // 提交
                toSubmitStep1Validate(1);
            } else if(view.getId() == R.id.llToRecord){
                // 视频录制
                toRecord();
            } else if (view.getId() == R.id.btnPointAdd) {
                toAddInputPoint();
            } else if (view.getId() == R.id.tv_video_edit) {
                toVideoEdit();
            } else if (view.getId() == R.id.tv_video_del) {
                // 删除条目
                toVideoDel();
            } else if (view.getId() == R.id.btnEditNameOk) {
                toEditNameConfirm();
            } else if (view.getId() == R.id.btnEditNameCancel) {
                toEditNameCancel();
            }
        }
    };


    /*
     * 输入知识点后自动搜索
     */
    Runnable inputPointChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // Compares with the last query so re-posting the same text sends nothing. Empty text
            // clears and hides the suggestions without a request.
            String inputText = etPoint.getText().toString();
            if (searchText != null && searchText.equals(inputText)) {
                return ;
            }
            searchText = inputText ;

            if (inputText.equals("")) {
                searchPointList.clear();
                searchPointAdapter.notifyDataSetChanged();
                lvSearchPoint.setVisibility(View.GONE);
                return;
            }

            // Suggestions drop any point whose id or name matches a selected one, and at most 10
            // are kept. For example, if "A" is selected, a result named "A" with a different id is
            // still left out.
            ApiLessonForManager.pointLikeQuery(mContext, microId, inputText, new ApiBase.ResponseMoldel<List<LessonPointModel>>() {

                @Override
                public void onSuccess(List<LessonPointModel> datas) {

                    List<LessonPointModel> datasNoSelected = new ArrayList<>();
                    // 过滤掉已选择的知识点
                    for (LessonPointModel point : datas) {
                        boolean canAdd = true;
                        for (LessonPointModel selectPoint : selectPointList) {
                            if (point.getId().equals(selectPoint.getId()) || point.getName().equals(selectPoint.getName())) {
                                canAdd = false;
                                break;
                            }
                        }
                        if (canAdd && datasNoSelected.size() < 10) {
                            datasNoSelected.add(point);
                        }
                    }
                    // The field is replaced, not changed in place; the adapter reads the field
                    // each time, so the notify call shows the new list.
                    searchPointList = datasNoSelected;
                    searchPointAdapter.notifyDataSetChanged();

                    if (searchPointList.size() > 0) {
                        lvSearchPoint.setVisibility(View.VISIBLE);
                        updateSearchPointPosition();
                    } else {
                        lvSearchPoint.setVisibility(View.GONE);
                    }
                }

                // A failed search leaves the previous suggestions as they were.
                @Override
                public void onFailure(int code, String errorMsg) {
                }
            });

        }
    };


    /*
     * 编辑视频名称
     */
    public void toVideoEdit() {

        // The popup is dismissed first. selectVideo comes either from a row (with its position) or
        // from toUploadBefore or a cloud pick (with position -1). The new name field is cleared so
        // that confirming with no text keeps the old name.
        videoManagerPop.dismiss();
        LessonContentVideoModel video = selectVideo ;
        if(video == null){
            return ;
        }

        String videoName = video.getName();
        if (videoName == null || videoName.equals("")) {
            videoName = video.getVideoUrl() ;
        }
        rlEditName.setVisibility(View.VISIBLE);
        tvEditVideoOldName.setText(videoName);
        etEditVideoNewName.setText("");

    }

    /*
     * 删除视频
     */
    public void toVideoDel() {

        // The keyboard is hidden before the row is removed; deleteVideoItem works on
        // selectVideoPosition, which the row icon set.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().getDecorView();
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        videoManagerPop.dismiss();

        LessonContentVideoModel video = selectVideo ;
        if(video == null){
            return ;
        }

        deleteVideoItem();
    }


    /**
     * Shown when submitting with no videos. Its tv_del button closes the activity without
     * submitting and tv_cancel only closes the dialog; tapping outside does not close it.
     */
    public void showFinPop(Context context){

        //加载自定义的布局文件，作为对话框的视图内容
        View view = View.inflate(context, R.layout.dia_del, null);
        //初始化AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(view);
        //获取到以上构造器创建的AlertDialog对象
        final AlertDialog dialog = builder.create();
        //显示出AlertDialog对话框
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);


        dialog.getWindow().setBackgroundDrawable(null);
        TextView tvDel = (TextView) view.findViewById(R.id.tv_del);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditActivity.this.finish();
                dialog.cancel();
            }
        });


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });



    }
    /*
     * 确定修改视频名称
     */
    public void toEditNameConfirm() {

        // A position of -1 marks a new video: it is appended, and an upload starts only when
        // addFile holds a local file. Cloud videos have addFile null and are only added. Otherwise
        // only the existing row is redrawn with its new name.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().getDecorView();
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        rlEditName.setVisibility(View.GONE);
        String videoName = etEditVideoNewName.getText().toString();
        // 输入为空时保留旧名称
        if (!videoName.equals("")) {
            selectVideo.setName(videoName);
        }

        if (selectVideoPosition == -1) {
            // 添加视频
            addVideoItem(selectVideo);
            if (addFile != null) {
                toUploadVideo(selectVideo.getVideoUrl() , addFile);
            }
        } else {
            // 更新名称
            updateVideoFileUI(selectVideoPosition);
        }

        // Clears the selection triple so a later popup action or confirm cannot act on this video
        // again.
        selectVideoPosition = -1 ;
        selectVideo = null ;
        addFile = null ;
    }


    /*
     * 放弃修改视频名称
     */
    public void toEditNameCancel() {
        // A new video that is cancelled here was never added to videoList, so dropping the triple
        // discards it and no upload starts.
        rlEditName.setVisibility(View.GONE);
        selectVideoPosition = -1 ;
        selectVideo = null ;
        addFile = null ;
    }



    /*
     * 更新搜索控件位置
     */
    public void updateSearchPointPosition() {
        // Top margin is 168dp minus the scroll offset, so the list stays under the input as the
        // page scrolls. At density 2 that is 336px; after scrolling 100px it becomes 236px. Side
        // margins are 32dp and 20dp.
        int minY = DensityUtil.dip2px(mContext , 168);
        int leftDist = DensityUtil.dip2px(mContext , 32);
        int rightDist = DensityUtil.dip2px(mContext , 20);
        minY = minY - scrollY ;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lvSearchPoint.getLayoutParams();
        params.setMargins(leftDist , minY, rightDist, 0);
        lvSearchPoint.setLayoutParams(params);
    }



    /*
     * 输入知识点完成
     */
    public void toAddInputPoint() {

        // Checks run in order: the 3-point limit, blank input, then a duplicate by trimmed name.
        // Only after these is the typed text matched against the current suggestions.
        String pointName = etPoint.getText().toString() ;

        if (selectPointList != null && selectPointList.size() >= 3) {
            mToast.showMessage("最多只能设置3个知识点");
            return ;
        }

        if (pointName.trim().equals("")) {
            mToast.showMessage("知识点不能为空");
            return ;
        }

        boolean isSelected = false;
        for (LessonPointModel point :selectPointList) {
            if (point.getName().trim().equals(pointName.trim())) {
                isSelected = true ;
                break;
            }
        }
        if (isSelected) {
            mToast.showMessage("已经添加此知识点");
            return ;
        }

        LessonPointModel selectModel = null ;
        // An exact name match reuses the suggestion and keeps its server id; otherwise the point
        // is created with id "0", which step 4 sends as a new name.
        for (LessonPointModel model : searchPointList) {
            if (model.getName().equals(pointName)) {
                selectModel = model ;
                break;
            }
        }

        // 未查询到，直接添加
        if(selectModel == null) {
            selectModel = new LessonPointModel() ;
            selectModel.setId("0");
            selectModel.setName(pointName);
        }

        // Clearing the input also runs the TextWatcher, which hides the add button and posts a
        // search for empty text that clears the suggestions.
        etPoint.setText("");
        selectPointList.add(selectModel);
        searchPointList.clear();
        searchPointAdapter.notifyDataSetChanged();
        lvSearchPoint.setVisibility(View.GONE);

        updateSelectPointUI();
    }




    /*
     * 视频录制
     */
    public void toRecord(){

        // Only the camera permission is requested. Once it is granted, the system video capture
        // screen is opened and its result comes back under REQUEST_SELECT_RECORD.
        String[] PERMISSIONS = new String[]{
                Manifest.permission.CAMERA
        };


        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, PERMISSIONS, new PermissionsResultAction() {
            @Override
            public void onGranted() {

                try {
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    startActivityForResult(intent, REQUEST_SELECT_RECORD);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 请检查摄像机权限
                    mToast.showMessage("调用摄像机失败，" + e.getMessage());
                }
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(mContext, "请同意权限后进行操作", Toast.LENGTH_SHORT).show();
            }
        });

    }



    /*
     * 是否有视频正在上传
     */
    public boolean isUploadingVideo(){

        // Only progress 0–99 counts as uploading. -1 (waiting) and 100 (done) do not, so a video
        // just named in toUploadBefore (progress 0) blocks submit and back until it reaches 100 or
        // is removed.
        boolean isUploading = false ;
        for (LessonContentVideoModel video : videoList) {
            if (video.getVideoProgress() != -1 && video.getVideoProgress() < 100) {
                isUploading = true;
                break;
            }
        }

        return isUploading ;
    }



    /*
     * 1.提交步骤，先检查视频列表
     * 2.检测视频是否上传完 ( *在这步之后每个步骤增加一个提交pop框，提示当前正在提交哪个内容 *)
     */
    public void toSubmitStep1Validate(int ifOnline) {

        // Submitting needs at least one video and no upload still running; attachments are checked
        // only after that.
        if (videoList.size() == 0) {
            showFinPop(mContext);
            return ;
        }

        // 检测视频是否正在上传
        if (isUploadingVideo()) {
            mToast.showMessage("视频上传中，请上传完成后再提交");
            return;
        }


        toSubmitStep2CheckUploadFile(ifOnline);
    }


    /*
     * 2.检测附件，查找未上传的附件
     * 3.获取上传文件权限
     * 4.上传附件列表
     */
    public void toSubmitStep2CheckUploadFile(int ifOnline) {
        // Attachments whose path contains neither "http:" nor "https" count as local. For example
        // "/sdcard/a.pdf" is uploaded, while a path containing "https" is kept as it is.
        submitDialog.setTitleText("请稍后");
        submitDialog.show();
        // 查找未上传的附件
        final List<LessonContentFileModel> uploadFiles = new ArrayList<>();
        for (LessonContentFileModel fileModel :selectFiles) {
            String filePath = fileModel.getFile_path();
            if (!filePath.contains("http:") && !filePath.contains("https")) {
                uploadFiles.add(fileModel) ;
            }
        }

        // 已经上传的文件不上传
        if (uploadFiles.size() > 0) {
            submitDialog.setTitleText("获取上传授权中");
            // 获取上传权限
            ApiOther.getAliyunOSSAuthorization(mContext, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
                @Override
                public void onSuccess(AliyunOssAuthModel response) {
                    final AliyunOssAuthModel ossData = response ;
                    toSubmitStep3UploadFile(ifOnline, ossData , 0 , uploadFiles);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    submitDialog.dismiss();
                    mToast.showMessage("获取上传授权失败，" + errorMsg);
                }
            });
        } else {
            toSubmitStep4DataToServer(ifOnline);
        }
    }


    /*
     * 3.分批遍历文件上传
     * 4.文件上传完成时
     */
    public void toSubmitStep3UploadFile(final int ifOnline, final AliyunOssAuthModel ossData, final int index, final List<LessonContentFileModel> uploadFiles) {

        // 提示上传文件中
        submitDialog.setTitleText("上传附件中("+(index+1)+"/"+uploadFiles.size()+")");
        final LessonContentFileModel fileModel = uploadFiles.get(index);

        ApiOther.uploadFile(ossData, new File(fileModel.getFile_path()), new ApiBase.ResponseMoldel() {
            @Override
            public void onSuccess(Object response) {

                // The local path is replaced by the string the upload returns, so step 4 sends
                // that value instead of the device path.
                fileModel.setFile_path(response.toString());
                if (index + 1 < uploadFiles.size()) {
                    // 还有文件，继续上传
                    toSubmitStep3UploadFile(ifOnline, ossData , index+1 , uploadFiles);
                } else {
                    toSubmitStep4DataToServer(ifOnline);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // One failed file stops the chain; the files after it are not uploaded and nothing
                // is submitted.
                submitDialog.dismiss();
                mToast.showMessage("上传第" + (index + 1) + "个文件失败，" + errorMsg);
            }
        });
    }

    /*
     * 4.提交数据到服务器
     * 5.完成时
     */
    public void toSubmitStep4DataToServer(int ifOnline) {

        // *1*将知识点转换为字符串（分开已保存的知识点和新建的知识点）
        String pointIds = "";
        String pointNames = "";
        for(LessonPointModel model: selectPointList){
            if (model.getId().equals("0")) {
                if (!pointNames.equals("")) {
                    pointNames += "||";
                }
                pointNames += model.getName();
            } else {
                if (!pointIds.equals("")) {
                    pointIds += ",";
                }
                pointIds += model.getId();
            }
        }


        // *2*将视频转换为字符串
        JSONArray videoArray = new JSONArray() ;
        for(LessonContentVideoModel video : videoList){
            try {
                JSONObject videoJON = new JSONObject();
                if (video.getId() != null) {
                    videoJON.put("id", video.getId());
                } else {
                    videoJON.put("id", "");
                }
                videoJON.put("name", video.getName());
                videoJON.put("video_url", video.getVideoUrl());
                videoJON.put("video_time", video.getVideoTime());
                if (video.getVideoImage() != null) {
                    videoJON.put("videoImage", video.getVideoImage());
                } else {
                    videoJON.put("videoImage", "");
                }
                videoArray.put(videoJON);
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        // *3*将附件转换为字符串
        JSONArray fileArray = new JSONArray() ;
        for(LessonContentFileModel video : selectFiles){
            try {
                JSONObject fileJON = new JSONObject();
                fileJON.put("fileName", video.getFile_name());
                fileJON.put("filePath", video.getFile_path());
                fileJON.put("fileSize", video.getFile_size());
                fileJON.put("fileType", video.getFile_type());
                fileJON.put("fileHeight", "0");
                fileJON.put("fileWidth", "0");
                fileArray.put(fileJON);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        final String videoStr = videoArray.toString() ;
        final String fileStr = fileArray.toString() ;

        // The dialog title and the failure prefix depend on ifOnline: 1 means submit, any other
        // value means draft.
        String loadingText = "提交内容中" ;
        if(ifOnline != 1){
            loadingText = "保存草稿中" ;
        }

        String failedText = "提交失败" ;
        if(ifOnline != 1){
            failedText = "保存草稿失败" ;
        }

        // 新增
        if(updateContentId == null){
            final String failedTextFinal = failedText;
            submitDialog.setTitleText(loadingText);
            String contentId = null;
            if(type == TYPE_SINGLE_VIDEO){
                contentId = lessonId;
            }
            String microId = null;
            if(type == TYPE_GROUP_VIDEO){
                microId = lessonId;
            }

            ApiLessonForManager.addContentNew(mContext, contentId, microId, pointIds, pointNames, videoStr, fileStr, ifOnline, new ApiBase.ResponseMoldel<Object>() {
                @Override
                public void onSuccess(Object response) {
                    submitDialog.dismiss();

                    // A successful add closes the page in both modes; only a publish reports
                    // RESULT_ADD_FILE.
                    if (ifOnline == 1) {
                        setResult(RESULT_ADD_FILE);
                    }
                    finish();

                }
                @Override
                public void onFailure(int code, String errorMsg) {
                    submitDialog.dismiss();
                    mToast.showMessage(failedTextFinal + "，" + errorMsg);
                }
            });
            return ;
        }


        // 更新
        final String failedTextFinal = failedText;
        submitDialog.setTitleText(loadingText);
        // The update path sends the saved content id instead of the lesson ids, with the same
        // point, video and file strings.
        ApiLessonForManager.updateContentNew(mContext, updateContentId, pointIds, pointNames, videoStr, fileStr, ifOnline, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object response) {
                submitDialog.dismiss();

                if (ifOnline == 1){
                    setResult(RESULT_UPDATA_FILE);
                }
                finish();
            }
            @Override
            public void onFailure(int code, String errorMsg) {
                submitDialog.dismiss();
                mToast.showMessage(failedTextFinal + "，" + errorMsg);
            }
        });
    }


    /*
     * 从云库选择附件
     */
    public void toSelectCloudFile() {

        // Opens the app's file chooser in single-choice mode; the chosen FileModel comes back
        // under "fileModel" with REQUEST_SELECT_MY_FILE.
        Intent intent = new Intent(mContext, ChooseFileActivity.class);
        intent.putExtra("type", "2");
        intent.putExtra("singleChoose", true);
        startActivityForResult(intent , REQUEST_SELECT_MY_FILE);
    }


    /*
     * 选择附件
     */
    public void toSelectFile(){

        // The MIME values from MINI_TYPES are joined with "|" for setType and also sent as an
        // array in EXTRA_MIME_TYPES on API 19 and above. Their order follows HashMap iteration,
        // not insertion order.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        String mime_type = "";
        String[] mimeTypes = new String[MINI_TYPES.size()];
        int i = 0 ;
        for (String key : MINI_TYPES.keySet()) {
            String value = MINI_TYPES.get(key);
            if (i != 0) {
                mime_type = mime_type + "|";
            }
            mime_type = mime_type + value;
            mimeTypes[i] = value;
            i ++;
        }


        intent.setType(mime_type);
        if (Build.VERSION.SDK_INT >= 19 ) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        startActivityForResult(intent, REQUEST_SELECT_LOCAL_FILE);
    }



    /*
     * 从本地选择视频
     */
    public void  toSelectVideo(){
        ImageSelectorUtil.getLocalVideo(this);
    }


    /*
     * 从云库选择视频
     */
    public void  toSelectVideoForCloud(){
        // The chosen cloud video comes back under REQUEST_SELECT_CLOUD_VIDEO as a
        // RecordVideoModel.
        CloudVideoSelectActivity.actionStart(this, REQUEST_SELECT_CLOUD_VIDEO);
    }


    /*
     * 选择知识点
     */
    public void toSelectPoint(){

        // Ids of points already chosen, including "0" for ones typed by hand, are passed on so the
        // picker can leave them out.
        ArrayList<String> notIds = new ArrayList<>();
        if (selectPointList != null) {
            for (LessonPointModel model: selectPointList){
                notIds.add(model.getId());
            }
        }
        PointSelectActivity.actionStart(this, microId, notIds, REQUEST_SELECT_POINT);
    }




    /*
     * 点击视频右侧图标
     */
    int selectVideoPosition =-1;
    LessonContentVideoModel selectVideo ;
    /**
     * The local file that toEditNameConfirm uploads after naming; it is null for cloud videos and
     * for existing rows.
     */
    File addFile ;


    /*
     * 知识点列表
     */
    List<LessonPointModel> searchPointList = new ArrayList<>();
    List<LessonPointModel> selectPointList = new ArrayList<>();


    /*
     * 视频列表
     */
    List<LessonContentVideoModel> videoList = new ArrayList<>();


    /*
     * 附件列表
     */
    List<LessonContentFileModel> selectFiles = new ArrayList<>();

    /**
     * Maps a lowercase file extension to its MIME type. It builds the picker filter and decides
     * which local files may be attached.
     */
    private   static   Map<String, String>  MINI_TYPES   =   new   HashMap<>();

    static   {
        MINI_TYPES.put("pdf" , "application/pdf");
        MINI_TYPES.put("doc" , "application/msword");
        MINI_TYPES.put("docx" , "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MINI_TYPES.put("ppt" , "application/vnd.ms-powerpoint");
        MINI_TYPES.put("pptx" , "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MINI_TYPES.put("xls" , "application/vnd.ms-excel");
        MINI_TYPES.put("xlsx" , "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");


    }


    /*
     * 已取消上传的视频，取消后上传失败不再提示
     */
    Map <String , Boolean> cancelUploadKeys = new HashMap<>() ;

    /**
     * "all" cancels every URL in videoList, including finished ones. Each key is recorded before
     * its cancel call so the failure callback that follows shows no dialog. Null or empty keys are
     * ignored.
     */
    public void cancelUploadVideo(String key){

        if (key == null || key.equals("")) {
            return ;
        }
        if (key.equals("all")) {
            for(LessonContentVideoModel item: videoList){
                cancelUploadKeys.put(item.getVideoUrl() , true);
                HttpComponent.cancel(item.getVideoUrl());
            }
        } else {
            cancelUploadKeys.put(key , true);
            HttpComponent.cancel(key);
        }

    }


    /**
     * Upload callbacks find their row by URL because positions shift when rows are removed; -1
     * (row deleted meanwhile) makes those callbacks do nothing.
     */
    public int getVideoPosition(String key) {

        int videoPosition = -1 ;
        for (int i=0; i<videoList.size(); i++) {
            if (videoList.get(i).getVideoUrl().equals(key)) {
                videoPosition = i ;
                break;
            }
        }
        return videoPosition ;
    }


    /**
     * 上传视频前生成上传地址、读取时长，并弹出名称编辑框
     */
    private void toUploadBefore(File file) {

        // The upload key is the current time in milliseconds plus the original suffix, dot
        // included, so "clip.mp4" becomes "<millis>.mp4". A name without a dot gets no suffix.
        String fileName = file.getName() ;
        int dotIndex = fileName.lastIndexOf(".") ;
        String fileSuffix = dotIndex >= 0 ? fileName.substring(dotIndex) : "" ;

        long timeStamp = new Date().getTime();
        String newFileUrl = timeStamp + fileSuffix ;
        LessonContentVideoModel video = new LessonContentVideoModel() ;
        video.setName(fileName);
        video.setVideoUrl(newFileUrl);
        video.setVideoTime(0);
        video.setVideoProgress(0);

        // Duration is read in milliseconds and stored as whole seconds, for example 125400 ms
        // becomes 125 s. If the file cannot be prepared, the time stays 0. The player is released
        // in every case.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try{
            //设置视频文件的位置
            mediaPlayer.setDataSource(file.getPath());
            //准备后读取时长
            mediaPlayer.prepare();
            video.setVideoTime(mediaPlayer.getDuration() / 1000);
        }catch (Exception e){

        }finally {
            mediaPlayer.release();
        }
        // Nothing is uploaded yet; the name overlay opens, and only its confirm adds the row and
        // starts the upload of addFile.
        addFile = file ;
        selectVideo = video ;
        selectVideoPosition = -1 ;
        toVideoEdit();
    }



    private void toUploadVideo(final String key, final File file) {
        // First fetches an upload policy, then posts the file as a form upload to the host it
        // names, using the video URL as the object key.
        mDialog.showLoadingDialog();
        // 步骤1：获取OSS上传的策略
        ApiLessonForManager.getAliyunOSSAuthorizationMicro(mContext, "", new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
            @Override
            public void onSuccess(final AliyunOssAuthModel response) {

                mDialog.closeDialog();
                final AliyunOssAuthModel.AuthDetail authData = response.getAuthorization();
                // 步骤2：组装上传参数
                Map<String , Object> params = new HashMap<String , Object>();

                // Form fields for an OSS form upload: object key, policy, access id and signature
                // from the policy response, and a request for status 200 on success.
                params.put("key" , key);

                params.put("policy" , authData.getPolicy());
                params.put("OSSAccessKeyId" , authData.getAccessid());

                params.put("success_action_status" , "200");
                params.put("signature" , authData.getSignature());

                // The transfer is registered under the key, which lets cancelUploadVideo stop it
                // by video URL.
                HttpComponent.upload(key, authData.getHost(), params, file, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String fileName) {
                        int videoPosition = getVideoPosition(key);
                        if(videoPosition == -1){
                            return ;
                        }

                        videoList.get(videoPosition).setVideoProgress(100);
                        updateVideoFileUI(videoPosition);

                    }

                    @Override
                    public void onFailure(int code) {

                        int videoPosition = getVideoPosition(key);
                        if(videoPosition == -1){
                            return ;
                        }
                        // A failed upload removes its row. The dialog appears only if the key was
                        // not cancelled by delete or leaving the page.
                        LessonContentVideoModel video = videoList.get(videoPosition);
                        videoList.remove(videoPosition);
                        videoAdapter.notifyDataSetChanged();

                        if(!cancelUploadKeys.containsKey(key)) {
                            mDialog.showMsgDialog("上传失败", video.getName() + "上传失败，请重新选择上传。");
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        int videoPosition = getVideoPosition(key);
                        if(videoPosition == -1){
                            return ;
                        }
                        videoList.get(videoPosition).setVideoProgress(progress);
                        updateVideoFileUI(videoPosition);
                    }
                });
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                mDialog.closeDialog();
                // If the policy request fails, the waiting row is removed and the server message
                // is shown.
                int videoPosition = getVideoPosition(key);
                if(videoPosition != -1){
                    videoList.remove(videoPosition);
                    videoAdapter.notifyDataSetChanged();
                }
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }



    /*
     * 视频列表 单项
     */
       public class  VideoViewHolder extends RecyclerView.ViewHolder {

           TextView tvVideoName ;
           TextView tvVideoTime ;
           TextView tvVideoStatus ;
           ProgressBar pbVideo ;
           ImageView ivRight ;


        public VideoViewHolder(View view) {
            super(view);
            ivRight = (ImageView) view.findViewById(R.id.ivRight);
            tvVideoName = (TextView) view.findViewById(R.id.tvVideoName);
            tvVideoTime = (TextView) view.findViewById(R.id.tvVideoTime);
            tvVideoStatus = (TextView) view.findViewById(R.id.tvVideoStatus);
            pbVideo = (ProgressBar) view.findViewById(R.id.pbVideo);

            //右侧小图标点击事件
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current layout position picks the row. The triple is set with addFile
                    // null so that an edit only renames, and the popup opens below the icon,
                    // shifted up 10px.
                    int videoPosition = getLayoutPosition();
                    LessonContentVideoModel video =videoList.get(videoPosition);
                    selectVideo = video ;
                    selectVideoPosition = videoPosition ;
                    addFile = null ;
                    videoManagerPop.showAsDropDown(ivRight, 0, -10);
                }
            });
        }

    }



    public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 将布局实例化再交给VideoViewHolder
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_manager_video_data, parent, false);
            return new VideoViewHolder(view);
        }


        @Override
        public void onBindViewHolder(VideoViewHolder vh, int position) {
            // An empty name falls back to the last URL segment, so "a/b/12.mp4" shows as "12.mp4".
            LessonContentVideoModel ph = videoList.get(position);
            // 将数据绑定到TextView
            String videoName = ph.getName() ;
            if (videoName == null || videoName.equals("")) {

                videoName = ph.getVideoUrl();
                if (videoName.contains("/")) {
                    videoName = videoName.substring(videoName.lastIndexOf("/") + 1);
                }
            }
            vh.tvVideoName.setText(videoName);

            // Seconds become minutes and seconds, dropping zero parts: 125 shows "2分钟5秒", 60 shows
            // "1分钟", and 0 shows an empty string.
            int videoTimeM = ph.getVideoTime() / 60 ;
            int videoTimeS = ph.getVideoTime() % 60 ;

            String videoTime = "" ;
            videoTime = videoTime  + (videoTimeM > 0 ? videoTimeM + "分钟" : "");
            videoTime = videoTime  + (videoTimeS > 0 ? videoTimeS + "秒" : "");

            vh.tvVideoTime.setText(videoTime);

            // Status comes from progress: -1 shows waiting text, 0–99 shows the bar, 100 shows the
            // done text. Any other value leaves the recycled views as they were last bound.
            if (ph.getVideoProgress() == -1) {
                vh.pbVideo.setVisibility(View.GONE);
                vh.tvVideoStatus.setVisibility(View.VISIBLE);
                vh.tvVideoStatus.setText("准备上传中");
            } else if (ph.getVideoProgress() >= 0 && ph.getVideoProgress() < 100) {
                vh.pbVideo.setVisibility(View.VISIBLE);
                vh.tvVideoStatus.setVisibility(View.GONE);
                vh.tvVideoStatus.setText("");
                vh.pbVideo.setProgress(ph.getVideoProgress());
            } else if (ph.getVideoProgress() == 100) {
                vh.pbVideo.setVisibility(View.GONE);
                vh.tvVideoStatus.setVisibility(View.VISIBLE);
                vh.tvVideoStatus.setText("视频已上传");
            }
        }

        @Override
        public int getItemCount() {
            // 元素的数量
            return videoList != null ? videoList.size() : 0;
        }

    }


    /**
     * The payload string is not read anywhere here; with no payload-aware bind method, the row is
     * fully bound again.
     */
    public void updateVideoFileUI(int videoPosition){
        if(videoPosition != -1) {
            videoAdapter.notifyItemChanged(videoPosition , "name,progress");
        }
    }


    /**
     * Requires selectVideoPosition to point at a row in videoList. The upload is cancelled before
     * removal so its failure shows no dialog.
     */
    public void deleteVideoItem(){
        cancelUploadVideo(videoList.get(selectVideoPosition).getVideoUrl());
        videoList.remove(selectVideoPosition);
        videoAdapter.notifyItemRemoved(selectVideoPosition);
    }


    /**
     * New videos always go to the end, and only that one row is animated in.
     */
    public void addVideoItem(LessonContentVideoModel videoItem){
        videoList.add(videoItem);
        videoAdapter.notifyItemInserted(videoList.size()-1);
    }



    /*
     * 显示附件条目
     */
    public class FileAdapter extends BaseAdapter {

        /**
         * File names are capped at 70% of the display width, for example 756px on a 1080px
         * display.
         */
        float fileNameMaxWidth = 0 ;

        public FileAdapter() {
            fileNameMaxWidth = DensityUtil.getDisplayWidth(mContext);
            fileNameMaxWidth = fileNameMaxWidth * 0.7f ;
        }

        @Override
        public int getCount() {
            return selectFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return selectFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final LessonContentFileModel model = selectFiles.get(position);

            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_manager_video_file, null);
            }
            TextView tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
            View ivClose = convertView.findViewById(R.id.ivClose);

            tvFileName.setText(model.getFile_name());

            if (fileNameMaxWidth != 0) {
                tvFileName.setMaxWidth((int)fileNameMaxWidth);
            }

            // 删除附件
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Removes the clicked attachment by identity into a new list; getCount reads
                    // the field, so replacing it is what shrinks the list.
                    List<LessonContentFileModel> morePointList = new ArrayList<>();
                    for(LessonContentFileModel lessonPoint: selectFiles) {
                        if(lessonPoint != model) {
                            morePointList.add(lessonPoint) ;
                        }
                    }

                    selectFiles = morePointList ;
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }




    /*
     * 显示知识点搜索结果
     */
    public class SearchPointAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchPointList.size();
        }

        @Override
        public Object getItem(int position) {
            return searchPointList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_manager_search_point, null);
            }
            final LessonPointModel point = searchPointList.get(position);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvName.setText(point.getName());

            // Picking a suggestion adds it with its server id, clears the input and the
            // suggestions, and redraws the point chips.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etPoint.setText("");
                    selectPointList.add(point);
                    searchPointList.clear();
                    notifyDataSetChanged();
                    lvSearchPoint.setVisibility(View.GONE);
                    updateSelectPointUI();
                }
            });

            return convertView;
        }
    }



    /*
     * 更新知识点样式
     */
    public void updateSelectPointUI() {
        // All chips are rebuilt from selectPointList each time. Each chip's close button removes
        // that point by identity into a new list, then rebuilds again.
        flPoint.removeAllViews();

        if (selectPointList != null && selectPointList.size() != 0) {

            for(final LessonPointModel model: selectPointList) {
                View pointView = View.inflate(mContext, R.layout.item_manager_video_point, null);
                TextView tvFileName = (TextView) pointView.findViewById(R.id.tvFileName);
                ImageView ivClose = (ImageView) pointView.findViewById(R.id.ivClose);

                tvFileName.setText(model.getName());

                // 删除知识点
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        List<LessonPointModel> morePointList = new ArrayList<>();
                        for(LessonPointModel lessonPoint: selectPointList) {
                            if(lessonPoint != model) {
                                morePointList.add(lessonPoint) ;
                            }
                        }

                        selectPointList = morePointList ;
                        updateSelectPointUI();
                    }
                });

                flPoint.addView(pointView);
            }
        }

    }



    /**
     * A local attachment must exist and have an extension found in MINI_TYPES after lowercasing,
     * so "Report.PDF" maps to application/pdf. Its absolute path is kept, which makes step 3
     * upload it at submit time.
     */
    public void toSelectLocalFileFinish(String filePath) {
        try {
            File uploadFile = new File(filePath);
            if (!uploadFile.exists()) {
                mToast.showMessage("文件不存在，" + uploadFile.getAbsolutePath());
                return;
            }

            String fileName = uploadFile.getName();
            if (!fileName.contains(".")) {
                mToast.showMessage("文件格式不支持");
                return;
            }
            String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);

            String mineType = MINI_TYPES.get(fileType.toLowerCase()) ;
            if (mineType == null) {
                mToast.showMessage("文件格式不支持");
                return;
            }


            LessonContentFileModel fileMoel = new LessonContentFileModel() ;
            fileMoel.setFile_name(uploadFile.getName());
            fileMoel.setFile_path(uploadFile.getAbsolutePath());
            fileMoel.setFile_size(uploadFile.length() + "");
            fileMoel.setFile_type(mineType);

            selectFiles.add(fileMoel);
            fileAdapter.notifyDataSetChanged();


        } catch (Exception e) {
            e.printStackTrace();
            mToast.showMessage(e.getMessage());
        }
    }


    /**
     * Cloud files keep the path they were given; step 2 skips uploading them only if that path
     * contains "http:" or "https".
     */
    public void toSelectCloudFileFinish(String name,String path,int size,String type) {

        LessonContentFileModel fileMoel = new LessonContentFileModel() ;
        fileMoel.setFile_name(name);
        fileMoel.setFile_path(path);
        fileMoel.setFile_size(size + "");
        fileMoel.setFile_type(type);

        selectFiles.add(fileMoel);
        fileAdapter.notifyDataSetChanged();

    }


    @Override
    public void onBackPressed() {
        backPage();
    }

    /**
     * Asks first when a video is still uploading; either way, all uploads are cancelled before the
     * page closes.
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
        // Passed on to PermissionsManager so the callbacks registered in toRecord are called.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker's list replaces the selection, and points typed by hand (id "0") are added
        // after it. For example picking (12,A) while holding (0,B) gives (12,A),(0,B).
        if (requestCode == REQUEST_SELECT_POINT && resultCode == Activity.RESULT_OK) {
            final List<LessonPointModel> datas = (List<LessonPointModel>) data.getSerializableExtra("list");
            if (datas != null) {
                // 由于是页面重新获取知识点，已经添加搜索的知识点丢弃
                List<LessonPointModel> createPointList = new ArrayList<>();
                for(LessonPointModel temp: selectPointList) {
                    if(temp.getId().equals("0")) {
                        createPointList.add(temp);
                    }
                }
                //保留自己添加的知识点
                datas.addAll(createPointList);
                selectPointList = datas;

                updateSelectPointUI();
            }
        } else if (requestCode == 1114 && resultCode == Activity.RESULT_OK) {
            // 本地视频选择返回
            if (data != null) {
                // The returned URI is turned into a file path; if the file does not exist, the
                // result is silently ignored.
                Uri uri = data.getData();
                String fileUrl = ImageSelectorUtil.getPath(mContext , uri);
                File file = new File(fileUrl);
                if(!file.exists()){
                    return ;
                }

                toUploadBefore(file);

            }
        } else if (requestCode == REQUEST_SELECT_MY_FILE && resultCode == Activity.RESULT_OK) {
            // The chosen cloud file's name, path, size in bytes (as an int) and type go straight
            // into the attachment list.
            FileModel data_file = data.getParcelableExtra("fileModel");
            toSelectCloudFileFinish(data_file.getName(),data_file.getFilePath(),data_file.getSize_b().intValue(),data_file.getType());
        }

        else if (requestCode == REQUEST_SELECT_LOCAL_FILE && resultCode == Activity.RESULT_OK) {
            // The URI of the selected file
            final Uri uri = data.getData();
            if (uri == null) {
                return ;
            }
            // A URI that cannot be turned into a path opens a dialog asking the user to pick the
            // file another way.
            final String path = NativeWebView.FileUtils.getPath(mContext, uri);
            if (TextUtils.isEmpty(path)) {
                //检查到不支持时，提示
                mDialog.showMsgDialog("不支持的选择方式", "获取文件地址失败，请更换其他选择方式");
                return;
            }
            toSelectLocalFileFinish(path);

        } else if (requestCode == REQUEST_SELECT_RECORD && resultCode == Activity.RESULT_OK) {
            // The URI of the selected file
            final Uri uri = data.getData();
            if (uri == null) {
                return ;
            }
            // A recorded video follows the same path as a picked local one: check it exists, then
            // toUploadBefore names it and uploads it.
            final String path = NativeWebView.FileUtils.getPath(mContext, uri);
            if (TextUtils.isEmpty(path)) {
                //检查到不支持时，提示
                mDialog.showMsgDialog(null, "获取文件地址失败");
                return;
            }

            try {
                File file = new File(path);
                if (!file.exists()) {
                    mToast.showMessage("文件不存在，" + file.getAbsolutePath());
                    return;
                }

                toUploadBefore(file);

            } catch (Exception e) {
                e.printStackTrace();
                mToast.showMessage(e.getMessage());
            }
        } else if (requestCode == REQUEST_SELECT_CLOUD_VIDEO && resultCode == Activity.RESULT_OK) {

            // A cloud video is already stored remotely, so it gets progress 100 and no addFile.
            // After the name overlay, confirm only adds the row.
            RecordVideoModel data_file = (RecordVideoModel)data.getSerializableExtra("data");

            LessonContentVideoModel video = new LessonContentVideoModel() ;
            video.setName(data_file.getName());
            video.setVideoUrl(data_file.getFileUrl());
            video.setVideoTime(data_file.getDuration());
            video.setVideoProgress(100);
            selectVideoPosition = -1 ;
            selectVideo = video ;
            addFile = null ;
            toVideoEdit();
        }
    }



}
