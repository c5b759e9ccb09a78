package com.lorbera.micro.lesson.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.utils.WebNativeUtil;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.manager.ui.VideoEditActivity;

import org.junit.Test;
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
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.lorbera.micro.lesson.ui.Lessons.inPopup;
import static com.lorbera.micro.lesson.ui.Lessons.shows;
import static com.lorbera.micro.lesson.ui.Lessons.tap;
import static com.lorbera.micro.lesson.ui.Lessons.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding video content to a chapter (from a card, from the directory page, for a recording), the subject representative's
 * push, and the embedded-player lesson screen with its lecturer and notes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LessonAddTest {

    /** Taps the chapter on the add screen; the editor started for it. */
    private static Intent chapter(LessonAddActivity add, String name) throws Exception {
        until(() -> shows(add, name));
        tap(viewWithText(add.getWindow().getDecorView(), name));
        Intent editor = shadowOf(add).peekNextStartedActivityForResult().intent;
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(name, editor.getStringExtra("lesson_name"));
        return editor;
    }

    @Test
    public void contentIsAddedToAChapterAndEitherBackReloadsMyLessons() throws Exception {
        JsonObject lesson = server().find("microLessons", "id", "1701");
        MainMicroLessonActivity lessons = Lessons.open();
        waitFor(() -> shows(lessons, "1.2 有理数的加法"));
        tap(viewWithText(lessons.getWindow().getDecorView(), "初一数学同步微课").getRootView().findViewById(R.id.tv_add));
        LessonAddActivity add = (LessonAddActivity) Lessons.drawn();
        assertEquals(101, shadowOf(lessons).peekNextStartedActivityForResult().requestCode);
        until(() -> shows(add, "第一章 有理数") && shows(add, "1.1 正数和负数"));
        Intent editor = chapter(add, "1.2 有理数的加法");
        assertEquals(1, editor.getIntExtra("type", 0));
        assertEquals("1701", editor.getStringExtra("id"));
        // the editor published a video to the chapter; system back reloads my lessons
        lesson.addProperty("chapterNew", "1.2 加法练习");
        answer(add, Activity.RESULT_OK, null);
        add.onBackPressed();
        answer(lessons, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        until(() -> shows(lessons, "1.2 加法练习"));

        tap(viewWithText(lessons.getWindow().getDecorView(), "初一数学同步微课").getRootView().findViewById(R.id.tv_add));
        LessonAddActivity again = (LessonAddActivity) Lessons.drawn();
        until(() -> shows(again, "1.2 有理数的加法"));
        lesson.addProperty("chapterNew", "1.2 有理数的加法");
        ((com.lorbera.framework.ui.widgets.TitleBarView) again.findViewById(com.lorbera.framework.R.id.titleBarView)).mBtnBack.performClick();
        until(() -> shows(lessons, "1.2 有理数的加法"));
    }

    @Test
    public void theDirectoryPageOpensTheAddScreenForItsLesson() throws Exception {
        StubServer server = server();
        JsonObject unit = new JsonObject(), chapter = new JsonObject();
        unit.addProperty("id", "5111");
        unit.addProperty("microId", "1702");
        unit.addProperty("name", "第一单元 线段");
        unit.addProperty("sort", 1);
        chapter.addProperty("id", "5211");
        chapter.addProperty("unitId", "5111");
        chapter.addProperty("name", "线段的长短");
        chapter.addProperty("sort", 1);
        server.table("microUnits").add(unit);
        server.table("microChapters").add(chapter);
        try {
            MainMicroLessonActivity lessons = Lessons.open();
            waitFor(() -> shows(lessons, "几何入门"));
            View card = viewWithText(lessons.getWindow().getDecorView(), "几何入门");
            while (card.findViewById(R.id.iv_more) == null) {
                card = (View) card.getParent();
            }
            card.findViewById(R.id.iv_more).performClick();
            inPopup(R.id.tv_change_dir);
            NativeWebActivity page = (NativeWebActivity) awaitNext();
            NativeWebView web = (NativeWebView) page.findViewById(com.lorbera.framework.R.id.fw_native_web_view);
            ((WebNativeUtil) shadowOf(web).getJavascriptInterface(NativeWebView.JS_INTERFACE_NAME)).openMicroAddContent("{\"microId\":\"1702\"}");
            assertTrue(page.isFinishing());
            LessonAddActivity add = (LessonAddActivity) Lessons.drawn();
            Intent editor = chapter(add, "线段的长短");
            assertEquals(2, editor.getIntExtra("type", 0));
            assertEquals("5211", editor.getStringExtra("id"));
        } finally {
            server.table("microUnits").remove(unit);
            server.table("microChapters").remove(chapter);
        }
    }

    @Test
    public void aRecordingIsAttachedToALessonWithADirectory() throws Exception {
        StubServer server = server();
        JsonObject empty = server.find("microLessons", "id", "1702").deepCopy();
        empty.addProperty("id", "1798");
        empty.addProperty("name", "新课程");
        empty.addProperty("ifOnline", "1");
        server.table("microLessons").add(empty);
        try {
            freshApp();
        signIn("13900000001", "3");
            // as the recordings screen starts it for one recording
            LessonSelectActivity select = Robolectric.buildActivity(LessonSelectActivity.class, new Intent(app(), LessonSelectActivity.class)
                    .putExtra("file_name", "第3节课.mp4").putExtra("file_url", "media/1701-1.1-b.mp4").putExtra("file_time", 90)).setup().get();
            until(() -> shows(select, "新课程") && shows(select, "初一数学同步微课"));
            tap(row(select, "新课程").findViewById(R.id.tv_select));
            Lessons.inDialog("确定");
            tap(row(select, "初一数学同步微课").findViewById(R.id.tv_select));
            LessonAddActivity add = (LessonAddActivity) Lessons.drawn();
            Intent editor = chapter(add, "1.1 正数和负数");
            assertEquals("1701", editor.getStringExtra("id"));
            assertEquals(1, editor.getIntExtra("type", 0));
            assertEquals("media/1701-1.1-b.mp4", editor.getStringExtra("file_url"));
            assertEquals(90, editor.getIntExtra("file_time", 0));
            answer(add, Activity.RESULT_OK, null);
            assertTrue(add.isFinishing());
            answer(select, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            assertTrue(select.isFinishing());
        } finally {
            server.table("microLessons").remove(empty);
        }
    }

    private static View row(Activity screen, String name) {
        View view = viewWithText(screen.getWindow().getDecorView(), name);
        while (view.findViewById(R.id.tv_select) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void theRepresentativesPushShowsWhatTheyPassedOn() throws Exception {
        Lessons.home();
        Lessons.tapPush("micro_student_push", "{\"pushRecordId\":\"9001\"}");
        SubjectRepresentativeDetailActivity push = (SubjectRepresentativeDetailActivity) awaitNext();
        waitFor(() -> "课代表：周婷".equals(text(push, R.id.tv_name)));
        assertEquals("初一(1)班", text(push, R.id.tv_clazz));
        assertEquals("同学们对1.2节的加法法则还有疑问。", text(push, R.id.tv_content));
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
        tap(viewWithText(lesson.getWindow().getDecorView(), "正数和负数的概念"));
        Jzvd player = (Jzvd) lesson.findViewById(R.id.videoplayer);
        until(() -> player.state == Jzvd.STATE_PLAYING);

        ViewPager pages = (ViewPager) lesson.findViewById(R.id.viewpager);
        pages.setCurrentItem(2);
        until(() -> shows(lesson, "-3和-5哪个大？"));
        pages.setCurrentItem(0);
        until(() -> shows(lesson, "同步初一数学上册，每节配讲解视频和课件。") && shows(lesson, "王老师"));
        lesson.findViewById(R.id.ll_lecturer).performClick();
        LecturerDetailActivity lecturer = (LecturerDetailActivity) Lessons.drawn();
        until(() -> shows(lecturer, "从教十年，擅长代数教学。") && shows(lecturer, "上学期复习课"));
        assertEquals("数学", text(lecturer, R.id.tv_subject));

        int notes = server().where("microNotes", "microId", "1701").size();
        AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class, new Intent(app(), AddNoteActivity.class)
                .putExtra("micro_id", "1701").putExtra("chapter_id", "5201").putExtra("chapter_name", "1.1 正数和负数")
                .putExtra("played_second", 42L)).setup().get();
        ((EditText) note.findViewById(R.id.et_content)).setText("数轴上右边的数大");
        note.findViewById(R.id.tv_save).performClick();
        waitFor(note::isFinishing);
        JsonObject stored = server().rows("microNotes", n -> "数轴上右边的数大".equals(str(n, "content"))).get(0);
        assertEquals("5201", str(stored, "chapteId"));
        assertEquals("1.1 正数和负数", str(stored, "title"));
        assertEquals(notes + 1, server().where("microNotes", "microId", "1701").size());
        server().table("microNotes").remove(stored);
    }
}
