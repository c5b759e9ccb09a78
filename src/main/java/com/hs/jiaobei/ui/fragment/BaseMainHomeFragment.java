/*
 * Drives a home-screen fragment with a title bar over a banner, a paged grid of home menus, a
 * class picker and, when the layout has a news container, a paged news list for the selected
 * class. initViewsAndEvents binds the views, wires the listeners and shows the cached menus.
 * initClassInfo then shows the stored class and class list and asks the server for the list. A
 * first load or a changed list selects the first class and calls clazzInited, which reloads the
 * menus and restarts news paging. Pull-to-refresh and the home-refresh event both rerun menus,
 * class info, banner, unread count and pullToRefresh. currentClazz and classList are shared by all
 * of these and mirrored into UserPreferences, and scrolling fades the title bar over the banner
 * height computed at layout.
 */
package com.hs.jiaobei.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiBanner;
import com.hs.jiaobei.api.ApiLookme;
import com.hs.jiaobei.model.CheckClassListModel;
import com.hs.jiaobei.model.CheckClassModel;
import com.hs.jiaobei.ui.activity.ClassCheckActivity;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.ui.adapter.HomeMenuPagerAdapter;
import com.hs.jiaobei.ui.widgets.NestedParent;
import com.hs.jiaobei.utils.BannerClickUtil;
import com.hs.jiaobei.utils.LookmeHelper;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.model.BannerModel;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.widgets.CustomPickerItem;
import com.lorbera.framework.ui.widgets.CustomPickers;
import com.lorbera.framework.ui.widgets.FlyBannerHome;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrClassicFrameLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrDefaultHandler;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrHandler;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.StatusBarUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.news.api.ApiNews;
import com.lorbera.news.model.NewsModel;
import com.lorbera.news.model.NewsTotalModel;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.news.ui.adapter.NewsListAdapter;
import com.lorbera.repository.ui.RepositoryUploadActivity;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.HomeMenuModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.activity.message.MainMsgActivity;
import com.lorbera.user.utils.MessageHelper;
import com.lorbera.user.utils.RoleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must supply updateHomework. They can also override pullToRefresh, clazzInited,
 * clazzChanged and checkHaveMicro, which this class calls at fixed points of the refresh,
 * class-change and event flows.
 */
public abstract class BaseMainHomeFragment extends BaseLazyFragment {
    String TAG = "BaseMainHomeFragment_";
    /**
     * Request code matched in onRequestPermissionsResult; the banner is loaded once the answer
     * arrives, whatever the user chose.
     */
    public static final int REQUEST_PERMISSIONS_EXTERNAL_STORAGE = 100;

    protected RelativeLayout rl_title_container;
    protected View viewTitleBg;
    protected TextView tv_home_class_name;
    protected RelativeLayout rl_home_class_container;
    protected LinearLayout mViewpagerPoint;
    protected ImageView iv_home_message;
    private RelativeLayout rl_newclass;
    private TextView tv_newclass;
    protected ImageView iv_home_role;
    private TextView tv_to_newclass;
    private ImageView im_to_newclass;
    // 默认title字体为白色，一旦改变，出去就记录状态
    protected boolean isTitleBarTextColorWhite = true;
    protected View view_title_bottom_line;
    protected ImageView iv_home_grade_down;
    protected ImageView iv_home_scan;

    protected TextView tv_home_message_count;

    protected LinearLayout ll_home_msg;
    protected TextView tv_home_attendance_at_school;
    protected TextView tv_home_attendance_qing_jia;
    protected TextView tv_approve_leave_num;
    protected TextView tv_approve_reapply_card_num;
    protected ViewPager mViewPagerMenu;
    private LinearLayout ll_news_container;
    private RecyclerView mRecyclerviewNews;
    private MultiStateView multiStateViewNews;
    protected FlyBannerHome mFlyBanner;
    protected PtrClassicFrameLayout mPtrFrame;
    protected NestedParent mScrollView;
    /**
     * Selected class. It is null until one is stored or loaded, and reset to null when the server
     * returns no classes. Its id scopes the news request, and its stage state chooses the home
     * menu set.
     */
    protected ClazzModel currentClazz;

    /**
     * Null means no list is held. loadClassList then shows placeholder texts, and a tap on the
     * class name fetches the list before the picker opens.
     */
    private List<ClazzModel> classList;
    /**
     * Kept in the same order as the URLs handed to the banner, so a click position indexes
     * straight into it; only a non-empty response replaces it.
     */
    private List<BannerModel> bannerList;
    private NewsListAdapter mAdapterNews;
    /**
     * Created only when the layout has a news container; it is used only behind that container's
     * null check or from its own load callback.
     */
    private PullRefreshAndLoadMoreHelper<NewsListAdapter> mPLHelperNews;

    /**
     * Banner height in pixels, set in setViewsLayoutParam; the scroll listener fades the title bar
     * over exactly this distance.
     */
    private int flybannerHeight;
    private boolean isLeader;
    /**
     * One-shot flag set from outside through setAssignment and consumed by the next onResume.
     */
    private boolean isAssignment = false;

