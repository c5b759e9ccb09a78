/*
 * Shows the class's pickup requests in a pull-to-refresh list and lets the user attach a photo to
 * one request. The list comes from ApiPickup.listApplyFor for clazzId, which is taken from the
 * launching intent or else from the selected class. addPic remembers the chosen item and opens a
 * picture chooser. The photo comes back in onActivityResult and is compressed. It then passes
 * through uploadImageToOss, updateImageUrlToServer and updateDataList in that order, each step
 * starting the next from its success callback. One loading dialog spans the upload chain and is
 * closed on any failure or at the end.
 */
package com.hs.jiaobei.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiPickup;
import com.hs.jiaobei.model.PickupModel;
import com.hs.jiaobei.ui.adapter.PickupHomeAdapter;
import com.hyphenate.util.DensityUtil;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.api.ApiOther;
import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.CompressImageUtil;
import com.lorbera.framework.utils.FileUtils;
import com.lorbera.framework.utils.ImageSelectorUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.widget.PictureSelectorPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;

public class PickupHomeActivity extends BaseActivity {
    private RecyclerView mRecyclerview;

    private PullRefreshAndLoadMoreHelper<PickupHomeAdapter> mPLHelper;
    private PickupHomeAdapter mAdapter;

    /**
     * Request code for the photo picker; onActivityResult matches on it to read the
     * SELECTED_PHOTOS extra.
     */
    private final int REQUEST_CODE_GET_PICTRUE_FROM_PHOTO = 2000;

    /**
     * True only when the launching intent carried a non-empty clazzId, as set in getBundleExtras.
     */
    public boolean isFromMsg() {
        return fromMsg;
    }

    /**
     * 是否是从通知消息进入 若是通知消息进入该值将不为空
     */
    private String clazzId;
    private boolean fromMsg;

    /**
     * 临时 相机获取文件 url
     */
    private String camaraImagePath;
    /**
     * 临时 压缩后图片文件 绝对路径
     */
    private String absoluteImagePath;

    /**
     * The item that gets the photo, kept so a later change of the list does not move the photo
     * to another item. It is null after the screen was recreated.
     */
    private PickupModel addPicModel;

