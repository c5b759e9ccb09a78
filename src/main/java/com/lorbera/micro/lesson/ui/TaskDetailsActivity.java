/*
 * Shows one task's details, loaded from the server when the screen opens, in two modes chosen by
 * the "from" extra: the whole task with per-class completion lists (0), or a single student's
 * submission (1). getBundleExtras reads the extras, initViewsAndEvents calls initData to request
 * the task, and on success initView builds the text, attachment rows, image grid, class strip and
 * status tabs. classIndex and clazzList are shared by the class strip, changeTab and
 * changeStudents, and students holds whichever list is on screen so that clicks can look up a
 * student by position. Attachments whose path lacks "http" are first turned into a playable URL by
 * getRealUrl.
 */
package com.lorbera.micro.lesson.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.StringUtils;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.MemeberMoudle;
import com.lorbera.micro.lesson.model.TaskDetailsMoudel;
import com.lorbera.micro.lesson.ui.adapter.FinMemberAdapter;
import com.lorbera.micro.lesson.ui.adapter.MemberAdapter;
import com.lorbera.micro.lesson.ui.widget.tablayout.TabLayout;
import com.lorbera.schoollife.ui.adapter.PublishPhotoAdapter;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.utils.DownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

/**
 * Screen for one task; a tap on a finished student opens another instance of this screen in
 * single-student mode.
 */
public class TaskDetailsActivity extends BaseActivity {

    private MultiStateView multi_state_view_student;
    /**
     * Copied from the response; 1 lets a finished student be opened for details, and 0 switches
     * the tab labels to read/unread wording.
     */
    private int ifSubmit;
    private LinearLayout ll_student;
    private MemberAdapter memberadapter;
    private TabLayout tab_isfinish;
    private LinearLayout ll_horizontal;
    private FinMemberAdapter finMemberAdapter;
    /**
     * Entry mode read from the extras: 0 for the whole task, 1 for one student's submission.
     */
    private int from;
    private String taskId;
    /**
     * Only set in mode 1, when the intent also carries studentId and studentName.
     */
    private int studentId;
    private String studentName;
    /**
     * Paths of the task images in response order; the grid adapter and the full-screen viewer both
     * use this list. It is created in initData, before any request, because initView appends to
     * it.
     */
    private ArrayList<String> imageArrList;
    /**
     * Index of the selected class, used both in clazzList and among the children of ll_horizontal,
     * since one TextView is added per class in the same order.
     */
    private int classIndex = 0;
    /**
     * Created in initView but not read by any code in this class.
     */
    private ArrayList<MemeberMoudle> memeberMoudles;
    private List<TaskDetailsMoudel.ClazzListBean> clazzList;
    /**
     * Scratch values rewritten for each class while the class strip is built.
     */
    private int finishSize;
    private int noFinishSize;
    private int sumSize;
    private RecyclerView ry_image;
    private PublishPhotoAdapter puadapter;
    /**
     * Student list now shown in ry_complete_member, either finished or not-finished for the
     * selected class; onFinClick casts its entries to FinishStudentsBean.
     */
    private ArrayList students;
    private ImageView im_hint;
    private ImageView im_show;
    /**
     * Running total of child heights of rv_task_detail, added up after layout to decide whether to
     * show the expand hint.
     */
    private int sum = 0;
    private boolean isFirst = true;
    private RecyclerView ry_complete_member;
    private RelativeLayout rv_showhint;
    private RelativeLayout rv_task_detail;
    private LinearLayout ll_video;
    private LinearLayout ll_voice;
    private LinearLayout ll_file;
    private TextView tv_content;
    private TextView tv_cut_time;

