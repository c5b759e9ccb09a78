/*
 * Tests the messages screen and notice details against the stub server, reusing row, awaitOpened
 * and confirmDialog from MyFileActivityTest. A role 3 user gets the notice list, and the tests
 * page, filter, read, delete and search it. A role 11 user gets the message-type list instead. The
 * tests change the messages and spaces tables by reading, deleting and uploading, and the Runnable
 * from keepTables runs after each test.
 */
package com.lorbera.user.ui.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.user.R;
import com.lorbera.user.ui.activity.file.MyFileActivity;
import com.lorbera.user.utils.MessageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.keepTables;
import static com.hs.jiaobei.TestSupport.launchStartedForResult;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.lorbera.user.ui.activity.file.MyFileActivityTest.awaitOpened;
import static com.lorbera.user.ui.activity.file.MyFileActivityTest.confirmDialog;
import static com.lorbera.user.ui.activity.file.MyFileActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages screen (notices and the other messages) and a notice's detail, from the list and from a push. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private StubServer server;
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        restore = keepTables("messages", "spaces");
        AppPreferences.setGuideFirst(false);
    }

    @After
    public void tearDown() {
        restore.run();
    }

    /** The messages screen, from the message entry of the teacher's home, once the unread counts are in. */
    static MainMsgActivity messages(String phone, String roleId) throws Exception {
        MainActivity main = openMain(phone, roleId);
        waitFor(() -> main.findViewById(R.id.tv_home_message_count).isShown());
        main.findViewById(R.id.ll_home_msg).performClick();
        return (MainMsgActivity) awaitNext();
    }

    /**
     * Adapter item count, which includes rows that are not laid out.
     */
    static int rows(Activity screen, int id) {
        return ((RecyclerView) screen.findViewById(id)).getAdapter().getItemCount();
    }

    /**
     * Lays out the notice row at this position before reading its title.
     */
    static String title(Activity screen, int position) throws Exception {
        return ((TextView) row(screen, R.id.recyclerview_notice, position).findViewById(R.id.tv_notice_title)).getText().toString();
    }

    @Test
    public void noticesAreFilteredPagedReadDeletedAndSearched() throws Exception {
        MainMsgActivity msg = messages("13900000001", "3");
        assertTrue(msg.findViewById(R.id.fl_notice_content).isShown());
        // The first page holds 16 notices, one of them unread.
        waitFor(() -> rows(msg, R.id.recyclerview_notice) == 16 && "1".equals(text(msg, R.id.tv_notice_unread)));
        assertEquals("春季运动会安排", title(msg, 0));
        assertEquals("本周五举行春季运动会，请各班做好准备。", ((TextView) row(msg, R.id.recyclerview_notice, 0).findViewById(R.id.tv_notice_content)).getText().toString());
        assertEquals("1人已读/6", ((TextView) row(msg, R.id.recyclerview_notice, 0).findViewById(R.id.tv_read_count)).getText().toString());
        // Laying out the last row loads the next page, which adds one notice at position 15.
        row(msg, R.id.recyclerview_notice, 15);
        waitFor(() -> rows(msg, R.id.recyclerview_notice) == 17);
        assertEquals("第1周值日安排", title(msg, 15));

        // Row 1 is the unread notice 1801. Opening it must hide the unread badge, set if_read on
        // the server and bring MessageHelper's left-side unread count to 0.
        View unread = row(msg, R.id.recyclerview_notice, 1);
        assertTrue(unread.findViewById(R.id.iv_notice_new).isShown());
        unread.findViewById(R.id.ll_item).performClick();
        Activity detail = awaitNext();
        assertEquals("期中考试安排", text(detail, R.id.tv_title));
        assertEquals("教务处", text(detail, R.id.tv_role));
        assertFalse(msg.findViewById(R.id.tv_notice_unread).isShown());
        waitFor(() -> has(server.find("messages", "id", "1801"), "if_read", "1"));
        assertEquals(0, MessageHelper.getLeftMessageUnreadCount());

        msg.findViewById(R.id.ll_type).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_type_2).performClick();
        // The second type leaves one notice. Deleting it adds user 2001 to the notice's deletedIds
        // and keeps the record.
        waitFor(() -> rows(msg, R.id.recyclerview_notice) == 1 && "家长会通知".equals(title(msg, 0)));
        row(msg, R.id.recyclerview_notice, 0).findViewById(R.id.tv_notice_delete).performClick();
        waitFor(() -> rows(msg, R.id.recyclerview_notice) == 0);
        assertTrue(has(server.find("messages", "id", "1812"), "deletedIds", "2001"));

        msg.findViewById(R.id.iv_search).performClick();
        // The search screen is started for a result from the messages screen and searches the
        // notices in it.
        NoticeSearchActivity search = launchStartedForResult(msg);
        EditText field = search.findViewById(R.id.et_search);
        field.setText("运动会");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(search, R.id.recyclerview_notice) == 1 && "春季运动会安排".equals(title(search, 0)));
    }

    @Test
    public void otherMessagesOpenInTheirCommonDetail() throws Exception {
        MainMsgActivity msg = messages("13900000003", "11");
        assertTrue(msg.findViewById(R.id.fl_msg_content).isShown());
        // Waits until the type list shows the class-message entry and the unread badge reads 1;
        // the first type row has its own unread number.
        waitFor(() -> viewWithText(msg.findViewById(R.id.rv_msg_type), "班级消息") != null && "1".equals(text(msg, R.id.tv_msg_unread)));
        View type = row(msg, R.id.rv_msg_type, 0);
        assertTrue(type.findViewById(R.id.tv_msg_num).isShown());
        type.performClick();
        waitFor(() -> rows(msg, R.id.recyclerview_msg) == 1);
        row(msg, R.id.recyclerview_msg, 0).findViewById(R.id.ll_msg_item).performClick();
        Activity detail = awaitNext();
        assertTrue(detail instanceof MessageCommonDetailActivity);
        waitFor(() -> "各学部本周工作已汇总。".equals(text(detail, R.id.tv_content)) && "本周工作汇报".equals(text(detail, R.id.tv_title)));
        assertFalse(msg.findViewById(R.id.tv_msg_unread).isShown());
        // Opening the message marks record 1805 as read on the server.
        waitFor(() -> has(server.find("messages", "id", "1805"), "if_read", "1"));
    }

    @Test
    public void noticeDetailShowsPicturesOpensAttachmentsAndSavesThemToCloudFiles() throws Exception {
        MainMsgActivity msg = messages("13900000001", "3");
        waitFor(() -> rows(msg, R.id.recyclerview_notice) == 16);
        row(msg, R.id.recyclerview_notice, 0).findViewById(R.id.ll_item).performClick();
        NoticeDetailActivity detail = (NoticeDetailActivity) awaitNext();
        assertEquals("张董事长", text(detail, R.id.tv_name));
        assertEquals("董事长", text(detail, R.id.tv_role));
        ViewGroup pictures = detail.findViewById(R.id.ll_image_contaner);
        // The notice has two pictures. Tapping the second opens the pager at 2/2, and photos[1] is
        // the URL of the second image.
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(1).performClick();
        Activity pager = awaitNext();
        assertTrue(viewWithText(pager.getWindow().getDecorView(), "2/2") != null);
        assertEquals(server.url() + "/files/notice/1811-2.png", pager.getIntent().getStringArrayListExtra("photos").get(1));

        View attachment = row(detail, R.id.recyclerview, 0);
        // Tapping an attachment downloads and opens it. The menu's download then reports the file
        // as already downloaded, since the tap stored it.
        attachment.performClick();
        File file = new File(awaitOpened().getData().getPath());
        assertEquals("stand-in file notice/1811.pdf", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        attachment.findViewById(R.id.iv_nemu).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_download).performClick();
        assertEquals("此文件已下载", ShadowToast.getTextOfLatestToast());
        attachment.findViewById(R.id.iv_nemu).performClick();
        // Saving to cloud files asks for confirmation. The new spaces row belongs to teacher 2001
        // and shows up in a freshly built MyFileActivity.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_upload).performClick();
        confirmDialog();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("2001", str(server.find("spaces", "name", "运动会日程.pdf"), "teacherId"));
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        waitFor(() -> viewWithText(files.findViewById(R.id.recyclerview), "运动会日程.pdf") != null);
    }

    @Test
    public void aNoticePushOpensTheNoticeFromTheBackend() throws Exception {
        signIn("13900000001", "3");
        // A JPush opened-notification broadcast carrying notice id 1811 and type 0 opens
        // NoticeDetailActivity. The detail loads that notice's title, sender and two pictures from
        // the backend.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"messageId\":\"1811\",\"type\":0,\"title\":\"春季运动会安排\"}");
        app().sendBroadcast(push);
        Activity detail = awaitNext();
        assertTrue(detail instanceof NoticeDetailActivity);
        waitFor(() -> "春季运动会安排".equals(text(detail, R.id.tv_title)) && "张董事长".equals(text(detail, R.id.tv_name)));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_image_contaner)).getChildCount());
    }
}
