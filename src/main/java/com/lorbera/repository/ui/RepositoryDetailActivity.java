/*
 * Shows one resource, first with the cover passed in by the caller and then with the loaded
 * record's title, counts, preview images and buttons. Favorite and download share the requesting
 * flag, so only one of those requests runs at a time, and both stay ignored until the record has
 * loaded. Each favorite toggle adds +1 or -1 to collectionChangeNum, and finish always returns
 * RESULT_OK with resourceId and that net change so the caller can update its list.
 */
package com.lorbera.repository.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.activity.SmallVideoPlayerActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.repository.R;
import com.lorbera.repository.adapter.RepositoryHomeAdapter;
import com.lorbera.repository.api.ApiRepository;
import com.lorbera.repository.model.RepositoryModel;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.utils.DownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 知识库--资源详情：预览图（视频可播放）、浏览/收藏数、收藏与下载。
 * 返回 RESULT_OK，带 resourceId 和收藏数的变化 collectionChangeNum。
 */
public class RepositoryDetailActivity extends BaseActivity {

    private String resourceId;
    /**
     * Starts from the caller's extra and is replaced by the loaded type when that is non-zero; 6
     * marks a video in showImages.
     */
    private int resourceType;
    private String imageUrl;

    private MultiStateView multiStateView;
    private LinearLayout ll_images;
    private ImageView iv_video_play;
    private TextView tv_title, tv_view_num, tv_collection_num, tv_collect, tv_download;

    /**
     * Null until a record loads, which keeps favorite and download disabled.
     */
    private RepositoryModel mModel;
    /**
     * Net favorite change during this visit; favoriting and then unfavoriting gives 0.
     */
    private int collectionChangeNum = 0;
    /**
     * True while a favorite or download request runs, blocking both buttons until its callback
     * clears it.
     */
    private boolean requesting = false;

