package com.lorbera.micro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.micro.api.ApiRecord;
import com.lorbera.micro.model.RecordStatusModel;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.later;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the recording and lesson-content tests do as a teacher (and as the devices around the teacher) do. */
final class RecordSupport {

    private RecordSupport() {
    }

    static boolean shows(Activity activity, String text) {
        return viewWithText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps the shown view with this text (or the row holding it). */
    static void tap(View root, String text) {
        View view = labelled(root, text);
        view = view == null ? viewWithText(root, text) : view;
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown view whose text is exactly this text. */
    private static View labelled(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = labelled(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String shown(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.isShown() ? view.getText().toString() : null;
    }

    /**
     * Lets the screen's clock run for whole seconds, a second at a time, as the screen's per-second counters see it
     * (one long step would let the animations of the screen's progress views move the clock past their ticks).
     */
    static void seconds(int count) {
        for (int i = 0; i < count; i++) {
            later(1000);
        }
    }

    /** The row of the list that shows the text, scrolled into view; null if no row shows it. */
    static View row(RecyclerView list, String text) {
        for (int position = -1; position < list.getAdapter().getItemCount(); position++) {
            if (position >= 0) {
                list.scrollToPosition(position);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                if (viewWithText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Hands the result the started screen finished with back to the screen that started it for a result. */
    static void handBack(Activity caller, Activity started) {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(caller).getNextStartedActivityForResult();
        } while (!started.getClass().getName().equals(request.intent.getComponent().getClassName()));
        shadowOf(caller).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Taps the view of the popup menu opened last that shows the text. */
    static void tapInPopup(String text) {
        tap(shadowOf(app()).getLatestPopupWindow().getContentView(), text);
    }

    /** Whether the dialog on top shows the text. */
    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && viewWithText(dialog.getWindow().getDecorView(), text) != null;
    }

    static void tapInDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The date picker that was opened last: picks the day and confirms, as a teacher does. */
    static DatePickerDialog pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** The screen's surface becomes available, as the device's display makes it. */
    static void surfaceReady(SurfaceView view) {
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The backend's recording status, as the teacher's other phone (or the box's own panel) reads it. */
    static RecordStatusModel recordStatus() throws Exception {
        RecordStatusModel[] status = new RecordStatusModel[1];
        ApiRecord.checkMaterialStatus(app(), new ApiBase.ResponseMoldel<RecordStatusModel>() {
            @Override
            public void onSuccess(RecordStatusModel data) {
                status[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> status[0] != null);
        return status[0];
    }

    /** Records (0), pauses (1) or stops (2) on the box of class 303 from another phone of the teacher. */
    static Object transcribe(String key, int status) throws Exception {
        Object[] result = new Object[1];
        boolean[] done = new boolean[1];
        ApiRecord.transcribeMicrolecture(app(), "BOX303", key, "303", "2", status, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                result[0] = data;
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> done[0]);
        return result[0];
    }
}
