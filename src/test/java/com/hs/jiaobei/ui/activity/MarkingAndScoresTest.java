/*
 * Robolectric tests that sign in as a teacher in role "3", tap the marking and scores entries on
 * the main screen, and check what the next screens load, copy or start. Each test starts from the
 * stub backend that freshApp returns. The marking test first points the base addresses at a
 * loopback port where requests fail. That forces the error state, and the retry then gets the site
 * with a token. copies checks an address screen end to end: the shown text, the clipboard and the
 * toast. tapShown waits for the asynchronously loaded menu before tapping.
 */
package com.hs.jiaobei.ui.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.TestSupport;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.utils.WebNativeUtil;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.framework.ui.widgets.TitleBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.tap;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Exam marking (the marking site with the teacher's token, the PC address) and the scores office address. */
@RunWith(RobolectricTestRunner.class)
public class MarkingAndScoresTest {

    /**
     * Kept so a test can read back the token that the backend issued during the run.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        AppPreferences.setGuideFirst(false);
    }

    /**
     * The shown text is checked before the copy button is tapped, so a wrong address fails before
     * the clipboard is read. The clipboard's first item must hold the same address, and the latest
     * toast must be the copy confirmation.
     */
    private static void copies(Activity screen, String address) {
        assertEquals(address, text(screen, R.id.txtUrl));
        screen.findViewById(R.id.btn_copy).performClick();
        assertEquals(address, ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the text once the screen shows it. */
    private static void tapShown(Activity activity, String text) throws Exception {
        // The menu entries appear only after the main screen's answers arrive, so polling for the
        // text avoids tapping a view that is not there yet.
        waitFor(() -> viewWithText(activity.getWindow().getDecorView(), text) != null);
        tap(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void markingOpensTheSiteWithTheTeachersTokenAfterARetry() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        waitFor(() -> viewWithText(main.getWindow().getDecorView(), "阅卷") != null);
        // no network: the token can't be had
        BaseRequestConst.setBaseServerAddress("http://127.0.0.1:9", "http://127.0.0.1:9");
        tapShown(main, "阅卷");
        Activity marking = awaitNext();
        MultiStateView states = marking.findViewById(R.id.multiStateView);
        // Index 1 of the MultiStateView is the view that holds the retry button used below.
        waitFor(() -> states.getView(1).isShown());

        // Called between the failed load and the retry. The retried load is then expected to carry
        // a token stored in the stub's examTokens table.
        TestSupport.server();
        states.getView(1).findViewById(R.id.retry).performClick();
        NativeWebView web = marking.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The last row for the teacher's user id is used, so a token issued by the retry wins over
        // any earlier one. With a single row, this is index 0.
        List<JsonObject> tokens = server.where("examTokens", "userId", "2001");
        String token = str(tokens.get(tokens.size() - 1), "token");
        // the menu's jumpUrl, the marking site, followed by the teacher's account and token
        assertEquals(server.url() + "/pages/marking.html?username=13900000001&token=" + token, shadowOf(web).getLastLoadedUrl());

        // The title bar's right icon is a private field, so it is read by reflection. Tapping it
        // opens the screen with the PC address.
        View pc = ReflectionHelpers.getField((TitleBarView) marking.findViewById(R.id.titleBarView), "mRightIcon");
        pc.performClick();
        copies(awaitNext(), "http://teacher.example");
    }

    @Test
    public void scoresShowTheOfficeAddressFromTheMenuAndFromAPage() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        // The scores entry leads straight to an address screen, which copies checks.
        tapShown(main, "成绩");
        copies(awaitNext(), "http://office.example");

        // a page of the marking site asks for the scores through the bridge
        tapShown(main, "阅卷");
        Activity marking = awaitNext();
        NativeWebView web = marking.findViewById(R.id.webView);
        ((WebNativeUtil) shadowOf(web).getJavascriptInterface(NativeWebView.JS_INTERFACE_NAME)).openResults("{}");
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ViewScoreActivity.class.getName(), started.getComponent().getClassName());
    }
}
