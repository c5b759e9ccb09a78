/*
 * Hosts the main screen with five tabs (home, chat, school circle, repository, user) and switches
 * between tab fragments using show/hide transactions. The home and user fragments are built to
 * match the current role's leader flag and school stage. Deep links, tab requests and push-message
 * taps are routed in the same order by onCreate and onNewIntent. onResume and onPause pair the
 * chat listener registration, the unread badge refresh and the first-run guide, and a role switch
 * goes through choiceRole and then listUserClazz before the fragments are rebuilt. At start it
 * also syncs attendance reminders into the device calendar, asking for calendar permission and
 * writing the entries in onRequestPermissionsResult.
 */
package com.hs.jiaobei.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hs.app.imlib.IMLibManager;
import com.hs.app.imlib.ui.fragment.MainTalkFragment;
import com.hs.app.imlib.utils.HuanXinUtil;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiClock;
import com.hs.jiaobei.model.AttendanceRemindModel;
import com.hs.jiaobei.ui.fragment.BaseMainHomeFragment;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentDirectors;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentLeader;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentMiddleSchool;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentNurserySchool;
import com.hs.jiaobei.ui.widgets.GuideView;
import com.hs.jiaobei.utils.CalendarHelper;
import com.hs.jiaobei.utils.MessageActionUtil;
import com.hs.jiaobei.utils.NotificationUtil;
import com.hs.jiaobei.utils.WebStart;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.ImHelper;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.Custom2Pickers;
import com.lorbera.framework.ui.widgets.CustomPickerItem;
import com.lorbera.framework.ui.widgets.CustomPickers;
import com.lorbera.framework.ui.widgets.badgeRadioButton.BadgeRadioButton;
import com.lorbera.framework.ui.widgets.dialog.CustomDialog;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.PermissionsUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.repository.ui.fragment.MainRepositoryFragment;
import com.lorbera.schoollife.ui.fragment.SchoolCircleFragment;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.ActionRewardModel;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.MessageCountUnread;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.model.UserRole;
import com.lorbera.user.ui.activity.UserDetailActivity;
import com.lorbera.user.ui.fragment.BaseMainUserFragment;
import com.lorbera.user.ui.fragment.MainUserFragmentLeader;
import com.lorbera.user.ui.fragment.MainUserFragmentMiddleSchool;
import com.lorbera.user.ui.fragment.MainUserFragmentNurserySchool;
import com.lorbera.user.utils.MessageHelper;
import com.lorbera.user.utils.RoleUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    /**
     * 0b1100101 is 101. It tags the UserDetailActivity request made by the guide, and
     * onActivityResult forwards that result to the user-tab fragment.
     */
    public static final int REQUESTCODE_TO_DETAIL = 0b1100101;
    /**
     * 0b1100100 is 100, the same number onActivityResult checks for a role change. The two do not
     * clash because this code only comes back through onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSIONS_CALENDAR = 0b1100100;

    /**
     * Prefix that marks a VIEW intent as a deep link in isFromHtml; handleIntentFromHtml strips it
     * before matching the rest.
     */
    public static final String SCHEME_STR = "lorbera://";
    /**
     * Static flag shared by every instance. swichRoleAndToMsgDetail sets it after a role switch,
     * and the next onResume refetches the unread counts and clears it.
     */
    public static boolean updateUnreadMessge;
    /**
     * Tab indexes double as positions in fragments, so the list built in initFragment must keep
     * this order. Index 0 also means that no tab was requested through the tab_index extra.
     */
    private static final int TAB_INDEX_HOME = 0;
    private static final int TAB_INDEX_TALK = 1;
    private static final int TAB_INDEX_LIFE = 2;
    public static final int TAB_INDEX_REPOSITORY = 3;
    private static final int TAB_INDEX_USER = 4;

    /**
     * Chat tab button. Its badge shows the IM unread count, and onCreate hides it for the one
     * account number compared there.
     */
    BadgeRadioButton mRbMainTabTalk;

    private boolean fromLogin;

    /**
     * One fragment per tab, indexed by the TAB_INDEX constants. Entries 0 and 4 are replaced when
     * the role or the stage changes.
     */
    private List<Fragment> fragments;

    private String TAG = "MainActivity_";

    /**
     * Changed only inside displayTab's runnable, so it names the tab whose fragment was last
     * shown, and displayTab ignores a request for that tab.
     */
    private int currentTab = TAB_INDEX_HOME;
    private CustomPickers mCustomPickers;
    private Custom2Pickers mCustomTwoPickers;
    /**
     * Latest reminder list from the server. It is kept here so that the calendar write in
     * onRequestPermissionsResult, which runs later, can use it.
     */
    private List<AttendanceRemindModel> attendanceRemindList;
    private GuideView guide;

    private RadioButton rb_main_tab_me, rb_main_tab_life;
    /**
     * Holds the user-tab fragment: getUserFragment assigns it, and initFragment sets it to the
     * restored user fragment. onActivityResult forwards the detail result to it.
     */
    private Fragment homeFragment;
    private ImageView im_head;
    boolean isLeader;

    boolean isNurserySchool;



    /**
     * Marks the start with from_login, which getBundleExtras reads back into fromLogin.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from_login", true);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        fromLogin = extras.getBoolean("from_login");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a stored role there is nothing to choose fragments by. The session is ended
        // through the library's tokenOut, and the rest of setup, including views and listeners, is
        // skipped.
        final UserRole role = UserPreferences.getCurrentUserRole();
        if (role == null) {
            CrashReportUtil.postCatchedException("currentUserRole == null");
            FrameworkLibManager.getLibListener().tokenOut(mContext, null);
            return;
        }

        // These two flags decide which home and user fragments are built, so they must be set
        // before initFragment runs.
        isLeader = RoleUtil.isLeader(role.getRoleId());
        isNurserySchool = RoleUtil.isNurserySchool(role.getStageState());

        initFragment(savedInstanceState);

        mRbMainTabTalk = (BadgeRadioButton) $(R.id.rb_main_tab_talk);

        mCustomPickers = (CustomPickers) $(R.id.custom_pickers);
        mCustomTwoPickers = (Custom2Pickers) $(R.id.custom_2_pickers);

        // The chat tab is hidden for the one account number compared here.
        if(UserPreferences.getUserInfo().getAccountNo().equals("13800000000")){
            mRbMainTabTalk.setVisibility(View.GONE);
        }

        guide = (GuideView) $(R.id.guide);
        // Moves the guide overlay to the top of its parent's drawing order so it covers the tabs
        // it highlights.
        guide.bringToFront();


        rb_main_tab_me = (RadioButton) $(R.id.rb_main_tab_me);
        rb_main_tab_life = (RadioButton) $(R.id.rb_main_tab_life);
        im_head = (ImageView) $(R.id.im_head);

        initEvent();
        getTeacherTimeList();

        // The notification prompt appears at most once a day, because isTodayFirstStartApp saves
        // today's date whenever it returns true. It is also skipped when notifications are already
        // enabled.
        boolean todayFirstStart = isTodayFirstStartApp(mContext);
        Log.d(TAG,"首次开启: "+todayFirstStart);
        if (todayFirstStart&& !NotificationUtil.isNotificationEnabled(mContext)) {
            //发通知
            showNotificationDialog();
        }

        // Intent routing order: a scheme deep link wins, then a non-zero tab_index, then a push
        // message whose message_woher is 1 or 2. onNewIntent repeats the same order for an
        // instance that is already running.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (isFromHtml(intent)) {
            handleIntentFromHtml(intent);
            return;
        }
        int tabIndex = intent.getIntExtra("tab_index", 0);
        if (tabIndex != 0) {
            displayTab(tabIndex);
            return;
        }
        // Push taps carry message_woher. Any value other than 1 or 2 leaves the screen on its
        // default home tab.
        int messageFrom = intent.getIntExtra("message_woher",0);
        if (messageFrom == 1 || messageFrom == 2) {
            handleMessageAction(intent);
        }
    }

    /**
     * Shows the number of K coins earned and the reason text in a dialog. It returns early, after
     * reporting, when the activity is finishing or destroyed, so no dialog is opened on a window
     * that is going away.
     */
    private void showRewardDialog(ActionRewardModel model) {
        if (isDestroyed() || isFinishing()) {
            CrashReportUtil.postCatchedException("MainActivity已销毁");
            return;
        }
        View view = View.inflate(mContext, R.layout.dialog_reward, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // A null window background leaves only the inflated layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(null);
        TextView tv_add_kmoney = (TextView) view.findViewById(R.id.tv_add_kmoney);
        TextView tv_action_text = (TextView) view.findViewById(R.id.tv_action_text);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        tv_add_kmoney.setText(model.getNumber()+"个K币");
        tv_action_text.setText(model.getInfo());

        // Touches outside do not close this dialog, so this text view or the back key is the way
        // to close it.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        if (isFromHtml(intent)) {
            handleIntentFromHtml(intent);
            return;
        }
        int tabIndex = intent.getIntExtra("tab_index", 0);
        if (tabIndex != 0) {
            displayTab(tabIndex);
            return;
        }
        int messageFrom = intent.getIntExtra("message_woher",0);
        if (messageFrom == 1 || messageFrom == 2) {
            handleMessageAction(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chat badge is recounted on each resume because the message listener is removed while
        // paused and misses anything that arrives in the meantime.
        updateUnreadLabel();
        if (updateUnreadMessge) {
            updateUnreadMessge();
            updateUnreadMessge = false;
        }
        // 注册消息监听
        ImHelper.getInstance().pushActivity(this);
        // Paired with the removal in onPause, so this listener's tones and badge updates happen
        // only while the screen is in the foreground.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // If the user went from the prompt to the system notification settings and came back with
        // notifications now on, the prompt is closed. If they are still off, it stays up.
        if (notificationDialog != null && isGotoNotificationSet && NotificationUtil.isNotificationEnabled(mContext)) {
            isGotoNotificationSet = false;
            notificationDialog.cancel();
            notificationDialog = null;
        }
        // First-run guide. The overlay starts on the top layout with the life tab highlighted, and
        // each tap raises the step by one before the switch acts on the new value. Step 1
        // highlights the me tab. Step 2 highlights the avatar and checks the me tab, which
        // switches tabs through the radio group listener. Step 3 leaves the guide.
        if (AppPreferences.getGuideFirst()) {
            guide.setVisibility(View.VISIBLE);
            guide.addLayoutRes(R.layout.layout_guide_top);
            guide.addHighLight(new GuideView.HighLightBean(1, rb_main_tab_life));
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guide.setStep(guide.getStep() + 1);
                    switch (guide.getStep()) {
                        case 1:

                            guide.addLayoutRes(R.layout.layout_guide_first);
                            guide.addHighLight(new GuideView.HighLightBean(1, rb_main_tab_me));
                            break;
                        case 2:
                            guide.addLayoutRes(R.layout.layout_guide_second);
                            guide.addHighLight(new GuideView.HighLightBean(1, im_head));
                            rb_main_tab_me.setChecked(true);
                            break;
                        case 3:
                            // The flag is cleared before leaving, so the onResume that follows the
                            // detail screen hides the guide instead of starting it again.
                            AppPreferences.setGuideFirst(false);
                            startActivityForResult(new Intent(mContext, UserDetailActivity.class), REQUESTCODE_TO_DETAIL);
                            guide.setVisibility(View.GONE);
                            break;
                    }
                }
            });
        } else {
            guide.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume's registration with the IM helper and the chat manager.
        ImHelper.getInstance().popActivity(this);
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    private void initEvent() {
        RadioGroup rg_main = (RadioGroup) $(R.id.rg_main);

        // Maps each tab button to its index. Checking a button from code, as the guide's second
        // step does, also arrives here.
        rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_main_tab_home:
                        displayTab(TAB_INDEX_HOME);
                        break;
                    case R.id.rb_main_tab_talk:
                        displayTab(TAB_INDEX_TALK);
                        break;
                    case R.id.rb_main_tab_life:
                        displayTab(TAB_INDEX_LIFE);
                        break;
                    case R.id.rb_main_tab_repository:
                        displayTab(TAB_INDEX_REPOSITORY);
                        break;
                    case R.id.rb_main_tab_me:
                        displayTab(TAB_INDEX_USER);
                        break;
                }
            }
        });
    }

    @Override
    protected boolean isMainPage() {
        return true;
    }

    @Override
    protected void initViewsAndEvents() {}

    /**
     * Event -111 asks this screen to show its shared picker; the data map carries an action
     * string, the item list and the current item. The choice is posted back as event -112 with the
     * same action string, so a requester can tell its own answer apart from others that use the
     * picker.
     */
    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        switch (eventCenter.getEventCode()) {
            case -111: {
                Map<String, Object> data = (Map<String, Object>) eventCenter.getData();
                final String action = (String) data.get("action");
                final List<CustomPickerItem> list = (List<CustomPickerItem>) data.get("list");
                final CustomPickerItem current = (CustomPickerItem) data.get("current");

                // The listener is replaced on every request, so only the most recent requester's
                // action is echoed back.
                mCustomPickers.setOnSelectItemListener(new CustomPickers.OnSelectItemListener() {
                    @Override
                    public void OnSelect(int index, CustomPickerItem selectedItem) {
                        Map<String, Object> callbackData = new HashMap<>();
                        callbackData.put("action", action);
                        callbackData.put("select", selectedItem);
                        EventBus.getDefault().post(new EventCenter(-112, callbackData));
                    }
                });
                mCustomPickers.show(list, current);
            }
            break;
        }
    }

    /**
     * The count is read on the calling thread. runOnUiThread applies the badge change at once on
     * the UI thread and posts it from any other thread, so the IM listener can call this too.
     */
    public void updateUnreadLabel() {
        int count = HuanXinUtil.getUnreadMessageCount();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    mRbMainTabTalk.setBadgeNumber(count);
                } else {
                    mRbMainTabTalk.setBadgeNumber(-1);
                }
            }
        });
    }

    /**
     * On a fresh start all five fragments are built in tab order, but only the current one, home,
     * is added; the others are added the first time they are shown. After recreation the fragment
     * manager has already reattached the fragments added earlier. They are found by tag, and only
     * the missing ones are created, which keeps one instance per tag.
     */
    private void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            fragments = new ArrayList<>();
            fragments.add(getHomeFragment(isLeader, isNurserySchool));
            fragments.add(new MainTalkFragment());
            fragments.add(new SchoolCircleFragment());
            fragments.add(new MainRepositoryFragment());
            fragments.add(getUserFragment(isLeader, isNurserySchool));

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.ll_main_fragment_content, fragments.get(currentTab), getFragmentTag(currentTab));
            fragmentTransaction.commit();
        } else {
            Fragment fragmentHome = getSupportFragmentManager().findFragmentByTag(getFragmentTag(TAB_INDEX_HOME));
            Fragment fragmentTalk = getSupportFragmentManager().findFragmentByTag(getFragmentTag(TAB_INDEX_TALK));
            Fragment fragmentLife = getSupportFragmentManager().findFragmentByTag(getFragmentTag(TAB_INDEX_LIFE));
            Fragment fragmentRepository = getSupportFragmentManager().findFragmentByTag(getFragmentTag(TAB_INDEX_REPOSITORY));
            Fragment fragmentMe = getSupportFragmentManager().findFragmentByTag(getFragmentTag(TAB_INDEX_USER));

            if (fragmentHome == null) {
                fragmentHome = getHomeFragment(isLeader, isNurserySchool);
            }
            if (fragmentTalk == null) {
                fragmentTalk = new MainTalkFragment();
            }
            if (fragmentRepository == null) {
                fragmentRepository = new MainRepositoryFragment();
            }
            if (fragmentLife == null) {
                fragmentLife = new SchoolCircleFragment();
            }
            if (fragmentMe == null) {
                fragmentMe = getUserFragment(isLeader, isNurserySchool);
            }
            // Points onActivityResult's forwarding at the restored user fragment rather than at a
            // freshly built instance.
            homeFragment = fragmentMe;

            fragments = new ArrayList<>();
            fragments.add(fragmentHome);
            fragments.add(fragmentTalk);
            fragments.add(fragmentLife);
            fragments.add(fragmentRepository);
            fragments.add(fragmentMe);
        }
    }

    // 更换角色时，更新Fragment
    public void chageFragmentForUserRoleChanged(UserRole role) {
        // Positions 0 and 4 are the home and user tabs. Both old fragments are removed in one
        // transaction, and new ones matching the role go into the list, but only the current tab's
        // fragment is added now. For example, on the chat tab nothing is added, and the new home
        // and user fragments attach the first time their tabs are shown.
        Fragment oldFragmentHome = fragments.get(0);
        Fragment oldFragmentMe = fragments.get(4);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(oldFragmentHome);
        fragmentTransaction.remove(oldFragmentMe);
        isLeader = RoleUtil.isLeader(role.getRoleId());
        isNurserySchool = RoleUtil.isNurserySchool(role.getStageState());
        fragments.set(0, getHomeFragment(isLeader,isNurserySchool));
        fragments.set(4, getUserFragment(isLeader, isNurserySchool));
        // True only when the current tab is 0 or 4, because those new fragments were never added.
        // The other tabs' fragments are still attached.
        if (!fragments.get(currentTab).isAdded()) {
            fragmentTransaction.add(R.id.ll_main_fragment_content, fragments.get(currentTab), getFragmentTag(currentTab));
        }
        fragmentTransaction.commit();
    }

    // 更换幼儿园或小学时，更新主页Fragment
    public void chageHomeFragmentForStageChanged() {
        // The selected class's stage is written into the stored current role first, so later reads
        // of the role, including the one in getHomeFragment, see the new stage. Only the home
        // fragment is rebuilt; the user fragment at position 4 is kept.
        int newStageStata = UserPreferences.getSelectClass().getStageState();
        UserRole role = UserPreferences.getCurrentUserRole();
        role.setStageState(newStageStata);
        UserPreferences.setCurrentUserRole(role);
        isLeader = RoleUtil.isLeader(role.getRoleId());
        isNurserySchool = RoleUtil.isNurserySchool(role.getStageState());

        Fragment oldFragmentHome = fragments.get(0);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(oldFragmentHome);
        fragments.set(0, getHomeFragment(isLeader, isNurserySchool));
        if (!fragments.get(currentTab).isAdded()) {
            fragmentTransaction.add(R.id.ll_main_fragment_content, fragments.get(currentTab), getFragmentTag(currentTab));
        }
        fragmentTransaction.commit();
    }



    /**
     * Leaders get the directors home for role id "11" and the leader home for any other id. Other
     * users get the nursery or middle-school home according to their stage. The role id is read
     * again from preferences, not passed in.
     */
    private Fragment getHomeFragment(boolean isLeader, boolean isNurserySchool) {
        if (isLeader) {
            String roleCode = UserPreferences.getCurrentUserRole().getRoleId();
            if (roleCode.equals("11")){
                return new MainHomeFragmentDirectors();
            }else {
                return new MainHomeFragmentLeader();
            }
        }else {
            if (isNurserySchool){
                return  new MainHomeFragmentNurserySchool();
            }else {
               return  new MainHomeFragmentMiddleSchool();
            }
        }
    }
    /**
     * Besides returning the new user fragment, it stores it in homeFragment, which is where
     * onActivityResult forwards the detail result.
     */
    private Fragment getUserFragment(boolean isLeader, boolean isNurserySchool) {
        if (isLeader) {
                homeFragment = new MainUserFragmentLeader();
        }else {
            if (isNurserySchool){
                homeFragment = new MainUserFragmentNurserySchool();
            }else {
                homeFragment = new MainUserFragmentMiddleSchool();
            }
        }
        return homeFragment;
    }


    /**
     * A request for the tab already shown is ignored. The switch itself runs later through
     * mHandler: every other added fragment is hidden, and the target is shown, or added with its
     * tag the first time. For the chat tab the IM login is checked first, and the switch may wait
     * for it.
     */
    private void displayTab(final int tabIndex) {
        if (currentTab == tabIndex) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {

                currentTab = tabIndex;
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if (currentTab == i) {
                        if (!fragment.isAdded()) {
                            // Adding with the tab's tag is what lets initFragment find this
                            // fragment again after recreation.
                            fragmentTransaction.add(R.id.ll_main_fragment_content, fragment, getFragmentTag(tabIndex));
                        } else {
                            fragmentTransaction.show(fragment);
                        }
                    } else {
                        if (fragment.isAdded()) {
                            fragmentTransaction.hide(fragment);
                        }
                    }
                }
                // commitAllowingStateLoss does not throw if the activity state was already saved.
                // That can happen because this runnable may be posted from the asynchronous IM
                // login callback.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        // Chat needs an IM session. While a login is in progress, the user is only told to wait.
        // With no login, or with an empty or null access token, the app logs in with the stored
        // user id and password before switching. Otherwise the switch happens at once.
        if (tabIndex == TAB_INDEX_TALK) {
            boolean isLogin = EMClient.getInstance().isLoggedInBefore();
            boolean isConnected = EMClient.getInstance().isConnected();
            String sessionId = EMClient.getInstance().getAccessToken();
            Log.d(TAG,"isLogin: "+isLogin+"  isConnected: "+isConnected+"  hasAccessToken: "+!TextUtils.isEmpty(sessionId));
            // 2: 登录中, 0: 未登录
            int huanxinLoginStatus = IMLibManager.getHuanxinLoginStatus();
            if (huanxinLoginStatus == 2) {
                mToast.showMessage("聊天初始化中，请稍后");
            } else if (huanxinLoginStatus == 0 ||
                    sessionId==null || sessionId.equals("")) {
                UserModel userInfo = UserPreferences.getUserInfo();
                String loginPassword = UserPreferences.getPassword();
                // Any open dialog is closed before the loading dialog is shown, so only one is on
                // screen.
                mDialog.closeDialog();
                mDialog.showLoadingDialog();

                HuanXinUtil.login(this, userInfo.getUserId(), loginPassword, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        mDialog.closeDialog();
                        mHandler.post(run);
                    }

                    @Override
                    public void onError(int code, String message) {
                        mDialog.closeDialog();
                        mDialog.showConfirmDialog("聊天初始化失败", "(" + code + ")" + message, new Runnable() {
                            @Override
                            public void run() {
                                // Retrying works because currentTab still holds the old tab, so
                                // displayTab does not return early.
                                displayTab(tabIndex);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                });
            } else {
                mHandler.post(run);
            }
        } else {
            mHandler.post(run);
        }
    }

    /**
     * Loads the data and the listener into the single-column picker. Unlike showTwoPickersView, it
     * does not call show.
     */
    public void showPickersView(List<CustomPickerItem> list, CustomPickerItem currentItem, CustomPickers.OnSelectItemListener onListener) {
        mCustomPickers.setData(list, currentItem);
        mCustomPickers.setOnSelectItemListener(onListener);
    }

    /**
     * Loads the class list into the two-column picker, sets its title and shows it. The given
     * listener receives the choice.
     */
    public void showTwoPickersView(List<CustomPickerItem> list, Custom2Pickers.On2PickerSelectItemListener
            onListener) {
        mCustomTwoPickers.setData(list);
        mCustomTwoPickers.setOnSelectItemListener(onListener);
        mCustomTwoPickers.setTitle("选择班级");
        mCustomTwoPickers.show();
    }

    /**
     * Tags used both when adding fragments and when looking them up after recreation. Any index
     * outside the five known ones falls through to the user tag.
     */
    private String getFragmentTag(int tabIndex) {
        switch (tabIndex) {
            case TAB_INDEX_HOME:
                return "tag_fragment_home";
            case TAB_INDEX_TALK:
                return "tag_fragment_chat";
            case TAB_INDEX_LIFE:
                return "tag_fragment_life";
            case TAB_INDEX_REPOSITORY:
            		return "tag_fragment_repository";
            case TAB_INDEX_USER:
            default:
                return "tag_fragment_me";
        }
    }

    /**
     * The list is compared with the cached copy on a background thread. A changed, empty list
     * clears the calendar entries and the cache. A changed, non-empty list asks for calendar
     * permission, and the entries are written in onRequestPermissionsResult. An unchanged list
     * only checks that its first entry is still in the calendar. The permission request touches
     * the screen's views, so it is made on the UI thread.
     */
    private void getTeacherTimeList() {
        ApiClock.getTeacherTimeList(mContext, new ApiBase.ResponseMoldel<List<AttendanceRemindModel>>() {
            @Override
            public void onSuccess(List<AttendanceRemindModel> list) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String[] permissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
                        // Stored before any permission request, because onRequestPermissionsResult
                        // writes this field's contents into the calendar.
                        attendanceRemindList = list;
                        List<AttendanceRemindModel> localCache = AppPreferences.getAttendanceClockRemind();
                        if (CalendarHelper.dataChanged(attendanceRemindList, localCache)) {
                            // A changed list that is null or empty is handled by clearing the
                            // calendar entries and the cache, with no permission prompt.
                            if (attendanceRemindList == null || attendanceRemindList.size() == 0) {
                                CalendarHelper.cancelClockDate(mContext);
                                AppPreferences.setAttendanceClockRemind(null);
                            } else {
                                runOnUiThread(() -> ActivityCompat.requestPermissions(MainActivity.this, permissions,
                                        REQUEST_CODE_PERMISSIONS_CALENDAR));
                            }
                        } else {
                            if (attendanceRemindList != null && attendanceRemindList.size() > 0) {
                                AttendanceRemindModel model = attendanceRemindList.get(0);
                                // If the calendar no longer has the first reminder, the same
                                // permission path rewrites the whole list. If the entry is there,
                                // nothing is written.
                                boolean hasClock = CalendarHelper.queryClockByStartTime(mContext, model);
                                if (!hasClock) {
                                    runOnUiThread(() -> ActivityCompat.requestPermissions(MainActivity.this, permissions,
                                            REQUEST_CODE_PERMISSIONS_CALENDAR));
                                }
                                TLog.i(TAG, "getTeacherTimeList hasClock: " + hasClock);
                            }
                        }
                    }
                }).start();
            }

            // A failed request is ignored, leaving the calendar and the cache as they were.
            @Override
            public void onFailure(int code, String msg) {}
        });
    }

    // 判断是否今日第一次启动
    public static boolean isTodayFirstStartApp(Context mContext) {
        // Compares the saved yyyy-MM-dd string with today's. On a mismatch, today's date is saved
        // and true is returned, so a second call on the same day returns false. Any exception
        // returns true, so the day is treated as new. commit writes the date synchronously before
        // returning.
        try {
            SharedPreferences spf = mContext.getSharedPreferences("NB_TODAY_FIRST_START_APP", Context.MODE_PRIVATE);
            //获取上次存储的启动日期
            String startTimeStr = spf.getString("startAppTime", "2020-01-08");
            //获取现在的日期
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currTime = sdf.format(new Date());

            if (!TextUtils.isEmpty(currTime) && !TextUtils.isEmpty(startTimeStr)) {
                if (!startTimeStr.equals(currTime)) {
                    spf.edit().putString("startAppTime", currTime).commit();
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG_LOG, "是否为今日首次启动APP,获取异常: " + e.toString());
            return true;
        }
        return false;
    }

    /**
     * The open notification prompt. onResume closes it once settings were visited and
     * notifications are enabled.
     */
    private android.app.AlertDialog notificationDialog;
    /**
     * Set when the user opens the system notification settings from the prompt, so onResume knows
     * to check again on return.
     */
    private boolean isGotoNotificationSet;
    /**
     * Both notificationDialog and builder refer to the same dialog. The open icon sends the user
     * to settings and leaves the prompt up, and the close icon cancels it.
     */
    private void showNotificationDialog() {
        if (isDestroyed() || isFinishing()) {
            CrashReportUtil.postCatchedException("MainActivity已销毁");
            return;
        }
        View view = View.inflate(mContext, R.layout.dialog_now_notification, null);
         notificationDialog = builder = new android.app.AlertDialog.Builder(mContext).setView(view).create();
        builder.show();
        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().setBackgroundDrawable(null);


        ImageView im_open = (ImageView) view.findViewById(R.id.im_open);
        ImageView iv_dialog_close = (ImageView) view.findViewById(R.id.iv_dialog_close);
        im_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationUtil.gotoSet(mContext);
                isGotoNotificationSet = true;
            }
        });
        iv_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isGotoNotificationSet = false;
                builder.cancel();
                // Only builder is cleared here. notificationDialog still refers to the cancelled
                // dialog, but with isGotoNotificationSet false, onResume does not touch it.
                builder=null;
            }
        });

    }
    private AlertDialog builder;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS_CALENDAR) {
            if (PermissionsUtil.verifyPermissions(grantResults)) {
                TLog.i(TAG, "onRequestPermissionsResult thread:" + Thread.currentThread().getName());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (CalendarHelper.setClockDate(mContext, attendanceRemindList)) {
                            AppPreferences.setAttendanceClockRemind(attendanceRemindList);
                        }
                    }
                }).start();
            }
        } else {
            WebStart.onRequestPermissionsResult(mContext, requestCode, permissions, grantResults);
        }
    }

    /**
     * Each received message triggers the notifier's vibration and tone, and then the badge is
     * recounted. Command messages only recount. Read, delivered, changed and recalled events are
     * ignored.
     */
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //提示新消息
            for (EMMessage message : messages) {
                ImHelper.getInstance().getNotifier().vibrateAndPlayTone(message);
            }
            updateUnreadLabel();

        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            updateUnreadLabel();
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {}
    };


    /**
     * 处理来自h5的跳转
     *
     * @param intent
     */
    private void handleIntentFromHtml(Intent intent) {
        // Both callers check isFromHtml first, so the data URI is non-null here. After the scheme
        // prefix is removed, a remainder starting with news opens the news detail with the id
        // query parameter, and anything else does nothing.
        Uri uri = intent.getData();
        String uriStr = uri.toString();

        if (uriStr.replace(SCHEME_STR, "").startsWith("news")) {
            String newsId = uri.getQueryParameter("id");
            TLog.i(TAG,"uriStr : "+uriStr);
            TLog.i(TAG,"id : "+newsId);
            NewsDetailActivcity.startActivity(getContext(), newsId);
        }
    }

    /**
     * 判断intent是否来自h5
     *
     * @param intent
     * @return
     */
    private boolean isFromHtml(Intent intent) {
        // True only for ACTION_VIEW intents whose data URI starts with SCHEME_STR.
        if (intent == null) return false;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null && uri.toString().startsWith(SCHEME_STR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理消息跳转
     * @param intent
     */
    private void handleMessageAction(Intent intent) {
        // Reads message_type_key, message_url and a JSON object of string parameters, parsed into
        // a map. Source 1 is a message for the current role: the fragments are rebuilt and the
        // action runs at once. Source 2 belongs to another role, which is switched to after a
        // confirm dialog. Any exception, such as malformed JSON, is printed and the message is
        // dropped.
        try{
            String type = intent.getStringExtra("message_type_key");
            String url = intent.getStringExtra("message_url");
            String paramsJson = intent.getStringExtra("message_params");
            Map<String,String> paramsMap = null;
            if (!TextUtils.isEmpty(paramsJson)){
                paramsMap = new Gson().fromJson(paramsJson,new TypeToken<Map<String,String>>(){}.getType());
            }

            int source = intent.getIntExtra("message_woher",0);

            if (source == 1) {
                // 更换角色
                chageFragmentForUserRoleChanged(UserPreferences.getCurrentUserRole());
                MessageActionUtil.handleMessgeAction(mContext,type,url,paramsMap,null,-1);
            } else if (source == 2) {
                String roleId = intent.getStringExtra("message_role_id");
                UserRole role = UserRole.getRoleById(roleId);
                // An unknown role id ends handling without showing a dialog.
                if (role == null) {
                    return;
                }
                String currentRoleName = UserPreferences.getCurrentUserRole().getRoleName();
                String message = "当前为【" + currentRoleName + "】角色，需要切换到【" + role.getRoleName() + "】角色才能查看消息具体内容，确认切换并查看吗？";
                // paramsMap is assigned twice, so the anonymous listener cannot capture it, but
                // this effectively final copy can be captured.
                Map<String, String> finalParamMap = paramsMap;
                final CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
                final CustomDialog customDialog = customBuilder.create();
                customBuilder.setMessage(message).setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialog.cancel();
                        swichRoleAndToMsgDetail(role,type,url,finalParamMap);
                    }
                });
                customDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The steps run in order. The server accepts the role, the role is saved and the cached menu
     * and class lists are dropped, then the class list is fetched and saved, with its first class
     * selected when it is non-empty. Only then are the fragments rebuilt and the message action
     * run, and the flag makes the next onResume refetch unread counts. A failed class fetch leaves
     * the new role saved and the fragments unchanged.
     */
    private void swichRoleAndToMsgDetail(final UserRole role,String type,String url,Map<String,String> paramsMap) {
        mDialog.showLoadingDialog();
        ApiUser.choiceRole(mContext,role.getRoleId(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                UserPreferences.setCurrentUserRole(role);
                UserPreferences.removeHomeMenuList();
                UserPreferences.removeClassList();
                ApiUser.listUserClazz(mContext,new ApiBase.ResponseMoldel<List<ClazzModel>>() {
                    @Override
                    public void onSuccess(List<ClazzModel> data) {
                        mDialog.closeDialog();
                        UserPreferences.setClassList(data);
                        if (data.size() > 0) {
                            UserPreferences.setSelectClass(data.get(0));
                        }

                        chageFragmentForUserRoleChanged(role);
                        MessageActionUtil.handleMessgeAction(mContext,type,url,paramsMap,null,-1);
                        updateUnreadMessge = true;
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        mDialog.closeDialog();
                        mToast.showMessage("加载班级信息失败," + msg);
                    }
                });
            }
            @Override
            public void onFailure(int code, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null,message);
            }
        });
    }

    /**
     * Passes a menu refresh to the user-tab fragment, but only when it is attached.
     */
    public void updateUserMenus() {
        Fragment meFragment = fragments.get(4);
        if (meFragment != null && meFragment.isAdded()) {
            ((BaseMainUserFragment) meFragment).updateUserMenus();
        }
    }

    private void updateUnreadMessge() {
        // Stores both server counts in MessageHelper, then tells the home and user fragments to
        // refresh if they are attached. A failure is ignored.
        ApiMessage.getUnreadCount(mContext, new ApiBase.ResponseMoldel<MessageCountUnread>() {
            @Override
            public void onSuccess(MessageCountUnread data) {
                MessageHelper.setLeftMessageUnreadCount(data.getLeftCount());
                MessageHelper.setRightMessageUnreadCount(data.getRightCount());
                BaseMainHomeFragment homeFragment = (BaseMainHomeFragment) fragments.get(0);
                if (homeFragment != null && homeFragment.isAdded()) {
                    homeFragment.updateUnreadMessge();
                }
                BaseMainUserFragment userFragment = (BaseMainUserFragment) fragments.get(4);
                if (userFragment != null && userFragment.isAdded()) {
                    userFragment.updateUnreadMessge();
                }
            }

            @Override
            public void onFailure(int code, String msg) {}
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.i(TAG,"main... onActivityResult -------- ");
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                chageFragmentForUserRoleChanged(UserPreferences.getCurrentUserRole());
            }
            if(requestCode==REQUESTCODE_TO_DETAIL){
                    homeFragment.onActivityResult(requestCode,resultCode,data);
            }
        }
    }
}