    public void setAssignment(boolean assignment) {
        isAssignment = assignment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the call, so each setAssignment(true) triggers updateHomework
        // on one resume only.
        if (isAssignment) {
            updateHomework();
            isAssignment = false;
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return 0;
    }

    @Override
    protected void initViewsAndEvents() {
        // The status bar starts in dark mode to match the white title text, and the flag is reset
        // so the scroll listener's notion of the current style agrees.
        StatusBarUtil.setDarkMode(getActivity());
        isTitleBarTextColorWhite = true;
        // Read before initViews, which uses it to pick the role icon; the icon is not updated
        // anywhere else.
        isLeader = RoleUtil.isLeader(UserPreferences.getCurrentUserRoleId());
        initViews();
        initEvent();
        // Cached menus fill the pager right away, so it is not empty while the menu request from
        // clazzInited is pending.
        diaplayHomeMenusUseCache();
        // false marks a first load, so clazzInited goes on to load the menus and the first news
        // page.
        initClassInfo(false);
        MessageHelper.updateUnreadMessge(mContext, tv_home_message_count, true);
        // On M and later the banner waits for the storage permission check, whose grant path or
        // request callback calls loadBanner(1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermissionExternalStorage();
        } else {
            loadBanner(1);
        }
        LookmeHelper.handleVideoWatchTime();
    }

