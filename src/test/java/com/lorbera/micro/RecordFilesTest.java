/*
 * Robolectric tests drive the teacher's recording screens against a stub server that is reset
 * before each test, signed in as the test teacher with no box recording. The first test confirms
 * the ready page into the record page and works through its list: status labels, the bounds of the
 * date-range pickers, renaming and deleting materials, and renaming a clip on the second tab,
 * checking each change in the server's tables. The second test opens the file list and checks
 * which recordings go straight to lesson selection and which get a cutting suggestion. It then
 * follows one recording through the lesson, section and editor screens until the server holds the
 * new content. The support helpers find rows by their text, tap inside popups and dialogs, and
 * confirm date pickers.
 */
package com.lorbera.micro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.hs.jiaobei.stub.StubServer;
import com.lorbera.micro.lesson.ui.LessonAddActivity;
import com.lorbera.micro.lesson.ui.LessonSelectActivity;
import com.lorbera.micro.manager.ui.VideoEditActivity;
import com.lorbera.micro.record.R;
import com.lorbera.micro.ui.RecordReadyActivity;
import com.lorbera.micro.ui.VideoClipActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.lorbera.micro.RecordSupport.dialogShows;
import static com.lorbera.micro.RecordSupport.handBack;
import static com.lorbera.micro.RecordSupport.pickDate;
import static com.lorbera.micro.RecordSupport.row;
import static com.lorbera.micro.RecordSupport.shows;
import static com.lorbera.micro.RecordSupport.tap;
import static com.lorbera.micro.RecordSupport.tapInDialog;
import static com.lorbera.micro.RecordSupport.tapInPopup;
import static com.lorbera.micro.RecordSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's recordings and clips: the list under the record page, the file list, and adding one to a lesson. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class RecordFilesTest {

    /**
     * Holds the stub server that freshApp returns; the assertions read its tables to see what the
     * screens sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        // Drops teacher 2001's recordStates row so the record screens start with no recording
        // running.
        server.table("recordStates").remove(server.find("recordStates", "teacherId", "2001"));
        signIn("13900000001", "3");
    }

    /**
     * Gives today moved by plus days, so day(-30) is thirty days back; LocalDate.toString gives
     * yyyy-MM-dd, which compares directly with date().
     */
    private static LocalDate day(int plus) {
        return LocalDate.now().plusDays(plus);
    }

    /**
     * Formats a picker's min or max millis as yyyy-MM-dd in the default zone, so it matches
     * day(n).toString().
     */
    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /**
     * DatePicker months run from zero while LocalDate months run 1 to 12, hence the -1, so March
     * passes 2. The dialog is returned so its bounds can be read after it is confirmed.
     */
    private static DatePickerDialog pick(LocalDate day) {
        return pickDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    @Test
    public void theRecordPageListsRenamesAndDeletesTheRecordings() throws Exception {
        // Builds the ready page directly instead of going through the home menu, then waits for
        // the default class before confirming.
        Activity ready = Robolectric.buildActivity(RecordReadyActivity.class).setup().get();
        waitFor(() -> "初一(1)班".equals(text(ready, R.id.tvClassName)));
        ready.findViewById(R.id.btnConfirm).performClick();
        Activity record = awaitNext();
        RecyclerView list = record.findViewById(R.id.recyclerview);
        // The list also holds the date header row found below by its text "至", so the test waits
        // for more than one item before it inspects any rows.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        assertTrue(viewWithText(row(list, "信息技术 第3课"), "课件生成中") != null);
        assertTrue(viewWithText(row(list, "线段的比较"), "课件生成完成") != null);
        assertNotNull(viewWithText(row(list, "绝对值 复习"), "课件生成失败"));
        // This material falls outside the default date range, so it has no row.
        assertNull(row(list, "唐诗鉴赏"));

        // the days: the start up to today, the end from the start to 14 days after it
        View header = row(list, "至");
        header.findViewById(R.id.tv_start_time).performClick();
        // Confirms a start 30 days back; the start picker's upper bound is today.
        assertEquals(day(0).toString(), date(pick(day(-30)).getDatePicker().getMaxDate()));
        header.findViewById(R.id.tv_end_time).performClick();
        DatePickerDialog end = pick(day(-20));
        // The end picker's lower bound is the chosen start, and its upper bound is 14 days later:
        // -30 + 14 = day(-16).
        assertEquals(day(-30).toString(), date(end.getDatePicker().getMinDate()));
        assertEquals(day(-16).toString(), date(end.getDatePicker().getMaxDate()));
        // The range -30..-20 reloads the list, so a material outside it disappears and one inside
        // it appears.
        waitFor(() -> row(list, "线段的比较") == null && row(list, "开学第一课") != null);
        // a later start drops an end before it
        header = row(list, "至");
        header.findViewById(R.id.tv_start_time).performClick();
        // A start of day(-3) lies after the end of day(-20), so the end field is cleared.
        pick(day(-3));
        assertEquals("", text(record, R.id.tv_end_time));
        row(list, "至").findViewById(R.id.tv_end_time).performClick();
        // From a start of day(-3), 14 days on would be day(+11); the bound is capped at today,
        // day(0).
        assertEquals(day(0).toString(), date(pick(day(-1)).getDatePicker().getMaxDate()));
        waitFor(() -> row(list, "线段的比较") != null);
        assertNull(row(list, "开学第一课"));
        assertNull(row(list, "信息技术 第3课"));
        // In the range -3..-1 the list shows rows headed by each day, here for day(-1) and
        // day(-2).
        assertNotNull(row(list, "日期：" + day(-1)));
        assertNotNull(row(list, "日期：" + day(-2)));

        row(list, "期中复习 第2课时").findViewById(R.id.ivOption).performClick();
        // The option icon opens a popup menu; its rename entry prefills the name field with the
        // current name.
        tapInPopup("重命名");
        assertEquals("期中复习 第2课时", text(record, R.id.et_file_name));
        type(record, R.id.et_file_name, "期中复习 第二课时");
        record.findViewById(R.id.btn_file_ok).performClick();
        waitFor(() -> row(list, "期中复习 第二课时") != null);
        // The rename reaches the server's material row 5008.
        assertEquals("期中复习 第二课时", StubServer.str(server.find("recordMaterials", "id", "5008"), "name"));

        // a failed recording can only be deleted
        row(list, "绝对值 复习").findViewById(R.id.ivOption).performClick();
        View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
        // The failed material's menu hides the add and rename entries and leaves only delete.
        assertFalse(menu.findViewById(R.id.tv_option_add).isShown() || menu.findViewById(R.id.tv_option_rename).isShown());
        tapInPopup("删除");
        assertTrue(dialogShows("视频删除后将不可恢复，是否继续删除操作？"));
        tapInDialog("确定");
        // Waiting for a known row again makes sure the list has reloaded after the toast, before
        // the absence check.
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && row(list, "线段的比较") != null);
        assertNull(row(list, "绝对值 复习"));
        // The deletion removes row 5005 from the server's materials table.
        assertNull(server.find("recordMaterials", "id", "5005"));

        // the clips of those days, renamed through their own call
        ((TabLayout) row(list, "至").findViewById(R.id.tablayout)).getTabAt(1).select();
        waitFor(() -> row(list, "有理数加法 精讲") != null);
        // Clip rows carry no 课件生成 status label.
        assertNull(viewWithText(row(list, "有理数加法 精讲"), "课件生成"));
        row(list, "有理数加法 精讲").findViewById(R.id.ivOption).performClick();
        tapInPopup("重命名");
        type(record, R.id.et_file_name, "有理数加法 例题精讲");
        record.findViewById(R.id.btn_file_ok).performClick();
        waitFor(() -> row(list, "有理数加法 例题精讲") != null);
        // A clip's rename is saved in recordClips, not in recordMaterials.
        assertEquals("有理数加法 例题精讲", StubServer.str(server.find("recordClips", "id", "5101"), "name"));
    }

    @Test
    public void aRecordingFromTheFileListGoesIntoALesson() throws Exception {
        Activity ready = Robolectric.buildActivity(RecordReadyActivity.class).setup().get();
        tap(ready, "文件列表");
        Activity files = awaitNext();
        RecyclerView list = files.findViewById(R.id.recyclerview);
        waitFor(() -> row(list, "有理数的减法 整节课") != null);
        // the suggestions' texts come in their own answer, asked for once the list has come
        waitFor(() -> ReflectionHelpers.getField(files, "clipText") != null);
        // The add button is disabled for the recording whose courseware is still generating.
        assertFalse(row(list, "信息技术 第3课").findViewById(R.id.tvOption).isEnabled());

        // 8 minutes: straight to the lessons
        row(list, "线段的比较").findViewById(R.id.tvOption).performClick();
        Intent straight = shadowOf(app()).getNextStartedActivity();
        assertEquals(LessonSelectActivity.class.getName(), straight.getComponent().getClassName());
        // The short recording starts lesson selection directly, and file_time carries the value
        // the stub gives that row.
        assertEquals(95, straight.getIntExtra("file_time", 0));
        // 36 minutes: cutting is suggested
        row(list, "有理数的减法 整节课").findViewById(R.id.tvOption).performClick();
        // More than 30 minutes brings the cutting suggestion; choosing to cut starts the clip page
        // with the recording's file URL.
        assertTrue(dialogShows("视频时长超过30分钟，学生难以坚持看完，建议剪辑后再添加到课程"));
        tapInDialog("继续剪辑");
        Intent clip = shadowOf(app()).getNextStartedActivity();
        assertEquals(VideoClipActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals("record/5002.mp4", clip.getStringExtra("file_url"));
        // 25 minutes recorded without a pause: cutting is suggested, the teacher adds it as it is
        row(list, "有理数的加法 第1课时").findViewById(R.id.tvOption).performClick();
        // The 25-minute recording without a pause gets the other suggestion, and "完成" adds it
        // unchanged.
        assertTrue(dialogShows("视频时长超过20分钟且录制中未暂停过，建议剪掉与课程无关的片段"));
        tapInDialog("完成");

        Activity lessons = awaitNext();
        RecyclerView lessonList = lessons.findViewById(com.lorbera.micro.lesson.R.id.recyclerview);
        waitFor(() -> row(lessonList, "初一数学同步微课") != null);
        // Picking a lesson opens its sections, and picking a section opens the editor that already
        // holds the uploaded video.
        row(lessonList, "初一数学同步微课").findViewById(com.lorbera.micro.lesson.R.id.tv_select).performClick();
        Activity sections = awaitNext();
        assertTrue(sections instanceof LessonAddActivity);
        waitFor(() -> shows(sections, "1.2 有理数的加法"));
        tap(sections, "1.2 有理数的加法");
        Activity editor = awaitNext();
        assertTrue(editor instanceof VideoEditActivity);
        waitFor(() -> shows(editor, "有理数的加法 第1课时") && shows(editor, "视频已上传") && shows(editor, "25分钟"));
        editor.findViewById(com.lorbera.micro.lesson.R.id.tvSubmit).performClick();
        // Submitting finishes the editor once the server has accepted the content.
        waitFor(editor::isFinishing);

        // Finds the new content row of micro 1701 that has no chapterId and reads its first child
        // video.
        JsonObject content = server.rows("microContents", c -> "1701".equals(StubServer.str(c, "microId")) && !c.has("chapterId")).get(0);
        JsonObject video = content.getAsJsonArray("microlectureContentChildList").get(0).getAsJsonObject();
        assertEquals("record/5001.mp4", StubServer.str(video, "videoUrl"));
        // The 25-minute recording is stored as 1500 seconds, that is 25 × 60.
        assertEquals(1500, video.get("videoTime").getAsInt());
        assertEquals(1, content.get("ifOnline").getAsInt());
        // the editor's result closes the sections and the lessons
        handBack(sections, editor);
        assertTrue(sections.isFinishing());
        handBack(lessons, sections);
        assertTrue(lessons.isFinishing());
    }
}
