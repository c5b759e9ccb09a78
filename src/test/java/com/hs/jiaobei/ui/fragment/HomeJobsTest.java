/*
 * Tests the home tab of MainActivity for several roles through Robolectric, each test signing in
 * with a phone number and role id it names. open() signs in, builds a new MainActivity as the
 * login does, and keeps its controller, so a test can pause and resume the latest one to make the
 * home load again. Taps go through tap(): it clears the started-intent queue, clicks the nearest
 * view that has a listener, runs the main looper, and returns the next started intent that is not
 * a permission request, so null means the tap started nothing. Tests change rows of StubServer's
 * tables directly and put them back in finally, since this class keeps no table snapshot. h5()
 * checks H5 page URLs against the address set in setUp.
 */
package com.hs.jiaobei.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.ClassCheckActivity;
import com.hs.jiaobei.ui.activity.CorrectExaminationPaperActivity;
import com.hs.jiaobei.ui.activity.GrowthHomeActivity;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.ui.activity.PickupHomeActivity;
import com.hs.jiaobei.ui.activity.ViewScoreActivity;
import com.hs.jiaobei.ui.activity.lookme.BaseLookmeDetailActivity;
import com.hs.jiaobei.ui.activity.lookme.LookmeDetailGeaterNActivity;
import com.hs.jiaobei.ui.activity.lookme.LookmeTypeListActivity;
import com.hs.jiaobei.model.LookmeVideoModel;
import com.hs.jiaobei.utils.WebNativeUtil;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.framework.ui.activity.WebActivity;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.micro.lesson.ui.MainMicroLessonActivity;
import com.lorbera.micro.ui.RecordReadyActivity;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.schoollife.ui.activity.SchoolCircleActivity;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.message.MainMsgActivity;
import com.lorbera.user.ui.activity.message.NoticePublishActivity;
import com.lorbera.user.ui.activity.message.NoticePublishActivityDirectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.calendar.CalendarProviderStandIn;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.classShown;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's jobs for each role: banner, menu grid, messages, class applications, figures and links, refresh, calendar reminders. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The backend each test reads and changes; freshApp gives a new one for each test.
     */
    private StubServer server;
    /**
     * The controller of the MainActivity that open created last; a test that opens twice can pause
     * and resume only the latest.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        AppPreferences.setGuideFirst(false);
        // the H5 front end at the stand-in's address, set the way the developer page sets it
        AppPreferences.setH5Server(server.url() + "/h5/index.html");
    }

    /** Signs in with the role and opens the main screen as the login does. */
    private MainActivity open(String phone, String roleId) throws Exception {
        // Each call makes a new activity; ones opened earlier in the test are left as they are.
        signIn(phone, roleId);
        // setup takes it through create, start and resume, so the home starts loading at once.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("from_login", true)).setup();
        return controller.get();
    }

    /** A row for the backend's store, as the world outside the app writes it. */
    private static JsonObject row(String... keyValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    private static boolean shows(Activity activity, String text) {
        return viewWithText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps the view as a finger does (on the clickable view around it) and gives the screen the app started, if any. */
    private static Intent tap(View view) {
        // Cleared first, so the intent returned is one this tap started and not one left over from
        // earlier.
        shadowOf(app()).clearNextStartedActivities();
        // A text view often has no listener of its own, so the walk climbs to the nearest ancestor
        // that has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Lets the work the click posted run before the queue is read.
        ShadowLooper.idleMainLooper();
        // Null when nothing started; tests assert this for entries that only show a toast or a
        // picker.
        return started();
    }

    private static Intent tap(Activity activity, String text) {
        return tap(viewWithText(activity.getWindow().getDecorView(), text));
    }

    private static Intent tap(Activity activity, int id) {
        return tap(activity.findViewById(id));
    }

    /** The next screen the app started, leaving out the system's permission requests. */
    private static Intent started() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The calendar permission request arrives as such an intent and would otherwise stand
        // before the screen the tap opened.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // A null intent fails here, so tests that expect nothing use assertNull instead.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The H5 page NativeWebActivity is started on: the URL WebStart built on the stand-in H5 address. */
    private Uri h5(Intent intent, String page) {
        assertOpens(NativeWebActivity.class, intent);
        Uri url = Uri.parse(intent.getStringExtra("url"));
        // The page must be the first query parameter, with more following: for "syllabus" the URL
        // starts with the server address plus /h5/index.html?page=syllabus&.
        assertTrue(url.toString().startsWith(server.url() + "/h5/index.html?page=" + page + "&"));
        assertEquals("android", url.getQueryParameter("platform"));
        // Every page gets a non-empty login token.
        assertTrue(url.getQueryParameter("token").length() > 0);
        // Returned so callers can check further query parameters.
        return url;
    }

    /** Pulls the settled home (its current class shown) down with a finger and lets go. */
    private static void pull(Activity activity) throws Exception {
        // Pulls only once the current class shows, so the home has its data before the refresh.
        classShown(activity);
        View frame = activity.findViewById(R.id.ptrFrame);
        long t = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f;
        // The finger goes down at y 100, makes 50 moves from 120 to 1100 in steps of 20, then
        // lifts at 1100: a 1000 px drag, with each event timed t + y.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int y = 120; y <= 1100; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, 1100, 0));
    }

    /** Shows the banner at the index, taps it with a finger and gives the screen the app started, if any. */
    private static Intent tapBanner(Activity activity, int index) {
        // The banner's first child is its ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.flybanner)).getChildAt(0);
        // The pager's count is 4 × 2000 in the banner test, so count/2 + index starts at 4000 +
        // index, in the middle of the pages; 4000 is a multiple of the 4 banners.
        pager.setCurrentItem(pager.getAdapter().getCount() / 2 + index, false);
        // Lets the page change settle before the tap.
        ShadowLooper.idleMainLooper();
        shadowOf(app()).clearNextStartedActivities();
        long t = SystemClock.uptimeMillis();
        // A tap at the pager's centre: down and up 50 ms apart at the same point, with no move.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() / 2f, pager.getHeight() / 2f, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pager.getWidth() / 2f, pager.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
        return started();
    }

    @Test
    public void eachBannerTypeOpensWhatItNames() throws Exception {
        MainActivity main = open("13900000001", "3");
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.flybanner)).getChildAt(0);
        // Four banners, with the pager's count 2000 times that.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4 * 2000);
        // The calendar permission request, made when the clock times arrive, would cancel a tap still pending.
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);

        Intent news = tapBanner(main, 0);
        assertOpens(NewsDetailActivcity.class, news);
        assertEquals("901", news.getStringExtra("newsId"));
        // The second banner's type opens nothing.
        assertNull(tapBanner(main, 1));
        Intent web = tapBanner(main, 2);
        assertOpens(WebActivity.class, web);
        // An in-app web page served by the backend.
        assertEquals(server.url() + "/pages/open-day.html", web.getStringExtra("url"));
        Intent browser = tapBanner(main, 3);
        // The last banner hands its link to the system as a view intent.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/enrol", browser.getDataString());
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        MainActivity main = open("13900000001", "3");
        // Waits for both the menu and the homework list before tapping.
        waitFor(() -> shows(main, "发通知") && shows(main, "有理数 精选练习"));
        assertOpens(RecordReadyActivity.class, tap(main, "录播"));
        assertOpens(MainMicroLessonActivity.class, tap(main, "微课"));
        assertOpens(ViewScoreActivity.class, tap(main, "成绩"));
        assertOpens(SchoolCircleActivity.class, tap(main, "班级圈"));
        assertOpens(NoticePublishActivity.class, tap(main, "发通知"));
        Intent marking = tap(main, "阅卷");
        assertOpens(CorrectExaminationPaperActivity.class, marking);
        // The marking screen gets its page address as loadUrl.
        assertEquals(server.url() + "/pages/marking.html", marking.getStringExtra("loadUrl"));

        // the micro page assigns homework; back on home the homework list is reloaded
        assertEquals("303", h5(tap(main, "布置作业"), "homework-assign").getQueryParameter("clazzId"));
        // A new homework for class 303 by user 2001, timed today at 23:59, as the micro page would
        // write it.
        JsonObject homework = row("arrange_id", "1199", "type", "1", "teacherId", "2001", "clazzIds", "303",
                "arrange_type", "3", "arrange_title", "课堂小测", "create_date", StubServer.today() + " 23:59");
        server.table("homework").add(homework);
        try {
            // Pausing and resuming is how the home notices a return from the page, and it reloads
            // its homework then.
            controller.pause().resume();
            waitFor(() -> shows(main, "课堂小测"));
        } finally {
            // Removed so that the table is as it was for later tests.
            server.table("homework").remove(homework);
        }

        // A second user's home, which shows the nursery menu.
        MainActivity nursery = open("13900000002", "3");
        waitFor(() -> shows(nursery, "园所风采"));
        // That entry is not in this menu.
        assertFalse(shows(nursery, "平安校园"));
        assertOpens(GrowthHomeActivity.class, tap(nursery, "成长档案"));
        assertOpens(PickupHomeActivity.class, tap(nursery, "课后服务"));
        assertEquals("menu", h5(tap(nursery, "园务公告"), "school-notice").getQueryParameter("from"));
        Intent web = tap(nursery, "园所风采");
        assertOpens(WebActivity.class, web);
        assertEquals(server.url() + "/pages/campus-style.html", web.getStringExtra("url"));
        // This entry starts nothing: its message is not configured, and a toast says so.
        assertNull(tap(nursery, "评价"));
        assertEquals("自定义提示语未配置", ShadowToast.getTextOfLatestToast());
    }

    /** The sizes of the menu pages, smallest first. */
    private static List<Integer> menuPages(Activity activity) {
        // Only the pages the pager has made as children are counted.
        ViewPager pager = activity.findViewById(R.id.viewpager_menu);
        List<Integer> sizes = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            sizes.add(((GridView) pager.getChildAt(i).findViewById(R.id.gridView)).getAdapter().getCount());
        }
        // Sorted so the check does not rest on the order in which the pager keeps its pages.
        Collections.sort(sizes);
        return sizes;
    }

    @Test
    public void theMenuIsPagedBySize() throws Exception {
        MainActivity seven = open("13900000001", "3");
        waitFor(() -> menuPages(seven).size() == 2);
        // Seven entries come as pages of 6 and 1, with one indicator dot per page.
        assertEquals(List.of(1, 6), menuPages(seven));
        assertEquals(2, ((ViewGroup) seven.findViewById(R.id.viewpager_point)).getChildCount());

        MainActivity eight = open("13900000002", "3");
        waitFor(() -> shows(eight, "园所风采"));
        // Eight entries fit on a single page, and the indicator is hidden.
        assertEquals(List.of(8), menuPages(eight));
        assertFalse(eight.findViewById(R.id.viewpager_point).isShown());

        MainActivity more = open("13900000003", "11");
        waitFor(() -> menuPages(more).size() == 2);
        // Nine entries come as 8 and 1.
        assertEquals(List.of(1, 8), menuPages(more));
    }

    @Test
    public void directorsPickAClassBeforeAJumpThatNeedsOne() throws Exception {
        MainActivity main = open("13900000003", "11");
        waitFor(() -> shows(main, "班级圈"));
        // A director without a chosen class gets the picker instead of the screen.
        assertNull(tap(main, "班级圈"));
        View picker = main.findViewById(R.id.custom_2_pickers);
        waitFor(() -> picker.isShown() && viewWithText(picker, "初中") != null);
        // The picker goes by stage, then class; choosing the class opens the waiting screen and
        // stores 303 as the chosen class.
        tap(viewWithText(picker, "初中"));
        assertOpens(SchoolCircleActivity.class, tap(viewWithText(picker, "初一(1)班")));
        assertEquals("303", UserPreferences.getSelectClassId());

        // The syllabus needs a class too, so the picker shows again, and the class chosen is
        // passed as clazzId.
        assertNull(tap(main, "课程表"));
        assertTrue(picker.isShown());
        assertEquals("302", h5(tap(viewWithText(picker, "中一班")), "syllabus").getQueryParameter("clazzId"));

        // Notices need no class: the directors' screen opens and the picker hides.
        assertOpens(NoticePublishActivityDirectors.class, tap(main, "发通知"));
        assertFalse(picker.isShown());
        tap(main, "财务");
        // Finance only shows a toast.
        assertEquals("财务功能即将开放", ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void messagesOpenOnTheTabWithUnreadAndTheBadgesFollowTheStore() throws Exception {
        MainActivity main = open("13900000001", "3");
        // The store starts with two unread messages.
        waitFor(() -> "2".equals(text(main, R.id.tv_home_message_count)));
        Intent messages = tap(main, R.id.ll_home_msg);
        assertOpens(MainMsgActivity.class, messages);
        // The first tab, index 0, holds unread messages.
        assertEquals(0, messages.getIntExtra("tab_index", -1));

        // the notice is read (there is no read endpoint on this branch: the store changes), the home is pulled
        JsonObject notice = server.find("messages", "id", "1801");
        // Notice 1801 is marked read; finally puts it back to unread.
        notice.addProperty("if_read", 1);
        try {
            pull(main);
            waitFor(() -> "1".equals(text(main, R.id.tv_home_message_count)));
            // With the notice read, the messages open on tab 1, where unread ones remain.
            assertEquals(1, tap(main, R.id.ll_home_msg).getIntExtra("tab_index", -1));
            main.findViewById(R.id.rb_main_tab_me).performClick();
            // The me tab's badge view exists only once that tab is built, hence the null check.
            waitFor(() -> main.findViewById(R.id.tv_user_message_count) != null && "1".equals(text(main, R.id.tv_user_message_count)));
            assertTrue(main.findViewById(R.id.tv_user_message_count).isShown());
        } finally {
            notice.addProperty("if_read", 0);
        }
    }

    @Test
    public void theHeadTeacherOpensNewClassApplicationsAndHomeAsksAgainOnReturn() throws Exception {
        MainActivity main = open("13900000001", "3");
        waitFor(() -> "您有一条新的班级申请哦~".equals(text(main, R.id.tv_newclass)) && main.findViewById(R.id.rl_newclass).isShown());
        // Starts ClassCheckActivity for a result; nothing is asserted yet.
        tap(main, R.id.rl_newclass);
        // the application is approved on that screen
        JsonObject application = server.find("clazzChanges", "id", "1301");
        // Approved before the result is delivered, so the home's new query sees the change.
        application.addProperty("state", 1);
        try {
            // answer delivers RESULT_OK with no data to the home and returns the intent of the
            // screen that was answered.
            assertOpens(ClassCheckActivity.class, answer(main, Activity.RESULT_OK, null));
            // The home asked again and found no pending application.
            waitFor(() -> "暂无新班级申请哦～".equals(text(main, R.id.tv_newclass)));
        } finally {
            application.addProperty("state", 0);
        }
        // in a class where another teacher is head teacher the row is not offered
        tap(main, R.id.tv_home_class_name);
        tap(viewWithText(main.findViewById(R.id.custom_pickers), "初二(3)班"));
        waitFor(() -> "304".equals(UserPreferences.getSelectClassId()));
        // Class 304's head teacher is someone else, so the row is hidden.
        assertFalse(main.findViewById(R.id.rl_newclass).isShown());
    }

    @Test
    public void pullingAndTheWebPagesHomeRefreshReloadTheHome() throws Exception {
        MainActivity main = open("13900000001", "3");
        waitFor(() -> "2".equals(text(main, R.id.tv_home_attendance_at_school)));
        // An arrival today for student 405 raises the count of present students from 2 to 3.
        JsonObject arrived = row("studentId", "405", "date", StubServer.today(), "type", "in");
        server.table("studentAttendance").add(arrived);
        try {
            pull(main);
            waitFor(() -> "3".equals(text(main, R.id.tv_home_attendance_at_school)));
        } finally {
            // Removed again, so the refresh below must bring the count back to 2.
            server.table("studentAttendance").remove(arrived);
        }

        // an H5 page opened from home asks the home to refresh
        Activity page = Robolectric.buildActivity(NativeWebActivity.class, tap(main, R.id.ll_attendance_container)).setup().get();
        NativeWebView webView = page.findViewById(R.id.fw_native_web_view);
        // The H5 side calls the app through the JavaScript interface the web view registered under
        // JS_INTERFACE_NAME.
        WebNativeUtil bridge = (WebNativeUtil) shadowOf(webView).getJavascriptInterface(NativeWebView.JS_INTERFACE_NAME);
        // Sends home-refresh with empty params, as an H5 page would.
        bridge.sendAction("{\"actionName\":\"home-refresh\",\"actionParams\":\"\"}");
        // The count reads 2 again only if the home reloaded after the row was removed.
        waitFor(() -> "2".equals(text(main, R.id.tv_home_attendance_at_school)));
    }

    @Test
    public void theMiddleSchoolHomeShowsItsClassAndOpensItsPages() throws Exception {
        MainActivity main = open("13900000001", "3");
        waitFor(() -> "2".equals(text(main, R.id.tv_home_attendance_at_school)) && "1".equals(text(main, R.id.tv_home_attendance_qing_jia))
                && shows(main, "有理数 精选练习") && shows(main, "课本作业") && shows(main, "初一数学同步微课"));
        // For the middle-school class, the attendance page gets the class, a head flag of 1, the
        // user and nurserySchool 0.
        Uri attendance = h5(tap(main, R.id.ll_attendance_container), "work-teacher-attence-student-list");
        assertEquals("303", attendance.getQueryParameter("clazzId"));
        assertEquals("1", attendance.getQueryParameter("ifHead"));
        assertEquals("2001", attendance.getQueryParameter("userId"));
        assertEquals("0", attendance.getQueryParameter("nurserySchool"));
        h5(tap(main, R.id.tv_homework_record), "homework-history-work");
        // A homework row opens the correcting page with its arrange id and class name.
        Uri homework = h5(tap(main, "一元一次方程 课后练习"), "homework-correcting-choose-stu");
        assertEquals("1101", homework.getQueryParameter("arrangeId"));
        assertEquals("初一(1)班", homework.getQueryParameter("className"));
        Intent lessons = tap(main, R.id.tv_lesson_all);
        assertOpens(MainMicroLessonActivity.class, lessons);
        // from is 1 when the lesson screen is opened from the home's "all" link.
        assertEquals(1, lessons.getIntExtra("from", 0));
    }

    @Test
    public void theNurseryHomeShowsItsCamerasAndOpensThem() throws Exception {
        MainActivity main = open("13900000002", "3");
        waitFor(() -> "1".equals(text(main, R.id.tv_home_attendance_at_school)) && shows(main, "小一班午睡室") && shows(main, "操场"));
        Intent camera = tap(main, "小一班教室");
        assertOpens(LookmeDetailGeaterNActivity.class, camera);
        // The camera model travels as a serializable extra under LOOKME_MODEL.
        assertEquals("1201", ((LookmeVideoModel) camera.getSerializableExtra(BaseLookmeDetailActivity.LOOKME_MODEL)).getId());
        assertOpens(LookmeTypeListActivity.class, tap(main, R.id.tv_home_to_kanwo));
        // The nursery home passes nurserySchool 1.
        assertEquals("1", h5(tap(main, R.id.ll_attendance_container), "work-teacher-attence-student-list").getQueryParameter("nurserySchool"));
    }

    @Test
    public void aNurseryClassWithoutCamerasShowsTheHintInsteadOfTheLastCameras() throws Exception {
        MainActivity main = open("13900000002", "3");
        waitFor(() -> shows(main, "小一班教室"));
        // A copy keeps the cameras for finally, since the table is emptied next.
        JsonArray cameras = server.table("cameras").deepCopy();
        // remove(0) until the table is empty, so the next pull finds no cameras.
        while (server.table("cameras").size() > 0) {
            server.table("cameras").remove(0);
        }
        try {
            pull(main);
            // The old camera must be gone, not only the hint added.
            waitFor(() -> shows(main, "暂无摄像头") && !shows(main, "小一班教室"));
        } finally {
            server.table("cameras").addAll(cameras);
        }
    }

    @Test
    public void aTeacherWithoutClassesGetsAHomeWithoutNewsOrClassApplications() throws Exception {
        // The first role of user 13900000008.
        JsonObject role = server.find("users", "accountNo", "13900000008").getAsJsonArray("roles").get(0).getAsJsonObject();
        // remove returns the class list, which is kept for finally; an empty array takes its
        // place.
        JsonArray classes = role.remove("clazzIds").getAsJsonArray();
        role.add("clazzIds", new JsonArray());
        try {
            MainActivity main = open("13900000008", "3");
            // With no class, the news block is gone, and so is the application row.
            waitFor(() -> main.findViewById(R.id.ll_news_container).getVisibility() == View.GONE);
            assertEquals(View.GONE, main.findViewById(R.id.rl_newclass).getVisibility());
        } finally {
            role.add("clazzIds", classes);
        }
    }

    @Test
    public void theLeaderHomeShowsTeacherAttendanceAndApprovals() throws Exception {
        // Role 2 on this phone gives the leader home.
        MainActivity main = open("13900000002", "2");
        waitFor(() -> "2".equals(text(main, R.id.tv_home_attendance_at_school)) && "1".equals(text(main, R.id.tv_home_attendance_qing_jia))
                && "3".equals(text(main, R.id.tv_approve_num)));
        h5(tap(main, R.id.ll_attendance_container), "work-leader-attence-list");
        h5(tap(main, R.id.ll_statistical), "usage-statistics");
        // The approvals page gets the role id.
        assertEquals("2", h5(tap(main, R.id.rl_approve_num), "work-leader-auditing").getQueryParameter("roleId"));
        // one application is approved on that page; back on home the badge is counted again
        JsonObject apply = server.find("teacherApplies", "id", "702");
        // Stored as the string "1", the form the row holds it in; one of three applications leaves
        // the pending count, so it goes from 3 to 2.
        apply.addProperty("state", "1");
        try {
            controller.pause().resume();
            waitFor(() -> "2".equals(text(main, R.id.tv_approve_num)));
        } finally {
            apply.addProperty("state", "0");
        }
    }

    @Test
    public void theDirectorsHomeTogglesItsFiguresAndOpensItsPages() throws Exception {
        MainActivity main = open("13900000003", "11");
        // The director's figures: present, students, teachers and the micro-lesson rate.
        waitFor(() -> "2".equals(text(main, R.id.tv_home_attendance_at_school)) && "7".equals(text(main, R.id.tv_statistics_at_school))
                && "4".equals(text(main, R.id.tv_statistics_teacher_1)) && "50%".equals(text(main, R.id.tv_micro_teacher_rate)));
        assertEquals("初中(人)", text(main, R.id.tv_statistics_teacher_hint_4));
        h5(tap(main, R.id.tv_attendance_detail), "work-leader-attence-list");
        // Tapping student attendance switches the figures to 4 present and 2 on leave, and hides
        // the detail link.
        tap(main, R.id.rl_attendance_student);
        assertEquals("4", text(main, R.id.tv_home_attendance_at_school));
        assertEquals("2", text(main, R.id.tv_home_attendance_qing_jia));
        assertFalse(main.findViewById(R.id.tv_attendance_detail).isShown());
        tap(main, R.id.rl_statistics_student);
        // The student statistics container shows after its tab is tapped.
        assertTrue(main.findViewById(R.id.ll_statistics_student_container).isShown());
        h5(tap(main, R.id.tv_statistics_detail), "leader-people-counting");
        h5(tap(main, R.id.ll_statistical_teacher), "usage-statistics");
        h5(tap(main, R.id.ll_statistical_parent), "usage-statistics-parent");
        h5(tap(main, R.id.tv_micro_detail), "work-leader-micro-statistics");
    }

    /** The rows of a table of the stand-in calendar provider. */
    private static int calendarRows(Uri table, String selection) {
        // try-with-resources closes the cursor; a null selection counts every row.
        try (Cursor cursor = app().getContentResolver().query(table, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void theSchoolsClockTimesBecomeCalendarRemindersAndAnEmptyListCancelsThem() throws Exception {
        // Registers the CalendarProviderStandIn provider under CalendarContract.AUTHORITY, so the
        // app's calendar writes land there.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        MainActivity main = open("13900000001", "3");
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        // WRITE_CALENDAR is the second permission asked for.
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
        // Granting in the shadow and calling onRequestPermissionsResult with 0,
        // PERMISSION_GRANTED, for both permissions gives the user's answer.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, new int[]{0, 0});

        // three school days with two clock times each, the alert 10 minutes before the event
        waitFor(() -> AppPreferences.getAttendanceClockRemind() != null);
        // 3 days × 2 times gives 6 events and 6 reminders of 10 minutes.
        assertEquals(6, calendarRows(CalendarContract.Events.CONTENT_URI, null));
        assertEquals(6, calendarRows(CalendarContract.Reminders.CONTENT_URI, "minutes=10"));
        // Monday of this week (today, when it is Monday) at 7:40 local time, in epoch
        // milliseconds.
        long mondayAt740 = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atTime(7, 40)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Exactly one event starts then, with the clock time in its description.
        assertEquals(1, calendarRows(CalendarContract.Events.CONTENT_URI, "dtstart=" + mondayAt740 + " and description=打卡时间 7:40"));

        // the teacher clears the phone's calendar: the next start finds the first reminder gone and writes them again
        app().getContentResolver().delete(CalendarContract.Events.CONTENT_URI, null, null);
        MainActivity again = open("13900000001", "3");
        waitFor(() -> shadowOf(again).getLastRequestedPermission() != null);
        // The new home asks again, and the grant is answered the same way.
        again.onRequestPermissionsResult(shadowOf(again).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, new int[]{0, 0});
        waitFor(() -> calendarRows(CalendarContract.Events.CONTENT_URI, null) == 6);

        // the school takes its clock times away: the next start removes the reminders
        JsonArray rules = server.table("clockRules").deepCopy();
        // Three removals at index 0 drop the first three rows.
        server.table("clockRules").remove(0);
        server.table("clockRules").remove(0);
        server.table("clockRules").remove(0);
        try {
            open("13900000001", "3");
            // The saved reminder setting is cleared, and all events and reminders are deleted.
            waitFor(() -> AppPreferences.getAttendanceClockRemind() == null);
            waitFor(() -> calendarRows(CalendarContract.Events.CONTENT_URI, null) == 0);
            assertEquals(0, calendarRows(CalendarContract.Reminders.CONTENT_URI, null));
        } finally {
            server.table("clockRules").addAll(rules);
        }
    }
}
