/*
 * Drives the face screen under Robolectric with a faked pair of cameras. The setup registers a
 * back camera and a front camera. open() builds the screen from the intent its caller started and
 * fires the preview surface callbacks, after which camera 1 must be open. frame() draws a picture,
 * converts it to an NV21 buffer and pushes it through the camera's preview callback, and film()
 * repeats frames until a condition holds. One test enrols user 1001 from the developer page and
 * then verifies for a web page's bridge request. The other shows a teacher with no enrolment being
 * refused, with the prompt coming back after a pause.
 */
package com.lorbera.user.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.DevActivity;
import com.hs.jiaobei.utils.WebNativeUtil;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.framework.ui.widgets.TitleBarView;
import com.lorbera.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.later;
import static com.hs.jiaobei.TestSupport.settle;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Face enrolment and verification: the front camera's frames, the face found, the upload and the backend's answer. */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectActivityTest {

    /**
     * A new stub backend for each test, used to read the stored face records.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        // The camera permission is granted before any face screen is built.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Id 0 is the back camera and id 1 is the front one. Because open() asserts that id 1 was
        // opened, the screen has to choose the front-facing entry.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Opens the face screen the caller started, and the system creates its preview surface. */
    private static FaceDetectActivity open(Activity caller, int requestCode) {
        // This consumes the caller's pending start, so each open() needs its own
        // startActivityForResult from the caller.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        FaceDetectActivity face = Robolectric.buildActivity(FaceDetectActivity.class, started.intent).setup().get();
        SurfaceView view = face.findViewById(R.id.surfaceview);
        // The callbacks receive a holder whose getSurface returns a Surface object in place of the
        // default fake.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface();
            }
        };
        // Each callback on the preview view is told the surface was created and then changed to
        // 480 by 640 in NV21, in that order.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, ImageFormat.NV21, 480, 640);
        }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        return face;
    }

    /** A picture in front of the camera: a face on a plain wall, or nothing (a covered lens). */
    private static BufferedImage picture(int width, int height, boolean withFace) {
        // Without a face the whole image is black. With one, a skin-coloured oval sits on a light
        // wall with two dark eyes. For 480 by 640 the oval is at x 160, y 128 and measures 160 by
        // 384, and the eyes are 20 by 26 at x 200 and 260, y 256.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(withFace ? new Color(225, 225, 215) : Color.BLACK);
        g.fillRect(0, 0, width, height);
        if (withFace) {
            g.setColor(new Color(230, 180, 150));
            g.fillOval(width / 3, height / 5, width / 3, height * 3 / 5);
            g.setColor(new Color(40, 30, 30));
            g.fillOval(width * 5 / 12, height * 2 / 5, width / 24, height / 24);
            g.fillOval(width * 13 / 24, height * 2 / 5, width / 24, height / 24);
        }
        g.dispose();
        return image;
    }

    /** The picture as the camera hands out a preview frame: NV21 (Y plane, then interleaved V and U). */
    private static byte[] nv21(BufferedImage image) {
        int width = image.getWidth(), height = image.getHeight();
        // NV21 holds a full-size luma plane plus a chroma plane of half that size, so there are
        // 1.5 bytes per pixel. For 480 by 640 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y), r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
                // Luma uses the BT.601 weights. The cast to byte wraps values above 127 to
                // negative numbers, but the unsigned bit pattern is kept, which is what the camera
                // format carries.
                frame[y * width + x] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
                // Chroma is taken once per 2 by 2 block, at its top-left pixel. For even y and x,
                // the offset y/2*width + x lands on that block's pair inside the chroma plane, V
                // first and then U.
                if (y % 2 == 0 && x % 2 == 0) {
                    int chroma = width * height + y / 2 * width + x;
                    // For the black picture, both V and U come out as 128, which is neutral
                    // colour.
                    frame[chroma] = (byte) (0.5 * r - 0.419 * g - 0.081 * b + 128);
                    frame[chroma + 1] = (byte) (-0.169 * r - 0.331 * g + 0.5 * b + 128);
                }
            }
        }
        return frame;
    }

    private static String title(Activity activity) {
        return ((TitleBarView) activity.findViewById(R.id.titleBarView)).getTxtTitle().getText().toString();
    }

    /** One preview frame of the picture, handed to the screen by its camera. */
    private static void frame(FaceDetectActivity face, boolean withFace) {
        // The screen's camera is read from its mCamera field by reflection, so this helper depends
        // on that field name.
        Camera camera = ReflectionHelpers.getField(face, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The picture is drawn at the preview size set on the camera, so the buffer length fits
        // that size.
        shadowOf(camera).invokePreviewCallback(nv21(picture(size.width, size.height, withFace)));
    }

    /** The front camera keeps sending preview frames of the picture until the condition holds (or for a while). */
    private static boolean film(FaceDetectActivity face, boolean withFace, java.util.concurrent.Callable<Boolean> until) throws Exception {
        // Runs at most 100 rounds, each sending one frame followed by settle(100). The condition
        // is checked before every frame, so a condition that already holds returns true without
        // sending anything, and false means it never held.
        for (int i = 0; i < 100; i++) {
            if (until.call()) {
                return true;
            }
            frame(face, withFace);
            settle(100);
        }
        return false;
    }

    /**
     * True only when the latest dialog is still showing and contains a view with the given text.
     */
    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    /** An in-app page asks for the teacher's identity through the JS bridge, as the page's script does. */
    private static NativeWebActivity pageAsksForIdentity() {
        // The page loads about:blank; only its JS bridge takes part in the test.
        NativeWebActivity page = Robolectric.buildActivity(NativeWebActivity.class,
                new Intent(app(), NativeWebActivity.class).putExtra("url", "about:blank")).setup().get();
        NativeWebView web = page.findViewById(com.lorbera.framework.R.id.fw_native_web_view);
        WebNativeUtil bridge = (WebNativeUtil) shadowOf(web).getJavascriptInterface(NativeWebView.JS_INTERFACE_NAME);
        // The request asks with type 2 and action id 7. The 7 comes back in the nativeCallback
        // checked at the end of the first test.
        bridge.validateIdentity("{\"type\":\"2\",\"actionId\":\"7\"}");
        return page;
    }

    @Test
    public void enrolledOnTheDeveloperPageTheTeacherIsThenRecognisedForAPage() throws Exception {
        signIn("13900000001", "3");
        DevActivity dev = Robolectric.buildActivity(DevActivity.class).setup().get();
        // The developer page's face-entry button starts the screen with request code 3, and open()
        // checks that code.
        dev.findViewById(com.hs.jiaobei.R.id.tv_face_entering).performClick();
        FaceDetectActivity enrol = open(dev, 3);
        assertEquals("人脸采集", title(enrol));
        later(3000);
        // Five covered-lens frames find no face, so no face image is shown and the prompt stays
        // unchanged.
        for (int i = 0; i < 5; i++) {
            frame(enrol, false);
            settle(100);
        }
        assertNull(((ImageView) enrol.findViewById(R.id.iv_face)).getDrawable());
        assertEquals("请正对手机，准备录入人脸", text(enrol, R.id.tv_detect_hint));

        // The face is filmed until the screen finishes itself, and only then are the dialog, the
        // result code and the upload checked.
        assertTrue(film(enrol, true, enrol::isFinishing));
        assertTrue(dialogShows("录入成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(enrol).getResultCode());
        // The backend now holds a face record for 1001 whose image URL points into the stub's
        // document files.
        String image = StubServer.str(server.find("faces", "userId", "1001"), "imageUrl");
        assertTrue(image.startsWith(server.url() + "/files/document/"));

        NativeWebActivity page = pageAsksForIdentity();
        // The bridge request starts the screen with WebNativeUtil's face-detect request code and a
        // recognition title.
        FaceDetectActivity verify = open(page, WebNativeUtil.REQUEST_CODE_FACE_DETECT);
        assertEquals("人脸识别", title(verify));
        later(3000);
        assertTrue(film(verify, true, verify::isFinishing));
        assertTrue(dialogShows("比对成功"));
        // The verify screen's result code is handed to the page as its activity result. The page
        // must then run nativeCallback with action id 7, 0 and an empty string.
        shadowOf(page).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
        NativeWebView web = page.findViewById(com.lorbera.framework.R.id.fw_native_web_view);
        waitFor(() -> "nativeCallback(\"7\",0,\"\")".equals(shadowOf(web).getLastEvaluatedJavascript()));
    }

    @Test
    public void aTeacherWhoNeverEnrolledIsRefusedAndTheScreenTriesAgain() throws Exception {
        // This teacher has no face record under 1002, so the verification is refused.
        signIn("13900000002", "3");
        FaceDetectActivity verify = open(pageAsksForIdentity(), WebNativeUtil.REQUEST_CODE_FACE_DETECT);
        later(3000);
        // The refusal text replaces the prompt while the screen stays open.
        assertTrue(film(verify, true, () -> "未录入人脸信息，请先录入".equals(text(verify, R.id.tv_detect_hint))));
        assertFalse(verify.isFinishing());
        assertNull(server.find("faces", "userId", "1002"));

        // A frame sent straight after the refusal leaves the text as it is. Only a frame sent
        // after a further 2000 ms brings the recognition prompt back.
        frame(verify, true);
        assertEquals("未录入人脸信息，请先录入", text(verify, R.id.tv_detect_hint));
        later(2000);
        frame(verify, true);
        assertEquals("请正对手机，准备进行人脸识别", text(verify, R.id.tv_detect_hint));
    }
}
