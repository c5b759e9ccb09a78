/*
 * Exercises the news screens reached from the home and me tabs against the stub server, using the
 * row, list, shown, click and rightText helpers inherited from LifeScreens. A like is traced from
 * the detail back to the home list along two paths: the activity result when home started the
 * detail, and the event when a deep link opened it. Comments are checked for empty input and then
 * appended. Unfollowing a tag or uncollecting a news item makes the lists that show them reload.
 */
package com.lorbera.news;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.hs.jiaobei.R;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.ui.fragment.UserCollectedNewsFragment;
import com.lorbera.news.ui.NewsCommentActivcity;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.news.ui.TagDetailActivity;
import com.lorbera.news.ui.TagListActivity;

import com.lorbera.LifeScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News: the detail from the home block and a deep link, its likes and comments; followed tags and collected news. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends LifeScreens {

    /**
     * Reads the like counter of the home list row with this title. The row must already be
     * present.
     */
    private static String likes(MainActivity main, String title) {
        return ((TextView) row(list(main, "tag_fragment_home", R.id.recyclerview_info), title).findViewById(R.id.tv_news_like)).getText().toString();
    }

    @Test
    public void aLikeInTheDetailCountsOnceOnHomeAndCommentsAreAdded() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        String title = "我校举行新学期开学典礼";
        waitFor(() -> row(list(main, "tag_fragment_home", R.id.recyclerview_info), title) != null);
        // The item is seeded with two likes, one of them the signed-in user's, so tapping like
        // removes a like.
        assertEquals("2", likes(main, title));

        // opened from the home block: the count comes back in the result (2000), not also by event
        row(list(main, "tag_fragment_home", R.id.recyclerview_info), title).performClick();
        // Robolectric only records the start. The detail is built by hand from that intent, and
        // its result is later delivered back with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        NewsDetailActivcity detail = Robolectric.buildActivity(NewsDetailActivcity.class, started.intent).setup().get();
        waitFor(() -> title.equals(text(detail, R.id.tv_news_title)) && "2".equals(text(detail, R.id.tv_like)));
        detail.findViewById(R.id.tv_like).performClick();
        waitFor(() -> "1".equals(text(detail, R.id.tv_like)));
        // The tap was an unlike: 2001 has left likeUserIds on the stored news item.
        assertFalse(server.find("news", "id", "901").getAsJsonArray("likeUserIds").contains(new JsonPrimitive("2001")));
        detail.finish();
        // Hands the detail's result code and data back to home, which then shows the new count.
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> "1".equals(likes(main, title)));

        // opened by a deep link: the event (-120) updates home
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("lorbera://news?id=901"))).setup();
        NewsDetailActivcity linked = (NewsDetailActivcity) awaitNext();
        waitFor(() -> "1".equals(text(linked, R.id.tv_like)));
        linked.findViewById(R.id.tv_like).performClick();
        // Liking again brings home back to 2, this time without any result being delivered by
        // hand.
        waitFor(() -> "2".equals(likes(main, title)));

        linked.findViewById(R.id.tv_comment).performClick();
        NewsCommentActivcity comments = (NewsCommentActivcity) awaitNext();
        RecyclerView commentList = comments.findViewById(R.id.recyclerview);
        waitFor(() -> row(commentList, "典礼很隆重") != null);
        comments.findViewById(R.id.tv_send).performClick();
        // Sending an empty comment only shows a toast.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.et_comment)).setText("新学期加油");
        comments.findViewById(R.id.tv_send).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && row(commentList, "新学期加油") != null);
        // The stored comment takes its author name from the signed-in account.
        assertEquals("王老师", StubServer.str(server.where("newsComments", "newsId", "901", "text", "新学期加油").get(0), "userName"));
    }

    @Test
    public void followedTagsAndCollectedNewsReloadWhenTheyChange() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        main.findViewById(R.id.rb_main_tab_me).performClick();
        waitFor(() -> shown(main, "我的收藏") != null);
        click(shown(main, "我的收藏"));
        AppCompatActivity collected = (AppCompatActivity) awaitNext();
        ((android.support.v4.view.ViewPager) collected.findViewById(R.id.viewpager)).setCurrentItem(2); // swiped to "资讯"
        // Finds the news page by its fragment type, since the pager holds several collection
        // pages.
        View news = newsPage(collected);
        RecyclerView collectedNews = news.findViewById(R.id.recyclerview);
        // Waits for both the collected news row and the followed tag chips.
        waitFor(() -> row(collectedNews, "如何上好一节公开课") != null && viewWithText(news.findViewById(R.id.ll_tag), "教学研究") != null);

        news.findViewById(R.id.ll_see_all).performClick();
        TagListActivity tags = (TagListActivity) awaitNext();
        waitFor(() -> viewWithText(tags.findViewById(R.id.fl_tags), "班级管理") != null);
        viewWithText(tags.findViewById(R.id.fl_tags), "安全教育").performClick();
        TagDetailActivity tag = (TagDetailActivity) awaitNext();
        waitFor(() -> row(tag.findViewById(R.id.recyclerview), "课堂安全十条") != null);
        TextView follow = rightText(tag);
        // The tag starts out followed, so the right title button offers to unfollow it.
        assertEquals("取消关注", follow.getText().toString());
        follow.performClick();
        waitFor(() -> "关注".equals(follow.getText().toString()));
        tag.finish();
        // After the tag screen closes, the tag list reloads without the unfollowed tag.
        waitFor(() -> viewWithText(tags.findViewById(R.id.fl_tags), "班级管理") != null
                && viewWithText(tags.findViewById(R.id.fl_tags), "安全教育") == null);
        // With that tag gone, the "see all" link on the collection page is hidden.
        waitFor(() -> news.findViewById(R.id.ll_see_all).getVisibility() == View.GONE);

        row(collectedNews, "如何上好一节公开课").performClick();
        NewsDetailActivcity detail = Robolectric.buildActivity(NewsDetailActivcity.class,
                shadowOf(collected).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> "已收藏".equals(text(detail, R.id.tv_collect)));
        detail.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> "收藏".equals(text(detail, R.id.tv_collect)));
        detail.finish();
        // Uncollecting in the detail removes the row from the collected list once the detail
        // finishes, with no result delivered by hand.
        waitFor(() -> row(collectedNews, "如何上好一节公开课") == null);
        assertTrue(server.find("news", "id", "910").getAsJsonArray("collectUserIds").isEmpty());
    }

    /**
     * Returns the view of the first attached fragment of that type, or null when none is attached.
     */
    private static View newsPage(AppCompatActivity collected) {
        for (Fragment fragment : collected.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserCollectedNewsFragment) {
                return fragment.getView();
            }
        }
        return null;
    }
}
