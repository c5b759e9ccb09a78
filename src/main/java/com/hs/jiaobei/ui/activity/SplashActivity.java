/*
 * Runs the first screen of the app: it gates on privacy consent, initializes third-party libraries
 * once the user agrees, and then routes to the guide, login, role-selection or main screen. If
 * consent is already stored, views are bound and a delayed WAIT_TO_SECOND message on mHandler
 * triggers toNextActivity. Otherwise a non-cancelable dialog asks for agreement. Boot-page ad code
 * fetches a BootPageModel and downloads its image or video, setting bootPage, downloadSuccess and
 * videoPath. It then shows the ad with a SHOW_AD countdown on the same handler; a tap opens
 * WebActivity, and navigation resumes in onActivityResult.
 */
package com.hs.jiaobei.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.adhub.ads.AdHubs;
import com.hs.app.imlib.IMLibManager;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.CrashHandler;
import com.hs.jiaobei.MyApplication;
import com.hs.jiaobei.R;
import com.hs.jiaobei.config.AppConstants;
import com.hs.jiaobei.utils.HistoryVersionUtil;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.activity.WebActivity;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.StatusBarUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.share.ShareLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.BootPageModel;
import com.lorbera.user.ui.activity.LoginActivity;
import com.lorbera.user.ui.activity.PrivatePolicyActivity;
import com.lorbera.user.ui.activity.RegistProtocolActivity;
import com.lorbera.user.ui.activity.UserRoleSwichActivity;
import com.lorbera.user.utils.DownloadHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity {

    private String TAG = "SplashActivity_";
    private BootPageModel bootPage;
    private FrameLayout fl_container;
    private ImageView iv_splash_icon;
    private LinearLayout ll_jump;
    private TextView tv_second;
    private View view_click_event;
    /**
     * Request code for the ad WebActivity; onActivityResult matches on it to continue navigation
     * when the user comes back from the ad page.
     */
    private final int REQUEST_CODE_AD = 100;
    /**
     * This is a Handler message code, not a duration; the actual delay is given where the message
     * is sent (2000 ms in initViewsAndEvents).
     */
    private final int WAIT_TO_SECOND = 10;		//闪屏默认停留时间 2秒
    /**
     * Handler message code for one countdown tick; each tick reschedules itself 1000 ms later
     * until adsShowSecond reaches 1.
     */
    private final int SHOW_AD = 11;		// 显示广告倒计时，每秒一次
    private AlertDialog agreeDialog;
    /**
     * Set to true only by the image or video download callbacks; showImageOrShowVideoOrToNext
     * skips the ad and navigates onward while it is false.
     */
    private boolean downloadSuccess;
    private SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer;
    /**
     * Absolute path of the downloaded video file, read by surfaceCallback as the MediaPlayer data
     * source; stays null if the video download has not succeeded.
     */
    private String videoPath;
    /**
     * Remaining countdown seconds shown in tv_second; overwritten with bootPage.getTime() before
     * an ad is shown, and decremented by SHOW_AD ticks.
     */
    private int adsShowSecond = 3;
    private FrameLayout mSplashContainer;

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViewsAndEvents() {
        // Views are only bound on the consent path; if the dialog branch runs, these fields stay
        // null, and agreeing navigates away immediately without using them.
        if (AppPreferences.getIsAgree()) {
            UserPreferences.setHistoryPage(0);
            StatusBarUtil.setDarkMode(this);
            fl_container = $(R.id.fl_container);
            ll_jump = $(R.id.ll_jump);
            view_click_event = $(R.id.view_click_event);
            tv_second = $(R.id.tv_second);
            iv_splash_icon = $(R.id.iv_splash_icon);
            mSplashContainer = findViewById(R.id.splash_container);
            // After 2000 ms the handler calls toNextActivity, so an already-consented user sees
            // this screen for about two seconds.
            mHandler.sendEmptyMessageDelayed(WAIT_TO_SECOND, 2000);
        }else {
            showAgreeDialog();
        }
    }

    private void showAgreeDialog() {
        View contentView = View.inflate(mContext, R.layout.dialog_agree, null);
        agreeDialog = new AlertDialog.Builder(mContext)
                .setView(contentView)
                .create();
        // show() is called before the window tweaks below because the dialog window is configured
        // once it is shown; cancel and outside-touch are disabled, so only the two buttons dismiss
        // it.
        agreeDialog.show();
        agreeDialog.setCanceledOnTouchOutside(false);
        agreeDialog.setCancelable(false);
        agreeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        agreeDialog.getWindow().getDecorView().setPadding(0,0,0,0);
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        TextView tvYes = contentView.findViewById(R.id.tv_yes);

        String contentText = "欢迎您使用我们的产品和服务！我们深知个人信息对您的重要性，您的信任对我们非常重要，我们将根据法律法规要求并参照行业最佳实践为您的个人信息安全提供充分保障。为此，教贝平台服务提供者建议您认真阅读《隐私政策》《用户协议》以便您充分了解，在您使用教贝的产品和服务的过程中，我们会如何收集、使用、共享、存储和保护您的个人信息，以及您可以如何管理您的个人信息。";
        SpannableString spannableString = new SpannableString(contentText);
        // Span offsets are hard-coded character indexes into contentText: each policy marker is 6
        // characters, 96–102 and 102–108, so any edit to the text must update these numbers.
        spannableString.setSpan(new MyClickableSpan("《隐私政策》"), 96, 102, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new MyClickableSpan("《用户协议》"), 102, 108, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(spannableString, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is required for the ClickableSpan onClick handlers to receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is saved before initApp, so the next launch takes the direct path in
                // initViewsAndEvents; navigation happens immediately without the splash delay.
                agreeDialog.cancel();
                AppPreferences.setIsAgree(true);
                initApp();
                toNextActivity();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeDialog.cancel();
                // Declining posts an EventCenter with code -1 on the default EventBus; whatever
                // handles that code lives in subscribers elsewhere, and this activity itself is
                // not finished here.
                EventBus.getDefault().post(new EventCenter(-1));
            }
        });
    }

    private void initApp() {
        // Initializes crash handling, share and IM libraries, push and the ad SDK; in this class
        // it runs only after the user taps agree in the consent dialog.
        CrashHandler.getInstance().init(this);
        initShareLib();
        initImLib();
        JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);
        HistoryVersionUtil.execute(this);
        AdHubs.init(this, "YOUR_ADHUB_APP_ID"); //广告初始化
    }

    public void initImLib() {
        String imKey = AppConstants.IM_KEY;
        // The listener supplies the app key from AppConstants, and turns each of three IM account
        // events into a tokenOut call with its own user-facing message.
        IMLibManager.init(MyApplication.getInstance(), new IMLibManager.IMLibListener() {
            @Override
            public String getHuanXinAppKey() {
                return imKey;
            }

            @Override
            public void onUserRemoved(Context context) {
                FrameworkLibManager.getLibListener().tokenOut(context, "您的账号被删除");
            }

            @Override
            public void onConnectionConflict(Context context) {
                FrameworkLibManager.getLibListener().tokenOut(context, "您的账号在别处登录，请确认是您的操作，否则请注意账号安全");
            }

            @Override
            public void onImPasswordChange(Context context) {
                FrameworkLibManager.getLibListener().tokenOut(context, "您的密码已经被修改，请重新登录");
            }

            @Override
            public int getAppType() {
                return 1;
            }
        });
    }

    public void initShareLib() {
        ShareLibManager.init(MyApplication.getInstance(), new ShareLibManager.ShareLibListener() {

        });
    }

    //是否为今日首次启动APP
    public static boolean isTodayFirstStartApp(Context mContext) {
        //首次启动APP的时间
        try {
            // Compares today's yyyy-MM-dd string with the one stored in a private
            // SharedPreferences file; on a differing date it stores today and returns true, so
            // only the first call per calendar day gets true. A default date is used when nothing
            // is stored. Any exception also returns true.
            SharedPreferences sharePrefer = mContext.getSharedPreferences("NB_TODAY_FIRST_START_APP", Context.MODE_PRIVATE);
            String lastRemindTime = sharePrefer.getString("splashStartAppTime", "2020-01-08");

            //当前APP启动时间
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String currentRemindTime = dateFormat.format(new Date());

            if (!TextUtils.isEmpty(currentRemindTime) && !TextUtils.isEmpty(lastRemindTime)) {
                if (!lastRemindTime.equals(currentRemindTime)) {
                    // commit() writes synchronously, so a second call in the same process right
                    // after sees the updated date and returns false.
                    sharePrefer.edit().putString("splashStartAppTime", currentRemindTime).commit();
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG_LOG, "是否为今日首次启动APP,获取异常: " + e.toString());
            return true;
        }
    }


    /**
     * Single handler for both timers; all navigation triggered by time goes through here, and
     * onDestroy removes both message codes so no tick fires after the activity is gone.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WAIT_TO_SECOND:
                    toNextActivity();
                    break;
                case SHOW_AD:
                    // Trace with adsShowSecond 3: display starts at 3; tick at 1 s shows 2; tick
                    // at 2 s shows 1; tick at 3 s finds 1 and navigates, so the ad stays exactly
                    // bootPage time seconds.
                    if (adsShowSecond > 1) {
                        adsShowSecond--;
                        tv_second.setText(adsShowSecond + "");
                        mHandler.sendEmptyMessageDelayed(SHOW_AD, 1000);
                    } else {
                        toNextActivity();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initEvent() {
        ll_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing pending ticks before navigating keeps a queued SHOW_AD from calling
                // toNextActivity a second time.
                mHandler.removeMessages(SHOW_AD);
                toNextActivity();
            }
        });
    }

    private void setAdClickEvent() {
        view_click_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing unless a boot page with a non-empty jump URL exists.
                if (bootPage != null && !TextUtils.isEmpty(bootPage.getJumpUrl())) {
                    //跳转广告
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", bootPage.getJumpUrl());
                    startActivityForResult(intent, REQUEST_CODE_AD);
                    // Both timers are cancelled so the countdown cannot navigate away while
                    // WebActivity is open; navigation continues from onActivityResult with
                    // REQUEST_CODE_AD.
                    mHandler.removeMessages(WAIT_TO_SECOND);
                    mHandler.removeMessages(SHOW_AD);
                }
            }
        });
    }

    private void getBootPage() {
        // On success, state 1 means an image and state 2 a video; imageUrl serves as the source
        // URL in both cases. A failure leaves bootPage null, which showImageOrShowVideoOrToNext
        // treats as no ad.
        ApiUser.getBootPage(new ApiBase.ResponseMoldel<BootPageModel>() {
            @Override
            public void onSuccess(BootPageModel bootPageModel) {
                bootPage = bootPageModel;
                Integer state = bootPage.getState();
                String imageUrl = bootPage.getImageUrl();
                if (state != null && !TextUtils.isEmpty(imageUrl)) {
                    if (state == 1) {
                        downloadImage(imageUrl);
                    }
                    if (state == 2) {
                        downloadVideo(imageUrl);
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
            }
        });
    }

    private void downloadImage(String imageUrl) {
        // The loaded bitmap is not kept here; the callback only sets downloadSuccess, and the
        // image is later displayed again by URL through ImageLoaderHelper.
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                TLog.i(TAG, "onLoadingStartedd() : " + System.currentTimeMillis());
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                downloadSuccess = true;
                TLog.i(TAG, "onLoadingComplete() : " + System.currentTimeMillis());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private void downloadVideo(String imageUrl) {
        TLog.i(TAG, "downloadVideo() -- onLoadingStartedd() : " + System.currentTimeMillis());
        // On success stores the file path for the player; failures and progress are ignored,
        // leaving downloadSuccess false so the video ad is skipped.
        DownloadHelper.startDownloadVideo(imageUrl, new HttpComponent.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                downloadSuccess = true;
                videoPath = file.getAbsolutePath();
                TLog.i(TAG, "downloadVideo() -- onLoadingComplete() : " + System.currentTimeMillis());
                TLog.i(TAG, "downloadVideo() -- onLoadingComplete() : " + file.getAbsolutePath());
            }

            @Override
            public void onFail(String message) {

            }

            @Override
            public void onProgress(int present, long cur, long total) {

            }
        });
    }

    /**
     * 显示广告|视频
     */
    private void showImageOrShowVideoOrToNext() {
        // Every branch that cannot show an ad falls through to toNextActivity: no boot page,
        // missing state or URL, a time that is null or not positive, a failed download, a missing
        // video path or an unknown state.
        if (bootPage == null) {
            toNextActivity();
            return;
        }
        Integer state = bootPage.getState();
        String imageUrl = bootPage.getImageUrl();
        Integer time = bootPage.getTime();
        if (state == null || TextUtils.isEmpty(imageUrl) || time == null || time <= 0) {
            toNextActivity();
            return;
        }
        if (downloadSuccess) {
            // The server time becomes the countdown length; for example time 5 gives a 5-second ad
            // traced through the SHOW_AD handler.
            adsShowSecond = time;
            if (state == 1) {
                ll_jump.setVisibility(View.VISIBLE);
                tv_second.setText(String.valueOf(adsShowSecond));
                //显示图片
                ImageLoaderHelper.displayImage(imageUrl, iv_splash_icon, 0);
                mHandler.sendEmptyMessageDelayed(SHOW_AD, 1000);
                setAdClickEvent();
            } else if (state == 2) {
                if (TextUtils.isEmpty(videoPath)) {
                    toNextActivity();
                    return;
                }
                ll_jump.setVisibility(View.VISIBLE);
                tv_second.setText(String.valueOf(adsShowSecond));
                //显示视频
                mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
                // Playback cannot start until the surface exists, so the MediaPlayer is created in
                // surfaceCallback.surfaceCreated rather than here.
                mSurfaceView.getHolder().addCallback(surfaceCallback);
                mSurfaceView.setVisibility(View.VISIBLE);

                mHandler.sendEmptyMessageDelayed(SHOW_AD, 1000);
                setAdClickEvent();
            } else {
                toNextActivity();
            }
        } else {
            toNextActivity();
        }
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            TLog.i(TAG, "surfaceCreated() ...");
            try {
                // Creates the player for the downloaded video, muted, and starts it when
                // asynchronous preparation finishes; an IOException from setting the data source
                // skips straight to the next screen.
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDisplay(holder);
                mMediaPlayer.setDataSource(videoPath);
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setVolume(0, 0);
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                toNextActivity();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            TLog.d(TAG_LOG, "onSurfaceDestroy.");
        }
    };


    private void toNextActivity() {
        // Routing priority: guide first if it is still flagged; then login when no user info is
        // stored; then role selection (flagged as coming from login) when there is no current role
        // id; otherwise the main screen.
        if (AppPreferences.getGuideShow()) {
            GuideActivity.actionStart(mContext);
        } else {
            if (UserPreferences.getUserInfo() == null) {
                //未登录
                LoginActivity.actionStart(mContext);
            } else {
                if (TextUtils.isEmpty(UserPreferences.getCurrentUserRoleId())) {
                    Intent intent = new Intent(mContext, UserRoleSwichActivity.class);
                    intent.putExtra("form_login", true);
                    startActivity(intent);
                } else {
                    MainActivity.actionStart(mContext);
                }
            }
        }
        // Every path finishes this activity, so the splash is never left on the back stack.
        finish();
    }

    public static boolean checkPermissionAllGranted(Context context, String[] permissions) {
        // Runtime permissions exist from API 23 (M); below that all are treated as granted. An
        // empty array also returns true because the loop never runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // 6.0才用动态权限
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the ad WebActivity uses this request code; returning from it with any result code
        // continues the normal routing.
        if (requestCode == REQUEST_CODE_AD) {          //点击广告后再次返回页面
            toNextActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(WAIT_TO_SECOND);
        mHandler.removeMessages(SHOW_AD);
        // Stops only a playing player, then always releases it and nulls the field so the native
        // resources are freed exactly once.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Link span for the consent text: the privacy marker opens the privacy policy, and any other
     * text opens the registration agreement.
     */
    class MyClickableSpan extends ClickableSpan {

        private String text;

        public MyClickableSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            if (text.equals("《隐私政策》")) {
                Intent intent = new Intent(mContext, PrivatePolicyActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, RegistProtocolActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link text in a fixed blue with no underline, overriding the default link
            // style after super applies it.
            ds.setColor(Color.parseColor("#007AFF"));
            ds.setUnderlineText(false);

        }
    }

}
