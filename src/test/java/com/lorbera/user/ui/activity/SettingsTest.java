/*
 * Each test starts from a fresh app backed by a stub server, opens screens by clicking views, and
 * checks the activity started next to see where a click leads. Expected page and feedback contents
 * are read back from the stub server's tables, so the assertions compare the UI with the backend
 * data instead of fixed copies. The settings helper reaches SettingActivity through the main
 * screen's me tab. The log-out test checks that the chat client, the user preferences and the
 * request token are all cleared.
 */
package com.lorbera.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.hs.app.imlib.IMLibManager;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.DevActivity;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hyphenate.chat.EMClient;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.framework.ui.widgets.TitleBarView;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.launch;
import static com.hs.jiaobei.TestSupport.next;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings reached from the "me" tab: its rows, about, log out; feedback; the agreement and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Stub backend returned by freshApp; template and the feedback test query its tables to
     * compare what the app shows or sends with stored rows.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        AppPreferences.setGuideFirst(false);
    }

    /**
     * The me tab's content may not be inflated yet, so the settings entry can be null until
     * waitFor sees it. The cast makes any other next screen fail with ClassCastException.
     */
    private static SettingActivity settings(MainActivity main) throws Exception {
        main.findViewById(com.hs.jiaobei.R.id.rb_main_tab_me).performClick();
        waitFor(() -> main.findViewById(R.id.tv_user_setting) != null);
        main.findViewById(R.id.tv_user_setting).performClick();
        return (SettingActivity) awaitNext();
    }

    /**
     * Finds the textTemplates row whose code matches and returns its content field, which is the
     * text the agreement and privacy pages should render.
     */
    private String template(String code) {
        return StubServer.str(server.find("textTemplates", "code", code), "content");
    }

    /**
     * The Robolectric shadow records the last loadDataWithBaseURL call, which stays null until the
     * page loads its text. A later load would replace what this returns.
     */
    private static String page(Activity activity) throws Exception {
        WebView web = activity.findViewById(R.id.wv_webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void agreementAndPrivacyPagesShowTheBackendTextsFromLoginAndSettings() throws Exception {
        Activity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_protocol).performClick();
        RegistProtocolActivity agreement = (RegistProtocolActivity) next();
        // The agreement page only has to begin with the template text, while the privacy page
        // below must equal it exactly.
        assertTrue(page(agreement).startsWith(template("registerAgreement")));
        // Called directly with an empty argument; only the type of the started activity is
        // checked.
        agreement.jumpPrivacyPolicy("");
        assertTrue(next() instanceof PrivatePolicyActivity);
        login.findViewById(R.id.tv_private).performClick();
        assertEquals(template("privacyPolicy"), page(next()));

        // The same two pages must also be reachable from the settings rows of a signed-in user;
        // here only the started activity types are checked.
        SettingActivity settings = settings(openMain("13900000001", "3"));
        settings.findViewById(R.id.ll_setting_fuwu_xieyi).performClick();
        assertTrue(next() instanceof RegistProtocolActivity);
        settings.findViewById(R.id.ll_setting_yinsi_xieyi).performClick();
        assertTrue(next() instanceof PrivatePolicyActivity);
    }

    @Test
    public void settingsRowsOpenPasswordPageAboutFeedbackAndTheHiddenDeveloperPage() throws Exception {
        SettingActivity settings = settings(openMain("13900000001", "3"));
        assertEquals("v1.0.0", text(settings, R.id.tv_setting_version));

        settings.findViewById(R.id.ll_setting_modify_pwd).performClick();
        // Changing the password opens a NativeWebActivity. Its url extra carries the page name and
        // the signed-in phone number as query parameters.
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(NativeWebActivity.class.getName(), web.getComponent().getClassName());
        Uri url = Uri.parse(web.getStringExtra("url"));
        assertEquals("setting-update-password", url.getQueryParameter("page"));
        assertEquals("13900000001", url.getQueryParameter("phoneNumber"));

        settings.findViewById(R.id.ll_setting_modify_about_us).performClick();
        // The about screen joins the app name and the version with four spaces.
        assertEquals("教贝    v1.0.0", text(next(), R.id.tv_app_name));
        settings.findViewById(R.id.ll_setting_feedback).performClick();
        assertTrue(next() instanceof FeedBackActivity);

        // The developer row starts hidden, and only a long press on the title bar's title text
        // makes it clickable.
        assertFalse(settings.findViewById(R.id.ll_dev).isShown());
        ((TitleBarView) settings.findViewById(R.id.titleBarView)).getTxtTitle().performLongClick();
        settings.findViewById(R.id.ll_dev).performClick();
        assertTrue(next() instanceof DevActivity);
    }

    @Test
    public void logOutEndsTheChatSessionForgetsTheTeacherAndShowsLogin() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        // The chat tab is opened and the test waits for EMClient to report a login, so the later
        // check that log-out ended the chat session means something.
        main.findViewById(com.hs.jiaobei.R.id.rb_main_tab_talk).performClick();
        waitFor(() -> EMClient.getInstance().isLoggedInBefore());
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.btn_login_out).performClick();

        // Log-out is checked in every store: the chat client, IMLibManager's status, each
        // UserPreferences entry, and the token that RequestEntityBuilder2 adds to a new empty
        // parameter map.
        Activity login = awaitNext();
        assertTrue(login instanceof LoginActivity);
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertEquals(IMLibManager.LOGIN_STATUS_NONE, IMLibManager.getHuanxinLoginStatus());
        assertNull(UserPreferences.getUserInfo());
        assertNull(UserPreferences.getCurrentUserRole());
        assertNull(UserPreferences.getClassList());
        assertNull(UserPreferences.getHomeMenuList());
        assertNull(RequestEntityBuilder2.build(new java.util.HashMap<String, Object>()).get("token"));
        // Both main and settings must be finishing, so pressing back cannot return to a signed-in
        // screen.
        assertTrue(main.isFinishing() && settings.isFinishing());
        // The login screen comes back with the last phone number filled in.
        assertEquals("13900000001", text(login, R.id.et_login_phone));
    }

    @Test
    public void feedbackChecksTheTextAndContactThenTheBackendKeepsIt() throws Exception {
        // openMain signs the user in, and then the feedback screen is launched directly instead of
        // through settings.
        openMain("13900000001", "3");
        FeedBackActivity feedback = launch(FeedBackActivity.class);
        // With empty content the first toast asks for an opinion. Next, a contact with no domain
        // suffix is rejected, and then only the contact field is changed.
        feedback.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写意见", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加夜间模式");
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("wang@school");
        feedback.findViewById(R.id.btn_save).performClick();
        assertEquals("请正确填写电子邮箱或联系方式", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_phone)).setText("wang@school.cn");
        feedback.findViewById(R.id.btn_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交成功") != null);
        // Rows are filtered by user 2001 and by this contact. The last match is checked, so
        // earlier rows with the same contact do not affect the result.
        List<com.google.gson.JsonObject> stored = server.where("feedbacks", "userId", "2001", "contact", "wang@school.cn");
        assertEquals("希望增加夜间模式", StubServer.str(stored.get(stored.size() - 1), "content"));
        Dialog done = ShadowDialog.getLatestDialog();
        // Confirming the success dialog is what finishes the feedback screen.
        viewWithText(done.getWindow().getDecorView(), "确定").performClick();
        waitFor(feedback::isFinishing);
    }
}
