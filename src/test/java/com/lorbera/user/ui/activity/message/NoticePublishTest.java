/*
 * Robolectric tests that drive the notice-publishing screens against a StubServer and then read
 * the saved notice back from the server's messages table. Each test opens a publish screen, either
 * from the messages list or from the home menu of a given phone and role. It taps send with parts
 * of the form missing to check each refusal toast in turn, then fills the form and sends it.
 * Finally it compares the stored pictures, files, receiverId and parentIds with what was chosen.
 * setUp gives every test a fresh app and keeps the messages table, and tearDown runs the returned
 * Runnable afterwards.
 */
package com.lorbera.user.ui.activity.message;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.framework.ui.widgets.TitleBarView;
import com.lorbera.user.R;
import com.lorbera.user.ui.activity.file.ChooseFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.keepTables;
import static com.hs.jiaobei.TestSupport.launchStartedForResult;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.photo;
import static com.hs.jiaobei.TestSupport.takePicture;
import static com.hs.jiaobei.TestSupport.returnResult;
import static com.hs.jiaobei.TestSupport.tap;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.lorbera.user.ui.activity.file.MyFileActivityTest.row;
import static com.lorbera.user.ui.activity.message.MessagesTest.messages;
import static com.lorbera.user.ui.activity.message.MessagesTest.rows;
import static com.lorbera.user.ui.activity.message.MessagesTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a notice: as a teacher to classes, as a leader to teachers / families of grades, as the director. */
@RunWith(RobolectricTestRunner.class)
public class NoticePublishTest {

