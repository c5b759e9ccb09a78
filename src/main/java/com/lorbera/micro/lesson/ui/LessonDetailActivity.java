/*
 * Shows one micro-lesson's detail screen: a video player above a three-tab pager of fragments,
 * plus a collapsible representative card that becomes a draggable floating avatar. On start it
 * sizes the player from the display width, builds fragments and tabs, wires listeners, then
 * fetches the lesson info. A successful fetch binds the intro, asks the directory fragment to
 * load, and then requests the representative. The public playVideo and seekTo turn a stored video
 * object name into a playable URL before setting up the player, while a worker thread grabs a
 * poster frame. Device orientation drives automatic full screen during playback, and a new intent
 * with a different micro_id resets state and reloads.
 */
package com.lorbera.micro.lesson.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ExpandCollapseHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.lesson.MicroPreferences;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.LessonDirChapterModel;
import com.lorbera.micro.lesson.model.LessonDirVideoModel;
import com.lorbera.micro.lesson.model.LessonIntroModel;
import com.lorbera.micro.lesson.model.MicroStudentVO;
import com.lorbera.micro.lesson.ui.fragment.LessonDetailDirFragment;
import com.lorbera.micro.lesson.ui.fragment.LessonDetailIntroFragment;
import com.lorbera.micro.lesson.ui.fragment.LessonDetailQuestionFragment;
import com.lorbera.micro.lesson.ui.widget.TryToSeeVideo;
import com.lorbera.micro.lesson.util.ScreenRotateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LessonDetailActivity extends BaseActivity {

    public static String TAG_FRAGMENT = "LessonDetailActivity-fragment";
    public String TAG = "LessonDetailActivity_";

    /**
     * Chapter whose video playVideo last requested; updateCurrentLessonDir lets other code replace
     * it, and seekTo reloads from it when the player cannot seek in place.
     */
    public LessonDirChapterModel getCurrentLessonDir() {
        return currentChapter;
    }

    public void updateCurrentLessonDir(LessonDirChapterModel model) {
        this.currentChapter = model;
    }

    public String getMicroId() {
        return microId;
    }

    public long getPlayedSecond() {
        return playedSecond;
    }

    public LessonIntroModel getLessonIntro() {
        return lessonIntro;
    }

    /**
     * Positions in fragmentList. They must match the add order in initFragment, because the
     * adapter and the casts in onNewIntent, getMicroInfo and bindViews index the list directly.
     */
    private final int FRAGMENT_INDEX_INTRO = 0;
    private final int FRAGMENT_INDEX_DIR = 1;
    private final int FRAGMENT_INDEX_QUESTION = 2;

    private String microId;
    private long playedSecond;
    private LessonDirChapterModel currentChapter;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // default_tab falls back to 1 when the extra is missing, replacing the field's initial 0.
        microId = extras.getString("micro_id");
        defaultShowTabIndex = extras.getInt("default_tab", 1);
    }

    /**
     * Placeholders until initViewsAndEvents computes them from the display width; only the
     * portrait value is applied to the player container.
     */
    int playerHeightPortrait = 100;
    int playerHeightLandscape = 100;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lesson_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        // Portrait height keeps a 1280:720 ratio: on a 1080 px wide display, 1080 * 720 / 1280
        // gives 607 after integer division.
        int fullWidth = DensityUtil.getDisplayWidth(mContext);
        playerHeightPortrait = fullWidth * 720 / 1280;
        playerHeightLandscape = fullWidth;

        // Order matters: fragments and titles must exist before initView builds tabs and the
        // adapter, and views must exist before initEvent attaches listeners and getMicroInfo binds
        // results.
        initFragment();
        initView();
        initEvent();
        getMicroInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returns early when no id is given or the id names the lesson already shown, so
        // re-delivering the same intent keeps playback and loaded data.
        if (intent == null) {
            return;
        }
        String id = intent.getStringExtra("micro_id");
        if (TextUtils.isEmpty(id) || id.equals(microId)) {
            return;
        }

        microId = id;
        resetDataAndViews();

        // The directory fragment refreshes only if attached; getMicroInfo then reloads the intro
        // for the new id.
        LessonDetailDirFragment lessonDetailDirFragment = (LessonDetailDirFragment) fragmentList.get(FRAGMENT_INDEX_DIR);
        if (lessonDetailDirFragment.isAdded()) {
            lessonDetailDirFragment.refreshData();
        }
        getMicroInfo();
    }

    /**
     * Clears per-lesson state, hides both representative views and resets the player, so nothing
     * from the previous lesson shows while the new one loads.
     */
    private void resetDataAndViews() {
        lessonIntro = null;
        currentChapter = null;
        playedSecond = 0;

        rl_representative_info.setVisibility(View.GONE);
        ll_representative_hover_avatar.setVisibility(View.GONE);
        jzvdStd.reset();
    }

    private void initFragment() {
        // Cleared first so a second call does not stack duplicate fragments; the title order
        // matches the fragment order below.
        fragmentList.clear();
        titleArray = new String[]{"简介", "目录", "答疑"};

        LessonDetailIntroFragment introFragment = new LessonDetailIntroFragment();
        fragmentList.add(introFragment);

        LessonDetailDirFragment dirFragment = new LessonDetailDirFragment();
        fragmentList.add(dirFragment);

        LessonDetailQuestionFragment questionFragment = new LessonDetailQuestionFragment();
        fragmentList.add(questionFragment);
    }

    private LessonIntroModel lessonIntro;
    private TryToSeeVideo jzvdStd;
    private ViewPager mViewPager;
    private MyViewPagerAdapter mAdapter;
    public List<Fragment> fragmentList = new ArrayList<>();
    private TabLayout mTabLayout;
    private String[] titleArray;

    private void initView() {
        initTitleBar("课程详情", true);

        view_lesson_temp = $(R.id.view_lesson_temp);
        RelativeLayout rl_surfaceview_container = findViewById(R.id.rl_surfaceview_container);
        ViewGroup.LayoutParams layoutParams = rl_surfaceview_container.getLayoutParams();
        layoutParams.height = playerHeightPortrait;
        rl_surfaceview_container.setLayoutParams(layoutParams);
        jzvdStd = findViewById(R.id.videoplayer);
        jzvdStd.setSpeedControlEnable(this, true);
        // Playback here starts only through getVideoUrlAndSetUpVideo, and the player's own start
        // button is hidden.
        jzvdStd.startButton.setVisibility(View.GONE);

        mTabLayout = $(R.id.tablayout);
        setTabs(mTabLayout, getLayoutInflater(), titleArray);

        //viewpager
        mViewPager = $(R.id.viewpager);
        mViewPager.setPageTransformer(false, null);
        // With three pages, every page lies within an offscreen limit of 3 of the current one, so
        // all three fragments are kept once created.
        mViewPager.setOffscreenPageLimit(3);

        mAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);


        // 代表信息
        rl_representative_info = $(R.id.rl_representative_info);
        iv_representative_info_avatar = $(R.id.iv_representative_info_avatar);
        tv_representative_info_name = $(R.id.tv_representative_info_name);
        iv_representative_info_close = $(R.id.iv_representative_info_close);
        iv_representative_info_remind = $(R.id.iv_representative_info_remind);

        ll_representative_hover_avatar = $(R.id.ll_representative_hover_avatar);
        iv_representative_hover_avatar = $(R.id.iv_representative_hover_avatar);
    }

    private View view_lesson_temp;

    RelativeLayout rl_representative_info;
    ImageView iv_representative_info_avatar;
    TextView tv_representative_info_name;
    ImageView iv_representative_info_close;
    ImageView iv_representative_info_remind;

    LinearLayout ll_representative_hover_avatar;
    ImageView iv_representative_hover_avatar;


    private void initEvent() {
        $(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {finish();}});

        jzvdStd.setOnScreenChangedListener(new Jzvd.OnScreenChangedListener() {
            @Override
            public void screenChangedByUser() {
                // A screen change made by the user turns sensor rotation off. Removing any pending
                // sensorRunnable before reposting means each new change restarts the 3000 ms wait
                // before the sensor is turned back on.
                ScreenRotateUtils.getInstance(mContext).setOpenSensor(false);
                mHandler.removeCallbacks(sensorRunnable);
                mHandler.postDelayed(sensorRunnable, 3000);
            }
        });

        ScreenRotateUtils.getInstance(getApplicationContext())
                .setOrientationChangeListener(new ScreenRotateUtils.OrientationChangeListener() {
                    @Override
                    public void orientationChange(int orientation) {
                        TLog.i(TAG, "orientationChange(): " + orientation + " --- mJzvdStd.screen: " + jzvdStd.screen);

                        // Rotate the player automatically while it is playing and not in tiny mode
                        if (Jzvd.CURRENT_JZVD != null && jzvdStd.state == 5 && jzvdStd.screen != 2) {
                            // Readings from 45 to 315 inclusive enter full screen, but only from
                            // screen value 0. Readings from 0 to 44 or above 315 leave it, but
                            // only from screen value 1. Values below 0 match neither branch and
                            // are ignored.
                            if ((orientation >= 45 && orientation <= 315)) {
                                if (jzvdStd.screen == 0) {
                                    changeScreenFullLandscape(ScreenRotateUtils.orientationDirection);
                                }
                            } else if ((orientation >= 0 && orientation < 45) || orientation > 315) {
                                if (jzvdStd.screen == 1) {
                                    changeScrenNormal();
                                }
                            }
                        }
                    }
                });

        //viewpager
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // The page listener above selects the tab after a swipe. This listener handles the other
        // direction and also restyles the tabs.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager and applies the same bold text and tab_1 background that setTabs
                // gives tab 0 at start; onTabUnselected reverts to normal text and tab_0.
                mViewPager.setCurrentItem(tab.getPosition());
                View customView = tab.getCustomView();
                TextView tv_tab = customView.findViewById(R.id.tv_tab);
                setTabLayoutTextStyle(tv_tab, true);
                customView.findViewById(R.id.view_icon).setBackground(getResources().getDrawable(R.drawable.bg_record_tab_1));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView tv_tab = customView.findViewById(R.id.tv_tab);
                setTabLayoutTextStyle(tv_tab, false);
                customView.findViewById(R.id.view_icon).setBackground(getResources().getDrawable(R.drawable.bg_record_tab_0));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        iv_representative_info_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating avatar is placed and expanded only in the callback, after the card
                // has finished collapsing.
                ExpandCollapseHelper.animateCollapsing(rl_representative_info, new Runnable() {
                    @Override
                    public void run() {
                        int marginTop = MicroPreferences.getRepresentativeAvatarMarginTop();
                        // -1 means no drag has saved a position yet. The default centres the
                        // avatar at three quarters of the screen height: a 1920 px screen with 52
                        // dp at 156 px gives 960 + 480 - 78 = 1362.
                        if (marginTop == -1) {
                            int imgHelfHeight = DensityUtil.dip2px(mContext, 52);
                            int screenHeight = DensityUtil.getDisplayHeight(mContext);
                            marginTop = screenHeight / 2 + screenHeight / 4 - imgHelfHeight / 2;
                        }
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_representative_hover_avatar.getLayoutParams();
                        layoutParams.setMargins(0, marginTop, 0, 0);
                        ll_representative_hover_avatar.setLayoutParams(layoutParams);

                        ExpandCollapseHelper.animateExpandingWidth(ll_representative_hover_avatar, null);
                    }
                });
            }
        });

        ll_representative_hover_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses the close animation: the avatar shrinks in width first, then the card
                // expands.
                ExpandCollapseHelper.animateCollapsingWidth(ll_representative_hover_avatar, new Runnable() {
                    @Override
                    public void run() {
                        ExpandCollapseHelper.animateExpanding(rl_representative_info, null);
                    }
                });
            }
        });

        ll_representative_hover_avatar.setOnTouchListener(new View.OnTouchListener() {
            // Drag state lives in the listener instance, so it carries across the events of one
            // gesture.
            float downPositionY = 0;
            boolean isMove = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false for the down event and for a release without dragging lets the
                // view's own handling turn a tap into a click. A release after a drag is consumed,
                // so dragging does not also open the card.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downPositionY = event.getY();
                    isMove = false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float nowPositionY = event.getY();
                    float len = nowPositionY - downPositionY;
                    // The new top margin is the current margin plus the pointer's travel since the
                    // down event; getY is relative to the avatar, which moves with each accepted
                    // step.
                    float destMarginTop = ((ViewGroup.MarginLayoutParams) ll_representative_hover_avatar.getLayoutParams()).topMargin + len;
                    int screenHeight = DensityUtil.getDisplayHeight(mContext);
                    int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                    int navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
                    int bottomMargin = screenHeight - navigationBarHeight;
                    // Moves that would put the avatar above the top edge are consumed without
                    // moving it. So are moves that would put its bottom below screen height minus
                    // the navigation bar height: a 1920 px screen, 126 px bar and 150 px view
                    // allow margins from 0 to 1644.
                    if (destMarginTop < 0) {
                        return true;
                    }
                    if ((ll_representative_hover_avatar.getHeight() + destMarginTop) > bottomMargin) {
                        return true;
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_representative_hover_avatar.getLayoutParams();
                    layoutParams.setMargins(0, (int) destMarginTop,0,0);
                    ll_representative_hover_avatar.setLayoutParams(layoutParams);

                    isMove = true;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP && isMove) {
                    downPositionY = 0;
                    // Saving the margin only after a real drag lets the next collapse place the
                    // avatar where the user left it.
                    int marginTop = (int)(float)((ViewGroup.MarginLayoutParams) ll_representative_hover_avatar.getLayoutParams()).topMargin;
                    MicroPreferences.setRepresentativeAvatarMarginTop(marginTop);
                    return true;
                }
                return false;
            }
        });
    }


    private void getMicroInfo() {
        // The loading dialog closes on both outcomes; a failure shows the returned message and
        // binds nothing.
        mDialog.showLoadingDialog();
        ApiLesson.getMicroInfo(mContext, microId, new ApiBase.ResponseMoldel<LessonIntroModel>() {
            @Override
            public void onSuccess(LessonIntroModel lessonIntroModel) {
                mDialog.closeDialog();
                lessonIntro = lessonIntroModel;
                bindViews();

                // The directory fragment is asked to load only if already attached. The
                // representative request starts only after the intro succeeds.
                LessonDetailDirFragment lessonDetailDirFragment = (LessonDetailDirFragment) fragmentList.get(FRAGMENT_INDEX_DIR);
                if (lessonDetailDirFragment.isAdded()) {
                    lessonDetailDirFragment.tryLoadData();
                }
                getSubjectRepresentative();
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private void getSubjectRepresentative() {
        ApiLesson.getSubjectRepresentative(mContext, microId, new ApiBase.ResponseMoldel<MicroStudentVO>() {
            @Override
            public void onSuccess(MicroStudentVO microStudentVO) {
                // A missing response, a missing student id or an id of "0" is treated as no
                // representative: the card stays hidden and no images load.
                if (microStudentVO == null || microStudentVO.getStudentId() == null || microStudentVO.getStudentId().equals("0")) {
                    return;
                }
                ExpandCollapseHelper.animateExpanding(rl_representative_info, null);

                tv_representative_info_name.setText(microStudentVO.getName());
                RequestOptions requestOptions = RequestOptions.circleCropTransform();
                // The same image is loaded twice, circle-cropped, so the card avatar and the
                // floating avatar both show it when toggled.
                Glide.with((Context) mContext).load(microStudentVO.getImageUrl()).apply(requestOptions).into(iv_representative_info_avatar);
                Glide.with((Context) mContext).load(microStudentVO.getImageUrl()).apply(requestOptions).into(iv_representative_hover_avatar);

                // The listener captures this response, so the dialog shows the handbook text of
                // the representative loaded last.
                iv_representative_info_remind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.showMsgDialog("课代表手册", microStudentVO.getHandBook(), "知道了");
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d(TAG, msg + "," + code);
            }
        });
    }

    private int defaultShowTabIndex = 0;
    /**
     * Runs after each successful intro load. It picks the pager page, sets the default poster, and
     * passes the intro to the intro fragment if that fragment is attached.
     */
    private void bindViews() {
        Integer ifBuy = lessonIntro.getIfBuy();
        if (ifBuy != null && ifBuy == 1) {
            mViewPager.setCurrentItem(FRAGMENT_INDEX_DIR);
        }
        mViewPager.setCurrentItem(defaultShowTabIndex);

        jzvdStd.posterImageView.setImageResource(R.drawable.lesson_default_cover);

        LessonDetailIntroFragment lessonDetailIntroFragment = (LessonDetailIntroFragment) fragmentList.get(FRAGMENT_INDEX_INTRO);
        if (lessonDetailIntroFragment.isAdded()) {
            lessonDetailIntroFragment.setMicroInfo(lessonIntro);
        }
    }

    /**
     * Set on the main thread once the URL is known and read by the worker thread, which exits
     * early if it is still null.
     */
    String videoRealUrl = null;
    private void updateVideoThumb(String videoObjectUrl) {
        videoRealUrl = null;
        // The thread is created here but started only after videoRealUrl is set, either directly
        // or from the lookup callback below.
        Thread getThumbThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (videoRealUrl == null) {
                    return;
                }
                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoRealUrl, new HashMap<String, String>());
                    // getFrameAtTime takes microseconds, so 1000 * 1 asks for the sync frame
                    // nearest 1 ms into the video.
                    final Bitmap bitmap = retriever.getFrameAtTime(1000 * 1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // The frame is dropped if the activity is finishing or destroyed, so no poster
                    // update is posted to a closed screen.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jzvdStd.posterImageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any extraction failure falls back to the default cover. It is posted to the
                    // main thread because views are not touched from this worker.
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jzvdStd.posterImageView.setImageResource(R.drawable.lesson_default_cover);
                        }
                    });
                } finally {
                    // Releases the retriever on every path once it exists, including the early
                    // return after frame extraction.
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Values starting with "http" are used as the URL; anything else is treated as an object
        // name and resolved first.
        if (videoObjectUrl.startsWith("http")) {
            videoRealUrl = videoObjectUrl;
            getThumbThread.start();
        } else {
            ApiLesson.getMicroUrlByObjectName(videoObjectUrl, new ApiBase.ResponseMoldel<String>() {
                @Override
                public void onSuccess(String url) {
                    videoRealUrl = url;
                    getThumbThread.start();
                }

                @Override
                public void onFailure(int code, String msg) {
                    jzvdStd.posterImageView.setImageResource(R.drawable.lesson_default_cover);
                }
            });
        }
    }

    private void getVideoUrlAndSetUpVideo(String videoObjectUrl) {
        // Resolves the object name to a playable URL. On success the poster is reset to the
        // default before thumbnail extraction can replace it, and then the player is set up and
        // started.
        ApiLesson.getMicroUrlByObjectName(videoObjectUrl, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String url) {
                jzvdStd.posterImageView.setImageResource(R.drawable.lesson_default_cover);
                updateVideoThumb(url);
                jzvdStd.setUp(url, "", 0);
                jzvdStd.startVideo();
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    //==============================================================================================

    private void setTabs(TabLayout tab_layout, LayoutInflater inflater, String[] titleArray) {
        // Existing tabs are removed so the tab row matches titleArray. Tab 0 gets the selected
        // style here because the selection listener is not attached until initEvent.
        tab_layout.removeAllTabs();
        for (int i = 0; i < titleArray.length; i++) {
            TabLayout.Tab tab = tab_layout.newTab();
            View view = inflater.inflate(R.layout.tab_item_lesson, null);
            tab.setCustomView(view);
            TextView tv_tab = view.findViewById(R.id.tv_tab);
            tv_tab.setText(titleArray[i]);
            View view_icon = view.findViewById(R.id.view_icon);
            if (i == 0) {
                setTabLayoutTextStyle(tv_tab, true);
                view_icon.setBackground(getResources().getDrawable(R.drawable.bg_record_tab_1));
            } else {
                setTabLayoutTextStyle(tv_tab, false);
                view_icon.setBackground(getResources().getDrawable(R.drawable.bg_record_tab_0));
            }
            tab_layout.addTab(tab);
        }
    }

    private void setTabLayoutTextStyle(TextView tv, boolean bold) {
        if (bold) {
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setTextColor(getResources().getColor(R.color.text_default_color));
        } else {
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv.setTextColor(getResources().getColor(R.color.lesson_type_normal));
        }
    }

    /**
     * Hides the placeholder view and records the chapter before validating, so currentChapter
     * changes even when the URL is empty and only a toast is shown.
     */
    public void playVideo(final LessonDirChapterModel item) {
        view_lesson_temp.setVisibility(View.GONE);
        currentChapter = item;

        LessonDirVideoModel video = item.getCurrentVideo();
        if (video == null || TextUtils.isEmpty(video.getVideoUrl())) {
            mToast.showMessage("视频地址为空");
            return;
        }

        // Clearing the pending seek before reset makes a new chapter start from 0 instead of
        // inheriting a position stored by seekTo.
        jzvdStd.setSeekToInAdvance(0);
        jzvdStd.reset();
        getVideoUrlAndSetUpVideo(video.getVideoUrl());
    }

    /**
     * Seconds are converted to milliseconds, so 90 becomes 90000. With a media interface in state
     * 5 the player seeks in place. Otherwise it is reset, the position is stored for the next
     * start, and the current chapter's video URL is resolved again.
     */
    public void seekTo(long second) {
        if (jzvdStd == null) {
            return;
        }
        if (jzvdStd.mediaInterface != null && jzvdStd.state == 5) {
            jzvdStd.mediaInterface.seekTo(1000 * second);
        } else {
            jzvdStd.reset();
            jzvdStd.setSeekToInAdvance(1000 * second);
            getVideoUrlAndSetUpVideo(currentChapter.getMicrolectureContent().getVideoUrl());
        }
    }

    //==============================================================================================
    //=============== 自动旋转

    private void changeScrenNormal() {
        TLog.i(TAG, "changeScrenNormal()");
        // Acts only when screen is 1, so repeated upright readings do nothing.
        if(jzvdStd != null && jzvdStd.screen == 1) {
            jzvdStd.autoQuitFullscreen();
        }
    }

    private void changeScreenFullLandscape(float x) {
        TLog.i(TAG, "changeScreenFullLandscape()");
        if (jzvdStd != null && jzvdStd.screen != 1) {
            // Automatic full screen happens at most once per 2000 ms, timed by the static
            // Jzvd.lastAutoFullscreenTime, so rapid repeated readings cannot re-enter it.
            if (System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime > 2000) {
                jzvdStd.autoFullscreen(x);
                Jzvd.lastAutoFullscreenTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Posted by screenChangedByUser to turn sensor rotation back on; onDestroy and finish remove
     * it so it cannot run after the screen closes.
     */
    Runnable sensorRunnable = new Runnable() {
        @Override
        public void run() {
            ScreenRotateUtils.getInstance(mContext).setOpenSensor(true);
        }
    };

    //==============================================================================================

    @Override
    protected void onResume() {
        super.onResume();
        // Sensor listening and playback follow visibility: started and resumed here, stopped and
        // paused in onPause.
        ScreenRotateUtils.getInstance(this).start(this);
        JzvdStd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenRotateUtils.getInstance(this).stop();
        JzvdStd.goOnPlayOnPause();
    }

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress() reports it handled the press, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TLog.i(TAG, "onDestroy() -- playedSecond: " + playedSecond);
        // The orientation listener was set on the instance obtained with the application context.
        // It is cleared here and in finish so that instance stops calling back into this activity.
        ScreenRotateUtils.getInstance(getApplicationContext()).setOrientationChangeListener(null);
        mHandler.removeCallbacks(sensorRunnable);
    }

    @Override
    public void finish() {
        super.finish();
        TLog.i(TAG, "finish() -- playedSecond: " + playedSecond);

        ScreenRotateUtils.getInstance(getApplicationContext()).setOrientationChangeListener(null);
        mHandler.removeCallbacks(sensorRunnable);
        jzvdStd.setOnScreenChangedListener(null);

        // Releases every player, ending playback as the screen closes.
        Jzvd.releaseAllVideos();
    }


    //==============================================================================================

    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Serves pages straight from fragmentList, so page count and positions follow that list.
         */
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

    }

}
