/*
 * Tests the camera feature through Robolectric, from the home through the list of camera types and
 * a class's camera list, into the live player LookmeDetailGeaterNActivity and a camera's past
 * videos in PastLookmeActivity. Robolectric starts no activity by itself, so started() waits for
 * the next intent that has a component, and the tests build each screen from it. player() does
 * this for the live player and also fires the surface callbacks the player waits on. pinch and
 * touch build two-finger gestures, and rotate moves the device between portrait and landscape. The
 * tests check the screens, the results passed back, and the cameras and cameraWatches rows of
 * StubServer; setUp hands these tables to keepTables, and tearDown runs the Runnable it returned.
 */
package com.hs.jiaobei.ui.activity.lookme;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.model.LookmeVideoModel;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.ui.adapter.LookmeClazzAdapterInHome;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentNurserySchool;
import com.lorbera.micro.lesson.ui.widget.TryToSeeVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

import cn.jzvd.Jzvd;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.keepTables;
import static com.hs.jiaobei.TestSupport.later;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.tap;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera types, the grouped camera lists, the live player (watch time, cover) and the past videos of a camera. */
@RunWith(RobolectricTestRunner.class)
public class LookmeTest {

    private StubServer server;
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        // The first test writes to both tables: a watch record and a camera's live cover.
        restore = keepTables("cameras", "cameraWatches");
        AppPreferences.setGuideFirst(false);
    }

    @After
    public void tearDown() {
        restore.run();
    }

    /** Launches the player the app started, with its surface created as the system creates it. */
    private static ActivityController<LookmeDetailGeaterNActivity> player() throws Exception {
        // setup takes the new activity through create, start and resume before any surface exists.
        ActivityController<LookmeDetailGeaterNActivity> player = Robolectric.buildActivity(LookmeDetailGeaterNActivity.class, started()).setup();
        SurfaceView surface = player.get().findViewById(R.id.surfaceView);
        // Robolectric's fake surface holder never reports a surface by itself, so each registered
        // callback gets surfaceCreated with the view's holder, as the system would call it.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Progress is hidden once loading ends; the 404 test relies on this wait ending too, after
        // a failed stream.
        waitFor(() -> player.get().findViewById(R.id.ll_progress).getVisibility() == View.GONE);
        return player;
    }

    /** The Intent of the next screen the app starts. */
    private static Intent started() throws Exception {
        // A one-slot array, because the lambda can write into a captured array but not into a
        // captured local.
        Intent[] started = new Intent[1];
        // a system screen, such as a permission request, is passed over
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null && started[0].getComponent() != null);
        return started[0];
    }

    private static void rotate(ActivityController<?> activity, String orientation) {
        // "+land" or "+port" is added to the running qualifiers, and configurationChange hands the
        // new configuration to the activity.
        RuntimeEnvironment.setQualifiers(orientation);
        activity.configurationChange();
    }

    /** Two fingers spreading apart on the view. */
    private static void pinch(View view) {
        // All events share this down time, as the events of one gesture do.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 1, 0));
        // The second finger goes down as pointer index 1, encoded in the upper bits of the action.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0));
        // Six moves at spreads 30 to 180 take the fingers from 40 to 400 px apart, a tenfold
        // spread.
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 2, i * 30));
        }
        // The second finger lifts at the final spread, then the first.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 180));
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 1, 180));
    }

    private static MotionEvent touch(long down, int action, int pointers, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits left of x 150 and pointer 1 right of it: x0 = 130 - spread and x1 =
            // 170 + spread, so they are 40 + 2 × spread apart; at spread 180 they are at -50 and
            // 350.
            coords[i].x = 150 + (i == 0 ? -20 - spread : 20 + spread);
            coords[i].y = 100;
        }
        // Event time grows with the spread as down + 2 × spread + 10, so spread 90 gives down +
        // 190 and the moves stay in order; the trailing arguments are meta state, button state, x
        // and y precision of 1, then device, edge flags, source and flags, all 0.
        return MotionEvent.obtain(down, down + (long) spread * 2 + 10, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps the text once the screen shows it. */
    private static void tapShown(Activity activity, String text) throws Exception {
        // The screen binds its data asynchronously, so the text is polled for before the tap.
        waitFor(() -> viewWithText(activity.getWindow().getDecorView(), text) != null);
        tap(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void aTeacherWatchesAClassCameraAndTheWatchedTimeAndCoverReachTheListAndHome() throws Exception {
        // Signs in with role "3" on a phone whose home shows nursery class cameras.
        MainActivity main = openMain("13900000002", "3");
        waitFor(() -> viewWithText(main.getWindow().getDecorView(), "小一班教室") != null);
        main.findViewById(R.id.tv_home_to_kanwo).performClick();
        Activity types = awaitNext();
        tapShown(types, "教学设备");
        LookmeListActivity list = (LookmeListActivity) awaitNext();
        // The list's title is the class whose cameras it shows.
        assertEquals("小一班", text(list, R.id.tv_title));
        tapShown(list, "小一班午睡室");

        ActivityController<LookmeDetailGeaterNActivity> player = player();
        LookmeDetailGeaterNActivity screen = player.get();
        assertEquals("小一班", text(screen, R.id.tv_lookme_classroom_name));
        assertEquals("小一班午睡室", text(screen, R.id.tv_lookme_classroom_camara));
        // The network hint shows when playing starts and is gone after later(6000).
        assertTrue(screen.findViewById(R.id.tv_wifi_hint).isShown());
        later(6000);
        assertFalse(screen.findViewById(R.id.tv_wifi_hint).isShown());

        View video = screen.findViewById(R.id.surfaceView);
        pinch(screen.findViewById(R.id.surfaceViewContainer));
        // Spreading two fingers on the container scales the video up.
        assertTrue(video.getScaleX() > 1);
        screen.findViewById(R.id.iv_lookme_full_screen).performClick();
        rotate(player, "+land");
        assertEquals("小一班 小一班午睡室", text(screen, R.id.tv_lookme_classroom_name_full_screen));
        assertTrue(screen.findViewById(R.id.tv_lookme_classroom_name_full_screen).isShown());
        // Going full screen brings the scale back to 1 and shows the class and camera names joined
        // by a space.
        assertEquals(1f, video.getScaleX(), 0f);

        // back from full screen only turns the phone back; the next back leaves with the watched time
        screen.onBackPressed();
        rotate(player, "+port");
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Hands the list the result the player set, as the system would on return; the watch
        // record is awaited only after this.
        answer(list, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> server.find("cameraWatches", "cameraId", "1202") != null);
        // After later(6000), the stored time must be at least 6.
        assertTrue(Integer.parseInt(str(server.find("cameraWatches", "cameraId", "1202"), "time")) >= 6);

        // the snapshot becomes the camera's cover, on the list and on the home strip
        waitFor(() -> !str(server.find("cameras", "id", "1202"), "liveCover").isEmpty());
        String cover = str(server.find("cameras", "id", "1202"), "liveCover");
        assertTrue(cover.startsWith(server.url() + "/files/"));
        // The list's rows are read by reflection; camera 1202 is the third row, index 2.
        List<LookmeVideoModel> rows = ReflectionHelpers.getField(list, "listData");
        waitFor(() -> cover.equals(rows.get(2).getLiveCover()));
        MainHomeFragmentNurserySchool home = (MainHomeFragmentNurserySchool) main.getSupportFragmentManager().findFragmentByTag("tag_fragment_home");
        // The home's camera strip, also read by reflection, holds the same cover at its second
        // item.
        LookmeClazzAdapterInHome strip = ReflectionHelpers.getField(home, "mAdapterClassroom");
        assertEquals(cover, strip.getItem(1).getLiveCover());
    }

    @Test
    public void aCamerasPastVideoPlaysTheSlotPickedAfterTheAdFailsToLoad() throws Exception {
        MainActivity main = openMain("13900000002", "3");
        // Opens the player straight from the home's camera strip.
        tapShown(main, "小一班教室");
        ActivityController<LookmeDetailGeaterNActivity> player = player();
        player.get().findViewById(R.id.tv_topast_lookme).performClick();

        ActivityController<PastLookmeActivity> controller = Robolectric.buildActivity(PastLookmeActivity.class, started()).setup();
        PastLookmeActivity past = controller.get();
        // The past screen starts with a dialog, which its one button closes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The date tabs are today and yesterday, in LocalDate's yyyy-MM-dd form.
        waitFor(() -> LocalDate.now().toString().equals(text(past, R.id.tv_data_first)));
        assertEquals(LocalDate.now().minusDays(1).toString(), text(past, R.id.tv_data_second));
        assertEquals("小一班", text(past, R.id.tv_class));
        assertEquals("小一班教室", text(past, R.id.tv_orientation));

        View slots = past.findViewById(R.id.ry_backlook_second);
        waitFor(() -> viewWithText(slots, "09:00-09:30") != null);
        // Picking a slot starts the same screen again with the slot's intent.
        tap(slots, "09:00-09:30");
        Intent again = started();
        // the screen is singleTop: starting it again hands the intent to the running one
        assertEquals(PastLookmeActivity.class.getName(), again.getComponent().getClassName());
        // newIntent hands that intent to the running activity.
        controller.newIntent(again);
        TryToSeeVideo video = past.findViewById(R.id.videoplayer);
        waitFor(() -> video.state == Jzvd.STATE_PLAYING);
        // With the ad failed, its placeholder view is hidden and the slot plays.
        assertEquals(View.GONE, past.findViewById(R.id.view_lesson_temp).getVisibility());
        // 31 minutes pass, the 30-minute slot plus one, so playing has reached its end.
        later(31 * 60 * 1000);
        assertEquals(Jzvd.STATE_AUTO_COMPLETE, video.state);
    }

    @Test
    public void aTeacherOfTwoClassesSwitchesTheClassInTheTitleAndSeesTheOtherCamerasOfTheClass() throws Exception {
        // This phone's teacher has two classes, and the list opens on the first.
        MainActivity main = openMain("13900000009", "3");
        waitFor(() -> viewWithText(main.getWindow().getDecorView(), "中一班教室") != null);
        main.findViewById(R.id.tv_home_to_kanwo).performClick();
        Activity types = awaitNext();
        tapShown(types, "教学设备");
        LookmeListActivity list = (LookmeListActivity) awaitNext();
        assertEquals("中一班", text(list, R.id.tv_title));
        waitFor(() -> viewWithText(list.getWindow().getDecorView(), "中一班教室") != null);
        // Only the current class's cameras are listed.
        assertNull(viewWithText(list.getWindow().getDecorView(), "小一班教室"));

        // Tapping the title opens a popup of the teacher's classes.
        list.findViewById(R.id.ll_title).performClick();
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        waitFor(() -> viewWithText(popup, "小一班") != null);
        tap(popup, "小一班");
        // Choosing a class reloads the list with that class's cameras and title.
        waitFor(() -> viewWithText(list.getWindow().getDecorView(), "小一班午睡室") != null);
        assertEquals("小一班", text(list, R.id.tv_title));
        assertNull(viewWithText(list.getWindow().getDecorView(), "中一班教室"));

        // other cameras: those of no class, with the type's name as the title
        tapShown(types, "公共区域");
        LookmeListActivity other = (LookmeListActivity) awaitNext();
        assertEquals("公共区域", text(other, R.id.tv_title));
        waitFor(() -> viewWithText(other.getWindow().getDecorView(), "操场") != null);
        assertNull(viewWithText(other.getWindow().getDecorView(), "教室"));
    }

    @Test
    public void aStreamThatCannotBeFetchedIsReportedAndLeftWithoutWatchTime() throws Exception {
        MainActivity main = openMain("13900000009", "3");
        // This camera's stream answers 404 on the backend.
        tapShown(main, "中一班午睡室");
        LookmeDetailGeaterNActivity screen = player().get();
        // The toast carries the status code.
        assertEquals("视频加载失败(404)", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The player sets no result, and the backend gets no watch record, since nothing was
        // watched.
        assertNull(shadowOf(screen).getResultIntent());
        assertNull(server.find("cameraWatches", "cameraId", "1205"));
    }
}
