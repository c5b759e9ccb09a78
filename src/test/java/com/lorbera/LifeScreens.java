package com.lorbera;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.hs.jiaobei.TestSupport;
import com.hs.jiaobei.stub.StubServer;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.framework.ui.widgets.TitleBarView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.answersArrive;
import static com.hs.jiaobei.TestSupport.keepTables;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;

/**
 * The circle, library, news and PDF tests: a fresh install against the backend, and finding rows of lists and
 * answering dialogs as a teacher does on screen.
 */
public abstract class LifeScreens {

    protected StubServer server;
    private Runnable restore;

    /** A fresh install; the posts, resources and news a test changes are put back after it (other tests show them). */
    @Before
    public void freshInstall() throws Exception {
        server = freshApp();
        AppPreferences.setGuideFirst(false);
        restore = keepTables("circles", "circleComments", "resources", "news", "newsTags", "newsComments");
    }

    /** The answers still on their way change the store first; then it is put back. */
    @After
    public void putBack() throws Exception {
        answersArrive();
        restore.run();
    }

    /** Waits for the home tab to show the teacher's current class, as a teacher sees it before going on. */
    protected static void classShown(MainActivity main) throws Exception {
        TestSupport.classShown(main);
    }

    /** The list of a screen, or of the main screen's tab of that tag; null while it is not there yet. */
    protected static RecyclerView list(Activity activity, String tab, int id) {
        if (activity instanceof MainActivity) {
            Fragment fragment = ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag(tab);
            return fragment == null || fragment.getView() == null ? null : (RecyclerView) fragment.getView().findViewById(id);
        }
        return activity.findViewById(id);
    }

    /** The shown row of the list that holds this text, scrolling the list to each row in turn. */
    protected static View row(RecyclerView list, String text) {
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
    protected static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first shown view of the screen whose text holds this text. */
    protected static View shown(Activity screen, String text) {
        return viewWithText(screen.getWindow().getDecorView(), text);
    }

    /** The text button on the right of the screen's title bar. */
    protected static TextView rightText(Activity screen) {
        return ((TitleBarView) screen.findViewById(R.id.titleBarView)).getRightTextView();
    }

    /** The dialog or bottom sheet shown last. */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the button of the dialog shown last that reads this text. */
    protected static void tap(String button) {
        button(dialog().getWindow().getDecorView(), button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View button(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = button(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
