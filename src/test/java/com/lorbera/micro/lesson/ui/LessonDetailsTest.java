/*
 * Opens a lesson from its card in my lessons and checks the lesson details list, its courseware
 * and directory screens, and the video screen with its player, questions and strip of next videos.
 * lesson() opens my lessons, taps the card and waits until the list has all 10 rows and the
 * representative line. The first test scrolls to each expected text, opens courseware and the
 * directory, then checks that tapping a directory entry scrolls the details list. The second
 * advances the clock through a video's length and opens the next one from the strip.
 */
package com.lorbera.micro.lesson.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lorbera.micro.lesson.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.jzvd.Jzvd;

import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.later;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.lorbera.micro.lesson.ui.Lessons.scrollTo;
import static com.lorbera.micro.lesson.ui.Lessons.shows;
import static com.lorbera.micro.lesson.ui.Lessons.started;
import static com.lorbera.micro.lesson.ui.Lessons.tap;
import static com.lorbera.micro.lesson.ui.Lessons.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A lesson opened from its card: intro, representative, catalogue, courseware, the directory, and watching a video. */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailsTest {

    @Rule
    public final TestRule rows = Lessons.keptRows();

    /** 王老师's lesson "初一数学同步微课" opened from its card in my lessons. */
    static LessonDetailsActivity lesson() throws Exception {
        MainMicroLessonActivity lessons = Lessons.open();
        waitFor(() -> shows(lessons, "初一数学同步微课"));
        tap(lessons, "初一数学同步微课");
        LessonDetailsActivity details = (LessonDetailsActivity) Lessons.drawn();
        // Both conditions are needed, since the representative line and the list rows may arrive
        // at different times; 10 is the full count of rows for this lesson.
        until(() -> shows(details, "今日课代表周婷") && list(details).getAdapter().getItemCount() == 10);
        return details;
    }

    private static RecyclerView list(LessonDetailsActivity details) {
        // The details list is looked up each time rather than kept, so callers always get the view
        // currently attached.
        return (RecyclerView) details.findViewById(R.id.ry_dir_detail);
    }

    @Test
    public void aLessonShowsItsIntroCatalogueCoursewareAndDirectory() throws Exception {
        LessonDetailsActivity details = lesson();
        for (String shown : new String[]{"同步初一数学上册，每节配讲解视频和课件。", "最近更新：1.2 有理数的加法", "2人", "1篇",
                "第一章 有理数", "第1节", "共3个视频", "视频  1/3", "课前预习：温度计", "01:00", "02:05", "01:30", "第2节", "共2个视频", "暂无视频"}) {
            // The list recycles rows, so each text is scrolled into view before it is looked for.
            assertTrue(shown, scrollTo(list(details), shown) != null);
        }

        ((android.view.View) scrollTo(list(details), "1.1 正数和负数").getParent()).findViewById(R.id.tv_courseware).performClick();
        lessonCoursewareActivity courseware = (lessonCoursewareActivity) awaitNext();
        waitFor(() -> shows(courseware, "1.1课件.pdf"));
        tap(courseware, "1.1课件.pdf");
        // A one-element array lets the lambda store the started intent, because lambdas may only
        // read effectively final locals.
        Intent[] open = new Intent[1];
        // Waits for an ACTION_VIEW intent for the tapped file, skipping others that may start
        // first.
        waitFor(() -> (open[0] = started()) != null && Intent.ACTION_VIEW.equals(open[0].getAction()));
        assertTrue(open[0].getData().getPath().endsWith("1.1课件.pdf"));

        details.findViewById(R.id.tv_dir).performClick();
        LessonDirActivity dir = (LessonDirActivity) awaitNext();
        until(() -> shows(dir, "加法法则"));
        tap(dir, "加法法则");
        // The list is put back at the top so the scroll after returning from the directory can be
        // seen.
        list(details).scrollToPosition(0);
        Lessons.back(details, dir);
        LinearLayoutManager rows = (LinearLayoutManager) list(details).getLayoutManager();
        // After the directory tap the list must have scrolled: the first visible row is past 1 and
        // the last reaches 8.
        until(() -> rows.findFirstVisibleItemPosition() > 1 && rows.findLastVisibleItemPosition() >= 8);
        assertFalse(shows(details, "同步初一数学上册，每节配讲解视频和课件。"));
        // the first chapter's last video, drawn after the second chapter, counts its own chapter's videos
        assertTrue(shows(details, "视频  3/3") && shows(details, "视频  1/2"));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void aVideoPlaysWithItsChaptersQuestionsAndOpensTheNext() throws Exception {
        LessonDetailsActivity details = lesson();
        tap(scrollTo(list(details), "正数和负数的概念"));
        VideoDetailActivity video = (VideoDetailActivity) Lessons.drawn();
        Jzvd player = (Jzvd) video.findViewById(R.id.videoplayer);
        until(() -> player.state == Jzvd.STATE_PLAYING && shows(video, "-3和-5哪个大？"));
        assertEquals("正数和负数的概念", text(video, R.id.tv_title));
        assertEquals("知识点：正数与负数的意义", text(video, R.id.tv_update));
        assertTrue(shows(video, "请大家说说0的意义。"));
        assertFalse(shows(video, "异号两数相加取谁的符号？"));
        // The video catalogued as 02:05 lasts 125 s: after 124 s it is still playing, and 2 s more
        // carries it past the end.
        later(124000);
        assertEquals(Jzvd.STATE_PLAYING, player.state);
        later(2000);
        assertEquals(Jzvd.STATE_AUTO_COMPLETE, player.state);

        RecyclerView strip = (RecyclerView) video.findViewById(R.id.ry_video);
        // Tapping "加法法则" in the strip opens another video screen, which loads its own chapter's
        // questions.
        tap(scrollTo(strip, "加法法则"));
        VideoDetailActivity next = (VideoDetailActivity) Lessons.drawn();
        until(() -> shows(next, "异号两数相加取谁的符号？") && ((Jzvd) next.findViewById(R.id.videoplayer)).state == Jzvd.STATE_PLAYING);
        assertEquals("加法法则", text(next, R.id.tv_title));
    }
}
