/*
 * Robolectric tests cover the clip page reached from the file list through the long-recording
 * suggestion. The stub server is reset, media info is registered and the teacher is signed in
 * before each test. The first test checks the timeline scale, makes two cuts and deletes the
 * middle range. It then plays across the deleted gap, cancels leaving the page, and finishes with
 * a name, so the server holds the clip and lesson selection starts with it. The second test
 * finishes without cutting and adds the recording as it is. Positions on the timeline are given in
 * cells, one cell per minute.
 */
package com.lorbera.micro;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.google.gson.JsonObject;
import com.hs.jiaobei.stub.StubServer;
import com.lorbera.micro.lesson.ui.LessonSelectActivity;
import com.lorbera.micro.record.R;
import com.lorbera.micro.ui.FileSelectActivity;
import com.lorbera.micro.ui.VideoClipActivity;
import com.lorbera.micro.ui.view.VideoClipPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.media.ServedMediaInfo;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.later;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.lorbera.micro.RecordSupport.dialogShows;
import static com.lorbera.micro.RecordSupport.row;
import static com.lorbera.micro.RecordSupport.seconds;
import static com.lorbera.micro.RecordSupport.shows;
import static com.lorbera.micro.RecordSupport.tapInDialog;
import static com.lorbera.micro.RecordSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clipping a long recording before it goes into a lesson: the timeline of its real length, cuts, kept ranges. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class VideoClipActivityTest {

    /**
     * Holds the stub server that freshApp returns; the tests read its recordClips table after a
     * clip is sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        ServedMediaInfo.register();
        signIn("13900000001", "3");
    }

    /** From the file list, the teacher chooses to clip the recording first; the clip page has its length. */
    private Activity clipPage(String recording) throws Exception {
        Activity files = Robolectric.buildActivity(FileSelectActivity.class).setup().get();
        RecyclerView list = files.findViewById(R.id.recyclerview);
        waitFor(() -> row(list, recording) != null);
        row(list, recording).findViewById(R.id.tvOption).performClick();
        waitFor(() -> dialogShows("继续剪辑"));
        tapInDialog("继续剪辑");
        Activity clip = awaitNext();
        assertTrue(clip instanceof VideoClipActivity);
        // Each poll moves the clock 100 ms so the page can load the video's length; the "1m" label
        // appears once the timeline has been built.
        waitFor(() -> {
            later(100);
            return shows(clip, "1m");
        });
        return clip;
    }

    /**
     * A cell is one ninth of the screen width in pixels, and each cell stands for one minute of
     * video.
     */
    private static int cell(Activity clip) {
        return clip.getResources().getDisplayMetrics().widthPixels / 9;
    }

    private static void scrollTo(Activity clip, int x) {
        clip.findViewById(R.id.sv_controle).scrollTo(x, 0);
        // Advancing 200 ms lets the page react to the scroll before the next tap.
        later(200);
    }

    /**
     * Takes the next started intent and returns it only if it opens lesson selection; it returns
     * null otherwise, and the intent is used up either way.
     */
    private static Intent lessonsStarted() {
        Intent started = shadowOf(app()).getNextStartedActivity();
        return started != null && LessonSelectActivity.class.getName().equals(started.getComponent().getClassName()) ? started : null;
    }

    @Test
    public void cutDeletePlayTheKeptRangesAndSendTheClip() throws Exception {
        Activity clip = clipPage("有理数的减法 整节课");
        // 36 minutes: a minute a cell
        assertTrue(shows(clip, "35m"));
        // The track is 36 cells wide plus a margin of half the screen width plus one pixel at each
        // end.
        assertEquals(36 * cell(clip) + 2 * (clip.getResources().getDisplayMetrics().widthPixels / 2 + 1),
                clip.findViewById(R.id.rl_controle).getLayoutParams().width);
        clip.findViewById(R.id.iv_play).performClick();
        VideoClipPlayer player = clip.findViewById(R.id.videoPlayer);
        assertEquals(5, player.getCurrentState());

        // cut at 10 and 20 minutes, delete the middle
        ViewGroup ranges = clip.findViewById(R.id.rl_controle_content);
        scrollTo(clip, 10 * cell(clip));
        clip.findViewById(R.id.ll_btn_cut).performClick();
        scrollTo(clip, 20 * cell(clip));
        clip.findViewById(R.id.ll_btn_cut).performClick();
        // Cuts at 10 and 20 minutes split the timeline into three ranges.
        assertEquals(3, ranges.getChildCount());
        // a cut cell can't be cut again
        assertFalse(clip.findViewById(R.id.ll_btn_cut).hasOnClickListeners());
        // Selecting the middle range shows where it starts, 10m; deleting it leaves two ranges.
        ranges.getChildAt(1).performClick();
        assertEquals("10m", text(clip, R.id.tv_select_time));
        clip.findViewById(R.id.ll_btn_del).performClick();
        assertEquals(2, ranges.getChildCount());

        // playing on from 9:48 goes past 10:00 straight to 20:01
        HorizontalScrollView track = clip.findViewById(R.id.sv_controle);
        // A MOVE and then an UP sent through the track's touch listener stand in for a drag; the
        // scroll between them is 588 seconds, that is 9:48, at 60 seconds per cell.
        shadowOf(track).getOnTouchListener().onTouch(track, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        scrollTo(clip, 588 * cell(clip) / 60);
        shadowOf(track).getOnTouchListener().onTouch(track, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        clip.findViewById(R.id.iv_play).performClick();
        seconds(10);
        // After 10 seconds of play the position is still before 10:00.
        assertTrue(player.getGSYVideoManager().getCurrentPosition() < 600 * 1000);
        seconds(10);
        long position = player.getGSYVideoManager().getCurrentPosition();
        // Ten more seconds would be about 608 s, but playback skips the deleted 10 to 20 minutes
        // and lands just past 20:01 (1201 s).
        assertTrue("at " + position, position > 1201 * 1000 && position < 1215 * 1000);

        // leaving is asked about
        clip.onBackPressed();
        assertTrue(dialogShows("您确定要放弃本次剪辑吗？"));
        // "继续编辑" closes the leave dialog and keeps the page open.
        tapInDialog("继续编辑");
        assertFalse(clip.isFinishing());

        clip.findViewById(R.id.tv_finish).performClick();
        assertTrue(clip.findViewById(R.id.rl_set_file_name).isShown());
        type(clip, R.id.et_file_name, "有理数的减法 精简版");
        clip.findViewById(R.id.btn_file_ok).performClick();
        Intent[] lessons = new Intent[1];
        // Each poll moves the clock 5 s while the clip is sent, until lesson selection starts.
        waitFor(() -> {
            later(5000);
            return (lessons[0] = lessonsStarted()) != null;
        });
        JsonObject sent = server.find("recordClips", "name", "有理数的减法 精简版");
        // 36 minutes minus the deleted 10 is 26 minutes: 2160 − 600 = 1560 seconds.
        assertEquals(1560, sent.get("duration").getAsInt());
        // The lesson gets the clip's URL, built from the key the server stored for it.
        assertEquals("clip/" + StubServer.str(sent, "key") + ".mp4", lessons[0].getStringExtra("file_url"));
        assertEquals(1560, lessons[0].getIntExtra("file_time", 0));
        assertTrue(clip.isFinishing());
    }

    @Test
    public void anUncutRecordingGoesOnAsItIs() throws Exception {
        Activity clip = clipPage("有理数的加法 第1课时");
        clip.findViewById(R.id.tv_finish).performClick();
        // Finishing without any cut asks whether to add the recording directly.
        assertTrue(dialogShows("您未对视频进行裁剪操作哦！是否直接添加为课程内容"));
        tapInDialog("直接添加");
        Intent lessons = lessonsStarted();
        assertEquals("record/5001.mp4", lessons.getStringExtra("file_url"));
        // The original recording goes on unchanged, with 1500 seconds, that is 25 minutes.
        assertEquals(1500, lessons.getIntExtra("file_time", 0));
        assertTrue(clip.isFinishing());
    }
}
