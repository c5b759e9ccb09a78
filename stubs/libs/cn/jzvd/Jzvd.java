// Stand-in for the JiaoZi video player base view: a FrameLayout with poster, start and fullscreen buttons and the
// static members the app uses. There is no decoder here, so it plays by time alone: startVideo opens the media
// through stub.media.MediaProbe (the stand-in backend describes the media it serves) and goes preparing (1) ->
// playing (5, with a mediaInterface that seeks and changes speed) -> auto complete (7) once the media's length has
// passed; media that cannot be fetched goes to the error state (8) and shows "视频无法播放".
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

import stub.media.MediaProbe;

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
    public static final int STATE_AUTO_COMPLETE = 7;
    public static final int STATE_ERROR = 8;

    public static Jzvd CURRENT_JZVD;
    public static long lastAutoFullscreenTime = 0;

    public int state = STATE_IDLE;
    public int screen = SCREEN_NORMAL;
    public long seekToInAdvance = 0;
    public JZMediaInterface mediaInterface;
    protected String url;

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
        this.url = url;
        this.screen = screen;
        state = STATE_NORMAL;
        errorTextView.setVisibility(GONE);
    }

    public void setOnScreenChangedListener(OnScreenChangedListener listener) {
        mOnScreenChangedListener = listener;
    }

    public void setSeekToInAdvance(long seekToInAdvance) {
        // The stub stores this value but never seeks to it when playback starts, unlike Jzvd,
        // which seeks there on its first play after preparing.
        this.seekToInAdvance = seekToInAdvance;
    }

    public void startVideo() {
        if (CURRENT_JZVD != null && CURRENT_JZVD != this) {
            CURRENT_JZVD.reset();
        }
        CURRENT_JZVD = this;
        state = STATE_PREPARING;
        errorTextView.setVisibility(GONE);
        final String source = url;
        MediaProbe.open(source, new MediaProbe.Callback() {
            @Override
            public void onOpened(long durationMs) {
                if (state == STATE_PREPARING && source == url) {
                    mediaInterface = new Engine(durationMs);
                    onStatePlaying();
                }
            }

            @Override
            public void onError(String message) {
                if (state == STATE_PREPARING && source == url) {
                    onStateError();
                }
            }
        });
    }

    /** 按时间"播放"的媒体：位置随播放时间和倍速前进，到达时长后自动播放完成 */
    private class Engine extends JZMediaInterface implements Runnable {
        private static final long TICK = 500;
        private final long duration;
        private long position;
        private float speed = 1;

        Engine(long duration) {
            this.duration = duration;
        }

        @Override
        public void seekTo(long time) {
            position = time;
        }

        @Override
        public void setSpeed(float speed) {
            this.speed = speed;
        }

        @Override
        public void run() {
            if (mediaInterface != this || state != STATE_PLAYING) {
                return;
            }
            position += (long) (TICK * speed);
            if (duration != MediaProbe.LIVE && position >= duration) {
                position = duration;
                onStateAutoComplete();
            } else {
                postDelayed(this, TICK);
            }
        }
    }

    /** 播放出错 */
    protected void onStateError() {
        state = STATE_ERROR;
        errorTextView.setVisibility(VISIBLE);
    }

    /** 开始（或继续）播放 */
    protected void onStatePlaying() {
        state = STATE_PLAYING;
        if (mediaInterface instanceof Engine) {
            removeCallbacks((Engine) mediaInterface);
            postDelayed((Engine) mediaInterface, Engine.TICK);
        }
    }

    /** 播放完成 */
    protected void onStateAutoComplete() {
        state = STATE_AUTO_COMPLETE;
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

    /**
     * Here going fullscreen only relabels the button and requests the orientation; Jzvd also moves
     * the player view into the window's decor view so it fills the screen.
     */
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

    /**
     * The stub only changes the state here; the Engine stops ticking on its next run because the
     * state is no longer STATE_PLAYING. Jzvd also pauses its media interface.
     */
    public static void goOnPlayOnPause() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.state == STATE_PLAYING) {
            CURRENT_JZVD.state = STATE_PAUSE;
        }
    }
}
