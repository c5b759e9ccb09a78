/*
 * Robolectric tests of growth records against the stub backend. The temperature and weight tiles
 * open the round editor or a status dialog, the editor checks and saves values and finishes a
 * round, and the student view draws line charts. todayRound and value read the stub's growthRounds
 * and growthValues tables directly. setUp saves these tables and tearDown restores them. Tests
 * drive the editor as a user would: a field gains focus, gets text and loses it, then save, finish
 * or back is pressed.
 */
package com.hs.jiaobei.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.model.LineChartDataModel;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.widgets.LineChartView;
import com.lorbera.framework.ui.widgets.TitleBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.keepTables;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.row;
import static com.hs.jiaobei.TestSupport.tap;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Growth records: the three tiles and their status dialogs, entering a round of values, and a student's charts. */
@RunWith(RobolectricTestRunner.class)
public class GrowthTest {

    private StubServer server;
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        // Holds the action that puts back the two growth tables, so that rounds saved by one test
        // do not leak into the next.
        restore = keepTables("growthRounds", "growthValues");
        AppPreferences.setGuideFirst(false);
    }

    @After
    public void tearDown() {
        restore.run();
    }

    /**
     * Signs in through openMain, waits until the home shows the 成长档案 entry, taps it and returns
     * the activity that this starts.
     */
    private static Activity growthHome(String phone) throws Exception {
        MainActivity main = openMain(phone, "3");
        tapShown(main, "成长档案");
        return awaitNext();
    }

    /** The value field of the student's row, typed into and left as a teacher does. */
    private static EditText type(Activity editor, String student, String value) throws Exception {
        EditText field = row(editor, student).findViewById(R.id.et_growth_student_data);
        // Focus is gained before the text is set and dropped after it, as a teacher's edit would
        // do, so handling tied to focus changes takes part as well.
        field.requestFocus();
        field.setText(value);
        field.clearFocus();
        return field;
    }

    private static Dialog dialog() {
        // Returns the latest dialog the app showed, which may still be one from an earlier step.
        // This is why the waits below also check which buttons it has.
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Activity activity) {
        return ((TitleBarView) activity.findViewById(R.id.titleBarView)).getTxtTitle().getText().toString();
    }

    /** The class's round of this type dated today, as the backend keeps it. */
    private JsonObject todayRound(String type) {
        // Returns the first round of class 301 with this type whose date starts with today's ISO
        // date (yyyy-MM-dd, from LocalDate.toString). It returns null when no round is dated
        // today.
        for (JsonObject round : server.where("growthRounds", "clazzId", "301", "type", type)) {
            if (str(round, "date").startsWith(LocalDate.now().toString())) {
                return round;
            }
        }
        return null;
    }

    private String value(JsonObject round, String studentId) {
        // Returns the first stored value for this round and student, or null when the student has
        // none.
        List<JsonObject> values = server.where("growthValues", "roundId", str(round, "id"), "studentId", studentId);
        return values.isEmpty() ? null : str(values.get(0), "value");
    }

    /** Taps the text once the screen shows it. */
    private static void tapShown(Activity activity, String text) throws Exception {
        waitFor(() -> viewWithText(activity.getWindow().getDecorView(), text) != null);
        tap(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void aNewTemperatureRoundIsSavedWithValuesInRangeThenFinished() throws Exception {
        // Typing 60 turns the field red and save is refused with a toast. After the value is
        // changed to 36.9 the colour goes back and the save succeeds.
        Activity home = growthHome("13900000002");
        home.findViewById(R.id.ll_record_heat).performClick();
        Activity editor = awaitNext();
        assertEquals("记录体温", title(editor));
        type(editor, "刘小米", "36.6");
        EditText fever = type(editor, "陈果果", "60");
        assertEquals(app().getResources().getColor(R.color.red_in_home), fever.getCurrentTextColor());
        editor.findViewById(R.id.tv_growth_save).performClick();
        assertEquals("有异常数据, 请检查您的数据", ShadowToast.getTextOfLatestToast());

        type(editor, "陈果果", "36.9");
        assertEquals(app().getResources().getColor(R.color.global_color), fever.getCurrentTextColor());
        editor.findViewById(R.id.tv_growth_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The round saved from the temperature tile is looked up as type "1". It stays unfinished
        // ("0") until finish is confirmed in the dialog.
        JsonObject round = todayRound("1");
        assertEquals("0", str(round, "finished"));
        assertEquals("36.6", value(round, "401"));
        assertEquals("36.9", value(round, "402"));

        editor.findViewById(R.id.tv_growth_finish_record).performClick();
        dialog().findViewById(R.id.btn_dialog_save).performClick();
        waitFor(editor::isFinishing);
        assertEquals("记录已结束", ShadowToast.getTextOfLatestToast());
        assertEquals("1", str(todayRound("1"), "finished"));

        // the day's round is over: the tile only says so
        home.findViewById(R.id.ll_record_heat).performClick();
        // Waits until the new dialog's cancel button is shown. Only then is the latest dialog the
        // status dialog for this tap.
        waitFor(() -> dialog().findViewById(R.id.btn_dialog_cancel) != null && dialog().findViewById(R.id.btn_dialog_cancel).isShown());
        assertEquals("今天的记录已经结束，请明天再来", ((TextView) dialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        assertFalse(dialog().findViewById(R.id.btn_dialog_add_continue).isShown());
        assertFalse(dialog().findViewById(R.id.btn_dialog_add_new).isShown());
    }

    @Test
    public void anUnfinishedWeightRoundIsContinuedOrClosedByANewOne() throws Exception {
        Activity home = growthHome("13900000002");
        home.findViewById(R.id.ll_record_weight).performClick();
        // An unfinished round exists, so the dialog offers both continue and new. Continuing opens
        // the round dated two days ago, whose date appears in the title as yyyy.MM.dd.
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.btn_dialog_add_new) != null);
        assertTrue(dialog().findViewById(R.id.btn_dialog_add_new).isShown());
        dialog().findViewById(R.id.btn_dialog_add_continue).performClick();
        Activity editor = awaitNext();
        assertEquals("记录体重" + LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), title(editor));
        assertEquals("11", type(editor, "刘小米", "11").getText().toString());
        type(editor, "陈果果", "13.5");
        // Going back with unsaved changes asks whether to save. Confirming writes 13.5 into round
        // 2107 before the editor closes.
        editor.onBackPressed();
        assertEquals("数据已修改，是否保存？", ((TextView) dialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        dialog().findViewById(R.id.btn_dialog_save).performClick();
        waitFor(editor::isFinishing);
        assertEquals("13.5", value(server.find("growthRounds", "id", "2107"), "402"));

        // Starting a new round opens an editor without a date in its title and with empty fields.
        // Saving it creates today's type "3" round and marks round 2107 as finished ("1").
        home.findViewById(R.id.ll_record_weight).performClick();
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.btn_dialog_add_new) != null);
        dialog().findViewById(R.id.btn_dialog_add_new).performClick();
        Activity fresh = awaitNext();
        assertEquals("记录体重", title(fresh));
        assertEquals("", type(fresh, "陈果果", "").getText().toString());
        type(fresh, "刘小米", "11.2");
        // Clears the earlier 保存成功 toast, so the wait below can only pass on a new one.
        ShadowToast.reset();
        fresh.findViewById(R.id.tv_growth_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11.2", value(todayRound("3"), "401"));
        assertEquals("1", str(server.find("growthRounds", "id", "2107"), "finished"));
        // After the save nothing is changed any more, so back closes the editor without asking.
        fresh.onBackPressed();
        assertTrue(fresh.isFinishing());

        // today's round is open: it can only be continued
        home.findViewById(R.id.ll_record_weight).performClick();
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.btn_dialog_add_new) != null);
        assertFalse(dialog().findViewById(R.id.btn_dialog_add_new).isShown());
        assertTrue(dialog().findViewById(R.id.btn_dialog_add_continue).isShown());
    }

    @Test
    public void aStudentsChartsShowTheirValuesWithTheClassAverage() throws Exception {
        // Typing in the search box removes the non-matching student from the list before the
        // matching one is opened.
        Activity home = growthHome("13900000002");
        tapShown(home, "查看");
        Activity students = awaitNext();
        waitFor(() -> viewWithText(students.getWindow().getDecorView(), "陈果果") != null);
        ((EditText) students.findViewById(R.id.et_student_search)).setText("刘");
        waitFor(() -> viewWithText(students.getWindow().getDecorView(), "陈果果") == null);
        tapShown(students, "刘小米");
        Activity detail = awaitNext();
        assertEquals("刘小米", text(detail, R.id.tv_student_name));
        LineChartView weight = detail.findViewById(R.id.linechart_weight);
        // The chart's data lives in private fields, read by reflection. A non-empty mXData shows
        // that the chart data has been set.
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(weight, "mXData")).isEmpty());
        assertTrue(detail.findViewById(R.id.sv_content).isShown());

        // the weights of a small child (under 10 kg) are drawn too, with the class average
        String day = LocalDate.now().minusDays(60).format(DateTimeFormatter.ofPattern("MM-dd"));
        List<String> days = ReflectionHelpers.getField(weight, "mXData");
        assertEquals(day, days.get(0));
        List<LineChartDataModel> lines = ReflectionHelpers.getField(weight, "mLines");
        assertEquals(11.3f, lines.get(0).getData().get(day), 0.01f);
        assertEquals(9.6f, lines.get(1).getData().get(day), 0.01f);
        // The temperature chart's x labels must include the date 14 days ago.
        List<String> heat = ReflectionHelpers.getField(detail.findViewById(R.id.linechart_heat), "mXData");
        assertTrue(heat.contains(LocalDate.now().minusDays(14).format(DateTimeFormatter.ofPattern("MM-dd"))));
    }

    @Test
    public void aStudentWithoutRecordsGetsTheEmptyView() throws Exception {
        // This account's student has no records, so the detail shows the empty container and hides
        // the content.
        Activity home = growthHome("13900000009");
        tapShown(home, "查看");
        Activity students = awaitNext();
        tapShown(students, "赵乐乐");
        Activity detail = awaitNext();
        waitFor(() -> detail.findViewById(R.id.ll_empty_container).isShown());
        assertFalse(detail.findViewById(R.id.sv_content).isShown());
    }
}
