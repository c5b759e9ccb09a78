/*
 * Lists attachment files that arrive as the parcelable list "fileList". The multi-state view shows
 * the empty state when there are none, and a LessonCoursewareAdapter list otherwise. Tapping an
 * item downloads the file through DownloadHelper under the current user's id and opens it on
 * success. An item with an empty path only shows a toast. initViewsAndEvents reads fileList, so it
 * depends on getBundleExtras having run before it.
 */
package com.lorbera.micro.lesson.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonCoursewareModel;
import com.lorbera.micro.lesson.ui.adapter.LessonCoursewareAdapter;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.utils.DownloadHelper;

import java.io.File;
import java.util.List;

public class lessonCoursewareActivity extends BaseActivity {

    private MultiStateView multiStateView;
    private RecyclerView mRecyclerview;
    private List<LessonCoursewareModel> fileList;

    @Override
    protected void getBundleExtras(Bundle bundle) {
        // Left null if the extra is absent, and that case is treated like an empty list further
        // down.
        fileList = bundle.getParcelableArrayList("fileList");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.lesson_courseware_layout;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("附件", true);
        multiStateView = (MultiStateView) $(R.id.multiStateView);
        mRecyclerview = (RecyclerView) $(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets a 16dp gap below it, converted to pixels for the current screen
                // density.
                outRect.bottom = DensityUtil.dip2px(mContext, 16);
            }
        });

        if (fileList == null || fileList.size() == 0) {
            // empty state
            multiStateView.setViewState(2);
        } else {
            setFileAdapter(fileList);
            // content state
            multiStateView.setViewState(0);
        }
    }

    private void setFileAdapter(final List<LessonCoursewareModel> files) {
        LessonCoursewareAdapter adapter = new LessonCoursewareAdapter(mContext, files);
        adapter.setmOnItemClickListener(new LessonCoursewareAdapter.OnItemClickListener() {
            @Override
            public void onOpenFileClick(int position) {
                // Indexes the same list the adapter was built from, so the position maps directly
                // to the tapped model.
                LessonCoursewareModel model = files.get(position);
                if (TextUtils.isEmpty(model.getFile_path())) {
                    mToast.showMessage("找不到文件地址");
                } else {
                    downloadAndOpenFile(model);
                }
            }
        });
        mRecyclerview.setAdapter(adapter);
    }

    private void downloadAndOpenFile(final LessonCoursewareModel noticeFileModel) {
        // The download is keyed by the current user id, file name and path. Progress callbacks are
        // ignored, and failures only show the returned message.
        DownloadHelper.startDownload(mContext, UserPreferences.getUserInfo().getUserId(), noticeFileModel.getFile_name(), noticeFileModel.getFile_path(), new HttpComponent.DownloadCallback() {
            @Override
            public void onFail(String msg) {
                mToast.showMessage(msg);
            }

            @Override
            public void onProgress(int progress, long current, long max) {

            }

            @Override
            public void onSuccess(File file) {
                // Opens by user id and remote path rather than by the returned File.
                DownloadHelper.openFile(mContext, UserPreferences.getUserInfo().getUserId(), noticeFileModel.getFile_path());
            }
        });
    }

}
