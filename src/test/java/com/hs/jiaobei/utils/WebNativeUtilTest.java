/*
 * Drives the in-app web page through the bridge object that the NativeWebActivity's WebView
 * exposes as nativeApp, calling its methods with JSON strings as page scripts would. The app
 * answers each call that carries an actionId by evaluating a nativeCallback(actionId, code, data)
 * script on the WebView. answered parses the last such script back into an array, and answeredOk
 * also requires code 0. Calls that open pickers, dialogs, permission requests or other screens are
 * completed by clicking dialog buttons, delivering permission results, or handing a result Intent
 * back to the page through answer. setUp runs before each test: it signs in, grants permissions
 * and opens the homework page.
 */
package com.hs.jiaobei.utils;

import android.Manifest;
import android.app.Activity;
import android.provider.CalendarContract;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.ui.activity.HomeWorkAudioRecordActivity;
import com.hs.jiaobei.ui.activity.ViewScoreActivity;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.model.FileModel;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.framework.ui.activity.SmallVideoPlayerActivity;
import com.lorbera.framework.ui.activity.WebActivity;
import com.lorbera.micro.lesson.ui.LessonAddActivity;
import com.lorbera.recordvideo.activity.VideoRecordActivity;
import com.lorbera.repository.ui.RepositoryDetailActivity;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.FaceDetectActivity;
import com.lorbera.user.ui.activity.LoginActivity;
import com.lorbera.user.ui.activity.file.ChooseFileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import me.iwf.photopicker.PhotoPickerActivity;
import stub.calendar.CalendarProviderStandIn;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.photo;
import static com.hs.jiaobei.TestSupport.server;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.receiver.MyJpushReceiverTest.opened;
import static com.hs.jiaobei.receiver.MyJpushReceiverTest.opens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web pages and the calls their scripts make to the app (window.nativeApp), answered through nativeCallback. */
@RunWith(RobolectricTestRunner.class)
public class WebNativeUtilTest {

    /**
     * The web screen opened in setUp; tests deliver activity and permission results to it and
     * check whether it finishes.
     */
    private NativeWebActivity page;
    private WebView web;
    /**
     * Taken from the WebView's shadow rather than built here, so the calls reach the same instance
     * that the page scripts would.
     */
    private WebNativeUtil nativeApp;

    @Before
    public void setUp() throws Exception {
        // Points the H5 server at the freshly started stub server before the page loads, so the
        // page URL and uploaded file URLs begin with server().url() as the assertions expect.
        AppPreferences.setH5Server(freshApp().url());
        signIn("13900000001", "3");
        // Camera and location are granted up front; the microphone and calendar permissions are
        // left to the tests that go through their permission requests.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        // The page name is carried into the loaded URL as its page query parameter, which the load
        // test checks.
        WebStart.startAppWeb(app(), "homework-history-work");
        page = opens(NativeWebActivity.class);
        web = page.findViewById(R.id.fw_native_web_view);
        nativeApp = (WebNativeUtil) shadowOf(web).getJavascriptInterface("nativeApp");
    }

