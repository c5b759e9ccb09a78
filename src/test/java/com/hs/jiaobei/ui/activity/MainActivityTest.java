/*
 * Robolectric tests of the main screen after sign-in. They check which home fragment openMain's
 * phone and second argument lead to, that each bottom tab shows its fragment with the stub's data,
 * that a token the backend rejects returns the user to login, and that picking a class on home
 * changes the selected class. Tabs are found by their tags in the support FragmentManager. setUp
 * starts each test from a fresh stub app.
 */
package com.hs.jiaobei.ui.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.hs.app.imlib.ui.fragment.MainTalkFragment;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentDirectors;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentLeader;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentMiddleSchool;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentNurserySchool;
import com.lorbera.repository.ui.fragment.MainRepositoryFragment;
import com.lorbera.schoollife.ui.fragment.SchoolCircleFragment;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.LoginActivity;
import com.lorbera.user.ui.fragment.BaseMainUserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen after login: each role's home, the five tabs, and choosing the current class. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
        AppPreferences.setGuideFirst(false);
    }

    private static Fragment tab(MainActivity main, String tag) {
        // Returns null while the tab's fragment has not been added under that tag.
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static boolean shows(MainActivity main, String text) {
        return viewWithText(main.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void theFiveTabsOpenWithTheTeachersData() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        assertTrue(tab(main, "tag_fragment_home") instanceof MainHomeFragmentMiddleSchool);
        // The stub's data for this account fills in the class name, a home action, attendance 2
        // and message count 2.
        waitFor(() -> "初一(1)班".equals(text(main, R.id.tv_home_class_name)) && shows(main, "布置作业")
                && "2".equals(text(main, R.id.tv_home_attendance_at_school)) && "2".equals(text(main, R.id.tv_home_message_count)));

        // The chat fragment may appear after the click, not during it, so its type is awaited
        // rather than asserted at once.
        main.findViewById(R.id.rb_main_tab_talk).performClick();
        waitFor(() -> tab(main, "tag_fragment_chat") instanceof MainTalkFragment);

        main.findViewById(R.id.rb_main_tab_life).performClick();
        waitFor(() -> shows(main, "今天的数学课上同学们积极发言，为你们点赞！"));
        assertTrue(tab(main, "tag_fragment_life") instanceof SchoolCircleFragment);

        main.findViewById(R.id.rb_main_tab_repository).performClick();
        waitFor(() -> shows(main, "一元一次方程 课件"));
        assertTrue(tab(main, "tag_fragment_repository") instanceof MainRepositoryFragment);

        main.findViewById(R.id.rb_main_tab_me).performClick();
        waitFor(() -> shows(main, "王老师") && shows(main, "钱包"));
        assertTrue(tab(main, "tag_fragment_me") instanceof BaseMainUserFragment);
    }

    @Test
    public void eachRoleGetsItsOwnHome() throws Exception {
        assertTrue(tab(openMain("13900000003", "11"), "tag_fragment_home") instanceof MainHomeFragmentDirectors);
        // The same phone with "2" gets the leader home and with "3" the nursery home, so the home
        // depends on the second argument and not only on the account.
        assertTrue(tab(openMain("13900000002", "2"), "tag_fragment_home") instanceof MainHomeFragmentLeader);
        MainActivity nursery = openMain("13900000002", "3");
        assertTrue(tab(nursery, "tag_fragment_home") instanceof MainHomeFragmentNurserySchool);
        waitFor(() -> shows(nursery, "小一班教室"));
    }

    @Test
    public void aTokenTheBackendNoLongerKnowsSendsTheTeacherBackToLogin() throws Exception {
        signIn("13900000001", "3");
        // After sign-in the common token parameter is overwritten with one the stub does not
        // accept. Building the main screen then leads to login, clears the stored user info and
        // finishes main.
        RequestEntityBuilder2.addCommonParams("token", "expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(awaitNext() instanceof LoginActivity);
        assertNull(UserPreferences.getUserInfo());
        assertTrue(main.isFinishing());
    }

    @Test
    public void choosingAnotherClassOnHomeMakesItTheCurrentClass() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        waitFor(() -> "初一(1)班".equals(text(main, R.id.tv_home_class_name)));
        // Tapping the class name shows the picker. Choosing the second class updates the label and
        // stores class id 304 as the selected class.
        main.findViewById(R.id.tv_home_class_name).performClick();
        View picker = main.findViewById(R.id.custom_pickers);
        assertTrue(picker.isShown());

        View other = viewWithText(picker, "初二(3)班");
        assertNotNull(other);
        other.performClick();
        waitFor(() -> "初二(3)班".equals(text(main, R.id.tv_home_class_name)));
        assertEquals("304", UserPreferences.getSelectClassId());
    }
}
