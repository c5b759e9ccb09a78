/*
 * Robolectric tests of the app's system entries. These are a push message meant for another role,
 * which asks before switching the role and then opens the message page; a news deep link; the chat
 * tab's login, retry and unread badge; the chat service ending the session; and the developer page
 * reached from settings. setUp points the H5 server at the stub, so web pages the app builds lead
 * to the stub. push and opened come from the receiver tests: push delivers a notification, and
 * opened checks the activity the app starts and gives back its intent. click and the loop before
 * each disconnect drain queued started intents, so each check sees only what the next action
 * starts.
 */
package com.hs.jiaobei.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.MyApplication;
import com.hs.jiaobei.R;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentLeader;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentNurserySchool;
import com.hs.app.imlib.ui.fragment.MainTalkFragment;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.framework.ui.activity.SmallVideoPlayerActivity;
import com.lorbera.framework.ui.widgets.TitleBarView;
import com.lorbera.micro.lesson.ui.MainMicroLessonActivity;
import com.lorbera.micro.manager.ui.VideoEditActivity;
import com.lorbera.micro.manager.ui.VideoEditForPerviewActivity;
import com.lorbera.micro.ui.RecordReadyActivity;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.pdf.PDFViewActivity;
import com.lorbera.recordvideo.activity.VideoRecordActivity;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.FaceDetectActivity;
import com.lorbera.user.ui.activity.LoginActivity;
import com.lorbera.user.ui.activity.SettingActivity;
import com.lorbera.user.ui.fragment.MainUserFragmentLeader;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.awaitStarted;
import static com.hs.jiaobei.TestSupport.classShown;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.photo;
import static com.hs.jiaobei.TestSupport.server;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.receiver.MyJpushReceiverTest.OPENED;
import static com.hs.jiaobei.receiver.MyJpushReceiverTest.opened;
import static com.hs.jiaobei.receiver.MyJpushReceiverTest.opens;
import static com.hs.jiaobei.receiver.MyJpushReceiverTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's system entries: a message for another role, the news link, the chat tab, the developer page. */
@RunWith(RobolectricTestRunner.class)
public class SystemEntriesTest {

    @Before
    public void setUp() throws Exception {
        // The H5 server is set to the stub's URL before any screen builds a page address from it.
        AppPreferences.setH5Server(freshApp().url());
        AppPreferences.setGuideFirst(false);
    }

    /**
     * Returns the text itself when some view in the dialog shows it, else null, so assertEquals
     * reports the missing text.
     */
    private static String dialogText(Dialog dialog, String text) {
        View found = viewWithText(dialog.getWindow().getDecorView(), text);
        return found == null ? null : text;
    }

