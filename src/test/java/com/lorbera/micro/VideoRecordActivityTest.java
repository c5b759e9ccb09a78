/*
 * Records a video from the class-circle publish screen and checks what VideoRecordActivity hands
 * back to it. setUp grants camera and audio permissions and supplies one back camera at id 0 with
 * a 640x480 480P camcorder profile through Robolectric shadows. The test reaches the recorder
 * through the publish screen's add dialog, makes the surface ready, starts recording, writes 4096
 * bytes and a 480x640 first frame at the recorder's output path, lets three seconds pass, and
 * stops. The result intent must carry that path, size, frame size and a non-empty thumbnail, and
 * the publish screen must then show its video area.
 */
package com.lorbera.micro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.hs.jiaobei.R;
import com.lorbera.recordvideo.activity.VideoRecordActivity;
import com.lorbera.schoollife.ui.activity.PublishActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.text;
import static com.lorbera.micro.RecordSupport.handBack;
import static com.lorbera.micro.RecordSupport.seconds;
import static com.lorbera.micro.RecordSupport.surfaceReady;
import static com.lorbera.micro.RecordSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a short video for a class circle post with the phone's back camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class VideoRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
        // Both permissions are granted up front, so the recorder can open the camera and
        // microphone without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the phone's back camera, recording 640x480
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing; the profile below is registered for the same
        // id.
        ShadowCamera.addCameraInfo(0, back);
        // A 480P profile for camera 0: 640x480 at 30 fps, 2,000,000 bit/s video and 96,000 bit/s
        // stereo audio at 44,100 Hz.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 2));
        signIn("13900000001", "3");
    }

    @Test
    public void aRecordedVideoGoesIntoThePost() throws Exception {
        Activity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        publish.findViewById(R.id.iv_photo_add).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "视频");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍摄视频");
        Activity camera = awaitNext();
        assertTrue(camera instanceof VideoRecordActivity);
        // Before recording the timer label states the 180-second limit.
        assertEquals("最长180秒", text(camera, R.id.tv_video_time));
        // The recorder needs its preview surface created before the record button can start.
        surfaceReady(camera.findViewById(R.id.sv_video_record));

        // First click starts recording; the second click below stops it.
        camera.findViewById(R.id.tv_video_record).performClick();
        // the camera writes the video where the recorder was told to: its first frame is a 480x640 picture
        String path = shadowOf((MediaRecorder) ReflectionHelpers.getField(camera, "mRecorder")).getOutputPath();
        // 4096 zero bytes, so the size reported in the result is exactly 4096.
        byte[] recorded = new byte[4096];
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(recorded);
        }
        // A portrait 480x640 frame at time 1: the result's width and height come from this frame,
        // not from the 640x480 profile.
        Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
        seconds(3);
        // Three seconds of clock may show as 00:02 or 00:03, so both are accepted; 03:00 is the
        // 180-second limit.
        assertTrue(text(camera, R.id.tv_video_time).matches("00:0[23] / 03:00"));
        camera.findViewById(R.id.tv_video_record).performClick();

        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(path, result.getStringExtra("videoPath"));
        assertEquals(4096, result.getLongExtra("videoSize", 0));
        assertEquals(480, result.getIntExtra("width", 0));
        assertEquals(640, result.getIntExtra("height", 0));
        // The thumbnail saved from the first frame must be a non-empty file.
        assertTrue(new File(result.getStringExtra("imagePath")).length() > 0);
        handBack(publish, camera);
        // Once the result reaches the publish screen, its video area becomes visible.
        assertTrue(publish.findViewById(R.id.rl_video).isShown());
    }
}
