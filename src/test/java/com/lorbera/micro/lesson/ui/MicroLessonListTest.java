package com.lorbera.micro.lesson.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.micro.lesson.R;
import com.lorbera.user.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.server;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.lorbera.micro.lesson.ui.Lessons.inDialog;
import static com.lorbera.micro.lesson.ui.Lessons.inPopup;
import static com.lorbera.micro.lesson.ui.Lessons.shows;
import static com.lorbera.micro.lesson.ui.Lessons.started;
import static com.lorbera.micro.lesson.ui.Lessons.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** "微课" on the home menu: my lessons by term, managing a lesson from its card, and the lesson cards on the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MicroLessonListTest {

    private static View card(MainMicroLessonActivity lessons, String name) {
        View view = viewWithText(lessons.getWindow().getDecorView(), name);
        while (view.getId() != R.id.ll_item_bg) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void myLessonsComeByTermAndPageAndTheTabIsKept() throws Exception {
        StubServer server = server();
        for (int i = 1; i <= 15; i++) {
            JsonObject more = server.find("microLessons", "id", "1703").deepCopy();
            more.addProperty("id", String.valueOf(1780 + i));
            more.addProperty("name", "复习专题" + i);
            server.table("microLessons").add(more);
        }
        try {
            MainMicroLessonActivity lessons = Lessons.open();
            waitFor(() -> shows(lessons, "初一数学同步微课") && shows(lessons, "几何入门"));
            assertEquals("2024-2025学年第二学期", text(lessons, R.id.tv_my_lesson));
            assertFalse(shows(lessons, "古诗词鉴赏"));
            View offline = card(lessons, "几何入门");
            assertEquals(View.VISIBLE, offline.findViewById(R.id.iv_xiajia).getVisibility());
            assertEquals("暂无更新", ((android.widget.TextView) offline.findViewById(R.id.tv_last_update)).getText().toString());
            assertEquals(View.GONE, card(lessons, "初一数学同步微课").findViewById(R.id.iv_xiajia).getVisibility());

            lessons.findViewById(R.id.ll_select_term).performClick();
            inDialog("2024-2025学年第一学期");
            RecyclerView list = (RecyclerView) lessons.findViewById(R.id.recyclerview);
            waitFor(() -> shows(lessons, "上学期复习课") && !shows(lessons, "几何入门"));
            assertEquals(15 + 1, list.getAdapter().getItemCount());
            list.scrollToPosition(15);
            waitFor(() -> list.getAdapter().getItemCount() == 16 + 1);

            // the preview tab is kept for the next visit; the lessons load though their tab was not shown
            ((com.lorbera.micro.lesson.ui.widget.tablayout.TabLayout) lessons.findViewById(R.id.tab_micro_lesson)).getTabAt(1).select();
            lessons.finish();
            assertEquals(1, UserPreferences.getHistoryPage());
            MainMicroLessonActivity again = Robolectric.buildActivity(MainMicroLessonActivity.class,
                    new Intent().putExtra("from", 0)).setup().get();
            assertEquals(1, ((android.support.v4.view.ViewPager) again.findViewById(R.id.vp_micro_lesson)).getCurrentItem());
            waitFor(() -> "2024-2025学年第二学期".equals(text(again, R.id.tv_my_lesson)));
            ((android.support.v4.view.ViewPager) again.findViewById(R.id.vp_micro_lesson)).setCurrentItem(0);
            waitFor(() -> shows(again, "初一数学同步微课"));
        } finally {
            server.rows("microLessons", l -> StubServer.str(l, "name").startsWith("复习专题")).forEach(l -> server.table("microLessons").remove(l));
        }
    }

    @Test
    public void withoutTermsMyLessonsStillLoad() throws Exception {
        StubServer server = server();
        java.util.List<JsonObject> terms = server.rows("microTerms", t -> "1".equals(StubServer.str(t, "schoolId")));
        terms.forEach(t -> t.addProperty("schoolId", "9"));
        try {
            MainMicroLessonActivity lessons = Lessons.open();
            waitFor(() -> shows(lessons, "上学期复习课") && shows(lessons, "初一数学同步微课"));
            assertEquals("暂无学期", text(lessons, R.id.tv_my_lesson));
        } finally {
            terms.forEach(t -> t.addProperty("schoolId", "1"));
        }
    }

    @Test
    public void aLessonIsTakenOfflineAndOnlineDeletedAndEditedFromItsCard() throws Exception {
        StubServer server = server();
        JsonObject temp = server.find("microLessons", "id", "1702").deepCopy();
        temp.addProperty("id", "1799");
        temp.addProperty("name", "临时课程");
        server.table("microLessons").add(temp);
        MainMicroLessonActivity lessons = Lessons.open();
        MainActivity main = Lessons.main;
        waitFor(() -> shows(lessons, "临时课程") && shows(main, "初一数学同步微课"));

        card(lessons, "初一数学同步微课").findViewById(R.id.iv_more).performClick();
        inPopup(R.id.tv_off);
        inDialog("确定");
        waitFor(() -> "0".equals(StubServer.str(server.find("microLessons", "id", "1701"), "ifOnline")));
        waitFor(() -> card(lessons, "初一数学同步微课").findViewById(R.id.iv_xiajia).getVisibility() == View.VISIBLE);
        // the home screen's cards were reloaded: the lesson shows as offline there too
        Lessons.until(() -> homeBadge(main, "初一数学同步微课") == View.VISIBLE);

        card(lessons, "初一数学同步微课").findViewById(R.id.iv_more).performClick();
        inPopup(R.id.tv_on);
        waitFor(() -> "1".equals(StubServer.str(server.find("microLessons", "id", "1701"), "ifOnline")));

        card(lessons, "几何入门").findViewById(R.id.iv_more).performClick();
        inPopup(R.id.tv_change_dir);
        Uri dir = Uri.parse(started().getStringExtra("url"));
        assertEquals("micro-directory-manager", dir.getQueryParameter("page"));
        assertEquals("1702", dir.getQueryParameter("microId"));
        card(lessons, "几何入门").findViewById(R.id.iv_more).performClick();
        inPopup(R.id.tv_change_lesson);
        assertEquals("1702", Uri.parse(started().getStringExtra("url")).getQueryParameter("microId"));
        lessons.findViewById(R.id.tv_create).performClick();
        Intent create = started();
        assertEquals(NativeWebActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("micro-create", Uri.parse(create.getStringExtra("url")).getQueryParameter("page"));
        assertNull(Uri.parse(create.getStringExtra("url")).getQueryParameter("microId"));

        card(lessons, "临时课程").findViewById(R.id.iv_more).performClick();
        inPopup(R.id.tv_delete);
        inDialog("删除");
        waitFor(() -> !shows(lessons, "临时课程"));
        assertNull(server.find("microLessons", "id", "1799"));
    }

    private static int homeBadge(MainActivity main, String name) {
        View view = viewWithText(main.getWindow().getDecorView(), name);
        if (view == null) {
            return -1;
        }
        while (view.getId() != R.id.ll_root) {
            view = (View) view.getParent();
        }
        return view.findViewById(R.id.iv_xiajia).getVisibility();
    }

    @Test
    public void aLessonCardOnTheHomeScreenOpensTheLesson() throws Exception {
        MainActivity main = Lessons.home();
        waitFor(() -> shows(main, "初一数学同步微课"));
        tap(viewWithText(main.getWindow().getDecorView(), "初一数学同步微课"));
        LessonDetailsActivity details = (LessonDetailsActivity) awaitNext();
        waitFor(() -> shows(details, "同步初一数学上册，每节配讲解视频和课件。"));
        assertTrue(shows(details, "今日课代表周婷"));
    }
}
