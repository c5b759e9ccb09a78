/*
 * Shows a front camera preview and, after a short delay, hands one frame at a time to a worker
 * thread that scales the frame, turns it upright and runs the platform face detector on it. When a
 * face is found, the worker saves the bitmap, uploads it and sends the returned URL to either the
 * enrolment call or the matching call, depending on actionType. The surface callbacks own the
 * camera: surfaceCreated opens it, surfaceChanged configures and starts the preview, and
 * surfaceDestroyed releases it and sets a flag that every network callback checks before acting.
 * Two flags gate frame processing: faceDetectOn is set by a delayed handler message, and
 * isThreadWorking stays true while one frame is being processed or checked. On success the
 * activity returns RESULT_OK and finishes.
 */
package com.lorbera.user.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.api.ApiOther;
import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.net.NetUtils;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.FileUtils;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.FaceResult;
import com.lorbera.user.utils.FaceDetectImageUtil;
import com.lorbera.user.utils.FaceDetectUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * 人脸识别
 * <p>
 */
public final class FaceDetectActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String TAG = "FaceDetectActivity_";

    private final CameraErrorCallback mErrorCallback = new CameraErrorCallback();
    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private int mDisplayRotation;
    private int mDisplayOrientation;
    private int cameraId;
    private FaceResult[] faces;
    /*
     * 保存上次更新的faces数组，
     */
    private FaceResult[] faces_previous;
    /**
     * Sets the capacity of the FaceDetector and the size of the faces arrays, so the detector
     * reports at most one face.
     */
    private static final int MAX_FACE = 1;
    /**
     * Actual preview frame size chosen in setOptimalPreviewSize; the worker uses it both as the
     * YuvImage size and as the aspect ratio for scaling.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Width of the bitmap given to FaceDetector: 360 for wide previews, otherwise 320. The worker
     * uses only the width and derives the height from the preview ratio.
     */
    private int prevSettingWidth;
    private int prevSettingHeight;
    private FaceDetectThread detectThread = null;
    /**
     * onPreviewFrame starts a new worker only while this is false. It is cleared when no face is
     * found, on any failed request, and on every startPreview, so it stays true through a whole
     * upload and server check.
     */
    private boolean isThreadWorking = false;
    private String BUNDLE_CAMERA_ID = "camera";
    /**
     * Only MSG_FACE_DETECT_ON sets this to true, so frames are ignored for 3 s after onResume and
     * for 2 s after a failed check.
     */
    private boolean faceDetectOn;                // 是否开始人脸识别标志位
    private TextView tv_detect_hint;
    private ImageView iv_face;
    /**
     * Holds ACTION_TYPE_FACE_ENTERING or ACTION_TYPE_FACE_DETECT; it picks the hint texts and
     * decides whether the uploaded URL is enrolled or matched.
     */
    private int actionType;
    public static final int ACTION_TYPE_FACE_ENTERING = 0;
    public static final int ACTION_TYPE_FACE_DETECT = 1;
    public static final int MSG_FACE_DETECT_ON = 11;
    public static final int MSG_FACE_DETECTING = 12;
    /**
     * Built while the activity is constructed on the main thread, so messages and posts from the
     * worker thread run their UI work there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FACE_DETECT_ON:
                    faceDetectOn = true;
                    break;
                case MSG_FACE_DETECTING:
                    int msgId = actionType == ACTION_TYPE_FACE_ENTERING ? R.string.face_entering_uploading : R.string.face_detecting;
                    tv_detect_hint.setText(getResources().getString(msgId));
                    tv_detect_hint.setTextColor(getResources().getColor(R.color.face_detect_gray));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Each network callback returns without acting when this is true, so a late response does
     * nothing after the surface and camera are gone.
     */
    private boolean surfaceDestroyed;    // 预览Surface是否已被销毁

    /**
     * The caller receives RESULT_OK in onActivityResult only after a successful enrolment or
     * match.
     */
    public static void startActivityForResult(Activity activity, int actionType, int requestCode) {
        Intent intent = new Intent(activity, FaceDetectActivity.class);
        intent.putExtra("actionType", actionType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // getInt returns 0 when the key is absent, which is ACTION_TYPE_FACE_ENTERING.
        actionType = extras.getInt("actionType");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_face_detect;
    }

    @Override
    protected void initViewsAndEvents() {
        // Keeps the screen on while the user holds still for capture.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String title = actionType == ACTION_TYPE_FACE_ENTERING ? "人脸采集" : "人脸识别";
        initTitleBar(title, true);
        findViewById(R.id.view_temp);
        tv_detect_hint = (TextView) findViewById(R.id.tv_detect_hint);
        iv_face = (ImageView) findViewById(R.id.iv_face);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);

        faces = new FaceResult[MAX_FACE];
        faces_previous = new FaceResult[MAX_FACE];
        for (int i = 0; i < MAX_FACE; i++) {
            faces[i] = new FaceResult();
            faces_previous[i] = new FaceResult();
        }

        // Restores the camera index written in onSaveInstanceState, so a recreated activity
        // reopens the same camera.
        if (savedInstanceState != null) {
            cameraId = savedInstanceState.getInt(BUNDLE_CAMERA_ID, 0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setFormat(ImageFormat.NV21);
    }

    @Override
    protected void onResume() {
        super.onResume();
        faceDetectOn = false;
        // Detection starts 3 s after each resume, giving the user time to face the camera while
        // the red prompt is shown.
        mHandler.sendEmptyMessageDelayed(MSG_FACE_DETECT_ON, 3000);

        // 显示提示信息
        int msgId = actionType == ACTION_TYPE_FACE_ENTERING ? R.string.face_entering_before : R.string.face_detect_before;
        tv_detect_hint.setText(getResources().getString(msgId));
        tv_detect_hint.setTextColor(getResources().getColor(R.color.face_detect_red));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_CAMERA_ID, cameraId);
    }

    /**
     * SurfaceHolder.Callback
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Cleared at the start of each surface session so the network callbacks act again.
        surfaceDestroyed = false;
        TLog.i(TAG, "surfaceCreated()");
        // Without a network no camera is opened; mCamera stays null, so surfaceChanged returns
        // early and no frames arrive.
        if (!NetUtils.isNetworkAvailable(mContext)) {
            mToast.showMessage(R.string.network_not_available);
            return;
        }
        CameraInfo cameraInfo = new CameraInfo();
        // Picks a front camera only while cameraId is still 0. For example, with a back camera at
        // 0 and front cameras at 1 and 2, it picks 1. If no front camera exists, camera 0 is
        // opened.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT && cameraId == 0) {
                cameraId = i;
            }
        }
        mCamera = Camera.open(cameraId);
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
        } catch (Exception exception) {
            Log.e(TAG, "Could not preview the image.", exception);
        }
    }

    /**
     * SurfaceHolder.Callback
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged... width: " + width + ",height:" + height);
        // 未打开相机（如无网络）时不配置预览
        if (holder.getSurface() == null || mCamera == null) {
            return;
        }

        // Stops any running preview before the parameters change; a failure here is ignored so
        // configuration can still continue.
        try {
            mCamera.stopPreview();
        } catch (Exception ignored) {
        }

        // The preview starts last, after size, focus, orientation and error callback are set;
        // startPreview also installs the frame callback.
        configureCamera(width, height);
        setDisplayOrientation();
        setErrorCallback();
        startPreview();
    }

    /**
     * SurfaceHolder.Callback
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        TLog.i(TAG, "surfaceDestroyed()");
        surfaceDestroyed = true;
        // Nulling the field makes startPreview and the success and failure paths skip camera calls
        // after release.
        if (mCamera != null) {
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.setErrorCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private void setErrorCallback() {
        mCamera.setErrorCallback(mErrorCallback);
    }

    private void setDisplayOrientation() {
        mDisplayRotation = FaceDetectUtil.getDisplayRotation(this);
        // mDisplayRotation and mDisplayOrientation are also read by the worker thread to work out
        // how far to rotate each frame.
        mDisplayOrientation = FaceDetectUtil.getDisplayOrientation(mDisplayRotation, cameraId);
        mCamera.setDisplayOrientation(mDisplayOrientation);
    }

    private void configureCamera(int width, int height) {
        Camera.Parameters parameters = mCamera.getParameters();
        setOptimalPreviewSize(parameters, width, height);
        setAutoFocus(parameters);
        mCamera.setParameters(parameters);
    }

    private void setOptimalPreviewSize(Camera.Parameters cameraParameters, int width, int height) {
        // Surface height over width; a 1080x1920 portrait surface gives about 1.78.
        float targetRatio = (float) height / width;
        List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
        Camera.Size previewSize = FaceDetectUtil.getOptimalPreviewSize(this, previewSizes, targetRatio);
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;

        // Integer division: a 1920-wide preview gives 480 > 360, so 360x270; a 1280-wide preview
        // gives 320, so 320x240. The switch happens at widths of 1444 and above.
        if (previewWidth / 4 > 360) {
            prevSettingWidth = 360;
            prevSettingHeight = 270;
        } else {
            prevSettingWidth = 320;
            prevSettingHeight = 240;
        }

        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);

        Log.e(TAG, "previewWidth: " + previewWidth);
        Log.e(TAG, "previewHeight: " + previewHeight);

        TLog.i(TAG, "prevSettingWidth: " + prevSettingWidth);
        TLog.i(TAG, "prevSettingHeight: " + prevSettingHeight);
    }

    private void setAutoFocus(Camera.Parameters cameraParameters) {
        List<String> focusModes = cameraParameters.getSupportedFocusModes();
        // Continuous focus is set only when supported; otherwise the camera's default focus mode
        // stays.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    private void startPreview() {
        if (mCamera != null) {
            // Reset so the first frame after a (re)start can start a worker.
            isThreadWorking = false;
            mCamera.startPreview();
            mCamera.setPreviewCallback(this);
        }
    }

    /**
     * Android Camera.PreviewCallback
     * <p>
     * Called as preview frames are displayed. This callback is invoked
     * on the event thread open(int) was called from.
     *
     * @param _data the contents of the preview frame in the format defined
     *              by ImageFormat, which can be queried
     *              with <code>Parameters.getPreviewFormat()</code>.
     *              If <code>setPreviewFormat(int)</code> is never called,
     *              the default will be the YCbCr_420_SP
     *              (NV21) format.
     * @param _camera The Camera service object.
     */
    @Override
    public void onPreviewFrame(byte[] _data, Camera _camera) {
        // Frames are dropped until the delayed MSG_FACE_DETECT_ON arrives.
        if (!faceDetectOn) {
            return;
        }

        // The flag is set before the thread starts, so frames that arrive meanwhile are skipped.
        if (!isThreadWorking) {
            isThreadWorking = true;
            // Joins the previous worker if it is still alive before a new one is created.
            waitForFdetThreadComplete();
            detectThread = new FaceDetectThread(mHandler, this, _camera);
            detectThread.setData(_data);
            detectThread.start();

            // 显示提示信息
            int msgId = actionType == ACTION_TYPE_FACE_ENTERING ? R.string.face_entering_before : R.string.face_detect_before;
            // Resets the prompt to the red waiting text each time a frame is taken for detection.
            tv_detect_hint.setText(getResources().getString(msgId));
            tv_detect_hint.setTextColor(getResources().getColor(R.color.face_detect_red));
        }
    }

    /**
     * Processes one preview frame per instance: it converts the frame, detects a face and, on a
     * hit, starts the upload and server check chain. It reads the preview sizes, orientation and
     * camera id from the activity.
     */
    private class FaceDetectThread extends Thread {
        private byte[] data = null;
        private Handler handler;
        private Context ctx;
        private Camera mCamera;

        public FaceDetectThread(Handler handler, Context ctx, Camera camera) {
            this.ctx = ctx;
            this.handler = handler;
            this.mCamera = camera;
        }

        /**
         * Must be called before start, since run reads this buffer.
         */
        public void setData(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            // For a 1280x720 preview the ratio is 0.5625, so with dstWidth 320 the scaled bitmap
            // is 320x180.
            float bmp_wh_ratio = (float) previewHeight / (float) previewWidth;
            int dstWidth = prevSettingWidth;
            int dstHeight = (int) ((float) dstWidth * bmp_wh_ratio);
            // This bitmap supplies only the frame size; it is replaced by the decoded JPEG below.
            Bitmap bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
            YuvImage yuvimage = new YuvImage(
                    data,
                    mCamera.getParameters().getPreviewFormat(),
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    null);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The raw preview bytes go through JPEG at quality 100 because BitmapFactory cannot
            // decode them directly.
            if (!yuvimage.compressToJpeg(rect, 100, baos)) {
                Log.e("CreateBitmap", "compressToJpeg failed");
            }
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, bfo);
            // get a scaled image for the face detector
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
            // Facing is read again here so front camera frames get the extra half turn below.
            android.hardware.Camera.CameraInfo camInfo = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, camInfo);
            // get rotation and facing information to determine how camera image
            // was rotated
            int r = mDisplayOrientation;
            boolean mirror = camInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
            // For a front camera with display rotation 0 or 180, another 180 degrees is added and
            // wrapped. Orientation 90 becomes 270, and 270 becomes 450 minus 360, which is 90. A
            // sum of exactly 360 is kept and matches no case.
            if (mirror && mDisplayRotation % 180 == 0) {
                r = r + 180;
                if (r > 360) {
                    r = r - 360;
                }
            }
            // Any other value, such as 0 or 360, leaves the bitmap unrotated.
            switch (r) {
                case 90:
                    // rotate the bitmap to display upright for correct
                    // detection
                    scaledBitmap = FaceDetectImageUtil.rotate(scaledBitmap, 90);
                    break;
                case 180:
                    // rotate the bitmap to display upright for correct
                    // detection
                    scaledBitmap = FaceDetectImageUtil.rotate(scaledBitmap, 180);
                    break;
                case 270:
                    // rotate the bitmap to display upright for correct
                    // detection
                    scaledBitmap = FaceDetectImageUtil.rotate(scaledBitmap, 270);
                    break;
            }
            Log.i(TAG, "rotate:" + r);
            // FaceDetector works on RGB_565 bitmaps, which is why the decode step requests that
            // config.
            FaceDetector fdet = new FaceDetector(
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    MAX_FACE);
            // Only the count is used; the Face array is thrown away.
            int numberOfFaceDetected = fdet.findFaces(scaledBitmap, new FaceDetector.Face[MAX_FACE]);
            // With no face found, the next frame that arrives may start a new worker.
            if (numberOfFaceDetected == 0) {
                isThreadWorking = false;
            } else {
                TLog.i(TAG, "找到脸部数量:" + numberOfFaceDetected);
                // With a face found, isThreadWorking stays true, so no more frames are processed
                // until a failure path clears it or the activity finishes.
                handler.sendEmptyMessage(MSG_FACE_DETECTING);

                // 人脸识别
                faceDetect(scaledBitmap);

                // A final copy lets the posted Runnable show the upright, scaled frame on the main
                // thread.
                final Bitmap finalBitmap = scaledBitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        iv_face.setImageBitmap(finalBitmap);
                    }
                });
            }
        }

        /**
         * Saves the bitmap to the temp cache, requests storage authorization, uploads the file,
         * then sends the URL to enrolment or matching. Each callback first checks
         * surfaceDestroyed.
         */
        private void faceDetect(Bitmap bitmap) {
            // 图片名
            String fileName = "face_detect_" + String.valueOf(System.currentTimeMillis()).hashCode();
            // The saved file is removed in onDestroy, when the whole temp cache directory is
            // deleted.
            final String filePath = FileUtils.saveBitmap(BaseAppConstants.getTempCachePath(), fileName, bitmap);

            // 获取OSS 授权
            ApiOther.getAliyunOSSAuthorization(mContext, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
                @Override
                public void onSuccess(AliyunOssAuthModel aliyunOssAuthModel) {
                    TLog.i(TAG, "getAliyunOSSAuthorization -- onSuccess()");
                    // A response that arrives after the surface is gone is dropped, and no upload
                    // is started.
                    if (surfaceDestroyed) {
                        return;
                    }

                    // 上传图片到OSS
                    File file = new File(filePath);
                    ApiOther.uploadFile(aliyunOssAuthModel, file, new ApiBase.ResponseMoldel<String>() {
                        @Override
                        public void onSuccess(final String imgUrl) {
                            TLog.i(TAG, "uploadFile -- onSuccess()");
                            if (surfaceDestroyed) {
                                return;
                            }

                            // The same uploaded URL goes to enrolment or to matching, depending on
                            // the mode chosen at launch.
                            if (actionType == ACTION_TYPE_FACE_ENTERING) {
                                // 人脸采集
                                ApiUser.faceEntering(mContext, imgUrl, new ApiBase.ResponseMoldel<Object>() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        TLog.i(TAG, "faceEntering -- onSuccess()");
                                        if (surfaceDestroyed) {
                                            return;
                                        }

                                        // On success the preview stops, the hint turns blue,
                                        // RESULT_OK is set and the activity finishes.
                                        mDialog.showMsgDialog(null, "录入成功");
                                        if (mCamera != null) {
                                            mCamera.stopPreview();
                                        }
                                        tv_detect_hint.setText(getResources().getString(R.string.face_entering_success));
                                        tv_detect_hint.setTextColor(getResources().getColor(R.color.face_detect_blue));

                                        setResult(RESULT_OK);
                                        FaceDetectActivity.this.finish();
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String msg) {
                                        TLog.i(TAG, "faceEntering -- onFailure()");
                                        if (surfaceDestroyed) {
                                            return;
                                        }

                                        // A server rejection is not final: faceDetectFailure shows
                                        // the message and retries after 2 s.
                                        faceDetectFailure(msg);
                                    }
                                });
                            } else {
                                // 人脸识别
                                ApiUser.faceDetect(mContext, imgUrl, new ApiBase.ResponseMoldel<Object>() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        if (surfaceDestroyed) {
                                            return;
                                        }

                                        // Same ending as enrolment, with the matching success
                                        // texts.
                                        mDialog.showMsgDialog(null, "比对成功");
                                        if (mCamera != null) {
                                            mCamera.stopPreview();
                                        }
                                        tv_detect_hint.setText(getResources().getString(R.string.face_detect_success));
                                        tv_detect_hint.setTextColor(getResources().getColor(R.color.face_detect_blue));

                                        setResult(RESULT_OK);
                                        FaceDetectActivity.this.finish();
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String msg) {
                                        if (surfaceDestroyed) {
                                            return;
                                        }

                                        // A failed match retries in the same way as a failed
                                        // enrolment.
                                        faceDetectFailure(msg);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            TLog.i(TAG, "uploadFile -- onFailure()");
                            if (surfaceDestroyed) {
                                return;
                            }

                            // An upload failure ends the session: the preview stops and the
                            // activity finishes when the dialog's action runs, instead of
                            // retrying.
                            mDialog.showMsgDialog(null, msg, new Runnable() {
                                @Override
                                public void run() {
                                    FaceDetectActivity.this.finish();
                                }
                            });
                            if (mCamera != null) {
                                mCamera.stopPreview();
                            }
                            isThreadWorking = false;
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    TLog.i(TAG, "getAliyunOSSAuthorization -- onFailure()");
                    if (surfaceDestroyed) {
                        return;
                    }

                    // An authorization failure ends the session in the same way as an upload
                    // failure.
                    mDialog.showMsgDialog(null, msg, new Runnable() {
                        @Override
                        public void run() {
                            FaceDetectActivity.this.finish();
                        }
                    });
                    if (mCamera != null) {
                        mCamera.stopPreview();
                    }
                    isThreadWorking = false;
                }
            });
        }

        /**
         * Turns detection off, re-enables it 2000 ms later through the handler and clears
         * isThreadWorking. The next frame after the delay then starts a fresh attempt while the
         * server message is shown in red.
         */
        private void faceDetectFailure(String msg) {
            faceDetectOn = false;
            handler.sendEmptyMessageDelayed(MSG_FACE_DETECT_ON, 2000);  // 开启人脸识别
            isThreadWorking = false;
            tv_detect_hint.setText(msg);
            tv_detect_hint.setTextColor(getResources().getColor(R.color.face_detect_red));
        }
    }

    /**
     * Joins only a live thread; a thread that has already ended is left in the field and is
     * overwritten by the caller.
     */
    private void waitForFdetThreadComplete() {
        if (detectThread == null) {
            return;
        }
        if (detectThread.isAlive()) {
            try {
                detectThread.join();
                detectThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TLog.i(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        TLog.i(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TLog.i(TAG, "onDestroy()");
        // Removes pending messages so a delayed MSG_FACE_DETECT_ON or MSG_FACE_DETECTING is not
        // handled after destroy.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_FACE_DETECT_ON);
            mHandler.removeMessages(MSG_FACE_DETECTING);
        }
        // Deletes the whole temp cache directory, including every face image saved during this
        // session.
        FileUtils.delete(new File(BaseAppConstants.getTempCachePath()));  // 清空删除图片缓存
    }

    /**
     * Only logs the error code; the camera and the detection flags are left untouched.
     */
    class CameraErrorCallback implements Camera.ErrorCallback {
        @Override
        public void onError(int error, Camera camera) {
            TLog.i("CameraErrorCallback", "Encountered an unexpected camera error: " + error);
        }
    }
}
