/*
 * Covers the resource library tab and the screens reached from it, driving the app under
 * Robolectric against the stub server. Tests check both what is shown and the rows the server
 * keeps. libraryTab() opens the tab and waits for its first rows, and examPaper() goes on from
 * there to one exam paper's detail. pick() taps entries of the latest popup, search() submits a
 * keyword through the keyboard action, and words() reads the hot-word adapter. Details started for
 * a result are built by hand from the recorded intent, and their result is handed back with
 * receiveResult where a test checks it.
 */
package com.lorbera.repository;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.repository.adapter.RepositoryHotSearchAdapter;
import com.lorbera.repository.ui.RepositoryDetailActivity;
import com.lorbera.repository.ui.RepositorySearchActivity;
import com.lorbera.repository.ui.RepositorySearchResultActivity;
import com.lorbera.repository.ui.RepositoryUploadActivity;
import com.lorbera.repository.ui.RepositoryUploadedListActivity;

import com.lorbera.LifeScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.settle;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The resource library: browsing the tab, searching, a resource's detail, uploading from a PC by QR code, my uploads. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest extends LifeScreens {

    @Before
    public void grant() {
        // Granted before each test, since the upload page's scan button is pressed here.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static RecyclerView library(MainActivity main) {
        // The list inside the library fragment, found through that fragment's tag.
        return list(main, "tag_fragment_repository", R.id.recyclerview);
    }

    private static MainActivity libraryTab() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        main.findViewById(R.id.rb_main_tab_repository).performClick();
        waitFor(() -> row(library(main), "一元一次方程 课件") != null);
        return main;
    }

    /** The exam paper 七年级上册 方程练习卷, opened from the library tab. */
    private static RepositoryDetailActivity examPaper() throws Exception {
        MainActivity main = libraryTab();
        // Switches the type filter to exam papers before looking for the paper.
        viewWithText(main.findViewById(R.id.radio_group), "试卷").performClick();
        waitFor(() -> row(library(main), "七年级上册 方程练习卷") != null);
        row(library(main), "七年级上册 方程练习卷").performClick();
        RepositoryDetailActivity detail = Robolectric.buildActivity(RepositoryDetailActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> "七年级上册 方程练习卷".equals(text(detail, R.id.tv_title)));
        return detail;
    }

    /** Taps the entry of the popup list shown last that reads this text. */
    private static void pick(String text) throws Exception {
        // A single-element array, so the polled lambda can keep the entry it found. The popup
        // window is fetched again on each poll, and the wait ends once the latest one holds the
        // text.
        View[] entry = new View[1];
        waitFor(() -> (entry[0] = viewWithText(shadowOf(app()).getLatestPopupWindow().getContentView(), text)) != null);
        click(entry[0]);
    }

    /**
     * Reads every word through the adapter by index, not by visible rows, so words that are off
     * screen are included too.
     */
    private static List<String> words(RecyclerView hot) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < hot.getAdapter().getItemCount(); i++) {
            words.add(((RepositoryHotSearchAdapter) hot.getAdapter()).getItemData(i));
        }
        return words;
    }

    private static void search(Activity screen, String keyword) {
        EditText box = screen.findViewById(R.id.et_search);
        box.setText(keyword);
        // Fires the search keyboard action directly, as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * The stage popup narrows the list in three steps, and the header then names all three
     * choices. Collecting in the detail raises its count from 1 to 2, and the library row shows 2
     * once the result is delivered. The exam-paper filter shows papers and leaves out one seeded
     * paper.
     */
    @Test
    public void theLibraryFiltersByStageAndTypeAndADetailsCollectionCountComesBack() throws Exception {
        MainActivity main = libraryTab();
        assertNotNull(row(library(main), "春晓 古诗课件"));
        main.findViewById(R.id.ll_category_stage).performClick();
        pick("初中");
        pick("七年级");
        pick("上册");
        // A row from another stage drops out while the matching one stays.
        waitFor(() -> row(library(main), "春晓 古诗课件") == null && row(library(main), "一元一次方程 课件") != null);
        assertEquals("初中 七年级 上册", text(main, R.id.tv_category_stage));

        row(library(main), "一元一次方程 课件").performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        RepositoryDetailActivity detail = Robolectric.buildActivity(RepositoryDetailActivity.class, started.intent).setup().get();
        waitFor(() -> "收藏 1".equals(text(detail, R.id.tv_collection_num)));
        detail.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> "收藏 2".equals(text(detail, R.id.tv_collection_num)));
        detail.finish();
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The row is read straight after receiveResult, so the count must update from the
        // delivered result without a reload.
        assertEquals("2", ((TextView) row(library(main), "一元一次方程 课件").findViewById(R.id.tv_collection_num)).getText().toString());

        viewWithText(main.findViewById(R.id.radio_group), "试卷").performClick();
        waitFor(() -> row(library(main), "一元一次方程 课件") == null && row(library(main), "七年级上册 方程练习卷") != null);
        assertNull(row(library(main), "方程单元测试卷（未通过）"));
    }

    @Test
    public void searchOffersHotWordsAndHistoryAndFindsByTypeAndKeyword() throws Exception {
        MainActivity main = libraryTab();
        main.findViewById(R.id.iv_search).performClick();
        RepositorySearchActivity search = (RepositorySearchActivity) awaitNext();
        RecyclerView hot = search.findViewById(R.id.recyclerview_hot);
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getItemCount() > 0);
        List<String> first = words(hot);
        search.findViewById(R.id.tv_hot_switch).performClick();
        // The switch must bring a page with no word in common with the first, so the two pages can
        // be joined without duplicates.
        waitFor(() -> !words(hot).isEmpty() && Collections.disjoint(first, words(hot)));
        first.addAll(words(hot));
        assertEquals(9, first.size()); // every word searched, most searched first
        assertTrue(first.indexOf("方程") < first.indexOf("古诗") && first.indexOf("古诗") < first.indexOf("作文"));

        RecyclerView history = search.findViewById(R.id.recyclerview_history);
        waitFor(() -> row(history, "古诗") != null);
        row(history, "古诗").findViewById(R.id.iv_clear).performClick();
        waitFor(() -> row(history, "古诗") == null);
        // Deleting one history entry also removes that user's row for the word on the server.
        assertTrue(server.where("resourceSearches", "userId", "2001", "name", "古诗").isEmpty());

        search(search, "方程");
        RepositorySearchResultActivity results = (RepositorySearchResultActivity) awaitNext();
        RecyclerView found = results.findViewById(R.id.recyclerview);
        waitFor(() -> row(found, "一元一次方程 课件") != null);
        // The result screen's own type filter narrows the results for the same keyword.
        viewWithText(results.findViewById(R.id.radio_group), "试卷").performClick();
        waitFor(() -> row(found, "一元一次方程 课件") == null && row(found, "七年级上册 方程练习卷") != null);
        // A new keyword typed on the result screen replaces its results in place, and the type is
        // then switched to courseware.
        search(results, "古诗");
        viewWithText(results.findViewById(R.id.radio_group), "课件").performClick();
        waitFor(() -> row(found, "春晓 古诗课件") != null);

        row(found, "春晓 古诗课件").performClick();
        Intent detail = shadowOf(results).getNextStartedActivity();
        // The detail is started with the resource id as a string and the type as an int, and the
        // courseware row passes 1.
        assertEquals("1603", detail.getStringExtra("resourceId"));
        assertEquals(1, detail.getIntExtra("resourceType", 0));

        main.findViewById(R.id.iv_search).performClick();
        RepositorySearchActivity again = (RepositorySearchActivity) awaitNext();
        waitFor(() -> row(again.findViewById(R.id.recyclerview_history), "古诗") != null);
        // Clearing all history deletes every search row of this user on the server.
        again.findViewById(R.id.tv_history_clear).performClick();
        waitFor(() -> row(again.findViewById(R.id.recyclerview_history), "方程") == null);
        assertTrue(server.where("resourceSearches", "userId", "2001").isEmpty());
    }

    /**
     * While the tab loads, the base address points at a local port nothing serves, so the tab's
     * filter conditions never arrive. After the address is restored, a search still returns both
     * courseware and papers for the keyword.
     */
    @Test
    public void searchingBeforeTheConditionsArriveSearchesEveryType() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        BaseRequestConst.setBaseServerAddress("http://127.0.0.1:9", "http://127.0.0.1:9");
        main.findViewById(R.id.rb_main_tab_repository).performClick();
        settle(1000);
        // Restored before searching, so only the condition load is affected.
        BaseRequestConst.setBaseServerAddress(server.url(), server.url());

        main.findViewById(R.id.iv_search).performClick();
        RepositorySearchActivity search = (RepositorySearchActivity) awaitNext();
        search(search, "方程");
        RepositorySearchResultActivity results = (RepositorySearchResultActivity) awaitNext();
        RecyclerView found = results.findViewById(R.id.recyclerview);
        waitFor(() -> row(found, "一元一次方程 课件") != null && row(found, "七年级上册 方程练习卷") != null);
    }

    @Test
    public void aResourceIsCollectedUncollectedAndDownloadedThenOpened() throws Exception {
        RepositoryDetailActivity detail = examPaper();
        detail.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> "已收藏".equals(text(detail, R.id.tv_collect)));
        detail.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> "收藏".equals(text(detail, R.id.tv_collect)));
        // Collecting and then uncollecting leaves the stored collectUserIds empty.
        assertEquals(0, server.find("resources", "id", "1611").getAsJsonArray("collectUserIds").size());

        detail.findViewById(R.id.tv_download).performClick();
        waitFor(() -> "打开".equals(text(detail, R.id.tv_download)));
        // Once downloaded, the file is opened with a VIEW intent on a .pdf path, and the download
        // is recorded for the user.
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith(".pdf"));
        waitFor(() -> !server.where("resourceDownloads", "userId", "2001", "resourceId", "1611").isEmpty());
    }

    @Test
    public void aResourceWhoseFileIsGoneIsNeitherSavedNorOpened() throws Exception {
        // Points the paper's file address at a path the stub server has no file for.
        server.find("resources", "id", "1611").addProperty("fileUrl", server.url() + "/files/media/gone.pdf");
        RepositoryDetailActivity detail = examPaper();
        // Clears earlier starts so the null check below sees only what the download does.
        shadowOf(app()).clearNextStartedActivities();
        detail.findViewById(R.id.tv_download).performClick();
        settle(1000);
        // The button keeps its download label, and nothing is started.
        assertEquals("下载", text(detail, R.id.tv_download));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void theHomeScanIconBindsAnUploadPagesCode() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        main.findViewById(R.id.iv_home_scan).performClick();
        RepositoryUploadActivity upload = (RepositoryUploadActivity) awaitNext();
        upload.findViewById(R.id.btn_to_scan).performClick();
        // A scanned code that is not an upload code shows a dialog instead of binding.
        answer(upload, Activity.RESULT_OK, new Intent().putExtra("rawResultText", "https://example.org/other"));
        assertTrue(viewWithText(dialog().getWindow().getDecorView(), "相关网页的二维码") != null);

        upload.findViewById(R.id.btn_to_scan).performClick();
        answer(upload, Activity.RESULT_OK, new Intent().putExtra("rawResultText", "lorbera-upload-7f3a"));
        // An upload code is bound on the server, and the page swaps its first container for the
        // second.
        waitFor(() -> upload.findViewById(R.id.ll_container_2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, upload.findViewById(R.id.ll_container_1).getVisibility());
        assertEquals("1001", StubServer.str(server.find("qrBindings", "QRCode", "lorbera-upload-7f3a"), "userId"));
        upload.findViewById(R.id.btn_complete).performClick();
        assertTrue(upload.isFinishing());
    }

    @Test
    public void myUploadsShowTheirStateAndABatchDeleteLeavesEditMode() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        main.findViewById(R.id.rb_main_tab_me).performClick();
        waitFor(() -> shown(main, "我的上传") != null);
        click(shown(main, "我的上传"));
        RepositoryUploadedListActivity mine = (RepositoryUploadedListActivity) awaitNext();
        RecyclerView uploads = mine.findViewById(R.id.recyclerview);
        waitFor(() -> row(uploads, "方程单元测试卷（未通过）") != null);
        TextView state = row(uploads, "方程的解法（待审核）").findViewById(R.id.tv_status);
        assertEquals("审核中", state.getText().toString());
        // A row awaiting review is shown in global_color.
        assertEquals(mine.getResources().getColor(R.color.global_color), state.getCurrentTextColor());
        assertNull(row(uploads, "春晓 古诗课件"));

        // The title bar's right text toggles edit mode. In that mode a row tap selects the row
        // instead of opening it, and the bottom button counts the selection.
        TextView edit = rightText(mine);
        edit.performClick();
        row(uploads, "方程单元测试卷（未通过）").performClick();
        assertEquals("删除(1)", text(mine, R.id.btn_bottom));
        mine.findViewById(R.id.btn_bottom).performClick();
        // the deleted row is looked for first: the list empties before it reloads, and may do so while a row is looked for
        waitFor(() -> row(uploads, "方程单元测试卷（未通过）") == null && row(uploads, "一元一次方程 课件") != null);
        // The deleted resource's row is gone from the server.
        assertNull(server.find("resources", "id", "1610"));
        // After the batch delete the right button shows its normal label again, so edit mode has
        // ended.
        assertEquals("编辑", edit.getText().toString());

        // out of edit mode a row opens its detail and the button uploads
        row(uploads, "一元一次方程 课件").performClick();
        assertEquals(RepositoryDetailActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertEquals("上传资料", text(mine, R.id.btn_bottom));
        mine.findViewById(R.id.btn_bottom).performClick();
        assertEquals(RepositoryUploadActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }
}
