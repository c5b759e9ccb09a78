package com.lorbera;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.hs.jiaobei.TestSupport.viewWithText;

/** Finding rows of the circle, library and news lists and answering their dialogs, as a teacher does on screen. */
public final class LifeScreens {

    /**
     * Lets the requests the screens still have running be answered within the test that made them, so that no
     * answer reaches the next test's screens (the app's HTTP client and event bus outlive one test).
     */
    public static void requestsAnswered() throws Exception {
        com.squareup.okhttp.OkHttpClient client = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.lorbera.framework.net.HttpComponent.class, "mOkHttpClient");
        for (int i = 0; i < 100 && client.getDispatcher().getRunningCallCount() + client.getDispatcher().getQueuedCallCount() > 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the home tab to show the teacher's current class, as a teacher sees it before going on. */
    public static void classShown(com.hs.jiaobei.ui.activity.MainActivity main) throws Exception {
        com.hs.jiaobei.TestSupport.waitFor(() -> com.lorbera.user.UserPreferences.getSelectClass() != null
                && com.lorbera.user.UserPreferences.getSelectClass().getClazzName().equals(
                com.hs.jiaobei.TestSupport.text(main, com.hs.jiaobei.R.id.tv_home_class_name)));
    }

    /** The list of a screen, or of the main screen's tab of that tag; null while it is not there yet. */
    public static RecyclerView list(android.app.Activity activity, String tab, int id) {
        if (activity instanceof com.hs.jiaobei.ui.activity.MainActivity) {
            android.support.v4.app.Fragment fragment = ((com.hs.jiaobei.ui.activity.MainActivity) activity)
                    .getSupportFragmentManager().findFragmentByTag(tab);
            return fragment == null || fragment.getView() == null ? null : (RecyclerView) fragment.getView().findViewById(id);
        }
        return activity.findViewById(id);
    }

    /** The shown row of the list that holds this text, scrolling the list to each row in turn. */
    public static View row(RecyclerView list, String text) {
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && viewWithText(holder.itemView, text) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Taps the view, or the nearest of its parents that takes taps (a grid cell, a list row). */
    public static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The dialog or bottom sheet shown last. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the button of the dialog shown last that reads this text. */
    public static void tap(String button) {
        button(dialog().getWindow().getDecorView(), button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View button(View root, String text) {
        if (root instanceof android.widget.Button && ((android.widget.Button) root).getText().toString().equals(text)) {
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
}
