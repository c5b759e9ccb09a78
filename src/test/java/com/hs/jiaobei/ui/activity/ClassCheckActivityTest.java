/*
 * Robolectric test of the head teacher's class-change approvals against the stub backend. From the
 * home prompt it opens the list, agrees to one application with its row button, and refuses the
 * others together in edit mode with select-all, checking the stub's tables after each step. setUp
 * saves the clazzChanges and students tables with keepTables, and tearDown restores them, so the
 * two must stay paired. At the end the list screen's result is handed back to main, whose prompt
 * must then show that there are no new applications.
 */
package com.hs.jiaobei.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.support.v7.widget.RecyclerView;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.keepTables;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.startedForResult;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The head teacher's class-change approvals, from the home prompt and back. */
@RunWith(RobolectricTestRunner.class)
public class ClassCheckActivityTest {

    private StubServer server;
    /**
     * Puts back the tables that keepTables saved in setUp; tearDown runs it.
     */
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        restore = keepTables("clazzChanges", "students");
        AppPreferences.setGuideFirst(false);
    }

    @After
    public void tearDown() {
        restore.run();
    }

    /** The list row that shows this text. */
    private static View row(Activity activity, String text) {
        // Climbs from the view that shows the text to the child that sits directly in the
        // RecyclerView, which is the item view. This works only for text inside a RecyclerView:
        // past the root, the parent is not a View and the cast throws.
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        ViewParent parent = view.getParent();
        while (!(parent instanceof RecyclerView)) {
            view = (View) parent;
            parent = view.getParent();
        }
        return view;
    }

    @Test
    public void theHeadTeacherAgreesToOneApplicationRefusesTheRestTogetherAndHomeUpdates() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        waitFor(() -> "您有一条新的班级申请哦~".equals(text(main, R.id.tv_newclass)));
        main.findViewById(R.id.rl_newclass).performClick();
        Activity check = awaitNext();
        waitFor(() -> viewWithText(check.getWindow().getDecorView(), "学生：吴浩申请加入初一(1)班") != null);
        assertTrue(viewWithText(check.getWindow().getDecorView(), "原班级信息：初二(3)班").isShown());

        // Agreeing to one application must change that row's button to 已同意 and move student 406 to
        // class 303 in the stub.
        row(check, "吴浩").findViewById(R.id.tv_agreement).performClick();
        waitFor(() -> "已同意".equals(((android.widget.TextView) row(check, "吴浩").findViewById(R.id.tv_agreement)).getText().toString()));
        assertEquals("303", str(server.find("students", "studentId", "406"), "clazzId"));

        // Edit mode turns the button into 完成. Select-all followed by the bottom bar's refuse sets
        // applications 1311 and 1312 to state 2, and student 911 stays in class 901.
        check.findViewById(R.id.tv_edit).performClick();
        assertEquals("完成", text(check, R.id.tv_edit));
        check.findViewById(R.id.cb_all_class).performClick();
        check.findViewById(R.id.rl_bottom).findViewById(R.id.tv_refuse).performClick();
        waitFor(() -> "2".equals(str(server.find("clazzChanges", "id", "1312"), "state")));
        assertEquals("2", str(server.find("clazzChanges", "id", "1311"), "state"));
        assertEquals("901", str(server.find("students", "studentId", "911"), "clazzId"));
        waitFor(() -> "已拒绝".equals(((android.widget.TextView) row(check, "林可").findViewById(R.id.tv_refuse)).getText().toString()));
        assertEquals("编辑", text(check, R.id.tv_edit));

        check.onBackPressed();
        // Pops other for-result Intents from main until the one that started ClassCheckActivity.
        // receiveResult then passes the list screen's result code and data to main, as a real
        // return would.
        Intent started = startedForResult(main);
        while (!started.getComponent().getClassName().equals(ClassCheckActivity.class.getName())) {
            shadowOf(main).getNextStartedActivityForResult();
            started = startedForResult(main);
        }
        shadowOf(main).receiveResult(started, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        waitFor(() -> "暂无新班级申请哦～".equals(text(main, R.id.tv_newclass)));
    }
}
