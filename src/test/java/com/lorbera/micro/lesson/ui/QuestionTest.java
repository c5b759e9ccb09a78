package com.lorbera.micro.lesson.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.hs.jiaobei.stub.StubServer;
import com.lorbera.micro.lesson.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.server;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.lorbera.micro.lesson.ui.Lessons.inDialog;
import static com.lorbera.micro.lesson.ui.Lessons.shows;
import static com.lorbera.micro.lesson.ui.Lessons.tap;
import static com.lorbera.micro.lesson.ui.Lessons.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lesson's Q&A: the list, asking, a question's detail, answering and replying, reviewing with a rank, inviting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class QuestionTest {

    private final List<JsonObject> added = new ArrayList<>();

    @After
    public void removeCopies() throws Exception {
        for (JsonObject row : added) {
            for (String table : new String[]{"microDynamics", "microCommentsFirst", "microCommentsSecond", "microRemarks", "microInvites"}) {
                server().table(table).remove(row);
            }
        }
        StubServer server = server();
        for (String table : new String[]{"microCommentsFirst", "microRemarks", "microInvites"}) {
            server.rows(table, r -> added.stream().anyMatch(q -> str(q, "id").equals(str(r, "dynamicId")))).forEach(r -> server.table(table).remove(r));
        }
    }

    /** A copy of a seeded question under a new id, asked a while ago, with copies of its answers and replies. */
    private String copy(String id, String newId) throws Exception {
        StubServer server = server();
        JsonObject question = server.find("microDynamics", "id", id).deepCopy();
        question.addProperty("id", newId);
        question.addProperty("text", str(question, "text") + newId);
        question.addProperty("createdOn", "2000-01-01 08:00");
        server.table("microDynamics").add(question);
        added.add(question);
        for (JsonObject comment : server.where("microCommentsFirst", "dynamicId", id)) {
            JsonObject c = comment.deepCopy();
            c.addProperty("id", newId + str(comment, "id"));
            c.addProperty("dynamicId", newId);
            server.table("microCommentsFirst").add(c);
            for (JsonObject reply : server.where("microCommentsSecond", "commentId", str(comment, "id"))) {
                JsonObject r = reply.deepCopy();
                r.addProperty("id", newId + str(reply, "id"));
                r.addProperty("commentId", str(c, "id"));
                server.table("microCommentsSecond").add(r);
                added.add(r);
            }
        }
        return newId;
    }

    /** The Q&A of "初一数学同步微课", opened from the lesson's "答疑区". */
    private static LessonQuestionActivity qa() throws Exception {
        LessonDetailsActivity details = LessonDetailsTest.lesson();
        details.findViewById(R.id.rl_answer).performClick();
        LessonQuestionActivity qa = (LessonQuestionActivity) Lessons.drawn();
        waitFor(() -> shows(qa, "-3和-5哪个大？"));
        return qa;
    }

    private static View row(Activity screen, String text) {
        View view = viewWithText(screen.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() || view.getParent() instanceof RecyclerView == false) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static QuestionDetailActivity detail(LessonQuestionActivity qa, String text) throws Exception {
        tap(viewWithText(qa.getWindow().getDecorView(), text));
        QuestionDetailActivity detail = (QuestionDetailActivity) Lessons.drawn();
        until(() -> shows(detail, "人回答"));
        return detail;
    }

    private static PublishQuestionActivity write(Activity from, int id, String text) throws Exception {
        from.findViewById(id).performClick();
        PublishQuestionActivity publish = (PublishQuestionActivity) Lessons.drawn();
        ((EditText) publish.findViewById(R.id.et_msg_content)).setText(text);
        return publish;
    }

    @Test
    public void theLessonsQuestionsShowWithTheirStateAndOnlyMineOnRequest() throws Exception {
        LessonQuestionActivity qa = qa();
        assertTrue(shows(qa, "请大家说说0的意义。") && shows(qa, "异号两数相加取谁的符号？"));
        assertEquals("去点评", ((android.widget.TextView) row(qa, "-3和-5哪个大？").findViewById(R.id.tv_teacher_status)).getText().toString());
        assertEquals("教师已点评", ((android.widget.TextView) row(qa, "异号两数相加取谁的符号？").findViewById(R.id.tv_teacher_status)).getText().toString());
        assertTrue(shows(qa, "3人回答") && shows(qa, "讨论中"));

        ((android.widget.CheckBox) qa.findViewById(R.id.cb_my_answer)).setChecked(true);
        waitFor(() -> !shows(qa, "-3和-5哪个大？") && shows(qa, "请大家说说0的意义。"));
    }

    @Test
    public void askingAQuestionNeedsTitleAndTextAndPostsPhotosAndAVoice() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        LessonQuestionActivity qa = qa();
        PublishQuestionActivity ask = write(qa, R.id.tv_publish, "");
        ask.findViewById(R.id.tv_publish).performClick();
        assertEquals("标题内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.et_msg_title)).setText("有理数有哪些？");
        assertEquals("7/20", text(ask, R.id.tv_title_hint));
        ask.findViewById(R.id.tv_publish).performClick();
        assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.et_msg_content)).setText("整数和分数统称有理数吗？");

        ((RecyclerView) ask.findViewById(R.id.ry_publish_photos)).getChildAt(0).findViewById(R.id.iv_photo_add).performClick();
        Lessons.pickPhotos(ask, "q0.jpg", "q1.jpg", "q2.jpg");
        RecyclerView photos = (RecyclerView) ask.findViewById(R.id.ry_publish_photos);
        waitFor(() -> photos.getAdapter().getItemCount() == 4);
        // the first photo taken out again: the others open as themselves
        photos.getChildAt(0).findViewById(R.id.rl_img).performClick();
        List<String> shown = shadowOf(app()).getNextStartedActivity().getStringArrayListExtra("photos");
        photos.getChildAt(0).findViewById(R.id.iv_delete_pic).performClick();
        until(() -> photos.getChildCount() == 3);
        photos.getChildAt(0).findViewById(R.id.rl_img).performClick();
        Intent big = shadowOf(app()).getNextStartedActivity();
        assertEquals(0, big.getIntExtra("current_item", -1));
        assertEquals(shown.subList(1, 3), big.getStringArrayListExtra("photos"));
        ask.findViewById(R.id.ll_add_voice).performClick();
        Lessons.recordVoice(ask, 3);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.ll_yuyin).getVisibility());
        assertEquals("3”", text(ask, R.id.tv_yuyin_times));

        ask.findViewById(R.id.tv_publish).performClick();
        waitFor(ask::isFinishing);
        JsonObject asked = server().rows("microDynamics", d -> "有理数有哪些？".equals(str(d, "title"))).get(0);
        added.add(asked);
        assertEquals("1701", str(asked, "microId"));
        assertEquals("3", str(asked, "voiceTime"));
        String[] images = str(asked, "images").split(",");
        assertEquals(2, images.length);
        for (String url : new String[]{images[0], images[1], str(asked, "voice")}) {
            assertTrue(url, Lessons.served(url));
        }
        // the list reloads (event 110) with the new question on top
        waitFor(() -> shows(qa, "整数和分数统称有理数吗？"));
    }

    @Test
    public void aQuestionShowsAnswersRepliesAndReviewAndIsFollowedCleanedAndClosed() throws Exception {
        String mine = copy("6003", "6203");
        // an answer of 周婷's with 王老师's reply, moved onto the teacher's own question
        JsonObject answer = server().find("microCommentsFirst", "id", copy("6001", "6201") + "7001");
        answer.addProperty("dynamicId", mine);
        added.add(answer);
        LessonQuestionActivity qa = qa();

        QuestionDetailActivity reviewed = detail(qa, "异号两数相加取谁的符号？");
        for (String shown : new String[]{"加法的符号", "周婷", "1人回答", "讨论中", "回答准确，注意书写。", "4.5", "孙明", "郑雨", "取绝对值大的符号"}) {
            assertTrue(shown, shows(reviewed, shown));
        }
        assertEquals(View.GONE, reviewed.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, reviewed.findViewById(R.id.iv_menu).getVisibility());
        reviewed.findViewById(R.id.tv_guanzhu).performClick();
        waitFor(() -> "已关注".equals(text(reviewed, R.id.tv_guanzhu)));
        assertTrue(StubServer.has(server().find("microDynamics", "id", "6002"), "attention", "2001"));
        reviewed.findViewById(R.id.tv_guanzhu).performClick();
        waitFor(() -> "关注问题".equals(text(reviewed, R.id.tv_guanzhu)));
        assertFalse(StubServer.has(server().find("microDynamics", "id", "6002"), "attention", "2001"));
        reviewed.finish();

        QuestionDetailActivity own = detail(qa, "请大家说说0的意义。6203");
        assertTrue(shows(own, "@周婷 说得对"));
        ((View) viewWithText(own.getWindow().getDecorView(), "@周婷 说得对").getParent()).findViewById(R.id.iv_del).performClick();
        inDialog("确定");
        until(() -> !shows(own, "说得对"));
        assertNull(server().find("microCommentsSecond", "id", "62017101"));

        own.findViewById(R.id.iv_menu).performClick();
        Lessons.inPopup(R.id.tv_close_question);
        waitFor(own::isFinishing);
        assertEquals("1", str(server().find("microDynamics", "id", mine), "if_close"));
        // the list hears of it (-122) and marks the row closed
        until(() -> "讨论已关闭".equals(((android.widget.TextView) row(qa, "请大家说说0的意义。6203").findViewById(R.id.tv_status)).getText().toString()));
    }

    @Test
    public void anAnswerAndAReplyAreStoredAndAppended() throws Exception {
        String id = copy("6001", "6301");
        LessonQuestionActivity qa = qa();
        QuestionDetailActivity detail = detail(qa, "-3和-5哪个大？6301");
        assertTrue(shows(detail, "3人回答"));

        PublishQuestionActivity answer = write(detail, R.id.ll_answer, "比较绝对值");
        assertEquals("回复", text(answer, R.id.title_text));
        answer.findViewById(R.id.tv_publish).performClick();
        waitFor(answer::isFinishing);
        answer(detail, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        until(() -> shows(detail, "4人回答") && shows(detail, "比较绝对值"));
        assertEquals(4, server().where("microCommentsFirst", "dynamicId", id).size());

        tap(viewWithText(detail.getWindow().getDecorView(), "绝对值大的反而小"));
        PublishQuestionActivity reply = (PublishQuestionActivity) Lessons.drawn();
        assertEquals("回复周婷", ((EditText) reply.findViewById(R.id.et_msg_content)).getHint().toString());
        ((EditText) reply.findViewById(R.id.et_msg_content)).setText("对，看数轴");
        reply.findViewById(R.id.tv_publish).performClick();
        waitFor(reply::isFinishing);
        answer(detail, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        until(() -> shows(detail, "@周婷 对，看数轴"));
        JsonObject stored = server().rows("microCommentsSecond", r -> "对，看数轴".equals(str(r, "text"))).get(0);
        added.add(stored);
        assertEquals("405", str(stored, "toId"));
        assertEquals(id + "7001", str(stored, "commentId"));

        // back on the list the answer count follows (-122)
        detail.onBackPressed();
        until(() -> "4人回答".equals(((android.widget.TextView) row(qa, "-3和-5哪个大？6301").findViewById(R.id.tv_question_num)).getText().toString()));
    }

    @Test
    public void aReviewRanksAllThreeOrNoneAndIsEditedLater() throws Exception {
        String id = copy("6001", "6401");
        LessonQuestionActivity qa = qa();
        View row = row(qa, "-3和-5哪个大？6401");
        row.findViewById(R.id.tv_teacher_status).performClick();
        PublishQuestionActivity review = (PublishQuestionActivity) Lessons.drawn();
        assertEquals("发布点评", text(review, R.id.title_text));
        ((EditText) review.findViewById(R.id.et_msg_content)).setText("大家都答得不错");
        String[] ranks = {"周婷", "郑雨", "吴浩"};
        int[] buttons = {R.id.btn_jin, R.id.btn_yin, R.id.btn_tong};
        for (int i = 0; i < 3; i++) {
            review.findViewById(buttons[i]).performClick();
            waitFor(() -> review.findViewById(R.id.rl_select_student).getVisibility() == View.VISIBLE);
            tap(viewWithText(review.findViewById(R.id.lv_student), ranks[i]));
            review.findViewById(R.id.btn_select_ok).performClick();
            if (i == 0) {
                review.findViewById(R.id.tv_publish).performClick();
                waitFor(() -> "请将积极之星的名次选全再进行保存吧！".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        review.findViewById(R.id.tv_publish).performClick();
        inDialog("确定");
        waitFor(review::isFinishing);
        assertEquals("405,407,406", str(server().find("microRemarks", "dynamicId", id), "rank"));
        answer(qa, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        until(() -> "教师已点评".equals(((android.widget.TextView) row(qa, "-3和-5哪个大？6401").findViewById(R.id.tv_teacher_status)).getText().toString()));
        row(qa, "-3和-5哪个大？6401").findViewById(R.id.tv_teacher_status).performClick();
        assertNull(com.hs.jiaobei.TestSupport.next());

        QuestionDetailActivity detail = detail(qa, "-3和-5哪个大？6401");
        assertTrue(shows(detail, "大家都答得不错") && shows(detail, "吴浩"));
        detail.findViewById(R.id.tv_dianping).performClick();
        EditDianPingActivity edit = (EditDianPingActivity) Lessons.drawn();
        assertEquals("大家都答得不错", ((EditText) edit.findViewById(R.id.et_msg_content)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_msg_content)).setText("大家都答得不错，周婷最清楚");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ((RecyclerView) edit.findViewById(R.id.ry_publish_photos)).getChildAt(0).findViewById(R.id.iv_photo_add).performClick();
        Lessons.pickPhotos(edit, "r1.jpg");
        waitFor(() -> ((RecyclerView) edit.findViewById(R.id.ry_publish_photos)).getAdapter().getItemCount() == 2);
        edit.findViewById(R.id.tv_publish).performClick();
        waitFor(edit::isFinishing);
        JsonObject remark = server().find("microRemarks", "dynamicId", id);
        assertEquals("大家都答得不错，周婷最清楚", str(remark, "remarkOn"));
        assertEquals("405,407,406", str(remark, "rank"));
        assertTrue(str(remark, "images"), !str(remark, "images").contains(",") && Lessons.served(str(remark, "images")));
        answer(detail, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        until(() -> shows(detail, "大家都答得不错，周婷最清楚"));
    }

    @Test
    public void aReviewedQuestionDrawnOnARecycledRowOpensNoReview() throws Exception {
        com.lorbera.micro.lesson.ui.adapter.LessonQueAdapter adapter = new com.lorbera.micro.lesson.ui.adapter.LessonQueAdapter(app());
        int[] opened = {0};
        adapter.setOnItemClickListener(new com.lorbera.micro.lesson.ui.adapter.LessonQueAdapter.OnItemClickListener() {
            public void onItemClick(int position) {
            }

            public void onDianPingClick(int position) {
                opened[0]++;
            }
        });
        com.lorbera.micro.lesson.model.LessonQuestionModel open = new com.google.gson.Gson().fromJson(
                "{'id':'1','if_close':'0','if_remarkOn':'0'}", com.lorbera.micro.lesson.model.LessonQuestionModel.class);
        com.lorbera.micro.lesson.model.LessonQuestionModel reviewed = new com.google.gson.Gson().fromJson(
                "{'id':'2','if_close':'0','if_remarkOn':'1'}", com.lorbera.micro.lesson.model.LessonQuestionModel.class);
        adapter.setList(new ArrayList<>(java.util.Arrays.asList(open, reviewed)));
        @SuppressWarnings("rawtypes") RecyclerView.Adapter rows = adapter;
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(new android.widget.FrameLayout(app()), 0);
        rows.onBindViewHolder(holder, 0);
        rows.onBindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.tv_teacher_status).performClick();
        assertEquals(0, opened[0]);
    }

    @Test
    public void someoneIsInvitedToAnswerOnce() throws Exception {
        String id = copy("6001", "6501");
        LessonQuestionActivity qa = qa();
        QuestionDetailActivity detail = detail(qa, "-3和-5哪个大？6501");
        detail.findViewById(R.id.ll_invite).performClick();
        InviteActicty invite = (InviteActicty) Lessons.drawn();
        waitFor(() -> shows(invite, "赵老师") && shows(invite, "周婷"));
        assertFalse(shows(invite, "孙明"));
        row(invite, "赵老师").performClick();
        until(() -> "已邀请".equals(((android.widget.TextView) row(invite, "赵老师").findViewById(R.id.tv_invite)).getText().toString()));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        row(invite, "赵老师").performClick();
        com.hs.jiaobei.TestSupport.settle(300);
        List<JsonObject> invites = server().where("microInvites", "dynamicId", id);
        assertEquals(1, invites.size());
        assertEquals("2008", str(invites.get(0), "userId"));
        assertEquals("2", str(invites.get(0), "type"));
    }
}
