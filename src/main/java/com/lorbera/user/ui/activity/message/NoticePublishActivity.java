/*
 * Lets the user compose a notice with a title, body text, up to nine pictures and any number of
 * attachments, then sends it to selected grades (leader role) or selected classes (any other
 * role). Pictures and files come back through onActivityResult from the camera, the photo picker,
 * the cloud chooser or the local file picker, and are appended to imageListForUpload and
 * fileListForUpload. On publish, handlePublish validates the form and starts an asynchronous
 * chain. Each local picture is uploaded to OSS one at a time, collecting URLs in imageUrlsInOss,
 * then each local file, and finally leaderPublish or teacherPublish posts everything. The upload
 * indexes and the title, content and target-id fields are shared state that the chain reads
 * between callbacks, so only one publish chain should run at a time.
 */
package com.lorbera.user.ui.activity.message;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.api.ApiOther;
import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.model.FileModel;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.CompressImageUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.FileUtils;
import com.lorbera.framework.utils.ImageSelectorUtil;
import com.lorbera.framework.utils.KeyboardUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.GradeModel;
import com.lorbera.user.model.NoticeFileForPublishModel;
import com.lorbera.user.model.NoticeImageModel;
import com.lorbera.user.ui.activity.file.ChooseFileActivity;
import com.lorbera.user.ui.adapter.MsgPublishClazzAdapter;
import com.lorbera.user.ui.adapter.PublishFileAdapter;
import com.lorbera.user.ui.adapter.PublishPictrueAdapter;
import com.lorbera.user.ui.widget.PictureSelectorPopupWindow2;
import com.lorbera.user.utils.RoleUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

public class NoticePublishActivity extends BaseActivity {