    @Override
    protected void getBundleExtras(Bundle args) {
        // clazzId is null when the intent lacks it; an empty string also leaves fromMsg false.
        clazzId = args.getString("clazzId");
        fromMsg = !TextUtils.isEmpty(clazzId);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_pickup_home;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.pickup_title, true);
        // Without a class id in the extras, the currently selected class is used instead; fromMsg
        // keeps the false value set earlier.
        if (TextUtils.isEmpty(this.clazzId)) {
            clazzId = UserPreferences.getSelectClassId();
        }
        // The right-hand title text opens the completed pickup records screen.
        this.mTitleBarView.setRightText(this.mContext.getResources().getString(R.string.pickup_record), R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, PickupRecordActivity.class));
            }
        });

        mRecyclerview = $(R.id.recyclerview);
        MultiStateView multiStateView = $(R.id.multiStateView);
        PtrFrameLayout ptrFrame = $(R.id.ptrFrame);
        // 15 dp is converted to pixels for the item spacing, e.g. about 30 px at a density of 2.
        mRecyclerview.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 15)));
        mAdapter = new PickupHomeAdapter(this);

        // The helper calls loadListData for the first load and for each pull refresh;
        // checkCanDoRefresh returning true allows a pull at any time.
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(this.mContext, mRecyclerview, mAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int page) {
                // The page number is not passed on, because listApplyFor takes no page and returns
                // the whole list.
                loadData();

            }

            @Override
            public boolean checkCanDoRefresh() {
                return true;
            }
        });
        mPLHelper.addPullToRefrensh(ptrFrame);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        // Starts the first load at page 1, shown through the multi-state view until it succeeds or
        // fails.
        mPLHelper.loadingStart(1);
    }

    private void loadData() {
        ApiPickup.listApplyFor(this.mContext, this.clazzId, new ApiBase.ResponseMoldel<List<PickupModel>>() {
            @Override
            public void onSuccess(List<PickupModel> pickupModels) {
                // The whole list arrives in one response, so it is always reported as page 1.
                mPLHelper.loadingSuccess(pickupModels, 1);
            }

            @Override
            public void onFailure(int i, String s) {
                mPLHelper.loadingFail(s);
            }
        });
    }

    private void uploadImageToOss(final String path) {
        // The dialog stays open through authorization, upload and the server update, and is closed
        // by whichever step fails or by the last one.
        mDialog.showLoadingDialog();
        ApiOther.getAliyunOSSAuthorization(mContext, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
            @Override
            public void onFailure(int i, String s) {
                mDialog.closeDialog();
                mToast.showMessage(s);
            }

            @Override
            public void onSuccess(AliyunOssAuthModel aliyunOssAuthModel) {

                // The upload needs the freshly fetched OSS authorization, so it starts only inside
                // this success callback.
                ApiOther.uploadFile(aliyunOssAuthModel, new File(path), new ApiBase.ResponseMoldel<String>() {
                    @Override
                    public void onFailure(int i, String s) {
                        mDialog.closeDialog();
                        mToast.showMessage(s);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // The string returned by the upload is the value sent to the server and
                        // later stored on the item.
                        updateImageUrlToServer(s);
                    }
                });

            }
        });
    }

    private void updateDataList(String url) {
        // Works on the item stored by addPic rather than on a position, so a list refreshed in the
        // meantime does not redirect the change.
        PickupModel model = addPicModel;
        model.setRelayPicEd(url);
        // State 2 is set locally only after the server accepted the URL.
        model.setApplyState(2);
        // indexOf looks the item up by equals; if a refresh replaced the list and it is not found,
        // index is -1 and no row is redrawn, though the stored model is still changed.
        int index = mAdapter.getList().indexOf(model);
        if (index >= 0) {
            mAdapter.dataSetChangeItemChanged(index);
        }
    }

    private void updateImageUrlToServer(final String url) {
        // The id is read from the item chosen in addPic.
        ApiPickup.updateAgentRelayListById(this.mContext, addPicModel.getId(), url, new ApiBase.ResponseMoldel<Object>() {

            @Override
            public void onSuccess(Object object) {
                mDialog.closeDialog();
                updateDataList(url);
            }

            @Override
            public void onFailure(int i, String s) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null,s);
            }
        });
    }


    /**
     * The item is stored before the chooser opens because the picture comes back later,
     * through onActivityResult.
     */
    public void addPic(int position) {
        // position indexes the adapter's current list, so it must be in range when the chooser is
        // opened.
        this.addPicModel = mAdapter.getList().get(position);
        PictureSelectorPopupWindow pw = new PictureSelectorPopupWindow(mContext, $(R.id.ll_root));
        pw.setOnCamaraClickListener(new PictureSelectorPopupWindow.OnCamaraClickListener() {
            @Override
            public void onClick() {
                // The camera needs both camera and storage access; the photo picker below asks for
                // storage only.
                String[] requestRecordPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(PickupHomeActivity.this, requestRecordPermissions, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // The returned path is kept so onActivityResult can find the camera
                        // picture, which comes back without a path in the intent.
                        camaraImagePath = ImageSelectorUtil.modifyFromCamara(PickupHomeActivity.this);
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });

            }
        });
        pw.setOnPhotoClickListener(new PictureSelectorPopupWindow.OnPhotoClickListener() {
            @Override
            public void onClick() {
                String[] requestRecordPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(PickupHomeActivity.this, requestRecordPermissions, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(PickupHomeActivity.this, PhotoPickerActivity.class);
                        // One photo at most, and no camera tile, since the camera has its own
                        // entry in the popup.
                        intent.putExtra("MAX_COUNT", 1);
                        intent.putExtra("SHOW_CAMERA", false);
                        startActivityForResult(intent, REQUEST_CODE_GET_PICTRUE_FROM_PHOTO);
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionsManager, which holds the PermissionsResultAction objects
        // created in addPic and decides which of them is called.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so a cancelled chooser or camera does nothing.
        if (resultCode != -1) {
            return;
        }
        // The target item is unknown once the screen was recreated.
        if (addPicModel == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GET_PICTRUE_FROM_PHOTO:
                // Only the first selected path is used, matching the MAX_COUNT of 1.
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (ArrayUtil.isEmpty(photos)) {
                    return;
                }
                mDialog.showLoadingDialog("图片处理中，请稍后");
                // Compression runs asynchronously; its dialog is closed before uploadImageToOss
                // opens its own.
                CompressImageUtil.compressImageAsync(this, photos.get(0), new CompressImageUtil.Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        mDialog.closeDialog();
                        File file = (File) object;
                        absoluteImagePath = file.getAbsolutePath();
                        uploadImageToOss(absoluteImagePath);
                    }

                    @Override
                    public void onFailure() {
                        mDialog.closeDialog();
                        mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
                    }
                });
                break;
            // 相机拍照返回
            case 1112:
                // The camera result is used only if modifyFromCamara earlier stored a path.
                if (!TextUtils.isEmpty(camaraImagePath)) {
                    mDialog.showLoadingDialog("图片处理中，请稍后");
                    CompressImageUtil.compressImageAsync(this, camaraImagePath, new CompressImageUtil.Callback() {
                        @Override
                        public void onSuccess(Object object) {
                            mDialog.closeDialog();
                            File file = (File) object;
                            absoluteImagePath = file.getAbsolutePath();
                            uploadImageToOss(absoluteImagePath);
                        }

                        @Override
                        public void onFailure() {
                            mDialog.closeDialog();
                            mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
                        }
                    });
                }

                break;
            default:
                break;
        }
    }


    /**
     * Adds a gap below every item and above the first item only, so each row is separated by one
     * space and the list starts with one.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;

            // Layout position 0 is the first row; later rows get no top offset, which avoids
            // doubled gaps.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Message 0 carries a file path in obj and is handled like a finished compression: the
            // dialog is closed and the path uploaded.
            switch (message.what) {
                case 0:
                    mDialog.closeDialog();
                    absoluteImagePath = (String) message.obj;
                    uploadImageToOss(absoluteImagePath);
                    break;

            }
            super.handleMessage(message);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the whole temporary cache directory when the screen is destroyed, so files
        // placed there do not outlive it.
        FileUtils.delete(new File(BaseAppConstants.getTempCachePath()));
    }
}
