/*
 * Robolectric tests of SplashActivity's first-launch path, each on a fresh app. The consent
 * dialog's text carries two links to backend-served texts. Agreeing stores the choice and goes to
 * GuideActivity, while refusing finishes the splash and shows the dialog again on the next launch.
 * The guide shows three pages once, and its last page leads to login. After the splash delay, the
 * stored teacher and role decide between login, the main screen and role selection. consent()
 * reads the latest dialog, so it must follow the launch that shows it.
 */
package com.hs.jiaobei.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.lorbera.user.ui.activity.LoginActivity;
import com.lorbera.user.ui.activity.PrivatePolicyActivity;
import com.lorbera.user.ui.activity.RegistProtocolActivity;
import com.lorbera.user.ui.activity.UserRoleSwichActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.hs.jiaobei.TestSupport.answersArrive;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.launch;
import static com.hs.jiaobei.TestSupport.later;
import static com.hs.jiaobei.TestSupport.next;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First launch: consent, the guide, and where the splash screen leads. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    private AlertDialog consent() {
        // Casts the latest dialog, which holds only if nothing else has shown a dialog since the
        // launch.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void consentLinksShowTheBackendTextsAndAgreeingGoesOn() throws Exception {
        launch(SplashActivity.class);
        AlertDialog consent = consent();
        TextView content = consent.findViewById(R.id.tv_content);
        // Exactly two spans are expected: index 0 opens the privacy policy, and index 1 opens the
        // registration protocol.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(content);
        PrivatePolicyActivity policy = (PrivatePolicyActivity) next();
        WebView page = policy.findViewById(com.lorbera.user.R.id.wv_webview);
        // The policy page loads its text from the backend asynchronously, so the test waits for
        // the web view's loaded data before checking it.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("隐私政策"));
        links[1].onClick(content);
        assertTrue(next() instanceof RegistProtocolActivity);

        // Agreeing must both store the flag and start the guide; these are checked in that order
        // below.
        consent.findViewById(R.id.tv_yes).performClick();
        assertTrue(AppPreferences.getIsAgree());
        assertTrue(next() instanceof GuideActivity);
    }

    @Test
    public void refusingClosesTheAppAndAsksAgainNextLaunch() throws Exception {
        Activity splash = launch(SplashActivity.class);
        consent().findViewById(R.id.tv_cancel).performClick();
        // Refusing finishes the splash and leaves the flag unset, which is why the second launch
        // asks again.
        assertTrue(splash.isFinishing());
        assertFalse(AppPreferences.getIsAgree());

        launch(SplashActivity.class);
        assertTrue(consent().isShowing());
    }

    @Test
    public void guideShowsThreePagesOnceAndItsLastLeadsToLogin() throws Exception {
        launch(SplashActivity.class);
        consent().findViewById(R.id.tv_yes).performClick();
        GuideActivity guide = (GuideActivity) next();
        ViewPager pager = guide.findViewById(R.id.viewPagerYinDaoYe);
        // The adapter's count of three pins the number of guide pages.
        assertEquals(3, pager.getAdapter().getCount());
        // Clicking the first child of every page view the pager has attached reaches the last
        // page's button without knowing its child index.
        pager.setCurrentItem(2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ((ViewGroup) pager.getChildAt(i)).getChildAt(0).performClick();
        }
        assertTrue(next() instanceof LoginActivity);
        assertTrue(guide.isFinishing());

        // On the second launch the guide is not shown again. After the 2000 ms wait, the splash
        // goes straight to login.
        launch(SplashActivity.class);
        later(2000);
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void splashRoutesByTheStoredTeacherAndRole() throws Exception {
        // Both flags are set directly so the splash skips the consent and the guide and only
        // routes.
        AppPreferences.setIsAgree(true);
        AppPreferences.setGuideShow(false);
        launch(SplashActivity.class);
        later(2000);
        assertTrue(next() instanceof LoginActivity);

        // A stored teacher with role "2" routes to the main screen.
        signIn("13900000002", "2");
        launch(SplashActivity.class);
        later(2000);
        assertTrue(next() instanceof MainActivity);

        // With the role removed but the teacher still stored, the splash asks for a role.
        com.lorbera.user.UserPreferences.removeCurrentUserRole();
        launch(SplashActivity.class);
        later(2000);
        assertTrue(next() instanceof UserRoleSwichActivity);
        // the main screen's first answers arrive in this test, not while the next one sets up
        answersArrive();
    }
}
