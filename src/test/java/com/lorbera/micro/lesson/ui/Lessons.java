package com.lorbera.micro.lesson.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.TestSupport;
import com.hs.jiaobei.ui.activity.HomeWorkAudioRecordActivity;
import com.hs.jiaobei.ui.activity.MainActivity;

import org.json.JSONObject;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import me.iwf.photopicker.PhotoPickerActivity;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.later;
import static com.hs.jiaobei.TestSupport.server;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the micro-lesson tests share: opening the lessons, tapping through lists, dialogs and popups, a device's part. */
final class Lessons {

    private static final String[] TABLES = {"microTerms", "microLessons", "microUnits", "microChapters", "microNotes", "microDynamics",
            "microCommentsFirst", "microCommentsSecond", "microRemarks", "microInvites", "previewTasks"};
    private static final Map<String, JsonArray> kept = new HashMap<>();

    /** The main screen of the last {@link #home()}. */
    static MainActivity main;

    /** Each test's changes to the backend's micro-lesson rows end with the test: the rows are kept before it and put back after it. */
    static TestRule keptRows() {
        return (test, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                keep();
                try {
                    test.evaluate();
                } finally {
                    restore();
                }
            }
        };
    }

    private static void keep() throws Exception {
        synchronized (server()) {
            keepRows();
        }
    }

    private static void keepRows() throws Exception {
        for (String table : TABLES) {
            kept.put(table, server().table(table).deepCopy());
        }
    }

    private static void restore() throws Exception {
        synchronized (server()) {
            restoreRows();
        }
    }

    private static void restoreRows() throws Exception {
        for (String table : TABLES) {
            JsonArray rows = server().table(table);
            while (rows.size() > 0) {
                rows.remove(0);
            }
            rows.addAll(kept.get(table));
        }
    }

    /** 王老师 logs in: his home screen. */
    static MainActivity home() throws Exception {
        TestSupport.freshApp();
        AppPreferences.setGuideFirst(false);
        return main = TestSupport.openMain("13900000001", "3");
    }

    /** 王老师 logs in and taps "微课" on the home menu. */
    static MainMicroLessonActivity open() throws Exception {
        home();
        waitFor(() -> exactly(main.getWindow().getDecorView(), "微课") != null);
        tap(exactly(main.getWindow().getDecorView(), "微课"));
        return (MainMicroLessonActivity) drawn();
    }

    /**
     * Launches the screen the app started and draws its first frame before the backend answers, as on a
     * device, where a frame takes less time than a request (here the looper's clock only moves when told).
     */
    static Activity drawn() throws Exception {
        synchronized (server()) {
            Activity activity = awaitNext();
            later(100);
            return activity;
        }
    }

    /** Waits for the condition while the screens draw their frames (the looper's clock moves a frame at a time). */
    static void until(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            later(16);
            return condition.call();
        });
    }

    /** Scrolls the list row by row until a row shows the text; that view, or null. */
    static View scrollTo(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount() && viewWithText(list, text) == null; i++) {
            list.scrollToPosition(i);
            later(16);
        }
        return viewWithText(list, text);
    }

    /** Taps the view, or the nearest parent that takes taps. */
    static void tap(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static void tap(Activity screen, String text) {
        tap(viewWithText(screen.getWindow().getDecorView(), text));
    }

    static boolean shows(Activity screen, String text) {
        return viewWithText(screen.getWindow().getDecorView(), text) != null;
    }

    /** The view with this id in the row (or card) that shows the text. */
    static View in(Activity screen, String text, int id) {
        View view = viewWithText(screen.getWindow().getDecorView(), text);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    static String textIn(Activity screen, String text, int id) {
        return ((TextView) in(screen, text, id)).getText().toString();
    }

    /** Taps the text (a button or a row) on the dialog shown last. */
    static void inDialog(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && exactly(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        tap(exactly(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** The shown TextView under root whose whole text is this. */
    private static View exactly(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = exactly(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view with this id on the popup shown last. */
    static void inPopup(int id) {
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Answers the photo picker the screen started with real photos, as the picker returns them. */
    static void pickPhotos(Activity screen, String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add(TestSupport.photo(name).getAbsolutePath());
        }
        Intent picker = TestSupport.answer(screen, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
    }

    /**
     * The recording screen the app started: records for the seconds given (Robolectric's recorder stands for the
     * microphone; the test writes what the microphone would have into the recorder's output file), uploads the
     * recording and hands its result back to the screen that asked for it.
     */
    static void recordVoice(Activity screen, int seconds) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HomeWorkAudioRecordActivity recorder = (HomeWorkAudioRecordActivity) awaitNext();
        recorder.findViewById(com.hs.jiaobei.R.id.tv_record).performClick();
        Field field = HomeWorkAudioRecordActivity.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder microphone = shadowOf((MediaRecorder) field.get(recorder));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, microphone.getState());
        File file = new File(microphone.getOutputPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[4000 * seconds]);
        later(seconds * 1000L);
        recorder.findViewById(com.hs.jiaobei.R.id.tv_record).performClick();
        recorder.findViewById(com.hs.jiaobei.R.id.tv_upload).performClick();
        waitFor(recorder::isFinishing);
        TestSupport.answer(screen, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
    }

    /** Answers the screen the activity started for a result with the result another screen of the app finished with. */
    static void back(Activity screen, Activity finished) {
        TestSupport.answer(screen, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Whether the backend serves the file at this address (an upload that arrived). */
    static boolean served(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
        connection.setRequestMethod("HEAD");
        return connection.getResponseCode() == 200;
    }

    /** The push service's broadcast when the teacher taps a notification of this kind. */
    static void tapPush(String typeKey, String params) throws Exception {
        JSONObject extra = new JSONObject().put("messageId", "m-" + typeKey).put("type", 7)
                .put("title", typeKey).put("type_key", typeKey).put("params", params);
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app().getPackageName())
                .setPackage(app().getPackageName()).putExtra("cn.jpush.android.EXTRA", extra.toString()));
    }

    /** The next screen the app started, launched or not. */
    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
