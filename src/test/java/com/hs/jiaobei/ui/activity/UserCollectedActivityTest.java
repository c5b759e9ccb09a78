/*
 * Drives the collections screen that the main screen's "me" tab opens, through Robolectric,
 * against the StubServer backend that freshApp returns. Each test reaches the screen through
 * collections(), switches its tabs with tab and finds list items with row. It then checks three
 * things: the texts shown, the intents the screen started (read one by one with started), and the
 * backend rows (read with server.find and server.where). setUp hands the circles and
 * circleComments tables to keepTables, and tearDown runs the Runnable it returned, so the like,
 * comments and deletion one test makes stay within that test.
 */
package com.hs.jiaobei.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.stub.StubServer;
import com.lorbera.framework.ui.activity.SmallVideoPlayerActivity;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.news.ui.TagDetailActivity;
import com.lorbera.news.ui.TagListActivity;
import com.lorbera.repository.ui.RepositoryDetailActivity;
import com.lorbera.schoollife.ui.activity.ActiveDetailActivity;
import com.lorbera.schoollife.ui.activity.CircleDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import me.iwf.photopicker.PhotoPagerActivity;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.classShown;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.keepTables;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.row;
import static com.hs.jiaobei.TestSupport.tap;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.has;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Me" → my collections: resources, news with the followed tags, and the class-circle posts with their actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class UserCollectedActivityTest {

    /**
     * The backend the tests read back after each action; setUp replaces it for every test.
     */
    private StubServer server;
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        // These are the two tables the teacher test writes to: a like, a comment, a reply and the
        // deletion of the post.
        restore = keepTables("circles", "circleComments");
        AppPreferences.setGuideFirst(false);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones too, so the tables are handed back even
        // when an assertion stops a test midway.
        restore.run();
    }

    private static Activity collections() throws Exception {
        // Signs in with this phone number and role "3"; the like check later expects this user's
        // id, 2001, in the store.
        MainActivity main = openMain("13900000001", "3");
        // the circle tab's class tabs are the class list that the home stores
        classShown(main);
        // The collections entry lives on the me tab, so the tab is switched before the entry is
        // looked for.
        main.findViewById(R.id.rb_main_tab_me).performClick();
        tapShown(main, "我的收藏");
        // Returns the screen the entry started, which every test then drives.
        return awaitNext();
    }

    private static Intent started(Class<?> screen) {
        // getNextStartedActivity takes intents off the queue in start order, so each call checks
        // the next screen started; the test fails if nothing was started.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Returned so the caller can check the extras the screen was given.
        return intent;
    }

    /** Types into the comment sheet and sends. */
    private static void comment(String text) {
        // The sheet is taken as the latest dialog, so this must follow directly after the click
        // that opens it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_input)).setText(text);
        sheet.findViewById(R.id.bt_send).performClick();
    }

    /** Taps the screen's tab with this title: the tab itself takes the tap. */
    private static void tab(Activity activity, String title) {
        View view = viewWithText(activity.getWindow().getDecorView(), title);
        // The text view itself may take no clicks; the walk climbs to the first clickable
        // ancestor, which is the view a finger's tap would reach.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the text once the screen shows it. */
    private static void tapShown(Activity activity, String text) throws Exception {
        // The screen fills from the backend asynchronously; polling first keeps tap from looking
        // for text that is not yet bound.
        waitFor(() -> viewWithText(activity.getWindow().getDecorView(), text) != null);
        tap(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void collectedResourcesAndNewsOpenTheirDetailsAndTheNewsLikesComeBack() throws Exception {
        Activity collected = collections();
        // Resources are the first tab shown, so no tab switch is needed here.
        tapShown(collected, "春晓 古诗课件");
        assertEquals("1603", started(RepositoryDetailActivity.class).getStringExtra("resourceId"));
        // A resource the user has not collected must not be listed.
        assertNull(viewWithText(collected.getWindow().getDecorView(), "一元一次方程 课件"));

        tab(collected, "校园头条");
        View news = row(collected, "秋季运动会报名开始");
        // The same rule holds on the news tab: an uncollected news item is absent.
        assertNull(viewWithText(collected.getWindow().getDecorView(), "幼儿园亲子活动日"));
        // three of the four followed tags (their own answer), the rest behind "see all"
        waitFor(() -> viewWithText(collected.getWindow().getDecorView(), "家校沟通") != null);
        assertTrue(viewWithText(collected.getWindow().getDecorView(), "家校沟通").isShown());
        // The fourth followed tag stays hidden; only the "see all" entry leads to it.
        assertNull(viewWithText(collected.getWindow().getDecorView(), "班级管理"));
        tapShown(collected, "查看全部");
        // Only the target of "see all" is checked; its intent is consumed so that the next started
        // call sees the tag's screen.
        started(TagListActivity.class);
        tapShown(collected, "安全教育");
        assertEquals("32", started(TagDetailActivity.class).getStringExtra("id"));

        // Likes are 0 before the round trip, so the result below must bring the count to 1.
        assertEquals("0", ((TextView) news.findViewById(R.id.tv_news_like)).getText().toString());
        news.performClick();
        Intent detail = started(NewsDetailActivcity.class);
        assertEquals("902", detail.getStringExtra("newsId"));
        // The detail screen is told that it was opened from collections.
        assertTrue(detail.getBooleanExtra("fromCollected", false));
        // the detail screen returns the row and the change of its likes
        ShadowActivity.IntentForResult request = shadowOf(collected).getNextStartedActivityForResult();
        // Any earlier start for a result is skipped until the news detail's request is reached.
        while (!request.intent.getComponent().getClassName().equals(NewsDetailActivcity.class.getName())) {
            request = shadowOf(collected).getNextStartedActivityForResult();
        }
        // Answers as the detail would: RESULT_OK, the position the list put in the detail's intent
        // (-1 if it sent none), and a like change of 1, so 0 + 1 gives the 1 polled for below.
        shadowOf(collected).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("position", detail.getIntExtra("position", -1)).putExtra("likeChangedNum", 1));
        // The row is looked up inside the poll, so each check reads the item showing the title at
        // that moment.
        waitFor(() -> "1".equals(((TextView) row(collected, "秋季运动会报名开始").findViewById(R.id.tv_news_like)).getText().toString()));
    }

    @Test
    public void onTheirOwnCollectedPostATeacherLikesCommentsRepliesSharesAndDeletes() throws Exception {
        Activity collected = collections();
        // Class-circle posts sit on this tab.
        tab(collected, "校园生活");
        row(collected, "如何帮助孩子养成预习的习惯").findViewById(R.id.tv_see_detail).performClick();
        assertEquals("1402", started(CircleDetailActivity.class).getStringExtra("id"));

        // Switches to that class's posts, where this teacher's own post is.
        tapShown(collected, "初二(3)班");
        row(collected, "期中复习提纲").findViewById(R.id.ll_like).performClick();
        // The like must reach the store first: user 2001 joins the post's likeUserIds.
        waitFor(() -> has(server.find("circles", "id", "1423"), "likeUserIds", "2001"));
        waitFor(() -> "1".equals(((TextView) row(collected, "期中复习提纲").findViewById(R.id.tv_like_num)).getText().toString()));

        // This opens the comment sheet that comment() fills in.
        row(collected, "期中复习提纲").findViewById(R.id.ll_pinglun).performClick();
        comment("请家长督促复习");
        // The comment is shown prefixed with the author's name.
        waitFor(() -> viewWithText(row(collected, "期中复习提纲"), "王老师: 请家长督促复习") != null);
        assertEquals(1, server.where("circleComments", "dynamicId", "1423", "text", "请家长督促复习").size());
        // Tapping a comment opens the sheet again as a reply to it; the reply shows both names
        // because the teacher answers their own comment.
        tap(row(collected, "期中复习提纲"), "请家长督促复习");
        comment("收到");
        waitFor(() -> viewWithText(row(collected, "期中复习提纲"), "王老师 回复 王老师: 收到") != null);
        assertEquals(1, server.where("circleComments", "dynamicId", "1423", "text", "收到").size());

        row(collected, "期中复习提纲").findViewById(R.id.ll_share).performClick();
        // Sharing only shows a toast.
        assertEquals("分享功能暂不可用", ShadowToast.getTextOfLatestToast());
        row(collected, "期中复习提纲").findViewById(R.id.iv_delete).performClick();
        ((View) ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mConfirmButton")).performClick();
        // Deleting removes the post from the store.
        waitFor(() -> server.find("circles", "id", "1423") == null);
        waitFor(() -> viewWithText(collected.getWindow().getDecorView(), "期中复习提纲") == null);
        // Every comment stored under the post's id goes with it.
        assertTrue(server.where("circleComments", "dynamicId", "1423").isEmpty());
    }

    @Test
    public void othersCollectedPostsPlayTheirVideoShowTheirPhotosAndDetailAndCanBeUncollected() throws Exception {
        Activity collected = collections();
        tab(collected, "校园生活");
        // The first class's post is looked up before the class is switched; its view is not kept.
        row(collected, "如何帮助孩子养成预习的习惯");
        tapShown(collected, "初二(3)班");
        row(collected, "运动会精彩瞬间").findViewById(R.id.iv_one_play2).performClick();
        // The video path is the backend's address plus the media path for post 1421.
        assertEquals(server.url() + "/files/media/circle/1421.mp4", started(SmallVideoPlayerActivity.class).getStringExtra("videoPath"));
        // Another user's post offers no delete.
        assertFalse(row(collected, "运动会精彩瞬间").findViewById(R.id.iv_delete).isShown());

        View photos = row(collected, "亲子运动会报名开始啦");
        ViewGroup grid = photos.findViewById(R.id.recyclerview);
        // The photo grid binds its cells after the row itself, so two cells are awaited before one
        // is tapped.
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        Intent pager = started(PhotoPagerActivity.class);
        // Tapping the second photo opens the pager on index 1, holding both photos.
        assertEquals(1, pager.getIntExtra("current_item", 0));
        assertEquals(2, pager.getStringArrayListExtra("photos").size());
        photos.findViewById(R.id.tv_see_detail).performClick();
        // This post's detail opens ActiveDetailActivity, whereas the post on the first tab opened
        // CircleDetailActivity.
        assertEquals("1422", started(ActiveDetailActivity.class).getStringExtra("id"));

        // Tapping collect on a collected post uncollects it: a toast confirms, and 2001 leaves
        // collectUserIds.
        photos.findViewById(R.id.ll_collect).performClick();
        waitFor(() -> "取消了收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(has(server.find("circles", "id", "1422"), "collectUserIds", "2001"));
    }
}
