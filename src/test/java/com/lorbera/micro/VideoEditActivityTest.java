/*
 * Drives the lesson-section editor and the preview-video editor through their screens with
 * Robolectric against a stub server, checking both what the screens show and what the server rows
 * hold afterwards. Each test starts from freshApp and a signed-in teacher. It then reaches an
 * editor either through a lesson's section list (editSection) or by building the activity
 * directly, and feeds it device files from deviceFile as if a gallery or document picker had
 * returned them. Pickers started by the editors are answered with answer or handBack, toasts and
 * dialogs confirm refusals and saves, and server.find reads back what each submit stored.
 */
package com.lorbera.micro;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hs.jiaobei.stub.StubServer;
import com.lorbera.framework.ui.widgets.TitleBarView;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.ui.LessonAddActivity;
import com.lorbera.micro.lesson.ui.widget.TryToSeeVideo;
import com.lorbera.micro.manager.ui.CloudVideoSelectActivity;
import com.lorbera.micro.manager.ui.PointSelectActivity;
import com.lorbera.micro.manager.ui.VideoEditActivity;
import com.lorbera.micro.manager.ui.VideoEditForPerviewActivity;
import com.lorbera.micro.manager.ui.VideoPlayActivity;
import com.lorbera.user.ui.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.media.ServedMediaInfo;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.later;
import static com.hs.jiaobei.TestSupport.signIn;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.lorbera.micro.RecordSupport.dialogShows;
import static com.lorbera.micro.RecordSupport.handBack;
import static com.lorbera.micro.RecordSupport.row;
import static com.lorbera.micro.RecordSupport.shows;
import static com.lorbera.micro.RecordSupport.tap;
import static com.lorbera.micro.RecordSupport.tapInDialog;
import static com.lorbera.micro.RecordSupport.tapInPopup;
import static com.lorbera.micro.RecordSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a teacher puts into a lesson section: knowledge points, videos, attachments; the preview videos; the pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class VideoEditActivityTest {

    /**
     * Stub server returned by freshApp, kept so the tests can read the rows the editors wrote
     * after a submit.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Every test begins from freshApp, so the rows asserted below come from that call's server
        // and not from an earlier test.
        server = freshApp();
        ServedMediaInfo.register();
        signIn("13900000001", "3");
    }

    /** The sections of the lesson "几何入门" as its add button opens them; the section's editor. */
    private static Activity editSection(String section) throws Exception {
        // Lesson 1702 with structure 2 is the lesson whose sections include "1.2 直线、射线、线段" and
        // "1.1 几何图形"; tapping one of them starts VideoEditActivity.
        Intent intent = new Intent(app(), LessonAddActivity.class).putExtra("micro_id", "1702").putExtra("structure", 2);
        Activity sections = Robolectric.buildActivity(LessonAddActivity.class, intent).setup().get();
        // The section list fills after loading, so tapping before the name is shown would find
        // nothing.
        waitFor(() -> shows(sections, section));
        tap(sections, section);
        Activity editor = awaitNext();
        assertTrue(editor instanceof VideoEditActivity);
        // "本地视频" appearing is the sign the editor has drawn its content; callers touch its views
        // only after this returns.
        waitFor(() -> shows(editor, "本地视频"));
        return editor;
    }

    /** A file the device keeps, as the gallery, the camera or the document picker leaves it. */
    private static File deviceFile(String name) throws Exception {
        // The app's external files directory gives a real path, so Uri.fromFile on it is something
        // the editor can open, name and upload; the written text makes the file non-empty.
        File file = new File(app().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("content of " + name).getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Types into the knowledge-point field, then lets 600 ms pass so the search results for that
     * text can arrive before the next step reads or clicks anything.
     */
    private static void pointTyped(Activity editor, String name) {
        type(editor, R.id.etPoint, name);
        later(600);
    }

    @Test
    public void aSectionsContentIsEditedAndSaved() throws Exception {
        Activity editor = editSection("1.2 直线、射线、线段");
        assertTrue(shows(editor, "线段的长短比较") && shows(editor, "两点之间线段最短"));
        assertTrue(shows(editor, "线段的比较") && shows(editor, "视频已上传"));
        // The draft button stays hidden in the section editor, unlike the preview editor opened
        // with a saved draft in the last test.
        assertFalse(editor.findViewById(R.id.tvSubmitTemp).isShown());

        // points: found by their name, at most three
        pointTyped(editor, "角");
        // The search list only shows once results for the typed text have come back.
        waitFor(() -> editor.findViewById(R.id.lvSearchPoint).isShown());
        tap(editor.findViewById(R.id.lvSearchPoint), "角的度量");
        pointTyped(editor, "平行线");
        // The section already has two points and "角的度量" was just picked, so adding "平行线" would
        // make four; the limit of three refuses it with a toast.
        editor.findViewById(R.id.btnPointAdd).performClick();
        assertEquals("最多只能设置3个知识点", ShadowToast.getTextOfLatestToast());
        // Each point is drawn as a chip in flPoint; the chip is found by its text and its close
        // icon sits on the parent view.
        View legacy = viewWithText(editor.findViewById(R.id.flPoint), "两点之间线段最短");
        ((View) legacy.getParent()).findViewById(R.id.ivClose).performClick();
        // With one point removed the count is back to two, so the same add now succeeds and "平行线"
        // joins as the third.
        editor.findViewById(R.id.btnPointAdd).performClick();
        assertTrue(shows(editor, "平行线") && !shows(editor, "两点之间线段最短"));

        // a video from the gallery: named, uploaded with its length
        File video = deviceFile("VID_0001.mp4");
        // Duration is in milliseconds: 185000 ms is 185 s, which the row later shows as "3分钟5秒" (3
        // × 60 + 5).
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
        editor.findViewById(R.id.llSelectVideo).performClick();
        // Answers the gallery request with the file's Uri as if it had been picked; the editor
        // then offers the name dialog.
        answer(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // The old-name field shows the file name with its extension; compare the extension-less
        // name in the next test.
        assertEquals("VID_0001.mp4", text(editor, R.id.tvEditVideoOldName));
        type(editor, R.id.etEditVideoNewName, "课堂实录");
        editor.findViewById(R.id.btnEditNameOk).performClick();
        RecyclerView videos = editor.findViewById(R.id.rvVideos);
        // The new row first appears before its upload ends, so the test waits for the uploaded
        // label in that row.
        waitFor(() -> viewWithText(row(videos, "课堂实录"), "视频已上传") != null);
        assertTrue(viewWithText(row(videos, "课堂实录"), "3分钟5秒") != null);

        // rows renamed and deleted
        row(videos, "线段的比较").findViewById(R.id.ivRight).performClick();
        tapInPopup("修改名称");
        type(editor, R.id.etEditVideoNewName, "线段比较 例题");
        editor.findViewById(R.id.btnEditNameOk).performClick();
        row(videos, "课堂实录").findViewById(R.id.ivRight).performClick();
        tapInPopup("删除");
        // Gives the delete time to reach the list before the row is looked up.
        later(100);
        assertNull(row(videos, "课堂实录"));

        // a document from the device
        File plan = deviceFile("教案.pdf");
        editor.findViewById(R.id.llSelectFile).performClick();
        answer(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        // The picked document becomes the single entry of the file list.
        assertEquals(1, ((ListView) editor.findViewById(R.id.lvFiles)).getAdapter().getCount());

        editor.findViewById(R.id.tvSubmit).performClick();
        waitFor(editor::isFinishing);
        // On submit the editor finishes with RESULT_UPDATA_FILE rather than RESULT_OK.
        assertEquals(VideoEditActivity.RESULT_UPDATA_FILE, shadowOf(editor).getResultCode());
        JsonObject content = server.find("microContents", "id", "6001");
        // Points picked from the search keep server ids ("线段的长短比较" and "角的度量" give 7211,7212),
        // while the typed "平行线" is saved as text in knowledgeContent.
        assertEquals("7211,7212", StubServer.str(content, "knowledgePoints"));
        assertEquals("平行线", StubServer.str(content, "knowledgeContent"));
        JsonArray saved = content.getAsJsonArray("microlectureContentChildList");
        // Two videos before, one added and deleted, one renamed: only the renamed original
        // remains.
        assertEquals(1, saved.size());
        assertEquals("线段比较 例题", StubServer.str(saved.get(0).getAsJsonObject(), "name"));
        String uploaded = StubServer.str(content.getAsJsonArray("fileList").get(0).getAsJsonObject(), "file_path");
        // The upload stores the document under the server's document path, keeping the device file
        // name at the end.
        assertTrue(uploaded, uploaded.startsWith(server.url() + "/files/document/") && uploaded.endsWith("/教案.pdf"));

        // Reopening the section reads everything back from the server, so this checks what was
        // stored, not what the first editor still held.
        Activity again = editSection("1.2 直线、射线、线段");
        assertTrue(shows(again, "角的度量") && shows(again, "平行线") && shows(again, "线段比较 例题"));
        assertEquals("教案.pdf", ((com.lorbera.micro.manager.model.LessonContentFileModel)
                ((ListView) again.findViewById(R.id.lvFiles)).getAdapter().getItem(0)).getFile_name());
    }

    @Test
    public void pointsArePickedFromTheTree() throws Exception {
        // Opens a section and adds one typed point, so the tree below can add at most two more.
        Activity editor = editSection("1.1 几何图形");
        pointTyped(editor, "重点");
        editor.findViewById(R.id.btnPointAdd).performClick();
        // rlSelectPoint starts the tree picker for a result that handBack returns at the end.
        editor.findViewById(R.id.rlSelectPoint).performClick();
        Activity picker = awaitNext();
        assertTrue(picker instanceof PointSelectActivity);
        View tree = picker.findViewById(R.id.listView);
        waitFor(() -> shows(picker, "数与代数"));
        // The tree opens with only first-level nodes; second-level ones appear after their parent
        // is tapped.
        assertFalse(shows(picker, "有理数"));
        tap(tree, "数与代数");
        // Each tap expands or folds a node; the short wait lets the list redraw before the next
        // lookup by text.
        later(20);
        tap(tree, "有理数");
        later(20);
        ((View) viewWithText(tree, "有理数的加法").getParent()).findViewById(R.id.tvLevel3Add).performClick();
        later(20);
        tap(tree, "整式");
        later(20);
        assertTrue(shows(picker, "单项式"));
        // 1 typed point + 2 picked = 3
        ((View) viewWithText(tree, "单项式").getParent()).findViewById(R.id.tvLevel3Add).performClick();
        later(20);
        ((View) viewWithText(tree, "绝对值").getParent()).findViewById(R.id.tvLevel3Add).performClick();
        // The third picked point would make four with the typed one, so it is refused and the
        // toast counts the one typed point.
        assertEquals("最多只能设置3个知识点，您当前添加了1个自定义知识点", ShadowToast.getTextOfLatestToast());

        // folding the first level folds what was open under it
        tap(tree, "数与代数");
        later(20);
        assertFalse(shows(picker, "有理数的减法") || shows(picker, "单项式"));
        tap(tree, "数与代数");
        later(20);
        // Reopening the first level shows its second level folded, so third-level nodes under
        // "有理数" stay hidden.
        assertTrue(shows(picker, "有理数") && !shows(picker, "有理数的减法"));

        // the picked points go back to the section with the typed one
        handBack(editor, picker);
        assertTrue(shows(editor, "有理数的加法") && shows(editor, "单项式") && shows(editor, "重点"));
    }

    @Test
    public void aPreviewVideoNamedWithoutAnExtensionIsTaken() throws Exception {
        // Opens the preview editor straight from an intent carrying the chapter id 641.
        Activity preview = Robolectric.buildActivity(VideoEditForPerviewActivity.class,
                new Intent(app(), VideoEditForPerviewActivity.class).putExtra("id", "641")).setup().get();
        waitFor(() -> shows(preview, "本地视频"));
        preview.findViewById(R.id.llSelectVideo).performClick();
        // A file with no extension is still accepted as a video.
        answer(preview, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(deviceFile("VID_0002"))));
        // With no dot in the name the old-name field shows the whole name unchanged.
        assertEquals("VID_0002", text(preview, R.id.tvEditVideoOldName));
    }

    @Test
    public void previewVideosFromTheDeveloperPageWithACloudRecording() throws Exception {
        // the developer entry of the settings, shown by a long press on the title
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((TitleBarView) settings.findViewById(R.id.titleBarView)).getTxtTitle().performLongClick();
        settings.findViewById(com.hs.jiaobei.R.id.ll_dev).performClick();
        Activity dev = awaitNext();
        dev.findViewById(com.hs.jiaobei.R.id.tv_video_edit_preview).performClick();
        Activity draft = awaitNext();
        assertTrue(draft instanceof VideoEditForPerviewActivity);
        waitFor(() -> shows(draft, "本地视频"));
        draft.findViewById(R.id.tvSubmit).performClick();
        // Submitting with no video chosen is refused with a toast and the editor stays open.
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());
        // an empty draft may be kept
        draft.findViewById(R.id.tvSubmitTemp).performClick();
        waitFor(() -> dialogShows("保存草稿成功"));
        tapInDialog("确定");
        waitFor(draft::isFinishing);
        // A saved draft is stored with ifOnline 2; the submit at the end stores 1 for the same
        // chapter.
        assertEquals(2, server.find("microPreviews", "chapterId", "641").get("ifOnline").getAsInt());
        dev.findViewById(com.hs.jiaobei.R.id.tv_video_edit_preview).performClick();
        Activity preview = awaitNext();
        waitFor(() -> shows(preview, "本地视频"));
        // Opened again with a draft saved, the preview editor shows the draft button.
        assertTrue(preview.findViewById(R.id.tvSubmitTemp).isShown());

        // a classroom recording: the clipped ones, then played and chosen among the originals
        preview.findViewById(R.id.llSelectVideoForCloud).performClick();
        Activity cloud = awaitNext();
        assertTrue(cloud instanceof CloudVideoSelectActivity);
        RecyclerView list = cloud.findViewById(R.id.recyclerView);
        // The cloud list loads its rows after opening; the whole-lesson recording shows its 36:00
        // length and the other subject's recording is absent.
        waitFor(() -> row(list, "有理数的减法 整节课") != null);
        assertTrue(viewWithText(row(list, "有理数的减法 整节课"), "36:00") != null);
        assertNull(row(list, "信息技术 第3课"));
        ((TabLayout) cloud.findViewById(R.id.tablayout)).getTabAt(1).select();
        waitFor(() -> row(list, "有理数的减法 整节课") == null && row(list, "有理数加法") != null);
        ((TabLayout) cloud.findViewById(R.id.tablayout)).getTabAt(0).select();
        waitFor(() -> row(list, "线段的比较") != null);
        row(list, "线段的比较").findViewById(R.id.ivPlay).performClick();
        Activity player = awaitNext();
        assertTrue(player instanceof VideoPlayActivity);
        TryToSeeVideo video = player.findViewById(R.id.videoplayer);
        // Waits for the player state to reach 5 before closing it, so playback was started from
        // the list.
        waitFor(() -> video.state == 5);
        player.finish();
        // Choosing a row finishes the cloud picker at once; handBack then delivers its result to
        // the preview editor.
        row(list, "线段的比较").findViewById(R.id.btnSelect).performClick();
        assertTrue(cloud.isFinishing());
        handBack(preview, cloud);
        assertEquals("线段的比较", text(preview, R.id.tvEditVideoOldName));
        // Confirming the name lets the editor show the chosen recording with its length, "1分钟35秒"
        // being 95 s.
        preview.findViewById(R.id.btnEditNameOk).performClick();
        waitFor(() -> shows(preview, "1分钟35秒"));

        preview.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> dialogShows("提交成功"));
        tapInDialog("确定");
        waitFor(preview::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        JsonObject saved = server.find("microPreviews", "chapterId", "641");
        // Submitting turns the chapter's preview row from the draft's ifOnline 2 into 1.
        assertEquals(1, saved.get("ifOnline").getAsInt());
        // The chosen cloud recording is stored by its recording path rather than uploaded from the
        // device.
        assertEquals("record/5003.mp4", StubServer.str(saved.getAsJsonArray("microlectureContentPreviewChildList").get(0).getAsJsonObject(), "videoUrl"));
    }
}