    /** What the app answered to the page's call with this actionId: [actionId, code, data]. */
    private JSONArray answered(String actionId) throws Exception {
        // The prefix includes the quoted actionId and the comma after it, so an answer to action
        // "10" cannot match a wait for action "1".
        String call = "nativeCallback(" + JSONObject.quote(actionId) + ",";
        // Only the latest evaluated script is looked at, so a later answer to another call would
        // hide this one; tests read each answer before making the next call.
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null && shadowOf(web).getLastEvaluatedJavascript().startsWith(call));
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // Strips "nativeCallback(" and the closing parenthesis and wraps the arguments in
        // brackets, so nativeCallback("3",0,"2024-09-05") parses as ["3",0,"2024-09-05"]: index 1
        // is the code, index 2 the data.
        return new JSONArray("[" + script.substring("nativeCallback(".length(), script.length() - 1) + "]");
    }

    private String answeredOk(String actionId) throws Exception {
        JSONArray answer = answered(actionId);
        // The whole answer is the failure message, so a refused call shows both its code and its
        // data.
        assertEquals(answer.toString(), 0, answer.getInt(1));
        // The data comes back as text; callers reparse it with JSONObject or JSONArray when it
        // holds an object or a list.
        return answer.getString(2);
    }

    /**
     * Presses the dialog's positive button, then runs the main looper so that the listener's
     * answer reaches the WebView before answered looks for it.
     */
    private static void picked(Dialog dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * An EventBus subscriber that records each EventCenter posted while it is registered, in
     * order.
     */
    public static class Heard {
        final List<EventCenter> events = new ArrayList<>();

        @Subscribe
        public void onEvent(EventCenter event) {
            events.add(event);
        }
    }

    @Test
    public void aLinkToAnotherSiteOpensOutsideThePageAndOneOnThePageSiteStaysIn() throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Clears earlier started activities so that the next started one is the one this link
        // caused.
        shadowOf(app()).clearNextStartedActivities();
        // A URL on the page's own server returns false, leaving the WebView to load it; another
        // host returns true and is handed to an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, server().url() + "?page=homework-detail"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/offer"));
        Intent outside = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.com/offer", outside.getDataString());
    }

    @Test
    public void pagesLoadWhatTheyAreGivenAndAnswerTheSimpleCalls() throws Exception {
        // The page name is the first query parameter, and more parameters follow the ampersand.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server().url() + "?page=homework-history-work&"));
        WebActivity.actionStart(app(), server().url() + "/files/media/notice.html");
        WebActivity plain = opens(WebActivity.class);
        assertEquals(server().url() + "/files/media/notice.html", shadowOf((WebView) plain.findViewById(R.id.fw_web_view)).getLastLoadedUrl());

        nativeApp.getVersionName("{\"actionId\":\"1\"}");
        assertEquals("1.0.0", answeredOk("1"));
        nativeApp.getLocation("{\"actionId\":\"2\"}");
        // Location is expected to fail here, with code 1.
        assertEquals(1, answered("2").getInt(1));

        nativeApp.selectDate("{\"actionId\":\"3\"}");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 8, 5);
        picked(ShadowDialog.getLatestDialog());
        assertEquals("2024-09-05", answeredOk("3"));
        nativeApp.selectMonth("{\"actionId\":\"4\"}");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 10, 1);
        picked(ShadowDialog.getLatestDialog());
        assertEquals("2024-11", answeredOk("4"));
        // selectDateTime shows a date picker and then a time picker; both must be confirmed in
        // that order before one answer combines them, with 7:05 padded to 07:05.
        nativeApp.selectDateTime("{\"actionId\":\"5\"}");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 0, 31);
        picked(ShadowDialog.getLatestDialog());
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 5);
        picked(ShadowDialog.getLatestDialog());
        assertEquals("2024-01-31 07:05", answeredOk("5"));

        nativeApp.setClockState("{\"state\":0,\"actionId\":\"6\"}");
        // Only success is required; the answer's data is not checked.
        answeredOk("6");
        nativeApp.pageStartAnalyse("{\"pageName\":\"作业列表\"}");
        nativeApp.eventAnalyse("{\"eventId\":\"homework_open\",\"label\":\"open\"}");
        nativeApp.pageEndAnalyse("{\"pageName\":\"作业列表\"}");
        List<String> analysed = new ArrayList<>();
        ShadowLog.getLogsForTag("StatService").forEach(log -> analysed.add(log.msg));
        // The analytics calls are read back from the StatService log tag; containsAll ignores
        // their order and any other entries.
        assertTrue(analysed.toString(), analysed.containsAll(java.util.Arrays.asList("page start 作业列表", "event homework_open open", "page end 作业列表")));

        Heard heard = new Heard();
        // The subscriber is registered only around sendAction, so the home-refresh event must be
        // posted during the call to be heard, with event code -1000.
        EventBus.getDefault().register(heard);
        nativeApp.sendAction("{\"actionName\":\"home-refresh\",\"actionParams\":\"\"}");
        EventBus.getDefault().unregister(heard);
        assertEquals(-1000, heard.events.get(0).getEventCode());
        nativeApp.pop("{}");
        // pop is expected to finish the web screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void filesGoUpAndComeBackThroughThePage() throws Exception {
        File picture = photo("blackboard.jpg");
        // The picture goes through uploadVideo; the answer is its URL under /files/document/ on
        // the stub server, which the next three calls reuse.
        nativeApp.uploadVideo("{\"filePath\":\"" + picture.getAbsolutePath() + "\",\"actionId\":\"u\"}");
        String url = answeredOk("u");
        assertTrue(url, url.startsWith(server().url() + "/files/document/"));

        nativeApp.getImageData("{\"imageUrl\":\"" + url + "\",\"actionId\":\"i\"}");
        assertTrue(answeredOk("i").startsWith("data:image/jpeg;base64,"));
        nativeApp.saveImage("{\"imageUrl\":\"" + url + "\"}");
        // saveImage reports through a toast rather than through nativeCallback, so the test waits
        // for the toast text.
        waitFor(() -> "保存到相册成功".equals(ShadowToast.getTextOfLatestToast()));

        nativeApp.openOfficeFile("{\"name\":\"课表.jpg\",\"url\":\"" + url + "\"}");
        // The viewer is started only once the file is available, so the test waits for a started
        // activity before reading it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent view = opened(null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // An equal length shows that the whole file reached the local copy that the viewer opens.
        assertTrue(new File(view.getData().getPath()).length() == picture.length());
    }

    @Test
    public void aVideoOverTheLimitFromMyFilesIsRefusedToThePage() throws Exception {
        // size_b is 209715200 bytes, 200 × 1024 × 1024, set straight into the model, so the size
        // check sees it whatever the real file's length is.
        FileModel big = new Gson().fromJson("{\"name\":\"全程录像.mp4\",\"filePath\":\"" + photo("long.mp4").getAbsolutePath() + "\",\"size_b\":209715200}", FileModel.class);
        nativeApp.getVideo("{\"actionId\":\"v4\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_my_file).performClick();
        answer(page, Activity.RESULT_OK, new Intent().putExtra("fileModel", big));
        // The oversized pick is answered with code 1 instead of a video.
        assertEquals(1, answered("v4").getInt(1));
    }

    @Test
    public void devicesAndPickersAnswerThePage() throws Exception {
        File picture = photo("homework.jpg");
        nativeApp.photo("{\"actionId\":\"p\",\"num\":3}");
        Intent picker = answer(page, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(java.util.Collections.singletonList(picture.getAbsolutePath()))));
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // num 3 becomes the picker's MAX_COUNT; the chosen path comes back as a JPEG data URI in
        // the first array element.
        assertEquals(3, picker.getIntExtra("MAX_COUNT", 0));
        assertTrue(new JSONArray(answeredOk("p")).getString(0).startsWith("data:image/jpeg;base64,"));

        // the microphone is asked for first; the teacher allows it
        nativeApp.recordAudio("{\"actionId\":\"a\"}");
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant is applied before the result is delivered with request code 1, so the recorder
        // screen opens once the result arrives.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(HomeWorkAudioRecordActivity.class.getName(), answer(page, Activity.RESULT_OK,
                new Intent().putExtra("url", "http://a/1.mp3").putExtra("second", 12)).getComponent().getClassName());
        JSONObject audio = new JSONObject(answeredOk("a"));
        assertEquals("http://a/1.mp3", audio.getString("fileUrl"));
        assertEquals(12, audio.getInt("second"));

        File video = photo("lesson.mp4");
        // One result intent serves recordVideo and the record branch of getVideo; it carries the
        // paths, size and frame dimensions that the answers echo.
        Intent recorded = new Intent().putExtra("videoPath", video.getAbsolutePath()).putExtra("imagePath", picture.getAbsolutePath())
                .putExtra("videoSize", video.length()).putExtra("width", 64).putExtra("height", 48);
        nativeApp.recordVideo("{\"actionId\":\"r\",\"second\":15}");
        // second 15 becomes the recorder's maxSecond extra.
        assertEquals(15, answer(page, Activity.RESULT_OK, recorded).getLongExtra("maxSecond", 0));
        assertEquals(64, new JSONObject(answeredOk("r")).getInt("width"));

        // getVideo: record, the gallery, my files
        nativeApp.getVideo("{\"actionId\":\"v1\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_record_video).performClick();
        assertEquals(VideoRecordActivity.class.getName(), answer(page, Activity.RESULT_OK, recorded).getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), new JSONObject(answeredOk("v1")).getString("videoPath"));
        nativeApp.getVideo("{\"actionId\":\"v2\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_native_video).performClick();
        // The gallery branch starts an ACTION_PICK intent; the returned file URI is answered with
        // a videoSize equal to that file's length.
        assertEquals(Intent.ACTION_PICK, answer(page, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video))).getAction());
        assertEquals(video.length(), new JSONObject(answeredOk("v2")).getLong("videoSize"));
        FileModel mine = new Gson().fromJson("{\"name\":\"公开课.mp4\",\"filePath\":\"" + video.getAbsolutePath() + "\",\"size_b\":2048}", FileModel.class);
        nativeApp.getVideo("{\"actionId\":\"v3\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_my_file).performClick();
        Intent files = answer(page, Activity.RESULT_OK, new Intent().putExtra("fileModel", mine));
        // My files opens the chooser with type "3", and the answered size is the model's size_b,
        // 2048, not the file's length.
        assertEquals("3", files.getStringExtra("type"));
        assertEquals(2048, new JSONObject(answeredOk("v3")).getLong("videoSize"));

        nativeApp.getCloudFile("{\"type\":\"1\",\"num\":2,\"actionId\":\"c\"}");
        files = answer(page, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("fileList", new ArrayList<>(java.util.Collections.singletonList(mine))));
        assertEquals(ChooseFileActivity.class.getName(), files.getComponent().getClassName());
        // num 2 becomes the chooser's maxNum; each chosen FileModel comes back as an object with
        // its fileName.
        assertEquals(2, files.getIntExtra("maxNum", 0));
        assertEquals("公开课.mp4", new JSONArray(answeredOk("c")).getJSONObject(0).getString("fileName"));

        nativeApp.validateIdentity("{\"type\":\"1\",\"actionId\":\"f\"}");
        // An empty OK result from the face screen is enough for a successful answer.
        assertEquals(FaceDetectActivity.class.getName(), answer(page, Activity.RESULT_OK, new Intent()).getComponent().getClassName());
        answeredOk("f");

        // the calendar is asked for; the teacher refuses
        nativeApp.setClockDate("{\"dateList\":[{\"week\":0,\"min\":5,\"times\":[\"7:50\"]}],\"actionId\":\"k\"}");
        // Refusing both calendar permissions answers the page with code 1.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, answered("k").getInt(1));
        // granted, the week's reminders go into the phone's calendar
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        nativeApp.setClockDate("{\"dateList\":[{\"week\":0,\"min\":5,\"times\":[\"7:50\"]}],\"actionId\":\"k2\"}");
        answeredOk("k2");
        // The single dateList entry, one time on one week day, leaves one stored reminder.
        assertEquals(1, AppPreferences.getAttendanceClockRemind().size());
    }

    @Test
    public void callsThatOpenOtherScreens() throws Exception {
        nativeApp.openResults("{}");
        opened(ViewScoreActivity.class);
        nativeApp.openResouceDetail("{\"id\":\"1201\",\"type\":2}");
        assertEquals(2, opened(RepositoryDetailActivity.class, "resourceId", "1201").getIntExtra("resourceType", 0));
        nativeApp.playVideo("{\"filePath\":\"http://v/1.mp4\",\"imagePath\":\"http://v/1.jpg\",\"actionId\":\"1\"}");
        opened(SmallVideoPlayerActivity.class, "videoPath", "http://v/1.mp4", "cover", "http://v/1.jpg");
        nativeApp.share("{\"actionId\":\"1\",\"title\":\"家长会\",\"content\":\"周五开家长会\",\"imgUrl\":\"\",\"url\":\"http://h5/1\"}");
        // share answers with a toast instead of opening a share screen.
        assertEquals("分享功能暂不可用", ShadowToast.getTextOfLatestToast());
        nativeApp.openMicroAddContent("{\"microId\":\"1188\"}");
        opened(LessonAddActivity.class, "micro_id", "1188", "structure", "2");
        // Besides opening LessonAddActivity with structure "2", openMicroAddContent finishes the
        // web screen.
        assertTrue(page.isFinishing());

        nativeApp.tokenOut("{}");
        opened(LoginActivity.class);
        assertEquals("登录状态已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // tokenOut clears the stored user info as well as sending the user to the login screen
        // with a toast.
        assertNull(UserPreferences.getUserInfo());
    }
}
