/*
 * Robolectric tests that send the push service's broadcasts into the app and check what follows: a
 * received notification raises the home message badge, and a tapped one starts a screen chosen by
 * its type and type_key. push builds the JSON extra, clears already started activities, broadcasts
 * and runs the main looper. opened then reads the next started Intent and checks its component and
 * extras, and opens launches that activity from it. setUp gives each test a fresh stub backend
 * that also serves the H5 pages, so it must run before any push.
 */
package com.hs.jiaobei.receiver;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.ui.activity.PickupHomeActivity;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.micro.lesson.ui.LessonDetailsActivity;
import com.lorbera.micro.lesson.ui.MyOrderActivity;
import com.lorbera.micro.lesson.ui.QuestionDetailActivity;
import com.lorbera.micro.lesson.ui.SubjectRepresentativeDetailActivity;
import com.lorbera.micro.lesson.ui.TaskDetailsActivity;
import com.lorbera.news.ui.NewsCommentActivcity;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.user.ui.activity.message.MessageCommonDetailActivity;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.message.NoticeDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static com.hs.jiaobei.TestSupport.answersArrive;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.server;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications as the push service delivers them: counted when received, opened by type when tapped. */
@RunWith(RobolectricTestRunner.class)
public class MyJpushReceiverTest {

    /**
     * The two broadcast actions the tests send. push takes one of them, so the same helper drives
     * both the received and the tapped path.
     */
    public static final String RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    @Before
    public void setUp() throws Exception {
        // The stub server's URL becomes the H5 base, which is why the page URLs checked below must
        // start with server().url().
        AppPreferences.setH5Server(freshApp().url());
        AppPreferences.setGuideFirst(false);
    }

