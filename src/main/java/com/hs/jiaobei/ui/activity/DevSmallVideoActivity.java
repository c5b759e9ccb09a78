/*
 * Lets the user record a short video, shows its thumbnail and details, plays it on tap and uploads
 * it. recordVideo starts the recorder with request code 999. onActivityResult then stores the
 * returned video and image paths in fields, writes a summary line and loads the thumbnail. The tap
 * handler and upload both read those fields, so they act on the most recent recording. The tap
 * handler does nothing until a recording has come back.
 */
package com.hs.jiaobei.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.activity.SmallVideoPlayerActivity;
import com.lorbera.framework.utils.FileUploadUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.recordvideo.activity.VideoRecordActivity;

public class DevSmallVideoActivity extends BaseActivity {
    ImageView iv_video_pic;
    TextView tv_video_info;

    /**
     * Both stay null until the first successful recording; onActivityResult overwrites them after
     * each later one.
     */
    String videoPath, imagePath;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_dev_small_video;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

	@Override
	protected void initViewsAndEvents() {
        iv_video_pic = (ImageView) $(R.id.iv_video_pic);
		tv_video_info = (TextView) $(R.id.tv_video_info);
		iv_video_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check keeps a tap from opening the player before any video exists.
                if (videoPath != null) {
                    SmallVideoPlayerActivity.startActivity(mContext, videoPath, imagePath);
                }
            }
        });
	}

    public void recordVideo(View v) {
        // Request code 999 is the only code onActivityResult handles.
        VideoRecordActivity.startActivity(this, 999);
    }

    public void upload(View v) {
        // The loading dialog is closed on both failure and success, so it never stays open after
        // the call answers.
        mDialog.showLoadingDialog();
        FileUploadUtil.uploadFile(this, videoPath, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onFailure(int statusCode, String message) {
                TLog.i(TAG_LOG,"onFailure ... ");
                mDialog.closeDialog();
            }

            @Override
            public void onSuccess(final String data) {
                TLog.i(TAG_LOG,"onSuccess ... " + data);
                mDialog.closeDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 999) {
            imagePath = data.getStringExtra("imagePath");
            // This local shadows the field and is copied into it a few lines below.
            String videoPath = data.getStringExtra("videoPath");
            // Extras that are absent read as 0, so the summary shows 0 for a missing size, width
            // or height.
            long videoSize = data.getLongExtra("videoSize", 0);
            int width = data.getIntExtra("width", 0);
            int height = data.getIntExtra("height", 0);

            this.videoPath = videoPath;

            // Example: for a 1280 by 720 video the summary ends in ",width: 1280,height: 720".
            String videoModelStr = "imagePath: " + imagePath;
            videoModelStr += ",videoPath: " + videoPath;
            videoModelStr += ",videoSize: " + videoSize;
            videoModelStr += ",width: " + width;
            videoModelStr += ",height: " + height;
            tv_video_info.setText(videoModelStr);

            // The thumbnail comes from the returned imagePath, the same image later passed to the
            // player.
            ImageLoaderHelper.displayLocalImage(imagePath, iv_video_pic);
            TLog.i(TAG_LOG, "VideoModel: " + videoModelStr);
        }
    }

}
