/*
 * Robolectric tests of the main screen's "me" tab, each opened through meTab for a phone and role.
 * They check the header text and unread count, the menu names of a teacher and of a leader, and
 * the grid icons under native graphics. They also check which screen each menu row and header view
 * starts, and that switching roles through the role screen rebuilds the tabs for the new role.
 * Screens that are started are read from the shadow application's queue of started intents.
 */
package com.lorbera.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentNurserySchool;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.UserRoleSwichActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.later;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab: the teacher's header and unread hint, the menus of each role, each menu's screen, the role switch. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {


    @Before
    public void setUp() throws Exception {
        freshApp();
        AppPreferences.setGuideFirst(false);
    }

    private static MainActivity meTab(String phone, String roleId) throws Exception {
        MainActivity main = openMain(phone, roleId);
        // The tab button comes from the com.hs.jiaobei R class, while the tab's own views use this
        // module's R.
        main.findViewById(com.hs.jiaobei.R.id.rb_main_tab_me).performClick();
        // The tab's menu lists are bound after the tab click, so this waits until the lower list
        // exists and has rows.
        waitFor(() -> main.findViewById(R.id.rv_menu_low) != null && ((RecyclerView) main.findViewById(R.id.rv_menu_low)).getChildCount() > 0);
        later(100);
        return main;
    }

    /** The menu rows of both lists, in order. */
    private static List<View> menuRows(Activity main) {
        // Only the rows that RecyclerView has laid out are collected, high list first and then
        // low, which gives the order the assertions expect.
        List<View> rows = new ArrayList<>();
        for (int list : new int[]{R.id.rv_menu_high, R.id.rv_menu_low}) {
            RecyclerView menus = main.findViewById(list);
            for (int i = 0; i < menus.getChildCount(); i++) {
                rows.add(menus.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> menus(Activity main) {
        List<String> names = new ArrayList<>();
        for (View row : menuRows(main)) {
            names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** The simple name of the next screen the app started (system screens such as permission requests skipped). */
    private static String started() {
        // Intents without a component, such as system permission requests, are skipped. The class
        // name is cut after its last dot, so a started WalletActivity gives "WalletActivity".
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent.getComponent() == null);
        return intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void headerUnreadHintAndMenusFollowTheTeacherAndRole() throws Exception {
        int unread = 2; // the seeded unread notice and message of 王老师
        MainActivity teacher = meTab("13900000001", "3");
        waitFor(() -> "王老师".equals(text(teacher, R.id.tv_user_name)) && String.valueOf(unread).equals(text(teacher, R.id.tv_user_message_count)));
        assertEquals("教师", text(teacher, R.id.tv_user_role));
        assertEquals("13900000001", text(teacher, R.id.tv_user_phone));
        // A teacher has no role-switch button, and its menus include 我的上传.
        assertEquals(View.GONE, teacher.findViewById(R.id.tv_role_switch).getVisibility());
        assertEquals(Arrays.asList("钱包", "我的文件", "我的下载", "我的收藏", "个人资料", "我的上传", "消息", "意见反馈", "关于我们", "设置"), menus(teacher));

        MainActivity leader = meTab("13900000002", "2");
        waitFor(() -> "李园长".equals(text(leader, R.id.tv_user_name)));
        assertEquals("园长", text(leader, R.id.tv_user_role));
        // A leader sees the role-switch button, and 切换角色 takes the place of 我的上传 in the menu list.
        assertTrue(leader.findViewById(R.id.tv_role_switch).isShown());
        assertEquals(Arrays.asList("钱包", "我的文件", "我的下载", "我的收藏", "个人资料", "切换角色", "消息", "意见反馈", "关于我们", "设置"), menus(leader));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGridShowsEachEntrysServedPictureAboveItsNameOnOneLine() throws Exception {
        RecyclerView grid = meTab("13900000001", "3").findViewById(R.id.rv_menu_high);
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_name);
            ImageView icon = grid.getChildAt(i).findViewById(R.id.iv_icon);
            assertEquals(name.getText().toString(), 1, name.getLineCount());
            // The icon must end at or above where its name begins.
            assertTrue(icon.getBottom() <= name.getTop());
            waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
            Bitmap picture = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            // The centre pixel of each loaded picture is sampled.
            colours.add(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        }
        // Four distinct centre colours show that the entries got different served pictures rather
        // than one image repeated.
        assertEquals(4, colours.size());
    }

    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        MainActivity main = meTab("13900000001", "3");
        List<String> opened = new ArrayList<>();
        // The rows are clicked in order, and each click's started screen is recorded.
        for (View row : menuRows(main)) {
            row.performClick();
            opened.add(started());
        }
        assertEquals(Arrays.asList("WalletActivity", "MyFileActivity", "DownloadActivity", "UserCollectedActivity", "UserDetailActivity",
                "RepositoryUploadedListActivity", "MainMsgActivity", "FeedBackActivity", "AboutUsActivity", "SettingActivity"), opened);

        opened.clear();
        // Three header views open their screens as well, and they are checked the same way.
        for (int header : new int[]{R.id.ll_user_info, R.id.ll_user_msg, R.id.tv_user_setting}) {
            main.findViewById(header).performClick();
            opened.add(started());
        }
        assertEquals(Arrays.asList("UserDetailActivity", "MainMsgActivity", "SettingActivity"), opened);
    }

    @Test
    public void switchingRoleOnTheMeTabRebuildsTheTabsForTheNewRole() throws Exception {
        MainActivity main = meTab("13900000002", "2");
        main.findViewById(R.id.tv_role_switch).performClick();
        // The role screen is started for a result with request code 100, which is fed back to main
        // below.
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, forResult.requestCode);
        Intent started = forResult.intent;
        // The role screen is built by hand from the started intent, because the shadow only
        // records the start.
        UserRoleSwichActivity roles = Robolectric.buildActivity(UserRoleSwichActivity.class, started).setup().get();
        roles.findViewById(R.id.rl_user_swich_to_teacher).performClick();
        waitFor(roles::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(roles).getResultCode());
        // Choosing teacher saves role 3 and class 301, and clears the saved home menu list.
        assertEquals("3", UserPreferences.getCurrentUserRoleId());
        assertEquals("301", UserPreferences.getSelectClassId());
        assertNull(UserPreferences.getHomeMenuList());

        // The role screen's result is delivered to main by hand, which triggers the rebuild for
        // the new role.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(roles).getResultIntent());
        waitFor(() -> "教师".equals(text(main, R.id.tv_user_role)));
        // The rebuilt me tab is the nursery-school fragment, and the home tab becomes the matching
        // home fragment.
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("tag_fragment_me");
        assertTrue(me instanceof MainUserFragmentNurserySchool);
        main.findViewById(com.hs.jiaobei.R.id.rb_main_tab_home).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tag_fragment_home") instanceof MainHomeFragmentNurserySchool);
    }
}