    /** Sends the broadcast the push service sends for a notification with this extra. */
    public static void push(String action, String... extra) throws Exception {
        // Every notification carries messageId 1806, which the tests expect back as notice_id or
        // common_message_id. The varargs are key/value pairs, so push(OPENED, "type", "3") adds
        // "type":"3". A later pair with the same key replaces the earlier value, as JSONObject.put
        // does.
        JSONObject json = new JSONObject().put("messageId", "1806").put("title", "新消息");
        // The pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
        // on extra[i + 1].
        for (int i = 0; i < extra.length; i += 2) {
            json.put(extra[i], extra[i + 1]);
        }
        // The empty loop pops every Intent already queued, so that opened() sees only what this
        // broadcast started.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        // The category and package limit delivery to this app's receivers, and the notification
        // JSON travels as a string under the push service's EXTRA key.
        app().sendBroadcast(new Intent(action).addCategory(app().getPackageName()).setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", json.toString()));
        // Runs the work posted to the main thread, so the receiver's badge update or startActivity
        // has happened before push returns.
        ShadowLooper.idleMainLooper();
    }

    /** The screen the app started (null: a system screen), checked against its class and extras. */
    public static Intent opened(Class<?> screen, String... extras) {
        // With an expected class, Intents that have no component are skipped. With screen null,
        // the first Intent is taken and must have no component, which is what "a system screen"
        // means in the doc comment.
        Intent started = shadowOf(app()).getNextStartedActivity();
        while (screen != null && started != null && started.getComponent() == null) {
            started = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull("nothing opened", started);
        assertEquals(screen == null ? null : screen.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            // Extras are compared through String.valueOf, so a boolean extra true matches "true"
            // and an absent key matches "null".
            assertEquals(extras[i + 1], String.valueOf(started.getExtras().get(extras[i])));
        }
        return started;
    }

    /** ... and launched. */
    public static <T extends Activity> T opens(Class<T> screen, String... extras) {
        // setup() takes the activity through create, start and resume with the opened Intent, so
        // an activity that fails while launching fails the test here.
        return Robolectric.buildActivity(screen, opened(screen, extras)).setup().get();
    }

    @Test
    public void aReceivedNotificationCountsOnTheHomeBadge() throws Exception {
        // The stub backend's count shows 2 at first, and one received push is expected to turn it
        // into 3.
        MainActivity main = openMain("13900000001", "3");
        waitFor(() -> "2".equals(text(main, R.id.tv_home_message_count)));
        // the main screen's other count requests are answered first, or the backend's count would replace the pushed one
        answersArrive();
        push(RECEIVED, "type", "3");
        waitFor(() -> "3".equals(text(main, R.id.tv_home_message_count)));
    }

    @Test
    public void aTappedNotificationOpensTheDetailOfItsType() throws Exception {
        // Only signIn is called, with no main screen, so each tapped notification starts its
        // screen directly.
        signIn("13900000001", "3");
        // The type decides the screen: 0 opens the notice detail flagged from_push, 3 a system
        // message and 7 a non-system message.
        push(OPENED, "type", "0");
        opens(NoticeDetailActivity.class, "notice_id", "1806", "from_push", "true");
        push(OPENED, "type", "3");
        opens(MessageCommonDetailActivity.class, "common_message_id", "1806", "common_message_type_system", "true");
        push(OPENED, "type", "7");
        opens(MessageCommonDetailActivity.class, "common_message_type_system", "false");
        push(OPENED, "type", "9999", "type_key", "business_develop_url", "businessType", "4", "relevance", "901");
        opens(NewsDetailActivcity.class, "newsId", "901");
        push(OPENED, "type", "9999");
        opens(MessageCommonDetailActivity.class, "common_message_type_system", "true");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachMessageActionOpensItsScreenOrPage() throws Exception {
        signIn("13900000001", "3");
        // The main screen stays running, so actions that target MainActivity reach it through
        // newIntent and not through a new instance.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for a class to be chosen, because every page URL below must carry clazzId=303.
        waitFor(() -> UserPreferences.getSelectClassId() != null);
        // Each row holds a type_key, its params JSON or null, the expected screen, and then extra
        // key/value pairs. For example, micro_preview_detail has seven cells, so it yields 7 - 3 =
        // 4 extras: taskId 61 and from 0.
        Object[][] actions = {
                {"headline_no_video", "{\"headlineId\":\"901\"}", NewsDetailActivcity.class, "newsId", "901"},
                {"headline_with_video", null, MainActivity.class},
                {"headline_to_comment", "{\"headlineId\":\"901\",\"commentId\":\"7\"}", NewsCommentActivcity.class, "commentId", "7"},
                {"resource_with_home", null, MainActivity.class, "tab_index", "3"},
                {"teacher_type_pickup", "{\"clazzId\":\"303\"}", PickupHomeActivity.class, "clazzId", "303"},
                {"micro_lecture_detail", "{\"microId\":\"1188\"}", LessonDetailsActivity.class, "micro_id", "1188"},
                {"micro_preview_detail", "{\"previewTaskId\":\"61\"}", TaskDetailsActivity.class, "taskId", "61", "from", "0"},
                {"micro_student_push", "{\"pushRecordId\":\"71\"}", SubjectRepresentativeDetailActivity.class, "pushRecordId", "71"},
                {"micro_dynamic_detail", "{\"dynamicId\":\"81\"}", QuestionDetailActivity.class, "dynamicId", "81"},
                {"micro_order_home", null, MyOrderActivity.class},
                {"no_such_action", null, MainActivity.class},
        };
        for (Object[] action : actions) {
            // A null params cell leaves the key out of the notification instead of sending null.
            if (action[1] == null) {
                push(OPENED, "type", "5", "type_key", (String) action[0]);
            } else {
                push(OPENED, "type", "5", "type_key", (String) action[0], "params", (String) action[1]);
            }
            String[] extras = new String[action.length - 3];
            for (int i = 3; i < action.length; i++) {
                extras[i - 3] = (String) action[i];
            }
            if (action[2] == MainActivity.class) {
                // the running main screen (singleTask) gets the Intent
                main.newIntent(opened(MainActivity.class, extras));
            } else {
                opens((Class<Activity>) action[2], extras);
            }
        }

        // Each row pairs a type_key with the page name expected in the URL. Every push sends the
        // same url and params, so the page in the opened URL depends on the type_key.
        String[][] pages = {
                {"page_usual", "notice-list"}, {"teacher_receive_vacate", "work-teacher-apply-leave-list"},
                {"teacher_apply_parent_vacate", "work-leader-auditing-leave"},
                {"teacher_receive_cockin", "work-teacher-reapply-cocking-list"},
                {"teacher_receive_purchase", "work-teacher-apply-purchase-list"},
                {"leader_apply_teacher_vacate", "work-leader-auditing-leave"},
                {"leader_apply_teacher_cockin", "work-leader-auditing-cockin"},
                {"leader_apply_teacher_purchase", "work-leader-auditing-purchase"},
                {"teacher_homework_home", "homework-history-work"}, {"teacher_object", "work-teacher"},
                {"teacher_score", "score-teacher"}, {"teacher_payment", "work-teacher-apply-payment-history"},
                {"teacher_receive_update", "work-teacher-reapply-update-list"},
        };
        // a notification can't ask for the phone permission that "work-teacher" wants: the page opens
        shadowOf(app()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        for (String[] page : pages) {
            push(OPENED, "type", "5", "type_key", page[0], "url", "notice-list", "params", "{\"noticeId\":\"1801\"}");
            // peek leaves the Intent queued, and the next push clears it. The last one,
            // teacher_receive_update, stays in the queue for the launch below.
            String url = shadowOf(app()).peekNextStartedActivity().getStringExtra("url");
            assertTrue(url, url.startsWith(server().url() + "?page=" + page[1] + "&"));
            assertTrue(url, url.contains("token=") && url.contains("clazzId=303"));
        }
        // Waits until the repository tab's fragment on the running main screen is visible, before
        // the last queued page is launched.
        waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("tag_fragment_repository").isVisible());
        // Launches the Intent still queued from the last row, and its web view must have loaded
        // the teacher_receive_update page.
        WebView page = opens(NativeWebActivity.class).findViewById(com.lorbera.framework.R.id.fw_native_web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("page=work-teacher-reapply-update-list&"));
    }
}
