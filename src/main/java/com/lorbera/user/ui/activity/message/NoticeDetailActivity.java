/*
 * Shows the details of one notice: its title, sender, time, text, pictures and attached files. The
 * notice model either arrives in the launch extras or, when the screen is opened from a push, is
 * fetched by id through ApiMessage; both paths end in bindViews, which reads the shared
 * noticeModel field. Each picture is added as an ImageView that opens a photo pager. Each file row
 * can download and then open the file, or open a bottom popup offering a download only or a
 * confirmed upload of the file's server path to the user's cloud drive.
 */
package com.lorbera.user.ui.activity.message;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiFile;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.model.NoticeAndMsgModel;
import com.lorbera.user.model.NoticeFileModel;
import com.lorbera.user.ui.adapter.NoticeDetailFileAdapter;
import com.lorbera.user.utils.DownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述  通知详情
 **/
public class NoticeDetailActivity extends BaseActivity {
    /**
     * Chooses the start path in initViewsAndEvents: true means the model is loaded over the
     * network by noticeId, false means noticeModel from the extras is bound directly.
     */
    private boolean fromPush;
    private String noticeId;
    /**
     * Set either from the extras or by the loadData callback; bindViews and every click handler
     * read it, so it must be non-null before bindViews runs.
     */
    private NoticeAndMsgModel noticeModel;
    private TextView tv_name, tv_line, tv_role, tv_title, tv_publish_time, tv_notice_content, tv_files_hint;
    private LinearLayout ll_image_contaner;
    private RecyclerView mRecyclerview;
    @Override
    protected void getBundleExtras(Bundle extras) {
        fromPush = extras.getBoolean("from_push");
        noticeId = extras.getString("notice_id"); //可能为null
        noticeModel = extras.getParcelable("noticeModel"); //可能为null
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_notice_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        ll_image_contaner = $(R.id.ll_image_contaner);
        tv_title = $(R.id.tv_title);
        tv_role = $(R.id.tv_role);
        tv_line = $(R.id.tv_line);
        tv_name = $(R.id.tv_name);
        tv_publish_time = $(R.id.tv_publish_time);
        tv_notice_content = $(R.id.tv_notice_content);
        tv_files_hint = $(R.id.tv_files_hint);
        mRecyclerview = $(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(layoutManager);
        // The list sits inside a scrolling layout, so its own nested scrolling is turned off and
        // the outer view scrolls everything together.
        mRecyclerview.setNestedScrollingEnabled(false);
        // The back button handler is set up before any data is bound, so the screen can be left
        // even while loading or after a failed load.
        initEvent();
        if (fromPush) {
            loadData();
        }else{
            bindViews();
        }
    }

    protected void loadData() {
        // The loading dialog is closed in both callbacks; on failure the server message is shown
        // and no views are bound, so the screen keeps its layout defaults.
        mDialog.showLoadingDialog();
        ApiMessage.getNoticeDetail(mContext, noticeId, new ApiBase.ResponseMoldel<NoticeAndMsgModel>() {
            @Override
            public void onSuccess(NoticeAndMsgModel t) {
                mDialog.closeDialog();
                noticeModel = t;
                bindViews();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null,strMsg);
            }
        });
    }

