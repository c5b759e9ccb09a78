/*
 * Robolectric tests cover recording on the classroom box against a stub server in which the
 * teacher's box is idle and the limit is 2700 seconds. The first test starts from the home menu
 * and goes through a camera failure for another class, the 30-second preview, and start, pause,
 * continue and stop with a too-short check. It ends by naming the material and checking the server
 * row. The second test changes the recording from another phone through RecordSupport.transcribe
 * while the record page runs through its lifecycle. The page joins a running recording, takes up a
 * pause and a new time limit, stops at the limit, and leaves once the recording key has changed.
 * backendStatus reads the server's status, where 0 is recording, 1 paused and 2 stopped.
 */
package com.lorbera.micro;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.micro.record.R;
import com.lorbera.micro.ui.RecordGeaterNActivity;
import com.lorbera.micro.ui.RecordReadyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.lorbera.micro.RecordSupport.dialogShows;
import static com.lorbera.micro.RecordSupport.recordStatus;
import static com.lorbera.micro.RecordSupport.seconds;
import static com.lorbera.micro.RecordSupport.shows;
import static com.lorbera.micro.RecordSupport.shown;
import static com.lorbera.micro.RecordSupport.surfaceReady;
import static com.lorbera.micro.RecordSupport.tap;
import static com.lorbera.micro.RecordSupport.tapInDialog;
import static com.lorbera.micro.RecordSupport.transcribe;
import static com.lorbera.micro.RecordSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a class on the classroom's camera box: from the home menu "录播" to the named material. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class RecordTest {

    /**
     * Holds the stub server that freshApp returns; its tables are changed to set up the tests and
     * read for the asserts.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        AppPreferences.setGuideFirst(false);
        // the teacher's box has nothing recording
        server.table("recordStates").remove(server.find("recordStates", "teacherId", "2001"));
        // endTime is in seconds: 2700 is shown as 45 minutes on the record page, and 120 later
        // shows as 2 minutes.
        server.table("recordSettings").get(0).getAsJsonObject().addProperty("endTime", 2700);
    }

    /**
     * Reads the status of teacher 2001's row; call it only after a recording has started, because
     * setUp removes the row and find then gives null.
     */
    private int backendStatus() {
        return server.find("recordStates", "teacherId", "2001").get("status").getAsInt();
    }

    @Test
    public void recordAClassAndNameTheRecording() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        waitFor(() -> shows(main, "录播"));
        tap(main, "录播");
        Activity ready = awaitNext();
        // Waits until the default class and subject have loaded from the server.
        waitFor(() -> "初一(1)班".equals(text(ready, R.id.tvClassName)) && "数学".equals(text(ready, R.id.tvSubjectName)));

        // the other class's camera is down
        ready.findViewById(R.id.rlClass).performClick();
        tap(ready.findViewById(R.id.classPicker), "初二(3)班");
        ready.findViewById(R.id.btnConfirm).performClick();
        // Confirming with 初二(3)班 selected brings the camera-failure dialog and keeps the ready
        // page open.
        assertTrue(dialogShows("摄像头连接失败"));
        tapInDialog("确定");
        ready.findViewById(R.id.rlClass).performClick();
        tap(ready.findViewById(R.id.classPicker), "初一(1)班");
        ready.findViewById(R.id.rlSubject).performClick();
        tap(ready.findViewById(R.id.subjectPicker), "信息技术");
        ready.findViewById(R.id.btnConfirm).performClick();
        Activity record = awaitNext();
        // Confirming starts the record page and finishes the ready page.
        assertTrue(record instanceof RecordGeaterNActivity && ready.isFinishing());
        assertEquals("初一(1)班", text(record, R.id.tv_class_name));
        assertEquals("（最大录制时长45分钟）", text(record, R.id.tv_total_time));

        // no surface yet: nothing to mute
        record.findViewById(R.id.iv_voice).performClick();
        // the live preview plays for 30 s, then waits for the teacher
        surfaceReady(record.findViewById(R.id.surfaceView));
        waitFor(() -> "预览30秒".equals(shown(record, R.id.tv_preview_hint)));
        seconds(10);
        // seconds() ticks one second at a time, so after 10 ticks the preview countdown has gone
        // from 30 to 20.
        assertEquals("预览20秒", shown(record, R.id.tv_preview_hint));
        record.findViewById(R.id.iv_voice).performClick();
        assertEquals(R.drawable.lesson_record_voice_on, shadowOf(((android.widget.ImageView) record.findViewById(R.id.iv_voice)).getDrawable()).getCreatedFromResId());
        seconds(20);
        // After the full 30 seconds the countdown hint is hidden and the preview prompt shows
        // instead.
        assertNull(shown(record, R.id.tv_preview_hint));
        assertTrue(record.findViewById(R.id.tv_preview).isShown());

        tap(record, "开始");
        waitFor(() -> "录制中".equals(shown(record, R.id.tv_status)));
        // Starting sets the server status to 0, recording.
        assertEquals(0, backendStatus());
        seconds(3);
        record.findViewById(R.id.tv_stop).performClick();
        // Stopping after 3 seconds is refused as too short, and the server still reads 0.
        assertTrue(dialogShows("录制时间过短"));
        tapInDialog("确定");
        assertEquals(0, backendStatus());
        tap(record, "暂停");
        waitFor(() -> "已暂停".equals(shown(record, R.id.tv_status)));
        assertEquals("00:03", text(record, R.id.tv_time));
        tap(record, "继续");
        waitFor(() -> "录制中".equals(shown(record, R.id.tv_status)));
        seconds(5);
        // The timer holds at 00:03 while paused and adds the 5 seconds after continuing: 3 + 5 =
        // 8.
        assertEquals("00:08", text(record, R.id.tv_time));

        record.findViewById(R.id.tv_stop).performClick();
        waitFor(() -> record.findViewById(R.id.rl_set_file_name).isShown());
        // The naming panel that follows a stop has no cancel button, so a name is required.
        assertEquals(View.GONE, record.findViewById(R.id.btn_file_cancel).getVisibility());
        assertEquals("未录制", shown(record, R.id.tv_status));
        type(record, R.id.et_file_name, "有理数的乘法");
        record.findViewById(R.id.btn_file_ok).performClick();
        waitFor(() -> shows(record, "有理数的乘法") && !record.findViewById(R.id.rl_set_file_name).isShown());
        JsonObject material = server.find("recordMaterials", "name", "有理数的乘法");
        // The material carries the subject chosen on the ready page.
        assertEquals("9", StubServer.str(material, "subjectId"));
        // suspendTime is 1 after the one pause taken above.
        assertEquals(1, material.get("suspendTime").getAsInt());
        // The stop leaves the server status at 2.
        assertEquals(2, backendStatus());
    }

    @Test
    public void theRecordPageFollowsTheBoxWhenItComesBack() throws Exception {
        signIn("13900000001", "3");
        Activity ready = Robolectric.buildActivity(RecordReadyActivity.class).setup().get();
        waitFor(() -> "初一(1)班".equals(text(ready, R.id.tvClassName)));
        // meanwhile recording started on the teacher's other phone: confirming goes on with it
        String key = recordStatus().getKey();
        // Starts recording with the box's current key, as the other phone would.
        transcribe(key, 0);
        ready.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> dialogShows("已经在录制中，将跳到上次录制页面"));
        tapInDialog("确定");
        waitFor(ready::isFinishing);
        // Builds the record page from the intent the ready page started, so it gets that intent's
        // extras.
        ActivityController<RecordGeaterNActivity> page = Robolectric.buildActivity(RecordGeaterNActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        RecordGeaterNActivity record = page.get();
        assertEquals("录制中", shown(record, R.id.tv_status));

        // paused there, and the school limits recordings to 2 minutes now
        page.pause().stop();
        transcribe(key, 1);
        server.table("recordSettings").get(0).getAsJsonObject().addProperty("endTime", 120);
        // Coming back to the foreground makes the page read the status and the limit again.
        page.restart().start().resume();
        waitFor(() -> "已暂停".equals(shown(record, R.id.tv_status)));
        assertEquals("（最大录制时长2分钟）", text(record, R.id.tv_total_time));

        // continued here until the time limit
        tap(record, "继续");
        waitFor(() -> "录制中".equals(shown(record, R.id.tv_status)));
        // 120 one-second ticks reach the new 2-minute limit.
        seconds(120);
        assertTrue(dialogShows("限制2分钟为最长时长，到最长时长停止录制。"));
        tapInDialog("知道了");
        waitFor(() -> record.findViewById(R.id.rl_set_file_name).isShown());
        // The automatic stop at the limit sets the server status to 2.
        assertEquals(2, backendStatus());

        // a new recording from the other phone: this page's recording has gone
        page.pause().stop();
        String next = recordStatus().getKey();
        transcribe(next, 0);
        transcribe(next, 2);
        // Starts and stops a recording under the next key, then starts another under a fresh key,
        // so the key held by this page no longer matches.
        transcribe(recordStatus().getKey(), 0);
        page.restart().start().resume();
        waitFor(() -> dialogShows("当前录制的视频已经发生变化，请重新进入"));
        tapInDialog("确定");
        waitFor(record::isFinishing);
        // entering again goes straight to that recording
        Activity again = Robolectric.buildActivity(RecordReadyActivity.class).setup().get();
        // With a recording running, the ready page finishes at once and starts the record page.
        waitFor(again::isFinishing);
        assertEquals(RecordGeaterNActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
