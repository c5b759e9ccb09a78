/*
 * Drives the lesson's question-and-answer screens end to end under Robolectric against the stub
 * server, and checks both what the screens show and the rows the server keeps. Each test reaches
 * the question list through qa(), which opens the lesson detail and clicks its Q&A entry. From
 * there the helpers chain: detail() taps a row to open one question, write() opens the publish
 * screen from any button and fills its body, and photos() finds the photo grid on both the publish
 * and edit screens. The rule from Lessons.keptRows() wraps every test, and camera permission is
 * granted before each one.
 */
package com.lorbera.micro.lesson.ui;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonQuestionModel;
import com.lorbera.micro.lesson.ui.adapter.LessonQueAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.server;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.lorbera.micro.lesson.ui.Lessons.back;
import static com.lorbera.micro.lesson.ui.Lessons.in;
import static com.lorbera.micro.lesson.ui.Lessons.inDialog;
import static com.lorbera.micro.lesson.ui.Lessons.shows;
import static com.lorbera.micro.lesson.ui.Lessons.started;
import static com.lorbera.micro.lesson.ui.Lessons.tap;
import static com.lorbera.micro.lesson.ui.Lessons.textIn;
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

    /**
     * Titles of three seeded questions, used to find rows. The first still offers a review, the
     * second is already reviewed, and the third belongs to the signed-in user, so it survives the
     * "my answers" filter.
     */
    private static final String ASKED = "-3和-5哪个大？", REVIEWED = "异号两数相加取谁的符号？", MINE = "请大家说说0的意义。";

    @Rule
    public final TestRule rows = Lessons.keptRows();

    @Before
    public void grantCamera() {
        // Granted on the shadowed application before every test, ahead of any screen that adds
        // photos.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The Q&A of "初一数学同步微课", opened from the lesson's "答疑区". */
    private static LessonQuestionActivity qa() throws Exception {
        // Starts from the lesson detail that the other test builds, so the list always belongs to
        // that lesson. rl_answer is the entry into its Q&A.
        LessonDetailsTest.lesson().findViewById(R.id.rl_answer).performClick();
        LessonQuestionActivity qa = (LessonQuestionActivity) Lessons.drawn();
        // Waiting for the asked question's title means the first page of the list has loaded
        // before any test taps a row.
        waitFor(() -> shows(qa, ASKED));
        return qa;
    }

    /**
     * Opens the question whose row shows this text. It returns once the detail shows its answer
     * counter, which contains "人回答", so the detail request has finished.
     */
    private static QuestionDetailActivity detail(LessonQuestionActivity qa, String text) throws Exception {
        tap(qa, text);
        QuestionDetailActivity detail = (QuestionDetailActivity) Lessons.drawn();
        until(() -> shows(detail, "人回答"));
        return detail;
    }

    /**
     * Clicks whichever button leads to the publish screen (ask, answer, reply or review) and fills
     * only the body field. The screen is returned so the caller can set a title, ranks or photos
     * and then publish.
     */
    private static PublishQuestionActivity write(View button, String text) throws Exception {
        button.performClick();
        PublishQuestionActivity publish = (PublishQuestionActivity) Lessons.drawn();
        ((EditText) publish.findViewById(R.id.et_msg_content)).setText(text);
        return publish;
    }

    /**
     * The publish screen and the review editor use the same id for their photo grid, so one lookup
     * serves both.
     */
    private static RecyclerView photos(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.ry_publish_photos);
    }

    /**
     * The seeded list shows each question with its answer count and discussion state, and the
     * status cell's text depends on whether the teacher has reviewed it. Checking "my answers"
     * reloads the list.
     */
    @Test
    public void theLessonsQuestionsShowWithTheirStateAndOnlyMineOnRequest() throws Exception {
        LessonQuestionActivity qa = qa();
        assertTrue(shows(qa, MINE) && shows(qa, REVIEWED) && shows(qa, "3人回答") && shows(qa, "讨论中"));
        assertEquals("去点评", textIn(qa, ASKED, R.id.tv_teacher_status));
        assertEquals("教师已点评", textIn(qa, REVIEWED, R.id.tv_teacher_status));
        ((CheckBox) qa.findViewById(R.id.cb_my_answer)).setChecked(true);
        // Polled rather than asserted, because the checkbox triggers a new request. Both halves
        // are needed, since the own question also appears in the unfiltered list.
        waitFor(() -> !shows(qa, ASKED) && shows(qa, MINE));
    }

    /**
     * Publishing is refused with a toast while the title is empty, and again while the body is
     * empty. With both filled, three photos picked and one removed, and a three-second voice
     * recorded, the question is stored with two images and a voice, and the stub server holds each
     * file.
     */
    @Test
    public void askingAQuestionNeedsTitleAndTextAndPostsPhotosAndAVoice() throws Exception {
        LessonQuestionActivity qa = qa();
        PublishQuestionActivity ask = write(qa.findViewById(R.id.tv_publish), "");
        ask.findViewById(R.id.tv_publish).performClick();
        assertEquals("标题内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.et_msg_title)).setText("有理数有哪些？");
        // The counter shows typed length over 20. The title just typed is seven characters long,
        // so it reads 7/20.
        assertEquals("7/20", text(ask, R.id.tv_title_hint));
        ask.findViewById(R.id.tv_publish).performClick();
        assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.et_msg_content)).setText("整数和分数统称有理数吗？");

        photos(ask).getChildAt(0).findViewById(R.id.iv_photo_add).performClick();
        Lessons.pickPhotos(ask, "q0.jpg", "q1.jpg", "q2.jpg");
        // Four items: the three picked photos plus the add tile, which stays in the grid.
        waitFor(() -> photos(ask).getAdapter().getItemCount() == 4);
        // the first photo taken out again: the others open as themselves
        photos(ask).getChildAt(0).findViewById(R.id.rl_img).performClick();
        // Keeps the list the photo viewer was started with, so it can be compared after the
        // removal.
        List<String> shown = started().getStringArrayListExtra("photos");
        photos(ask).getChildAt(0).findViewById(R.id.iv_delete_pic).performClick();
        until(() -> photos(ask).getChildCount() == 3);
        photos(ask).getChildAt(0).findViewById(R.id.rl_img).performClick();
        // After the first photo is deleted, tapping the new first one must start the viewer with
        // the former second and third entries.
        assertEquals(shown.subList(1, 3), started().getStringArrayListExtra("photos"));

        ask.findViewById(R.id.ll_add_voice).performClick();
        Lessons.recordVoice(ask, 3);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.ll_yuyin).getVisibility());
        // The voice length is shown with a trailing ” mark, so three seconds reads 3”.
        assertEquals("3”", text(ask, R.id.tv_yuyin_times));
        ask.findViewById(R.id.tv_publish).performClick();
        waitFor(ask::isFinishing);
        // The new row is found by its title. microId ties it to the lesson, and voiceTime carries
        // the recorded length.
        JsonObject asked = server().rows("microDynamics", d -> "有理数有哪些？".equals(str(d, "title"))).get(0);
        assertEquals("1701", str(asked, "microId"));
        assertEquals("3", str(asked, "voiceTime"));
        // Two addresses, joined by commas in one field, because one of the three photos was
        // deleted before publishing.
        String[] images = str(asked, "images").split(",");
        assertEquals(2, images.length);
        for (String url : new String[]{images[0], images[1], str(asked, "voice")}) {
            // Each address must be fetchable from the stub server, which proves the file was
            // uploaded and not just named.
            assertTrue(url, Lessons.served(url));
        }
        // the list reloads (event 110) with the new question
        waitFor(() -> shows(qa, "整数和分数统称有理数吗？"));
    }

    /**
     * The teacher's already-reviewed question lists its answers with replies, the review text and
     * the 4.5 score. It hides the answer bar and the menu, and following toggles on the server. On
     * the user's own question, a reply is deleted after confirmation and the question is closed
     * from the menu.
     */
    @Test
    public void aQuestionShowsAnswersRepliesAndReviewAndIsFollowedCleanedAndClosed() throws Exception {
        // 周婷's answer, with 王老师's reply, given to 王老师's own question
        server().find("microCommentsFirst", "id", "7001").addProperty("dynamicId", "6003");
        LessonQuestionActivity qa = qa();
        QuestionDetailActivity reviewed = detail(qa, REVIEWED);
        for (String shown : new String[]{"加法的符号", "周婷", "1人回答", "讨论中", "回答准确，注意书写。", "4.5", "孙明", "郑雨", "取绝对值大的符号"}) {
            assertTrue(shown, shows(reviewed, shown));
        }
        // Both are hidden on this question, while the user's own question below does offer the
        // menu.
        assertEquals(View.GONE, reviewed.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, reviewed.findViewById(R.id.iv_menu).getVisibility());
        reviewed.findViewById(R.id.tv_guanzhu).performClick();
        // Following adds 2001 to the question's attention array. The wait checks both the button
        // label and that server row.
        waitFor(() -> "已关注".equals(text(reviewed, R.id.tv_guanzhu)) && has(server().find("microDynamics", "id", "6002"), "attention", "2001"));
        reviewed.findViewById(R.id.tv_guanzhu).performClick();
        waitFor(() -> "关注问题".equals(text(reviewed, R.id.tv_guanzhu)) && !has(server().find("microDynamics", "id", "6002"), "attention", "2001"));
        // Finished so that the next detail() call taps the list again rather than this screen.
        reviewed.finish();

        QuestionDetailActivity own = detail(qa, MINE);
        // The delete icon is found inside the row that shows the reply text, and the confirmation
        // dialog is then accepted.
        in(own, "@周婷 说得对", R.id.iv_del).performClick();
        inDialog("确定");
        until(() -> !shows(own, "说得对"));
        // The reply is gone from the stub store, not only from the screen.
        assertNull(server().find("microCommentsSecond", "id", "7101"));
        own.findViewById(R.id.iv_menu).performClick();
        Lessons.inPopup(R.id.tv_close_question);
        waitFor(own::isFinishing);
        // Closing sets if_close to "1" on the question row.
        assertEquals("1", str(server().find("microDynamics", "id", "6003"), "if_close"));
        // the list hears of it (-122) and marks the row closed
        until(() -> "讨论已关闭".equals(textIn(qa, MINE, R.id.tv_status)));
    }

    /**
     * An answer raises the count from 3 to 4 and is stored under the question. A reply to an
     * answer is stored with the answered user's id and the answer's id, and is shown prefixed with
     * @ and the name. The list row's count follows when the user goes back.
     */
    @Test
    public void anAnswerAndAReplyAreStoredAndAppended() throws Exception {
        LessonQuestionActivity qa = qa();
        QuestionDetailActivity detail = detail(qa, ASKED);
        assertTrue(shows(detail, "3人回答"));
        PublishQuestionActivity answer = write(detail.findViewById(R.id.ll_answer), "比较绝对值");
        // The same publish screen serves answers, and its title names the mode.
        assertEquals("回复", text(answer, R.id.title_text));
        answer.findViewById(R.id.tv_publish).performClick();
        waitFor(answer::isFinishing);
        back(detail, answer);
        until(() -> shows(detail, "4人回答") && shows(detail, "比较绝对值"));
        assertEquals(4, server().where("microCommentsFirst", "dynamicId", "6001").size());

        // Tapping an answer's text opens a reply addressed to that answer's author, as the hint
        // shows.
        PublishQuestionActivity reply = write(viewWithText(detail.getWindow().getDecorView(), "绝对值大的反而小"), "对，看数轴");
        assertEquals("回复周婷", ((EditText) reply.findViewById(R.id.et_msg_content)).getHint().toString());
        reply.findViewById(R.id.tv_publish).performClick();
        waitFor(reply::isFinishing);
        back(detail, reply);
        until(() -> shows(detail, "@周婷 对，看数轴"));
        JsonObject stored = server().rows("microCommentsSecond", r -> "对，看数轴".equals(str(r, "text"))).get(0);
        // toId names the answer's author and commentId names the answer, so the reply attaches to
        // that answer rather than to the question.
        assertEquals("405", str(stored, "toId"));
        assertEquals("7001", str(stored, "commentId"));
        // back on the list the answer count follows (-122)
        detail.onBackPressed();
        until(() -> "4人回答".equals(textIn(qa, ASKED, R.id.tv_question_num)));
    }

    /**
     * A review must rank a student for each of the three medals, and publishing with only the
     * first set is refused with a toast. Once saved, the ranks are stored in medal order and the
     * list row shows the reviewed state. The review is then edited with a photo while keeping its
     * ranks, and editing it again reuses the uploaded photo's address.
     */
    @Test
    public void aReviewRanksAllThreeOrNoneAndIsEditedLater() throws Exception {
        LessonQuestionActivity qa = qa();
        // Tapping the status cell of an unreviewed row opens the review screen.
        PublishQuestionActivity review = write(in(qa, ASKED, R.id.tv_teacher_status), "大家都答得不错");
        assertEquals("发布点评", text(review, R.id.title_text));
        String[] ranks = {"周婷", "郑雨", "吴浩"};
        int[] buttons = {R.id.btn_jin, R.id.btn_yin, R.id.btn_tong};
        // Each medal button opens the student picker, and the chosen name is confirmed before the
        // next medal.
        for (int i = 0; i < 3; i++) {
            review.findViewById(buttons[i]).performClick();
            waitFor(() -> review.findViewById(R.id.rl_select_student).getVisibility() == View.VISIBLE);
            tap(viewWithText(review.findViewById(R.id.lv_student), ranks[i]));
            review.findViewById(R.id.btn_select_ok).performClick();
            // Publishing is tried once with only the first medal set, to see the
            // incomplete-ranking toast.
            if (i == 0) {
                review.findViewById(R.id.tv_publish).performClick();
                waitFor(() -> "请将积极之星的名次选全再进行保存吧！".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        review.findViewById(R.id.tv_publish).performClick();
        inDialog("确定");
        waitFor(review::isFinishing);
        // The ranks are stored as user ids joined by commas, in the order the three medals were
        // set.
        assertEquals("405,407,406", str(server().find("microRemarks", "dynamicId", "6001"), "rank"));
        back(qa, review);
        until(() -> "教师已点评".equals(textIn(qa, ASKED, R.id.tv_teacher_status)));

        QuestionDetailActivity detail = detail(qa, ASKED);
        assertTrue(shows(detail, "大家都答得不错") && shows(detail, "吴浩"));
        detail.findViewById(R.id.tv_dianping).performClick();
        EditDianPingActivity edit = (EditDianPingActivity) Lessons.drawn();
        EditText content = (EditText) edit.findViewById(R.id.et_msg_content);
        assertEquals("大家都答得不错", content.getText().toString());
        content.setText("大家都答得不错，周婷最清楚");
        photos(edit).getChildAt(0).findViewById(R.id.iv_photo_add).performClick();
        Lessons.pickPhotos(edit, "r1.jpg");
        // Two items: the new photo plus the add tile.
        waitFor(() -> photos(edit).getAdapter().getItemCount() == 2);
        edit.findViewById(R.id.tv_publish).performClick();
        waitFor(edit::isFinishing);
        JsonObject remark = server().find("microRemarks", "dynamicId", "6001");
        assertEquals("大家都答得不错，周婷最清楚", str(remark, "remarkOn"));
        // Changing the text leaves the ranks as they were first saved.
        assertEquals("405,407,406", str(remark, "rank"));
        String image = str(remark, "images");
        // A single photo gives a single address with no comma, and the stub server holds that
        // file.
        assertTrue(image, !image.contains(",") && Lessons.served(image));
        back(detail, edit);
        until(() -> shows(detail, "大家都答得不错，周婷最清楚"));

        // edited again: the photo already uploaded keeps its address
        detail.findViewById(R.id.tv_dianping).performClick();
        EditDianPingActivity again = (EditDianPingActivity) Lessons.drawn();
        // When reopened, the editor loads the saved photo back into the grid, next to the add
        // tile.
        waitFor(() -> photos(again).getAdapter().getItemCount() == 2);
        again.findViewById(R.id.tv_publish).performClick();
        waitFor(again::isFinishing);
        assertEquals(image, str(server().find("microRemarks", "dynamicId", "6001"), "images"));
    }

    /**
     * Binds one holder first to an unreviewed row and then to a reviewed one, as happens when a
     * view is recycled. A click on the status cell must then not reach onDianPingClick, so nothing
     * from the first binding may survive the second.
     */
    @Test
    public void aReviewedQuestionDrawnOnARecycledRowOpensNoReview() {
        LessonQueAdapter adapter = new LessonQueAdapter(app());
        // A single-element array, so the anonymous listener can count its calls.
        int[] opened = {0};
        adapter.setOnItemClickListener(new LessonQueAdapter.OnItemClickListener() {
            public void onItemClick(int position) {
            }

            public void onDianPingClick(int position) {
                opened[0]++;
            }
        });
        Gson gson = new Gson();
        // Gson parses the single-quoted JSON because its fromJson reads leniently. Only id,
        // if_close and if_remarkOn are set.
        adapter.setList(new ArrayList<>(Arrays.asList(gson.fromJson("{'id':'1','if_close':'0','if_remarkOn':'0'}", LessonQuestionModel.class),
                gson.fromJson("{'id':'2','if_close':'0','if_remarkOn':'1'}", LessonQuestionModel.class))));
        // A raw view of the adapter lets the test call onCreateViewHolder and onBindViewHolder
        // with the plain ViewHolder type.
        @SuppressWarnings("rawtypes") RecyclerView.Adapter rows = adapter;
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(new FrameLayout(app()), 0);
        rows.onBindViewHolder(holder, 0);
        rows.onBindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.tv_teacher_status).performClick();
        assertEquals(0, opened[0]);
    }

    /**
     * The invite list shows candidates and leaves out one seeded user. Inviting marks the row and
     * shows a toast, and a second tap on the same person adds no second invitation record.
     */
    @Test
    public void someoneIsInvitedToAnswerOnce() throws Exception {
        QuestionDetailActivity detail = detail(qa(), ASKED);
        detail.findViewById(R.id.ll_invite).performClick();
        InviteActicty invite = (InviteActicty) Lessons.drawn();
        waitFor(() -> shows(invite, "赵老师") && shows(invite, "周婷"));
        assertFalse(shows(invite, "孙明"));
        tap(invite, "赵老师");
        until(() -> "已邀请".equals(textIn(invite, "赵老师", R.id.tv_invite)));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        tap(invite, "赵老师");
        // Gives any request from the second tap time to reach the server before the records are
        // counted.
        com.hs.jiaobei.TestSupport.settle(300);
        List<JsonObject> invites = server().where("microInvites", "dynamicId", "6001");
        assertEquals(1, invites.size());
        // The single stored invite carries the invited user's id and type "2".
        assertEquals("2008", str(invites.get(0), "userId"));
        assertEquals("2", str(invites.get(0), "type"));
    }
}