    @Override
    protected void getBundleExtras(Bundle extras) {
        resourceId = extras.getString("resourceId");
        // 0 when the caller passes no type.
        resourceType = extras.getInt("resourceType", 0);
        imageUrl = extras.getString("imageUrl");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_repository_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("资源详情", true);
        multiStateView = $(R.id.multiStateView);
        ll_images = $(R.id.ll_images);
        iv_video_play = $(R.id.iv_video_play);
        tv_title = $(R.id.tv_title);
        tv_view_num = $(R.id.tv_view_num);
        tv_collection_num = $(R.id.tv_collection_num);
        tv_collect = $(R.id.tv_collect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCollection();
            }
        });
        tv_download = $(R.id.tv_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        // The retry button on the error view loads the record again.
        multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // 列表传来的封面先显示，详情回来后再换成完整的预览图
        List<String> cover = new ArrayList<>();
        if (!TextUtils.isEmpty(imageUrl)) {
            cover.add(imageUrl);
        }
        // With no cover URL the list is empty, so no image views are added.
        showImages(cover);
        loadData();
    }

    private void loadData() {
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        ApiRepository.getResourceById(mContext, resourceId, new ApiBase.ResponseMoldel<RepositoryModel>() {
            @Override
            public void onSuccess(RepositoryModel data) {
                // A null record shows the empty state and leaves mModel null.
                if (data == null) {
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                    return;
                }
                mModel = data;
                // A type of 0 in the record keeps the type from the extras.
                if (data.getType() != 0) {
                    resourceType = data.getType();
                }
                multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                tv_title.setText(data.getName());
                tv_view_num.setText("浏览 " + RepositoryHomeAdapter.getNumStr(data.getViewNum()));
                // Images are replaced only when the record has some; otherwise the cover stays.
                if (data.getImageURLs() != null && !data.getImageURLs().isEmpty()) {
                    showImages(data.getImageURLs());
                }
                // The button offers to open the file when it was already downloaded for this user.
                tv_download.setText(DownloadHelper.isDownloaded(getLoginUserId(), data.getFileUrl()) ? "打开" : "下载");
                updateCollectionView();
            }

            @Override
            public void onFailure(int code, String msg) {
                multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                // The message replaces the error text only when both the view and the message
                // exist.
                TextView errorMsg = (TextView) multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.errorMsg);
                if (errorMsg != null && !TextUtils.isEmpty(msg)) {
                    errorMsg.setText(msg);
                }
            }
        });
    }

    /**
     * 预览图依次排列；视频只显示封面，点击播放
     */
    private void showImages(List<String> urls) {
        // Clearing first lets the cover and the later detail images replace each other instead of
        // stacking up.
        ll_images.removeAllViews();
        iv_video_play.setVisibility(resourceType == 6 ? View.VISIBLE : View.GONE);
        // A video shows at most one image, so 3 URLs give count 1 and an empty list gives 0; other
        // types show every URL.
        int count = resourceType == 6 ? Math.min(1, urls.size()) : urls.size();
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(mContext);
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each image is at least 180 dp tall, with an 8 dp gap below it.
            iv.setMinimumHeight(DensityUtil.dip2px(mContext, 180));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = DensityUtil.dip2px(mContext, 8);
            ll_images.addView(iv, lp);
            ImageLoaderHelper.displayImage(urls.get(i), iv, R.color.repository_image_bg);
        }
        // The play click is attached only for videos and is set on the whole image container.
        if (resourceType == 6) {
            ll_images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback needs a loaded record with a file URL; the cover passed on is the
                    // first detail image, or else the list cover.
                    if (mModel != null && !TextUtils.isEmpty(mModel.getFileUrl())) {
                        List<String> images = mModel.getImageURLs();
                        SmallVideoPlayerActivity.startActivity(mContext, mModel.getFileUrl(),
                                images != null && !images.isEmpty() ? images.get(0) : imageUrl);
                    }
                }
            });
        }
    }

    private void updateCollectionView() {
        // Called only after mModel has been set.
        tv_collection_num.setText("收藏 " + RepositoryHomeAdapter.getNumStr(mModel.getCollectionNum()));
        tv_collect.setText(mModel.getIfCollection() == 1 ? "已收藏" : "收藏");
        tv_collect.setTextColor(getResources().getColor(mModel.getIfCollection() == 1 ? R.color.global_color : R.color.text_default_color));
    }

    /**
     * 收藏/取消收藏：type 1收藏 0取消
     */
    private void changeCollection() {
        if (mModel == null || requesting) {
            return;
        }
        requesting = true;
        // Asks for the opposite of the current state: 1 when not yet favorited, otherwise 0.
        final int type = mModel.getIfCollection() == 1 ? 0 : 1;
        ApiRepository.collectionResource(mContext, resourceId, type, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                requesting = false;
                int change = type == 1 ? 1 : -1;
                Integer num = mModel.getCollectionNum();
                // The count is updated locally and never drops below 0; a null count with an
                // unfavorite gives max(0, 0 - 1) = 0.
                mModel.setCollectionNum(Math.max(0, (num == null ? 0 : num) + change));
                mModel.setIfCollection(type);
                collectionChangeNum += change;
                updateCollectionView();
                mToast.showMessage(type == 1 ? "收藏成功" : "已取消收藏");
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure only the flag is cleared, so the model and labels keep their old
                // values.
                requesting = false;
                mToast.showMessage(msg);
            }
        });
    }

    /**
     * 下载文件（已下载的直接打开），新下载成功后记录下载
     */
    private void download() {
        if (mModel == null || requesting) {
            return;
        }
        final String fileUrl = mModel.getFileUrl();
        if (TextUtils.isEmpty(fileUrl)) {
            mToast.showMessage("该资源暂不支持下载");
            return;
        }
        // Checked before downloading, so only a file that was not downloaded before gets recorded
        // with the server below.
        final boolean downloaded = DownloadHelper.isDownloaded(getLoginUserId(), fileUrl);
        requesting = true;
        DownloadHelper.startDownload(mContext, getLoginUserId(), mModel.getName(), fileUrl, new HttpComponent.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                requesting = false;
                tv_download.setText("打开");
                if (!downloaded) {
                    // Both results of this record call are ignored and do not affect opening the
                    // file.
                    ApiRepository.addDownloadResource(mContext, resourceId, new ApiBase.ResponseMoldel<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                        }
                    });
                }
                DownloadHelper.openFileByPath(mContext, file.getAbsolutePath());
            }

            @Override
            public void onFail(String message) {
                requesting = false;
                tv_download.setText("下载");
                mToast.showMessage(message);
            }

            @Override
            public void onProgress(int progress, long current, long total) {
                // The label shows progress while downloading and goes back to the download label
                // on failure.
                tv_download.setText("下载中 " + progress + "%");
            }
        });
    }

    private String getLoginUserId() {
        // Empty string when no user is stored, so the download lookups always get a non-null id.
        return UserPreferences.getUserInfo() == null ? "" : UserPreferences.getUserInfo().getUserId();
    }

    @Override
    public void finish() {
        // Every close that goes through finish returns RESULT_OK, with collectionChangeNum at 0 if
        // nothing changed.
        Intent intent = new Intent();
        intent.putExtra("resourceId", resourceId);
        intent.putExtra("collectionChangeNum", collectionChangeNum);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
