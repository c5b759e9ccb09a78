/*
 * Walks the screens around adding content to a lesson: the add screen reached from a lesson card,
 * from the directory web page and from a recording, then a representative's push, the lesson
 * screen with its player and lecturer, and writing a note. The keptRows rule and Lessons helpers
 * open the screens; chapter checks which editor the add screen starts and with which extras, and
 * row builds server rows for the stub server. Changes to server rows made inside a test, such as
 * chapterNew, show whether a screen reloaded after returning. Results of started activities are
 * answered with answer, and back returns a finished screen's result to the one that started it.
 */
package com.lorbera.micro.lesson.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.hs.jiaobei.utils.WebNativeUtil;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.framework.ui.widgets.TitleBarView;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.manager.ui.VideoEditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.jzvd.Jzvd;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.server;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.lorbera.micro.lesson.ui.Lessons.back;
import static com.lorbera.micro.lesson.ui.Lessons.in;
import static com.lorbera.micro.lesson.ui.Lessons.shows;
import static com.lorbera.micro.lesson.ui.Lessons.tap;
import static com.lorbera.micro.lesson.ui.Lessons.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding video content to a chapter (from a card, from the directory page, for a recording), the subject representative's
 * push, and the lesson screen with the embedded player, its lecturer and notes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LessonAddTest {

    @Rule
    public final TestRule rows = Lessons.keptRows();

    /** Taps the chapter on the add screen: the editor started for it, with the type and directory id it was given. */
    private static void chapter(LessonAddActivity add, String name, int type, String id) throws Exception {
        until(() -> shows(add, name));
        tap(add, name);
        Intent editor = shadowOf(add).peekNextStartedActivityForResult().intent;
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The three extras are joined with "/" so one assert reports all of them, e.g. "1.2
        // 有理数的加法/1/1701"; a missing int extra reads as 0.
        assertEquals(name + "/" + type + "/" + id, editor.getStringExtra("lesson_name") + "/" + editor.getIntExtra("type", 0) + "/" + editor.getStringExtra("id"));
    }

    /**
     * Builds a row from alternating keys and values: ("id", "5111", "name", "第一单元 线段") gives
     * {"id":"5111","name":"第一单元 线段"}. All values are stored as strings, and an odd count of
     * arguments fails on the missing value.
     */
    private static JsonObject row(String... keyValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    @Test
    public void contentIsAddedToAChapterAndEitherBackReloadsMyLessons() throws Exception {
        // The lesson row is held so the test can change what the server reports after the editor
        // closes.
        JsonObject lesson = server().find("microLessons", "id", "1701");
        MainMicroLessonActivity lessons = Lessons.open();
        waitFor(() -> shows(lessons, "1.2 有理数的加法"));
        in(lessons, "初一数学同步微课", R.id.tv_add).performClick();
        LessonAddActivity add = (LessonAddActivity) Lessons.drawn();
        // My lessons starts the add screen for a result with request code 101; its result drives
        // the reload checked below.
        assertEquals(101, shadowOf(lessons).peekNextStartedActivityForResult().requestCode);
        until(() -> shows(add, "第一章 有理数") && shows(add, "1.1 正数和负数"));
        // For this lesson the editor is given type 1 and the lesson id 1701.
        chapter(add, "1.2 有理数的加法", 1, "1701");
        // the editor published a video to the chapter; system back reloads my lessons
        lesson.addProperty("chapterNew", "1.2 加法练习");
        // Answers the editor request with RESULT_OK; then system back closes the add screen and
        // back hands its result to my lessons.
        answer(add, Activity.RESULT_OK, null);
        add.onBackPressed();
        back(lessons, add);
        until(() -> shows(lessons, "1.2 加法练习"));

        in(lessons, "初一数学同步微课", R.id.tv_add).performClick();
        LessonAddActivity again = (LessonAddActivity) Lessons.drawn();
        until(() -> shows(again, "1.2 有理数的加法"));
        // The row is set back, so showing "1.2 有理数的加法" again proves the title-bar back button also
        // triggered a reload.
        lesson.addProperty("chapterNew", "1.2 有理数的加法");
        ((TitleBarView) again.findViewById(com.lorbera.framework.R.id.titleBarView)).mBtnBack.performClick();
        until(() -> shows(lessons, "1.2 有理数的加法"));
    }

    @Test
    public void theDirectoryPageOpensTheAddScreenForItsLesson() throws Exception {
        // Lesson 1702 gets one unit and one chapter so the add screen has a directory chapter to
        // tap.
        server().table("microUnits").add(row("id", "5111", "microId", "1702", "name", "第一单元 线段", "sort", "1"));
        server().table("microChapters").add(row("id", "5211", "unitId", "5111", "name", "线段的长短", "sort", "1"));
        MainMicroLessonActivity lessons = Lessons.open();
        waitFor(() -> shows(lessons, "几何入门"));
        in(lessons, "几何入门", R.id.iv_more).performClick();
        Lessons.inPopup(R.id.tv_change_dir);
        Activity page = awaitNext();
        NativeWebView web = (NativeWebView) page.findViewById(com.lorbera.framework.R.id.fw_native_web_view);
        ((WebNativeUtil) shadowOf(web).getJavascriptInterface(NativeWebView.JS_INTERFACE_NAME)).openMicroAddContent("{\"microId\":\"1702\"}");
        assertTrue(page.isFinishing());
        // In a lesson with a directory the editor gets type 2 and the chapter id 5211, not the
        // lesson id.
        chapter((LessonAddActivity) Lessons.drawn(), "线段的长短", 2, "5211");
    }

    @Test
    public void aRecordingIsAttachedToALessonWithADirectory() throws Exception {
        // A copy of lesson 1702 under a new id and name is added as a second lesson to choose
        // from.
        JsonObject empty = server().find("microLessons", "id", "1702").deepCopy();
        empty.addProperty("id", "1798");
        empty.addProperty("name", "新课程");
        empty.addProperty("ifOnline", "1");
        server().table("microLessons").add(empty);
        // The app is started afresh and signed in again after the row was added.
        freshApp();
        signIn("13900000001", "3");
        // as the recordings screen starts it for one recording
        LessonSelectActivity select = Robolectric.buildActivity(LessonSelectActivity.class, new Intent(app(), LessonSelectActivity.class)
                .putExtra("file_name", "第3节课.mp4").putExtra("file_url", "media/1701-1.1-b.mp4").putExtra("file_time", 90)).setup().get();
        until(() -> shows(select, "新课程") && shows(select, "初一数学同步微课"));
        // Choosing "新课程" brings up a dialog, confirmed here; the test then chooses the other
        // lesson, which opens the add screen.
        in(select, "新课程", R.id.tv_select).performClick();
        Lessons.inDialog("确定");
        in(select, "初一数学同步微课", R.id.tv_select).performClick();
        LessonAddActivity add = (LessonAddActivity) Lessons.drawn();
        chapter(add, "1.1 正数和负数", 1, "1701");
        // The add screen answers the editor request and passes on the recording's url and length
        // from the select screen's extras.
        Intent editor = answer(add, Activity.RESULT_OK, null);
        assertEquals("media/1701-1.1-b.mp4/90", editor.getStringExtra("file_url") + "/" + editor.getIntExtra("file_time", 0));
        // Once a recording is attached the add screen finishes, and handing its result back
        // finishes the select screen too.
        assertTrue(add.isFinishing());
        back(select, add);
        assertTrue(select.isFinishing());
    }

    @Test
    public void theRepresentativesPushShowsWhatTheyPassedOn() throws Exception {
        Lessons.home();
        // A push of type micro_student_push carrying record 9001 opens the representative's detail
        // screen.
        Lessons.tapPush("micro_student_push", "{\"pushRecordId\":\"9001\"}");
        SubjectRepresentativeDetailActivity push = (SubjectRepresentativeDetailActivity) awaitNext();
        // The name is filled after loading, so the test waits for it before reading the other
        // fields.
        waitFor(() -> "课代表：周婷".equals(text(push, R.id.tv_name)));
        assertEquals("初一(1)班", text(push, R.id.tv_clazz));
        assertEquals("同学们对1.2节的加法法则还有疑问。", text(push, R.id.tv_content));
        // The lesson link opens that lesson's details, which greet the day's representative.
        push.findViewById(R.id.tv_lesson).performClick();
        LessonDetailsActivity lesson = (LessonDetailsActivity) awaitNext();
        waitFor(() -> shows(lesson, "今日课代表周婷"));
    }

    @Test
    public void theLessonScreenWithPlayerShowsItsTabsLecturerAndTakesANote() throws Exception {
        freshApp();
        signIn("13900000001", "3");
        LessonDetailActivity lesson = Robolectric.buildActivity(LessonDetailActivity.class,
                new Intent(app(), LessonDetailActivity.class).putExtra("micro_id", "1701")).setup().get();
        until(() -> shows(lesson, "正数和负数的概念") && shows(lesson, "周婷"));
        // The lesson is shown as not bought, ifBuy 0.
        assertEquals(Integer.valueOf(0), lesson.getLessonIntro().getIfBuy());
        tap(lesson, "正数和负数的概念");
        // Tapping a chapter starts it in the embedded player; the test waits until it is playing.
        until(() -> ((Jzvd) lesson.findViewById(R.id.videoplayer)).state == Jzvd.STATE_PLAYING);
        ViewPager pages = (ViewPager) lesson.findViewById(R.id.viewpager);
        // Page 2 holds the chapter's questions and page 0 the intro and lecturer.
        pages.setCurrentItem(2);
        until(() -> shows(lesson, "-3和-5哪个大？"));
        pages.setCurrentItem(0);
        until(() -> shows(lesson, "同步初一数学上册，每节配讲解视频和课件。") && shows(lesson, "王老师"));
        lesson.findViewById(R.id.ll_lecturer).performClick();
        LecturerDetailActivity lecturer = (LecturerDetailActivity) Lessons.drawn();
        until(() -> shows(lecturer, "从教十年，擅长代数教学。") && shows(lecturer, "上学期复习课"));
        assertEquals("数学", text(lecturer, R.id.tv_subject));

        AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class, new Intent(app(), AddNoteActivity.class)
                .putExtra("micro_id", "1701").putExtra("chapter_id", "5201").putExtra("chapter_name", "1.1 正数和负数")
                .putExtra("played_second", 42L)).setup().get();
        ((EditText) note.findViewById(R.id.et_content)).setText("数轴上右边的数大");
        note.findViewById(R.id.tv_save).performClick();
        waitFor(note::isFinishing);
        // The note is found by its content; fields are joined so one assert checks lesson,
        // chapter, title and time together.
        JsonObject stored = server().rows("microNotes", n -> "数轴上右边的数大".equals(str(n, "content"))).get(0);
        assertEquals("1701/5201/1.1 正数和负数/42", str(stored, "microId") + "/" + str(stored, "chapteId") + "/" + str(stored, "title") + "/" + str(stored, "time"));
    }
}
