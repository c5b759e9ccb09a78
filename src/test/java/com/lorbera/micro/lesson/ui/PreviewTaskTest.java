/*
 * Walks through preview tasks on the lessons screen's second tab under Robolectric: assigning one
 * over AssignTaskActivity and SecondAssignActivity with every attachment source, switching between
 * this week's and earlier tasks, editing and deleting from a card, and reading a task's details
 * and one member's feedback. Pickers, camera and recorder are answered by the test with files it
 * writes itself, and uploaded() steps the main looper until each upload dialog has come and gone.
 * Each check ends at the stub backend's previewTasks rows, which the keptRows rule restores after
 * every test.
 */
package com.lorbera.micro.lesson.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorbera.framework.model.FileModel;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.manager.model.RecordVideoModel;
import com.lorbera.micro.manager.ui.CloudVideoSelectActivity;
import com.lorbera.user.ui.activity.file.ChooseFileActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.photo;
import static com.hs.jiaobei.TestSupport.takePicture;
import static com.hs.jiaobei.TestSupport.server;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.lorbera.micro.lesson.ui.Lessons.in;
import static com.lorbera.micro.lesson.ui.Lessons.inDialog;
import static com.lorbera.micro.lesson.ui.Lessons.inPopup;
import static com.lorbera.micro.lesson.ui.Lessons.shows;
import static com.lorbera.micro.lesson.ui.Lessons.started;
import static com.lorbera.micro.lesson.ui.Lessons.tap;
import static com.lorbera.micro.lesson.ui.Lessons.textIn;
import static com.lorbera.micro.lesson.ui.Lessons.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preview tasks: assigning one in two steps with every kind of attachment, browsing, changing and deleting them, who did them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PreviewTaskTest {

    /**
     * A seeded task's description; previewTab waits for it to know the preview tab has loaded, and
     * its card is found by it.
     */
    private static final String TASK = "预习有理数的加法，完成课本练习。";

    @Rule
    public final TestRule rows = Lessons.keptRows();

    @Before
    public void grantCamera() {
        // Taking a photo needs the camera permission, so it is granted before each test.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Taps an entry of the screen's choice sheet (album, camera, local, cloud...). */
    private static void choose(SecondAssignActivity second, int button, int entry) {
        // The button opens its sheet as a dialog; the entry is looked up in the dialog shown last,
        // so the sheet must be showing right after the click.
        second.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    private static Uri file(String name) throws Exception {
        // 2048 zero bytes in the app's external files dir serve as a picked or recorded file;
        // picker answers carry its file Uri.
        File file = new File(app().getExternalFilesDir(null), name);
        Files.write(file.toPath(), new byte[2048]);
        return Uri.fromFile(file);
    }

    /** Runs the main thread one message at a time until the screen's upload dialog has shown and closed again. */
    private static void uploaded(SecondAssignActivity second) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // shown latches true once the dialog has been seen open, and the loop ends only when it
        // has closed after that. Running one task at a time matters: idling the whole looper could
        // open and close the dialog in one go, shown would never be set and the loop would hit the
        // ten-second limit. When idle it sleeps 5 ms so background uploads can post their answers.
        for (boolean shown = false; !shown || second.submitDialog.isShowing(); shown |= second.submitDialog.isShowing()) {
            assertTrue("uploads timed out", System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
    }

    private static MainMicroLessonActivity previewTab() throws Exception {
        MainMicroLessonActivity lessons = Lessons.open();
        ((ViewPager) lessons.findViewById(R.id.vp_micro_lesson)).setCurrentItem(1);
        // until() moves the clock a frame at a time, so the tab's list loads and draws while the
        // wait runs.
        until(() -> shows(lessons, TASK));
        return lessons;
    }

    @Test
    public void aTaskIsAssignedToOneGradeWithPhotosVideosAVoiceAndFiles() throws Exception {
        MainMicroLessonActivity lessons = Lessons.open();
        lessons.findViewById(R.id.ll_assign_task).performClick();
        AssignTaskActivity first = (AssignTaskActivity) Lessons.drawn();
        waitFor(() -> shows(first, "初二(3)班"));
        assertTrue(shows(first, "物理"));
        ((CheckBox) viewWithText(first.findViewById(R.id.ll_class), "初一(1)班")).setChecked(true);
        ((CheckBox) viewWithText(first.findViewById(R.id.ll_class), "初二(3)班")).setChecked(true);
        // With both listed classes checked, "all" is marked; next then refuses classes of two
        // grades with a toast, so 初二(3)班 is unchecked again.
        assertTrue(first.findViewById(R.id.check_all).isSelected());
        first.findViewById(R.id.tv_next).performClick();
        assertEquals("只能选择同年级布置！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) viewWithText(first.findViewById(R.id.ll_class), "初二(3)班")).setChecked(false);
        first.findViewById(R.id.rb_yes).performClick();
        first.findViewById(R.id.rb_custum).performClick();
        first.findViewById(R.id.tv_select_time).performClick();
        // the year wheel turned one on: a deadline on this minute is refused once the minute has passed
        ViewGroup wheels = (ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        NumberPicker year = (NumberPicker) wheels.getChildAt(0);
        year.setValue(year.getValue() + 1);
        // NumberPicker.setValue does not notify the listener, so the test calls it with the old
        // and new year, as turning the wheel would.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue() - 1, year.getValue());
        inDialog("确定");
        String deadline = text(first, R.id.tv_select_time);
        // "yyyy-MM-dd HH:mm" text sorts as time does, so the string comparison checks the deadline
        // is not before the current minute; a year ahead passes.
        assertTrue(deadline, deadline.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())) >= 0);
        first.findViewById(R.id.tv_next).performClick();
        SecondAssignActivity second = (SecondAssignActivity) Lessons.drawn();
        ((EditText) second.findViewById(R.id.ed_taskcontent)).setText("预习1.3节，看视频听录音");

        // a photo not taken adds nothing; a photo taken is uploaded
        choose(second, R.id.ll_addPicture, R.id.tv_take);
        // A cancelled capture is answered without data and adds nothing, so no upload dialog is
        // awaited after it.
        answer(second, Activity.RESULT_CANCELED, null);
        choose(second, R.id.ll_addPicture, R.id.tv_take);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, takePicture(second, "camera.jpg").getAction());
        answer(second, Activity.RESULT_OK, null);
        uploaded(second);

        choose(second, R.id.ll_addVedio, R.id.tv_upload);
        answer(second, Activity.RESULT_OK, new Intent().setData(file("clip.mp4")));
        uploaded(second);
        choose(second, R.id.ll_addVedio, R.id.tv_record);
        // answer returns the intent the screen started, here a video capture, and hands it a file
        // as a camera app would.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, answer(second, Activity.RESULT_OK, new Intent().setData(file("capture.mp4"))).getAction());
        uploaded(second);
        choose(second, R.id.ll_addVedio, R.id.tv_classvideo);
        // A class video from the cloud already lives on the backend under media/, so uploaded() is
        // not called after it.
        assertEquals(CloudVideoSelectActivity.class.getName(), answer(second, Activity.RESULT_OK, new Intent().putExtra("data", new Gson().fromJson(
                "{'name':'课堂实录.mp4','fileUrl':'media/1701-1.1-b.mp4','fileSize':'4096'}", RecordVideoModel.class))).getComponent().getClassName());

        second.findViewById(R.id.ll_addVoice).performClick();
        // recordVoice moves the clock 5 seconds while recording, so the voice shows as "5”".
        Lessons.recordVoice(second, 5);
        assertTrue(shows(second, "5”"));

        choose(second, R.id.ll_addFile, R.id.tv_local);
        answer(second, Activity.RESULT_OK, new Intent().setData(file("学案.pdf")));
        uploaded(second);
        choose(second, R.id.ll_addFile, R.id.tv_cloud);
        // A cloud file's filePath is already a full backend address, so no upload is awaited
        // either.
        assertEquals(ChooseFileActivity.class.getName(), answer(second, Activity.RESULT_OK, new Intent().putExtra("fileModel", new Gson().fromJson(
                "{'name':'1.1课件.pdf','filePath':'" + server().url() + "/files/media/1701-1.1.pdf','size':'1.0KB'}", FileModel.class))).getComponent().getClassName());

        // two photos from the album upload side by side; publishing the moment the upload dialog closes sends them all
        choose(second, R.id.ll_addPicture, R.id.tv_album);
        Lessons.pickPhotos(second, "a1.jpg", "a2.jpg");
        uploaded(second);
        second.findViewById(R.id.btn_pulish).performClick();
        waitFor(second::isFinishing);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());

        // The new row is found by its description; the joined string checks its one remaining
        // class, subject, ifSubmit and the deadline shown on the first screen in one assertion.
        JsonObject task = server().rows("previewTasks", t -> "预习1.3节，看视频听录音".equals(str(t, "description"))).get(0);
        assertEquals("303/21/1/" + deadline, str(task, "clazzIds") + "/" + str(task, "subjectId") + "/" + str(task, "ifSubmit") + "/" + str(task, "end_date"));
        // Expected counts: images 3 (camera and two album photos), videos 3 (file, recording,
        // class video), voices 1, files 2 (local and cloud).
        int[] counts = {3, 3, 1, 2};
        String[] lists = {"images", "videos", "voices", "files"};
        for (int i = 0; i < 4; i++) {
            assertEquals(lists[i], counts[i], task.getAsJsonArray(lists[i]).size());
            for (JsonElement item : task.getAsJsonArray(lists[i])) {
                String path = str(item.getAsJsonObject(), "filePath");
                // Paths under media/ were on the backend already; every other path must answer a
                // HEAD request with 200, so the upload arrived.
                assertTrue(path, path.startsWith("media/") || Lessons.served(path));
            }
        }
        // The voice's fileName holds its length in seconds, 5 here.
        assertEquals("5", str(task.getAsJsonArray("voices").get(0).getAsJsonObject(), "fileName"));
        // the lessons screen turned to its preview tab (event 100) and reloaded it (400); a new one opened
        assertTrue(awaitNext() instanceof MainMicroLessonActivity);
        until(() -> ((ViewPager) lessons.findViewById(R.id.vp_micro_lesson)).getCurrentItem() == 1 && shows(lessons, "预习1.3节，看视频听录音"));
    }

    @Test
    public void thisWeeksAndEarlierTasksAreChangedAndDeleted() throws Exception {
        // Copies 8101 to edit and 8102 to delete keep every field of 8001 but id and description,
        // so they land in the same list and the seeded tasks stay intact.
        for (String[] copy : new String[][]{{"8101", "要修改的任务"}, {"8102", "要删除的任务"}}) {
            JsonObject task = server().find("previewTasks", "id", "8001").deepCopy();
            task.addProperty("id", copy[0]);
            task.addProperty("description", copy[1]);
            server().table("previewTasks").add(task);
        }
        MainMicroLessonActivity lessons = previewTab();
        // This week's list holds the copies but not 复习正数和负数。, which shows only among earlier
        // tasks.
        assertTrue(shows(lessons, "要修改的任务") && !shows(lessons, "复习正数和负数。"));
        assertEquals("数学预习任务", textIn(lessons, TASK, R.id.tv_title));
        assertEquals("/3", textIn(lessons, TASK, R.id.tv_all));

        lessons.findViewById(R.id.im_more_task).performClick();
        // The title-bar popup switches to history (earlier tasks, here one needing no feedback)
        // and tv_now switches back.
        inPopup(R.id.tv_history);
        until(() -> shows(lessons, "复习正数和负数。") && shows(lessons, "无需反馈") && !shows(lessons, "要修改的任务"));
        lessons.findViewById(R.id.im_more_task).performClick();
        inPopup(R.id.tv_now);
        until(() -> shows(lessons, "要修改的任务"));

        in(lessons, "要修改的任务", R.id.iv_more).performClick();
        inPopup(R.id.tv_change);
        // Changing opens the second assign step filled from the row: description, video and file.
        SecondAssignActivity change = (SecondAssignActivity) Lessons.drawn();
        EditText text = (EditText) change.findViewById(R.id.ed_taskcontent);
        assertEquals("要修改的任务", text.getText().toString());
        assertTrue(shows(change, "加法法则.mp4") && shows(change, "1.1课件.pdf"));
        text.setText("已修改的任务");
        change.findViewById(R.id.btn_pulish).performClick();
        waitFor(change::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        JsonObject changed = server().find("previewTasks", "id", "8101");
        assertEquals("已修改的任务", str(changed, "description"));
        assertEquals(1, changed.getAsJsonArray("videos").size());
        until(() -> shows(lessons, "已修改的任务"));

        in(lessons, "要删除的任务", R.id.iv_more).performClick();
        inPopup(R.id.tv_delete);
        // Deleting a task confirms with "确定", unlike a lesson's "删除".
        inDialog("确定");
        until(() -> !shows(lessons, "要删除的任务"));
        assertNull(server().find("previewTasks", "id", "8102"));
    }

    @Test
    public void aTaskShowsWhoDidItWithTheirFeedbackAndOpensItsMedia() throws Exception {
        tap(previewTab(), TASK);
        TaskDetailsActivity task = (TaskDetailsActivity) Lessons.drawn();
        until(() -> shows(task, "孙明"));
        for (String shown : new String[]{"数学预习任务", "完成任务截止时间：", "初一(1)班(1/3)", "已反馈1", "未反馈2", "加法法则.mp4", "1.1课件.pdf"}) {
            assertTrue(shown, shows(task, shown));
        }
        // A one-slot array lets the lambda keep the intent it found; each started() call takes one
        // intent off the queue, so other intents are passed over until an ACTION_VIEW comes.
        Intent[] opened = new Intent[1];
        tap(task, "加法法则.mp4");
        waitFor(() -> (opened[0] = started()) != null && Intent.ACTION_VIEW.equals(opened[0].getAction()));
        // The stored relative path media/1701-1.2-a.mp4 opens under the backend's /files/ address.
        assertEquals(server().url() + "/files/media/1701-1.2-a.mp4", opened[0].getDataString());
        tap(task, "1.1课件.pdf");
        waitFor(() -> (opened[0] = started()) != null && Intent.ACTION_VIEW.equals(opened[0].getAction()));
        assertTrue(opened[0].getData().getPath().endsWith(".pdf"));

        // Searching only the completed members' list finds 孙明's row and not another view with that
        // name.
        tap(viewWithText(task.findViewById(R.id.ry_complete_member), "孙明"));
        // The same activity class shows one member's feedback, titled 孙明任务完成详情.
        TaskDetailsActivity feedback = (TaskDetailsActivity) Lessons.drawn();
        until(() -> shows(feedback, "练习做完了，第3题不会。"));
        assertTrue(shows(feedback, "孙明任务完成详情") && shows(feedback, "反馈任务时间："));
    }

    @Test
    public void theTaskPushOpensIt() throws Exception {
        Lessons.home();
        // The push carries the task id in params and opens its details; the member feedback title
        // must be absent, so this is the whole task's view.
        Lessons.tapPush("micro_preview_detail", "{\"previewTaskId\":\"8001\"}");
        TaskDetailsActivity task = (TaskDetailsActivity) awaitNext();
        until(() -> shows(task, "初一(1)班(1/3)"));
        assertFalse(shows(task, "孙明任务完成详情"));
    }
}
