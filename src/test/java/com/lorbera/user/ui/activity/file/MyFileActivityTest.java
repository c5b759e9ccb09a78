/*
 * Tests the teacher's cloud file screens against the stub server. They cover listing, filtering
 * and sorting, opening a downloaded file, search, multi-select actions, the recycle bin, and
 * ChooseFileActivity used as a picker that returns a result. The public static helpers are also
 * imported by MessagesTest. Most tests first wait until the adapter's names equal ALL, which fixes
 * the row positions they tap later. Rename, recycle and delete are checked in the spaces table,
 * and the Runnable that keepTables returns for that table runs after each test.
 */
package com.lorbera.user.ui.activity.file;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.framework.model.FileModel;
import com.lorbera.user.DownloadPreferences;
import com.lorbera.user.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.keepTables;
import static com.hs.jiaobei.TestSupport.launchStartedForResult;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.returnResult;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.tap;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's cloud files: browsing, opening and managing them, the recycle bin, and picking them for another screen. */
@RunWith(RobolectricTestRunner.class)
public class MyFileActivityTest {

    /**
     * The six files in the order the list first shows them: row 0 is the docx, row 1 the png, row
     * 5 the rar (space 5006).
     */
    private static final List<String> ALL = Arrays.asList("期中复习提纲.docx", "班级合影.png", "一元一次方程.pptx", "课堂实录.mp4", "英语听力.mp3", "资料包.rar");
    private StubServer server;
    /**
     * Returned by keepTables("spaces") in setUp and run in tearDown, because these tests rename,
     * recycle, delete and add rows of that table.
     */
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        restore = keepTables("spaces");
    }

    @After
    public void tearDown() {
        restore.run();
    }

    /** Opens the main screen, its "me" tab, and the screen of the menu with this name. */
    public static Activity fromMeTab(String phone, String roleId, String menu) throws Exception {
        AppPreferences.setGuideFirst(false);
        MainActivity main = openMain(phone, roleId);
        main.findViewById(R.id.rb_main_tab_me).performClick();
        waitFor(() -> viewWithText(main.getWindow().getDecorView(), menu) != null);
        shadowOf(app()).clearNextStartedActivities();
        tap(main.getWindow().getDecorView(), menu);
        return awaitNext();
    }

    /** The row at the position of the screen's list, laid out. */
    public static View row(Activity activity, int id, int position) throws Exception {
        RecyclerView list = activity.findViewById(id);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        list.scrollToPosition(position);
        waitFor(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    /** The Intent of the screen that opens a file (the system's viewer), once the file is downloaded. */
    public static Intent awaitOpened() throws Exception {
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(app()).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(opened[0].getAction()));
        return opened[0];
    }

    /** Taps the confirm button of the dialog shown last. */
    public static void confirmDialog() {
        // Searches the latest dialog's views for a Button whose text is exactly the confirm label,
        // and clicks it.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }

    /**
     * Depth-first search in child order that returns the first matching Button, or null. For a
     * view that is not a ViewGroup the loop condition fails at once.
     */
    private static View button(View root, String text) {
        if (root instanceof android.widget.Button && text.equals(((android.widget.Button) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = button(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the adapter's list, so it includes rows that are not laid out on screen.
     */
    private static List<String> names(BaseFileActivity files) {
        List<String> names = new ArrayList<>();
        for (FileModel file : files.mMyFileAdapter.getList()) {
            names.add(file.getName());
        }
        return names;
    }

    private static View popup(int id) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /**
     * onEditorAction with IME_ACTION_SEARCH calls the field's editor action listener the way the
     * keyboard's search key would.
     */
    private static void search(Activity screen, String name) {
        EditText field = screen.findViewById(R.id.et_search);
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void teacherFiltersSortsSearchesAndOpensCloudFiles() throws Exception {
        MyFileActivity files = (MyFileActivity) fromMeTab("13900000001", "3", "我的文件");
        waitFor(() -> names(files).equals(ALL));

        files.findViewById(R.id.ll_class).performClick();
        // The document filter keeps only the docx and pptx, and sorting by size then puts the pptx
        // first.
        popup(R.id.ll_wendang).performClick();
        waitFor(() -> names(files).equals(Arrays.asList("期中复习提纲.docx", "一元一次方程.pptx")));
        assertEquals("文档", text(files, R.id.tv_class));
        files.findViewById(R.id.iv_paixu).performClick();
        popup(R.id.tv_daxiao).performClick();
        waitFor(() -> names(files).equals(Arrays.asList("一元一次方程.pptx", "期中复习提纲.docx")));

        // After the sort, row 1 is the docx, so this tap downloads and opens that file.
        row(files, R.id.recyclerview, 1).performClick();
        Intent opened = awaitOpened();
        File file = new File(opened.getData().getPath());
        assertTrue(file.getName().endsWith("期中复习提纲.docx"));
        // The downloaded file's bytes must equal the text the test expects for space 5001.
        assertEquals("stand-in file space/5001.docx", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        files.findViewById(R.id.iv_search).performClick();
        SearchFileActivity search = (SearchFileActivity) awaitNext();
        // Only the mp3's name contains the search text, and the header shows a result count of
        // one.
        search(search, "听力");
        waitFor(() -> names(search).equals(Arrays.asList("英语听力.mp3")));
        assertEquals("搜索结果（1）", text(search, R.id.tv_result));
    }

    @Test
    public void renameAfterTogglingAnotherFileRenamesTheCheckedRow() throws Exception {
        MyFileActivity files = (MyFileActivity) fromMeTab("13900000001", "3", "我的文件");
        waitFor(() -> names(files).equals(ALL));
        // Row 0 is checked with its check image, and tapping row 1 twice toggles it on and off
        // again. Only row 0 stays selected, so rename must apply to row 0, not to the row toggled
        // last.
        row(files, R.id.recyclerview, 0).findViewById(R.id.iv_checkImg).performClick();
        row(files, R.id.recyclerview, 1).performClick();
        row(files, R.id.recyclerview, 1).performClick();
        files.findViewById(R.id.ll_mingming).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_content)).setText("复习提纲终稿.docx");
        rename.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> "命名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("复习提纲终稿.docx", "班级合影.png"), names(files).subList(0, 2));
        // A successful rename clears row 0's selection.
        assertFalse(files.mMyFileAdapter.getList().get(0).isSelected());
    }

    @Test
    public void teacherDownloadsSeveralRenamesKeepingTheExtensionAndDeletesToTheBin() throws Exception {
        MyFileActivity files = (MyFileActivity) fromMeTab("13900000001", "3", "我的文件");
        waitFor(() -> names(files).equals(ALL));
        row(files, R.id.recyclerview, 0).findViewById(R.id.iv_checkImg).performClick();
        row(files, R.id.recyclerview, 1).performClick();
        // With two files selected the bottom bar is shown and rename is disabled.
        assertTrue(files.findViewById(R.id.ll_bottom).isShown());
        assertFalse(files.findViewById(R.id.ll_mingming).isEnabled());
        files.findViewById(R.id.ll_xiazai).performClick();
        // The toast reports two download tasks, two successes and no failures. Afterwards two
        // records exist under 1001 and the bottom bar is hidden again.
        waitFor(() -> "下载完成:共有2个下载任务,成功2个,失败0个".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, DownloadPreferences.getList("1001").size());
        assertFalse(files.findViewById(R.id.ll_bottom).isShown());

        row(files, R.id.recyclerview, 0).findViewById(R.id.iv_checkImg).performClick();
        files.findViewById(R.id.ll_mingming).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_content)).setText("复习提纲.txt");
        rename.findViewById(R.id.confirm_button).performClick();
        // Changing the extension from docx to txt is refused in a dialog, and the name is not
        // sent. Row 0 is then checked again for the valid rename.
        assertTrue(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "文件后缀名不可修改") != null);
        confirmDialog();
        row(files, R.id.recyclerview, 0).findViewById(R.id.iv_checkImg).performClick();
        files.findViewById(R.id.ll_mingming).performClick();
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_content)).setText("复习提纲终稿.docx");
        rename.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> "命名成功".equals(ShadowToast.getTextOfLatestToast()));
        // The rename reaches the server record of space 5001.
        assertEquals("复习提纲终稿.docx", str(server.find("spaces", "spaceId", "5001"), "name"));

        // Row 5 is the rar (space 5006). Deleting it sets ifRecycle to 1 and keeps the record,
        // which moves the file to the bin.
        row(files, R.id.recyclerview, 5).findViewById(R.id.iv_checkImg).performClick();
        files.findViewById(R.id.ll_delete).performClick();
        confirmDialog();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", str(server.find("spaces", "spaceId", "5006"), "ifRecycle"));
        assertFalse(names(files).contains("资料包.rar"));
    }

    @Test
    public void recycleBinPutsFilesBackAndDeletesThemForEver() throws Exception {
        MyFileActivity files = (MyFileActivity) fromMeTab("13900000001", "3", "我的文件");
        waitFor(() -> names(files).equals(ALL));
        files.findViewById(R.id.iv_huishouzhan).performClick();
        RecycleFileActivity bin = (RecycleFileActivity) awaitNext();
        waitFor(() -> names(bin).equals(Arrays.asList("旧教案.doc", "废弃照片.png")));
        // The first bin entry shows its remaining time as 28 days.
        assertEquals("28天", bin.mMyFileAdapter.getList().get(0).getActiveTime());

        // In the bin a tap selects the row instead of opening it, which shows the bin's bottom
        // bar.
        row(bin, R.id.recyclerview, 0).performClick();
        assertTrue(bin.findViewById(R.id.ll_recycle_bottom).isShown());
        bin.findViewById(R.id.ll_recycle).performClick();
        confirmDialog();
        waitFor(() -> "撤回成功".equals(ShadowToast.getTextOfLatestToast()));
        // Restoring sets space 5007's ifRecycle back to 0 and removes it from the bin, so row 0 is
        // now space 5008.
        assertEquals("0", str(server.find("spaces", "spaceId", "5007"), "ifRecycle"));

        row(bin, R.id.recyclerview, 0).performClick();
        bin.findViewById(R.id.ll_recycle_delete).performClick();
        confirmDialog();
        // Permanent deletion removes the 5008 record entirely, which empties the list and hides
        // the bottom bar.
        waitFor(() -> names(bin).isEmpty());
        assertNull(server.find("spaces", "spaceId", "5008"));
        assertFalse(bin.findViewById(R.id.ll_recycle_bottom).isShown());
    }

    @Test
    public void anotherScreenPicksSeveralFilesUpToItsLimitOrOneFile() throws Exception {
        // Signs in without opening the main screen; the picker is built straight from an intent
        // carrying type and limit extras.
        signIn("13900000001", "3");
        // as the JS getCloudFile opens it: any type, at most two
        Intent js = new Intent(app(), ChooseFileActivity.class).putExtra("type", "").putExtra("maxNum", 2);
        ChooseFileActivity choose = Robolectric.buildActivity(ChooseFileActivity.class, js).setup().get();
        waitFor(() -> names(choose).equals(ALL));
        choose.findViewById(R.id.iv_search1).performClick();
        SearchFileActivity search = launchStartedForResult(choose);
        // Every file name contains a dot before its extension, so this search matches all six.
        search(search, ".");
        waitFor(() -> names(search).equals(ALL));
        row(search, R.id.recyclerview, 0).performClick();
        row(search, R.id.recyclerview, 1).performClick();
        // Rows 0 and 1 are accepted, and the third pick is refused with a toast about the two-file
        // limit. Tapping row 0 then deselects it and row 2 is added, so rows 1 and 2 are picked.
        row(search, R.id.recyclerview, 2).performClick();
        assertEquals("您最多可以选择2个文件", ShadowToast.getTextOfLatestToast());
        row(search, R.id.recyclerview, 0).performClick();
        row(search, R.id.recyclerview, 2).performClick();
        assertEquals("确定（2）", text(search, R.id.bt_confirm));
        search.findViewById(R.id.bt_confirm).performClick();
        // Hands the search screen's result back to the picker, which then finishes with the picked
        // files in list order.
        returnResult(choose, search);
        assertTrue(choose.isFinishing());
        List<FileModel> picked = shadowOf(choose).getResultIntent().getParcelableArrayListExtra("fileList");
        assertEquals("班级合影.png", picked.get(0).getName());
        assertEquals("一元一次方程.pptx", picked.get(1).getName());
        assertEquals(2, picked.size());

        // as the lesson editors open it: one document
        Intent lesson = new Intent(app(), ChooseFileActivity.class).putExtra("type", "2").putExtra("singleChoose", true);
        // With type 2 only the docx and pptx are listed. singleChoose makes a single tap finish
        // the picker with a fileModel extra and no confirm step.
        ChooseFileActivity single = Robolectric.buildActivity(ChooseFileActivity.class, lesson).setup().get();
        waitFor(() -> names(single).equals(Arrays.asList("期中复习提纲.docx", "一元一次方程.pptx")));
        row(single, R.id.recyclerview, 1).performClick();
        assertTrue(single.isFinishing());
        FileModel one = shadowOf(single).getResultIntent().getParcelableExtra("fileModel");
        // Row 1 is the pptx, whose path is the stub server's URL for space 5002.
        assertEquals(server.url() + "/files/space/5002.pptx", one.getFilePath());
    }
}
