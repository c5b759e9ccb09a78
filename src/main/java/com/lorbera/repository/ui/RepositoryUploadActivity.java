/*
 * Lets the user bind a scanned QR code through ApiUser.bingQRCodeAndToken, moving the screen from
 * its first step to its second. Tapping the scan button asks PermissionsManager for camera and
 * storage access. Once that is granted, CaptureActivity is started. onActivityResult reads the
 * decoded text and passes qualifying codes to bingQRCodeAndToken. That method swaps the two
 * containers on success or shows the server's message on failure. onRequestPermissionsResult
 * forwards the system's answer to PermissionsManager so it can resolve the pending
 * PermissionsResultAction.
 */
package com.lorbera.repository.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.zxing.client.android.CaptureActivity;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.repository.R;
import com.lorbera.user.api.ApiUser;

/**
 * 描述：上传资料
 *
 */

public class RepositoryUploadActivity extends BaseActivity {

    LinearLayout ll_container_1, ll_container_2;
    /**
     * Request code that onActivityResult checks, so only results from the scanner started here are
     * handled.
     */
    private final int REQUEST_CODE_QRCODE = 1;

    //相机权限
    String[] permissionsQrcode = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_repository_uploaded;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("上传资料", true);

        ll_container_1 = $(R.id.ll_container_1);
        ll_container_2 = $(R.id.ll_container_2);

        $(R.id.btn_to_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner starts only from onGranted, and onDenied is empty, so a refused
                // permission leaves the screen unchanged with no message.
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(RepositoryUploadActivity.this, permissionsQrcode, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        startActivityForResult(new Intent(mContext, CaptureActivity.class), REQUEST_CODE_QRCODE);
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });
            }
        });

        $(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bingQRCodeAndToken(String qrCode) {
        // Each callback closes this loading dialog before doing anything else, so it never stays
        // open after the request ends.
        mDialog.showLoadingDialog();
        ApiUser.bingQRCodeAndToken(mContext, qrCode, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object object) {
                mDialog.closeDialog();

                // On success the first container is hidden and the second shown; nothing switches
                // them back while this screen is open.
                ll_container_1.setVisibility(View.GONE);
                ll_container_2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan, another request code or a missing Intent is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_QRCODE && data != null) {
            // The scanner returns the decoded text under "rawResultText"; a missing or empty value
            // returns silently.
            String result = data.getStringExtra("rawResultText");

            if (TextUtils.isEmpty(result)) {
                return;
            }

            // Only codes starting with "lorbera" are sent for binding. Any other code shows a
            // message naming the upload address to scan instead.
            if (result.startsWith("lorbera")) {
                bingQRCodeAndToken(result);
            }else {
                mDialog.showMsgDialog(null, "请扫描“" + getResources().getString(R.string.repository_upload_address) + "”相关网页的二维码");
            }
        }
    }
}
