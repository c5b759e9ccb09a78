/*
 * Checks the downloads screen end to end against the stub server. Five files are fetched through
 * DownloadHelper under two user ids, one of them with showInMyDownload false, and one saved file
 * is then deleted from disk before the screen is opened from the me tab as user 1001. Only that
 * user's listed entries must show, newest first. Tapping the entry whose file is gone drops it
 * from the list. Select-all in edit mode then deletes the remaining files and their entries, while
 * the unlisted download stays stored in DownloadPreferences.
 */
package com.lorbera.user.ui.activity;

import android.content.Intent;

import com.hs.jiaobei.stub.StubServer;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.user.DownloadPreferences;
import com.lorbera.user.R;
import com.lorbera.user.model.DownloadModel;
import com.lorbera.user.utils.DownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.tap;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.lorbera.user.ui.activity.file.MyFileActivityTest.awaitOpened;
import static com.lorbera.user.ui.activity.file.MyFileActivityTest.fromMeTab;
import static com.lorbera.user.ui.activity.file.MyFileActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** "My downloads": what DownloadHelper fetched for this teacher, newest first, opened, and deleted in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /** Downloads the file as the app's screens do, and waits until it is saved. */
    private static File download(String userId, boolean showInMyDownload, String name, String url) throws Exception {
        // A one-element array lets the anonymous callback hand the saved file back to this method,
        // since a plain local could not be assigned from inside it.
        File[] saved = new File[1];
        DownloadHelper.startDownload(app(), showInMyDownload, userId, name, url, new HttpComponent.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                saved[0] = file;
            }

            @Override
            public void onFail(String msg) {
                // A failed download is turned into an AssertionError raised inside the callback.
                throw new AssertionError(msg);
            }

            @Override
            public void onProgress(int progress, long downloaded, long total) {
            }
        });
        // The file arrives through the callback, so the slot is read only after onSuccess has
        // filled it.
        waitFor(() -> saved[0] != null);
        return saved[0];
    }

    @Test
    public void teacherOpensHisDownloadsNewestFirstAndDeletesThemInEditMode() throws Exception {
        StubServer server = freshApp();
        // The files are fetched in the order outline, photo, schedule. The expected list below is
        // the reverse of that order, which is newest first.
        File plan = download("1001", true, "期中复习提纲.docx", server.url() + "/files/space/5001.docx");
        download("1001", true, "班级合影.png", server.url() + "/files/space/5003.png");
        File gone = download("1001", true, "运动会日程.pdf", server.url() + "/files/notice/1811.pdf");
        // This one is kept with showInMyDownload false, and the next one under user 1002, so
        // neither may appear in 1001's list.
        download("1001", false, "课件.pptx", server.url() + "/files/space/5002.pptx");
        download("1002", true, "园务计划.docx", server.url() + "/files/space/5009.docx");
        // The recorded entry stays while the file itself is removed, which gives the screen a
        // listed download with nothing on disk.
        assertTrue(gone.delete());

        // Phone 13900000001 with role 3 is user 1001, the owner of the downloads above.
        DownloadActivity downloads = (DownloadActivity) fromMeTab("13900000001", "3", "我的下载");
        waitFor(() -> names(downloads.adapter.getList()).equals(Arrays.asList("运动会日程.pdf", "班级合影.png", "期中复习提纲.docx")));
        // Row 0 is the newest entry, the schedule whose file was deleted. Tapping it shows the
        // file-missing toast and drops the entry.
        row(downloads, R.id.recyclerview, 0).performClick();
        assertEquals("文件不存在，请重新下载", ShadowToast.getTextOfLatestToast());
        waitFor(() -> names(downloads.adapter.getList()).equals(Arrays.asList("班级合影.png", "期中复习提纲.docx")));
        // Once the entry is dropped, row 1 is the outline, whose file still exists, so tapping it
        // opens the file with an ACTION_VIEW intent.
        row(downloads, R.id.recyclerview, 1).performClick();
        assertEquals(Intent.ACTION_VIEW, awaitOpened().getAction());

        tap(downloads.getWindow().getDecorView(), "编辑");
        // Edit mode shows each row's check mark, and the delete button stays disabled until
        // something is selected.
        assertTrue(row(downloads, R.id.recyclerview, 0).findViewById(R.id.checkImg).isShown());
        assertFalse(downloads.findViewById(R.id.delete).isEnabled());
        downloads.findViewById(R.id.ll_select_all).performClick();
        // Select-all marks both remaining rows, so the button label carries the count 2.
        assertEquals("删除(2)", text(downloads, R.id.delete));
        downloads.findViewById(R.id.delete).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> names(downloads.adapter.getList()).isEmpty());
        // Deleting an entry removes its saved file as well.
        assertFalse(plan.exists());
        // Only the two shown entries were deleted. The download kept with showInMyDownload false
        // is still stored for 1001.
        assertEquals(Arrays.asList("课件.pptx"), names(DownloadPreferences.getList("1001")));
        // With the list empty, the delete bar is hidden again.
        assertFalse(downloads.findViewById(R.id.ll_delete).isShown());
    }

    /**
     * Reduces the models to their names, so list contents and order can be compared with plain
     * string lists.
     */
    private static List<String> names(List<DownloadModel> models) {
        List<String> names = new ArrayList<>();
        for (DownloadModel model : models) {
            names.add(model.getName());
        }
        return names;
    }
}