    /** Taps the view with this text, or the nearest of its parents that takes taps. */
    private static void tap(View root, String text) {
        // If no view shows the text, the null result fails at the first check of the loop.
        View view = viewWithText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the view of the screen, with nothing else started before. */
    private static void click(Activity activity, int id) {
        // Drains every queued started intent, so the next started-activity check sees only what
        // this tap starts.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        activity.findViewById(id).performClick();
    }

    @Test
    public void aMessageForAnotherRoleAsksThenSwitchesRoleAndOpensIt() throws Exception {
        signIn("13900000002", "3");
        // setup() takes the activity through create, start and resume, so the home fragment exists
        // for the check below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("tag_fragment_home") instanceof MainHomeFragmentNurserySchool);

        // A leader message (role "2") arrives while the teacher is in role "3".
        push(OPENED, "type", "5", "type_key", "leader_apply_teacher_vacate", "role_id", "2");
        // opened asserts that the receiver started MainActivity with the message extras and
        // returns that intent, which is then delivered to the running screen.
        main.newIntent(opened(MainActivity.class, "message_woher", "2", "message_role_id", "2"));
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog asks to switch roles before the message is opened.
        assertEquals("切换到【园长】角色", dialogText(ask, "切换到【园长】角色"));
        ask.findViewById(R.id.btn_dialog_positive).performClick();

        // After the switch, the message opens as a web page on the H5 server, carrying the new
        // role id.
        Intent page = awaitStarted();
        assertEquals(NativeWebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith(server().url() + "?page=work-leader-auditing-leave&") && url.contains("roleId=2"));
        assertEquals("2", UserPreferences.getCurrentUserRoleId());
        // The switch also reloads the role's data, here two classes, and swaps the home fragment
        // for the leader's.
        assertEquals(2, UserPreferences.getClassList().size());
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("tag_fragment_home") instanceof MainHomeFragmentLeader);
        main.get().findViewById(R.id.rb_main_tab_me).performClick();
        // The me tab, opened after the switch, must show the leader's user fragment as well.
        waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("tag_fragment_me") instanceof MainUserFragmentLeader);
    }

    @Test
    public void aRoleSwitchForAMessageWhileTheLifeTabIsOpenKeepsTheAppRunning() throws Exception {
        signIn("13900000002", "3");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The life tab is opened first; the test passes if the switch neither crashes nor leaves
        // the home tab on the old role's fragment.
        main.get().findViewById(R.id.rb_main_tab_life).performClick();
        waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("tag_fragment_life") != null);
        push(OPENED, "type", "5", "type_key", "leader_apply_teacher_vacate", "role_id", "2");
        main.newIntent(opened(MainActivity.class, "message_woher", "2", "message_role_id", "2"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        awaitStarted();
        assertEquals("2", UserPreferences.getCurrentUserRoleId());
        main.get().findViewById(R.id.rb_main_tab_home).performClick();
        waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("tag_fragment_home") instanceof MainHomeFragmentLeader);
    }

    @Test
    public void aNewsLinkOpensTheNewsDetail() throws Exception {
        signIn("13900000001", "3");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lorbera://news?id=901"));
        // The link must resolve to MainActivity through the manifest, so the system would deliver
        // it there.
        assertEquals(MainActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, link).setup();
        // The id query parameter becomes the detail screen's newsId.
        opened(NewsDetailActivcity.class, "newsId", "901");
        // the link followed again while the app runs
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lorbera://news?id=902")));
        opens(NewsDetailActivcity.class, "newsId", "902");
    }

    @Test
    public void theChatTabLogsInRetriesAfterAFailureAndCountsUnreadMessages() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        // the teacher taps the chat tab on the settled home (the current class shown, whose answer opens a loading dialog)
        classShown(main);
        // The next chat login fails as unreachable. The failure dialog shows the refused message
        // after a parenthesised code.
        EMClient.getInstance().refuseNextLogin(EMError.SERVER_NOT_REACHABLE, "无法连接聊天服务");
        main.findViewById(R.id.rb_main_tab_talk).performClick();
        // A loading dialog shows while the login runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        waitFor(() -> dialogText(ShadowDialog.getLatestDialog(), "(300)无法连接聊天服务") != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("聊天初始化失败", dialogText(failed, "聊天初始化失败"));
        // No chat fragment is added on failure. Confirming the failure dialog retries, and that
        // second login succeeds.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tag_fragment_chat"));
        tap(failed.getWindow().getDecorView(), "确定");
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tag_fragment_chat") instanceof MainTalkFragment);

        // Two messages from one sender must raise the tab's private badge count, read by
        // reflection, to 2.
        EMClient.getInstance().chatManager().receive("2008", 2);
        waitFor(() -> (int) ReflectionHelpers.getField(main.findViewById(R.id.rb_main_tab_talk), "mBadgeNumber") == 2);
    }

    @Test
    public void theChatServiceEndingTheSessionLogsTheTeacherOut() throws Exception {
        // what the app sets up once the teacher has agreed to the terms
        ((MyApplication) app()).initImLib();
        // Events and expected toasts pair up by index.
        int[] events = {EMError.USER_LOGIN_ANOTHER_DEVICE, EMError.USER_REMOVED};
        String[] told = {"您的账号在别处登录，请确认是您的操作，否则请注意账号安全", "您的账号被删除"};
        for (int i = 0; i < events.length; i++) {
            // A new main screen is opened on each pass because the previous one finished and the
            // teacher was signed out.
            MainActivity main = openMain("13900000001", "3");
            // the teacher is on the settled home, its current class shown, when the chat service ends the session
            classShown(main);
            while (shadowOf(app()).getNextStartedActivity() != null) {
            }
            // Each ending event must lead to login with its own toast, clear the stored user and
            // finish the main screen.
            EMClient.getInstance().disconnect(events[i]);
            assertTrue(awaitNext() instanceof LoginActivity);
            assertEquals(told[i], ShadowToast.getTextOfLatestToast());
            assertNull(UserPreferences.getUserInfo());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void theDeveloperPageIsReachedFromSettingsAndEachItemDoesItsWork() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        main.findViewById(R.id.rb_main_tab_me).performClick();
        waitFor(() -> viewWithText(main.getWindow().getDecorView(), "设置") != null);
        tap(main.getWindow().getDecorView(), "设置");
        SettingActivity settings = opens(SettingActivity.class);
        View devEntry = settings.findViewById(R.id.ll_dev);
        assertFalse(devEntry.isShown());
        ((TitleBarView) settings.findViewById(R.id.titleBarView)).getTxtTitle().performLongClick();
        devEntry.performClick();
        DevActivity dev = opens(DevActivity.class);
        // Granted before the QR code, face and video items, which start camera screens.
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA);

        click(dev, R.id.ll_set_h5_server);
        AlertDialog h5 = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(h5).getView()).setText(server().url() + "/dev");
        h5.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work, so the saved address is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(server().url() + "/dev", text(dev, R.id.tv_h5_server));
        click(dev, R.id.ll_start_h5);
        // Starting H5 opens the developer entry page on the newly set server.
        assertTrue(opened(NativeWebActivity.class).getStringExtra("url").startsWith(server().url() + "/dev?page=dev-enter&"));
        click(dev, R.id.ll_set_h5_server_default);
        // The default item shows AppPreferences' H5 server, which setUp set to the stub's URL.
        assertEquals(AppPreferences.getH5Server(), text(dev, R.id.tv_h5_server));

        // Each row pairs an item's view id with the screen that its tap must start.
        Object[][] screens = {{R.id.ll_micro_lesson, MainMicroLessonActivity.class}, {R.id.ll_micro_lesson_record, RecordReadyActivity.class},
                {R.id.ll_audio_record, HomeWorkAudioRecordActivity.class}, {R.id.tv_video_edit, VideoEditActivity.class},
                {R.id.tv_video_edit_preview, VideoEditForPerviewActivity.class}};
        for (Object[] screen : screens) {
            click(dev, (int) screen[0]);
            opened((Class<?>) screen[1]);
        }
        click(dev, R.id.tv_open_video);
        // With null, opened checks no class, so only the action of the started intent is compared.
        assertEquals(Intent.ACTION_PICK, opened(null).getAction());
        click(dev, R.id.tv_select_file);
        assertEquals(Intent.ACTION_GET_CONTENT, opened(null).getAction());

        // An empty file is enough, since only the path handed to the PDF screen is checked.
        File pdf = new File(app().getExternalFilesDir(null), "plan.pdf");
        new FileOutputStream(pdf).close();
        click(dev, R.id.ll_show_pdf);
        answer(dev, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        opened(PDFViewActivity.class, "filePath", pdf.getAbsolutePath());

        click(dev, R.id.ll_qrcode);
        // answer returns the intent that the tap started, here the scanner. The scanned text then
        // shows in a dialog.
        assertEquals(CaptureActivity.class.getName(), answer(dev, Activity.RESULT_OK,
                new Intent().putExtra("rawResultText", "CLASS-303")).getComponent().getClassName());
        assertEquals("CLASS-303", dialogText(ShadowDialog.getLatestDialog(), "CLASS-303"));
        int[] faces = {R.id.tv_face_entering, R.id.tv_face_detect};
        String[] faceResults = {"录入成功", "比对成功"};
        // Both face items start the same screen; only the result dialog's text tells them apart.
        for (int i = 0; i < faces.length; i++) {
            click(dev, faces[i]);
            assertEquals(FaceDetectActivity.class.getName(), answer(dev, Activity.RESULT_OK, new Intent()).getComponent().getClassName());
            assertEquals(faceResults[i], dialogText(ShadowDialog.getLatestDialog(), faceResults[i]));
        }
        click(dev, R.id.ll_bugly_custom_statistical);
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        click(dev, R.id.tv_cancel_clock_date);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The crash item's tap is expected to throw a NullPointerException straight out of
        // performClick.
        assertThrows(NullPointerException.class, () -> dev.findViewById(R.id.ll_throw_exception).performClick());

        // the small video item: record, play, upload
        click(dev, R.id.ll_small_video);
        DevSmallVideoActivity small = opens(DevSmallVideoActivity.class);
        tap(small.getWindow().getDecorView(), "录制小视频");
        File video = photo("clip.mp4");
        String cover = photo("clip.jpg").getAbsolutePath();
        // The recorder's result gives the video path, cover, size and dimensions, and the info
        // text must show the dimensions.
        assertEquals(VideoRecordActivity.class.getName(), answer(small, Activity.RESULT_OK, new Intent()
                .putExtra("videoPath", video.getAbsolutePath()).putExtra("imagePath", cover).putExtra("videoSize", video.length())
                .putExtra("width", 64).putExtra("height", 48)).getComponent().getClassName());
        assertTrue(text(small, R.id.tv_video_info).contains("width: 64,height: 48"));
        click(small, R.id.iv_video_pic);
        // Tapping the cover plays the recorded file with its cover.
        opened(SmallVideoPlayerActivity.class, "videoPath", video.getAbsolutePath(), "cover", cover);
        tap(small.getWindow().getDecorView(), "上传视频");
        // The upload's success is seen only in the log, so the test waits for a message naming the
        // stub's document path.
        String uploaded = "onSuccess ... " + server().url() + "/files/document/";
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith(uploaded)));
    }
}