    /**
     * Position in imageListForUpload of the picture currently being uploaded; reset to 0 by
     * handlePublish and advanced only by uploadSingleImageSuccess.
     */
    private int uploadImageIndex;
    /**
     * Position in fileListForUpload of the attachment currently being uploaded; reset to 0 by
     * uploadFilesOrPublish and advanced only by uploadSingleFileSuccess.
     */
    private int uploadFileIndex;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_msg_publish;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path across activity recreation, so the camera result can still
        // find the photo it wrote if the activity was destroyed while the camera was in front.
        outState.putString(STATE_CAMARA_IMAGE_PATH, camaraImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the path saved above before onActivityResult runs, so the camera-result branch
        // sees a non-empty camaraImagePath.
        camaraImagePath = savedInstanceState.getString(STATE_CAMARA_IMAGE_PATH);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    /**
     * Upper bound on pictures used by onAdd: the remaining count passed to the picker and the
     * cloud chooser is MAX_PICTRUE minus the pictures already chosen.
     */
    public static final int MAX_PICTRUE = 9;

    private EditText et_msg_title;//标题
    private TextView tv_title_hint;//标题字数
    private EditText et_msg_content;//内容
    private RecyclerView mRecyclerviewPictrue;//相册
    private PublishPictrueAdapter mAdapterPictrue;

    private ImageView iv_add_file;//添加文件
    private RecyclerView mRecyclerviewFile;//文件列表
    private PublishFileAdapter mAdapterFile;

    private LinearLayout ll_msg_send_to_who_container;
    private CheckBox cb_msg_teacher;
    private CheckBox cb_msg_parent;

    private TextView tv_publish_to_where;
    private RecyclerView mRecyclerviewClazz;
    private MsgPublishClazzAdapter mAdapterClazz;

    /**
     * Decided once in initViewsAndEvents from the current role id; it switches the target list
     * (grades or classes), the visibility of the teacher/parent checkboxes and which publish API
     * is called.
     */
    private boolean isLeader;

    private String camaraImagePath;
    private static final String STATE_CAMARA_IMAGE_PATH = "camara_image_path";

    /**
     * Request codes for startActivityForResult; onActivityResult switches on these, so each must
     * stay distinct from the other codes handled there.
     */
    private final int REQUEST_CODE_GET_PICTRUE_FROM_PHOTO = 2000;
    private final int REQUEST_CODE_GET_PICTRUE_FROM_YUN = 2001;
    private final int REQUEST_CODE_GET_FILE_FROM_YUN = 2002;

    /**
     * Rows for the target grid, holding either grades or classes depending on isLeader; the same
     * list instance is given to mAdapterClazz, and getSelectedIds reads its checked flags at
     * publish time.
     */
    private List<TempModel> listTemp = new ArrayList<>();//年级/班级列表

    /**
     * Pictures in display order; local entries hold a file path to upload, cloud entries already
     * hold a remote path that is used as is.
     */
    private List<NoticeImageModel> imageListForUpload = new ArrayList<>();//要上传的图片list

    /**
     * Rebuilt on every publish attempt: cleared in handlePublish and filled in the same order as
     * imageListForUpload as each picture finishes.
     */
    private List<String> imageUrlsInOss = new ArrayList<>();//图片在OSS中的url

    /**
     * Attachments shown in mRecyclerviewFile and serialized with Gson at publish time; local
     * entries get their remote filePath filled in after upload.
     */
    private List<NoticeFileForPublishModel> fileListForUpload = new ArrayList<>();//要上传的文件list

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("发布通知", true);

        et_msg_title = $(R.id.et_msg_title);
        tv_title_hint = $(R.id.tv_title_hint);
        et_msg_content = $(R.id.et_msg_content);
        iv_add_file = $(R.id.iv_add_file);
        tv_publish_to_where = $(R.id.tv_publish_to_where);

        // Read once, so a role change while this screen is open has no effect until it is
        // reopened.
        isLeader = RoleUtil.isLeader(UserPreferences.getCurrentUserRoleId());

        mTitleBarView.setRightText("发布", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePublish();
            }
        });

        //Picture
        mRecyclerviewPictrue = $(R.id.recyclerview_pictrue);
        // Three-column grid for picture thumbnails; SpacesItemDecoration2 puts 8dp on the left and
        // bottom of every cell.
        GridLayoutManager gridPictrueManager = new GridLayoutManager(mContext, 3);
        mRecyclerviewPictrue.setLayoutManager(gridPictrueManager);
        mRecyclerviewPictrue.addItemDecoration(new SpacesItemDecoration2(DensityUtil.dip2px(mContext, 8)));
        mRecyclerviewPictrue.setNestedScrollingEnabled(false);

        mAdapterPictrue = new PublishPictrueAdapter(mContext);
        // The adapter is handed the live list, so later adds and removes only need
        // notifyDataSetChanged rather than another setList.
        mAdapterPictrue.setList(imageListForUpload);
        mRecyclerviewPictrue.setAdapter(mAdapterPictrue);

        //File List
        mRecyclerviewFile = $(R.id.recyclerview_file);
        // Attachment rows are laid out vertically; the adapter is created lazily by setFileAdapter
        // when the first attachment arrives.
        LinearLayoutManager linearFileManager = new LinearLayoutManager(mContext);
        mRecyclerviewFile.setLayoutManager(linearFileManager);
        mRecyclerviewFile.setNestedScrollingEnabled(false);

        //Who to see
        cb_msg_teacher = $(R.id.cb_msg_teacher);
        cb_msg_parent = $(R.id.cb_msg_parent);
        ll_msg_send_to_who_container = $(R.id.ll_msg_send_to_who_container);
        // Only leaders choose between teacher and parent recipients; for other roles the
        // checkboxes stay hidden and getSides is never consulted.
        if (isLeader) {
            ll_msg_send_to_who_container.setVisibility(View.VISIBLE);
        } else {
            ll_msg_send_to_who_container.setVisibility(View.GONE);
        }

        //Publish to grade or clazz
        int titleRes = isLeader ? R.string.msg_publish_to_grade : R.string.msg_publish_to_clazz;
        tv_publish_to_where.setText(titleRes);

        mRecyclerviewClazz = $(R.id.recyclerview_clazz);
        GridLayoutManager gridClazzManager = new GridLayoutManager(mContext, 3);
        mRecyclerviewClazz.setLayoutManager(gridClazzManager);
        // SpacesItemDecoration assumes three columns, matching this GridLayoutManager span, to
        // decide which cells get no left gap.
        mRecyclerviewClazz.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 10)));
        mRecyclerviewClazz.setNestedScrollingEnabled(false);

        mAdapterClazz = new MsgPublishClazzAdapter(mContext);
        mRecyclerviewClazz.setAdapter(mAdapterClazz);

        // Loads grades for leaders or the user's classes otherwise; both fill listTemp and hand it
        // to mAdapterClazz.
        if (isLeader) {
            getGradeList();
        } else {
            getClazzList();
        }

        initEvent();
    }

    private void initEvent() {
        mTitleBarView.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with any unsent title, content, picture or file asks for confirmation
                // first; onBackPressed applies the same rule.
                if (needConfirm()) {
                    showConfirmDialog();
                } else {
                    finish();
                }
            }
        });

        et_msg_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the live title length against 20, for example "7/20" after seven
                // characters; this listener only updates the counter and does not itself limit the
                // text.
                tv_title_hint.setText(s.length() + "/20");
            }
        });

        iv_add_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftKeyboard(NoticePublishActivity.this);
                addFile();
            }
        });

        // Tapping the blank container hides the soft keyboard; the same is done before opening the
        // picture and file pickers so the popups are not covered.
        $(R.id.ll_container, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideSoftKeyboard(NoticePublishActivity.this);
            }
        });

        mAdapterPictrue.setOnItemClickListener(new PublishPictrueAdapter.OnItemClickListener() {
            @Override
            public void onAdd() {
                TLog.i(TAG_LOG, "onAdd");
                KeyboardUtil.hideSoftKeyboard(NoticePublishActivity.this);
                // Remaining slots passed to the pickers, for example 4 chosen pictures leave 9 - 4
                // = 5.
                int leftNum = MAX_PICTRUE - imageListForUpload.size();
                showPopupWindowPictrue(leftNum);
            }

            @Override
            public void onDelete(int position) {
                TLog.i(TAG_LOG, "onDelete : " + position);
                // Removing by position keeps the list and the adapter aligned; because
                // imageUrlsInOss is rebuilt on each publish, no upload state needs adjusting here.
                imageListForUpload.remove(position);
                mAdapterPictrue.notifyDataSetChanged();
            }

            @Override
            public void onSeeBig(int position) {
                TLog.i(TAG_LOG, "onSeeBig : " + position);

                // The pager takes plain path strings; both local file paths and cloud paths are
                // passed the same way, with position selecting the first page shown.
                List<String> listPictruePaths = new ArrayList<>();
                for (NoticeImageModel model : imageListForUpload) {
                    listPictruePaths.add(model.path);
                }

                Intent intent = new Intent(NoticePublishActivity.this, PhotoPagerActivity.class);
                intent.putExtra("current_item", position);
                intent.putStringArrayListExtra("photos", (ArrayList<String>) listPictruePaths);
                intent.putExtra("show_delete", false);
                startActivity(intent);
            }
        });
    }

    /**
     * Filled by handlePublish before the upload chain starts and read by leaderPublish and
     * teacherPublish after it ends; sides and gradeIdsSelected are only set for leaders,
     * clazzIdSelected only for other roles.
     */
    String title = null,//通知标题
            content = null,//通知内容
            sides = null,//通知发送给教师和/或家长
            gradeIdsSelected = null,//多年级id 用英文逗号 , 连接
            clazzIdSelected = null;

    private void handlePublish() {
        title = et_msg_title.getText().toString().trim();
        // Checks run in order and stop at the first failure, each with its own toast: title, then
        // content, then the recipients and targets for the role.
        if (TextUtils.isEmpty(title)) {
            mToast.showMessage("请输入标题");
            return;
        }

        content = et_msg_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            mToast.showMessage("请输入发布内容");
            return;
        }

        // Content is trimmed first, so a single character, or one character surrounded by spaces,
        // is rejected.
        if (content.length() < 2) {
            mToast.showMessage("发布内容至少两个字");
            return;
        }

        if (isLeader) {
            //判断发送对象
            sides = getSides();
            // getSides returns null when neither box is checked, which TextUtils.isEmpty treats as
            // empty.
            if (TextUtils.isEmpty(sides)) {
                mToast.showMessage("请选择发布给谁");
                return;
            }

            //判断年级
            gradeIdsSelected = getSelectedIds();
            // getSelectedIds returns null when no grade row is checked, so an empty selection is
            // reported here.
            if (TextUtils.isEmpty(gradeIdsSelected)) {
                mToast.showMessage("请选择年级");
                return;
            }
        } else {
            //判断班级
            clazzIdSelected = getSelectedIds();
            // For non-leaders the same grid holds classes, so the same helper yields the class id
            // string.
            if (TextUtils.isEmpty(clazzIdSelected)) {
                mToast.showMessage("请选择班级");
                return;
            }
        }

        //开始上传图片到OSS
        if (imageListForUpload.size() == 0) {
            // The loading dialog is shown before the chain starts and is closed only by a failure
            // callback or by the final publish response; with no pictures the chain skips straight
            // to files.
            mDialog.showLoadingDialog();
            imageUrlsInOss.clear();

            //直接上传文件并发布
            uploadFilesOrPublish();
        } else {
            // Restarting at 0 and clearing the URL list means a retry after a failed upload starts
            // the picture uploads over from the first one.
            uploadImageIndex = 0;
            imageUrlsInOss.clear();

            mDialog.showLoadingDialog();
            uploadImageToOss();
        }
    }

    private void uploadFilesOrPublish() {
        // An empty attachment list goes straight to publish; otherwise the file chain runs and
        // calls publish itself when done.
        if (fileListForUpload.size() == 0) {
            //没文件，直接发布
            publish();
        } else {
            //先上传文件，完毕再发布
            uploadFileIndex = 0;
            // Starts the file chain at the first attachment; uploadSingleFileSuccess advances it.
            uploadFileToOss();
        }
    }

    private void uploadImageToOss() {
        // Handles one picture per call; the next one is started only from
        // uploadSingleImageSuccess, so uploads run strictly one after another and URLs stay in
        // list order.
        final NoticeImageModel noticeImageModel = imageListForUpload.get(uploadImageIndex);
        // Cloud pictures already have a remote path, so it is recorded directly and the chain
        // moves on without any network call.
        if (!noticeImageModel.isLocal) {
            uploadSingleImageSuccess(noticeImageModel.path);
            return;
        }

        TLog.i(TAG_LOG, "uploadImageToOss -- uploadImageIndex : " + uploadImageIndex);
        // A fresh OSS authorization is requested before every single upload; a failure at either
        // step closes the dialog, shows the message and ends the chain, leaving the index where it
        // stopped.
        ApiOther.getAliyunOSSAuthorization(mContext, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
            @Override
            public void onSuccess(AliyunOssAuthModel response) {
                ApiOther.uploadFile(response, new File(noticeImageModel.path), new ApiBase.ResponseMoldel<String>() {
                    @Override
                    public void onSuccess(String response) {
                        uploadSingleImageSuccess(response);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        mDialog.closeDialog();
                        mToast.showMessage(msg);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mToast.showMessage(msg);
            }
        });
    }

    private void uploadSingleImageSuccess(String response) {
        // Records the URL, then either recurses for the next picture or hands over to the file
        // stage; with 3 pictures, index goes 1, 2, 3 and the third call moves on to files.
        imageUrlsInOss.add(response);
        uploadImageIndex++;
        if (uploadImageIndex < imageListForUpload.size()) {
            uploadImageToOss();
        } else {
            uploadFilesOrPublish();
        }
    }

    private void uploadFileToOss() {
        // Same per-item chaining as the picture upload, but the result is stored on the model
        // itself instead of a separate list.
        final NoticeFileForPublishModel model = fileListForUpload.get(uploadFileIndex);
        // Cloud files keep the filePath set when they were chosen, so they are skipped here and
        // still serialized in publish.
        if (!model.isLocal()) {
            uploadSingleFileSuccess();
            return;
        }

        TLog.i(TAG_LOG, "uploadFileToOss -- uploadFileIndex : " + uploadFileIndex);
        ApiOther.getAliyunOSSAuthorization(mContext, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
            @Override
            public void onSuccess(AliyunOssAuthModel response) {
                ApiOther.uploadFile(response, new File(model.getFilePathLocal()), new ApiBase.ResponseMoldel<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // Storing the remote path on the model is what makes it appear in the Gson
                        // JSON sent with the notice.
                        model.setFilePath(response);
                        uploadSingleFileSuccess();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        mDialog.closeDialog();
                        mToast.showMessage(msg);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mToast.showMessage(msg);
            }
        });
    }

    private void uploadSingleFileSuccess() {
        uploadFileIndex++;
        // After the last file, publish is called; with files but no pictures this is the only
        // route to publish.
        if (uploadFileIndex < fileListForUpload.size()) {
            uploadFileToOss();
        } else {
            publish();
        }
    }

    private void publish() {
        // Picks the API by role; both variants close the loading dialog on success and on failure.
        if (isLeader) {
            leaderPublish();
        } else {
            teacherPublish();
        }
    }

    private String getSides() {
        // Maps the two checkboxes to the sides value: teacher alone gives "1", parent alone gives
        // "2", both give "1,2", neither gives null.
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

    private String getSelectedIds() {
        // Joins the ids of checked rows with commas, for example checked ids 5 and 8 give "5,8,"
        // and the trailing comma is then removed to give "5,8"; with nothing checked the result is
        // null.
        StringBuffer sb = new StringBuffer();
        for (TempModel temp : listTemp) {
            if (temp._isCheckd) {
                sb.append(temp._id);
                sb.append(",");
            }
        }

        if (sb.length() == 0) {
            return null;
        } else {
            return sb.deleteCharAt(sb.length() - 1).toString();
        }
    }

    private String geIimageUrlsStr() {
        // Returns null when no picture was uploaded, otherwise the URLs joined in upload order,
        // for example two URLs give "u1,u2".
        if (imageUrlsInOss.size() == 0) {
            return null;
        } else {
            StringBuffer sb = new StringBuffer();
            for (String str : imageUrlsInOss) {
                sb.append(str);
                sb.append(",");
            }

            if (sb.length() == 0) {
                return null;
            } else {
                return sb.deleteCharAt(sb.length() - 1).toString();
            }
        }
    }

    /**
     * Used on the picture grid: every cell gets the same left and bottom offset.
     */
    class SpacesItemDecoration2 extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration2(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.bottom = space;
        }

    }

    /**
     * Used on the target grid: cells in the first of three columns (positions 0, 3, 6 and so on)
     * get no left gap, while the others, for example positions 1, 2 and 4, get one; every cell
     * gets a bottom gap.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildLayoutPosition(view) % 3 != 0) {
                outRect.left = space;

            }

            outRect.bottom = space;
        }

    }

    private void getGradeList() {
        // Shows the loading dialog; both callbacks close it.
        mDialog.showLoadingDialog();
        ApiMessage.getLeaderGradeList(mContext, new ApiBase.ResponseMoldel<List<GradeModel>>() {

            @Override
            public void onSuccess(List<GradeModel> list) {
                mDialog.closeDialog();

                // An empty or null response leaves listTemp and the adapter as they were, so no
                // grades are offered and publishing will stop at the grade check.
                if (list == null || list.size() == 0) {
                    return;
                }

                // Replaces rather than appends, and every row starts unchecked.
                listTemp.clear();
                for (GradeModel model : list) {
                    listTemp.add(new TempModel(model.getId(), model.getName(), false));
                }

                mAdapterClazz.setList(listTemp);
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private void getClazzList() {
        // Unlike getGradeList this does not open the loading dialog first, though both callbacks
        // still call closeDialog.
        ApiUser.listUserClazz(mContext, new ApiBase.ResponseMoldel<List<ClazzModel>>() {

            @Override
            public void onSuccess(List<ClazzModel> list) {
                mDialog.closeDialog();

                if (list == null || list.size() == 0) {
                    return;
                }

                // Class ids and names fill the same TempModel rows used for grades, so selection
                // and id joining work the same for both roles.
                listTemp.clear();
                for (ClazzModel model : list) {
                    listTemp.add(new TempModel(model.getClazzId(), model.getClazzName(), false));
                }

                mAdapterClazz.setList(listTemp);
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private void showPopupWindowPictrue(final int leftNum) {
        // Offers three sources: camera, photo library and cloud pictures; the library and cloud
        // choices are capped at leftNum.
        PictureSelectorPopupWindow2 window = new PictureSelectorPopupWindow2(mContext, $(R.id.ll_root));

        window.setOnCamaraClickListener(new PictureSelectorPopupWindow2.OnCamaraClickListener() {

            @Override
            public void onClick() {
                // The camera needs both camera and storage access; camaraImagePath is set only
                // after both are granted, and nothing happens on denial.
                String[] permissionArr = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };

                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(NoticePublishActivity.this, permissionArr, new PermissionsResultAction() {

                    @Override
                    public void onGranted() {
                        // Remembers where the camera will write its photo so onActivityResult can
                        // compress it; it is also saved in onSaveInstanceState.
                        camaraImagePath = ImageSelectorUtil.modifyFromCamara(NoticePublishActivity.this);
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
            }
        });

        window.setOnPhotoClickListener(new PictureSelectorPopupWindow2.OnPhotoClickListener() {

            @Override
            public void onClick() {
                String[] permissionArr = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };

                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(NoticePublishActivity.this, permissionArr, new PermissionsResultAction() {

                    @Override
                    public void onGranted() {
                        Intent intentPhoto = new Intent(NoticePublishActivity.this, PhotoPickerActivity.class);

                        // Caps the picker at the remaining slots and hides its own camera entry,
                        // since the camera has a separate option in the popup.
                        intentPhoto.putExtra("MAX_COUNT", leftNum);
                        intentPhoto.putExtra("SHOW_CAMERA", false);
                        startActivityForResult(intentPhoto, REQUEST_CODE_GET_PICTRUE_FROM_PHOTO);
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
            }
        });

        window.setOnYunClickListener(new PictureSelectorPopupWindow2.OnYunClickListener() {

            @Override
            public void onClick() {
                // Type "1" here matches the filter applied to the returned list in
                // onActivityResult, which keeps only entries whose type is "1".
                ChooseFileActivity.startActivityForResult(NoticePublishActivity.this, "1", REQUEST_CODE_GET_PICTRUE_FROM_YUN, leftNum);
            }
        });
    }

    private void addFile() {
        View contentview = View.inflate(mContext, R.layout.popup_file_selector, null);
        // Full-screen focusable popup; the top view is a tap-to-dismiss area over the screen
        // content.
        final PopupWindow popupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.showAtLocation((View) $(R.id.ll_root), Gravity.BOTTOM, 0, 0);

        View viewTop = contentview.findViewById(R.id.view_popup_top);
        TextView tvLocal = (TextView) contentview.findViewById(R.id.tv_popup_local_file);//本地
        TextView tvYun = (TextView) contentview.findViewById(R.id.tv_popup_yun_file);//云盘
        TextView tvCancel = (TextView) contentview.findViewById(R.id.tv_popup_cancel);

        viewTop.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                // Returning false lets the touch continue after the popup is dismissed.
                return false;
            }
        });

        tvLocal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // The local file picker opens only after storage permission is granted; its result
                // is handled in onActivityResult.
                String[] permissionArr = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,};
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(NoticePublishActivity.this, permissionArr, new PermissionsResultAction() {

                    @Override
                    public void onGranted() {
                        ImageSelectorUtil.getLocalFile(NoticePublishActivity.this);
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
            }
        });

        tvYun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Type "2" matches the filter for returned cloud files, which keeps only entries
                // whose type is "2".
                ChooseFileActivity.startActivityForResult(NoticePublishActivity.this, "2", REQUEST_CODE_GET_FILE_FROM_YUN);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void leaderPublish() {
        TLog.i(TAG_LOG, "leaderPublish");
        String filesJson = null;
        // filesJson stays null when there are no attachments; otherwise it is the whole list,
        // local and cloud entries, with the remote paths filled in during upload.
        if (fileListForUpload.size() > 0) {
            filesJson = (new Gson()).toJson(fileListForUpload);
        }
        // Sends the grade ids and sides gathered by handlePublish, along with the image URL string
        // built from imageUrlsInOss.
        ApiMessage.leaderSaveSystemMessage(mContext,
                title,
                content,
                geIimageUrlsStr(),
                filesJson,
                gradeIdsSelected,
                sides,
                new ApiBase.ResponseMoldel<Object>() {
                    @Override
                    public void onSuccess(Object response) {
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

    private void teacherPublish() {
        String filesJson = null;
        if (fileListForUpload.size() > 0) {
            // Same payload as the leader variant but without sides, and with class ids instead of
            // grade ids.
            filesJson = (new Gson()).toJson(fileListForUpload);
        }
        ApiMessage.teacherSaveSystemMessage(mContext,
                title,
                content,
                geIimageUrlsStr(),
                filesJson,
                clazzIdSelected,
                new ApiBase.ResponseMoldel<Object>() {
                    @Override
                    public void onSuccess(Object response) {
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

    private void publishSuccess() {
        mToast.showMessage(R.string.msg_publish_success);
        // Broadcasts on the default EventBus before finishing, so any subscribers to this event
        // code can react to the new notice.
        EventBus.getDefault().post(new EventCenter<Object>(104));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the pending PermissionsResultAction from the camera, photo
        // or file option receives onGranted or onDenied.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code, so no list changes.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1112: {
                //拍照返回
                if (!TextUtils.isEmpty(camaraImagePath)) {
                    // The photo is compressed off the main thread before use; the compressed
                    // file's path, not the original camera path, is what gets added and later
                    // uploaded.
                    mDialog.showLoadingDialog();
                    //压缩上传的图片
                    CompressImageUtil.compressImageAsync(NoticePublishActivity.this, camaraImagePath, new CompressImageUtil.Callback() {
                        @Override
                        public void onSuccess(Object response) {
                            mDialog.closeDialog();
                            TLog.i(TAG_LOG, "Thread: " + Thread.currentThread().getName());

                            // The callback returns a single File here, while the multi-photo
                            // branch below returns a List of File.
                            File file = (File) response;
                            NoticeImageModel model = new NoticeImageModel();
                            model.path = file.getAbsolutePath();
                            model.isLocal = true;
                            imageListForUpload.add(model);

                            mAdapterPictrue.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {
                            mDialog.closeDialog();
                            mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
                        }
                    });
                }
                break;
            }
            case REQUEST_CODE_GET_PICTRUE_FROM_PHOTO: {
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // An empty or missing selection only shows a toast and changes nothing.
                if (ArrayUtil.isEmpty(photos)) {
                    mToast.showMessage("取消选择");
                    return;
                }

                // All selected photos are compressed together; they are added in the order the
                // callback returns them, and only if the whole batch succeeds.
                mDialog.showLoadingDialog("图片处理中，请稍后");
                //压缩上传的图片
                CompressImageUtil.compressImageListAsync(NoticePublishActivity.this, photos, new CompressImageUtil.Callback() {
                    @Override
                    public void onSuccess(Object response) {
                        mDialog.closeDialog();
                        TLog.i(TAG_LOG, "Thread: " + Thread.currentThread().getName());

                        List<File> list = (List<File>) response;
                        for (File file : list) {
                            NoticeImageModel model = new NoticeImageModel();
                            model.path = file.getAbsolutePath();
                            model.isLocal = true;
                            imageListForUpload.add(model);
                        }

                        mAdapterPictrue.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {
                        mDialog.closeDialog();
                        mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
                    }
                });
                break;
            }
            case 1115: {
                //本地文件返回
                if (data != null) {
                    // Resolves the returned content Uri to a file path; name and size are taken
                    // from that file, and the entry stays local until the publish chain uploads
                    // it.
                    String path = ImageSelectorUtil.getPath(NoticePublishActivity.this, data.getData());
                    File file = new File(path);

                    NoticeFileForPublishModel model = new NoticeFileForPublishModel();
                    model.setFileName(file.getName());
                    model.setFilePathLocal(path);
                    model.setFileSize(file.length());
                    model.setLocal(true);
                    fileListForUpload.add(model);

                    setFileAdapter();
                }
                break;
            }
            case REQUEST_CODE_GET_PICTRUE_FROM_YUN: {
                if (data != null) {
                    // Non-picture entries are removed in place with the iterator so only type "1"
                    // items become pictures; these are stored as remote paths and are never
                    // uploaded again.
                    List<FileModel> fileList = data.getParcelableArrayListExtra("fileList");
                    if (null != fileList && fileList.size() > 0) {

                        for (Iterator<FileModel> it = fileList.iterator(); it.hasNext(); ) {
                            FileModel fileModel = it.next();
                            if (!"1".equals(fileModel.getType())) {
                                it.remove();
                            }
                        }

                        if (fileList.size() > 0) {
                            for (FileModel model : fileList) {
                                NoticeImageModel imageModel = new NoticeImageModel();
                                imageModel.path = model.getFilePath();
                                imageModel.isLocal = false;
                                imageListForUpload.add(imageModel);
                                // Called after each added picture; once after the loop would have
                                // the same effect.
                                mAdapterPictrue.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            }
            case REQUEST_CODE_GET_FILE_FROM_YUN: {
                if (data != null) {
                    List<FileModel> fileList = data.getParcelableArrayListExtra("fileList");
                    if (null != fileList && fileList.size() > 0) {
                        // Keeps only type "2" entries as attachments; they carry their remote path
                        // and byte size from the cloud model and are marked non-local so the
                        // upload chain skips them.
                        for (Iterator<FileModel> it = fileList.iterator(); it.hasNext(); ) {
                            FileModel fileModel = it.next();
                            TLog.i(TAG_LOG, "model: " + fileModel.getType());
                            if (!"2".equals(fileModel.getType())) {
                                it.remove();
                            }
                        }

                        if (fileList.size() > 0) {
                            for (FileModel model : fileList) {
                                NoticeFileForPublishModel fileModel = new NoticeFileForPublishModel();
                                fileModel.setFileName(model.getName());
                                fileModel.setFilePath(model.getFilePath());
                                fileModel.setFileSize(model.getSize_b());
                                fileModel.setLocal(false);
                                fileListForUpload.add(fileModel);
                            }
                            // Refreshes the attachment list once after all cloud files are
                            // appended.
                            setFileAdapter();
                        }
                    }
                }
                break;
            }
        }
    }

    private void setFileAdapter() {
        // The adapter is built on the first attachment and wraps fileListForUpload itself, so
        // later calls only need to refresh it.
        if (mAdapterFile == null) {
            mAdapterFile = new PublishFileAdapter(mContext, fileListForUpload);
            mAdapterFile.setmOnItemClickListener(new PublishFileAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                }
            });
            mRecyclerviewFile.setAdapter(mAdapterFile);
        } else {
            mAdapterFile.notifyDataSetChanged();
        }
    }

    private boolean needConfirm() {
        // Whitespace-only title and content count as empty, matching the trimming in
        // handlePublish.
        if (!TextUtils.isEmpty(et_msg_title.getText().toString().trim())) {
            return true;
        }
        if (!TextUtils.isEmpty(et_msg_content.getText().toString().trim())) {
            return true;
        }
        if (imageListForUpload.size() > 0) {
            return true;
        }
        if (fileListForUpload.size() > 0) {
            return true;
        }

        return false;
    }

    private void showConfirmDialog() {
        // finish runs only if the user confirms; otherwise the screen stays open with its content.
        mDialog.showConfirmDialog(null, "您编辑的通知尚未发布，\n确定退出吗？", new Runnable() {

            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the title-bar back button, so both exits protect unsent content.
        if (needConfirm()) {
            showConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Deletes the directory given by BaseAppConstants.getTempCachePath() when the screen is
        // destroyed, whether or not the notice was published.
        super.onDestroy();

        //删除临时缓存文件夹
        FileUtils.delete(new File(BaseAppConstants.getTempCachePath()));
    }

    /**
     * Shared row model for the target grid, holding either a grade or a class; getSelectedIds
     * reads _isCheckd and _id from it.
     */
    public static class TempModel {

        public String _id;
        public String _name;
        public boolean _isCheckd;

        public TempModel(String id, String name, boolean isCheckd) {
            this._id = id;
            this._name = name;
            this._isCheckd = isCheckd;
        }

    }

}