    private void initViews() {
        rl_newclass = $(R.id.rl_newclass);
        tv_newclass = $(R.id.tv_newclass);
        im_to_newclass = $(R.id.im_to_newclass);
        tv_to_newclass = $(R.id.tv_to_newclass);
        mPtrFrame = $(R.id.ptrFrame);
        mViewPagerMenu = $(R.id.viewpager_menu);
        mViewpagerPoint = $(R.id.viewpager_point);
        mScrollView = $(R.id.nested_parent);
        rl_title_container = $(R.id.rl_title_container);
        viewTitleBg = $(R.id.view_title_bg);
        rl_home_class_container = $(R.id.rl_home_class_container);
        tv_home_class_name = $(R.id.tv_home_class_name);
        view_title_bottom_line = $(R.id.view_title_bottom_line);
        iv_home_grade_down = $(R.id.iv_home_grade_down);
        iv_home_role = $(R.id.iv_home_role);
        if (isLeader){
            iv_home_role.setImageResource(R.drawable.home_role_leader);
        }else {
            iv_home_role.setImageResource(R.drawable.home_role_teacher);

        }

        mFlyBanner = $(R.id.flybanner);
        iv_home_scan = (ImageView) $(R.id.iv_home_scan);
        iv_home_scan.setOnClickListener(scanClickListener);
        ll_home_msg = $(R.id.ll_home_msg);
        ll_home_msg.setOnClickListener(homeMsgClickListener);
        tv_home_message_count = $(R.id.tv_home_message_count);
        iv_home_message = $(R.id.iv_home_message);
        mScrollView = $(R.id.nested_parent);
        View view = $(R.id.ll_nested_max_height);
        // The nested parent is given ll_nested_max_height as its reference view;
        // resetNestedParentMaxHeight is called whenever the menus or banner load or fail.
        mScrollView.setMaxHeightView(view);

        tv_home_attendance_at_school = $(R.id.tv_home_attendance_at_school);
        tv_home_attendance_qing_jia = $(R.id.tv_home_attendance_qing_jia);
        tv_approve_leave_num = $(R.id.tv_approve_leave_num);
        tv_approve_reapply_card_num = $(R.id.tv_approve_reapply_card_num);
        ll_news_container = $(R.id.ll_news_container);
        // Only layouts that contain the news container get a news list; without it the list view,
        // adapter and paging helper stay null.
        if (ll_news_container != null) {
            multiStateViewNews = $(R.id.multiStateView);
            mRecyclerviewNews = $(R.id.recyclerview_info);
            mRecyclerviewNews.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapterNews = new NewsListAdapter(getContext(), true);
            mAdapterNews.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position indexes the adapter's current list. The same position is passed
                    // on, so onActivityResult can adjust the like count of this row when the
                    // detail page returns.
                    NewsModel model = mAdapterNews.getList().get(position);
                    NewsDetailActivcity.startActivityForResult(BaseMainHomeFragment.this, model.getId(), position);
                }
            });

            // The helper calls loadListData with the page it wants; page 1 is started by
            // loadingStart(1) in clazzInited or updateSchoolNews.
            mPLHelperNews = new PullRefreshAndLoadMoreHelper<>(getContext(), mRecyclerviewNews, mAdapterNews, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
                @Override
                public void loadListData(int page) {
                    loadDataNews(page);
                }

                @Override
                public boolean checkCanDoRefresh() {
                    return true;
                }
            });
            mPLHelperNews.setFirstLoadingAndFailViewDefault(multiStateViewNews);
            mPLHelperNews.addLoadMoreView();
        }

        setViewsLayoutParam();
    }

    private void setViewsLayoutParam() {

        ViewGroup.LayoutParams layoutParams = mFlyBanner.getLayoutParams();
        // Keeps a 375:235 width-to-height ratio against the screen width; a 1080-pixel-wide
        // display gives 1080 / 375.0 * 235 = 676.8, truncated to 676.
        flybannerHeight = (int) (DensityUtil.getDisplayWidth(mContext) / 375.0 * 235);
        layoutParams.height = flybannerHeight;//计算高度
        mFlyBanner.setLayoutParams(layoutParams);

        // 资讯布局,需要适配屏幕高度
        if (ll_news_container != null) {
            final FrameLayout fl_container = $(R.id.fl_container);
            // The container's height is known only after layout, so it is read in a global layout
            // callback.
            fl_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int containerHeight = fl_container.getMeasuredHeight();
                    // The listener removes itself on its first call, so later layout passes do not
                    // resize the news container again.
                    fl_container.getViewTreeObserver().removeOnGlobalLayoutListener(//移除
                            this);

                    ViewGroup.LayoutParams layoutParams = ll_news_container.getLayoutParams();

                    // The status bar is subtracted only on M and later, the same versions on which
                    // onActivityCreated grows the title container by the status bar height.
                    int statusBarHeight = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
                    }
                    int titleBarHeight = mContext.getResources().getDimensionPixelSize(R.dimen.home_title_height);

                    // Sizes the news area to the space below the title; for example, a 1800-pixel
                    // container with a 72-pixel status bar and a 144-pixel title leaves 1584
                    // pixels.
                    layoutParams.height = containerHeight - statusBarHeight - titleBarHeight;
                    ll_news_container.setLayoutParams(layoutParams);
                }
            });
        }

    }

    private void initEvent() {
        mScrollView.setOnScrollListener(myScrollListener);
        mFlyBanner.setOnItemClickListener(flybannerItemClickListener);

        // Pull resistance and header ratio set how far the user must drag before onRefreshBegin
        // fires.
        mPtrFrame.setResistance(2f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1f);
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        mPtrFrame.addUseLazyPapingTouchSlopView(mFlyBanner);
        mPtrFrame.addUseLazyPapingTouchSlopView(mViewPagerMenu);
        rl_newclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ClassCheckActivity.class);
                // The result comes back in onActivityResult, which refreshes the class name, arrow
                // and application entry on RESULT_OK.
                startActivityForResult(intent, ClassCheckActivity.REQUEST_CODE_UPDATECLASS);
            }
        });

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHomeMenus();
                // true makes clazzInited return early, because menus and news are already
                // requested here through loadHomeMenus and pullToRefresh.
                initClassInfo(true);
                loadBanner(1);
                MessageHelper.updateUnreadMessge(mContext, tv_home_message_count, true);
                pullToRefresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only while the nested scroll view can not scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
            }
        });

        tv_home_class_name.setOnClickListener(onClassSelectClick);
        // The name and the arrow share one listener, so both open the same picker flow.
        iv_home_grade_down.setOnClickListener(onClassSelectClick);

    }

    /**
     * A null or empty cache shows nothing; the server list fills the pager later.
     */
    private void diaplayHomeMenusUseCache() {
        List<HomeMenuModel> homeMenuList = UserPreferences.getHomeMenuList();
        if (homeMenuList != null && homeMenuList.size() > 0) {
            setHomeMenuPager(homeMenuList);
        }
    }

    /**
     * Called from onResume after setAssignment(true); each subclass decides what it reloads.
     */
    protected abstract void updateHomework();

    /**
     * Hook run on pull-to-refresh and on the home-refresh event; here it only restarts the news
     * list from page 1.
     */
    protected void pullToRefresh() {
        updateSchoolNews();
    }

    /**
     * A refresh skips this because the refresh path has already requested menus and news.
     * Otherwise menus are loaded for the current class's stage state and news restarts from page
     * 1.
     */
    protected void clazzInited(boolean isRefresh) {
        if (isRefresh) {
            return;
        }
        loadHomeMenus();
        if (ll_news_container != null) {
            mPLHelperNews.resetView();
            mPLHelperNews.loadingStart(1);
        }
    }

    /**
     * The page size 15 is passed to both the request and loadingSuccessByTotalCount, so the two
     * must stay equal. Without a current class, as with an empty first page or a failed first
     * page, the whole news section is hidden.
     */
    private void loadDataNews(final int page) {
        if (currentClazz == null) {
            ll_news_container.setVisibility(View.GONE);
            return;
        }
        ApiNews.listNews(getContext(), currentClazz.getClazzId(), 1, page, 15, new ApiBase.ResponseMoldel<NewsTotalModel>() {
            @Override
            public void onSuccess(NewsTotalModel successMsg) {
                if (page == 1) {

                    List<NewsModel> datas = successMsg.getDatas();

                    if (datas == null || datas.size() == 0) {
                        ll_news_container.setVisibility(View.GONE);
                    } else {
                        ll_news_container.setVisibility(View.VISIBLE);
                    }
                }
                mPLHelperNews.loadingSuccessByTotalCount(successMsg.getDatas(), successMsg.getTotal(), 15);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (page == 1) {
                    ll_news_container.setVisibility(View.GONE);
                }
                // Code -2 skips loadingFail, so the helper shows no failure message for that code.
                if (code != -2) {
                    mPLHelperNews.loadingFail(msg);
                }
            }
        });
    }

    /**
     * Called after the user picks a different class. Menus and the activity's user menus are
     * reloaded only when stageStateChanged reports a move into or out of
     * STAGE_STATE_NURSERY_SCHOLL, while news always restarts for the new class id.
     */
    protected void clazzChanged(boolean stageStateChanged) {
        TLog.i(TAG, "clazzChanged -- stageStateChanged ; " + stageStateChanged);
        if (stageStateChanged) {
            updateHomeMenus();
            ((MainActivity) getActivity()).updateUserMenus();
        }
        updateSchoolNews();
    }

    private void loadHomeMenus() {
        // -1 is sent when there is no class or the class has no stage state.
        int stageState = -1;
        if (currentClazz != null && currentClazz.getStageState() != null) {
            stageState = currentClazz.getStageState();
        }

        ApiUser.getHomepageMenus(mContext, stageState, new ApiBase.ResponseMoldel<List<HomeMenuModel>>() {
            @Override
            public void onSuccess(List<HomeMenuModel> homeMenuList) {
                mDialog.closeDialog();

                // The max height is reset on both success and failure, and before the empty-list
                // return, so the nested parent is reset even when the pager is left as it was.
                resetNestedParentMaxHeight();
                if (homeMenuList == null || homeMenuList.size() == 0) {
                    // An empty reply is reported and otherwise ignored, leaving the current pager
                    // and cache in place.
                    CrashReportUtil.postCatchedException("homeMenuList is null");
                    return;
                }
                // Entries with code safeCampus are removed in place; i-- re-checks the index that
                // the next item shifts into, so two adjacent safeCampus entries are both removed.
                for (int i = 0; i < homeMenuList.size(); i++) {
                    HomeMenuModel homeMenuModel = homeMenuList.get(i);
                    if (homeMenuModel.getCode().equals("safeCampus")) {
                        homeMenuList.remove(i--);
                    }
                }
                // Compared against the cache before it is overwritten; the pager is rebuilt and
                // the cache saved only when the JSON forms differ.
                if (homeMenuDataChangeed(homeMenuList)) {
                    TLog.i(TAG_LOG, "homeMenuDataChangeed...");
                    setHomeMenuPager(homeMenuList);
                    UserPreferences.setHomeMenuList(homeMenuList);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                resetNestedParentMaxHeight();
            }

        });
    }

    private void updateHomeMenus() {
        loadHomeMenus();
    }

    /**
     * Lists are compared by their Gson JSON text, so a change in any serialized field or in order
     * counts as a change; a missing or empty cache always counts as changed.
     */
    private boolean clazzListChangeed(List<ClazzModel> newClassList) {
        List<ClazzModel> classList = UserPreferences.getClassList();
        if (classList == null || classList.size() == 0) {
            return true;
        }
        Gson gson = new Gson();
        String oldListStr = gson.toJson(classList);
        String newListStr = gson.toJson(newClassList);
        return !oldListStr.equals(newListStr);
    }

    /**
     * Same JSON comparison as clazzListChangeed, made against the cached menu list; a missing or
     * empty cache counts as changed.
     */
    private boolean homeMenuDataChangeed(List<HomeMenuModel> newHomeMenuList) {
        List<HomeMenuModel> homeMenuList = UserPreferences.getHomeMenuList();
        if (homeMenuList == null || homeMenuList.size() == 0) {
            return true;
        }
        Gson gson = new Gson();
        String oldListStr = gson.toJson(homeMenuList);
        String newListStr = gson.toJson(newHomeMenuList);
        return !oldListStr.equals(newListStr);
    }

    /**
     * A new adapter is built on each call. The page dots live in mViewpagerPoint and follow the
     * selected page through updatePointState.
     */
    public void setHomeMenuPager(List<HomeMenuModel> list) {
        TLog.i(TAG_LOG, "setHomeMenuPager... ");
        final HomeMenuPagerAdapter adapter = new HomeMenuPagerAdapter(BaseMainHomeFragment.this, getFragmentList2(list), mViewpagerPoint);
        mViewPagerMenu.setAdapter(adapter);
        mViewPagerMenu.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                adapter.updatePointState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        resetNestedParentMaxHeight();
    }

    /**
     * Splits menus into pages. Up to 6 items, or exactly 8, make one page; 7 make a page of six
     * plus a page with the seventh; 9 or more make the first eight plus a page of the rest, so 11
     * items give pages of 8 and 3. At most two pages are built. In the first two cases the
     * caller's list itself is the first page, and in the 7 case its seventh item is removed from
     * that list.
     */
    public List<List<HomeMenuModel>> getFragmentList2(List<HomeMenuModel> menuModelList) {

        List<List<HomeMenuModel>> list = new ArrayList<>();
        if (menuModelList.size() <= 6 || menuModelList.size() == 8) {
            list.add(menuModelList);
        } else if (menuModelList.size() == 7) {
            HomeMenuModel homeMenuModel = menuModelList.remove(6);
            List<HomeMenuModel> list1 = new ArrayList<>();

            list1.add(homeMenuModel);
            list.add(menuModelList);
            list.add(list1);
        } else {

            List<HomeMenuModel> list1 = new ArrayList<>();
            List<HomeMenuModel> list2 = new ArrayList<>();
            for (int j = 0; j < menuModelList.size(); j++) {
                if (j < 8) {
                    list1.add(menuModelList.get(j));
                } else {
                    list2.add(menuModelList.get(j));
                }
            }
            list.add(list1);
            list.add(list2);
        }
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On M and later the title container spans the status bar plus the title height; a
        // 72-pixel status bar and a 144-pixel title give 216 pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ViewGroup.LayoutParams layoutParams = rl_title_container.getLayoutParams();
            int statusHeight = StatusBarUtil.getStatusBarHeight(mContext);
            int titileBarHeight = mContext.getResources().getDimensionPixelSize(R.dimen.home_title_height);
            layoutParams.height = statusHeight + titileBarHeight;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rl_title_container.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag holds the last title style set by the scroll listener, so showing the fragment
        // again reapplies the matching status bar mode.
        if (!hidden) {
            if (isTitleBarTextColorWhite) {
                StatusBarUtil.setDarkMode(getActivity());
            } else {
                StatusBarUtil.setLightMode(getActivity());
            }
        }
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onEventComming(final EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        // Each event is handled in a Runnable posted to mHandler, so the work runs after
        // onEventComming returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Codes other than the four listed are ignored.
                switch (eventCenter.getEventCode()) {
                    case 105:
                        MessageHelper.updateUnreadMessge(mContext, tv_home_message_count, false);
                        break;
                    // -120 adjusts a like count in the news list and then runs the checkHaveMicro
                    // hook; 200 runs only the hook.
                    case -120:
                        updatePraiseNum(eventCenter);
                        checkHaveMicro();
                        break;
                    case 200:
                        checkHaveMicro();
                        break;
                    // The data is a Map whose actionName picks the action. Only home-refresh is
                    // acted on, and it repeats the pull-to-refresh steps without the pull header.
                    case -1000:
                        Map data = (Map) eventCenter.getData();
                        String actionName = (String) data.get("actionName");
                        if (actionName.equals("home-refresh")) {
                            loadHomeMenus();
                            initClassInfo(true);
                            loadBanner(1);
                            MessageHelper.updateUnreadMessge(mContext, tv_home_message_count, true);
                            pullToRefresh();
                        }
                        break;
                }
            }
        });

    }

    /**
     * Empty hook run on events -120 and 200; subclasses can override it.
     */
    protected void checkHaveMicro() {

    }

    /**
     * Finds the first news item whose id equals the event's id and moves its like count by one:
     * down when if_like is 0, up otherwise, never below 0, so a count of 0 with if_like 0 stays 0.
     * Any exception, such as a missing key or a null adapter in a layout without news, is caught,
     * and the event then has no effect.
     */
    private void updatePraiseNum(EventCenter eventCenter) {
        TLog.i(TAG, "updatePraiseNum");
        try {

            Map data = (Map) eventCenter.getData();
            String _id = (String) data.get("id");
            int ifLike = (int) data.get("if_like");


            TLog.i(TAG, "_id: " + _id);
            TLog.i(TAG, "ifLike: " + ifLike);
            List<NewsModel> list = mAdapterNews.getList();
            for (int i = 0; i < list.size(); i++) {
                NewsModel newsModel = list.get(i);

                if (newsModel.getId().equals(_id)) {
                    Integer likeCount = newsModel.getLikeCount();
                    if (ifLike == 0) {
                        likeCount--;
                    } else {
                        likeCount++;
                    }
                    if (likeCount < 0) {
                        likeCount = 0;
                    }
                    newsModel.setLikeCount(likeCount);

                    mAdapterNews.dataSetChangeItemChanged(i);
                    return;
                }
            }

        } catch (Exception e) {

        }

    }


    /**
     * 获取存储的权限
     */
    private void getPermissionExternalStorage() {
        // Either way the banner loads: directly when the permission is already granted, or from
        // onRequestPermissionsResult after the request.
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS_EXTERNAL_STORAGE);
            // The callback method gets the result of the request.
        } else {
            // Permission has already been granted
            loadBanner(1);
        }
    }

    /**
     * type goes straight to the banner API, and every call here passes 1. Both outcomes end the
     * pull-to-refresh indicator. A null or empty list leaves the banner and bannerList unchanged.
     */
    private void loadBanner(final int type) {
        TLog.i(TAG_LOG, "loadBanner ... ");

        ApiBanner.getAppBannerList(mContext, type, new ApiBase.ResponseMoldel<List<BannerModel>>() {
            @Override
            public void onSuccess(List<BannerModel> list) {
                mPtrFrame.refreshComplete();
                if (list == null || list.size() == 0) {
                    return;
                }
                bannerList = list;
                // URLs are collected in list order, so banner position i maps to bannerList.get(i)
                // in the click listener.
                List<String> listStringUrl = new ArrayList<>();
                for (BannerModel banner : list) {
                    listStringUrl.add(banner.getBannerUrl());
                }
                mFlyBanner.setImagesUrl(listStringUrl);
                resetNestedParentMaxHeight();
            }

            @Override
            public void onFailure(int code, String msg) {
                mPtrFrame.refreshComplete();
                resetNestedParentMaxHeight();
            }

        });
    }

    /**
     * Shows the stored class and list first, then asks the server. A non-empty reply that differs
     * from the cache replaces it and selects its first item, dropping the previous selection; an
     * identical reply changes nothing. A null or empty reply clears the cache and the current
     * class, so the news section is hidden when news next loads.
     */
    private void initClassInfo(final boolean isRefresh) {

        ClazzModel clazzModel = UserPreferences.getSelectClass();
        if (clazzModel != null) {
            currentClazz = clazzModel;
            tv_home_class_name.setText(currentClazz.getClazzName());
            isHaveNewClass();
            // With a stored class, clazzInited runs here and runs again from the server callback
            // if the list changed, so a first load can request menus and news twice.
            clazzInited(isRefresh);
        }

        List<ClazzModel> classList = UserPreferences.getClassList();
        if (classList != null) {
            this.classList = classList;
            // The picker arrow shows only for two or more classes.
            if (this.classList.size() <= 1) {
                iv_home_grade_down.setVisibility(View.GONE);
            } else {
                iv_home_grade_down.setVisibility(View.VISIBLE);
            }
        }


        loadClassList(new Callback() {
            @Override
            public void onSuccess(List<ClazzModel> newList) {
                if (newList != null && newList.size() != 0) {
                    //判断数据是否改变，或者之前是空
                    if (clazzListChangeed(newList)) {
                        TLog.i(TAG, "clazzListChangeed...");
                        BaseMainHomeFragment.this.classList = newList;
                        currentClazz = BaseMainHomeFragment.this.classList.get(0);
                        UserPreferences.setClassList(newList);
                        UserPreferences.setSelectClass(currentClazz);
                        updateClassInfo();
                        clazzInited(isRefresh);
                    }
                } else {
                    UserPreferences.removeClassList();
                    BaseMainHomeFragment.this.classList = null;
                    currentClazz = null;
                    updateClassInfo();
                    clazzInited(isRefresh);
                }
            }
        });
    }

    /**
     * Receives the class list only on success; failures are handled inside loadClassList with a
     * retry dialog.
     */
    interface Callback {
        void onSuccess(List<ClazzModel> newList);
    }

    /**
     * showRemind is fixed when the call starts, so the placeholder texts appear only if no list
     * was held then. On failure, confirming the dialog reruns loadClassList with the same
     * callback, one more attempt per confirm.
     */
    public void loadClassList(final Callback callback) {

        TLog.i(TAG_LOG, "getClassList ... ");
        //classList not cache
        boolean showRemind = classList == null ? true : false;
        if (showRemind) {
            tv_home_class_name.setText("加载中");
        }
        ApiUser.listUserClazz(mContext, new ApiBase.ResponseMoldel<List<ClazzModel>>() {
            @Override
            public void onSuccess(List<ClazzModel> newList) {
                callback.onSuccess(newList);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (showRemind) {
                    tv_home_class_name.setText("点击重试");
                }
                mDialog.showConfirmDialog("加载班级信息失败", "请检查网络是否畅通", new Runnable() {
                    @Override
                    public void run() {
                        loadClassList(callback);
                    }
                });

            }
        });
    }

    /**
     * Restarts the news list from page 1; does nothing when the layout has no news container.
     */
    private void updateSchoolNews() {
        if (ll_news_container != null) {
            mPLHelperNews.resetView();
            mPLHelperNews.loadingStart(1);
        }
    }

    private void updateClassInfo() {
        if (currentClazz != null) {
            tv_home_class_name.setText(currentClazz.getClazzName());
        }
        //判断是否显示切换班级的方向标识图标
        if (classList != null && classList.size() <= 1) {
            iv_home_grade_down.setVisibility(View.GONE);
        } else {
            iv_home_grade_down.setVisibility(View.VISIBLE);
        }
        // Also re-evaluates the new-class application entry for the stored selection.
        isHaveNewClass();
    }

    /**
     * Only the first of up to 5 applications on page 1 is checked; state 0 shows the
     * new-application prompt. The entry itself is visible only when the current user is the head
     * teacher of the selected class stored in UserPreferences, so it is hidden while no class is
     * selected. The stored user info must be non-null.
     */
    private void isHaveNewClass() {

        // The reply only updates the prompt texts. The entry's visibility below is set right away,
        // without waiting for it.
        ApiLookme.appPageChangeClazz(mContext, 1, 5, new ApiBase.ResponseMoldel<CheckClassListModel>() {
            @Override
            public void onSuccess(CheckClassListModel checkClassListModel) {
                List<CheckClassModel> list = checkClassListModel.getDatas();
                // A null or empty reply leaves the prompt texts as they were.
                if (list != null && list.size() > 0) {
                    if (list.get(0).getState() == 0) {
                        tv_newclass.setText("您有一条新的班级申请哦~");
                        tv_to_newclass.setVisibility(View.VISIBLE);
                        im_to_newclass.setVisibility(View.GONE);
                    }else {
                        tv_newclass.setText("暂无新班级申请哦～");
                        tv_to_newclass.setVisibility(View.GONE);
                        im_to_newclass.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });


        UserModel userInfo = UserPreferences.getUserInfo();
        ClazzModel selectClass = UserPreferences.getSelectClass();
        if (selectClass == null || !userInfo.getRealUserId().equals(selectClass.getHeadTeacherId())) {
            rl_newclass.setVisibility(View.GONE);
        } else {
            rl_newclass.setVisibility(View.VISIBLE );
        }

    }

    /**
     * With a list held, the picker opens at once. Otherwise the list is fetched, its first class
     * is selected and stored, menus and news load, and then the picker opens, which it does only
     * for two or more classes.
     */
    View.OnClickListener onClassSelectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (classList != null) {
                showClassSelectView();
            } else {
                loadClassList(new Callback() {
                    @Override
                    public void onSuccess(List<ClazzModel> list) {
                        if (list == null || list.size() <= 0) {
                            return;
                        }
                        classList = list;
                        UserPreferences.setClassList(classList);
                        currentClazz = classList.get(0);
                        UserPreferences.setSelectClass(currentClazz);
                        updateClassInfo();
                        clazzInited(false);
                        showClassSelectView();
                    }
                });

            }
        }
    };


    private View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(mContext, RepositoryUploadActivity.class));
        }
    };

    private View.OnClickListener homeMsgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainMsgActivity.startActivity(mContext, MessageHelper.getMsgTabIndex());
        }
    };


    /**
     * The position comes from the banner and indexes bannerList, which loadBanner keeps aligned
     * with the URL list.
     */
    private FlyBannerHome.OnItemClickListener flybannerItemClickListener = new FlyBannerHome.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            BannerModel bannerModel = bannerList.get(position);
            BannerClickUtil.click(mContext, bannerModel.getBannerType(), bannerModel.getRelevance());
        }
    };

    /**
     * Maps the scroll offset to a title alpha: 0 at the top and 1 at the banner's bottom edge, so
     * scrollY 338 over a 676-pixel banner gives 0.5. The title background takes that alpha, while
     * the class container, message and scan backgrounds take 255 * (1 - alpha), which is 127 at
     * 0.5. setTitleBarStyle runs only inside the banner range; past it, alpha stays 1 and the
     * bottom line shows.
     */
    private NestedParent.OnScrollListener myScrollListener = new NestedParent.OnScrollListener() {
        @Override
        public void onScroll(int scrollY) {
            float alpha;
            if (scrollY <= flybannerHeight) {
                alpha = (float) scrollY / (float) flybannerHeight;

                if (alpha < 0) {
                    alpha = 0;
                }
                if (alpha > 1) {
                    alpha = 1;
                }

                setTitleBarStyle(alpha);

                if (view_title_bottom_line.getVisibility() != View.GONE) {
                    view_title_bottom_line.setVisibility(View.GONE);
                }
            } else {
                if (view_title_bottom_line.getVisibility() != View.VISIBLE) {
                    view_title_bottom_line.setVisibility(View.VISIBLE);
                }
                alpha = 1;
            }

            viewTitleBg.setAlpha(alpha);
            Drawable drawable = rl_home_class_container.getBackground();
            int i = (int) (255f * (1-alpha));
            drawable.setAlpha(i);
            iv_home_message.getBackground().setAlpha(i);
            iv_home_scan.getBackground().setAlpha(i);
        }

        // Switches style at alpha 0.5: below it white text and icons with a dark status bar, at or
        // above it dark text and icons with a light status bar. The flag makes each branch return
        // early when that style is already set, so resources change only when the threshold is
        // crossed. The arrow icon changes only while it is visible.
        private void setTitleBarStyle(float alpha) {

            float backAlpha = 0.5f;

            if (alpha < backAlpha) {
                if (isTitleBarTextColorWhite) {
                    return;
                }
                isTitleBarTextColorWhite = true;
                tv_home_class_name.setTextColor(Color.parseColor("#ffffff"));
                iv_home_message.setImageResource(R.drawable.user_message);
                iv_home_scan.setImageResource(R.drawable.home_scan);
                if (iv_home_grade_down.getVisibility() == View.VISIBLE) {
                    iv_home_grade_down.setImageResource(R.drawable.home_grade_down_white);
                }
                StatusBarUtil.setDarkMode(getActivity());
            }else {
                if (!isTitleBarTextColorWhite) {
                    return;
                }
                isTitleBarTextColorWhite = false;
                tv_home_class_name.setTextColor(Color.parseColor("#333333"));
                iv_home_message.setImageResource(R.drawable.user_message_black);
                iv_home_scan.setImageResource(R.drawable.home_scan_black);
                if (iv_home_grade_down.getVisibility() == View.VISIBLE) {
                    iv_home_grade_down.setImageResource(R.drawable.home_grade_down_black);
                }
                StatusBarUtil.setLightMode(getActivity());
                TLog.i(TAG_LOG, "myScrollListener -- alpha : " + alpha);

            }
        }
    };

    /**
     * Does nothing for a list of one or none. The preselected item is the one whose id equals the
     * current class id, or null when none matches.
     */
    private void showClassSelectView() {
        if (classList != null && classList.size() > 1) {
            List<CustomPickerItem> pickerItemList = new ArrayList<>();
            CustomPickerItem selectItem = null;
            for (ClazzModel clazzModel : classList) {
                String clazzId = clazzModel.getClazzId();
                CustomPickerItem pickerItem = new CustomPickerItem(clazzId, clazzModel.getClazzName());
                pickerItemList.add(pickerItem);
                if (currentClazz != null && currentClazz.getClazzId().equals(clazzId)) {
                    selectItem = pickerItem;
                }
            }
            ((MainActivity) getActivity()).showPickersView(pickerItemList, selectItem, new CustomPickers.OnSelectItemListener() {
                @Override
                public void OnSelect(int position, CustomPickerItem selectItem) {
                    // The picker position indexes classList directly, which relies on
                    // pickerItemList having been built in the same order.
                    ClazzModel clazzModel = classList.get(position);
                    // Picking the class already selected is ignored. stageStateChanged is computed
                    // before currentClazz is replaced because it compares against the old class.
                    if (isClazzChanged(clazzModel)) {
                        boolean stageStateChanged = stageStateChanged(clazzModel);
                        currentClazz = clazzModel;
                        UserPreferences.setSelectClass(currentClazz);
                        updateClassInfo();
                        clazzChanged(stageStateChanged);
                    }

                }
            });
        }
    }

    /**
     * A missing current class counts as a change; otherwise only the class ids are compared.
     */
    private boolean isClazzChanged(ClazzModel object) {
        if (currentClazz == null) {
            return true;
        }
        return !currentClazz.getClazzId().equals(object.getClazzId());
    }

    /**
     * True only when exactly one of the two states equals STAGE_STATE_NURSERY_SCHOLL; a null state
     * on either side gives false. For example, moving from that state to another gives true, while
     * two different states that are both other than it give false.
     */
    private boolean stageStateChanged(ClazzModel object) {
        Integer oldState = currentClazz.getStageState();
        Integer newState = object.getStageState();
        if (oldState == null || newState == null) {
            return false;
        }
        if (oldState == ClazzModel.STAGE_STATE_NURSERY_SCHOLL) {
            return !(newState == ClazzModel.STAGE_STATE_NURSERY_SCHOLL);
        }
        return newState == ClazzModel.STAGE_STATE_NURSERY_SCHOLL;
    }

    protected void resetNestedParentMaxHeight() {
        mScrollView.resetMaxHeight();
    }
    /**
     * Refreshes the unread badge with false as the third argument, like event 105, while start-up
     * and refresh pass true.
     */
    public void updateUnreadMessge() {
        MessageHelper.updateUnreadMessge(mContext, tv_home_message_count, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The banner loads whether or not the permission was granted; grantResults are not
        // checked.
        if (requestCode == REQUEST_PERMISSIONS_EXTERNAL_STORAGE) {
            loadBanner(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled.
        if (resultCode == Activity.RESULT_OK) {
            // news detail page result
            if (requestCode == 2000) {
                int position = data.getIntExtra("position", -1);
                int likeChangedNum = data.getIntExtra("likeChangedNum", 0);
                // A missing position (-1) or a zero change returns early. Otherwise the change is
                // added to that row's like count, so 12 plus -1 gives 11, and only that row is
                // redrawn.
                if (position == -1 || likeChangedNum == 0) {
                    return;
                }
                // mAdapterNews is null when the layout has no news list.
                if (mAdapterNews != null) {
                    NewsModel newsModel = mAdapterNews.getList().get(position);
                    newsModel.setLikeCount(newsModel.getLikeCount() + likeChangedNum);
                    mAdapterNews.dataSetChangeItemChanged(position);
                }
            } else if (requestCode == ClassCheckActivity.REQUEST_CODE_UPDATECLASS) {
                // Refreshes the class name, arrow and application entry from the current state
                // after the class check screen returns.
                updateClassInfo();
            }
        }
    }
}
