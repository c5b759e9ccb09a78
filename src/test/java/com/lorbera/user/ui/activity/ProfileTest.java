/*
 * Tests the profile screen reached from the me tab. profile() opens MainActivity, taps the
 * user-info row and builds UserDetailActivity from the intent it started. The avatar test feeds
 * pictures through the camera, crop and album results, and checks the uploaded URL both on the
 * stub and in the locally kept user. The other tests edit the introduction, toggle circle
 * visibility for a teacher and for a role the backend refuses, and change the phone number through
 * a captcha and an SMS code before logging in with the new number. Tests edit user 1001 on the
 * stub, so setUp copies that record and restoreTeacher writes it back.
 */
package com.lorbera.user.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.framework.BasePreferences;
import com.lorbera.framework.ui.widgets.TitleBarView;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.hs.jiaobei.TestSupport.answersArrive;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.launch;
import static com.hs.jiaobei.TestSupport.launchStartedForResult;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.photo;
import static com.hs.jiaobei.TestSupport.returnResult;
import static com.hs.jiaobei.TestSupport.startedForResult;
import static com.hs.jiaobei.TestSupport.takePicture;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.typeLogin;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.lorbera.user.ui.activity.LosePwdActivityTest.passCaptcha;
import static com.lorbera.user.ui.activity.LosePwdActivityTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's profile from the "me" tab: avatar by camera and album, introduction, circle visibility, phone number. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private StubServer server;
    /**
     * A deep copy of user 1001, taken before each test and written back afterwards.
     */
    private JsonObject saved;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        AppPreferences.setGuideFirst(false);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // A deep copy is needed because later edits go to the same object that find returns, and
        // restoreTeacher relies on that object.
        saved = server.find("users", "userId", "1001").deepCopy();
    }

    @After
    public void restoreTeacher() {
        JsonObject user = server.find("users", "userId", "1001");
        // The keys are copied into a list first, because removing members while iterating the live
        // key set would throw ConcurrentModificationException. The object is cleared in place, so
        // the stub keeps holding the same instance.
        for (String key : new ArrayList<>(user.keySet())) {
            user.remove(key);
        }
        // The saved fields go back into that same object, which restores every field the test
        // changed.
        for (java.util.Map.Entry<String, JsonElement> field : saved.entrySet()) {
            user.add(field.getKey(), field.getValue());
        }
    }

    private static UserDetailActivity profile(String phone, String roleId) throws Exception {
        MainActivity main = openMain(phone, roleId);
        main.findViewById(com.hs.jiaobei.R.id.rb_main_tab_me).performClick();
        // The me tab's layout appears only after the tab is selected, so the row is waited for.
        waitFor(() -> main.findViewById(R.id.ll_user_info) != null);
        main.findViewById(R.id.ll_user_info).performClick();
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, startedForResult(main)).setup().get();
        // The start that the detail screen was built from is then taken off MainActivity's queue.
        shadowOf(main).getNextStartedActivityForResult();
        // The checks below read the visibility row and the phone number, so both must have been
        // filled before returning.
        waitFor(() -> detail.findViewById(R.id.ll_user_visible).isShown() && !text(detail, R.id.tv_user_phone).isEmpty());
        return detail;
    }

    /** The device's camera or crop screen writes the picture where it was asked to, then returns. */
    private static void deliverPicture(Activity activity) throws Exception {
        // takePicture writes a picture the way the device's camera or crop screen would, and a
        // bare RESULT_OK intent is then returned.
        takePicture(activity, "device.jpg");
        answer(activity, Activity.RESULT_OK, new Intent());
    }

    private static void chooseInPopup(int item) {
        // Taps an item in the most recently shown popup, which is the avatar source menu.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private String storedAvatar() {
        return StubServer.str(server.find("users", "userId", "1001"), "imageUrl");
    }

    /** The teacher as the app keeps it on the device. */
    private static String storedTeacher() {
        // The user as kept in the framework preferences under user_info. An empty string when
        // absent makes the contains checks fail.
        return BasePreferences.getPrefs().getString("user_info", "");
    }

    private static int visibleIcon(Activity detail) {
        // Identifies the icon by the resource id it was created from.
        return shadowOf(((ImageView) detail.findViewById(R.id.iv_user_visible)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void avatarFromCameraOrAlbumIsCroppedUploadedAndSaved() throws Exception {
        UserDetailActivity detail = profile("13900000001", "3");
        assertEquals("王老师", text(detail, R.id.tv_user_name));
        assertEquals("数学", text(detail, R.id.tv_user_subject));

        detail.findViewById(R.id.ll_user_head).performClick();
        // A camera capture is followed by a crop request, and each one is answered with a picture.
        chooseInPopup(R.id.tv_popup_camara);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, startedForResult(detail).getAction());
        deliverPicture(detail);
        assertEquals("com.android.camera.action.CROP", startedForResult(detail).getAction());
        deliverPicture(detail);
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String fromCamera = storedAvatar();
        assertTrue(fromCamera.startsWith(server.url() + "/files/document/"));
        // The new URL must be found both on the stub and in the locally kept user.
        assertTrue(storedTeacher().contains(fromCamera));

        detail.findViewById(R.id.ll_user_head).performClick();
        chooseInPopup(R.id.tv_popup_photo);
        // The album result lists file paths under SELECTED_PHOTOS, and the screen then starts a
        // crop for the chosen photo.
        answer(detail, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList(photo("album.jpg").getAbsolutePath()))));
        waitFor(() -> startedForResult(detail) != null);
        deliverPicture(detail);
        // A new URL replaces the camera one, both on the stub and locally.
        waitFor(() -> !fromCamera.equals(storedAvatar()) && storedTeacher().contains(storedAvatar()));
        detail.onBackPressed();
        // Going back after the avatar change returns RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void introductionIsEditedWithItsRequiredFields() throws Exception {
        UserDetailActivity detail = profile("13900000001", "3");
        detail.findViewById(R.id.ll_user_desc).performClick();
        UserDetailIntroduceActivity edit = launchStartedForResult(detail);
        // The honour field starts from the stored record.
        assertEquals("市级优秀教师", text(edit, R.id.et_user_honor));
        ((EditText) edit.findViewById(R.id.et_user_honor)).setText(" ");
        TitleBarView title = edit.findViewById(R.id.titleBarView);
        title.getRightTextView().performClick();
        assertEquals("请填写荣誉类别", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.et_user_introduction)).setText("从教十二年，带过三届毕业班。");
        ((EditText) edit.findViewById(R.id.et_user_honor)).setText("省级骨干教师");
        title.getRightTextView().performClick();
        waitFor(edit::isFinishing);
        returnResult(detail, edit);
        assertEquals("从教十二年，带过三届毕业班。", text(detail, R.id.tv_user_desc));
        JsonObject stored = server.find("users", "userId", "1001").getAsJsonObject("detail");
        assertEquals("省级骨干教师", StubServer.str(stored, "type"));
        // The achievement field was not edited on screen and keeps its stored value.
        assertEquals("指导学生获市数学竞赛一等奖", StubServer.str(stored, "achievement"));
    }

    @Test
    public void visibilitySwitchesAtOnceAndRollsBackWhenTheBackendRefuses() throws Exception {
        UserDetailActivity teacher = profile("13900000001", "3");
        assertEquals(R.drawable.user_detail_visible_on, visibleIcon(teacher));
        // The icon flips to off at once, and the stub later stores circleVisible as 0.
        teacher.findViewById(R.id.ll_user_visible).performClick();
        assertEquals(R.drawable.user_detail_visible_off, visibleIcon(teacher));
        waitFor(() -> "0".equals(StubServer.str(server.find("users", "userId", "1001"), "circleVisible")));

        // The backend refuses this change for the user with role 11. The icon switches off first
        // and returns to on after the refusal toast.
        UserDetailActivity director = profile("13900000003", "11");
        director.findViewById(R.id.ll_user_visible).performClick();
        assertEquals(R.drawable.user_detail_visible_off, visibleIcon(director));
        waitFor(() -> "只有任课教师可以设置家校圈可见".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.user_detail_visible_on, visibleIcon(director));
    }

    @Test
    public void newPhoneNumberIsConfirmedByCodeThenShownStoredAndUsedToLogIn() throws Exception {
        UserDetailActivity detail = profile("13900000001", "3");
        detail.findViewById(R.id.ll_user_phone).performClick();
        UserDetailPhoneModifyActivity modify = launchStartedForResult(detail);
        ((EditText) modify.findViewById(R.id.et_user_phone)).setText("13900000002");
        modify.findViewById(R.id.tv_user_send_auth_code).performClick();
        passCaptcha(server);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该手机号已被使用") != null);

        // A number that no user has.
        String phone = "13900000077";
        ((EditText) modify.findViewById(R.id.et_user_phone)).setText(phone);
        modify.findViewById(R.id.tv_user_send_auth_code).performClick();
        passCaptcha(server);
        // The code is read only once an SMS to the new number exists.
        waitFor(() -> smsCode(server, phone) != null);
        ((EditText) modify.findViewById(R.id.et_user_auth_code)).setText(smsCode(server, phone));
        modify.findViewById(R.id.btn_user_save).performClick();
        waitFor(modify::isFinishing);
        returnResult(detail, modify);
        assertEquals(phone, text(detail, R.id.tv_user_phone));
        // The new number is saved both as the user phone and as the stored account number.
        assertEquals(phone, UserPreferences.getUserPhone());
        assertEquals(phone, UserPreferences.getUserInfo().getAccountNo());

        // Starts left over from the profile screens are cleared before the new login screen opens.
        shadowOf(app()).clearNextStartedActivities();
        Activity login = launch(LoginActivity.class);
        // The login form comes up filled in with the new number.
        assertEquals(phone, text(login, R.id.et_login_phone));
        // The password has not changed; only the account number has.
        typeLogin(login, phone, "123456");
        assertTrue(awaitNext() instanceof MainActivity);
        // the main screen's first answers arrive in this test, not while the next one sets up
        answersArrive();
    }
}
