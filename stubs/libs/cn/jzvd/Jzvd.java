// Stand-in for the JiaoZi video player base view: a FrameLayout with poster, start and fullscreen buttons and the
// static members the app uses. There is no decoder here: startVideo goes to the error state (onStateError) and
// shows "视频无法播放"; it never reaches the playing state (5), so mediaInterface stays null.
package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class Jzvd extends FrameLayout implements View.OnClickListener {

    /** 用户点击全屏/返回切换了屏幕 */
    public interface OnScreenChangedListener {
        void screenChangedByUser();
    }

    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_FULLSCREEN = 1;

    public static final int STATE_IDLE = -1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 5;
    public static final int STATE_PAUSE = 6;
    public static final int STATE_ERROR = 8;

    public static Jzvd CURRENT_JZVD;
    public static long lastAutoFullscreenTime = 0;

    public int state = STATE_IDLE;
    public int screen = SCREEN_NORMAL;
    public long seekToInAdvance = 0;
    public JZMediaInterface mediaInterface;

    public ImageView posterImageView;
    public ImageView startButton;
    protected TextView fullscreenButton;
    protected TextView errorTextView;

    private OnScreenChangedListener mOnScreenChangedListener;

    public Jzvd(Context context) {
        this(context, null);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        posterImageView = new ImageView(context);
        posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(posterImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorTextView = new TextView(context);
        errorTextView.setTextColor(Color.WHITE);
        errorTextView.setText("视频无法播放");
        errorTextView.setVisibility(GONE);
        addView(errorTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fullscreenButton = new TextView(context);
        fullscreenButton.setTextColor(Color.WHITE);
        fullscreenButton.setText("全屏");
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        fullscreenButton.setPadding(pad, pad, pad, pad);
        fullscreenButton.setOnClickListener(this);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void setUp(String url, String title, int screen) {
        this.screen = screen;
        state = STATE_NORMAL;
        errorTextView.setVisibility(GONE);
    }

    public void setOnScreenChangedListener(OnScreenChangedListener listener) {
        mOnScreenChangedListener = listener;
    }

    public void setSeekToInAdvance(long seekToInAdvance) {
        this.seekToInAdvance = seekToInAdvance;
    }

    public void startVideo() {
        if (CURRENT_JZVD != null && CURRENT_JZVD != this) {
            CURRENT_JZVD.reset();
        }
        CURRENT_JZVD = this;
        state = STATE_PREPARING;
        errorTextView.setVisibility(GONE);
        // 没有解码器：异步报告播放失败
        post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_PREPARING) {
                    onStateError();
                }
            }
        });
    }

    /** 播放出错 */
    protected void onStateError() {
        state = STATE_ERROR;
        errorTextView.setVisibility(VISIBLE);
    }

    /** 开始播放（没有解码器时不会到达） */
    protected void onStatePlaying() {
        state = STATE_PLAYING;
    }

    public void reset() {
        state = STATE_NORMAL;
        mediaInterface = null;
        errorTextView.setVisibility(GONE);
        if (CURRENT_JZVD == this) {
            CURRENT_JZVD = null;
        }
    }

    public void autoFullscreen(float x) {
        gotoScreenFullscreen(x > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    public void autoQuitFullscreen() {
        gotoScreenNormal();
    }

    protected void gotoScreenFullscreen(int orientation) {
        screen = SCREEN_FULLSCREEN;
        fullscreenButton.setText("退出全屏");
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    protected void gotoScreenNormal() {
        screen = SCREEN_NORMAL;
        fullscreenButton.setText("全屏");
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            startVideo();
        } else if (v == fullscreenButton) {
            if (screen == SCREEN_FULLSCREEN) {
                gotoScreenNormal();
            } else {
                gotoScreenFullscreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if (mOnScreenChangedListener != null) {
                mOnScreenChangedListener.screenChangedByUser();
            }
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** 全屏时返回键先退出全屏 */
    public static boolean backPress() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.screen == SCREEN_FULLSCREEN) {
            CURRENT_JZVD.gotoScreenNormal();
            if (CURRENT_JZVD.mOnScreenChangedListener != null) {
                CURRENT_JZVD.mOnScreenChangedListener.screenChangedByUser();
            }
            return true;
        }
        return false;
    }

    public static void releaseAllVideos() {
        if (CURRENT_JZVD != null) {
            CURRENT_JZVD.reset();
        }
    }

    public static void goOnPlayOnResume() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.state == STATE_PAUSE) {
            CURRENT_JZVD.onStatePlaying();
        }
    }

    public static void goOnPlayOnPause() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.state == STATE_PLAYING) {
            CURRENT_JZVD.state = STATE_PAUSE;
        }
    }
}
