package com.hs.jiaobei;

import android.app.Activity;
import android.view.ViewGroup;

import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.launch;
import static com.hs.jiaobei.TestSupport.next;
import static com.hs.jiaobei.TestSupport.settle;
import static com.hs.jiaobei.TestSupport.typeLogin;
import static org.junit.Assert.assertTrue;

/**
 * The start: the stand-in backend on a free port, then the app from its launcher as a phone starts it
 * on a fresh install (consent, guide, login as a seeded teacher), reporting each screen and drawing the
 * last one into target/screens/. The teacher is -Dphone (default 13900000001; all seeded passwords are 123456).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsFromTheLauncherToTheMainScreen() throws Exception {
        System.out.println("stand-in backend: " + freshApp().url());
        Activity screen = launch(SplashActivity.class);
        report(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        screen = next();
        report(screen);
        android.support.v4.view.ViewPager pager = screen.findViewById(R.id.viewPagerYinDaoYe);
        pager.setCurrentItem(2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ((ViewGroup) pager.getChildAt(i)).getChildAt(0).performClick();
        }
        screen = next();
        report(screen);
        typeLogin(screen, System.getProperty("phone", "13900000001"), "123456");
        screen = awaitNext();
        if (!(screen instanceof MainActivity)) {
            report(screen);
            screen.findViewById(com.lorbera.user.R.id.rl_user_swich_to_teacher).performClick();
            screen = awaitNext();
        }
        settle(2000);
        File png = TestSupport.screenshot(screen, "main");
        System.out.println("screen: " + screen.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        assertTrue(screen instanceof MainActivity);
    }

    private static void report(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
    }
}