    /**
     * @param taskId   任务id
     * @param from     进入来源（0 或 1）
     */
    public static void actionStart(Activity activity, String taskId, int from) {
        // Supplies only taskId and from, so this entry point fits mode 0; mode 1 also needs
        // studentId and studentName.
        Intent intent = new Intent(activity, TaskDetailsActivity.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The extra is unboxed from Integer, so it must be present in every intent that starts
        // this screen.
        from = (Integer) extras.get("from");
        if (from == 0) {
            taskId = (String) extras.get("taskId");
        } else {
            taskId = (String) extras.get("taskId");
            studentId = (Integer) extras.get("studentId");
            studentName = (String) extras.get("studentName");
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_task_details;
    }

    @Override
    protected void initViewsAndEvents() {
        // Views are bound only after the request succeeds, inside initView; nothing is bound here.
        initData();

    }

    /**
     * Binds the response to the screen. Mode decides title, time label and whether the
     * class/student section is shown; attachments are added as rows per type; a post after layout
     * checks whether the detail area is tall enough to need an expand hint.
     */
    private void initView(TaskDetailsMoudel body) {
        //先判断是否需要反馈
        ifSubmit = body.getIfSubmit();
        tv_content = $(R.id.tv_content);
        multi_state_view_student = $(R.id.multi_state_view_student);
        tv_cut_time = $(R.id.tv_cut_time);
        ll_video = $(R.id.ll_video);
        ll_voice = $(R.id.ll_voice);
        ll_file = $(R.id.ll_file);
        ll_horizontal = $(R.id.ll_horizontal);
        ll_student = $(R.id.ll_student);
        tab_isfinish = $(R.id.tab_isfinish);
        rv_showhint = $(R.id.rv_showhint);
        rv_task_detail = $(R.id.rv_task_detail);
        im_hint = $(R.id.im_hint);
        im_show = $(R.id.im_show);
        ry_complete_member = $(R.id.ry_complete_member);
        // Eight student avatars per row in the completion grid.
        ry_complete_member.setLayoutManager(new GridLayoutManager(mContext, 8));
        ry_complete_member.setNestedScrollingEnabled(false);
        memeberMoudles = new ArrayList<>();
        memberadapter = new MemberAdapter(mContext);
        finMemberAdapter = new FinMemberAdapter(mContext);
        finMemberAdapter.setFinClick(new FinMemberAdapter.FinClick() {
            @Override
            public void onFinClick(int position) {
                //假如是需要反馈，就跳学生任务详情界面，否则直接吐司提示
                if (ifSubmit == 1) {
                    // position is from the finished adapter, which was given this same students
                    // list in changeStudents, so the index matches.
                    TaskDetailsMoudel.ClazzListBean.FinishStudentsBean finishStudentsBean = (TaskDetailsMoudel.ClazzListBean.FinishStudentsBean) students.get(position);
                    int studentId = finishStudentsBean.getStudentId();
                    Intent intent = new Intent(TaskDetailsActivity.this, TaskDetailsActivity.class);
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("studentId", studentId);
                    intent.putExtra("studentName", finishStudentsBean.getName());
                    intent.putExtra("from", 1);
                    startActivity(intent);
                } else {
                    mToast.showMessage("该任务无需反馈，没有详情哦！");
                }

            }
        });
        ry_image = $(R.id.ry_image);
        puadapter = new PublishPhotoAdapter(mContext, false, false);
        puadapter.setClickListener(new PublishPhotoAdapter.OnItemClickListener() {
            @Override
            public void onAddClick() {
            }

            @Override
            public void onSeeBigPhotoClick(int position) {
                // Opens the full-screen photo pager at the tapped image with deletion disabled.
                Intent intent = new Intent(TaskDetailsActivity.this, PhotoPagerActivity.class);
                intent.putExtra("current_item", position);
                intent.putStringArrayListExtra("photos", imageArrList);
                intent.putExtra("show_delete", false);
                startActivity(intent);
            }

            @Override
            public void onDeleteClick(int position) {

            }
        });
        final GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        ry_image.setLayoutManager(manager);
        // Three columns with a 10dp gap, converted to pixels for the decoration.
        ry_image.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 10)));
        ry_image.setNestedScrollingEnabled(false);
        ry_image.setAdapter(puadapter);
        rv_showhint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding the collapsed detail area sets its height to wrap its content and
                // hides the hint that was tapped.
                ViewGroup.LayoutParams layoutParams = rv_task_detail.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rv_task_detail.setLayoutParams(layoutParams);
                rv_showhint.setVisibility(View.GONE);

            }
        });
        if (from == 0) {
            initTitleBar(body.getTitle(), true);
            tv_cut_time.setText("完成任务截止时间：" + body.getEndDate());
        } else if (from == 1) {
            // Single-student mode: title uses the student's name, the time shown is the submission
            // time, and the class section is hidden with the detail area fully expanded.
            initTitleBar(studentName + "任务完成详情", true);
            tv_cut_time.setText("反馈任务时间：" + body.getSubmitTime());
            ll_student.setVisibility(View.GONE);
            rv_showhint.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = rv_task_detail.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rv_task_detail.setLayoutParams(layoutParams);
        }
        if (!StringUtils.isBlank(body.getDescription())) {
            tv_content.setText(body.getDescription());
            tv_content.setVisibility(View.VISIBLE);
        } else {
            tv_content.setVisibility(View.GONE);
        }
        List<TaskDetailsMoudel.VideoListBean> videoList = body.getVideoList();
        List<TaskDetailsMoudel.FileListBean> fileList = body.getFileList();
        List<TaskDetailsMoudel.ImageListBean> imageList = body.getImageList();
        List<TaskDetailsMoudel.VoiceListBean> voiceList = body.getVoiceList();
        clazzList = body.getClazzList();
        if (clazzList != null) {
            // Builds one label per class as "name(finished/total)", adding each to the horizontal
            // strip in list order so child index equals class index.
            for (int i = 0; i < clazzList.size(); i++) {
                finishSize = clazzList.get(i).getFinishStudents().size();
                noFinishSize = clazzList.get(i).getNofinishStudents().size();
                sumSize = finishSize + noFinishSize;
                final TextView textView = new TextView(getContext());
                String s = "(" + finishSize;
                // Example: name "A1", 3 finished, 2 not finished gives "A1(3/5)". The span starts
                // after "(" at index 3 and ends at name length plus length of "(3", so index 4,
                // styling only the "3"; with 12 finished, "(12" moves the end to 5 and both digits
                // are styled.
                SpannableString spannableString = new SpannableString(clazzList.get(i).getClazzName() + "(" + finishSize + "/" + sumSize + ")");
                spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.finTextStyle), clazzList.get(i).getClazzName().length() + 1, clazzList.get(i).getClazzName().length() + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString, TextView.BufferType.SPANNABLE);
                textView.setPadding(0, 0, DensityUtil.dip2px(mContext, 12), 0);
                final int finalI = i;
                //点击班级的时候，状态值变、字体值变化，记录角标由此开始
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Un-highlights the class selected until now before highlighting this one
                        // and moving classIndex to it.
                        TextView tabAt = (TextView) ll_horizontal.getChildAt(classIndex);
                        tabAt.getPaint().setFakeBoldText(false);
                        tabAt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        textView.getPaint().setFakeBoldText(true);
                        classIndex = finalI;
                        // Tab labels are refreshed for the new class, then the finished list is
                        // loaded, matching the first tab that changeTab selects.
                        changeTab();
                        changeStudents(0);

                    }
                });
                ll_horizontal.addView(textView);
            }
            // Tabs must exist before changeTab, which reads tabs 0 and 1; the first class
            // (classIndex 0) is then shown and highlighted.
            initTab();
            changeStudents(0);
            TextView textView = (TextView) ll_horizontal.getChildAt(classIndex);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textView.getPaint().setFakeBoldText(true);
            changeTab();
        }
        if (videoList != null) {
            for (TaskDetailsMoudel.VideoListBean videoListBean : videoList) {
                addVideoView(videoListBean);
            }
        }
        //判断图片存不存在,并添加图片适配器
        if (imageList != null) {
            for (TaskDetailsMoudel.ImageListBean imageListBean : imageList) {
                imageArrList.add(imageListBean.getFile_path());
            }
            // The image grid is made visible only when at least one path was collected.
            if (imageArrList.size() > 0) {
                ry_image.setVisibility(View.VISIBLE);
            }
            puadapter.setList(imageArrList);
            puadapter.notifyDataSetChanged();
        }
        if (fileList != null) {
            for (TaskDetailsMoudel.FileListBean filelistbean : fileList) {
                addFileView(filelistbean);
            }
        }
        if (voiceList != null) {
            for (TaskDetailsMoudel.VoiceListBean voiceListBean : voiceList) {
                addVoiceView(voiceListBean);
            }
        }
        // Posted so it runs after layout, when measured heights are available. If the children add
        // up to at least 185dp, the hint that lets the user expand the area is shown.
        rv_task_detail.post(() -> {
            for (int i = 0; i < rv_task_detail.getChildCount(); i++) {
                View view = rv_task_detail.getChildAt(i);
                sum += view.getMeasuredHeight();
            }
            Log.d(TAG_LOG, "initView: " + sum + "屏幕" + DensityUtil.dip2px(mContext, 239));
            if (sum >= DensityUtil.dip2px(mContext, 185)) {
                rv_showhint.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adds the two status tabs; selecting one reloads the student list, with tab position 0 for
     * finished and 1 for not finished.
     */
    private void initTab() {
        tab_isfinish.addTab(tab_isfinish.newTab().setText("已反馈"));
        tab_isfinish.addTab(tab_isfinish.newTab().setText("未反馈"));
        tab_isfinish.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeStudents(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Loads the selected class's students for a tab position, swaps the matching adapter into the
     * shared grid and stores the list in students for click lookups. An empty finished list
     * switches the state view to 2; the not-finished branch always uses state 0.
     */
    private void changeStudents(int position) {
        if (position == 0) {
            students = (ArrayList) clazzList.get(classIndex).getFinishStudents();
            if (students.size() > 0) {
                multi_state_view_student.setViewState(0);
                finMemberAdapter.setList(students);
                ry_complete_member.setAdapter(finMemberAdapter);
                finMemberAdapter.notifyDataSetChanged();
            } else {
                multi_state_view_student.setViewState(2);
            }
        } else {
            multi_state_view_student.setViewState(0);
            students = (ArrayList) clazzList.get(classIndex).getNofinishStudents();
            memberadapter.setList(students);
            ry_complete_member.setAdapter(memberadapter);
            memberadapter.notifyDataSetChanged();
        }
    }

    //为tab设置是否需要反馈的字条
    private void changeTab() {
        // Always returns to the first tab when labels change, so a class switch starts on its
        // finished list.
        tab_isfinish.getTabAt(0).select();
        if (ifSubmit == 0) {
            // Labels append the count, e.g. 4 finished and 6 not finished give "已读4" and "未读6"
            // when no feedback is needed.
            tab_isfinish.getTabAt(0).setText("已读" + clazzList.get(classIndex).getFinishStudents().size());
            tab_isfinish.getTabAt(1).setText("未读" + clazzList.get(classIndex).getNofinishStudents().size());
        } else {
            tab_isfinish.getTabAt(0).setText("已反馈" + clazzList.get(classIndex).getFinishStudents().size());
            tab_isfinish.getTabAt(1).setText("未反馈" + clazzList.get(classIndex).getNofinishStudents().size());
        }
    }


    /**
     * Adds one voice row and shows the voice section. A voice is opened like a video: a full URL
     * goes straight to the viewer, otherwise its stored path is resolved first with type 0.
     */
    private void addVoiceView(TaskDetailsMoudel.VoiceListBean voiceListBean) {
        ll_voice.setVisibility(View.VISIBLE);
        View voiceview = View.inflate(this, R.layout.item_voice, null);
        TextView tv_voice_time = (TextView) voiceview.findViewById(R.id.tv_voice_time);
        tv_voice_time.setText(voiceListBean.getFile_name());
        voiceview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voiceListBean.getFile_path().contains("http")) {
                    toVideo(voiceListBean.getFile_path());
                } else {
                    getRealUrl(voiceListBean.getFile_name(), voiceListBean.getFile_path(), 0);
                }

            }
        });
        ll_voice.addView(voiceview);
    }

    /**
     * Adds one file row and shows the file section; a tap downloads and opens it, resolving the
     * path first (type 1) unless it already contains "http".
     */
    private void addFileView(TaskDetailsMoudel.FileListBean filelistbean) {
        ll_file.setVisibility(View.VISIBLE);
        View fileview = View.inflate(this, R.layout.item_filelist, null);
        TextView filename = (TextView) fileview.findViewById(R.id.tv_file_name);
        filename.setText(filelistbean.getFile_name());
        fileview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filelistbean.getFile_path().contains("http")) {
                    toFile(filelistbean.getFile_name(), filelistbean.getFile_path());
                } else {
                    getRealUrl(filelistbean.getFile_name(), filelistbean.getFile_path(), 1);
                }
            }
        });
        ll_file.addView(fileview);
    }

    /**
     * 打开附件
     *
     * @param file_name
     * @param file_path
     */
    private void toFile(String file_name, String file_path) {
        // The stored user's id is passed to the download helper together with the name and URL.
        UserModel userInfo = UserPreferences.getUserInfo();
        // The file is downloaded for the current user and opened from its local path on success.
        // A failure shows its message; progress is not reported.
        DownloadHelper.startDownload(mContext, userInfo.getUserId(), file_name, file_path, new HttpComponent.DownloadCallback() {

            @Override
            public void onFail(String err) {
                mToast.showMessage(err);
            }

            @Override
            public void onSuccess(File file) {
                String absolutePath = file.getAbsolutePath();
                DownloadHelper.openFileByPath(mContext, absolutePath);

            }

            @Override
            public void onProgress(int progress, long downloadedBytes, long totalBytes) {

            }
        });
    }


    /**
     * Shows a loading dialog and requests the task by id in mode 0, or the student's submission by
     * task and student id in mode 1. Both success paths close the dialog and call initView;
     * failure in mode 0 shows the message and finishes the screen, while mode 1 only shows a toast
     * and stays open.
     */
    private void initData() {
        imageArrList = new ArrayList<>();
        mDialog.showLoadingDialog();
        if (from == 0) {
            ApiLesson.getTaskDetails(mContext, taskId, new ApiBase.ResponseMoldel<TaskDetailsMoudel>() {
                @Override
                public void onFailure(int rspCode, String errMessage) {
                    mDialog.closeDialog();
                    mDialog.showMsgDialog(null, errMessage);
                    finish();
                }

                @Override
                public void onSuccess(TaskDetailsMoudel body) {
                    mDialog.closeDialog();
                    initView(body);
                }
            });
        } else if (from == 1) {
            ApiLesson.getStudentTask(mContext, taskId, studentId, new ApiBase.ResponseMoldel<TaskDetailsMoudel>() {
                @Override
                public void onFailure(int rspCode, String errMessage) {

                    mDialog.closeDialog();
                    mToast.showMessage(errMessage);
                }

                @Override
                public void onSuccess(TaskDetailsMoudel body) {
                    mDialog.closeDialog();
                    initView(body);
                }
            });
        }

    }


    /**
     * Spacing for the three-column image grid: columns 1 and 2 get a left gap, column 0 does not,
     * and every item gets a bottom gap. Example: positions 0, 3, 6 have no left offset; 1, 2, 4, 5
     * do.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {

            if (parent.getChildLayoutPosition(view) % 3 != 0) {
                outRect.left = space;
            }
            outRect.bottom = space;
        }
    }

    /**
     * Adds one video row named by the file name and shows the video section; a tap opens the URL
     * directly or resolves the stored path with type 0 first.
     */
    private void addVideoView(final TaskDetailsMoudel.VideoListBean videoListBean) {
        ll_video.setVisibility(View.VISIBLE);
        View videoView = View.inflate(this, R.layout.item_video, null);
        TextView videoname = (TextView) videoView.findViewById(R.id.tv_video_name);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoListBean.getFile_path().contains("http")) {
                    toVideo(videoListBean.getFile_path());
                } else {
                    getRealUrl(videoListBean.getFile_name(), videoListBean.getFile_path(), 0);
                }

            }
        });
        videoname.setText(videoListBean.getFile_name());
        ll_video.addView(videoView);

    }

    /**
     * 打开视频
     *
     * @param url
     */
    private void toVideo(String url) {
        // The MIME type comes from the URL's extension, e.g. "clip.mp4" yields "mp4" and its
        // mapped type; an unknown extension gives a null type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Hands the URL to whatever app handles ACTION_VIEW for that data and type.
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        testIntent.setDataAndType(uri, mimeType);
        startActivity(testIntent);
    }

    /**
     * 在线视频播放地址
     *
     * @param file_path
     * @param file_type(0 视频  1 文件)
     */
    private void getRealUrl(String file_name, String file_path, int file_type) {
        // Asks the server for a URL for the stored object path, then opens it as video/voice (type
        // 0) or downloads it as a file (any other type). Failure only shows a message dialog.
        ApiLesson.getMicroUrlByObjectName(file_path, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String url) {
                if (file_type == 0) {
                    toVideo(url);
                } else {
                    toFile(file_name, url);
                }

            }

            @Override
            public void onFailure(int rspCode, String errMessage) {
                mDialog.showMsgDialog(null, errMessage);
            }
        });
    }
}