    /**
     * Returned by freshApp; the tests call find on it to fetch the notice the screen posted,
     * matching on its title or content.
     */
    private StubServer server;
    /**
     * Returned by keepTables for the messages table that every test writes to; tearDown runs it
     * after each test.
     */
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        restore = keepTables("messages");
        AppPreferences.setGuideFirst(false);
        // Camera permission is granted up front because the teacher test adds its first picture
        // through the camera entry of the picture popup.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        restore.run();
    }

    /**
     * The title bar's right text is the send action. A non-null refusal must equal the latest
     * toast right after the tap, so each call checks one validation message. Pass null when the
     * send succeeds or when its toast only appears later and is awaited instead.
     */
    private static void send(Activity publish, String refusal) {
        ((TitleBarView) publish.findViewById(R.id.titleBarView)).getRightTextView().performClick();
        if (refusal != null) {
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Replaces the field's whole text, so typing again over earlier input gives a new value rather
     * than an appended one.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The lists fill only after loading, so this waits for a view with the name first. The view
     * found must be a CheckBox or the cast throws.
     */
    private static void check(View list, String name) throws Exception {
        waitFor(() -> viewWithText(list, name) != null);
        ((CheckBox) viewWithText(list, name)).performClick();
    }

    /**
     * Finds a view inside the most recent popup window, which is the menu that the type filter, a
     * picture slot or the add-file button has just opened.
     */
    private static View popup(int id) {
        return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Opens the menu of the main screen's home with this name, and the screen it starts. */
    private static Activity fromHomeMenu(String phone, String roleId, String menu) throws Exception {
        // The menu entry appears only once the home screen has loaded, hence the wait before the
        // tap.
        MainActivity main = openMain(phone, roleId);
        waitFor(() -> viewWithText(main.getWindow().getDecorView(), menu) != null);
        // Clearing the queue of started activities first makes awaitNext return the screen the
        // menu tap starts, not one queued while the main screen opened.
        shadowOf(app()).clearNextStartedActivities();
        tap(main.getWindow().getDecorView(), menu);
        return awaitNext();
    }

    /** Picks the first cloud file in the picker the screen opened. */
    private static void pickCloudFile(Activity publish) throws Exception {
        // The publish screen started the picker for a result. The first row is selected and
        // confirmed, then returnResult hands the picker's answer back to the publish screen.
        ChooseFileActivity cloud = launchStartedForResult(publish);
        row(cloud, R.id.recyclerview, 0).performClick();
        cloud.findViewById(R.id.bt_confirm).performClick();
        returnResult(publish, cloud);
    }

    /**
     * Reads the adapter's item count rather than the laid-out children. For the picture list this
     * is one more than the pictures added, because the tapped last row keeps opening the source
     * popup.
     */
    private static int count(Activity screen, int id) {
        return ((RecyclerView) screen.findViewById(id)).getAdapter().getItemCount();
    }

    /**
     * With a null key each element is read as a plain string; otherwise each element is an object
     * whose field key is read through str. For example, a receiverId array holding "2008" gives
     * ["2008"].
     */
    private static List<String> urls(JsonArray array, String key) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            urls.add(key == null ? array.get(i).getAsString() : str(array.get(i).getAsJsonObject(), key));
        }
        return urls;
    }

    @Test
    public void teacherPublishesToAClassWithPicturesAndFilesAndTheClassesTeacherGetsIt() throws Exception {
        // The teacher account with role 3 opens the messages screen, which shows 16 seeded notices
        // before any filter is applied.
        MainMsgActivity msg = messages("13900000001", "3");
        waitFor(() -> rows(msg, R.id.recyclerview_notice) == 16);
        // The type filter's popup entry tv_type_2 narrows the list to one row. The later wait for
        // two rows relies on this filter still being applied when the new notice comes back.
        msg.findViewById(R.id.ll_type).performClick();
        popup(R.id.tv_type_2).performClick();
        waitFor(() -> rows(msg, R.id.recyclerview_notice) == 1);
        msg.findViewById(R.id.ll_add_notice).performClick();
        NoticePublishActivity publish = (NoticePublishActivity) awaitNext();

        // Refusals come in a fixed order, title, then content of at least two characters, then
        // class; each send stops at the first item that is missing.
        send(publish, "请输入标题");
        type(publish, R.id.et_msg_title, "春游通知");
        // The hint shows the typed length over 20, so the four-character title gives "4/20".
        assertEquals("4/20", text(publish, R.id.tv_title_hint));
        // A one-character content is set on purpose to trigger the two-character minimum.
        type(publish, R.id.et_msg_content, "好");
        send(publish, "发布内容至少两个字");
        type(publish, R.id.et_msg_content, "周三春游，请带好水和午餐。");
        send(publish, "请选择班级");

        // Row 0 is the only row before any picture is added; tapping its image opens the source
        // popup.
        row(publish, R.id.recyclerview_pictrue, 0).findViewById(R.id.iv_pictrue).performClick();
        popup(R.id.tv_popup_camara).performClick();
        takePicture(publish, "camera.jpg");
        // The camera result carries no data; the picture comes from the file that takePicture set
        // up.
        answer(publish, Activity.RESULT_OK, null);
        waitFor(() -> count(publish, R.id.recyclerview_pictrue) == 2);
        row(publish, R.id.recyclerview_pictrue, 1).findViewById(R.id.iv_pictrue).performClick();
        popup(R.id.tv_popup_photo).performClick();
        // The album answer lists its chosen paths under the SELECTED_PHOTOS extra.
        answer(publish, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList(photo("album.jpg").getPath()))));
        waitFor(() -> count(publish, R.id.recyclerview_pictrue) == 3);
        row(publish, R.id.recyclerview_pictrue, 2).findViewById(R.id.iv_pictrue).performClick();
        popup(R.id.tv_popup_yun).performClick();
        // With two pictures already added, the cloud picker is started with maxNum 7.
        assertEquals(7, shadowOf(publish).peekNextStartedActivityForResult().intent.getIntExtra("maxNum", 0));
        pickCloudFile(publish);
        waitFor(() -> count(publish, R.id.recyclerview_pictrue) == 4);

        // A real file is written so the local-file pick has content to upload; its stored path is
        // later expected to end in /plan.txt.
        File plan = new File(app().getExternalFilesDir(null), "plan.txt");
        Files.write(plan.toPath(), "春游路线".getBytes("UTF-8"));
        publish.findViewById(R.id.iv_add_file).performClick();
        popup(R.id.tv_popup_local_file).performClick();
        answer(publish, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        publish.findViewById(R.id.iv_add_file).performClick();
        popup(R.id.tv_popup_yun_file).performClick();
        pickCloudFile(publish);
        // One local and one cloud file give exactly two rows here, unlike the picture list, which
        // counts an extra slot.
        waitFor(() -> count(publish, R.id.recyclerview_file) == 2);

        check(publish.findViewById(R.id.recyclerview_clazz), "初二(3)班");
        // A successful send is checked through finishing and the toast below, so no refusal is
        // passed.
        send(publish, null);
        waitFor(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject notice = server.find("messages", "title", "春游通知");
        List<String> pictures = urls(notice.getAsJsonArray("picture"), null);
        // The camera picture is expected to have been uploaded under /files/document/. The album
        // picture keeps "album" in its path, and the cloud picture keeps the URL it is served from
        // in the space folder.
        assertTrue(pictures.get(0).startsWith(server.url() + "/files/document/") && pictures.get(1).contains("/album"));
        assertEquals(server.url() + "/files/space/5003.png", pictures.get(2));
        // Files keep the order they were added, local then cloud, each with its own file_name.
        assertEquals(Arrays.asList("plan.txt", "期中复习提纲.docx"), urls(notice.getAsJsonArray("file"), "file_name"));
        assertTrue(urls(notice.getAsJsonArray("file"), "file_path").get(0).endsWith("/plan.txt"));
        // The chosen class maps to receiverId 2008 and parentIds 406 in the stub's data.
        assertEquals(Arrays.asList("2008"), urls(notice.getAsJsonArray("receiverId"), null));
        assertEquals(Arrays.asList("406"), urls(notice.getAsJsonArray("parentIds"), null));
        // The still-filtered list now has two rows, with the new notice first.
        waitFor(() -> rows(msg, R.id.recyclerview_notice) == 2 && "春游通知".equals(title(msg, 0)));

        // A different account with the same role must also see the new notice at the top, which
        // shows that it reached that class's teacher.
        MainMsgActivity audience = messages("13900000008", "3");
        waitFor(() -> rows(audience, R.id.recyclerview_notice) > 0 && "春游通知".equals(title(audience, 0)));
    }

    @Test
    public void aFileDeleteTappedTwiceQuicklyRemovesOneFile() throws Exception {
        // The leader account with role 2 reaches the publish screen through the home menu entry
        // 发通知.
        NoticePublishActivity publish = (NoticePublishActivity) fromHomeMenu("13900000002", "2", "发通知");
        File plan = new File(app().getExternalFilesDir(null), "plan.txt");
        Files.write(plan.toPath(), "春游路线".getBytes("UTF-8"));
        // The same local file is added twice so the list holds two rows that differ only in
        // position.
        for (int i = 0; i < 2; i++) {
            publish.findViewById(R.id.iv_add_file).performClick();
            popup(R.id.tv_popup_local_file).performClick();
            answer(publish, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        }
        waitFor(() -> count(publish, R.id.recyclerview_file) == 2);
        // The same delete view is clicked twice before any re-layout. Only one row may disappear,
        // so the second click must not remove row 0 as well.
        View delete = row(publish, R.id.recyclerview_file, 1).findViewById(R.id.iv_delete);
        delete.performClick();
        delete.performClick();
        assertEquals(1, count(publish, R.id.recyclerview_file));
    }

    @Test
    public void leaderPublishesToTeachersAndFamiliesOfAGrade() throws Exception {
        NoticePublishActivity publish = (NoticePublishActivity) fromHomeMenu("13900000002", "2", "发通知");
        // The leader's form has a section for choosing whom to send to, which must be shown.
        assertTrue(publish.findViewById(R.id.ll_msg_send_to_who_container).isShown());
        // Waiting for a grade name confirms the grade list has loaded before any send is tried.
        waitFor(() -> viewWithText(publish.findViewById(R.id.recyclerview_clazz), "小班") != null);
        type(publish, R.id.et_msg_title, "六一活动");
        type(publish, R.id.et_msg_content, "六一儿童节园内举行游园活动。");
        // For a leader, the first refusal after title and content is the missing audience, then
        // the missing grade.
        send(publish, "请选择发布给谁");
        ((CheckBox) publish.findViewById(R.id.cb_msg_teacher)).performClick();
        ((CheckBox) publish.findViewById(R.id.cb_msg_parent)).performClick();
        send(publish, "请选择年级");
        check(publish.findViewById(R.id.recyclerview_clazz), "中班");
        send(publish, null);
        waitFor(publish::isFinishing);
        JsonObject notice = server.find("messages", "title", "六一活动");
        // Grade 中班 with both teachers and parents checked gives receiverId 2009 and parentIds 403.
        // The notice carries the leader's role name.
        assertEquals(Arrays.asList("2009"), urls(notice.getAsJsonArray("receiverId"), null));
        assertEquals(Arrays.asList("403"), urls(notice.getAsJsonArray("parentIds"), null));
        assertEquals("园长", str(notice, "roleName"));
    }

    @Test
    public void directorPublishesOnePictureToTheFamiliesOfAGradeOfAStage() throws Exception {
        // Role 11 opens a separate director screen class, whose stage list is the recyclerview.
        NoticePublishActivityDirectors publish = (NoticePublishActivityDirectors) fromHomeMenu("13900000003", "11", "发通知");
        View stages = publish.findViewById(R.id.recyclerview);
        // Two stage names must both be listed before the form is used.
        waitFor(() -> viewWithText(stages, "幼儿园") != null && viewWithText(stages, "初中") != null);
        // The director form has no title check; the first refusal concerns the content.
        send(publish, "请填写内容");
        type(publish, R.id.et_msg_content, "好");
        send(publish, "发布内容至少两个字");
        type(publish, R.id.et_msg_content, "下周一起实行夏季作息时间。");
        // These refusals are awaited rather than checked right after the tap, as send would do
        // with a refusal, because the toast only shows up later.
        send(publish, null);
        waitFor(() -> "请选择发布给谁".equals(ShadowToast.getTextOfLatestToast()));
        ((CheckBox) publish.findViewById(R.id.cb_msg_parent)).performClick();
        send(publish, null);
        waitFor(() -> "请选择年级".equals(ShadowToast.getTextOfLatestToast()));

        publish.findViewById(R.id.iv_msg_add_pic).performClick();
        popup(R.id.tv_popup_photo).performClick();
        answer(publish, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList(photo("timetable.jpg").getPath()))));
        // The delete icon becomes visible once the picture has been attached.
        waitFor(() -> publish.findViewById(R.id.iv_msg_delete_pic).isShown());
        // Tapping a stage shows its grades, so 初二 can then be checked in the same list.
        tap(stages, "初中");
        check(stages, "初二");
        send(publish, null);
        waitFor(publish::isFinishing);
        JsonObject notice = server.find("messages", "content", "下周一起实行夏季作息时间。");
        // A notice sent without a title is stored with an empty title string.
        assertEquals("", str(notice, "title"));
        assertEquals(1, notice.getAsJsonArray("picture").size());
        // Only parents were checked, so parentIds holds 406 and receiverId stays empty.
        assertEquals(Arrays.asList("406"), urls(notice.getAsJsonArray("parentIds"), null));
        assertEquals(0, notice.getAsJsonArray("receiverId").size());
    }
}
