package com.lorbera.micro.lesson.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.ui.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.later;
import static com.hs.jiaobei.TestSupport.server;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** What the micro-lesson tests share: opening the lessons from the home menu and tapping through dialogs and popups. */
final class Lessons {

    /** The main screen of the last {@link #home()}. */
    static MainActivity main;

    /** 王老师 logs in: his home screen. */
    static MainActivity home() throws Exception {
        freshApp();
        AppPreferences.setGuideFirst(false);
        main = openMain("13900000001", "3");
        return main;
    }

    /** 王老师 logs in and taps "微课" on the home menu. */
    static MainMicroLessonActivity open() throws Exception {
        home();
        waitFor(() -> viewWithText(main.getWindow().getDecorView(), "微课") != null);
        tap(viewWithText(main.getWindow().getDecorView(), "微课"));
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

    /** Scrolls the list row by row until a row shows the text; that view, or null. */
    static View scrollTo(android.support.v7.widget.RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View found = viewWithText(list, text);
            if (found != null) {
                return found;
            }
            list.scrollToPosition(i);
            later(16);
        }
        return viewWithText(list, text);
    }

    /** Waits for the condition while the screens draw their frames (the looper's clock moves a frame at a time). */
    static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            later(16);
            return condition.call();
        });
    }

    /** Taps the view, or the nearest parent that takes taps. */
    static void tap(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static boolean shows(Activity activity, String text) {
        return viewWithText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps the text (a button or a row) on the dialog shown last. */
    static void inDialog(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && exactly(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        tap(exactly(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** The shown TextView under root whose whole text is this. */
    static View exactly(View root, String text) {
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().equals(text) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = exactly(((android.view.ViewGroup) root).getChildAt(i), text);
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
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        for (String name : names) {
            paths.add(com.hs.jiaobei.TestSupport.photo(name).getAbsolutePath());
        }
        Intent picked = com.hs.jiaobei.TestSupport.answer(screen, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        org.junit.Assert.assertEquals(me.iwf.photopicker.PhotoPickerActivity.class.getName(), picked.getComponent().getClassName());
    }

    /**
     * The recording screen the app started: records for the seconds given (Robolectric's recorder stands for the
     * microphone; the test writes what the microphone would have into the recorder's output file), uploads the
     * recording and hands its result back to the screen that asked for it. Returns the recorded file.
     */
    static java.io.File recordVoice(Activity screen, int seconds) throws Exception {
        shadowOf(app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        com.hs.jiaobei.ui.activity.HomeWorkAudioRecordActivity recorder = (com.hs.jiaobei.ui.activity.HomeWorkAudioRecordActivity) awaitNext();
        recorder.findViewById(com.hs.jiaobei.R.id.tv_record).performClick();
        java.lang.reflect.Field field = recorder.getClass().getDeclaredField("mRecorder");
        field.setAccessible(true);
        org.robolectric.shadows.ShadowMediaRecorder microphone = shadowOf((android.media.MediaRecorder) field.get(recorder));
        org.junit.Assert.assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING, microphone.getState());
        java.io.File file = new java.io.File(microphone.getOutputPath());
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[4000 * seconds]);
        later(seconds * 1000L);
        recorder.findViewById(com.hs.jiaobei.R.id.tv_record).performClick();
        recorder.findViewById(com.hs.jiaobei.R.id.tv_upload).performClick();
        waitFor(recorder::isFinishing);
        com.hs.jiaobei.TestSupport.answer(screen, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        return file;
    }

    /** Whether the backend serves the file at this address (an upload that arrived). */
    static boolean served(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(new java.net.URI(url).toASCIIString()).openConnection();
        connection.setRequestMethod("HEAD");
        return connection.getResponseCode() == 200;
    }

    /** The push service's broadcast when the teacher taps a notification of this kind. */
    static void tapPush(String typeKey, String params) throws Exception {
        org.json.JSONObject extra = new org.json.JSONObject().put("messageId", "m-" + typeKey).put("type", 7)
                .put("title", typeKey).put("type_key", typeKey).put("params", params);
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app().getPackageName())
                .setPackage(app().getPackageName()).putExtra("cn.jpush.android.EXTRA", extra.toString()));
        waitFor(() -> true);
    }

    /** The screen the app started last (without launching it). */
    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
