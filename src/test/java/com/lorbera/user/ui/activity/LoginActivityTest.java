/*
 * Runs the login screen against a new stub server for each test. It covers refusals made on the
 * screen that leave no user stored, and a wrong password after which the next attempt must pass a
 * captcha. It also covers a teacher with two roles who picks the teacher role on the role screen.
 * Each successful path ends on MainActivity with the user id and role id kept in UserPreferences,
 * and then lets the main screen's first answers arrive.
 */
package com.lorbera.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.hs.jiaobei.TestSupport.answersArrive;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.launch;
import static com.hs.jiaobei.TestSupport.typeLogin;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logging in: the screen's own checks, the backend's refusal and captcha, and where each teacher lands. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new stub server, which is kept for reading the current captcha code.
        server = freshApp();
    }

    /**
     * True only when the latest dialog is still showing and contains a view with the given text.
     */
    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && viewWithText(dialog.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void agreementAndEmptyPhoneAreRefusedOnTheScreen() {
        Activity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
        // Only the password was typed, and the button is clicked directly, so the agreement check
        // is what refuses this attempt.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请阅读并同意《用户服务协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());

        // typeLogin gets past the agreement check, so the empty phone is what gets refused here.
        typeLogin(login, "", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertNull(UserPreferences.getUserInfo());
    }

    @Test
    public void wrongPasswordShowsTheBackendMessageAndTheNextTryNeedsTheCaptcha() throws Exception {
        Activity login = launch(LoginActivity.class);
        // 654321 is not the stored password, so the backend's refusal appears in a dialog.
        typeLogin(login, "13900000001", "654321");
        waitFor(() -> dialogShows("账号或密码错误"));

        // Now the correct password brings up a captcha dialog instead of logging in at once.
        typeLogin(login, "13900000001", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_code) != null);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ImageView image = captcha.findViewById(R.id.iv_code);
        Drawable shown = image.getDrawable();
        ((EditText) captcha.findViewById(R.id.et_code)).setText("x" + server.latestCaptchaCode());
        captcha.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> dialogShows("验证码错误") && image.getDrawable() != shown);
        ((EditText) captcha.findViewById(R.id.et_code)).setText(server.latestCaptchaCode());
        captcha.findViewById(R.id.tv_confirm).performClick();

        // Phone 13900000001 logs in as user 1001 with role 3.
        assertTrue(awaitNext() instanceof MainActivity);
        assertEquals("1001", UserPreferences.getUserInfo().getUserId());
        assertEquals("3", UserPreferences.getCurrentUserRoleId());
        // the main screen's first answers arrive in this test, not while the next one sets up
        answersArrive();
    }

    @Test
    public void teacherWithTwoRolesPicksOneOnTheRoleScreen() throws Exception {
        // Phone 13900000002 has two roles, so login goes to the role screen instead of straight to
        // MainActivity.
        typeLogin(launch(LoginActivity.class), "13900000002", "123456");
        Activity roles = awaitNext();
        assertTrue(roles instanceof UserRoleSwichActivity);
        assertNotNull(viewWithText(roles.getWindow().getDecorView(), "教师"));

        roles.findViewById(R.id.rl_user_swich_to_teacher).performClick();
        assertTrue(awaitNext() instanceof MainActivity);
        assertEquals("3", UserPreferences.getCurrentUserRoleId());
        // Choosing a role starts MainActivity and finishes the role screen.
        assertTrue(roles.isFinishing());
        // the main screen's first answers arrive in this test, not while the next one sets up
        answersArrive();
    }
}
