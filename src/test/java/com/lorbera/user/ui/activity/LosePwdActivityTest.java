/*
 * Covers resetting a password from the login screen, which starts the reset screen with request
 * code 100. sendCode() opens the reset screen, types the phone, passes the image captcha, and
 * waits for both a new SMS record on the stub and the 59s countdown. One test tries a wrong code
 * and then the right one, checks that the phone number comes back to the login form, and then sees
 * the old password fail and the new one log in after a captcha. The other reopens the screen and
 * finds the countdown still running until 60 seconds pass. ProfileTest reuses passCaptcha and
 * smsCode.
 */
package com.lorbera.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.user.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.hs.jiaobei.TestSupport.answersArrive;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.launch;
import static com.hs.jiaobei.TestSupport.later;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.typeLogin;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resetting a forgotten password from the login screen: image captcha, the SMS code, the new password, the resend wait. */
@RunWith(RobolectricTestRunner.class)
public class LosePwdActivityTest {

    private static final String PHONE = "13900000001";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
    }

    /**
     * The first test changes this user's password on the stub. After each test it is set back to
     * 123456, the password the other tests log in with.
     */
    @After
    public void restorePassword() {
        server.find("users", "accountNo", PHONE).addProperty("password", "123456");
    }

    /** Reads the code off the captcha image the backend drew, as the teacher does, and confirms it. */
    static void passCaptcha(StubServer server) throws Exception {
        // Waits for a showing dialog that has the code field, so a dialog without that field is
        // not taken for the captcha.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_code) != null);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.et_code)).setText(server.latestCaptchaCode());
        captcha.findViewById(R.id.tv_confirm).performClick();
        // Returns only after the dialog has closed, so the caller goes on after the captcha step
        // is over.
        waitFor(() -> !captcha.isShowing());
    }

    /** The last SMS code the backend sent to the phone, as the phone receives it. */
    static String smsCode(StubServer server, String phone) {
        // The last record for the phone is taken as the current code. When none has been sent yet
        // the result is null, which callers can poll for.
        List<com.google.gson.JsonObject> inbox = server.where("sms", "phone", phone);
        return inbox.isEmpty() ? null : StubServer.str(inbox.get(inbox.size() - 1), "code");
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && viewWithText(dialog.getWindow().getDecorView(), text) != null;
    }

    private LosePwdActivity sendCode(Activity login) throws Exception {
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // Forget-password is started for result with code 100, and its result later fills the
        // login phone field.
        assertEquals(100, started.requestCode);
        LosePwdActivity reset = Robolectric.buildActivity(LosePwdActivity.class, started.intent).setup().get();
        type(reset, R.id.et_user_phone, PHONE);
        // Counting the phone's SMS records before sending lets the wait below insist on a new one.
        int sent = server.where("sms", "phone", PHONE).size();
        reset.findViewById(R.id.tv_user_send_auth_code).performClick();
        passCaptcha(server);
        // Right after sending, the label reads 59s, and the button is not clickable during the
        // countdown.
        waitFor(() -> server.where("sms", "phone", PHONE).size() > sent && "59s重新发送".equals(text(reset, R.id.tv_user_send_auth_code)));
        assertFalse(reset.findViewById(R.id.tv_user_send_auth_code).isClickable());
        return reset;
    }

    @Test
    public void theSmsCodeSetsANewPasswordThatLogsInWhileTheOldOneNoLongerDoes() throws Exception {
        Activity login = launch(LoginActivity.class);
        LosePwdActivity reset = sendCode(login);
        String code = smsCode(server, PHONE);
        // Builds a wrong code of four digits: the sent code plus one, wrapped with leading zeros.
        // For 0042 this gives 10043, then 0043. For 9999 it gives 0 + 10000 = 10000, then 0000.
        // This assumes the code has at most four digits.
        type(reset, R.id.et_user_auth_code, String.valueOf((Integer.parseInt(code) + 1) % 10000 + 10000).substring(1));
        type(reset, R.id.et_user_new_pwd, "abc789");
        type(reset, R.id.et_user_new_pwd_2, "abc789");
        reset.findViewById(R.id.btn_user_save).performClick();
        waitFor(() -> dialogShows("验证码错误"));

        // The new password stays typed; only the code is corrected.
        type(reset, R.id.et_user_auth_code, code);
        reset.findViewById(R.id.btn_user_save).performClick();
        waitFor(reset::isFinishing);
        assertEquals("密码修改成功，请登录", ShadowToast.getTextOfLatestToast());
        // Handing the reset result to the login screen puts the phone number back in its field.
        shadowOf(login).receiveResult(reset.getIntent(), shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertEquals(PHONE, text(login, R.id.et_login_phone));

        // The old password 123456 is now refused.
        typeLogin(login, PHONE, "123456");
        waitFor(() -> dialogShows("账号或密码错误"));
        // The new password logs in, but after the failed attempt a captcha has to be passed first.
        typeLogin(login, PHONE, "abc789");
        passCaptcha(server);
        waitFor(login::isFinishing);
        assertTrue(awaitNext() instanceof MainActivity);
        // the main screen's first answers arrive in this test, not while the next one sets up
        answersArrive();
    }

    @Test
    public void theResendWaitsSixtySecondsAlsoAfterTheScreenIsOpenedAgain() throws Exception {
        Activity login = launch(LoginActivity.class);
        // The screen is finished right after sending, so only a later screen can show whether the
        // countdown carries over.
        sendCode(login).finish();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        LosePwdActivity again = Robolectric.buildActivity(LosePwdActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        // The reopened screen shows a value in the fifties rather than a fresh start, and the
        // button stays unclickable.
        assertTrue(text(again, R.id.tv_user_send_auth_code).matches("5\\ds重新发送"));
        assertFalse(again.findViewById(R.id.tv_user_send_auth_code).isClickable());

        // After 60 more seconds, the label goes back to the send text and the button can be
        // clicked again.
        later(60000);
        assertEquals("获取验证码", text(again, R.id.tv_user_send_auth_code));
        assertTrue(again.findViewById(R.id.tv_user_send_auth_code).isClickable());
    }
}
