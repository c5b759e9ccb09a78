/*
 * Robolectric tests for publishing a circle post as a teacher. publishFrom() opens the publish
 * screen from the title's sheet and waits for its class list. Photos and video are given through
 * answer(), which replies to the picker or recorder the screen started and returns that request's
 * intent. Each test publishes and then checks the stored post's images, file or class ids on the
 * server. The @After step deletes posts with the texts used here, so later tests see the same
 * feed.
 */
package com.lorbera.schoollife;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.hs.jiaobei.R;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.recordvideo.activity.VideoRecordActivity;
import com.lorbera.schoollife.ui.activity.PublishActivity;

import com.lorbera.LifeScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.photo;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a post from the circle tab: photos from the picker or a recorded video, uploaded, then shown in the feed. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest extends LifeScreens {

    @Before
    public void grant() {
        // Camera and audio permissions are granted before each test so the recorder can be
        // started.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** The posts made here leave the shared backend, so the seeded feed reads the same for the tests after. */
    @After
    public void removePublished() {
        // Removes every stored post with either text, so a test that posted twice leaves none
        // behind.
        for (String text : new String[]{"春天的校园", "运动会开幕式"}) {
            for (JsonObject post : server.where("circles", "text", text)) {
                server.table("circles").remove(post);
            }
        }
    }

    private static RecyclerView feed(MainActivity main) {
        return list(main, "tag_fragment_life", R.id.recyclerview);
    }

    /** The circle tab of the teacher, and the publish screen its title's publish sheet opens. */
    private static PublishActivity publishFrom(MainActivity main) throws Exception {
        classShown(main);
        main.findViewById(R.id.rb_main_tab_life).performClick();
        // The publish icon is only used once the feed has loaded a known post.
        waitFor(() -> row(feed(main), "今天的数学课上") != null);
        main.findViewById(R.id.title_right_icon).performClick();
        dialog().findViewById(R.id.ll_publish_dynamic).performClick();
        PublishActivity publish = (PublishActivity) awaitNext();
        // The class list loads from the backend, so the screen is returned only once a class shows
        // in it.
        waitFor(() -> viewWithText(publish.findViewById(R.id.recyclerview_clazz), "初一(1)班") != null);
        return publish;
    }

    private static void publish(PublishActivity publish, String text) {
        ((EditText) publish.findViewById(R.id.et_msg_content)).setText(text);
        // Publishing is the title bar's right text. The checks that refuse a post run on this
        // click.
        rightText(publish).performClick();
    }

    private static View photoCell(PublishActivity publish, int position) {
        // Gives the cell view at that adapter position. The position must already be laid out, or
        // findViewHolderForAdapterPosition returns null.
        return ((RecyclerView) publish.findViewById(R.id.ry_photos)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void photosFromThePickerArePostedToTheChosenClassAndShowInTheFeed() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        PublishActivity publish = publishFrom(main);
        publish(publish, "春天的校园");
        // No class is chosen yet, so publishing is refused before any upload.
        assertEquals("请选择可看到的班级", ShadowToast.getTextOfLatestToast());
        viewWithText(publish.findViewById(R.id.recyclerview_clazz), "初一(1)班").performClick();

        photoCell(publish, 0).findViewById(R.id.iv_photo_add).performClick();
        dialog().findViewById(R.id.tv_photo).performClick();
        Intent picked = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(
                photo("a.jpg").getPath(), photo("b.jpg").getPath(), photo("c.jpg").getPath())));
        // The picker request allowed up to 9 photos, and three are given back.
        assertEquals(9, answer(publish, Activity.RESULT_OK, picked).getIntExtra("MAX_COUNT", 0));
        // The grid holds the three photos plus one add cell, four in all.
        waitFor(() -> ((RecyclerView) publish.findViewById(R.id.ry_photos)).getAdapter().getItemCount() == 4);

        // a photo taken out is gone from the big-photo view as well
        photoCell(publish, 0).findViewById(R.id.iv_delete_pic).performClick();
        waitFor(() -> ((RecyclerView) publish.findViewById(R.id.ry_photos)).getAdapter().getItemCount() == 3);
        photoCell(publish, 0).findViewById(R.id.rl_img).performClick();
        // After one photo is removed, the big-photo view opens with the two that are left.
        assertEquals(2, shadowOf(publish).getNextStartedActivity().getStringArrayListExtra("photos").size());

        publish(publish, "春天的校园");
        waitFor(publish::isFinishing);
        waitFor(() -> row(feed(main), "春天的校园") != null);
        JsonObject post = server.where("circles", "text", "春天的校园").get(0);
        assertEquals(2, post.getAsJsonArray("imageList").size());
        // Each image is uploaded first, and the stored post holds the upload address under
        // server.url(), not the local path.
        assertTrue(post.getAsJsonArray("imageList").get(0).getAsString().startsWith(server.url() + "/files/document/"));
        // clazzId is stored as an array and holds the id of the class that was picked.
        assertEquals("303", post.getAsJsonArray("clazzId").get(0).getAsString());
    }

    @Test
    public void aPhotoTakenOutAfterTheTextIsRefusedIsNotPosted() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        PublishActivity publish = publishFrom(main);
        viewWithText(publish.findViewById(R.id.recyclerview_clazz), "初一(1)班").performClick();
        photoCell(publish, 0).findViewById(R.id.iv_photo_add).performClick();
        dialog().findViewById(R.id.tv_photo).performClick();
        answer(publish, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList(photo("a.jpg").getPath()))));
        waitFor(() -> ((RecyclerView) publish.findViewById(R.id.ry_photos)).getAdapter().getItemCount() == 2);
        // A one-character text is refused while the photo is still attached.
        publish(publish, "一");
        waitFor(() -> "发布内容至少两个字".equals(ShadowToast.getTextOfLatestToast()));

        photoCell(publish, 0).findViewById(R.id.iv_delete_pic).performClick();
        publish(publish, "春天的校园");
        waitFor(publish::isFinishing);
        // The photo is removed after the refusal, so the accepted post must store an empty image
        // list.
        assertEquals(0, server.where("circles", "text", "春天的校园").get(0).getAsJsonArray("imageList").size());
    }

    @Test
    public void aRecordedVideoIsUploadedAgainWhenTheFirstTryIsRefused() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        PublishActivity publish = publishFrom(main);
        viewWithText(publish.findViewById(R.id.recyclerview_clazz), "初一(1)班").performClick();
        photoCell(publish, 0).findViewById(R.id.iv_photo_add).performClick();
        dialog().findViewById(R.id.tv_video).performClick();
        dialog().findViewById(R.id.tv_video_record).performClick();

        // the recorder hands back the clip and its first frame
        File clip = new File(app().getExternalFilesDir(null), "clip.mp4");
        // The clip is 4096 zero bytes, and that length is passed on as videoSize.
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[4096]);
        }
        Intent recorded = new Intent().putExtra("videoPath", clip.getPath()).putExtra("imagePath", photo("frame.jpg").getPath())
                .putExtra("videoSize", clip.length()).putExtra("width", 64).putExtra("height", 48);
        // The intent that answer() returns shows the record entry started VideoRecordActivity. The
        // video preview then becomes visible.
        Intent recorder = answer(publish, Activity.RESULT_OK, recorded);
        assertEquals(VideoRecordActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals(View.VISIBLE, publish.findViewById(R.id.rl_video).getVisibility());

        // The first publish, with a one-character text, is refused; the second goes through with
        // the recorded clip.
        publish(publish, "一");
        waitFor(() -> "发布内容至少两个字".equals(ShadowToast.getTextOfLatestToast()));
        publish(publish, "运动会开幕式");
        waitFor(publish::isFinishing);
        JsonObject file = server.where("circles", "text", "运动会开幕式").get(0).getAsJsonObject("file");
        assertTrue(file.get("file_path").getAsString().startsWith(server.url() + "/files/document/"));
        // The stored file name carries the recorder's width and height, 64 and 48, as a query
        // suffix.
        assertTrue(file.get("file_name").getAsString().endsWith("?width=64&height=48"));
        // file_size is the 4096 bytes written to the clip.
        assertEquals(4096, file.get("file_size").getAsLong());
        waitFor(() -> row(feed(main), "运动会开幕式") != null);
    }
}
