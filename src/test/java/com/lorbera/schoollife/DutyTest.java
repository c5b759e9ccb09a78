/*
 * Robolectric tests for the duty rota, reached from the publish sheet on the circle tab.
 * dutyFrom() makes the same clicks for every account. The account decides the screen that opens:
 * the tests cast it to the setup screen for one account and to the list screen for another. team()
 * finds a team block by any text inside it, and both screens use it. The first test edits teams,
 * publishes them and checks the stored rule and teams. The second reads this week's rota and the
 * edit intent.
 */
package com.lorbera.schoollife;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.hs.jiaobei.R;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.schoollife.ui.activity.DutyListActivity;
import com.lorbera.schoollife.ui.activity.PublishDutyActivity;
import com.lorbera.schoollife.ui.activity.StudentListActivity;

import com.lorbera.LifeScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The head teacher's duty rota, from the circle tab's publish sheet: setting it up, and seeing this week's. */
@RunWith(RobolectricTestRunner.class)
public class DutyTest extends LifeScreens {

    /** The duty entry of the circle tab's publish sheet, and the screen it opens. */
    private static Activity dutyFrom(MainActivity main) throws Exception {
        classShown(main);
        main.findViewById(R.id.rb_main_tab_life).performClick();
        // The list is checked for null before its item count is read. The publish icon is only
        // clicked once the feed has rows.
        waitFor(() -> list(main, "tag_fragment_life", R.id.recyclerview) != null
                && list(main, "tag_fragment_life", R.id.recyclerview).getAdapter().getItemCount() > 0);
        main.findViewById(R.id.title_right_icon).performClick();
        dialog().findViewById(R.id.ll_publish_duty).performClick();
        return awaitNext();
    }

    /** The team of the setup or list screen whose name this is; null when there is none. */
    private static View team(Activity screen, String name) {
        ViewGroup teams = screen.findViewById(R.id.ll_team_view);
        for (int i = 0; i < teams.getChildCount(); i++) {
            if (viewWithText(teams.getChildAt(i), name) != null) {
                return teams.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theHeadTeacherSetsUpTeamsAndPublishesTheFirstRule() throws Exception {
        PublishDutyActivity setup = (PublishDutyActivity) dutyFrom(openMain("13900000001", "3"));
        // Setup is ready once the first team and the rule option list have both loaded.
        waitFor(() -> team(setup, "第1组") != null && viewWithText(setup.findViewById(R.id.ry_sysytem), "每天轮换") != null);

        setup.findViewById(R.id.ll_create).performClick();
        waitFor(() -> team(setup, "第2组") != null);
        // Adding members starts the student picker for a result. The test builds that activity
        // from the intent itself, then hands the result back to the setup screen with
        // receiveResult.
        team(setup, "第2组").findViewById(R.id.ll_add_mem).performClick();
        Intent pick = shadowOf(setup).getNextStartedActivityForResult().intent;
        StudentListActivity students = Robolectric.buildActivity(StudentListActivity.class, pick).setup().get();
        RecyclerView studentList = students.findViewById(R.id.ry_student);
        waitFor(() -> row(studentList, "郑雨") != null);
        // The picker leaves out students who are already in a team.
        assertNull(row(studentList, "孙明")); // already in the first team
        row(studentList, "郑雨").performClick();
        // The confirm button shows how many students are picked, here one.
        assertEquals("确定(1)", text(students, R.id.btn_confirm));
        students.findViewById(R.id.btn_confirm).performClick();
        shadowOf(setup).receiveResult(pick, shadowOf(students).getResultCode(), shadowOf(students).getResultIntent());
        waitFor(() -> viewWithText(team(setup, "第2组"), "郑雨") != null);

        // a member leaves the first team; its last one stays
        ((ViewGroup) viewWithText(team(setup, "第1组"), "孙明").getParent()).findViewById(R.id.iv_delete_pic).performClick();
        waitFor(() -> viewWithText(team(setup, "第1组"), "孙明") == null);
        ((ViewGroup) viewWithText(team(setup, "第1组"), "周婷").getParent()).findViewById(R.id.iv_delete_pic).performClick();
        // Deleting the only member left in a team is refused with a toast, so a team never ends up
        // empty.
        assertEquals("值日组至少含有一个成员", ShadowToast.getTextOfLatestToast());

        // A third team is added and then removed through its delete button and a confirmation.
        setup.findViewById(R.id.ll_create).performClick();
        waitFor(() -> team(setup, "第3组") != null);
        team(setup, "第3组").findViewById(R.id.iv_team_del).performClick();
        tap("确定");
        waitFor(() -> team(setup, "第3组") == null);

        // the first rule, shown checked, is the one published
        rightText(setup).performClick();
        // Publishing finishes the setup screen. The server then holds rule 1 for class 303 and two
        // teams.
        waitFor(setup::isFinishing);
        assertEquals("1", StubServer.str(server.find("classCleanRules", "clazzId", "303"), "ruleId"));
        assertEquals(2, server.where("cleanTeams", "clazzId", "303").size());
        JsonArray second = server.where("cleanTeams", "clazzId", "303").get(1).getAsJsonArray("studentIds");
        // Teams are read back in stored order, so index 1 is the second team, and its first
        // student id is 407.
        assertEquals("407", second.get(0).getAsString());
    }

    @Test
    public void aPublishedRotaShowsThisWeekAndEditOpensItsSetup() throws Exception {
        DutyListActivity rota = (DutyListActivity) dutyFrom(openMain("13900000008", "3"));
        ViewGroup week = rota.findViewById(R.id.ll_week);
        // The week row must have one cell per day, seven in all, before any cell is read.
        waitFor(() -> "每周轮换".equals(text(rota, R.id.tv_Turn)) && team(rota, "第1组") != null && week.getChildCount() == 7);
        assertTrue(viewWithText(team(rota, "第1组"), "吴浩") != null);
        assertEquals("周一", cell(week, 0));
        ViewGroup groups = rota.findViewById(R.id.ll_group);
        assertEquals("1组", cell(groups, 0));
        // The last day's cell shows "-", so that day has no team.
        assertEquals("-", cell(groups, 6));

        // Edit reopens the setup screen for the published rule, passing rule id 3.
        rightText(rota).performClick();
        Intent edit = shadowOf(rota).getNextStartedActivity();
        assertEquals(PublishDutyActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("cleanRuleId", -1));
    }

    /**
     * Reads the text of one cell in a row. It fails with a cast error if the child is not a
     * TextView.
     */
    private static String cell(ViewGroup row, int index) {
        return ((android.widget.TextView) row.getChildAt(index)).getText().toString();
    }
}
