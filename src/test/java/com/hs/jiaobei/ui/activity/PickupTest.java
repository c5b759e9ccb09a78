/*
 * Robolectric tests of the after-school pickup screens for a head teacher in role "3": marking
 * today's pickup with a photo, calling the guardian, previewing the photo, a push that opens a
 * class's list, and the record of handled pickups. setUp snapshots the stub's pickups table, and
 * tearDown restores it, so stored photos and state changes do not carry into the next test. Taps
 * on a row's photo slot open a popup, choose picks an option in it, and answer completes the
 * camera or picker result. storedPhoto then waits for the backend to mark the pickup done and
 * downloads what it serves.
 */
package com.hs.jiaobei.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPagerActivity;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.keepTables;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.photo;
import static com.hs.jiaobei.TestSupport.row;
import static com.hs.jiaobei.TestSupport.takePicture;
import static com.hs.jiaobei.TestSupport.tap;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's substitute pickups (photo of the pickup, call, preview) and the record of handled ones. */
@RunWith(RobolectricTestRunner.class)
public class PickupTest {

    private StubServer server;
    /**
     * Returned by keepTables; it must run after every test to put the pickups table back.
     */
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        restore = keepTables("pickups");
        AppPreferences.setGuideFirst(false);
        // Granted up front, so the photo option can start the camera without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        restore.run();
    }

    /**
     * Opens the main screen for the given phone in role "3" and returns the pickup screen that the
     * entry starts.
     */
    private static Activity pickupHome(String phone) throws Exception {
        MainActivity main = openMain(phone, "3");
        tapShown(main, "课后服务");
        return awaitNext();
    }

    private static void choose(String option) {
        // Reads the most recent popup window, so it only works right after a tap that opened the
        // option popup.
        tap(shadowOf(app()).getLatestPopupWindow().getContentView(), option);
    }

    /** Waits for the backend to store the pickup's photo, and gives what it serves at its URL. */
    private byte[] storedPhoto(String id) throws Exception {
        // An applyState of "2" is the sign that the photo is stored. The row is looked up anew on
        // each poll because the backend replaces its fields.
        waitFor(() -> "2".equals(str(server.find("pickups", "id", id), "applyState")));
        String url = str(server.find("pickups", "id", id), "relayPicEd");
        // The photo must be served from the stub's uploaded-documents path. Otherwise the download
        // below would not prove the upload.
        assertTrue(url.startsWith(server.url() + "/files/document/"));
        // Try-with-resources closes the stream even when the read fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Taps the text once the screen shows it. */
    private static void tapShown(Activity activity, String text) throws Exception {
        waitFor(() -> viewWithText(activity.getWindow().getDecorView(), text) != null);
        tap(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void theHeadTeacherPhotographsTodaysPickupThenCallsAndPreviews() throws Exception {
        Activity home = pickupHome("13900000002");
        // This row's pickup is not dated today, so tapping its photo slot only shows the refusal
        // toast and opens no popup.
        row(home, "陈果果姑姑").findViewById(R.id.iv_pickup_picker_head_2).performClick();
        assertEquals("只能操作当天的申请", ShadowToast.getTextOfLatestToast());

        View today = row(home, "刘小米爷爷");
        assertTrue(viewWithText(today, "待接送").isShown());
        // LocalDate.now() prints as year-month-day, so the stub must date this pickup today for
        // the label to match.
        assertTrue(viewWithText(today, "接送日期：" + LocalDate.now()).isShown());
        today.findViewById(R.id.iv_pickup_picker_head_2).performClick();
        choose("拍照");
        // takePicture returns the intent that the screen started, and the answer below hands back
        // a successful capture for it.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, takePicture(home, "pickup.jpg").getAction());
        answer(home, Activity.RESULT_OK, null);
        byte[] stored = storedPhoto("2201");
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the stored bytes are the captured
        // picture as a JPEG.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        // The backend stores the teacher's name with the pickup it records.
        assertEquals("李园长", str(server.find("pickups", "id", "2201"), "teacherName"));
        // The row is looked up again on each poll because the list is rebuilt after the refresh.
        waitFor(() -> viewWithText(row(home, "刘小米爷爷"), "已接送") != null);

        // Once the pickup is handled, the call button dials the guardian's number. The same photo
        // slot then opens a preview instead of the option popup.
        row(home, "刘小米爷爷").findViewById(R.id.tv_pickup_call).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000401", dial.getDataString());
        row(home, "刘小米爷爷").findViewById(R.id.iv_pickup_picker_head_2).performClick();
        Intent preview = shadowOf(app()).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), preview.getComponent().getClassName());
        // The preview's first photo is the URL that the backend stored for this pickup.
        assertEquals(str(server.find("pickups", "id", "2201"), "relayPicEd"), preview.getStringArrayListExtra("photos").get(0));
    }

    @Test
    public void aPickupPushOpensItsClassForAnyTeacherWhoPicksAPhoto() throws Exception {
        openMain("13900000002", "3");
        // A notification-opened broadcast as the push library sends it. Its params field is a JSON
        // string nested inside the JSON extra, hence the double escaping. It carries the class id
        // the screen should show.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.hs.jiaobei").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"messageId\":\"2401\",\"type\":7,\"title\":\"代接申请\",\"role_id\":\"3\","
                        + "\"type_key\":\"teacher_type_pickup\",\"params\":\"{\\\"clazzId\\\":\\\"302\\\"}\"}");
        app().sendBroadcast(push);
        Activity home = awaitNext();
        assertTrue(home instanceof PickupHomeActivity);

        // not the head teacher of this class, yet the push lets her add the photo
        row(home, "赵乐乐奶奶").findViewById(R.id.iv_pickup_picker_head_2).performClick();
        choose("从相册选择");
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo("picked.jpg").getAbsolutePath());
        // The picker hands back the chosen paths under SELECTED_PHOTOS. The intent it was started
        // with must limit the choice to one photo.
        Intent started = answer(home, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        assertEquals(1, started.getIntExtra("MAX_COUNT", 0));
        // The returned bytes are not needed here; the call only waits for the backend to store the
        // picked photo.
        storedPhoto("2205");
        waitFor(() -> viewWithText(row(home, "赵乐乐奶奶"), "已接送") != null);
    }

    @Test
    public void theRecordListsHandledPickupsWithDetailsToExpandAndPhotosToPreview() throws Exception {
        Activity home = pickupHome("13900000002");
        tapShown(home, "接送记录");
        Activity records = awaitNext();
        View cancelled = row(records, "陈果果舅舅");
        assertTrue(viewWithText(cancelled, "已取消").isShown());
        View picked = row(records, "刘小米外婆");
        // Details start collapsed. The toggle expands them, and the row is looked up again because
        // the list redraws.
        assertEquals(View.GONE, picked.findViewById(R.id.ll_pickup_details).getVisibility());
        picked.findViewById(R.id.ll_pickup_toggle_details).performClick();
        waitFor(() -> row(records, "刘小米外婆").findViewById(R.id.ll_pickup_details).isShown());
        assertTrue(viewWithText(row(records, "刘小米外婆"), "外婆来接").isShown());
        row(records, "刘小米外婆").findViewById(R.id.iv_pickup_picker_head_2).performClick();
        Intent preview = shadowOf(app()).getNextStartedActivity();
        // A pickup handled before the test keeps the photo URL that the stub already holds for it.
        assertEquals(server.url() + "/files/media/pickup/2203.jpg", preview.getStringArrayListExtra("photos").get(0));
        // A pickup still shown on the home screen must not appear in the record of handled ones.
        assertEquals(null, viewWithText(records.getWindow().getDecorView(), "陈果果姑姑"));
    }
}
