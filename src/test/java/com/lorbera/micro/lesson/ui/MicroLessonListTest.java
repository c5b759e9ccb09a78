/*
 * Drives the "微课" screens under Robolectric against the stub backend: each test seeds or edits
 * rows in the server's tables, opens the screens through the Lessons helpers, taps through cards,
 * popups and dialogs, then checks both the views and the server rows the app changed. The keptRows
 * rule snapshots the micro-lesson tables before each test and puts them back after it, so copied
 * lessons and status changes do not reach the next test. Lessons.open leaves the home screen in
 * Lessons.main, so a test can watch the home screen's cards follow changes made on the lessons
 * screen.
 */
package com.lorbera.micro.lesson.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.ui.widget.tablayout.TabLayout;
import com.lorbera.user.UserPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.server;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.lorbera.micro.lesson.ui.Lessons.in;
import static com.lorbera.micro.lesson.ui.Lessons.inDialog;
import static com.lorbera.micro.lesson.ui.Lessons.inPopup;
import static com.lorbera.micro.lesson.ui.Lessons.shows;
import static com.lorbera.micro.lesson.ui.Lessons.started;
import static com.lorbera.micro.lesson.ui.Lessons.textIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** "微课" on the home menu: my lessons by term, managing a lesson from its card, and the lesson cards on the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MicroLessonListTest {

    /**
     * JUnit applies a rule only from a public field; the rows are put back in a finally block, so
     * they return even when an assertion fails.
     */
    @Rule
    public final TestRule rows = Lessons.keptRows();

    /** A copy of a seeded lesson under another id and name. */
    private static void copy(String id, String newId, String name) throws Exception {
        // deepCopy leaves the seeded row untouched; the copy takes the new id and name and keeps
        // every other field of its source.
        JsonObject lesson = server().find("microLessons", "id", id).deepCopy();
        lesson.addProperty("id", newId);
        lesson.addProperty("name", name);
        server().table("microLessons").add(lesson);
    }

    @Test
    public void myLessonsComeByTermAndPageAndTheTabIsKept() throws Exception {
        for (int i = 1; i <= 15; i++) {
            // Ids 1781 to 1795, named 复习专题1 to 复习专题15; with lesson 1703 they make sixteen lessons
            // in the first term's list, one more than its first page holds.
            copy("1703", String.valueOf(1780 + i), "复习专题" + i);
        }
        MainMicroLessonActivity lessons = Lessons.open();
        waitFor(() -> shows(lessons, "初一数学同步微课") && shows(lessons, "几何入门"));
        assertEquals("2024-2025学年第二学期", text(lessons, R.id.tv_my_lesson));
        assertFalse(shows(lessons, "古诗词鉴赏"));
        assertEquals(View.VISIBLE, in(lessons, "几何入门", R.id.iv_xiajia).getVisibility());
        assertEquals("暂无更新", textIn(lessons, "几何入门", R.id.tv_last_update));
        assertEquals(View.GONE, in(lessons, "初一数学同步微课", R.id.iv_xiajia).getVisibility());

        lessons.findViewById(R.id.ll_select_term).performClick();
        inDialog("2024-2025学年第一学期");
        RecyclerView list = (RecyclerView) lessons.findViewById(R.id.recyclerview);
        // Waiting both for the new lesson and for 几何入门 to be gone makes the count below read the
        // first term's list, not the old one or a mix.
        waitFor(() -> shows(lessons, "上学期复习课") && !shows(lessons, "几何入门"));
        // Fifteen lessons plus one more adapter item; scrolling to position 15, the last, loads
        // the next page with the one remaining lesson, so the count grows to 16 + 1.
        assertEquals(15 + 1, list.getAdapter().getItemCount());
        list.scrollToPosition(15);
        waitFor(() -> list.getAdapter().getItemCount() == 16 + 1);

        // the preview tab is kept for the next visit; the lessons load though their tab was not shown
        ((TabLayout) lessons.findViewById(R.id.tab_micro_lesson)).getTabAt(1).select();
        lessons.finish();
        assertEquals(1, UserPreferences.getHistoryPage());
        // A fresh screen built straight by Robolectric, not from the home menu, must open on the
        // stored tab and still fill in the term label of the hidden first tab.
        MainMicroLessonActivity again = Robolectric.buildActivity(MainMicroLessonActivity.class, new Intent()).setup().get();
        ViewPager pages = (ViewPager) again.findViewById(R.id.vp_micro_lesson);
        assertEquals(1, pages.getCurrentItem());
        waitFor(() -> "2024-2025学年第二学期".equals(text(again, R.id.tv_my_lesson)));
        pages.setCurrentItem(0);
        waitFor(() -> shows(again, "初一数学同步微课"));
    }

    @Test
    public void withoutTermsMyLessonsStillLoad() throws Exception {
        // Every term moves to school "9", so the screen finds no term for the teacher, shows
        // "暂无学期" and still lists lessons of both terms.
        server().rows("microTerms", t -> true).forEach(t -> t.addProperty("schoolId", "9"));
        MainMicroLessonActivity lessons = Lessons.open();
        waitFor(() -> shows(lessons, "上学期复习课") && shows(lessons, "初一数学同步微课"));
        assertEquals("暂无学期", text(lessons, R.id.tv_my_lesson));
    }

    @Test
    public void aLessonIsTakenOfflineAndOnlineDeletedAndEditedFromItsCard() throws Exception {
        StubServer server = server();
        // A throwaway copy of 几何入门 (1702) is the lesson deleted at the end, so no seeded lesson is
        // removed.
        copy("1702", "1799", "临时课程");
        MainMicroLessonActivity lessons = Lessons.open();
        MainActivity main = Lessons.main;
        // The lessons screen opened over the home screen; both must have loaded before the home
        // screen's cards can be compared with the list.
        waitFor(() -> shows(lessons, "临时课程") && shows(main, "初一数学同步微课"));

        in(lessons, "初一数学同步微课", R.id.iv_more).performClick();
        inPopup(R.id.tv_off);
        inDialog("确定");
        // 初一数学同步微课 is row 1701; taking it offline goes through the popup's tv_off and a confirming
        // dialog before the row's ifOnline reads "0".
        waitFor(() -> "0".equals(str(server.find("microLessons", "id", "1701"), "ifOnline")));
        waitFor(() -> in(lessons, "初一数学同步微课", R.id.iv_xiajia).getVisibility() == View.VISIBLE);
        // the home screen's cards were reloaded (event 200): the lesson shows as offline there too
        Lessons.until(() -> shows(main, "初一数学同步微课") && in(main, "初一数学同步微课", R.id.iv_xiajia).getVisibility() == View.VISIBLE);

        in(lessons, "初一数学同步微课", R.id.iv_more).performClick();
        inPopup(R.id.tv_on);
        waitFor(() -> "1".equals(str(server.find("microLessons", "id", "1701"), "ifOnline")));
        // the answer closes the screen's dialog: the teacher goes on once both lists show the lesson online again
        Lessons.until(() -> in(lessons, "初一数学同步微课", R.id.iv_xiajia).getVisibility() != View.VISIBLE
                && shows(main, "初一数学同步微课") && in(main, "初一数学同步微课", R.id.iv_xiajia).getVisibility() != View.VISIBLE);

        in(lessons, "几何入门", R.id.iv_more).performClick();
        inPopup(R.id.tv_change_dir);
        // started() takes the next started intent off the queue, so each call reads the intent of
        // the tap just before it: here the directory page of lesson 1702.
        Uri dir = Uri.parse(started().getStringExtra("url"));
        assertEquals("micro-directory-manager", dir.getQueryParameter("page"));
        assertEquals("1702", dir.getQueryParameter("microId"));
        in(lessons, "几何入门", R.id.iv_more).performClick();
        inPopup(R.id.tv_change_lesson);
        assertEquals("1702", Uri.parse(started().getStringExtra("url")).getQueryParameter("microId"));
        lessons.findViewById(R.id.tv_create).performClick();
        Intent create = started();
        assertEquals(NativeWebActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("micro-create", Uri.parse(create.getStringExtra("url")).getQueryParameter("page"));
        assertNull(Uri.parse(create.getStringExtra("url")).getQueryParameter("microId"));

        in(lessons, "临时课程", R.id.iv_more).performClick();
        inPopup(R.id.tv_delete);
        // Deleting a lesson confirms with "删除", not "确定"; the card leaves the list and row 1799
        // leaves the backend.
        inDialog("删除");
        waitFor(() -> !shows(lessons, "临时课程"));
        assertNull(server.find("microLessons", "id", "1799"));
    }

    @Test
    public void aLessonCardOnTheHomeScreenOpensTheLesson() throws Exception {
        MainActivity main = Lessons.home();
        waitFor(() -> shows(main, "初一数学同步微课"));
        Lessons.tap(main, "初一数学同步微课");
        LessonDetailsActivity details = (LessonDetailsActivity) awaitNext();
        waitFor(() -> shows(details, "同步初一数学上册，每节配讲解视频和课件。") && shows(details, "今日课代表周婷"));
    }
}