    private void bindViews() {
        // An empty or null title hides the title view entirely instead of leaving a blank line.
        if(TextUtils.isEmpty(noticeModel.getTitle())){
            tv_title.setVisibility(View.GONE);
        }else{
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(noticeModel.getTitle());
        }
        tv_publish_time.setText(noticeModel.getCreatedOn());
        tv_notice_content.setText(noticeModel.getContent());
        Integer from_type = noticeModel.getFrom_type();
        // from_type is a boxed Integer, so it is null-checked before the comparison unboxes it.
        // Only the value 1 shows the fixed office label and hides the separator; the sender name
        // is then not set. Any other value, or null, shows the role text (when present) and the
        // nickname.
        if(from_type !=null&&from_type==1){
            tv_role.setText("教务处");
            tv_line.setVisibility(View.GONE);
        }else{
            String roleInfo = noticeModel.getRoleInfo();
            if(TextUtils.isEmpty(roleInfo)){
                tv_line.setVisibility(View.GONE);
            }else{
                tv_line.setVisibility(View.VISIBLE);
                tv_role.setText(roleInfo);
            }
            tv_name.setText(noticeModel.getNickName());
        }


        //通知图片
        ll_image_contaner.removeAllViews();
        final List<String> pictures = noticeModel.getPicture();
        if (pictures != null && pictures.size() > 0) {
            for (int i = 0 ;i<pictures.size();i++) {
                ImageView imageView = new ImageView(mContext);
                // The view is added before its layout params are read, because addView gives it
                // default LinearLayout.LayoutParams; read earlier, getLayoutParams would return
                // null and the cast and edits below would fail.
                ll_image_contaner.addView(imageView);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.setMargins(0, DensityUtil.dip2px(mContext, 12), 0, 0);
                // FIT_XY together with adjustViewBounds and a wrap-content height lets each image
                // stretch to the full width while keeping its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setAdjustViewBounds(true);
                ImageLoaderHelper.displayImage(pictures.get(i),imageView, R.drawable.default_big_rect_image);
                // The anonymous listener needs an effectively final copy of the loop index;
                // tapping the third picture passes 2 as the pager's current item.
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoPagerActivity.class);
                        intent.putExtra("current_item", finalI);
                        // The cast requires the model's picture list to be an ArrayList at
                        // runtime; the whole list is passed so the pager can swipe through every
                        // picture.
                        intent.putStringArrayListExtra("photos", (ArrayList<String>) pictures);
                        intent.putExtra("show_delete", false);
                        startActivity(intent);
                    }
                });
            }
        }
        final List<NoticeFileModel> files = noticeModel.getFile();
        // The attachments heading and adapter are set up only when at least one file exists;
        // otherwise the heading is hidden and the list keeps whatever adapter it had before.
        if(files!=null&&files.size()>0){
            tv_files_hint.setVisibility(View.VISIBLE);
            setFileAdapter(files);
        }else{
            tv_files_hint.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        $(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The listener uses the same list the adapter was built with, so a row position maps straight
     * to its file.
     */
    private void setFileAdapter(final List<NoticeFileModel> files) {
        NoticeDetailFileAdapter ctiveAdapter = new NoticeDetailFileAdapter(mContext, files);
        ctiveAdapter.setmOnItemClickListener(new NoticeDetailFileAdapter.OnItemClickListener() {
            @Override
            public void onOpenFileClick(int position) {
                downloadAndOpenFile(files.get(position));
            }

            @Override
            public void onMenuClick(int position) {
                showFilePopupWindow(files.get(position));
            }
        });
        mRecyclerview.setAdapter(ctiveAdapter);
    }

    private void downloadAndOpenFile(final NoticeFileModel noticeFileModel) {
        // Downloads are stored per user id and file path; the progress callback is left empty, so
        // no progress is shown.
        DownloadHelper.startDownload(mContext, UserPreferences.getUserInfo().getUserId(), noticeFileModel.getFile_name(), noticeFileModel.getFile_path(), new HttpComponent.DownloadCallback() {
            @Override
            public void onFail(String strMsg) {
                mToast.showMessage(strMsg);
            }

            @Override
            public void onSuccess(File file) {
                // The file is opened by looking it up again by user id and server path rather than
                // through the returned File.
                DownloadHelper.openFile(mContext, UserPreferences.getUserInfo().getUserId(), noticeFileModel.getFile_path());
            }

            @Override
            public void onProgress(int progress, long total, long current) {

            }
        });
    }

    /**
     * Unlike downloadAndOpenFile, a finished download only shows a completion dialog and does not
     * open the file.
     */
    private void downLoadFile(NoticeFileModel model) {
        DownloadHelper.startDownload(mContext, UserPreferences.getUserInfo().getUserId(), model.getFile_name(), model.getFile_path(), new HttpComponent.DownloadCallback() {
            @Override
            public void onFail(String strMsg) {
                mToast.showMessage(strMsg);
            }

            @Override
            public void onSuccess(File file) {
                mDialog.showMsgDialog(null, "下载完成");
            }

            @Override
            public void onProgress(int progress, long total, long current) {

            }
        });
    }

    private void showFilePopupWindow(final NoticeFileModel noticeFileModel) {
        View inflate = View.inflate(mContext, R.layout.popup_notice_file_menu, null);
        // A full-screen focusable popup; the transparent ColorDrawable(0) background lets the
        // screen beneath stay visible around the menu layout.
        final PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Anchored to the activity's root layout at the bottom, so the menu rises from the bottom
        // edge.
        popupWindow.showAtLocation((View) $(R.id.ll_root), Gravity.BOTTOM, 0, 0);
        View view_popup_top = inflate.findViewById(R.id.view_popup_top);
        LinearLayout ll_download = inflate.findViewById(R.id.ll_download);
        LinearLayout ll_upload = inflate.findViewById(R.id.ll_upload);
        TextView tv_cancel = inflate.findViewById(R.id.tv_cancel);
        view_popup_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                // Returning false leaves the touch unconsumed after dismissing, so a tap on the
                // area above the menu both closes it and passes the event on.
                return false;
            }
        });
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Checks the local download record for this user and path first, so a file already
                // on the device is not fetched again.
                if (DownloadHelper.isDownloaded(UserPreferences.getUserInfo().getUserId(), noticeFileModel.getFile_path())) {
                    mToast.showMessage("此文件已下载");
                } else {
                    downLoadFile(noticeFileModel);
                }
            }
        });
        ll_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The upload runs only when the user confirms the dialog; cancelling does nothing.
                mDialog.showConfirmDialog("确定要上传到云盘吗？", "文件将上传到我的云盘中", new Runnable() {
                    @Override
                    public void run() {
                        upLoadFile(noticeFileModel);
                    }
                });
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sends one entry describing the existing server file, so no bytes are uploaded from the
     * device; type is sent empty and width and height as the string "0".
     */
    private void upLoadFile(NoticeFileModel model) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filePath", model.getFile_path());
            jsonObject.put("fileSize", model.getFile_size());
            jsonObject.put("fileName", model.getFile_name());
            jsonObject.put("fileType", "");
            jsonObject.put("fileWidth", "0");
            jsonObject.put("fileHeight", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);
        mDialog.showLoadingDialog();
        ApiFile.uploadFile(mContext, jsonArray.toString(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object t) {
                mDialog.closeDialog();
                mToast.showMessage("上传成功");
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                mDialog.closeDialog();
                mToast.showMessage(strMsg);
            }
        });
    }

    /**
     * Adds the given space in pixels below every item of a RecyclerView; the other edges of each
     * item keep zero offset.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }
}
