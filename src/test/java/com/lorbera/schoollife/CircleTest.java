/*
 * Robolectric tests that drive the class circle screens end to end and check the app against the
 * server's tables, which the tests also read and edit directly. Most tests go through lifeTab(),
 * which opens the main screen as a teacher, shows the class and switches to the life tab. post()
 * then polls the feed until the row with a given text appears, so each click lands on a loaded
 * row. Actions are checked through started intents, toasts, view text and the stored JSON rows.
 * Later steps in a test depend on the data left by earlier ones.
 */
package com.lorbera.schoollife;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.hs.jiaobei.R;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.utils.WebNativeUtil;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.framework.ui.activity.SmallVideoPlayerActivity;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.framework.ui.widgets.TitleBarView;
import com.lorbera.schoollife.ui.activity.ActiveDetailActivity;
import com.lorbera.schoollife.ui.activity.ApplyListActivity;
import com.lorbera.schoollife.ui.activity.CircleDetailActivity;
import com.lorbera.schoollife.ui.activity.SchoolCircleActivity;

import com.lorbera.LifeScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class circle: the feed on the "校园生活" tab, comments and replies, a post's detail, sign-ups, a class activity. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest extends LifeScreens {

    /**
     * Always opens the same account. It returns only once a known post is in the feed, so every
     * caller starts from a loaded list.
     */
    private MainActivity lifeTab() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        classShown(main);
        main.findViewById(R.id.rb_main_tab_life).performClick();
        // Other posts may load later; callers still reach them through post(), which waits again.
        waitFor(() -> row(feed(main), "春游的照片来啦") != null);
        return main;
    }

    private static RecyclerView feed(Activity activity) {
        return list(activity, "tag_fragment_life", R.id.recyclerview);
    }

    /** The row of the feed holding the text, once the backend's answer shows it. */
    private static View post(Activity activity, String text) throws Exception {
        // A lambda cannot assign a local variable, so the one-element array carries the row out of
        // the polling condition. The row is stored on the same check that sees it non-null.
        View[] found = new View[1];
        waitFor(() -> (found[0] = row(feed(activity), text)) != null);
        return found[0];
    }

    /**
     * Fills the input of the current dialog and presses its send button. A comment or reply must
     * already have been opened for the dialog to exist.
     */
    private static void send(String text) {
        ((EditText) dialog().findViewById(R.id.et_input)).setText(text);
        dialog().findViewById(R.id.bt_send).performClick();
    }

    @Test
    public void theFeedLikesCollectsPlaysAndDeletesOwnPostsAndFollowsTheChosenClass() throws Exception {
        MainActivity main = lifeTab();
        // The play button must start the small video player. The player is then built from that
        // intent to check the full media address, joined to server.url().
        post(main, "课间操比赛视频").findViewById(R.id.iv_one_play).performClick();
        Intent video = shadowOf(app()).getNextStartedActivity();
        assertEquals(SmallVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        SmallVideoPlayerActivity player = Robolectric.buildActivity(SmallVideoPlayerActivity.class, video).setup().get();
        assertEquals(server.url() + "/files/media/exercise.mp4", shadowOf((VideoView) player.findViewById(R.id.fw_video_view)).getVideoPath());
        RecyclerView photos = post(main, "春游的照片来啦").findViewById(R.id.recyclerview);
        // Adapter position 1 is the second photo, so the pager must open at item 1 with all three
        // photos of the post.
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo).performClick();
        Intent pager = shadowOf(app()).getNextStartedActivity();
        assertEquals(1, pager.getIntExtra("current_item", -1));
        assertEquals(3, pager.getStringArrayListExtra("photos").size());

        post(main, "春游的照片来啦").findViewById(R.id.ll_share).performClick();
        assertEquals("分享功能暂不可用", ShadowToast.getTextOfLatestToast());
        // Liking must raise the shown count to 1 and add the teacher's id to likeUserIds of post
        // 1411 on the server.
        post(main, "课间操比赛视频").findViewById(R.id.ll_like).performClick();
        waitFor(() -> "1".equals(((TextView) post(main, "课间操比赛视频").findViewById(R.id.tv_like_num)).getText().toString()));
        assertTrue(server.find("circles", "id", "1411").getAsJsonArray("likeUserIds").contains(new JsonPrimitive("2001")));
        post(main, "课间操比赛视频").findViewById(R.id.ll_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // Deleting asks for confirmation first. After the toast, the post must be gone from both
        // the feed and the server table.
        post(main, "课间操比赛视频").findViewById(R.id.iv_delete).performClick();
        tap("确定");
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(row(feed(main), "课间操比赛视频"));
        assertNull(server.find("circles", "id", "1411"));
        // another teacher's post offers no delete
        assertEquals(View.GONE, post(main, "春游的照片来啦").findViewById(R.id.iv_delete).getVisibility());

        // The title opens a class list, and item 1 picks the second class. That class's post must
        // load, the title must change, and the first class's post must be gone.
        main.findViewById(R.id.tv_cirlce_title).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        post(main, "运动会彩排顺利完成。");
        assertEquals("初二(3)班", text(main, R.id.tv_cirlce_title));
        assertNull(row(feed(main), "春游的照片来啦"));
    }

    @Test
    public void aCommentAndAReplyAreAppendedAndStored() throws Exception {
        MainActivity main = lifeTab();
        post(main, "今天的数学课上").findViewById(R.id.ll_pinglun).performClick();
        // Whitespace-only input is refused with a toast, so nothing is sent.
        send("   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        send("谢谢家长们的支持");
        // A new comment shows as "teacher name: text" under the post.
        post(main, "王老师: 谢谢家长们的支持");

        // Clicking an existing comment makes the next send a reply to it, shown as "A 回复 B: text".
        viewWithText(post(main, "今天的数学课上"), "孙明爸爸: 辛苦老师了").performClick();
        send("一起加油");
        post(main, "王老师 回复 孙明爸爸: 一起加油");
        JsonObject reply = server.where("circleComments", "text", "一起加油").get(0);
        // The stored reply points at the clicked comment through commentId 1501.
        assertEquals("1501", StubServer.str(reply, "commentId"));
        // Exactly one row is expected, so sending the comment must not store it twice on post
        // 1401.
        assertEquals(1, server.where("circleComments", "dynamicId", "1401", "text", "谢谢家长们的支持").size());
    }

    @Test
    public void anArticleAndAnActivityShowTheirDetailAndTheActivityItsSignUps() throws Exception {
        MainActivity main = lifeTab();
        post(main, "如何帮助孩子养成预习的习惯").findViewById(R.id.tv_see_detail).performClick();
        Activity article = awaitNext();
        assertTrue(article instanceof CircleDetailActivity);
        WebView page = article.findViewById(R.id.wv_webview);
        // The article's HTML loads after the detail is fetched. Polling waits until
        // loadDataWithBaseURL has been called before its data is read.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("每天睡前花十分钟"));

        post(main, "周末亲子植树活动报名").findViewById(R.id.tv_see_detail).performClick();
        Activity activity = awaitNext();
        assertTrue(activity instanceof ActiveDetailActivity);
        waitFor(() -> text(activity, R.id.tv_time).startsWith("报名结束时间:"));
        assertTrue(text(activity, R.id.tv_parent_price).endsWith("30元"));
        // The title bar's right text on the activity detail opens the sign-up list, which must
        // show the totals, a sign-up and its amount.
        rightText(activity).performClick();
        Activity signUps = awaitNext();
        assertTrue(signUps instanceof ApplyListActivity);
        waitFor(() -> shown(signUps, "成人3人/儿童3人") != null && shown(signUps, "孙明爸爸") != null && shown(signUps, "70元") != null);
    }

    @Test
    public void aClassActivityCreatedOnItsPageShowsInTheCircleOpenedFromHome() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        classShown(main);
        // Opens the circle from the home entry rather than the tab, so SchoolCircleActivity shows
        // the same feed.
        waitFor(() -> shown(main, "班级圈") != null);
        click(shown(main, "班级圈"));
        Activity circle = awaitNext();
        assertTrue(circle instanceof SchoolCircleActivity);
        post(circle, "春游的照片来啦");

        // The title bar's right icon opens the publish sheet. Its activity entry opens a web page,
        // whose URL names the class-activity create page.
        rightIcon(circle.findViewById(R.id.titleBarView)).performClick();
        dialog().findViewById(R.id.ll_publish_activity).performClick();
        Activity web = awaitNext();
        assertTrue(web instanceof NativeWebActivity);
        NativeWebView webView = web.findViewById(R.id.fw_native_web_view);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("page=class-activity-create"));

        // the page saves the activity with the backend, then tells the app
        server.table("circles").add(JsonParser.parseString("{'id': '1490', 'clazzId': '303', 'type': '2', 'teacherId': '2001', "
                + "'text': '班级读书会', 'createdOn': '" + java.time.LocalDate.now().minusDays(5) + " 08:00', 'imageList': []}"));
        ((WebNativeUtil) shadowOf(webView).getJavascriptInterface(NativeWebView.JS_INTERFACE_NAME))
                .sendAction("{\"actionName\":\"create-activity-success\",\"actionParams\":\"\"}");
        // The new post must show only after the create-activity-success action, so the circle
        // reloads its feed on that action.
        post(circle, "班级读书会");
    }

    /**
     * Returns the first visible ImageView in the title bar other than its back button, or null if
     * there is none. The cast assumes the group passed in is a TitleBarView.
     */
    private static View rightIcon(ViewGroup titleBar) {
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            View child = titleBar.getChildAt(i);
            if (child instanceof ImageView && child != ((TitleBarView) titleBar).mBtnBack && child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }
}
